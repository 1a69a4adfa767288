/*
 * Bridges an events plugin to React Native JavaScript, turning plain maps into typed configs and
 * events. getEventsPlugin registers the plugin once in the QuateLioModule registry, using an
 * EventsConfig built from the stored plugin config map by buildEventConfig, which delegates its
 * HTTP part to buildHttpConfig. fireEvent round-trips a JS map through JSON into an Event and
 * hands it to the registered plugin's events service, settling the promise from the service
 * callback. fireEvent and addProps need getEventsPlugin to have registered the plugin first, or
 * they throw on the null lookup. install loads a native library and hands it the JS runtime
 * pointer and the app files directory.
 */
package com.evnora;

import com.dream.sports.events.BatchingConfig;
import com.dream.sports.events.Event;
import com.dream.sports.events.EventsBlacklistingConfig;
import com.dream.sports.events.EventsConfig;
import com.dream.sports.events.EventsConstantsKt;
import com.dream.sports.events.EventsPersistenceConfig;
import com.dream.sports.events.EventsPlugin;
import com.dream.sports.events.GlobalPropsConfig;
import com.dream.sports.events.IEventCallback;
import com.dream.sports.events.filters.EventDestinations;
import com.dream.sports.pluggermodule.config.Delay;
import com.dream.sports.pluggermodule.config.HttpConfig;
import com.dream.sports.pluggermodule.config.RetrialConfig;
import com.dream.sports.pluggermodule.config.RetryPolicy;
import com.dream.sports.pluggermodule.config.TimeoutConfig;
import com.dream.sports.pluggermodule.playground.PluginConfig;
import com.dream.sports.pluggermodule.playground.Plugins;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.internal.LinkedTreeMap;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;
import com.quatelio.QuateLioModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;

import kotlin.reflect.KFunction;

import org.json.JSONObject;

/**
 * The annotation name and getName both use NAME, so JavaScript reaches this module as "EvnoRa".
 */
@ReactModule(name = EvnoRaModule.NAME)
public class EvnoRaModule extends ReactContextBaseJavaModule {
    public static final String NAME = "EvnoRa";
    public static Promise plugEventsPromise;

    public EvnoRaModule(ReactApplicationContext reactContext) {
        super(reactContext);

    }


