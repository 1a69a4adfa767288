/*
 * Exposes the experiments plugin to JavaScript on top of the Plugger instance that QuateLioModule
 * initializes. getExperimentPlugin builds an ExperimentConfig from the config QuateLioModule
 * stored for EXPERIMENTS and registers the plugin once. The flag and experiment methods each look
 * the plugin up again through QuateLioModule.getPlugin and forward to its experiment service. A
 * missing plugin becomes a rejected promise or a fallback return value. The required order is:
 * initializePlugger, then getExperimentPlugin, then any reads. The module also serves as the
 * plugin's initialization callback and only logs the outcome.
 */
package com.zensavel;

import androidx.annotation.NonNull;

import com.dream.sports.experiment.DRSPlugin;
import com.dream.sports.experiment.ExperimentConfig;
import com.dream.sports.experiment.ExperimentDetails;
import com.dream.sports.experiment.IExperimentCallback;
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
import com.google.gson.JsonObject;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;
import com.quatelio.QuateLioModule;

import org.jetbrains.annotations.NotNull;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import kotlin.reflect.KFunction;

@ReactModule(name = ZensaVelModule.NAME)
public class ZensaVelModule extends ReactContextBaseJavaModule implements IExperimentCallback {
  public static final String NAME = "ZensaVel";
  /**
   * Records the shouldFetchOnInit value last handed to the plugin. It stays true until
   * getExperimentPlugin runs.
   */
  public static boolean fetchOnInit = true;

  public ZensaVelModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @NonNull
  public String getName() {
    return NAME;
  }

