/*
 * Models one VAST ad break: a start time, a duration, a position, a break type, and an ordered
 * list of adverts with per-break tracking reports. Adverts are laid end to end from the break
 * start, first in setAdverts and again in postParse. Lookups by time, media identifier or creative
 * scan this list in order and return the first match. The break ends either by setInactive or once
 * every advert has finished before a given time. postParse must supply an AnalyticBroker before
 * non-linear tracking events can fire.
 */
package com.velnodex.admanagement;

import com.velnodex.admanagement.util.YoLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * This class represents an Ad Break to which one or more {@link Advert}'s are attached with each
 * one having one or more media files or {@link Creative}'s.
 */

@SuppressWarnings({"WeakerAccess", "unused", "SameParameterValue"})
public final class AdBreak implements XmlValidation, AdBreakEventHandler
{
    // Break kind from the VAST breakType attribute. Both linear and non-linear handling depend on
    // it.
    @SuppressWarnings({"WeakerAccess", "unused"})
    public enum BreakType
    {
        LINEAR,
        NONLINEAR,
        DISPLAY;

        // Gives the lower-case VAST spelling of the type. It matches getBreakTypeAsString and the
        // strings parsed by getBreakTypeFromString.
        public String getValue()
        {
            String result = "";
            switch (this)
            {
                case LINEAR:
                    result = "linear";
                    break;

                case NONLINEAR:
                    result = "nonlinear";
                    break;

                case DISPLAY:
                    result = "display";
                    break;
            }

            return result;
        }
    }

    private final long mStartMillis;
    private final String mPosition;
    private final BreakType mBreakType;
    private final String mIdentifier;
    private final Map<String, TrackingReport> mTrackingMap;
    private final ArrayList<Advert> mAdverts = new ArrayList<>();
    private final XmlNode mExtensions;

    private int mDuration;

    private AnalyticBroker mBroker;

    private boolean mEnded;

    // The position is normalized, a null tracking map becomes an empty map, and an unknown or null
    // break type defaults to LINEAR.
    AdBreak(long start, int duration, String position,
            Map<String, TrackingReport> trackingMap,
            String breakType, String identifier, XmlNode extensions)
    {
        mStartMillis = start;
        mDuration = duration;
        mPosition = normalizePosition(position);
        mTrackingMap = (trackingMap == null) ? Collections.<String, TrackingReport>emptyMap() : trackingMap;
        mBreakType = getBreakTypeFromString(breakType);
        mIdentifier = identifier;
        mExtensions = extensions;

        mBroker = null;
        mEnded = false;
    }

    public int getDuration()
    {
        return mDuration;
    }

    public String getPosition()
    {
        return mPosition;
    }

    public long getStart()
    {
        return mStartMillis;
    }

    public List<Advert> getAdverts()
    {
        return Collections.unmodifiableList(this.mAdverts);
    }

    /**
     * Get custom extension data from the VAST.
     *
     * @return XmlNode containing the tag elements parsed from the extensions tag.
     */
    public XmlNode getExtensions()
    {
        return this.mExtensions;
    }

    public BreakType getAdBreakType()
    {
        return mBreakType;
    }

    public String getIdentifier()
    {
        return mIdentifier;
    }

    // Measures the time left from the first advert's start, not from mStartMillis. It is capped at
    // the full duration and floored at 0. Example: first advert at 10000 with a 30000 duration
    // gives an end of 40000. A playhead of 25000 gives 15000, a playhead of 5000 gives 30000, and
    // a playhead of 50000 gives 0. An empty break gives 0.
    public long getRemainingTime(long playhead)
    {
        long result = 0;

        if (!mAdverts.isEmpty())
        {
            long breakEnd = mAdverts.get(0).getStart() + getDuration();
            result = Math.min(breakEnd - playhead, getDuration());
        }

        return Math.max(0, result);
    }

