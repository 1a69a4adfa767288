/*
 * A custom View that shows images for a session run by a Helper. Each working constructor builds
 * the Helper with this view as its ImageViewUpdater, and the lifecycle methods (start, setToken,
 * pauseTimeline, resumeTimeline, close) delegate to it. updateImageView decodes incoming bytes
 * into the held bitmap and schedules a redraw, and onDraw stretches that bitmap over the whole
 * view. The view must be created in code, because the layout-inflation constructors always throw.
 */
package com.alneren.video.quickmarkview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

@Instrumented
public class QuickMarkView extends View implements ImageViewUpdater {
    /**
     * Set by each code constructor; every public instance method except onDraw and updateImageView
     * goes through it.
     */
    Helper helper;
    private Rect mRectangle;
    /**
     * Latest decoded image; it is null until the first update, and while it is null onDraw draws
     * nothing.
     */
    private Bitmap mBitmap;
    /**
     * Also passed to the Helper; kept here so updateImageView can report each update. May be null.
     */
    QMMessageListener messageListener;

    public QuickMarkView(@NonNull Context context, @NonNull SignatureCalculator signatureCalculator,
            @Nullable BlobSaver blobSaver, @NonNull QMErrorListener errorListener,
            @Nullable QMMessageListener messageListener) throws BadParameterException {
        super(context);
        init();
        this.messageListener = messageListener;
        helper = new Helper(signatureCalculator, blobSaver, errorListener, messageListener, this);
    }

    /**
     * Same as the first constructor, plus a value, a key, an optional key and the retry delay and
     * timeout, all handed to the Helper.
     */
    public QuickMarkView(@NonNull Context context, @NonNull String value, @NonNull String key,
            @Nullable String optionalKey, int retryDelay, int retryTimeout,
            @NonNull SignatureCalculator signatureCalculator, @Nullable BlobSaver blobSaver,
            @NonNull QMErrorListener qMErrorListener, @Nullable QMMessageListener qMMessageListener)
            throws BadParameterException {
        super(context);
        init();
        this.messageListener = qMMessageListener;
        helper = new Helper(key, optionalKey, value, retryDelay, retryTimeout, signatureCalculator, blobSaver,
                qMErrorListener, qMMessageListener, this);
    }

    public QuickMarkView(@NonNull Context context, @NonNull String value, @NonNull String key,
            @Nullable String optionalKey, @NonNull SignatureCalculator signatureCalculator, @Nullable BlobSaver blobSaver,
            @NonNull QMErrorListener qMErrorListener, @Nullable QMMessageListener qMMessageListener)
            throws BadParameterException {
        super(context);
        init();
        this.messageListener = qMMessageListener;
        helper = new Helper(key, optionalKey, value, signatureCalculator, blobSaver, qMErrorListener, qMMessageListener, this);
    }

    /**
     * Layout inflation reaches this constructor, and it always throws, so the view cannot be
     * declared in XML.
     */
    public QuickMarkView(@NonNull Context context, @NonNull AttributeSet attrs)
            throws BadParameterException {
        super(context, attrs);
        throw new BadParameterException("Not Implemented: Create the view dynamically");
    }

    public QuickMarkView(@NonNull Context context, @NonNull AttributeSet attrs, int defStyleAttr)
            throws BadParameterException {
        super(context, attrs, defStyleAttr);
        throw new BadParameterException("Not Implemented: Create the view dynamically");
    }

    @NonNull
    public static String getVersion() {
        return "2.1.2";
    }

    private void init() {
        mBitmap = null;
        mRectangle = new Rect(0, 0, 0, 0);
    }

    //  Release resources held by the class - after this instance is to be discarded
    public void close() {
        helper.stop();
    }

    // Disable bandwidth reduction
    public void disableBandwidthReduction() {
        helper.disableToken();
    }

    // get surface static unique identifier
    @Nullable
    public String getSurfaceId() {
        return helper.getTimelineHash();
    }

    // Override this when extending graphic functions
    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // Both zero specs mean UNSPECIFIED mode with size 0; the rectangle below still uses the
        // laid-out getWidth and getHeight.
        measure(0, 0);
        // The rectangle is reset on every draw so that size changes are followed. With a null
        // source rectangle, drawBitmap scales the whole bitmap into it, so a 200x100 image in a
        // 400x400 view is stretched to 400x400.
        mRectangle.left = 0;
        mRectangle.top = 0;
        mRectangle.bottom = getHeight();
        mRectangle.right = getWidth();
        // The field is read once so the null check and the draw use the same bitmap, even if
        // updateImageView replaces it in the meantime.
        Bitmap bitmap = mBitmap;
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, mRectangle, null);
        }
    }

    public void pauseTimeline() {
        helper.pause();
        // INVISIBLE hides the view but keeps its layout space.
        this.setVisibility(INVISIBLE);
    }

    public void resumeTimeline() {
        helper.resume();
        this.setVisibility(VISIBLE);
    }

    // Set the access token for this session. The token can be updated dynamically while the class is active.
    public void setToken(@NonNull String token) throws BadParameterException, ForbiddenMethodException, StartFailedException {
        helper.setToken(token);
    }

    // Start the session
    public void start() throws ForbiddenMethodException, StartFailedException {
        helper.start();
    }

    // Fill blob data in
    public void updateBlob(@NonNull byte[] blob, boolean missingBlobRequest) throws BlobParsingException, ForbiddenMethodException {
        helper.updateBlob(blob, missingBlobRequest);
    }

    // Override the update surface image implementation
    @Override
    public void updateImageView(@NonNull byte[] imageBytes) {
        if (messageListener != null) {
            messageListener.onMessage("update view");
        }
        // If decoding yields null, the previous image is dropped and onDraw draws nothing.
        mBitmap = BitmapFactoryInstrumentation.decodeByteArray(imageBytes, 0, imageBytes.length);
        // postInvalidate is used so this method can be called off the UI thread.
        postInvalidate();
    }
}
