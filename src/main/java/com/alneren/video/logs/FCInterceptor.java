/*
 * Logs failures and reports response data for each OkHttp call routed through this interceptor.
 * The request is passed down the chain unchanged. Its URL, headers, status code and X-ERROR-Type
 * header (or "NA") are pushed to ResponseHeadersUtil before the response is returned.
 */
package com.alneren.video.logs;

import android.util.Log;

import com.alneren.video.FCVideoPlayerManager;
import com.alneren.video.network.ResponseHeadersUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class FCInterceptor implements Interceptor {

    /**
     * Fetched once, when the interceptor is constructed, from the player manager singleton.
     */
    ILogger logger = FCVideoPlayerManager.getInstance().getLogger();

    private String TAG = "OkHttpClient";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        try {
            final Response response = chain.proceed(request);
            ResponseHeadersUtil.Companion.push(request.url().toString(), response.headers().toString(), response.code(), response.header("X-ERROR-Type", "NA"));
            return response;
        } catch (Exception e) {
            // The exception is rethrown after logging, so callers still see the original failure.
            logger.log(Log.ERROR, TAG, e.getMessage());
            throw e;
        }
    }
}