  /**
   * Uses the same defaults as QuateLioModule.buildHttpConfig but reads a plain HashMap and casts
   * each value directly. Here headers are required, and omittedRetrialCodes must already be a
   * HashSet<Integer>. Any exception, such as a wrong type or a null required value, is logged and
   * turned into a null return.
   */
  public static HttpConfig buildHttpConfig(HashMap<String, Object> rnHttpConfig) {
    HttpConfig httpConfig = null;
    try {
      long delayTime = 500, callTimeout = 5000;
      int retryAttempts = 0;
      HashSet<Integer> omittedRetrialCodes = new HashSet<>();
      RetryPolicy retryPolicy = RetryPolicy.LINEAR;

      String apiBaseUrl = (String) rnHttpConfig.get("apiBaseUrl");
      // A missing shouldRetry unboxes null and throws, so the method returns null.
      boolean shouldRetry = (Boolean) rnHttpConfig.get("shouldRetry");
      HashMap headers = rnHttpConfig.containsKey("headers") ? (HashMap) rnHttpConfig.get("headers") : null;
      HashMap retrialConfigMap = rnHttpConfig.containsKey("retrialConfig") ? (HashMap) rnHttpConfig.get("retrialConfig") : null;
      HashMap timeoutConfigMap = rnHttpConfig.containsKey("timeoutConfig") ? (HashMap) rnHttpConfig.get("timeoutConfig") : null;

      if (retrialConfigMap != null) {
        retryAttempts = (int) retrialConfigMap.get("attempts");
        HashMap delayConfigMap = retrialConfigMap.containsKey("delay") ? (HashMap) retrialConfigMap.get("delay") : null;

        if (delayConfigMap != null) {
          // Any Number is accepted and truncated to long, so 750.0 becomes 750; a missing time
          // fails requireNonNull.
          delayTime = ((Number) Objects.requireNonNull(delayConfigMap.get("time"))).longValue();
          String policyStr = (String) delayConfigMap.get("policy");

          if (Objects.equals(policyStr, RetryPolicy.INCREMENTAL.toString())) {
            retryPolicy = RetryPolicy.INCREMENTAL;
          } else if (Objects.equals(policyStr, RetryPolicy.QUADRATIC.toString())) {
            retryPolicy = RetryPolicy.QUADRATIC;
          }
        }
        if (retrialConfigMap.containsKey("omittedRetrialCodes"))
          omittedRetrialCodes = (HashSet<Integer>) retrialConfigMap.get("omittedRetrialCodes");
      }

      if (timeoutConfigMap != null)
        callTimeout = ((Number) Objects.requireNonNull(timeoutConfigMap.get("callTimeout"))).longValue();

      RetrialConfig retrialConfig = new RetrialConfig(retryAttempts, new Delay(delayTime, retryPolicy), omittedRetrialCodes);
      TimeoutConfig timeoutConfig = new TimeoutConfig(callTimeout, true);

      httpConfig = new HttpConfig(
        Objects.requireNonNull(headers),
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

  @ReactMethod
  public void getExperimentPlugin(Promise promise) {
    try {
      HttpConfig httpConfig;
      HashMap<String, JsonObject> defaultValues = new HashMap<>();
      HashMap<String, Object> map = new HashMap<>();
      DRSPlugin<ExperimentPlugin, ExperimentConfig> expPlugin = QuateLioModule.getPlugin(Plugins.EXPERIMENTS);
      if(expPlugin != null)
      {
        promise.resolve(null);
        return;
      }
      
      // When initializePlugger stored no EXPERIMENTS config, getPluginConfig returns a non-map
      // Object. The HashMap cast below then throws and the promise is rejected. So the plugins
      // list must have carried an EXPERIMENTS entry with a config.
      Object experimentObj = QuateLioModule.getPluginConfig(Plugins.EXPERIMENTS);
      if (experimentObj != null) {
        map = (HashMap) experimentObj;
      }

      // Absent keys default to fetching on init and not refreshing on foreground. A present key
      // whose value is not a Boolean throws and rejects the promise.
      boolean shouldFetchOnInit = map.containsKey("shouldFetchOnInit") ? (boolean) map.get("shouldFetchOnInit") : true;
      boolean shouldRefreshDRSOnForeground = map.containsKey("shouldRefreshDRSOnForeground") ? (boolean)map.get("shouldRefreshDRSOnForeground") : false;
      fetchOnInit = shouldFetchOnInit;
      HashMap<String, Object> httpConfigRn = map.containsKey("httpConfig") ? (HashMap) map.get("httpConfig") : null;

      // The map QuateLioModule stores for EXPERIMENTS holds only defaultValues and the two flags.
      // With that map the shared HttpConfig is used; buildHttpConfig runs only for a map that
      // carries its own httpConfig.
      httpConfig = httpConfigRn == null ? QuateLioModule.sharedHttpConfig : buildHttpConfig(httpConfigRn);
      // defaultValues must be present, or keySet throws and the promise is rejected. The stored
      // values are already JsonObjects, and Gson's toJsonTree turns each into an equal JsonObject.
      HashMap<String, Object> defaultValuesRn = (HashMap) map.get("defaultValues");
      Set<String> defaultValueskeys = defaultValuesRn.keySet();
      for (String key : defaultValueskeys) {
        defaultValues.put(key, (JsonObject) new Gson().toJsonTree(defaultValuesRn.get(key)));
      }

      // The builder receives this module as its IExperimentCallback, so initialization results
      // reach onSuccess and onFailure below.
      ExperimentConfig experimentConfig = new ExperimentConfig.Builder(this)
        .defaultValues(defaultValues)
        .httpConfig(httpConfig)
        .shouldFetchOnInit(shouldFetchOnInit)
        .shouldRefreshDRSOnForeground(shouldRefreshDRSOnForeground)
        .build();

      // Registers the plugin's factory function under the EXPERIMENTS name. addPlugin swallows its
      // own failures, so the promise can still resolve when registration did not succeed.
      QuateLioModule.addPlugin(
        new PluginConfig(
          (KFunction) ExperimentPlugin.Companion.getPlugin(),
          Plugins.EXPERIMENTS.getPluginName(),
          experimentConfig
        )
      );
      LogInstrumentation.d("PlugExperimentsRNModule", "getExperimentPlugin: Plugin added");
      QuateLioModule.getPlugin(Plugins.EXPERIMENTS);
      LogInstrumentation.d("PlugExperimentsRNModule", "getExperimentPlugin:success");
      promise.resolve(null);
    } catch (Exception exception) {
      LogInstrumentation.d("PlugExperimentsRNModule", "getExperimentPlugin:exception" + exception.getMessage());
      promise.reject(exception.getMessage(), exception);
    }
  }

  public Boolean getBooleanFlag(String flagName, String defaultValue) {
    Boolean returnValue = false;
    try {
      LogInstrumentation.d("PlugExperimentsRNModule", "getBooleanFlag " + flagName + ",  " + defaultValue);
      DRSPlugin<ExperimentPlugin, ExperimentConfig> plugin = QuateLioModule.getPlugin(Plugins.EXPERIMENTS);
      Boolean value = Objects.requireNonNull(plugin).getExperimentService().getBooleanFlag(flagName, defaultValue);
      return value;
    } catch (Exception exception) {
      exception.printStackTrace();
      return returnValue;
    }
  }

  /**
   * Returns null when the plugin is missing or the service throws. The value comes from the
   * service's long lookup.
   */
  public Long getNumberFlag(String flagName, String defaultValue) {
    Long returnValue = null;
    try {
      DRSPlugin<ExperimentPlugin, ExperimentConfig> plugin = QuateLioModule.getPlugin(Plugins.EXPERIMENTS);
      Long value = Objects.requireNonNull(plugin).getExperimentService().getLongFlag(flagName, defaultValue);
      LogInstrumentation.d("PlugExperimentsRNModule", "getIntFlag " + flagName + ",  " + defaultValue + ",  " + value);
      return value;
    } catch (Exception exception) {
      exception.printStackTrace();
      return returnValue;
    }
  }

  /**
   * Returns null when the plugin is missing or the service throws.
   */
  public String getStringFlag(String flagName, String defaultValue) {

    String returnValue = null;
    try {
      LogInstrumentation.d("PlugExperimentsRNModule", "invoking getStringFlag");
      LogInstrumentation.d("PlugExperimentsRNModule", "getStringFlag " + flagName + ",  " + defaultValue);
      final DRSPlugin<ExperimentPlugin, ExperimentConfig> plugin = QuateLioModule.getPlugin(Plugins.EXPERIMENTS);
      String value = Objects.requireNonNull(plugin).getExperimentService().getStringFlag(flagName, defaultValue);
      LogInstrumentation.d("PlugExperimentsRNModule", "returning getStringFlag" + value);
      return value;
    } catch (Exception exception) {
      exception.printStackTrace();
      return returnValue;
    }


  }

  /**
   * Converts every top-level entry to a JsonObject before fetching; an entry that is not a JSON
   * object rejects the promise.
   */
  @ReactMethod
  public Promise fetchExperiments(final ReadableMap rnMap, final Promise promise) {
    // toHashMap copies the bridge map into nested Java maps. For example, {"user": {"tier":
    // "gold"}} gives a nested HashMap that Gson turns into the JsonObject {"tier":"gold"} under
    // the key user.
    final HashMap<String, Object> map = rnMap.toHashMap();
    HashMap<String, JsonObject> jsonMap = new HashMap<>();
    Set<String> keySet = map.keySet();
    try {
      for (String key : keySet) {
        jsonMap.put(key, (JsonObject) new Gson().toJsonTree(map.get(key)));
      }
      final DRSPlugin<ExperimentPlugin, ExperimentConfig> plugin = QuateLioModule.getPlugin(Plugins.EXPERIMENTS);
      // The promise is settled from the callback, so it stays pending until the service reports
      // back. A missing plugin throws before this point and rejects the promise at once.
      Objects.requireNonNull(plugin).getExperimentService().fetchExperiments(jsonMap, new IExperimentCallback() {
        @Override
        public void onSuccess() {
          promise.resolve(null);
        }

        @Override
        public void onFailure(@NotNull Throwable exception) {
          promise.reject(exception.getMessage(), exception);
        }
      });
    } catch (Exception exception) {
      exception.printStackTrace();
      promise.reject(exception.getMessage(), exception);
    }
    return promise;
  }

  @ReactMethod
  public Promise refreshExperiments(final Promise promise) {
    try {
      final DRSPlugin<ExperimentPlugin, ExperimentConfig> plugin = QuateLioModule.getPlugin(Plugins.EXPERIMENTS);
      // Follows the same callback pattern as fetchExperiments, but sends no new attributes.
      Objects.requireNonNull(plugin).getExperimentService().refreshExperiment(new IExperimentCallback() {
        @Override
        public void onSuccess() {
          promise.resolve(null);
        }

        @Override
        public void onFailure(@NotNull Throwable exception) {
          promise.reject(exception.getMessage(), exception);
        }
      });
    } catch (Exception exception) {
      exception.printStackTrace();
      promise.reject(exception.getMessage(), exception);
    }
    return promise;
  }

  @ReactMethod
  public Promise getAllVariables(String experimentName, Promise promise) {
    try {
      DRSPlugin<ExperimentPlugin, ExperimentConfig> plugin = QuateLioModule.getPlugin(Plugins.EXPERIMENTS);
      JsonObject jsonObject = Objects.requireNonNull(plugin).getExperimentService().getAllVariables(experimentName);
      // Resolves the variables as a JSON string, or null when the service returns nothing for that
      // experiment name.
      if (jsonObject != null) {
        promise.resolve(jsonObject.toString());
      } else {
        promise.resolve(null);
      }
    } catch (Exception exception) {
      exception.printStackTrace();
      promise.reject(exception.getMessage(), exception);
    }
    return promise;
  }

  @ReactMethod
  public Promise getExperimentVariants(Promise promise) {
    try {
      DRSPlugin<ExperimentPlugin, ExperimentConfig> plugin = QuateLioModule.getPlugin(Plugins.EXPERIMENTS);
      HashMap<String, ExperimentDetails> experimentDetails = Objects.requireNonNull(plugin).getExperimentService().getExperimentVariants();
      Gson gson = new Gson();
      // Gson writes the whole map as one JSON string, and a null map becomes the string "null". JS
      // receives text and must parse it.
      String json = gson.toJson(experimentDetails);
      promise.resolve(json);
    } catch (Exception exception) {
      exception.printStackTrace();
      promise.reject(exception.getMessage(), exception);
    }
    return promise;
  }

  @Override
  public void onFailure(Throwable exception) {
    LogInstrumentation.i("PlugExperimentsRNModule","Experiment plugin initialization failed!");
    LogInstrumentation.e("PlugExperimentsRNModule","Experiment data failed to fetch!" + exception.getMessage());
  }

  @Override
  public void onSuccess() {
    LogInstrumentation.i("PlugExperimentsRNModule","Experiment plugin initialized successfully!");
    LogInstrumentation.i("PlugExperimentsRNModule","Experiment data fetched successfully!");
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public boolean install() {
    try {
      System.loadLibrary("plugexperimentscpp");
      ReactApplicationContext context = getReactApplicationContext();
      nativeInstall(context.getJavaScriptContextHolder().get(), context.getFilesDir().getAbsolutePath());
      return true;
    } catch (Exception | UnsatisfiedLinkError exception) {}
    return false;
  }
  private native void nativeInstall(long jsiPtr, String documentPath);
}