    /*
     * This code builds the HttpConfig from the HashMap provided by the user at runtime and
     * uses the shared defaults for the rest of the missing values
     */
    public static HttpConfig buildHttpConfig(HashMap<String, Object> httpConfigMap) {
        // The shared config supplies each missing top-level field, and it is also the whole return
        // value if any step below throws.
        HttpConfig defaultHttpConfig = QuateLioModule.sharedHttpConfig;
        try {
            HashMap<String, Object> delayMap;
            // Each key overrides only its own field. A present key with the wrong type, or a null
            // "shouldRetry" that cannot unbox, throws here and the catch drops the whole map in
            // favour of the shared config.
            String apiBaseUrl = httpConfigMap.containsKey("apiBaseUrl") ? (String) httpConfigMap.get("apiBaseUrl") : defaultHttpConfig.getApiBaseUrl();
            boolean shouldRetry = httpConfigMap.containsKey("shouldRetry") ? (boolean) httpConfigMap.get("shouldRetry") : defaultHttpConfig.getShouldRetry();
            HashMap<String, String> headers = httpConfigMap.containsKey("headers") ? (HashMap<String, String>) httpConfigMap.get("headers") : defaultHttpConfig.getHeaders();

            // When present, these two sub-maps replace the shared retrial and timeout objects
            // wholesale; none of their inner fields fall back to the shared values.
            HashMap<String, Object> retrialConfig = httpConfigMap.containsKey("retrialConfig") ? (HashMap<String, Object>) httpConfigMap.get("retrialConfig") : null;
            HashMap<String, Object> timeOutConfig = httpConfigMap.containsKey("timeoutConfig") ? (HashMap<String, Object>) httpConfigMap.get("timeoutConfig") : null;

            RetrialConfig retrial;
            if (retrialConfig != null) {
                // "attempts" is required whenever "retrialConfig" is present; it may be any Number.
                int attempts = ((Number) Objects.requireNonNull(retrialConfig.get("attempts"))).intValue();
                delayMap = retrialConfig.containsKey("delay") ? (HashMap<String, Object>) retrialConfig.get("delay") : null;
                long time;
                // LINEAR stays the policy when "policy" is missing or matches neither
                // INCREMENTAL's nor QUADRATIC's toString().
                RetryPolicy policy = RetryPolicy.LINEAR;
                if (delayMap != null) {
                    // "time" is required once "delay" is present; any Number works and is
                    // truncated, so 250.9 becomes 250.
                    time = ((Number) Objects.requireNonNull(delayMap.get("time"))).longValue();
                    String policyString = (String) delayMap.get("policy");
                    if (Objects.equals(policyString, RetryPolicy.INCREMENTAL.toString())) {
                        policy = RetryPolicy.INCREMENTAL;
                    } else if (Objects.equals(policyString, RetryPolicy.QUADRATIC.toString())) {
                        policy = RetryPolicy.QUADRATIC;
                    }
                } else {
                    // With no "delay" map, {"attempts": 3} yields RetrialConfig(3, Delay(500,
                    // LINEAR), empty set).
                    time = 500;
                }
                // No key of the map fills this set, so the retrial config always gets it empty.
                HashSet<Integer> errorCodeSet = new HashSet<>();
                retrial = new RetrialConfig(attempts, new Delay(time, policy), errorCodeSet);
            } else {
                retrial = defaultHttpConfig.getRetrialConfig();
            }

            long timeout;
            TimeoutConfig timeOut;
            if (timeOutConfig != null) {
                // "callTimeout" is required when "timeoutConfig" is present; the second argument
                // is fixed at true here.
                timeout = ((Number) Objects.requireNonNull(timeOutConfig.get("callTimeout"))).longValue();
                timeOut = new TimeoutConfig(timeout, true);
            } else {
                timeOut = defaultHttpConfig.getTimeOutConfig();
            }

            // The fourth argument is fixed at 200 and never read from the map or the shared
            // config. A null base URL, from the map or the default, throws and triggers the
            // fallback.
            return new HttpConfig(headers, Objects.requireNonNull(apiBaseUrl), shouldRetry, 200L, timeOut, retrial);
        } catch (Exception exception) {
            // Only the message is logged; callers cannot tell a fallback from a successful build.
            LogInstrumentation.d("PlugEventsRNModule", exception.getMessage());
        }
        //fall back to the shared config
        return defaultHttpConfig;
    }

