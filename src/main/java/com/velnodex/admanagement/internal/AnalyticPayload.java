package com.velnodex.admanagement.internal;

import com.velnodex.admanagement.AdBreak;
import com.velnodex.admanagement.Advert;
import com.velnodex.admanagement.AnalyticParser;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** Represents the data content of an analytics heartbeat response. */
public final class AnalyticPayload {

    private final List<AdBreak> mLinearAdBreaks;

    private final List<AdBreak> mNonLinearAdBreaks;

    private final List<AdBreak> mDisplayAdBreaks;

    private final String mSessionIdentifier;

    private final int mStreamDuration;

    private final String mHostNode;

    private final String mHostSuffix;

    /** The initial PDT value. */
    private final Date mPdtInitial;

    /** The PDT start value. */
    private final Date mPdtStart;

    /** The PDT end value. */
    private final Date mPdtEnd;

    /** This only needs to be calculated once, so use this to store the result. */
    private final int mHashCode;

    /** The early return time in milliseconds, as reported by the handler. */
    private final long mEarlyReturn;

    /**
     * Constructor.
     *
     * @param handler AnalyticHandler to initialise the class with parsing data.
     * @param xml XML content.
     */
    public AnalyticPayload(final AnalyticParser.AnalyticHandler handler, final byte[] xml) {
        // None of the three lists is ever null after construction: a null list on the handler
        // becomes an empty list. Non-null lists are wrapped, not copied, so later changes through
        // the handler's own reference would show through.
        mLinearAdBreaks =
                handler.mLinearAdBreaks == null
                        ? Collections.emptyList()
                        : Collections.unmodifiableList(handler.mLinearAdBreaks);
        mNonLinearAdBreaks =
                handler.mNonLinearAdBreaks == null
                        ? Collections.emptyList()
                        : Collections.unmodifiableList(handler.mNonLinearAdBreaks);
        mDisplayAdBreaks =
                handler.mDisplayAdBreaks == null
                        ? Collections.emptyList()
                        : Collections.unmodifiableList(handler.mDisplayAdBreaks);

        // The stream values are read once here; the getters return these stored values, and the
        // PDT dates may be null.
        final AnalyticParser.StreamData streamData = handler.getStreamData();
        mSessionIdentifier = streamData.getSessionIdentifier();
        mStreamDuration = streamData.getDuration();
        mHostNode = streamData.getHostNode();
        mHostSuffix = streamData.getHostSuffix();
        mPdtInitial = streamData.getPdtInitial();
        mPdtStart = streamData.getPdtStart();
        mPdtEnd = streamData.getPdtEnd();
        // Hash of the raw XML bytes, not of the parsed fields. Both equals and hashCode rest on
        // it. A null array hashes to 0.
        mHashCode = Arrays.hashCode(xml);
        mEarlyReturn = handler.getEarlyReturn();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        // Two payloads are equal whenever their raw XML hashes match; the parsed content is not
        // compared.
        return (mHashCode == ((AnalyticPayload) obj).mHashCode);
    }

    /**
     * Method to retrieve linear ad breaks from VMAP response.
     *
     * @return all linear ad breaks or an empty list if no ads.
     */
    public List<AdBreak> getLinearAdBreaks() {
        return mLinearAdBreaks;
    }

    /**
     * Method to retrieve non-linear ad breaks from VMAP response.
     *
     * @return all non-linear ad breaks or an empty list if no ads.
     */
    public List<AdBreak> getNonLinearAdBreaks() {
        return mNonLinearAdBreaks;
    }

    /**
     * Method to retrieve display ad breaks from VMAP response.
     *
     * @return all display ad breaks or an empty list if no ads.
     */
    public List<AdBreak> getDisplayAdBreaks() {
        return mDisplayAdBreaks;
    }

    /**
     * Test whether this payload contains any ad breaks.
     *
     * @return true if ad breaks found
     */
    public boolean hasAdBreaks() {
        // True if any of the three lists has an entry, so display breaks count as well as linear
        // and non-linear ones.
        return !(mLinearAdBreaks.isEmpty()
                && mNonLinearAdBreaks.isEmpty()
                && mDisplayAdBreaks.isEmpty());
    }

    /**
     * Method to retrieve host node found in XML.
     *
     * @return node
     */
    public String getHostNode() {
        return mHostNode;
    }

