// Helper of the React Native stand-in (written for this project; React Native has no such class): prints what JS would receive, one line each, with values as JSON.
package com.facebook.react.standin;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;

import java.io.PrintStream;
import java.util.Map;

public final class JsOut {
    private static volatile PrintStream out;

    private JsOut() {}

    public static void setOut(PrintStream stream) { out = stream; }

    public static void line(String text) {
        PrintStream o = out != null ? out : System.out;
        synchronized (JsOut.class) {
            o.println(text);
            o.flush();
        }
    }

    public static String json(Object value) {
        StringBuilder sb = new StringBuilder();
        write(sb, value);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Boolean) {
            sb.append(v);
        } else if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            // NaN and the infinities become null, as JSON.stringify gives. Whole doubles below
            // 9e15 print with no decimal point, so 3.0 prints as 3. From 9e15 upward, Java's text
            // is used, so 1e16 prints as 1.0E16, where JSON.stringify gives 10000000000000000.
            if (Double.isNaN(d) || Double.isInfinite(d)) sb.append("null");
            else if (d == Math.rint(d) && Math.abs(d) < 9.0e15) sb.append((long) d);
            else sb.append(d);
        } else if (v instanceof Number) {
            sb.append(v);
        } else if (v instanceof ReadableMap) {
            ReadableMap map = (ReadableMap) v;
            ReadableMapKeySetIterator it = map.keySetIterator();
            sb.append('{');
            boolean first = true;
            while (it.hasNextKey()) {
                String key = it.nextKey();
                if (!first) sb.append(',');
                first = false;
                string(sb, key);
                sb.append(':');
                write(sb, readMap(map, key));
            }
            sb.append('}');
        } else if (v instanceof ReadableArray) {
            ReadableArray array = (ReadableArray) v;
            sb.append('[');
            for (int i = 0; i < array.size(); i++) {
                if (i > 0) sb.append(',');
                write(sb, readArray(array, i));
            }
            sb.append(']');
        } else if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                string(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof Iterable || v instanceof Object[]) {
            Iterable<?> items = v instanceof Object[] ? java.util.Arrays.asList((Object[]) v) : (Iterable<?>) v;
            sb.append('[');
            boolean first = true;
            for (Object item : items) {
                if (!first) sb.append(',');
                first = false;
                write(sb, item);
            }
            sb.append(']');
        } else {
            string(sb, v.toString());
        }
    }

    private static Object readMap(ReadableMap map, String key) {
        switch (map.getType(key)) {
            case Null: return null;
            case Boolean: return map.getBoolean(key);
            case Number: return map.getDouble(key);
            case String: return map.getString(key);
            case Map: return map.getMap(key);
            default: return map.getArray(key);
        }
    }

    private static Object readArray(ReadableArray array, int i) {
        switch (array.getType(i)) {
            case Null: return null;
            case Boolean: return array.getBoolean(i);
            case Number: return array.getDouble(i);
            case String: return array.getString(i);
            case Map: return array.getMap(i);
            default: return array.getArray(i);
        }
    }

    private static void string(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        sb.append('"');
    }
}
