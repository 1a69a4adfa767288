/*
 * Runs the app from a script of JSON lines as JS would, with Robolectric as the device. main sends
 * System.out to standard error, runs run under JUnit and exits 0 or 1. run sets up MainActivity
 * through resume and makes its window visible. It then passes each line to step, and after each
 * one it idles the main looper and brings up any activities that were started. step picks call,
 * view, command, drop, wait or away by the line's key, and results, promise and callback
 * settlements and errors all leave as JsOut lines. managers and views are keyed by the script's
 * view id.
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dalvatec.MainActivity;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.standin.JsOut;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import testutil.HostDevice;
import testutil.ProcessMemoryShadow;
import testutil.RasterGraphics;

/**
 * The host's part: starts the app's launcher activity under Robolectric through resume, then runs a call script
 * (one JSON object a line) as JS would, printing only what JS would receive (README, "Start"). Run by start.sh.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RasterGraphics.RasterCanvas.class, RasterGraphics.RasterRecordingCanvas.class, RasterGraphics.OffsetPath.class, ProcessMemoryShadow.class})
public class Launcher {
    // An optional first argument is the script's path; without one, the script is read from
    // standard input.
    public static void main(String[] args) {
        System.setOut(System.err); // standard output carries the protocol lines only
        // Passed as a system property, which run reads, so that JS lines go to file descriptor 1
        // only when started through main.
        System.setProperty("launcher.stdout", "fd");
        if (args.length > 0) System.setProperty("script", args[0]);
        // Runs the class as a JUnit test, so run executes under the Robolectric runner; any
        // failure is printed to standard error and sets exit code 1.
        Result result = new JUnitCore().run(Launcher.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private Activity activity;
    private ReactInstanceManager host;
    // Both maps are keyed by the script's view id, which stays taken until drop.
    private final Map<Integer, ViewManager> managers = new HashMap<>();
    private final Map<Integer, View> views = new HashMap<>();
    // Each activity the app started, with the picture-in-picture mode last reported to it.
    private final Map<Activity, Boolean> started = new HashMap<>();
    // The controller of the foreground activity, replaced when the app starts another one.
    private ActivityController<? extends Activity> top;

    @Test
    public void run() throws Exception {
        if ("fd".equals(System.getProperty("launcher.stdout"))) {
            // FileDescriptor.out bypasses System.out, which main pointed at standard error, so
            // only protocol lines reach standard output.
            JsOut.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
        }
        // A property of "-", or no property, means the script is read from standard input.
        String script = System.getProperty("script", "-");
        List<String> lines = "-".equals(script)
                ? new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)).lines().toList()
                : Files.readAllLines(Paths.get(script));
        HostDevice.setUp(RuntimeEnvironment.getApplication());
        com.alneren.video.DeviceMedia.install(); // the device's video decoder
        top = Robolectric.buildActivity(MainActivity.class).setup();
        activity = top.get();
        // The device's part: the resumed activity's window is visible to its views (Robolectric leaves it GONE); no
        // frame is drawn, as before.
        View decor = activity.getWindow().getDecorView();
        // Sets the field in the attach info first, so the dispatch that follows and later
        // visibility queries agree.
        ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mWindowVisibility", View.VISIBLE);
        decor.dispatchWindowVisibilityChanged(View.VISIBLE);
        // The React instance manager supplies the native modules and view managers that the script
        // names.
        host = ((ReactApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager();
        // n counts from 1 so error lines carry the script's line number; blank lines are skipped
        // but still counted.
        for (int n = 1; n <= lines.size(); n++) {
            String line = lines.get(n - 1).trim();
            if (line.isEmpty()) continue;
            try {
                step(new JSONObject(line));
            } catch (Throwable t) {
                while (t instanceof InvocationTargetException && t.getCause() != null) t = t.getCause();
                t.printStackTrace(); // standard error
                // One line is written per failed step, such as "error 3 IllegalArgumentException:
                // no view 9", with any newlines replaced by spaces to keep it one protocol line;
                // the script then goes on with its next line.
                JsOut.line("error " + n + " " + (t.getClass().getSimpleName() + ": " + t.getMessage()).replace('\n', ' '));
            }
            // Runs any posted main-thread work, then brings up whatever activity the step started.
            shadowOf(Looper.getMainLooper()).idle();
            startedActivities();
        }
        // Drawn after the whole script from the first activity's window, not from the current top
        // one.
        if (System.getenv("SCREENSHOT") != null) screenshot(activity.getWindow().getDecorView(), System.getenv("SCREENSHOT"));
    }

    // The device's part: an activity the app starts is started through resume, and one that enters or leaves
    // picture-in-picture is told so, as the system does.
    private void startedActivities() throws Exception {
        // Drains every start request the app made; requests without an explicit component are
        // skipped.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() == null) continue;
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> covered = top.pause(); // the activity it covers stops once it shows
            // The new activity gets the starting intent and goes through setup, that is create,
            // start and resume.
            top = Robolectric.buildActivity(type, next).setup();
            covered.stop();
            // Starts as false, meaning not in picture-in-picture, so the loop below reports only
            // changes.
            started.put(top.get(), false);
        }
        for (Map.Entry<Activity, Boolean> e : started.entrySet()) {
            // Calls onPictureInPictureModeChanged only when the mode differs from the one last
            // reported, then records the new mode.
            if (e.getKey().isInPictureInPictureMode() == e.getValue()) continue;
            e.setValue(e.getKey().isInPictureInPictureMode());
            e.getKey().onPictureInPictureModeChanged(e.getValue(), e.getKey().getResources().getConfiguration());
        }
    }

    // SCREENSHOT=file.png: the root view as drawn at the end of the script.
    private static void screenshot(View root, String file) throws Exception {
        // createBitmap throws if the root has zero width or height, so this needs a laid-out view.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void step(JSONObject line) throws Exception {
        // The first of these keys found decides the kind of step, and a line with none of them
        // becomes an error line.
        if (line.has("call")) call(line.getString("call"), line.optJSONArray("args"));
        else if (line.has("view")) view(line.getString("view"), line.getInt("id"), line.optJSONObject("props"));
        else if (line.has("command")) command(line.getString("command"), line.getInt("id"), line.optJSONArray("args"));
        else if (line.has("drop")) drop(line.getInt("drop"));
        else if (line.has("wait")) idle(line.getLong("wait"));
        else if (line.has("away")) away(line.getLong("away"));
        else throw new IllegalArgumentException("unknown line");
    }

    private void call(String name, JSONArray args) throws Exception {
        int dot = name.indexOf('.');
        // Names are "Module.method"; without a dot the module part is empty, and no module is
        // found for it.
        NativeModule module = host.getNativeModules().get(name.substring(0, Math.max(dot, 0)));
        if (module == null) throw new IllegalArgumentException("no native module for " + name);
        int given = args == null ? 0 : args.length();
        for (Method m : module.getClass().getMethods()) {
            ReactMethod rm = m.getAnnotation(ReactMethod.class);
            Class<?>[] types = m.getParameterTypes();
            // Skips methods with another name or with fewer parameters than the arguments given;
            // overloads are tried in getMethods order.
            if (rm == null || !m.getName().equals(name.substring(dot + 1)) || types.length < given) continue;
            Object[] values = new Object[types.length];
            boolean fits = true;
            // Given arguments are converted to the parameter types, and each remaining parameter
            // must be a Promise or a Callback, filled with a proxy; for example, a method taking
            // only a Promise fits a call line with no args.
            for (int i = 0; i < types.length && fits; i++) {
                if (i < given) values[i] = convert(args.get(i), types[i], null);
                else if (types[i] == Promise.class || types[i] == Callback.class) values[i] = jsFunction(types[i], name);
                else fits = false;
            }
            if (!fits) continue;
            Object result = m.invoke(module, values);
            // Only blocking synchronous methods return a value straight to JS; the others answer
            // through their promise or callback lines.
            if (rm.isBlockingSynchronousMethod()) JsOut.line("return " + name + " " + JsOut.json(result));
            return;
        }
        throw new NoSuchMethodException("no @ReactMethod " + name + " taking " + given + " arguments");
    }

    // The Promise or Callback JS would pass: it prints what JS receives.
    private static Object jsFunction(Class<?> type, String name) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, a) -> {
            switch (m.getName()) {
                case "resolve":
                    // resolve() with no argument prints null.
                    JsOut.line("resolve " + name + " " + JsOut.json(a == null ? null : a[0]));
                    break;
                case "reject": {
                    // A string that comes first among two or more arguments is the code, and the
                    // first other string or throwable gives the message. For example,
                    // reject("E_NO", "missing") prints code E_NO and message missing, while
                    // reject(exception) prints EUNSPECIFIED and the exception's message.
                    String code = "EUNSPECIFIED", message = null;
                    for (int i = 0; i < a.length; i++) {
                        if (a[i] instanceof String && i == 0 && a.length > 1) code = (String) a[i];
                        else if (a[i] instanceof String && message == null) message = (String) a[i];
                        else if (a[i] instanceof Throwable && message == null) message = ((Throwable) a[i]).getMessage();
                    }
                    JsOut.line("reject " + name + " " + code + " " + message);
                    break;
                }
                case "invoke":
                    JsOut.line("callback " + name + " " + JsOut.json(a[0]));
                    break;
                // Object methods are answered so the proxy behaves in maps and prints readably;
                // any other method returns null.
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "equals":
                    return proxy == a[0];
                case "toString":
                    return type.getSimpleName() + " of " + name;
            }
            return null;
        });
    }

    private void view(String name, int id, JSONObject props) throws Exception {
        View view = views.get(id);
        // A view is created only on the first line for its id, and later lines only set props.
        if (view == null) {
            ViewManager manager = host.getViewManagers().get(name);
            if (manager == null) throw new IllegalArgumentException("no view manager " + name);
            view = manager.createView(id, new ThemedReactContext((ReactApplicationContext) host.getCurrentReactContext(), activity));
            // Added to the first attached React root view if there is one, else to the activity's
            // content view, filling its parent.
            ViewGroup root = host.getAttachedRootViews().isEmpty()
                    ? activity.findViewById(android.R.id.content) : host.getAttachedRootViews().get(0);
            root.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            managers.put(id, manager);
            views.put(id, view);
        }
        if (props == null) return;
        for (String key : iterable(props.keys())) {
            Method setter = null;
            // Only (view, value) setters are matched, and the last match in getMethods order is
            // used.
            for (Method m : managers.get(id).getClass().getMethods()) {
                ReactProp prop = m.getAnnotation(ReactProp.class);
                if (prop != null && prop.name().equals(key) && m.getParameterCount() == 2) setter = m;
            }
            if (setter == null) throw new NoSuchMethodException("no @ReactProp " + key + " on " + name);
            // For a primitive parameter, a JSON null becomes the annotation's default value.
            setter.invoke(managers.get(id), view, convert(props.get(key), setter.getParameterTypes()[1], setter.getAnnotation(ReactProp.class)));
        }
    }

    @SuppressWarnings("unchecked")
    private void command(String name, int id, JSONArray args) throws Exception {
        ViewManager manager = managers.get(id);
        if (manager == null) throw new IllegalArgumentException("no view " + id);
        ReadableArray values = array(args == null ? new JSONArray() : args);
        Map<String, Integer> commands = manager.getCommandsMap();
        // Commands listed in getCommandsMap are sent by their integer id; otherwise a
        // receiveCommand overload taking the name as a String is used.
        if (commands != null && commands.containsKey(name)) {
            manager.receiveCommand(views.get(id), commands.get(name), values);
            return;
        }
        for (Method m : manager.getClass().getMethods()) {
            Class<?>[] types = m.getParameterTypes();
            if (m.getName().equals("receiveCommand") && types.length == 3 && types[1] == String.class) {
                m.invoke(manager, views.get(id), name, values);
                return;
            }
        }
        throw new IllegalArgumentException("no command " + name + " on view " + id);
    }

    @SuppressWarnings("unchecked")
    private void drop(int id) {
        // Removed from the map first, so the id can be reused; the manager then releases the view,
        // and the view is taken out of its parent.
        View view = views.remove(id);
        if (view == null) throw new IllegalArgumentException("no view " + id);
        managers.remove(id).onDropViewInstance(view);
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
    }

    // Runs the main looper for that many ms of clock; background threads run meanwhile in real time. Then the window
    // draws a frame, as a device's screen would (Robolectric itself draws no views).
    private void idle(long ms) throws InterruptedException {
        // Works in steps of 10 ms, sleeping 10 ms of real time and then moving the looper clock by
        // 10 or by what remains; for example, wait 25 gives 10, 10 and 5.
        for (long done = 0; done < ms; done += 10) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(10, ms - done)));
        }
        View window = activity.getWindow().getDecorView();
        // No frame is drawn before layout has given the window a size.
        if (window.getWidth() > 0 && window.getHeight() > 0) {
            window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    // The user leaves the app (its top activity pauses and stops) for that many ms, as with wait, and comes back.
    private void away(long ms) throws InterruptedException {
        top.pause().stop();
        idle(ms);
        // restart runs onRestart and onStart before resume, as when the user returns to the app.
        top.restart().resume();
    }

    // A JSON null gives null for object types, the @ReactProp default for primitive props, and an
    // error for a primitive method argument, which has no default. Numbers are narrowed to the
    // parameter type, so 2.7 for an int becomes 2.
    private static Object convert(Object json, Class<?> type, ReactProp defaults) throws Exception {
        if (json == null || json == JSONObject.NULL) {
            if (!type.isPrimitive()) return null;
            if (defaults == null) throw new IllegalArgumentException("null for a " + type + " parameter");
            if (type == boolean.class) return defaults.defaultBoolean();
            if (type == int.class) return defaults.defaultInt();
            if (type == float.class) return defaults.defaultFloat();
            return defaults.defaultDouble();
        }
        if (type == int.class || type == Integer.class) return ((Number) json).intValue();
        if (type == double.class || type == Double.class) return ((Number) json).doubleValue();
        if (type == float.class || type == Float.class) return ((Number) json).floatValue();
        if (type == long.class || type == Long.class) return ((Number) json).longValue();
        // Booleans and strings pass as they are; cast throws if the JSON type differs, such as a
        // number given for a String.
        if (type == boolean.class || type == Boolean.class || type == String.class) return type.isPrimitive() ? json : type.cast(json);
        // Any parameter type a WritableNativeMap can fill, such as ReadableMap, gets a converted
        // map, and arrays are handled the same way.
        if (type.isAssignableFrom(WritableNativeMap.class)) return map((JSONObject) json);
        if (type.isAssignableFrom(WritableNativeArray.class)) return array((JSONArray) json);
        throw new IllegalArgumentException("cannot pass JSON to a " + type.getName() + " parameter");
    }

    private static ReadableMap map(JSONObject json) throws Exception {
        WritableNativeMap map = new WritableNativeMap();
        for (String key : iterable(json.keys())) {
            Object v = json.get(key);
            if (v == JSONObject.NULL) map.putNull(key);
            else if (v instanceof Boolean) map.putBoolean(key, (Boolean) v);
            else if (v instanceof Number) map.putDouble(key, ((Number) v).doubleValue());
            else if (v instanceof JSONObject) map.putMap(key, map((JSONObject) v));
            else if (v instanceof JSONArray) map.putArray(key, array((JSONArray) v));
            else map.putString(key, v.toString());
        }
        return map;
    }

    private static ReadableArray array(JSONArray json) throws Exception {
        WritableNativeArray array = new WritableNativeArray();
        for (int i = 0; i < json.length(); i++) {
            Object v = json.get(i);
            if (v == JSONObject.NULL) array.pushNull();
            else if (v instanceof Boolean) array.pushBoolean((Boolean) v);
            else if (v instanceof Number) array.pushDouble(((Number) v).doubleValue());
            else if (v instanceof JSONObject) array.pushMap(map((JSONObject) v));
            else if (v instanceof JSONArray) array.pushArray(array((JSONArray) v));
            else array.pushString(v.toString());
        }
        return array;
    }

    // Lets a one-shot key iterator be used in a for-each loop.
    private static Iterable<String> iterable(java.util.Iterator<String> keys) {
        List<String> list = new ArrayList<>();
        keys.forEachRemaining(list::add);
        return list;
    }
}
