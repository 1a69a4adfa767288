/*
 * Checks how NativeToReactModule.convertJsonToMap turns a JSONObject into a WritableMap. Nested
 * arrays and objects keep their shape and a JSON null becomes the text null. A value too large for
 * an int, such as 12345678901, becomes its decimal text, while 7 stays a Number.
 */
package com.dalvatec.utils;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.standin.JsOut;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeToReactModuleTest {
    @Test
    public void jsonBecomesAMapJsCanReadWithNullAndLongAsText() throws Exception {
        WritableMap map = NativeToReactModule.convertJsonToMap(
                new JSONObject("{\"id\":7,\"tags\":[true,\"x\",{\"rate\":2.5}],\"gone\":null,\"big\":12345678901}"));
        assertEquals("{\"id\":7,\"tags\":[true,\"x\",{\"rate\":2.5}],\"gone\":\"null\",\"big\":\"12345678901\"}", JsOut.json(map));
        assertEquals(ReadableType.Number, map.getType("id"));
    }
}
