/*
 * Bridges a JavaScript config object into the Plugger library and starts Plugger once.
 * initializePlugger turns httpConfig into an HttpConfig through buildHttpConfig, turns
 * clientConfig into a ClientConfig, and calls Plugger.init with an empty plugin list. Per-plugin
 * configs from the plugins list are not registered with Plugger here. They are kept in the static
 * pluginConfigMap, and the HttpConfig in sharedHttpConfig, so other modules can read them later
 * through getPluginConfig and register their plugin through addPlugin. In this file both statics
 * are written only by initializePlugger, so it must run before anything reads them. install loads
 * a native library and hands it the JavaScript runtime pointer and the files directory.
 */
package com.quatelio;

import androidx.annotation.NonNull;

import com.dream.sports.pluggermodule.Plugger;
import com.dream.sports.pluggermodule.config.ClientConfig;
import com.dream.sports.pluggermodule.config.Delay;
import com.dream.sports.pluggermodule.config.HttpConfig;
import com.dream.sports.pluggermodule.config.RetrialConfig;
import com.dream.sports.pluggermodule.config.RetryPolicy;
import com.dream.sports.pluggermodule.config.TimeoutConfig;
import com.dream.sports.pluggermodule.playground.PluggerConfig;
import com.dream.sports.pluggermodule.playground.PluginConfig;
import com.dream.sports.pluggermodule.playground.Plugins;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;
import com.quatelio.helpers.ArrayUtils;
import com.quatelio.helpers.MapUtils;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

@ReactModule(name = QuateLioModule.NAME)
public class QuateLioModule extends ReactContextBaseJavaModule {
  public static final String NAME = "QuateLio";
  /**
   * Raw per-plugin config taken from the plugins list, keyed by plugin. It is static, so it
   * outlives module instances and is shared with other modules through getPluginConfig. A plugin
   * name repeated in one call overwrites the earlier entry.
   */
  private static final HashMap<Plugins, Object> pluginConfigMap = new HashMap<>();
  /**
   * Holds whatever buildHttpConfig returned during initialization, which is null when httpConfig
   * was missing or malformed, so readers must handle null.
   */
  public static HttpConfig sharedHttpConfig = null;

  public QuateLioModule(ReactApplicationContext context) {
    super(context);
  }

  @Override
  @NonNull
  public String getName() {
    return NAME;
  }
  /**
   * Failures are logged and swallowed, so the caller gets no signal that the plugin was not added.
   */
  public static void addPlugin(@NotNull PluginConfig pluginConfig){
    try {
      Plugger.Companion.addPlugin(pluginConfig);
      LogInstrumentation.i("PluggerRNModule","addPlugin: Successfully added plugin");
    }catch (Exception exception){
      LogInstrumentation.e("PluggerRNModule","addPlugin: "+exception.getMessage());
    }
  }

  /**
   * The result is cast unchecked to the caller's type T. Any exception from Plugger is logged and
   * turned into null, so callers treat null as "plugin not available".
   */
  public static <T> T getPlugin(@NotNull Plugins plugins)
  {
    try {
      return Plugger.Companion.getPlugin(plugins);
    }catch (Exception exception){
      LogInstrumentation.e("PluggerRNModule","getPlugin: " + exception.getMessage());
      return null;
    }
  }
  /**
   * Returns the stored config, which is a map for EXPERIMENTS but may be any value or null for
   * other plugins. A plugin that was never stored yields a fresh empty Object instead of null, and
   * that Object is not a map.
   */
  public static Object getPluginConfig(@NotNull Plugins plugin){

    if(pluginConfigMap.containsKey(plugin)){
      return pluginConfigMap.get(plugin);
    }else {
      return new Object();
    }
  }

