/*
 * OkHttp interceptor that forwards each request unchanged and pushes the response's URL, headers,
 * status code and X-ERROR-Type header, or "NA" when absent, to ResponseHeadersUtil.
 */
package com.alneren.video.network;

import com.alneren.video.FCVideoPlayerManager;
import com.alneren.video.logs.ILogger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class FCInterceptor implements Interceptor {
    /**
     * Fetched once from the player manager, when the interceptor is built.
     */
    ILogger logger = FCVideoPlayerManager.getInstance().getLogger();

    private String tag ="OkHttpClient";
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response;
        try {
            response = chain.proceed(request);
            String xErrorType = response.headers().get("X-ERROR-Type");
            if(xErrorType == null )
            {
                xErrorType = "NA";
            }
            ResponseHeadersUtil.Companion.push(request.url().toString(), response.headers().toString(), response.code(), xErrorType);
        } catch (Exception e) {
            // Any exception in the try, including one from push, is logged at level 6 and
            // rethrown, so the call still fails.
            logger.log(6, tag, e.getMessage());
            throw e;
        }
        return response;
    }
}
