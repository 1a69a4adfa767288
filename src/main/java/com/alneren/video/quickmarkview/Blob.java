/*
 * Validates and decodes one serialized Quickmark protobuf blob. The constructor only checks the
 * size and the calculator, so parse() must run before any getter holds a value. Parsing first
 * checks the timeline signature through the caller's SignatureCalculator, then checks the issue
 * and expiry window unless validity is ignored. It then either confirms reuse of the previous
 * timeline by hash or builds the list of PNG entries. A new timeline that passes every check is
 * handed to the BlobSaver when validity is checked, and any failure is raised as
 * BlobParsingException.
 */
package com.alneren.video.quickmarkview;

import com.google.protobuf.ByteString;

import java.util.ArrayList;
import java.util.Arrays;

import app.proto.Quickmark;

/**
 * Blob class: parse an incoming Quickmark blob
 */
class Blob {

    private final SignatureCalculator signatureCalculator;
    private final BlobSaver blobSaver;
    private final byte[] data;
    private final boolean ignoreValidity;
    private final String previousSurfaceId;
    /**
     * Set only when the blob reuses the previous timeline; entries then stays null.
     */
    private boolean reusePrevious;
    private String version;
    private String serverVersion;
    private String timelineHash;
    private int fetchInterval;
    private ArrayList<TimelineEntry> entries;

    Blob(byte[] _data, boolean _ignoreValidity, String previousSurfaceId, SignatureCalculator signatureCalculator, BlobSaver blobSaver) throws BadParameterException, BlobParsingException {
        if (signatureCalculator == null) {
            throw new BadParameterException("null parameter is not allowed");
        }
        // The size limits run before any decoding: more than 2,097,152 bytes (2 MiB) or zero bytes
        // is rejected.
        if (_data.length > 2097152) {
            throw new BlobParsingException("blob is too large");
        }
        if (_data.length == 0) {
            throw new BlobParsingException("blob is empty");
        }

        this.data = _data;
        this.ignoreValidity = _ignoreValidity;
        this.previousSurfaceId = previousSurfaceId;
        this.signatureCalculator = signatureCalculator;
        this.blobSaver = blobSaver;
    }

    /**
     * Reads a 32-bit protobuf field as unsigned seconds, so -1 becomes 4294967295 and timestamps
     * past 2^31 stay positive.
     */
    private static long toUnsigned(int x) {
        return ((long) x) & 0xffffffffL;
    }

    /**
     * Compares the first eight bytes with the PNG file signature; shorter arrays are rejected
     * before any indexing.
     */
    private static boolean isPng(byte[] data) {
        final byte[] pngSignature = new byte[] {
                (byte) 0x89, (byte) 0x50, (byte) 0x4E,
                (byte) 0x47, (byte) 0x0D, (byte) 0x0A,
                (byte) 0x1A, (byte) 0x0A
        };

        if (data.length < pngSignature.length) {
            return false;
        }
        return data[0] == pngSignature[0] && data[1] == pngSignature[1] && data[2] == pngSignature[2] && data[3] == pngSignature[3]
                && data[4] == pngSignature[4] && data[5] == pngSignature[5] && data[6] == pngSignature[6] && data[7] == pngSignature[7];
    }

    /**
     * Verify the signature of a timeline (call the CB implemented by the user).
     *
     * @param timeline The Quickmark timeline object on which the signature was computed.
     * @param signature The signature field from the correspond blob
     * @throws BlobParsingException bad signature
     */
    void verifySignature(Quickmark.Timeline timeline, ByteString signature) throws BlobParsingException {
        byte[] serverSignature;
        byte[] computedSignature;

        // An absent signature field reads as an empty ByteString, so a missing signature fails
        // here before the user callback runs.
        if (signature.isEmpty()) {
            throw new BlobParsingException("blob has no signature");
        }

        // The signature is computed over the re-serialized parsed timeline, not over a slice of
        // the original bytes, so a match depends on that serialization reproducing the signed
        // bytes.
        computedSignature = signatureCalculator.computeSignatureCb(timeline.toByteArray());
        if (computedSignature == null || computedSignature.length == 0) {
            throw new BlobParsingException("computed signature is null or empty");
        }

        serverSignature = signature.toByteArray();

        // Arrays.equals requires the same length and identical bytes.
        if (!Arrays.equals(serverSignature, computedSignature)) {
            throw new BlobParsingException("blob has bad signature");
        }
    }

