/*
 * Declares the logger contract: an enable switch plus error, info and priority-tagged logging.
 */
package com.alneren.video.logs;

public interface ILogger {

    void setEnabled(Boolean enabled);

    void e(String tag, String message, Throwable exception);

    void i(String tag, String message);

    void log(int priority, String tag, String message);

}
