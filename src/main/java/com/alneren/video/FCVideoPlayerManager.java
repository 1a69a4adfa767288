/*
 * Process-wide entry point for the video module: a lazily created singleton that holds the player
 * configuration, logger, analytics manager, data source factory, remote media manager and cache,
 * plus static ads and New Relic objects shared by all callers. initialize or initModule must run
 * before getInstance returns anything but null. Construction then starts a background thread that
 * sets up networking, reads the advertising id and builds the Cronet engine, so those values
 * appear later. Sessions are looked up through VideoSessionManager and stopped with the instance's
 * listener, and ads are reset through the shared factory.
 */
package com.alneren.video;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import com.alneren.video.base.BaseFCAdsControllerFactory;
import com.alneren.video.base.ExoPlayerConfig;
import com.alneren.video.base.VideoSource;
import com.alneren.video.drm.DRMHelper;
import com.alneren.video.drm.DRMInfra;
import com.alneren.video.events.INewRelicVideoAnalyticsSession;
import com.alneren.video.events.VideoAnalyticsManager;
import com.alneren.video.logs.DefaultLogger;
import com.alneren.video.logs.ILogger;
import com.alneren.video.network.NetworkUtil;
import com.alneren.video.players.alneren.FCDataSourceFactory;
import com.alneren.video.players.alneren.network.FCCronetUtil;
import com.alneren.video.players.alneren.network.cache.VideoCachingManager;
import com.alneren.video.remote.IRemoteMediaLifeCycleListener;
import com.alneren.video.remote.IRemoteMediaManager;
import com.alneren.video.remote.RemoteStatus;
import com.alneren.video.session.IVideoSessionListener;
import com.alneren.video.session.VideoSession;
import com.alneren.video.session.VideoSessionManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.chromium.net.CronetEngine;

public class FCVideoPlayerManager {
    /**
     * Guards creation of instance in initialize; only the first caller to get past the null check
     * builds it.
     */
    private static final Object lock = new Object();
    public static WeakReference weakReference;
    public static WeakReference<Application> applicationRef;
    public static WeakReference<Context> applicationContextRef;
    /**
     * Static and shared by every caller; initModule replaces it with a fresh factory when ads are
     * off, and releaseAds resets it.
     */
    public static BaseFCAdsControllerFactory adsControllerFactory = new BaseFCAdsControllerFactory();
    public static INewRelicVideoAnalyticsSession newRelicSession = new INewRelicVideoAnalyticsSession();
    /**
     * Volatile so that the double-checked null test in initialize sees a fully built object from
     * another thread.
     */
    private static volatile FCVideoPlayerManager instance;
    private Context context;
    private boolean loggingEnabled;
    /**
     * Written by the background thread started in the constructor and read on the caller's thread,
     * hence volatile; it is null until that thread finishes and stays null if the thread fails.
     */
    private volatile CronetEngine cronetEngine;
    private DRMHelper drmHelper = new DRMHelper();
    /**
     * Set once in the constructor: 25 when initialize is asked to cache, otherwise 0, and later
     * passed to VideoCachingManager.
     */
    private int cacheSize = 0;
    private ExoPlayerConfig playerConfig = new ExoPlayerConfig();
    private boolean enabledFlag = false;
    private boolean enabled = false;
    // video cache
    private VideoCachingManager cachingManager = null;

    // player info
    private String sessionToken = "";
    private String mimeType = "video/avc";
    private Integer maxCodecCount = null;
    private List<String> supportedCodecTypes = new ArrayList<>();
    private String castReceiverId = null;
    private boolean hostLifecycleIgnored = false;

    /**
     * Default manager used until setRemoteMediaManager replaces it: it reports a fixed status,
     * built fresh on each call, and ignores connect requests.
     */
    private IRemoteMediaManager remoteMediaManager = new IRemoteMediaManager() {
        @Override
        public RemoteStatus getStatus() {
            return new RemoteStatus(1, null);
        }

        @Override
        public void connect(VideoSource video, IRemoteMediaLifeCycleListener listener) {

        }
    };

    private final ILogger logger = new DefaultLogger();
    private final VideoAnalyticsManager analyticsManager;

