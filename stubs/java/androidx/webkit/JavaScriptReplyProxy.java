// Stand-in for androidx.webkit (the IMA SDK needs it at run time; the registry does not serve it), with the members
// the IMA SDK calls: this WebView supports no web-message listener, as a device WebView without that feature.
package androidx.webkit;

public abstract class JavaScriptReplyProxy {
    public abstract void postMessage(String message);
}