    /**
     * Unlike buildHttpConfig, any exception here makes the method return null, and getEventsPlugin
     * passes that null straight into PluginConfig. A null map also ends here as null, since
     * containsKey throws inside the try.
     */
    public EventsConfig buildEventConfig(HashMap<String, Object> eventConfigMap) {
        EventsConfig eventsConfig = null;
        try {
            // Defaults for absent flags: batching on, persistence off, global props on,
            // blacklisting off.
            boolean enableBatching = true;
            boolean enablePersistence = false;
            boolean shouldAddGlobalProps = true;
            boolean blacklistEvents = false;

            if (eventConfigMap.containsKey("enableBatching")) {
                enableBatching = (boolean) eventConfigMap.get("enableBatching");
            }
            //Persistence is not supported yet
            if (eventConfigMap.containsKey("enableEventsPersistence")) {
                enablePersistence = (boolean) eventConfigMap.get("enableEventsPersistence");
            }

            if (eventConfigMap.containsKey("shouldAddGlobalProps")) {
                shouldAddGlobalProps = (boolean) eventConfigMap.get("shouldAddGlobalProps");
            }

            if (eventConfigMap.containsKey("enableBlacklisting")) {
                blacklistEvents = (boolean) eventConfigMap.get("enableBlacklisting");
            }

            //Initialise to default values -> ensures no missing value during reconstruction of eventsconfig object
            BatchingConfig batchingConfig;
            // These defaults are replaced below only when the matching flag is on and its settings
            // map is present.
            GlobalPropsConfig globalPropsConfig = new GlobalPropsConfig();
            EventsPersistenceConfig persistenceConfig = new EventsPersistenceConfig(5000);
            EventsBlacklistingConfig blacklistingConfig = new EventsBlacklistingConfig("");
            HashMap<String, Object> httpConfigMap = eventConfigMap.containsKey("httpConfig") ? (HashMap<String, Object>) eventConfigMap.get("httpConfig") : null;
            HttpConfig httpConfig;
            if (httpConfigMap == null) {
                httpConfig = QuateLioModule.sharedHttpConfig;
            } else {
                // buildHttpConfig catches its own failures, so a malformed "httpConfig" map falls
                // back to the shared config instead of nulling the whole event config.
                httpConfig = buildHttpConfig(httpConfigMap);
            }
            HashMap<String, Object> batchingConfigMap = eventConfigMap.containsKey("batchingConfig") ? (HashMap<String, Object>) eventConfigMap.get("batchingConfig") : null;
            HashMap<String, Object> globalPropsConfigMap = eventConfigMap.containsKey("globalPropsConfig") ? (HashMap<String, Object>) eventConfigMap.get("globalPropsConfig") : null;
            HashMap<String, Object> persistEventsConfigMap = eventConfigMap.containsKey("persistEventsConfig") ? (HashMap<String, Object>) eventConfigMap.get("persistEventsConfig") : null;
            // The settings key is "blackListingConfig" with a capital L, while the flag key is
            // "enableBlacklisting".
            HashMap<String, Object> blacklistEventsConfigMap = eventConfigMap.containsKey("blackListingConfig") ? (HashMap<String, Object>) eventConfigMap.get("blackListingConfig") : null;

            if (enableBatching && batchingConfigMap != null) {
                // Both values must be Double, not any Number; an Integer or Long throws
                // ClassCastException and the method returns null. Example: 20.0 and 5000.0 give
                // BatchingConfig(20, 5000).
                int batchSize = Objects.requireNonNull((Double) batchingConfigMap.get("batchSize")).intValue();
                long batchInterval = Objects.requireNonNull((Double) batchingConfigMap.get("batchInterval")).longValue();
                batchingConfig = new BatchingConfig(batchSize, batchInterval);
            } else {
                // The default batch size and interval are used when batching is disabled or has no settings map.
                batchingConfig = new BatchingConfig(EventsConstantsKt.BATCH_SIZE, EventsConstantsKt.BATCH_INTERVAL);
            }
            if (shouldAddGlobalProps &&globalPropsConfigMap!=null) {
                HashMap<String,Object> commonProps = globalPropsConfigMap.containsKey("commonProps") ? (HashMap<String, Object>) globalPropsConfigMap.get("commonProps") : new HashMap<>();
                HashMap<String,String> transformMap=globalPropsConfigMap.containsKey("transformMap") ? (HashMap<String, String>) globalPropsConfigMap.get("transformMap") : new HashMap<>();
                // Either inner map may be absent and is then passed empty.
                globalPropsConfig=new GlobalPropsConfig(false,commonProps,transformMap);
            }
            if (blacklistEvents && blacklistEventsConfigMap != null) {
                String url=blacklistEventsConfigMap.containsKey("url")? (String) blacklistEventsConfigMap.get("url") :null;
                    // Once blacklisting is on and its map is present, "url" is required; a missing
                    // url throws and the method returns null. With the flag on but no map, the
                    // empty-string default stays.
                    blacklistingConfig = new EventsBlacklistingConfig(Objects.requireNonNull(url));
            }
            // Persistence is passed as false whatever the "enableEventsPersistence" key held.
            eventsConfig = new EventsConfig
                    .Builder(httpConfig, blacklistingConfig)
                    .shouldAddGlobalProps(shouldAddGlobalProps)
                    .enableBatching(enableBatching)
                    .batchingConfig(batchingConfig)
                    .enablePersistenceService(false)
                    .persistenceConfig(persistenceConfig)
                    .enableBlackListing(blacklistEvents)
                    .setGlobalPropsConfig(globalPropsConfig)
                    .build();

        } catch (Exception e) {
            // The failure is swallowed, so the caller sees only a null return.
            LogInstrumentation.d("PlugEventsRNModule", "failed to buildEventConfig" + e.getMessage());
        }
        return eventsConfig;
    }

