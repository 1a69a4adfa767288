// Stand-in for media3-exoplayer-ima's ImaServerSideAdInsertionUriBuilder, which the registry does not serve: builds
// the ssai:// URI of a DAI stream request (asset key, format, manifest suffix, content URL) that
// ImaServerSideAdInsertionMediaSource.Factory reads back.
package androidx.media3.exoplayer.ima;

import android.net.Uri;

/**
 * build always writes format, as 0 when setFormat was never called, and adds the other three
 * parameters only when they are set.
 */
public final class ImaServerSideAdInsertionUriBuilder {
    static final String SCHEME = "ssai";
    static final String HOST = "dai.google.com";

    private String assetKey;
    private int format;
    private String manifestSuffix;
    private String contentUrl;

    public ImaServerSideAdInsertionUriBuilder setAssetKey(String assetKey) {
        this.assetKey = assetKey;
        return this;
    }

    public ImaServerSideAdInsertionUriBuilder setFormat(int format) {
        this.format = format;
        return this;
    }

    public ImaServerSideAdInsertionUriBuilder setManifestSuffix(String manifestSuffix) {
        this.manifestSuffix = manifestSuffix;
        return this;
    }

    public ImaServerSideAdInsertionUriBuilder setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
        return this;
    }

    public Uri build() {
        Uri.Builder builder = new Uri.Builder().scheme(SCHEME).authority(HOST).path("/")
                .appendQueryParameter("format", String.valueOf(format));
        if (assetKey != null) builder.appendQueryParameter("assetKey", assetKey);
        if (manifestSuffix != null) builder.appendQueryParameter("manifestSuffix", manifestSuffix);
        if (contentUrl != null) builder.appendQueryParameter("contentUrl", contentUrl);
        return builder.build();
    }
}