    private FCDataSourceFactory dataSourceFactory;
    /**
     * Empty until initializeAsync reads the advertising id; volatile for the same cross-thread
     * reason as cronetEngine.
     */
    private volatile String advertisingId = "";


    /**
     * Passed to every stopSession call from this class; both callbacks are empty, so the outcome
     * of stopping is not acted on.
     */
    private IVideoSessionListener sessionListener = new IVideoSessionListener() {
        @Override
        public void onSuccess() {

        }

        @Override
        public void onError() {

        }
    };


    /**
     * Private so that instances come only from initialize, which always passes false for the New
     * Relic flag.
     */
    private FCVideoPlayerManager(Context context, int cacheSize, boolean enableLogging, boolean newRelicLogging) {


        this.context = context;
        this.cacheSize = cacheSize;
        this.loggingEnabled = enableLogging;
        this.enabledFlag = newRelicLogging;

        logger.setEnabled(enableLogging);
        analyticsManager = new VideoAnalyticsManager(context, enableLogging);
        dataSourceFactory = new FCDataSourceFactory();

        // The setup in initializeAsync does blocking work (advertising id lookup, engine build),
        // so it runs off the calling thread and the constructor returns at once.
        Thread initThread = new Thread(() -> initializeAsync(context));
        initThread.start();
    }

    /**
     * Returns null until initialize or initModule has run.
     */
    public static FCVideoPlayerManager getInstance() {
        return instance;
    }


