/*
 * A listener that only shows the default progress dialog and discards successful responses.
 */
package com.quarorel.android.canvastutor.api;

import android.content.Context;

import com.badlogic.gdx.Net;

public class BasicApiResponseListener extends ApiResponseListener {
    public BasicApiResponseListener(Context context) {
        super(context);
    }

    @Override
    public void success(Net.HttpResponse httpResponse) {

    }
}
