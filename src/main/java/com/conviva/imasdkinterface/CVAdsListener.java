package com.conviva.imasdkinterface;

import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;

import java.util.concurrent.ExecutorService;

/**
 * IMA callbacks return at once. The abstract handlers run later on the executor's thread.
 */
public abstract class CVAdsListener
        implements AdEvent.AdEventListener, AdErrorEvent.AdErrorListener, AdsLoader.AdsLoadedListener {

  private ExecutorService executor;

  // Dispatch the events to different abstract handlers
  private void dispatchEvent(Object object) {
    // Handler exceptions are printed here rather than left unseen in the task's Future. Objects of
    // any other type are ignored.
    try {
      // Handling ad event
      if (object instanceof AdEvent) {
        handleAdEvent((AdEvent) object);
      }
      // Handling ad error
      else if (object instanceof AdErrorEvent) {
        handleAdError((AdErrorEvent) object);
      } else if (object instanceof AdsManagerLoadedEvent) {
        handleAdsManagerLoaded((AdsManagerLoadedEvent) object);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void postEvent(final Object handler) {
    try {
      // With no executor set, events are dropped without notice.
      if (executor != null) {
        Runnable task = () -> {
          dispatchEvent(handler);
        };
        this.executor.submit(task);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * called when an ad error event is received
   */
  protected abstract void handleAdError(AdErrorEvent event);

  /**
   * called when an ad event is received
   */
  protected abstract void handleAdEvent(AdEvent event);

  /**
   * called when the ads manager has been loaded
   */
  protected abstract void handleAdsManagerLoaded(AdsManagerLoadedEvent event);

  @Override
  public void onAdError(AdErrorEvent event) {
    postEvent(event);
  }

  @Override
  public void onAdEvent(AdEvent event) {
    postEvent(event);
  }

  @Override
  public void onAdsManagerLoaded(AdsManagerLoadedEvent event) {
    postEvent(event);
  }
}
