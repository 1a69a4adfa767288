/*
 * Starts casting a VideoSource through the shared ConnectSDKManager and reports cast state changes
 * as the app's RemoteStatus. The constructor stores the service address and subscribes to cast
 * state changes, which are converted and sent on through notifyStateChanged. connect builds a
 * CastMediaInfo from the source and asks the SDK to play it. When the SDK reports the media ready,
 * connect wraps the control in a CastMediaControl and hands it to the lifecycle listener, and SDK
 * errors are passed straight on. serviceAddress is read at each connect call.
 */
package com.raltalix.connect.cast;

import com.connectsdk.CastMediaInfo;
import com.connectsdk.CastStatus;
import com.connectsdk.ConnectSDKManager;
import com.connectsdk.ICastStateListener;
import com.connectsdk.IMediaLifeCycleListener;
import com.connectsdk.RemoteMediaControl;
import com.alneren.video.base.SSAI;
import com.alneren.video.base.VideoSource;
import com.alneren.video.remote.IRemoteMediaControl;
import com.alneren.video.remote.IRemoteMediaLifeCycleListener;
import com.alneren.video.remote.IRemoteMediaManager;
import com.alneren.video.remote.RemoteStatus;
import com.raltalix.connect.util.Converters;

public class CastMediaManager extends IRemoteMediaManager {

    public CastMediaManager(String serviceAddress) {
        this.serviceAddress = serviceAddress;
        // Although declared below, castStateListener is a field initialiser and runs before the
        // constructor body, so the listener registered here is not null.
        ConnectSDKManager.getInstance().addCastStateListener(castStateListener);
    }

    private ICastStateListener castStateListener = (castStatus) -> onCastStatusChanged(castStatus);

    private void onCastStatusChanged(CastStatus castStatus) {
        notifyStateChanged(Converters.toRemoteStatus(castStatus));
    }

    @Override
    public RemoteStatus getStatus() {
        // The status is read fresh from the SDK on each call, with no caching.
        CastStatus status = ConnectSDKManager.getInstance().getCurrentCastInfo();
        return Converters.toRemoteStatus(status);
    }

    @Override
    public void connect(VideoSource videoSource,
                        IRemoteMediaLifeCycleListener lifeCycleListener) {
        CastMediaInfo mediaInfo = new CastMediaInfo();
        mediaInfo.title = videoSource.getTitle();
        mediaInfo.description = videoSource.getDescription();
        mediaInfo.mediaURL = videoSource.getUrlString();
        // The MIME type is the VideoType's toString value.
        mediaInfo.mimeType = videoSource.getVideoType().toString();
        mediaInfo.iconURL = videoSource.getPosterUrl();
        mediaInfo.extraReceiverData = videoSource.getExtraData();

        // SSAI counts only when it is enabled and its provider equals the default provider; an
        // enabled SSAI with any other provider gives false.
        boolean isSsai = videoSource.getSsai().isEnabled() && SSAI.Companion.getDefaultProvider()
                .equals(videoSource.getSsai().getProvider());
        boolean isLive = videoSource.isLiveContent();

        if (isLive || isSsai || videoSource.getDrmDetails() != null) {
            // The licence URL is set only when DRM details exist; otherwise licenceUrl is left
            // untouched.
            if (videoSource.getDrmDetails() != null) {
                mediaInfo.licenceUrl = videoSource.getDrmDetails().getLicenceUrl();
            }
        }

        // pass serviceAddress to CastMediaInfo
        if (serviceAddress != null && !serviceAddress.isEmpty()) {
            // A null or empty address leaves receiverPlayerId unset.
            mediaInfo.receiverPlayerId = serviceAddress;
        }

        ConnectSDKManager.getInstance().playMedia(mediaInfo, new IMediaLifeCycleListener() {

            @Override
            public void onMediaReady(RemoteMediaControl mediaControl) {
                // The control's VideoSource is rebuilt from the media info reported by the SDK
                // control, not taken from the videoSource argument; logger comes from the base
                // class.
                IRemoteMediaControl castMediaControl = new CastMediaControl(mediaControl,
                        Converters.toVideoSource(mediaControl.getMediaInfo()), logger);
                // The device is set before the listener receives the control, so onMediaStarted
                // already sees it.
                castMediaControl.setDevice(Converters.toRemoteDevice(mediaControl.getDevice()));
                lifeCycleListener.onMediaStarted(castMediaControl);
            }

            @Override
            public void onMediaError() {
                lifeCycleListener.onMediaError();
            }
        });
    }

    @Override
    public void setServiceAddress(String serviceAddress) {
        // This affects only later connect calls, because the address is read only when a
        // CastMediaInfo is built.
        this.serviceAddress = serviceAddress;
    }
}