    /**
     * Builds event from hashMap generated by the  nativeSide
     *
     * @param eventMap :HashMap<String, Object>
     * @return Event
     */
    private static Event buildEvent(HashMap<String, Object> eventMap) {
        String name;
        HashMap<String, Object> props;
        // isPriority defaults to false and destinations to an empty list when their keys are
        // absent.
        Boolean isPriority = false;
        ArrayList<EventDestinations> destinations = new ArrayList<>();
        try {
            // A missing "name" becomes "", but a key present with a null value throws.
            name = eventMap.containsKey("name") ? (String) Objects.requireNonNull(eventMap.get("name")) : "";
            // The cast expects Gson's LinkedTreeMap, the map type Gson yields for JSON objects
            // parsed into Object; its entries are copied into a new HashMap.
            props = eventMap.containsKey("props") ? new HashMap<>((LinkedTreeMap<String, Object>) Objects.requireNonNull(eventMap.get("props"))) : null;
            if (eventMap.containsKey("isPriority")) {
                isPriority = (Boolean) Objects.requireNonNull(eventMap.get("isPriority"));
            }
            if (eventMap.containsKey("destinations")) {
                // Strings are matched against each destination's toString(); unmatched strings are
                // skipped silently and repeats are kept, so the same matching string twice plus
                // one unknown string yields two entries.
                ArrayList<String> destinationsList = (ArrayList<String>) Objects.requireNonNull(eventMap.get("destinations"));
                for (String destinationMap : destinationsList) {
                    if (Objects.equals(destinationMap, EventDestinations.APPSFLYER.toString())) {
                        destinations.add(EventDestinations.APPSFLYER);
                    } else if (Objects.equals(destinationMap, EventDestinations.FIREBASE.toString())) {
                        destinations.add(EventDestinations.FIREBASE);
                    } else if (Objects.equals(destinationMap, EventDestinations.FIREBASE_CRASHLYTICS.toString())) {
                        destinations.add(EventDestinations.FIREBASE_CRASHLYTICS);
                    } else if (Objects.equals(destinationMap, EventDestinations.CLEVERTAP.toString())) {
                        destinations.add(EventDestinations.CLEVERTAP);
                    } else if (Objects.equals(destinationMap, EventDestinations.IN_HOUSE.toString())) {
                        destinations.add(EventDestinations.IN_HOUSE);
                    } else if (Objects.equals(destinationMap, EventDestinations.APPTIMIZE.toString())) {
                        destinations.add(EventDestinations.APPTIMIZE);
                    } else if (Objects.equals(destinationMap, EventDestinations.APXOR.toString())) {
                        destinations.add(EventDestinations.APXOR);
                    } else if (Objects.equals(destinationMap, EventDestinations.DATADOG.toString())) {
                        destinations.add(EventDestinations.DATADOG);
                    }
                }
            }
            // An event without props is fired with an empty prop map.
            if (props == null || props.isEmpty()) {
                 props = new HashMap<String,Object>();
            }
            return new Event(name, props, destinations, isPriority);
        } catch (Exception e) {
            LogInstrumentation.d("PlugEventsRNModule", "failed to buildEvent" + e.getMessage());
        }
        // Reached only through the catch, so every failure surfaces as this generic
        // IllegalArgumentException, with the cause's message only in the log; fireEvent turns it
        // into a rejection.
        throw new IllegalArgumentException("failed to buildEvent");
    }