    int getFetchInterval() {
        return fetchInterval;
    }

    String getTimelineHash() {
        return timelineHash;
    }

    ArrayList getEntries() {
        return entries;
    }

    boolean isReusePrevious() {
        return reusePrevious;
    }

    /**
     * Parse the blob.
     * @throws BlobParsingException if parsing failed
     */
    void parse() throws BlobParsingException {
        final Quickmark.Blob protoBlob;
        final Quickmark.Timeline protoTl;

        try {
            protoBlob = Quickmark.Blob.parseFrom(this.data);
        } catch (Exception e) {
            throw new BlobParsingException("protobuf parsing error:" + e.getMessage());
        }

        if (!protoBlob.hasTlData()) {
            throw new BlobParsingException("blob has empty timeline");
        }

        version = protoBlob.getVersion();

        // Proto Timeline
        protoTl = protoBlob.getTlData();

        serverVersion = protoTl.getServerVersion();

        // Checks signature
        this.verifySignature(protoTl,protoBlob.getTlSignature());

        // Checks validity
        if (!this.ignoreValidity) {
            long currentTime;
            long expirationDate;
            long issuedAt;

            // Times are compared in whole seconds with 180 s of slack on each side. Example:
            // issuedAt 1000 and expirationDate 2000 accept current times from 820 through 2180.
            currentTime = System.currentTimeMillis() / 1000;
            expirationDate = toUnsigned(protoTl.getExpirationDate()) + 180; // 180 here is valid for 3 min after deadline
            issuedAt = toUnsigned(protoTl.getIssuedAt()) - 180; // Valid if sync within 3 min (avoid sync issues)

            if (currentTime < issuedAt) {
                throw new BlobParsingException("blob is not valid yet");
            }

            if (currentTime > expirationDate) {
                throw new BlobParsingException("blob has expired");
            }
        }

        // Checks my surface hash
        this.timelineHash = protoTl.getTimelineHash();

        // Gets the fetch interval
        this.fetchInterval = protoTl.getTimelineFetchInterval();

        // Checks list size
        if (protoTl.getEntryListCount() == 0 && !protoTl.getReusePreviousTimeline()) {
            // An empty entry list is allowed only when the timeline reuses the previous one.
            throw new BlobParsingException("blob has no timeline entry");
        }

        if (protoTl.getReusePreviousTimeline()) {
            // VALIDATION OF blobs that reuse previous surface
            if (this.previousSurfaceId == null || this.previousSurfaceId.isEmpty()) {
                // previousSurfaceId is the hash of the timeline the caller already holds, and a
                // reuse blob must name exactly that hash, or there is nothing valid to keep
                // showing.
                throw new BlobParsingException("undefined previous surface ID");
            }

            if (!this.previousSurfaceId.equals(protoTl.getTimelineHash())) {
                throw new BlobParsingException("inconsistent surface ID");
            }

            this.reusePrevious = true;

            // entries is not set
        }
        else {
            // parse all entries
            this.entries = new ArrayList<>(1);
            // Each entry must be a PNG, and one bad surface rejects the whole blob, so a caller
            // that catches the exception never receives a partial list.
            for (int ctr = 0; ctr < protoTl.getEntryListCount(); ctr++) {
                byte[] image;
                Quickmark.TimelineEntry protoEntry;

                protoEntry = protoTl.getEntryList(ctr);

                image = protoEntry.getSurfaceData().toByteArray();

                if (!isPng(image)) {
                    throw new BlobParsingException("Timeline surface is not a png");
                }

                this.entries.add(new TimelineEntry(image, protoEntry.getDisplayDuration()));
            }

            // I have a correct new blob, call the saver
            if (!this.ignoreValidity && this.blobSaver != null) {
                // Reached only after the signature, the dates and every entry have passed; reuse
                // blobs and blobs parsed with ignoreValidity are never saved.
                this.blobSaver.saveBlobCb(this.data);
            }
        }
    }
}
