/*
 * Sends GET, POST and DELETE requests through libGDX networking, but only after checking that some
 * network is connected and that Gdx.net exists. If either check fails, the listener's cancelled()
 * is called at once, so the caller always gets exactly one of the listener's callbacks. Each verb
 * has a short overload that supplies a BasicApiResponseListener, which shows a progress dialog and
 * ignores the response body. isConnected is shared by all three verbs and reads Android's
 * connectivity service.
 */
package com.quarorel.android.canvastutor.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpRequestBuilder;

import java.util.Map;

public class ApiRequest {
    /**
     * The request runs asynchronously with a 5000 ms timeout, so this method returns before any
     * callback fires.
     */
    public static void get(Context context, String url, ApiResponseListener responseListener) {
        if (isConnected(context) && Gdx.net != null) {
            Net.HttpRequest httpGet = new HttpRequestBuilder().newRequest().method(Net.HttpMethods.GET).url(url).timeout(5000).build();
            Gdx.net.sendHttpRequest (httpGet, responseListener);
        } else {
            // Reached when offline or before libGDX has set up Gdx.net; the listener is then
            // notified synchronously on the caller's thread.
            responseListener.cancelled();
        }
    }

    /**
     * The default listener shows its progress dialog as soon as it is constructed, which is before
     * the request is sent.
     */
    public static void get(Context context, String url) {
        ApiRequest.get(context, url, new BasicApiResponseListener(context));
    }

    /**
     * The params are sent as a form-encoded body, and the 60000 ms timeout is twelve times the GET
     * and DELETE timeout.
     */
    public static void post(Context context, String url, Map<String, String> params, ApiResponseListener responseListener) {
        if (isConnected(context) && Gdx.net != null) {
            Net.HttpRequest httpPost = new HttpRequestBuilder().newRequest().method(Net.HttpMethods.POST)
                    .url(url)
                    .timeout(60000)
                    .formEncodedContent(params)
                    .build();
            Gdx.net.sendHttpRequest (httpPost, responseListener);
        } else {
            responseListener.cancelled();
        }
    }

    public static void post(Context context, String url, Map<String, String> params) {
        ApiRequest.post(context, url, params, new BasicApiResponseListener(context));
    }

    public static void delete(Context context, String url, ApiResponseListener responseListener) {
        if (isConnected(context) && Gdx.net != null) {
            Net.HttpRequest httpDelete = new HttpRequestBuilder().newRequest()
                    .method(Net.HttpMethods.DELETE)
                    .url(url)
                    .timeout(5000)
                    .build();
            Gdx.net.sendHttpRequest (httpDelete, responseListener);
        } else {
            responseListener.cancelled();
        }
    }

    public static void delete(Context context, String url) {
        ApiRequest.delete(context, url, new BasicApiResponseListener(context));
    }

    /**
     * Returns true as soon as any entry from getAllNetworkInfo is in the CONNECTED state; a
     * missing service or a null array counts as offline.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (NetworkInfo anInfo : info) {
                    if (anInfo.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }

        return false;
    }
}