    /**
     * Only the first call has effect: later calls keep the existing instance, even with different
     * caching or logging. Example: initialize(ctx, true, false) then initialize(ctx, false, true)
     * leaves cacheSize at 25 and logging off.
     */
    public static void initialize(Context context, boolean enableCaching, boolean logEnabled) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    int cacheSize = 0;
                    if (enableCaching) {
                        cacheSize = 25;
                    }
                    instance = new FCVideoPlayerManager(context, cacheSize, logEnabled, false);
                }
            }
        }
    }

    /**
     * The steps run in order inside one try, so an exception in any step skips the rest; for
     * example, if the advertising id lookup throws, cronetEngine stays null and isCronetReady
     * keeps returning false.
     */
    private void initializeAsync(Context context) {
        try {

            NetworkUtil.getInstance().init(context);

            // get advertisement id
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            advertisingId = adInfo.getId();

            // init cronet
            cronetEngine = FCCronetUtil.buildEngine(context, null, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the module for the app: without ads the no-ads factory replaces any set before;
     * caching is on, so sources that ask for it and pre-caching use the 25 MB cache; logging follows
     * the latest call.
     */
    public static void initModule(Application application, boolean showAds, boolean logEnabled) {
        if (!showAds) {
            adsControllerFactory = new BaseFCAdsControllerFactory();
        }
        initialize(application, true, logEnabled);
        // getInstance cannot be null here because initialize just ran; these two lines apply the
        // logging flag even when the instance already existed.
        getInstance().loggingEnabled = logEnabled;
        getInstance().logger.setEnabled(logEnabled);
    }

    /**
     * Releases the ads and stops the current session (the host activity is destroyed).
     */
    public static void release() {
        releaseAds();
        // Ads are reset even when no instance exists; the session is stopped only when both an
        // instance, for its listener, and a current session are present.
        VideoSession session = VideoSessionManager.INSTANCE.getCurrentSession();
        if (instance != null && session != null) {
            session.stopSession(instance.sessionListener);
        }
    }

    public static void releaseAds() {
        if (adsControllerFactory != null) {
            adsControllerFactory.reset();
        }
    }

    /**
     * Logs under the fixed tag VMaxAdManager, with the tag and extra text joined by a space.
     */
    private void logVmaxEvent(Integer logs, String tag, String extraString) {
        getInstance().logger.log(logs, "VMaxAdManager", tag + " " + extraString);
    }

    public CronetEngine getCronetEngine() {
        return cronetEngine;
    }

    public ExoPlayerConfig getPlayerConfig() {
        return playerConfig;
    }

    public FCDataSourceFactory getDataSourceFactory() {
        return dataSourceFactory;

    }

    public ILogger getLogger() {
        return logger;
    }

    public IRemoteMediaManager getRemoteMediaManager() {
        return remoteMediaManager;
    }

    /**
     * Filled once, on the first call, from every decoder in the full codec list, with encoders
     * skipped; 1 selects MediaCodecList.ALL_CODECS. A type supported by several decoders appears
     * once per decoder, so two AVC decoders add video/avc twice. If no decoder is found, the list
     * stays empty and the scan repeats on the next call.
     */
    public List<String> getSupportedCodecTypes() {
        if (supportedCodecTypes.isEmpty()) {
            MediaCodecList codecList = new MediaCodecList(1);
            MediaCodecInfo[] codecs = codecList.getCodecInfos();

            for (MediaCodecInfo codec : codecs) {
                if (!codec.isEncoder()) {
                    String[] types = codec.getSupportedTypes();
                    supportedCodecTypes.addAll(Arrays.asList(types));
                }
            }
        }
        return this.supportedCodecTypes;
    }

    /**
     * Delegates to the DRM helper on every call; nothing here keeps the result.
     */
    public DRMInfra getDrmInfra() {
        return drmHelper.detectDrmInfra();
    }

    public VideoAnalyticsManager getAnalyticsManager() {
        return analyticsManager;
    }

    /**
     * The analytics manager also tracks the current entry: updates, and pauses while the host is
     * paused.
     */
    public VideoAnalyticsManager getSessionTracker() {
        // Same object that getAnalyticsManager returns.
        return analyticsManager;
    }

    public boolean isHostLifecycleIgnored() {
        return hostLifecycleIgnored;
    }

    public void prefetchPreRollAds(List<String> vastTagIds) {
        adsControllerFactory.prefetchPreRollAds(vastTagIds);
    }

    public void setCastReceiverId(String castReceiverId) {
        this.castReceiverId = castReceiverId;
    }

    public void setNewRelicTrackerEnabled(boolean enabled) {
        newRelicSession.setEnabled(enabled);
    }


    /**
     * Built on the first call with the cacheSize fixed at construction, so a size of 0 from
     * initialize without caching cannot be changed here.
     */
    public VideoCachingManager getCachingManager() {
        if (cachingManager == null) {
            cachingManager = new VideoCachingManager(context, cacheSize);
        }
        return cachingManager;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public void initVmaxSdk(String accountId, String appId, String secretKey, String keyId) {
        // The log line carries the account id, app id and key id; the secret key goes only to
        // validateAccount.
        logVmaxEvent(2, "initializeVMAXSDK", "accountId: " + accountId + ", appId: " + appId + ", keyId: " + keyId);
        adsControllerFactory.validateAccount(accountId, appId, secretKey, keyId);
    }

    public boolean isCronetReady() {
        return cronetEngine != null;
    }

    public boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public boolean supportsPictureInPicture() {
        AppOpsManager appOpsManager = (AppOpsManager) this.context.getSystemService(Context.APP_OPS_SERVICE);
        // True only on API 26 or later and when the picture-in-picture app op is allowed for this
        // app's uid and package; any other mode, such as ignored or errored, gives false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && appOpsManager.checkOpNoThrow("android:picture_in_picture", android.os.Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    public void setSupportedCodecTypes(List supportedCodecTypes) {

    }

    /**
     * Forwards the token to whichever remote manager is current; setRemoteMediaManager does not
     * replay it, so a manager set afterward does not receive an earlier token.
     */
    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
        remoteMediaManager.setServiceAddress(sessionToken);
    }

    public void setPlayerConfig(ExoPlayerConfig playerConfig) {
        // A null config is ignored and the previous one kept.
        if (playerConfig != null) {
            this.playerConfig = playerConfig;
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    public void setRemoteMediaManager(IRemoteMediaManager remoteMediaManager) {
        // The new manager gets this instance's logger; passing null fails on the setLogger call
        // after the field has already been replaced.
        this.remoteMediaManager = remoteMediaManager;
        remoteMediaManager.setLogger(logger);
    }

    public void stopSessionFor(VideoSource video) {
        // Does nothing when the manager has no session for this video.
        VideoSession session = VideoSessionManager.INSTANCE.getSessionFor(video);
        if (session != null) {
            session.stopSession(sessionListener);
        }
    }
}
