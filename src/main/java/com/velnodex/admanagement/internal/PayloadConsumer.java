package com.velnodex.admanagement.internal;

/** Interface to allow internal classes to consume a parsed analytic payload. */
public interface PayloadConsumer {

    /**
     * Accepts a representation of the VMAP xml resource for processing elsewhere.
     *
     * @param payload AnalyticPayload representing the VMAP XML.
     */
    void accept(AnalyticPayload payload);
}
