/*
 * An immutable holder of code, title and description, whose toString prints all three under the
 * runtime subclass's simple name.
 */
package com.dorvero.ng.error;

/** Base of every error the SDK reports: a numeric code, a short title and a description. */
public class VmaxError {
    private final int errorCode;
    private final String errorTitle;
    private final String errorDescription;

    public VmaxError(int errorCode, String errorTitle, String errorDescription) {
        this.errorCode = errorCode;
        this.errorTitle = errorTitle;
        // A null description is replaced by the title, so getErrorDescription is null only when
        // the title is null too.
        this.errorDescription = errorDescription != null ? errorDescription : errorTitle;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorTitle() {
        return errorTitle;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    @Override
    public String toString() {
        // For example, new VmaxCoreError(1000) prints VmaxCoreError{1000, No fill, No fill}.
        return getClass().getSimpleName() + "{" + errorCode + ", " + errorTitle + ", " + errorDescription + "}";
    }
}
