/*
 * Sends Conviva HTTPS requests through the stock Android implementation unchanged, then writes the
 * request body to the player manager's logger at level 2 under the ConvivaHTTP tag; nothing is
 * logged if the request call throws.
 */
package com.alneren.video.events;

import com.conviva.api.system.ICallbackInterface;
import com.conviva.platforms.android.AndroidHttpsInterface;
import com.alneren.video.FCVideoPlayerManager;

public class ConvivaHttpsInterface extends AndroidHttpsInterface {

    @Override
    public void makeRequest(String url,
                            String method,
                            String body,
                            String cookie,
                            int timeout,
                            ICallbackInterface registry)
    {
        super.makeRequest(url, method, body, cookie, timeout, registry);
        FCVideoPlayerManager.getInstance().getLogger().log(2, "ConvivaHTTP", body);
    }
}
