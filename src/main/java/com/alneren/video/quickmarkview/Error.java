package com.alneren.video.quickmarkview;

/**
 * Kinds of error reported to QMErrorListener.
 */
public enum Error {
    /** A fetched blob failed parsing or its checks. */
    pullModeInvalidBlob,
    /** The blob could not be fetched (no network, server error, retries exhausted). */
    networkError
}