  /**
   * Converts the JS httpConfig map into an HttpConfig. When a section is absent, these defaults
   * fill in: a delay of 500, a call timeout of 5000, zero retry attempts, the LINEAR policy and no
   * omitted codes. A null argument, a malformed value or a null apiBaseUrl throws inside the try,
   * and the method then logs and returns null instead of propagating.
   */
  public static HttpConfig buildHttpConfig(ReadableMap rnHttpConfig) {
    HttpConfig httpConfig = null;
    try {
      long delayTime = 500, callTimeout = 5000;
      int retryAttempts = 0;
      HashSet<Integer> omittedRetrialCodes = new HashSet<>();
      RetryPolicy retryPolicy = RetryPolicy.LINEAR;

      String apiBaseUrl = rnHttpConfig.getString("apiBaseUrl");
      boolean shouldRetry = rnHttpConfig.getBoolean("shouldRetry");
      // Header values go through MapUtils.stringifyValues. Without a headers key an empty map is
      // used, so a missing headers key does not fail the build.
      HashMap headers = rnHttpConfig.hasKey("headers") ? MapUtils.stringifyValues(Objects.requireNonNull(rnHttpConfig.getMap("headers")).toHashMap()) : new HashMap<String, String>();
      ReadableMap retrialConfigMap = rnHttpConfig.hasKey("retrialConfig") ? rnHttpConfig.getMap("retrialConfig") : null;
      ReadableMap timeoutConfigMap = rnHttpConfig.hasKey("timeoutConfig") ? rnHttpConfig.getMap("timeoutConfig") : null;

      if (retrialConfigMap != null) {
        retryAttempts = retrialConfigMap.getInt("attempts");
        ReadableMap delayConfigMap = retrialConfigMap.hasKey("delay") ? retrialConfigMap.getMap("delay") : null;

        if (delayConfigMap != null) {
          // The time is read as an int and widened to long.
          delayTime = Long.valueOf(delayConfigMap.getInt("time"));
          String policyStr = delayConfigMap.getString("policy");

          // Matches the string exactly against each enum's string form, so a policy equal to
          // RetryPolicy.QUADRATIC.toString() selects QUADRATIC. Any other string, including null,
          // keeps LINEAR.
          if (Objects.equals(policyStr, RetryPolicy.INCREMENTAL.toString())) {
            retryPolicy = RetryPolicy.INCREMENTAL;
          } else if (Objects.equals(policyStr, RetryPolicy.QUADRATIC.toString())) {
            retryPolicy = RetryPolicy.QUADRATIC;
          }
        }
        // Codes are added one by one to a set, so duplicates collapse: [500, 503, 500] yields
        // {500, 503}.
        if (retrialConfigMap.hasKey("omittedRetrialCodes")) {
          ReadableArray omittedCodeArray = retrialConfigMap.getArray("omittedRetrialCodes");
          for (int i = 0; i < omittedCodeArray.size(); i++) {
            omittedRetrialCodes.add(omittedCodeArray.getInt(i));
          }
        }
      }

      if (timeoutConfigMap != null)
        callTimeout = Long.valueOf(timeoutConfigMap.getInt("callTimeout"));

      RetrialConfig retrialConfig = new RetrialConfig(retryAttempts, new Delay(delayTime, retryPolicy), omittedRetrialCodes);
      TimeoutConfig timeoutConfig = new TimeoutConfig(callTimeout, true);

      httpConfig = new HttpConfig(
        headers,
        Objects.requireNonNull(apiBaseUrl),
        shouldRetry,
        200L,
        timeoutConfig,
        retrialConfig);

    } catch (Exception exception) {
      LogInstrumentation.d("PlugExperimentsRNModule", exception.getMessage());
      return null;
    }
    return httpConfig;
  }

  /**
   * Returns a ClientConfig only when apiKey is present, and null otherwise; initializePlugger
   * passes that null on to PluggerConfig. A present key with a null value fails requireNonNull,
   * and a non-string value fails the cast. Both exceptions propagate to the caller.
   */
  static ClientConfig buildClientConfig(ReadableMap rnClientConfig) {
    ClientConfig clientConfig = null;
    HashMap<String, Object> map = rnClientConfig.toHashMap();
    if(map.containsKey("apiKey")){
      String apiKey=(String)map.get("apiKey");
      clientConfig = new ClientConfig(Objects.requireNonNull(apiKey));
    }
    return  clientConfig;
  }