    /**
     * Method to retrieve host suffix found in XML.
     *
     * @return suffix
     */
    public String getHostSuffix() {
        return mHostSuffix;
    }

    /**
     * Method to retrieve the initial PDT value.
     *
     * @return pdt or null if not found
     */
    public Date getPdtInitial() {
        return mPdtInitial;
    }

    /**
     * Method to retrieve the PDT start found in XML.
     *
     * @return pdtStart or null
     */
    public Date getPdtStart() {
        return mPdtStart;
    }

    /**
     * Method to retrieve the PDT end found in XML.
     *
     * @return pdtEnd or null
     */
    public Date getPdtEnd() {
        return mPdtEnd;
    }

    /**
     * Method to retrieve the VMAP session identifier.
     *
     * @return VMAP session identifier
     */
    public String getSessionIdentifier() {
        return mSessionIdentifier;
    }

    /**
     * Method to retrieve the duration of the stream in milliseconds.
     *
     * @return the duration in ms
     */
    public int getStreamDuration() {
        return mStreamDuration;
    }

    @Override
    public int hashCode() {
        return mHashCode;
    }

    /**
     * Get the early return time of this VMAP data.
     *
     * @return the elapsed millis.
     */
    public long getEarlyReturn() {
        return mEarlyReturn;
    }

    /** Returns a human readable ad break summary of the Analytic payload. */
    @Override
    public String toString() {
        // Defaults to the full summary, including the host, duration, early return and PDT lines.
        return this.toString(true);
    }

    /**
     * Returns a human readable ad break summary of the Analytic payload.
     *
     * @param logEntry Boolean<br>
     *     true : Log additional infomation<br>
     *     false : do not log any additional information - useful for polling
     */
    public String toString(final boolean logEntry) {

        StringBuilder s = new StringBuilder();
        s.append("\n--------------- VMAP PARSING SUMMARY ---------------\n");

        s.append(" * Number of linear ad breaks: ");
        s.append(mLinearAdBreaks.size());
        s.append("\n");

        s.append(" * Number of nonlinear ad breaks: ");
        s.append(mNonLinearAdBreaks.size());
        s.append("\n");

        s.append(" * Number of display ad breaks: ");
        s.append(mDisplayAdBreaks.size());
        s.append("\n");

        // The host, duration, early return and PDT lines appear only in a full summary. The break
        // counts and the per-break dump are always written.
        if (logEntry) {

            s.append(" * Host: ");
            // A null host node is written as the text null, but a null suffix is left out. For
            // example, node a with suffix .b prints a.b.
            s.append(mHostNode);
            s.append(mHostSuffix == null ? "" : mHostSuffix);
            s.append("\n");

            s.append(" * Stream duration: ");
            s.append(mStreamDuration);
            s.append("ms\n");

            s.append(" * Early return: ");
            s.append(mEarlyReturn);
            s.append("ms\n");

            s.append(this.getPdtString());
        }

        // Breaks are listed by type in a fixed order (linear, then non-linear, then display), each
        // followed by its adverts.
        for (AdBreak adBreak : mLinearAdBreaks) {
            s.append(adBreak.toString());
            List<Advert> adverts = adBreak.getAdverts();
            for (Advert advert : adverts) {
                s.append(advert.toString());
            }
        }

        for (AdBreak adBreak : mNonLinearAdBreaks) {
            s.append(adBreak.toString());
            List<Advert> adverts = adBreak.getAdverts();
            for (Advert advert : adverts) {
                s.append(advert.toString());
            }
        }

        for (AdBreak adBreak : mDisplayAdBreaks) {
            s.append(adBreak.toString());
            List<Advert> adverts = adBreak.getAdverts();
            for (Advert advert : adverts) {
                s.append(advert.toString());
            }
        }

        s.append("\n--------------- END PARSING SUMMARY ----------------\n");
        return s.toString();
    }

    private String getPdtString() {
        final StringBuilder s = new StringBuilder();
        s.append(" * pdtStart: ");
        // Each PDT date may be null, so it is printed as the word null rather than dereferenced.
        s.append(mPdtStart != null ? mPdtStart.toString() : "null");
        s.append(" pdtEnd: ");
        s.append(mPdtEnd != null ? mPdtEnd.toString() : "null");
        s.append(" pdtInitial: ");
        s.append(mPdtInitial != null ? mPdtInitial.toString() : "null");
        s.append("\n");
        return s.toString();
    }
}
