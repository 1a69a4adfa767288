/*
 * Holds one VAST AdVerification entry: the vendor, its resources, its parameters, and the tracking
 * reports for verification events. The values come from parsed advert data at construction.
 * postParse then attaches a listener and the AnalyticBroker. Both are needed before
 * onVerificationEvent can notify the listener and fire the matching tracking report.
 */
package com.velnodex.admanagement;

import com.velnodex.admanagement.util.CustomStringBuilder;
import com.velnodex.admanagement.util.YoLog;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * <b>Ad Verification</b>
 * <p>
 * This class represents the 3rd party verification resource(s) that the Verification API will use to inject in the player screen so that it can evaluate and verify displayed ads.
 */

public final class AdVerification implements XmlValidation, VerificationEventHandler
{
    private final String mVendor;
    private final List<VASTProperty> mResources;
    private final String mParameters;
    private final Map<String, TrackingReport> mVerificationEvents;
    private final EventSource<String> mEventSourceDelegate;
    private AnalyticBroker mBroker;

    /**
     * The fields take the lists and map held by advertData directly.
     */
    AdVerification(AnalyticParser.AdvertData advertData)
    {
        mVendor = advertData.mVerificationVendor;
        mResources = advertData.mVerificationResources;
        mVerificationEvents = advertData.mVerificationEvents;
        mParameters = advertData.mVerificationParameters;

        mEventSourceDelegate = new EventSource<>();
        mBroker = null;
    }

    public String getVendor()
    {
        return mVendor;
    }

    public List<VASTProperty> getResources()
    {
        return Collections.unmodifiableList(mResources);
    }

    public String getParameters()
    {
        return mParameters;
    }

    @Override
    public String toString()
    {
        // The events section is built first but appended after the resources. It is left out when
        // no events exist.
        StringBuilder eventString = new StringBuilder();
        if (this.mVerificationEvents.size() > 0)
        {
            eventString.append("\n - Verification events:");
            for (Map.Entry<String, TrackingReport> entry : mVerificationEvents.entrySet())
            {
                eventString.append(CustomStringBuilder.toIndentedString("\n " + entry.toString()));
            }
        }

        StringBuilder result = new StringBuilder("\n--- Ad Verification:");
        result.append("\n - Vendor:").append(mVendor);
        result.append("\n - Resources:");
        for (VASTProperty aResource : mResources)
        {
            result.append("\n").append(CustomStringBuilder.toIndentedString(aResource));
        }
        result.append(eventString);
        result.append("\n - VerificationParameters:").append(mParameters);
        return result.toString();
    }

    /**
     * A listener is added on each call, so calling this more than once adds the listener again.
     */
    void postParse(AnalyticBroker broker, EventListener<String> verificationEventListener)
    {
        mEventSourceDelegate.addListener(verificationEventListener);
        mBroker = broker;
    }

    Map<String, TrackingReport> getVerificationEvents()
    {
        return Collections.unmodifiableMap(mVerificationEvents);
    }

    @Override
    public boolean isValid()
    {
        // Requires a vendor and at least one resource. Events and parameters are not checked.
        return ((mVendor != null) && (mResources != null) && !mResources.isEmpty());
    }

    @Override
    public void onVerificationEvent(final String eventName, final String reason)
    {
        if (mBroker == null)
        {
            YoLog.w(Constant.getLogTag(), "Warning : AnalyticBroker is null - can't signal VerificationEvent");
        }
        else if (!mEventSourceDelegate.hasListeners())
        {
            YoLog.w(Constant.getLogTag(), "Warning : No event listeners - can't signal VerificationEvent");
        }
        else
        {
            // Only event names present in the map act. The reason is passed to listeners before
            // the tracking report fires, and it is not sent to the broker.
            final TrackingReport trackingReport = mVerificationEvents.get(eventName);
            if (trackingReport != null)
            {
                mEventSourceDelegate.notify(reason);
                mBroker.fireTrackingReport(trackingReport);
            }
        }
    }
}