    // True as soon as any one advert is active.
    public boolean isActive()
    {
        boolean result = false;

        for (Advert anAdvert : mAdverts)
        {
            if (anAdvert.isActive())
            {
                result = true;
                break;
            }
        }

        return result;
    }

    // Non-linear and display breaks are left untouched. A linear break deactivates its adverts,
    // drops all of its tracking reports so that no more break events can fire, and is marked
    // ended.
    public void setInactive()
    {
        if (isNonLinear())
        {
            return;
        }

        for (Advert anAdvert : mAdverts)
        {
            anAdvert.setInactive();
        }

        mTrackingMap.clear();

        setEnded();
    }

    /**
     * Returns true if the AdBreak type is nonlinear or display
     * <p>
     * Non-linear ad types includes both nonlinear and display type
     *
     * @return True if the break is NonLinear,false otherwise.
     */
    public boolean isNonLinear()
    {
        return mBreakType != BreakType.LINEAR;
    }

    @Override
    public String toString()
    {
        return String.format("%n--- AdBreak ---%n breakType:%s start:%d milliseconds, duration:%d, position:%s%n Number of adverts:%d",
                mBreakType.getValue(), mStartMillis, mDuration, mPosition, mAdverts.size());
    }

    // Cuts the break at time early. Adverts after the one playing at that time are removed. That
    // advert is itself removed if it starts exactly at early, and is otherwise shortened. Example:
    // adverts 0-10000, 10000-20000 and 20000-30000 with early 15000 keep two adverts and shorten
    // the second, giving a duration of 15000. With early 10000, only the first advert remains. If
    // no advert covers early, the method returns false and nothing changes.
    boolean adjustForEarlyReturn(long early)
    {
        boolean result = true;
        Advert advert = getAdvert(early);
        if (advert != null)
        {
            int advertIndex = mAdverts.indexOf(advert);

            // Remove all subsequent adverts
            mAdverts.subList(advertIndex + 1, mAdverts.size()).clear();

            // Remove this advert if it starts exactly on the supplied time otherwise adjust the
            // advert and update this AdBreak's duration
            if (advert.getStart() == early)
            {
                mAdverts.remove(advertIndex);
            }
            else
            {
                advert.adjustForEarlyReturn(early);
            }

            // The new duration is counted from the break start and cast to int.
            mDuration = (int) (early - mStartMillis);
        }
        else
        {
            result = false;
        }

        return result;
    }

    Advert getAdvertFromIdentifier(String mediaIdentifier)
    {
        Advert result = null;

        for (Advert anAdvert : mAdverts)
        {
            if (anAdvert.getMediaIdentifier().equals(mediaIdentifier))
            {
                result = anAdvert;
                break;
            }
        }

        return result;
    }

    // Uses a half-open span: a time equal to an advert's end belongs to the next advert.
    Advert getAdvert(final long timeline)
    {
        Advert result = null;

        for (Advert anAdvert : mAdverts)
        {
            if ((anAdvert.getStart() <= timeline) && (timeline < anAdvert.getEnd()))
            {
                result = anAdvert;
                break;
            }
        }

        return result;
    }

    Advert getAdvertForCreative(Creative creative)
    {
        Advert result = null;
        for (Advert anAdvert : mAdverts)
        {
            if (anAdvert.containsCreative(creative))
            {
                result = anAdvert;
                break;
            }
        }

        return result;
    }


    Map<String, TrackingReport> getTrackingMap()
    {
        return mTrackingMap;
    }

    // When remove is true the report can be fetched only once, which makes it a one-shot event.
    TrackingReport getTrackingReport(String type, boolean remove)
    {
        TrackingReport result = mTrackingMap.get(type);
        if (result != null)
        {
            if (remove)
            {
                mTrackingMap.remove(type);
            }
        }
        return result;
    }

    void setEnded()
    {
        mEnded = true;
    }

    boolean isNotEnded()
    {
        return !mEnded;
    }

