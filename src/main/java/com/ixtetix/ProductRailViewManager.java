/*
 * Bridges a native product rail view into React Native under the name RNProductRailView. When
 * React sets the segmentInfo prop with the required keys, the view loads its rail, and the view
 * can send events back through the onAnalyticsEvent direct event. Each view instance gets both its
 * themed context and the application context stored at construction.
 */
package com.ixtetix;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.alneren.shop.component.productrail.ProductRailView;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;

import java.util.HashMap;
import java.util.Map;

@Instrumented
public class ProductRailViewManager extends SimpleViewManager<ProductRailView> {
    public static final String REACT_CLASS = "RNProductRailView";
    private ReactApplicationContext applicationContext;

    public ProductRailViewManager(ReactApplicationContext reactContext) {
        super();
        applicationContext = reactContext;
    }


    @Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        Map<String,Object> map = new HashMap<>();
        // Registers onAnalyticsEvent as a direct event, so the JavaScript prop of the same name
        // receives it.
        map.put("onAnalyticsEvent" ,  MapBuilder.of("registrationName",  "onAnalyticsEvent"));
        return map;
    }
    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @ReactProp(name = "segmentInfo")
    public void setSegmentInfo(ProductRailView view, ReadableMap segmentInfo) {

        // Loading starts only when segmentId, placement and widgetId are all present; a map
        // missing any of them is ignored and loadRail is not called.
        if (segmentInfo.hasKey("segmentId")
                && segmentInfo.hasKey("placement")
                && segmentInfo.hasKey("widgetId")) {
            int segmentId = segmentInfo.getInt("segmentId");
            String placement = segmentInfo.getString("placement");
            String railTheme = segmentInfo.getString("railTheme");
            int widgetId = segmentInfo.getInt("widgetId");
            // userInfo is optional, and without it the refresh token passed to loadRail is null.
            ReadableMap userInfo = segmentInfo.hasKey("userInfo") ? segmentInfo.getMap("userInfo") : null;
            String refreshToken = userInfo != null ? userInfo.getString("refreshToken") : null;
            view.loadRail(segmentId, placement, widgetId, railTheme, refreshToken);
        }
    }
    @Override
    public ProductRailView createViewInstance(ThemedReactContext context) {
        LogInstrumentation.d("DEBUGx createViewInstance", context.toString());
        return new ProductRailView(context,applicationContext);
    }
}
