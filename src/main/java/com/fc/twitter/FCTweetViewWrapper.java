/*
 * Hosts a tweet view inside a RelativeLayout and reports its clicks, errors and size to the
 * JavaScript side through RCTEventEmitter, using this view's id as the target. Construction
 * inflates the layout and shows the loading view. setTweetJson parses with Gson, rebuilds the
 * tweet, and hands it to setTweet, which creates the tweet view once and then measures it. Size
 * listeners receive the wrapper width and the tweet view's measured height. If the width is still
 * 0, that report is deferred to the next onLayout. setStyle has an effect only if it is called
 * before the first setTweet.
 */
package com.fc.twitter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.twitter.sdk.android.core.models.MediaEntity;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.models.TweetBuilder;
import com.twitter.sdk.android.tweetui.FCTweetView;
import com.twitter.sdk.android.tweetui.TweetLinkClickListener;
import com.twitter.sdk.android.tweetui.TweetMediaClickListener;
import com.twitter.sdk.android.tweetui.internal.TweetMediaUtils;

import java.util.ArrayList;
import java.util.Iterator;

@Instrumented
class FCTweetViewWrapper extends RelativeLayout {
    private static final String tag = FCTweetViewWrapper.class.getName();
    private View view;
    private int heightLimit;
    private RelativeLayout loadingView;
    private FCTweetView tweetView = null;
    private Gson gson;
    /**
     * Last JSON passed to setTweetJson; setTweetId branches on whether it is null.
     */
    private String tweetJson = null;
    /**
     * Set when a size update finds width 0; onLayout clears it and retries.
     */
    private boolean pendingSizeUpdate = false;
    private Tweet tweet = null;
    /**
     * 0 selects tweetStyle and any other value selects tweetStyleAlternate. It is read only when
     * the tweet view is first created.
     */
    private int styleIndex;
    /**
     * Long.MIN_VALUE means no id has been set yet; checkTweetIdError tests for it.
     */
    private long tweetId;
    /**
     * Raw list that holds SizeChangeListener instances; notifySizeChanged casts each element.
     */
    private ArrayList sizeChangeListeners;




    public interface SizeChangeListener {
        void onSizeChanged(FCTweetViewWrapper view, int width, int height);
    }


    /**
     * getContext() must be a ReactContext, because every event method casts it to one.
     */
    public FCTweetViewWrapper(Context context) {
        super(context);
        tweetId = Long.MIN_VALUE;
        sizeChangeListeners = new ArrayList<>();
        styleIndex = 0;
        LogUtils.log(tag,"TweetView");
        inflateContent();
        setId(R.id.tweetViewWrapper);
        gson = new Gson();
    }

    private void inflateContent(){
        LogUtils.log(tag,"initTweetContent");
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // attachToRoot is true, so the inflated children become direct children of this wrapper
        // and layoutChildren sizes them.
        inflater.inflate(R.layout.tweetViewWrapper, this, true);
        view = this;
        findLoadingView();
        showLoading();
    }

    private void findLoadingView(){
        loadingView = (RelativeLayout) view.findViewById(R.id.loadingView);
    }

    private void showLoading(){
        LogUtils.log(tag,"setLoadingView");
        if(tweetView != null){
            tweetView.setVisibility(INVISIBLE);
        }
        loadingView.setVisibility(VISIBLE);
    }

    /**
     * Labels the media "Video" when k returns true for the entity and "Photo" otherwise. It
     * returns false in every case.
     */
    private TweetMediaClickListener mediaClickListener = new TweetMediaClickListener() {
        @Override
        public boolean a(Tweet tweet, MediaEntity mediaEntity) {
            sendTweetMediaEvent(tweet.q,  TweetMediaUtils.k(mediaEntity) ? "Video" : "Photo");
            return false;
        }
    };

    /**
     * Always sends onTwitterEvent first, then looks up an installed application by package name.
     * If the lookup succeeds it returns false. If it throws NameNotFoundException, JS also
     * receives onTweetLinkClick and the method returns true.
     */
    private TweetLinkClickListener linkClickListener = new TweetLinkClickListener() {
        @Override
        public boolean a(Tweet tweet, String url) {
            try {
                sendTweetLinkEvent(tweet.q, url);
                getContext().getPackageManager().getApplicationInfo("com.twitter.android", 0);
                return false;
            } catch (PackageManager.NameNotFoundException e) {
                //not installed
                sendLinkClickEvent(tweet.q, url);
                return true;
            }
        }
    };

