/*
 * Base listener for libGDX HTTP callbacks that manages an optional modal progress dialog and
 * routes every outcome to two hooks: success for 2xx responses and failure(int) for everything
 * else. The dialog is built and shown in the constructor, so it appears before the request starts,
 * and whichever callback ends the request dismisses it. Thrown errors are reported as 500 and
 * cancellations as 0, and both are followed by a toast. The context is cast to Activity so that
 * toasts can be posted with runOnUiThread.
 */
package com.quarorel.android.canvastutor.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpStatus;
import com.quarorel.android.canvastutor.R;

public abstract class ApiResponseListener implements Net.HttpResponseListener {
    private Context ctx;
    private ProgressDialog dialog;

    /**
     * The dialog is indeterminate and cannot be cancelled, and its number and percent text are
     * cleared so only the bar and message show; a null message falls back to the loading string.
     */
    public ApiResponseListener(Context context, boolean showProgressDialog, String message) {
        ctx = context;
        if (showProgressDialog) {
            dialog = new ProgressDialog(ctx);
            if (message == null) message = ctx.getString(R.string.loading);
            dialog.setMessage(message);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setProgress(0);
            dialog.setProgressNumberFormat(null);
            dialog.setProgressPercentFormat(null);
            dialog.show();
        }
    }

    public ApiResponseListener(Context context) {
        this(context, true, null);
    }

    public ApiResponseListener(Context context, String message) {
        this(context, true, message);
    }

    public ApiResponseListener(Context context, boolean showProgressDialog) {
        this(context, showProgressDialog, null);
    }

    @Override
    public void handleHttpResponse(Net.HttpResponse httpResponse) {
        final HttpStatus status = httpResponse.getStatus();
        // Only codes 200 to 299 count as success, so a 3xx or 4xx reaches failure with its real
        // code; in both branches the dialog is dismissed before the hook runs.
        if (status.getStatusCode() >= 200 && status.getStatusCode() < 300) {
            if (dialog != null) {
                dialog.dismiss();
            }

            success(httpResponse);
        } else {
            if (dialog != null) {
                dialog.dismiss();
            }

            failure(status.getStatusCode());
        }
    }

    @Override
    public void failed(Throwable t) {
        if (dialog != null) {
            dialog.dismiss();
        }

        // No HTTP status exists in this case, so 500 is passed to failure in its place.
        failure(500);
        showToast(t.getMessage());
    }

    @Override
    public void cancelled() {
        if (dialog != null) {
            dialog.dismiss();
        }

        // 0 marks a request that was never sent or was cancelled.
        failure(0);
        showToast(ctx.getString(R.string.toast_internet_error));
    }

    /**
     * Callbacks may arrive off the UI thread, so the toast is posted to the Activity's UI thread.
     */
    protected void showToast(final String message) {
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Does nothing by default; subclasses override it to react to errors or cancellations.
     */
    public void failure(int statusCode) {}

    public abstract void success(Net.HttpResponse httpResponse);
}
