/*
 * Records how a React Native promise was settled so that a test can assert on it. Each resolve or
 * reject overload stores its arguments in public fields and sets settled.
 */
package testutil;

import com.facebook.react.bridge.Promise;

/** A Promise that keeps what the module settled it with, for the tests. */
public class RecordingPromise implements Promise {
    public Object value;
    public String code;
    public String message;
    public Throwable error;
    /**
     * Set by every overload, so a promise resolved with null can be told apart from one never
     * settled.
     */
    public boolean settled;

    @Override public void resolve(Object value) { this.value = value; settled = true; }
    @Override public void reject(String code, String message) { this.code = code; this.message = message; settled = true; }
    @Override public void reject(String code, Throwable throwable) { this.code = code; this.error = throwable; settled = true; }
    @Override public void reject(Throwable throwable) { this.error = throwable; settled = true; }
}
