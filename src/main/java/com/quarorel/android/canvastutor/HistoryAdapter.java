/*
 * Binds HistoryItem rows to the history list. Each row shows the quest title, the completion date
 * relative to now, a cloud icon when the picture is synced, and the picture itself. The picture is
 * loaded asynchronously from external storage and drawn as a bordered circle. Row views are
 * recycled, with their child views cached in a ViewHolder tag. A picture fades in only the first
 * time its URI is shown in the process.
 */
package com.quarorel.android.canvastutor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quarorel.android.canvastutor.utils.BitmapDecoder;
import com.quarorel.games.lib.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class HistoryAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<HistoryItem> data;
    private DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener;

    public HistoryAdapter(Context c, ArrayList<HistoryItem> d) {
        context = c;
        data = d;
        // Built once per adapter and reused by every row.
        options = BitmapDecoder.defaultDisplayImageOptions()
                .displayer(new CircleBitmapDisplayer(Color.parseColor("#b2d6f0"), 3))
                .build();
        animateFirstListener = new AnimateFirstDisplayListener();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the list is rebuilt or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v;
        ViewHolder h;

        // Inflation and the findViewById lookups happen only for new rows; recycled rows reuse the
        // holder stored in their tag.
        if (convertView == null) {
            LayoutInflater i = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = i.inflate(R.layout.list_item_history, null);

            h = new ViewHolder();
            h.image = (ImageView) v.findViewById(R.id.history_item_logo);
            h.name = (TextView) v.findViewById(R.id.history_item_label_name);
            h.time = (TextView) v.findViewById(R.id.history_item_label_time);
            h.iconCloud = (ImageView) v.findViewById(R.id.history_item_icon_cloud);

            v.setTag(h);
        } else {
            v = convertView;
            h = (ViewHolder) v.getTag();
        }
        
        HistoryItem item = data.get(position);
        
        String imageUrl = "file://" + Environment.getExternalStorageDirectory() + File.separator + item.getFilepath();
        Date d = Utils.stringToDate(item.getDate());

        // Day resolution, so a date three days back reads like "3 days ago" rather than as a count
        // of hours.
        CharSequence time = DateUtils.getRelativeTimeSpanString(d.getTime(), System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS);
        
        h.name.setText(item.getQuest().getTitle());
        h.time.setText(time.toString());
        // Both branches set visibility because a recycled row keeps the previous item's state.
        if (item.getCompletedQuest().isSynced()) {
            h.iconCloud.setVisibility(View.VISIBLE);
        } else {
            h.iconCloud.setVisibility(View.GONE);
        }
        ImageLoader.getInstance().displayImage(imageUrl, h.image, options, animateFirstListener);
        
        return v;
    }

    /**
     * Layout Holder
     *
     */
    static class ViewHolder {
        protected ImageView image, iconCloud;
        protected TextView name, time;
    }

    /**
     * Image loading listener
     *
     */   
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static and synchronized: it is shared by every adapter for the life of the process and
         * touched from loader callbacks, and it grows by one entry per distinct URI.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // Later binds of the same URI, such as a row scrolling back into view, show
                // without the animation.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