    // Recomputes advert start times from the break start, then passes the broker to each advert.
    // The broker stored here is also needed by onNonLinearTrackingEvent.
    void postParse(AnalyticBroker broker)
    {
        mBroker = broker;
        long time = mStartMillis;
        for (Advert advert : mAdverts)
        {
            advert.setStart(time);
            time += advert.getDuration();
            advert.postParse(broker);
        }
    }

    // New adverts are appended, then every advert, old and new, gets a start time laid end to end.
    // Example: break start 5000 and durations 10000 and 15000 give starts of 5000 and 15000.
    void setAdverts(List<Advert> adverts)
    {
        this.mAdverts.addAll(adverts);

        long time = mStartMillis;
        for (Advert advert : mAdverts)
        {
            advert.setStart(time);
            time += advert.getDuration();
        }
    }

    // Deactivates adverts in order until one ends at or after timeline, then stops. The break is
    // marked ended only if every advert ended strictly before timeline. An empty list also counts
    // as ended.
    boolean setAdvertsInactivePriorTo(long timeline)
    {
        boolean result = true;

        for (Advert advert : mAdverts)
        {
            if (advert.getEnd() < timeline)
            {
                advert.setInactive();
            }
            else
            {
                result = false;
                break;
            }
        }

        if (result)
        {
            setEnded();
        }
        return result;
    }

    // The match ignores case. Any other value, including null, maps to LINEAR.
    static BreakType getBreakTypeFromString(String breakType)
    {
        BreakType result;
        if ("nonlinear".equalsIgnoreCase(breakType))
        {
            result = BreakType.NONLINEAR;
        }
        else if ("display".equalsIgnoreCase(breakType))
        {
            result = BreakType.DISPLAY;
        }
        else
        {
            result = BreakType.LINEAR;
        }

        return result;
    }

    String getBreakTypeAsString()
    {
        String result;
        if (mBreakType == BreakType.NONLINEAR)
        {
            result = "nonlinear";
        }
        else if (mBreakType == BreakType.DISPLAY)
        {
            result = "display";
        }
        else
        {
            result = "linear";
        }

        return result;
    }

    /**
     * Utility function to normalize the break position string from the YosSmart VAST extensions.
     * <p>
     * This string should either be "preroll", "midroll" or "postroll" and anything else is
     * considered to be an error.
     *
     * @param position Position string read from the YosSmart extension
     * @return The position value in lower case in the case that it is correctly formatted. Otherwise,
     * the value "unknown".
     */
    private static String normalizePosition(String position)
    {
        String result;
        if ("preroll".equalsIgnoreCase(position) ||
                "midroll".equalsIgnoreCase(position) ||
                "postroll".equalsIgnoreCase(position))
        {
            // Safe to lower-case, because one of the three checks above matched, so the value is
            // not null.
            result = position.toLowerCase();
        }
        else
        {
            result = "unknown";
        }
        return result;
    }


    @Override
    public boolean isValid()
    {
        // A break counts as valid with adverts, with tracking reports only, or with both.
        return (!mAdverts.isEmpty() || !mTrackingMap.isEmpty());
    }

    // The report is looked up without removal, so the same event can fire again. Event names with
    // no report are ignored silently.
    @Override
    public void onNonLinearTrackingEvent(final String eventName)
    {
        if (mBroker == null)
        {
            YoLog.w(Constant.getLogTag(), "Warning : AnalyticBroker is null - can't fire NonLinearTrackingEvent");
        }
        else if (isNonLinear())
        {
            TrackingReport trackingReport = getTrackingReport(eventName, false);
            if (trackingReport != null)
            {
                mBroker.fireTrackingReport(trackingReport);
            }
        }
        else
        {
            YoLog.w(Constant.getLogTag(), "Warning : AdBreak is not nonlinear - can't fire NonLinearTrackingEvent");
        }
    }
}