    @ReactMethod
    public Promise getEventsPlugin(Promise promise) {
        try {
            EventsPlugin eventsPlugin = (EventsPlugin) QuateLioModule.getPlugin(Plugins.EVENTS);
            if (eventsPlugin != null) {
                promise.resolve(null);
                return promise;
            }

            // The stored config map is the same shape buildEventConfig reads; keys it lacks take
            // defaults there.
            HashMap<String, Object> eventConfig = (HashMap<String, Object>) QuateLioModule.getPluginConfig(Plugins.EVENTS);
            EventsConfig eventsConfig = buildEventConfig(eventConfig);
            // The plugin factory function, the plugin name and the built config are bundled for
            // the registry.
            PluginConfig config = new PluginConfig((KFunction) EventsRNPlugin.Companion.getPlugin(), Plugins.EVENTS.getPluginName(), eventsConfig);
            QuateLioModule.addPlugin(config);
            LogInstrumentation.d("PlugEventsRNModule", "getEventsPlugin: Plugin added");
            QuateLioModule.getPlugin(Plugins.EVENTS);
            LogInstrumentation.d("PlugEventsRNModule", "getEventsPlugin:success");

            promise.resolve(null);


        } catch (Exception e) {
            // The exception message doubles as the rejection code.
            promise.reject(e.getMessage(), e);
        }
        return promise;
    }

    @ReactMethod
    public Promise fireEvent(ReadableMap data, Promise promise) {
        try {


            HashMap<String, Object> userData = data.toHashMap();
            // Round-tripping through JSONObject and Gson with LONG_OR_DOUBLE makes integral
            // numbers Long and others Double, so 3 arrives as 3L and 2.5 as 2.5.
            JSONObject json = new JSONObject(userData);
            Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
            HashMap<String, Object> map = EventsRNPlugin.Companion.parseJsonToMap(gson, json);
            Event event = buildEvent(map);
            EventsPlugin plugin = (EventsPlugin) QuateLioModule.getPlugin(Plugins.EVENTS);
            // Throws when getEventsPlugin has not registered the plugin yet, which the catch turns
            // into a rejection.
            Objects.requireNonNull(plugin);
            plugin.getEventsService().fireEventToDestinations(event, new IEventCallback() {
                @Override
                public void sendEventToDestinations(HashMap<String, Event> data) {
                    LogInstrumentation.d("PlugEventsRNModule", "sendEventToDestinations::" + data);
                    // Resolves with a JSON string of the map passed back, keyed by String with
                    // Event values.
                    promise.resolve(GsonInstrumentation.toJson(new Gson(), data));
                }

                @Override
                public void error(Throwable e) {
                    LogInstrumentation.e("PlugEventsRNModule", "sendEventToDestinations::failed" + e.getMessage());
                    promise.reject(e.getMessage(), e);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            // Covers synchronous failures before dispatch, including buildEvent's
            // IllegalArgumentException.
            promise.reject(e.getMessage(), e);
        }
        return promise;
    }

    /**
     * Not a ReactMethod, so only Java callers reach it; it hands the map to the service's global
     * props and throws if the plugin is not registered.
     */
    public void addProps(HashMap<String, Object> hashMap) {
        LogInstrumentation.d("PlugEventsRNModule", "addProps" + hashMap.toString());
        EventsPlugin plugin = (EventsPlugin) QuateLioModule.getPlugin(Plugins.EVENTS);
        Objects.requireNonNull(plugin).getEventsService().addGlobalProps(hashMap);
    }


    @Override
    public String getName() {
        return NAME;
    }


    /**
     * Blocking synchronous, so JavaScript receives the boolean directly instead of a promise.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean install() {
        try {
            // Must run before nativeInstall, which is implemented in this library.
            System.loadLibrary("plugeventscpp");

            ReactApplicationContext context = getReactApplicationContext();
            // Passes the raw JS runtime pointer and the absolute files directory path to native
            // code.
            nativeInstall(
                    context.getJavaScriptContextHolder().get(),
                    context.getFilesDir().getAbsolutePath()
            );
        } catch (Exception | UnsatisfiedLinkError exception) {
            // Any Exception or link failure while loading or installing is reported to JS only as false.
            return false;
        }
        return true;
    }

    /**
     * Implemented in the native library loaded by install; calling it before that load fails with
     * UnsatisfiedLinkError.
     */
    private native void nativeInstall(long jsiPtr, String documentDirectory);
}
