/*
 * Gives the plugin framework's tests a clean start and JS-side inputs. reset clears the static
 * state that Plugger, QuateLioModule and ClientConfigHandler keep, using reflection and public
 * setters, so a test should call it before it builds a framework. js turns JSON text into a React
 * Native map by recursing through map and array. await drives the main looper so work posted there
 * runs while the test waits.
 */
package testutil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dream.sports.events.filters.ClientConfigHandler;
import com.dream.sports.pluggermodule.Plugger;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.quatelio.QuateLioModule;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.function.BooleanSupplier;

/** For the plugin framework's tests: a fresh (uninitialised) framework, JS maps from JSON, waiting with the main looper. */
public final class PluggerTestState {
    private PluggerTestState() {}

    /** The framework and the JS modules keep their state in statics, which outlive a test under Robolectric. */
    public static void reset() throws Exception {
        // The private static field is nulled by reflection, which leaves the framework
        // uninitialised.
        Field component = Plugger.class.getDeclaredField("component");
        component.setAccessible(true);
        component.set(null, null);
        // Cleared in place rather than replaced, so the module keeps holding the same map object.
        Field configs = QuateLioModule.class.getDeclaredField("pluginConfigMap");
        configs.setAccessible(true);
        ((HashMap<?, ?>) configs.get(null)).clear();
        QuateLioModule.sharedHttpConfig = null;
        ClientConfigHandler.INSTANCE.setDataFetched(false);
        ClientConfigHandler.INSTANCE.getDefaultDestinationsMap().clear();
        ClientConfigHandler.INSTANCE.setEventsReversedActionMap(new HashMap<>());
    }

    public static ReadableMap js(String json) throws JSONException {
        return map(new JSONObject(json));
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms and idles the main looper each round so that posted tasks run. The
        // final check after the loop makes a condition still false at 10 s fail the test with
        // "timed out".
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Every JSON number becomes a double, so {"n": 3} arrives as 3.0. JSONObject.NULL is tested
     * before the String cast because it is not a String; any other value type would throw
     * ClassCastException at that cast.
     */
    private static WritableMap map(JSONObject o) throws JSONException {
        WritableMap m = Arguments.createMap();
        for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
            String k = keys.next();
            Object v = o.get(k);
            if (v instanceof JSONObject) m.putMap(k, map((JSONObject) v));
            else if (v instanceof JSONArray) m.putArray(k, array((JSONArray) v));
            else if (v instanceof Boolean) m.putBoolean(k, (Boolean) v);
            else if (v instanceof Number) m.putDouble(k, ((Number) v).doubleValue());
            else if (v == JSONObject.NULL) m.putNull(k);
            else m.putString(k, (String) v);
        }
        return m;
    }

    /**
     * Converts element by element in index order, recursing into nested objects and arrays just as
     * map does.
     */
    private static WritableArray array(JSONArray a) throws JSONException {
        WritableArray out = Arguments.createArray();
        for (int i = 0; i < a.length(); i++) {
            Object v = a.get(i);
            if (v instanceof JSONObject) out.pushMap(map((JSONObject) v));
            else if (v instanceof JSONArray) out.pushArray(array((JSONArray) v));
            else if (v instanceof Boolean) out.pushBoolean((Boolean) v);
            else if (v instanceof Number) out.pushDouble(((Number) v).doubleValue());
            else if (v == JSONObject.NULL) out.pushNull();
            else out.pushString((String) v);
        }
        return out;
    }
}
