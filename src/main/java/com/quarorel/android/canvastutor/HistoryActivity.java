/*
 * Lists the player's completed quests that have a picture, newest first, and opens
 * HistoryViewerActivity for a tapped row. The list is rebuilt in onResume, so deletions or sync
 * changes made in the viewer show up on return.
 */
package com.quarorel.android.canvastutor;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.badlogic.gdx.utils.Array;
import com.quarorel.android.canvastutor.models.CompletedQuest;
import com.quarorel.android.canvastutor.models.Quest;

import java.util.ArrayList;

public class HistoryActivity extends ListActivity {

    private ListView list;
    private HistoryAdapter adapter;
    private ArrayList<HistoryItem> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = this.getListView();

        ActionBar b = this.getActionBar();
        b.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        b.setTitle(R.string.action_bar_history);
        b.setSubtitle(null);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // adapter is set by buildListView() in onResume, which runs before any row can be
                // tapped.
                HistoryItem item = (HistoryItem) adapter.getItem(position);
                Intent intent = new Intent(HistoryActivity.this, HistoryViewerActivity.class);
                Bundle b = new Bundle();
                // The viewer splits this string on ':' and expects a "code" or "date" prefix.
                b.putString("DATA_0", item.getCompletedQuest().getBundleData());
                intent.putExtras(b);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        buildListView();
    }

    /**
     * Display all completed quests in a list
     *
     */
    private void buildListView() {
        data = new ArrayList<HistoryItem>();
        // This is the shared Settings array itself, so the sort and reverse below reorder the
        // stored list in place, using CompletedQuest's own ordering.
        Array<CompletedQuest> d = Settings.getInstance().completedQuests;
        
        // sort completed quests descending by date
        d.sort();
        d.reverse();
        
        // add all completed quests to the list
        // only quests with a picture are included here
        for (CompletedQuest cq : d) {
            if (cq.hasPicture()) {
                HistoryItem item = new HistoryItem();
                // Tutorials are looked up by their code, other quests by their date.
                Quest quest = cq.isTutorial() ? Quest.getTutorial(cq.getTutorial()) : Quest.getQuest(cq.getDate());
                item.setFilepath(cq.getPicturePath());
                item.setDate(cq.getDate());
                item.setQuest(quest);
                item.setCompletedQuest(cq);
                data.add(item);
            }
        }
        // A fresh adapter each time, because data is rebuilt on every resume.
        adapter = new HistoryAdapter(this, data);
        list.setAdapter(adapter);
    }
}
