// Stand-in for the Connect SDK's ILogger (not served by the registry; written for this project from its callers).
package com.connectsdk.utils;

public interface ILogger {
    void log(int priority, String tag, String message);
}