  @ReactMethod
  public Promise initializePlugger(ReadableMap config, Promise promise) {
    try {
      if (Plugger.Companion.isPluggerInitialised()) {
        LogInstrumentation.e("PluggerRNModule","Plugger already initialized!!");
        promise.reject("Plugger already initialized!!", new Exception("Plugger already initialized!!"));
        return promise;
      }
      ReactContext context = getReactApplicationContext();
      HttpConfig httpConfig;
      ClientConfig clientConfig;
      //configurable
      ReadableMap httpConfigRN =  config.hasKey("httpConfig") ? config.getMap("httpConfig") : null;
      ReadableMap clientConfigRN = config.hasKey("clientConfig") ? config.getMap("clientConfig") : null;
      // Without an httpConfig key, null reaches buildHttpConfig, which catches the resulting
      // exception and returns null. Plugger is then initialized with a null HttpConfig.
      httpConfig = buildHttpConfig(httpConfigRN);
      // Without a clientConfig section, a ClientConfig built from an empty string is used.
      clientConfig = clientConfigRN != null ? buildClientConfig(clientConfigRN) : new ClientConfig("");
      sharedHttpConfig = httpConfig;

      ReadableArray plugins = config.hasKey("plugins")? config.getArray("plugins"): null;
      // plugins is required. A missing key makes requireNonNull throw and rejects the promise
      // before Plugger.init runs, although sharedHttpConfig has already been assigned by then.
      Object[] array = ArrayUtils.toObjectArray(Objects.requireNonNull(plugins));

      for (final Object pluginEntry : array) {
        // Each entry must be a map with name and config; a non-map entry throws and rejects the
        // whole call. Entries with unrecognised names are skipped.
        HashMap<String, Object> stringObjectHashMap = (HashMap<String, Object>) pluginEntry;
        String pluginName = (String) stringObjectHashMap.get("name");
        Object pluginConfig = stringObjectHashMap.get("config");
        // For EXPERIMENTS only selected keys are copied: defaultValues, each value turned into a
        // JsonObject by Gson, plus shouldFetchOnInit and shouldRefreshDRSOnForeground when
        // present. Other keys such as httpConfig are dropped. When config is present,
        // defaultValues is required, and a value that does not become a JSON object fails the
        // cast. A null config stores nothing.
        if (Objects.equals(pluginName, Plugins.EXPERIMENTS.toString())) {
          Plugins plugin = Plugins.EXPERIMENTS;
          HashMap<String, Object> pluginConfigMapTmp = new HashMap<>();
          Map<String, JsonObject> defaultValues = new HashMap<>();
          if(pluginConfig != null){
            pluginConfigMapTmp = (HashMap) pluginConfig;
            HashMap<String, Object> defaultValuesRn = (HashMap) pluginConfigMapTmp.get("defaultValues");
            Set<String> defaultValueKeys = Objects.requireNonNull(defaultValuesRn).keySet();
            for (String key : defaultValueKeys) {
              defaultValues.put(key, (JsonObject) new Gson().toJsonTree(defaultValuesRn.get(key)));
            }
            HashMap<String, Object> modifiedPluginConfigMap = new HashMap<>();
            modifiedPluginConfigMap.put("defaultValues", defaultValues);
            if(pluginConfigMapTmp.containsKey("shouldFetchOnInit"))
              modifiedPluginConfigMap.put("shouldFetchOnInit", pluginConfigMapTmp.get("shouldFetchOnInit"));

            if(pluginConfigMapTmp.containsKey("shouldRefreshDRSOnForeground"))
              modifiedPluginConfigMap.put("shouldRefreshDRSOnForeground", pluginConfigMapTmp.get("shouldRefreshDRSOnForeground"));

            pluginConfigMap.put(plugin, modifiedPluginConfigMap);
          }

        } else if (Objects.equals(pluginName, "FEATURE_FLAGS")) {
          // Matched by the literal "FEATURE_FLAGS" but stored under Plugins.FEATURE_FLAG. Here, as
          // with AUTH_CONSUMER, the config is stored as given, even when null.
          Plugins plugin = Plugins.FEATURE_FLAG;
          pluginConfigMap.put(plugin, pluginConfig);
        } else if (Objects.equals(pluginName, Plugins.EVENTS.toString())) {
          Plugins plugin = Plugins.EVENTS;
          if(pluginConfig != null)
            pluginConfigMap.put(plugin, pluginConfig);
        } else if (Objects.equals(pluginName, Plugins.AUTH_CONSUMER.toString())) {
          Plugins plugin = Plugins.AUTH_CONSUMER;
          pluginConfigMap.put(plugin, pluginConfig);
        }
      }
      // Plugger starts with no plugins. They are added afterwards through addPlugin, for example
      // by getExperimentPlugin in the experiments module.
      PluggerConfig pluggerConfig = new PluggerConfig(httpConfig, new ArrayList<PluginConfig>(), clientConfig);
      Plugger.Companion.init(pluggerConfig, context.getApplicationContext());
      LogInstrumentation.d("PluggerRNModule","Plugger successfully initialized");
      promise.resolve(null);
    }catch (Exception exception){
      LogInstrumentation.e("PluggerRNModule",exception.getMessage());
      promise.reject(exception.getMessage(), exception);
    }

    return promise;
  }
  public Boolean isPluggerInitialized(){
    final Boolean isPluggerInitialized =  Plugger.Companion.isPluggerInitialised();
    LogInstrumentation.d("PluggerRN", "isPluggerInitialized " + isPluggerInitialized.toString());
    return isPluggerInitialized;
  }
  public void setUser(final String userId){
    // The user id and login state are read back from Plugger after setting, and are logged.
    Plugger.Companion.getUser().setUser(userId);
    LogInstrumentation.d("PluggerRNModule", "User:"+ Plugger.Companion.getUser().getUserId());
    LogInstrumentation.d("PluggerRNModule", "User Logged In!"+ Plugger.Companion.getUser().isUserLoggedIn());
  }
  public void setGuest(final String guestId){
    Plugger.Companion.getUser().setGuest(guestId);
    LogInstrumentation.d("PluggerRNModule" , "Guest:" + Plugger.Companion.getUser().getUserId());
  }


  @ReactMethod(isBlockingSynchronousMethod = true)
  public boolean install() {
    try {
      // The library must be loaded before nativeInstall, because the native method is bound from
      // it.
      System.loadLibrary("pluggercpp");
      ReactApplicationContext context = getReactApplicationContext();
      // Passes the JS runtime address as a long, together with the absolute path of the app's
      // files directory.
      nativeInstall(context.getJavaScriptContextHolder().get(), context.getFilesDir().getAbsolutePath());
      return true;
    } catch (Exception | UnsatisfiedLinkError exception) {}
    return false;
  }

  private native void nativeInstall(long jsiPtr, String documentPath);
}
