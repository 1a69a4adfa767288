/*
 * Checks that the tweet view wrapper turns a tweet JSON string into a visible tweet, and that it
 * reports clicks and load errors to JavaScript through the lines JsOut writes. Each test points
 * JsOut at an in-memory stream before it builds the wrapper, so every event line written during
 * the test can be compared as one whole string. The first test gives the wrapper a fixed 480x800
 * size before setting the JSON, then clicks the link and media children. The second test feeds
 * JSON that lacks id_str and expects only the load-error event.
 */
package com.fc.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.standin.JsOut;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class FCTweetViewWrapperTest {
    /**
     * The fixture carries an id_str, a user, one expanded URL and one media entry of type "video".
     * The expected click payloads reuse that id_str and URL, and the media type comes back
     * capitalised as "Video".
     */
    private static final String TWEET = "{\"id\":1,\"id_str\":\"1790000000000000001\",\"text\":\"Century at the Oval\","
            + "\"user\":{\"name\":\"Cricket Desk\",\"screen_name\":\"cricdesk\"},"
            + "\"entities\":{\"urls\":[{\"expanded_url\":\"https://example.org/scorecard\"}],"
            + "\"media\":[{\"type\":\"video\",\"media_url_https\":\"https://example.org/clip.jpg\"}]}}";

    /**
     * Sets JsOut back to null after each test, so one test's stream is not reused by the next.
     */
    @After
    public void resetOut() { JsOut.setOut(null); }

    @Test
    public void tweetJsonShowsInTheTweetViewAndClicksReachJs() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JsOut.setOut(new PrintStream(out, true));
        FCTweetViewWrapper wrapper = new FCTweetViewWrapper(new ReactContext(RuntimeEnvironment.getApplication()));
        // A one-element array lets the lambda keep the last reported height, and -1 means no size
        // change has arrived yet.
        int[] reportedHeight = {-1};
        wrapper.addSizeChangeListener((view, width, height) -> reportedHeight[0] = height);
        // Measuring and laying out first gives the wrapper a real size, so showing the tweet later
        // can report a positive height.
        wrapper.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        wrapper.layout(0, 0, 480, 800);

        wrapper.setTweetJson(TWEET);

        assertEquals(View.INVISIBLE, wrapper.findViewById(R.id.loadingView).getVisibility());
        // Child 1 of the wrapper is the tweet view. Its child 0 is the name line, 1 is the text,
        // and 2 and 3 are the link and media click targets.
        ViewGroup tweetView = (ViewGroup) wrapper.getChildAt(1);
        assertEquals(View.VISIBLE, tweetView.getVisibility());
        assertEquals("Cricket Desk @cricdesk", ((TextView) tweetView.getChildAt(0)).getText().toString());
        assertEquals("Century at the Oval", ((TextView) tweetView.getChildAt(1)).getText().toString());
        assertTrue(reportedHeight[0] > 0);

        // The link click writes two lines, a generic onTwitterEvent and then onTweetLinkClick,
        // while the media click writes only the generic one. The order of the expected text
        // follows this.
        tweetView.getChildAt(2).performClick();
        tweetView.getChildAt(3).performClick();
        String id = String.valueOf(R.id.tweetViewWrapper);
        assertEquals("viewEvent " + id + " onTwitterEvent {\"eventName\":\"TweetLinkClick\",\"props\":{\"tweetId\":\"1790000000000000001\",\"tweetLink\":\"https://example.org/scorecard\"}}\n"
                + "viewEvent " + id + " onTweetLinkClick {\"tweetId\":\"1790000000000000001\",\"tweetLink\":\"https://example.org/scorecard\"}\n"
                + "viewEvent " + id + " onTwitterEvent {\"eventName\":\"TweetMediaClick\",\"props\":{\"tweetId\":\"1790000000000000001\",\"mediaType\":\"Video\"}}\n",
                out.toString());
    }

    @Test
    public void tweetJsonWithoutIdStrSendsTheLoadError() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JsOut.setOut(new PrintStream(out, true));
        FCTweetViewWrapper wrapper = new FCTweetViewWrapper(new ReactContext(RuntimeEnvironment.getApplication()));

        wrapper.setTweetJson("{\"id\":1,\"text\":\"No id_str\",\"user\":{\"name\":\"Cricket Desk\",\"screen_name\":\"cricdesk\"}}");

        assertEquals("viewEvent " + R.id.tweetViewWrapper + " onLoadError {\"message\":\"Could not load tweet\"}\n", out.toString());
    }
}
