// Stand-in for media3-exoplayer-ima's ImaServerSideAdInsertionMediaSource (IMA DAI server-side ads), which the
// registry does not serve. Plain: no ad service is reached. For an ssai:// stream the factory reports the stream
// request as failed (a LOAD AdErrorEvent to the loader's error listener) and plays the request's content URL
// through the content media source factory, so the content plays without ads.
package androidx.media3.exoplayer.ima;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.media3.common.AdViewProvider;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;

public final class ImaServerSideAdInsertionMediaSource {
    private ImaServerSideAdInsertionMediaSource() {
    }

    public static final class AdsLoader {
        private final AdErrorEvent.AdErrorListener adErrorListener;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private Player player;

        private AdsLoader(Builder builder) {
            this.adErrorListener = builder.adErrorListener;
        }

        public void setPlayer(Player player) {
            this.player = player;
        }

        public void release() {
            player = null;
        }

        void streamRequestFailed(Uri streamUri) {
            if (adErrorListener == null) return;
            AdError error = new AdError(AdError.AdErrorType.LOAD, AdError.AdErrorCode.FAILED_TO_REQUEST_ADS,
                    "Ad service not reachable: " + streamUri);
            handler.post(() -> adErrorListener.onAdError(ImaAdsLoader.errorEvent(error)));
        }

        public static final class Builder {
            private AdErrorEvent.AdErrorListener adErrorListener;

            public Builder(Context context, AdViewProvider adViewProvider) {
            }

            /**
             * The event listener is ignored here; media3's builder passes it on to the IMA SDK.
             */
            public Builder setAdEventListener(AdEvent.AdEventListener adEventListener) {
                return this;
            }

            public Builder setAdErrorListener(AdErrorEvent.AdErrorListener adErrorListener) {
                this.adErrorListener = adErrorListener;
                return this;
            }

            public AdsLoader build() {
                return new AdsLoader(this);
            }
        }
    }

    public static final class Factory implements MediaSource.Factory {
        private final AdsLoader adsLoader;
        private final MediaSource.Factory contentMediaSourceFactory;

        public Factory(AdsLoader adsLoader, MediaSource.Factory contentMediaSourceFactory) {
            this.adsLoader = adsLoader;
            this.contentMediaSourceFactory = contentMediaSourceFactory;
        }

        @Override
        public MediaSource.Factory setDrmSessionManagerProvider(DrmSessionManagerProvider provider) {
            contentMediaSourceFactory.setDrmSessionManagerProvider(provider);
            return this;
        }

        @Override
        public MediaSource.Factory setLoadErrorHandlingPolicy(LoadErrorHandlingPolicy policy) {
            contentMediaSourceFactory.setLoadErrorHandlingPolicy(policy);
            return this;
        }

        @Override
        public int[] getSupportedTypes() {
            return contentMediaSourceFactory.getSupportedTypes();
        }

        @Override
        public MediaSource createMediaSource(MediaItem mediaItem) {
            Uri uri = mediaItem.localConfiguration == null ? null : mediaItem.localConfiguration.uri;
            if (uri == null || !ImaServerSideAdInsertionUriBuilder.SCHEME.equals(uri.getScheme())) {
                return contentMediaSourceFactory.createMediaSource(mediaItem);
            }
            adsLoader.streamRequestFailed(uri);
            return contentMediaSourceFactory.createMediaSource(
                    mediaItem.buildUpon().setUri(uri.getQueryParameter("contentUrl")).build());
        }
    }
}