    /**
     * Reports an error only while no id has come from setTweetId, a non-null setTweet, or a parsed
     * JSON tweet.
     */
    public void checkTweetIdError(){
        if(tweetId == Long.MIN_VALUE)
            showError();
    }


    /**
     * Sends a flat map under onTweetLinkClick, unlike the nested eventName/props shape used for
     * onTwitterEvent.
     */
    private void sendLinkClickEvent(String tweetId, String url){
        WritableMap event = Arguments.createMap();
        event.putString("tweetId", tweetId);
        event.putString("tweetLink", url);
        ReactContext reactContext = (ReactContext) getContext();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(),"onTweetLinkClick", event);
    }

    /**
     * Width is fixed to the wrapper's width and height is unspecified, so the tweet view's
     * measured height is its natural height for that width.
     */
    private void measureTweetView(){
        if(tweetView != null) {
            int widthMeasureSpec = MeasureSpec.makeMeasureSpec(this.getWidth(), MeasureSpec.EXACTLY);
            int heightMeasureSpec = MeasureSpec.makeMeasureSpec(LayoutParams.WRAP_CONTENT, MeasureSpec.UNSPECIFIED);
            LogUtils.log(tag,"Measured " + tweetView.getMeasuredWidth() + ", " + tweetView.getMeasuredHeight());
            tweetView.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Shares the nested shape with sendTweetMediaEvent: eventName at the top level and the details
     * under props.
     */
    private void sendTweetLinkEvent(String tweetId, String url){
        WritableMap eventData = Arguments.createMap();
        WritableMap props = Arguments.createMap();
        eventData.putString("eventName", "TweetLinkClick");
        props.putString("tweetId", tweetId);
        props.putString("tweetLink", url);
        eventData.putMap("props",props);
        ReactContext reactContext = (ReactContext) getContext();
        reactContext.getJSModule(RCTEventEmitter.class)
                .receiveEvent(getId(), "onTwitterEvent", eventData);
    }

    private void sendTweetMediaEvent(String tweetId, String type){
        WritableMap eventData = Arguments.createMap();
        WritableMap props = Arguments.createMap();
        eventData.putString("eventName", "TweetMediaClick");
        props.putString("tweetId", tweetId);
        props.putString("mediaType", type);
        eventData.putMap("props",props);
        ReactContext reactContext = (ReactContext) getContext();
        reactContext.getJSModule(RCTEventEmitter.class)
                .receiveEvent(getId(), "onTwitterEvent", eventData);
    }

    /**
     * Measures every child to exactly the wrapper's measured size and places it at 0,0, so the
     * loading view and the tweet view overlap.
     */
    private void layoutChildren(){
        int cnt = getChildCount();
        for(int i=0; i<cnt; i++){
            View child = getChildAt(i);
            int widthMeasureSpec = MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), MeasureSpec.EXACTLY);
            int heightMeasureSpec = MeasureSpec.makeMeasureSpec(this.getMeasuredHeight(), MeasureSpec.EXACTLY);
            child.measure(widthMeasureSpec, heightMeasureSpec);
            child.layout(0,0,child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }

    /**
     * Returns null for null input. The field q is parsed as a long, so a non-numeric value throws
     * NumberFormatException to the caller. The same rebuild is applied recursively to the N and K
     * fields when they are non-null, so nesting of any depth is rebuilt bottom-up.
     */
    private Tweet rebuildTweet(Tweet tw){
        if(tw != null) {
            long id = Long.parseLong(tw.q);
            TweetBuilder builder = new TweetBuilder()
                    .b(tw)
                    .c(id);
            Tweet retw = tw.N;
            if (retw != null) {
                builder.e(rebuildTweet(retw));
            }
            Tweet quetw = tw.K;
            if (quetw != null) {
                builder.d(rebuildTweet(quetw));
            }
            return builder.a();
        }
        return null;
    }

    /**
     * Hides the tweet view but leaves the loading view as it is, then emits onLoadError with a
     * fixed message.
     */
    private void showError(){
        LogUtils.log(tag,"handleError");
        if(tweetView != null){
            tweetView.setVisibility(INVISIBLE);
        }
        WritableMap event = Arguments.createMap();
        event.putString("message", "Could not load tweet");
        ReactContext reactContext = (ReactContext) getContext();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(),"onLoadError", event);
    }

    private void showTweetView(){
        loadingView.setVisibility(INVISIBLE);
        if(tweetView != null){
            tweetView.setVisibility(VISIBLE);
            tweetView.requestLayout();
        }
    }

    private void setLastTweetId(long tweetId){
        this.tweetId = tweetId;
    }

    /**
     * Needs tweetView to be non-null once width is positive; setTweet creates it before calling
     * here. Example: width 0 on the first setTweet sets the flag, and a later onLayout at width
     * 1080 measures and notifies (1080, measured height).
     */
    private void updateSize2(){
        LogUtils.log(tag, "updateSize");
        int w = getWidth();
        if(w > 0) {
            measureTweetView();
            requestLayout();
            notifySizeChanged(getWidth(), tweetView.getMeasuredHeight());
        }
        else{
            LogUtils.log(tag, "width is still 0, postponing updateSize()");
            pendingSizeUpdate = true;
        }
    }


    public void addSizeChangeListener(SizeChangeListener listener){
        sizeChangeListeners.add(listener);
    }

    /**
     * Calls listeners in the order they were added. A listener must not add or remove listeners
     * from inside the callback, because the ArrayList iterator fails fast.
     */
    protected void notifySizeChanged(int width, int height){
        Iterator it = sizeChangeListeners.iterator();
        while(it.hasNext()) {
            SizeChangeListener l = (SizeChangeListener) it.next();
            l.onSizeChanged(this, width, height);
        }
    }

    public int getHeightLimit() {
        return heightLimit;
    }

    /**
     * Removes only the first equal entry; add accepts duplicates.
     */
    public void removeSizeChangeListener(SizeChangeListener listener){
        sizeChangeListeners.remove(listener);
    }

    public void setHeightLimit(int heightLimit) {
        this.heightLimit = heightLimit;
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if(pendingSizeUpdate){
            pendingSizeUpdate = false;
            // Clears the flag before retrying, so a retry that still sees width 0 sets it again
            // and waits for the next layout.
            updateSize2();
        }
    }


    /**
     * A null tweet still creates the view but leaves tweetId unchanged. Only the first call builds
     * and wires the tweet view; later calls store the tweet and rerun visibility and sizing
     * without passing it to the existing view. layoutChildren runs last to size the children right
     * away rather than waiting for the requested layout pass.
     */
    public void setTweet(Tweet tweet){
        this.tweet = tweet;
        if(tweet != null) {
            setLastTweetId(tweet.a());
        }
        if(tweetView == null){
            tweetView = new FCTweetView(getContext(),tweet,(styleIndex == 0) ? R.style.tweetStyle : R.style.tweetStyleAlternate);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(CENTER_IN_PARENT);
            tweetView.setLayoutParams(params);
            tweetView.setTweetMediaClickListener(mediaClickListener);
            tweetView.setTweetLinkClickListener(linkClickListener);
            addView(tweetView);
        }
        showTweetView();
        updateSize2();
        requestLayout();
        layoutChildren();
    }


    /**
     * In both branches the stored id ends up equal to the argument. The tweetJson check only
     * decides whether an equal id is written again. Nothing is loaded here.
     */
    public void setTweetId(long tweetId) {
        LogUtils.log(tag,"setTweetId, tweetId = " + tweetId);
        if (tweetJson == null) {
                if(tweetId != this.tweetId) {
                    setLastTweetId(tweetId);
                }
        }else{
            setLastTweetId(tweetId);
        }
    }


    /**
     * A null argument clears the stored JSON and does nothing else.
     */
    public void setTweetJson(String tweetJson) {
        this.tweetJson = tweetJson;
        if(tweetJson != null){
            try{
                Tweet tweet = gson.fromJson(tweetJson, Tweet.class);
                // Any failure here, whether parse, null or number format, is caught and reported
                // to JS as a load error.
                tweetId = Long.parseLong(tweet.q);
                tweet = rebuildTweet(tweet);
                setTweet(tweet);
            } catch (Exception ex){
                showError();
            }
        }
    }

    /**
     * Changes only the style of a tweet view created after this call.
     */
    public void setStyle(int style) {
        styleIndex = style;
    }


}
