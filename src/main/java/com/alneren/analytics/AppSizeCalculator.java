package com.alneren.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;

/**
 * Measures the app on the device, in bytes: its installed package (app), its private data folder (data, which
 * holds the internal caches too) and its caches (cache).
 */
public class AppSizeCalculator {

  private final Context context;

  public AppSizeCalculator(Context context) {
    this.context = context;
  }

  public long getAppSize() {
    ApplicationInfo info = context.getApplicationInfo();
    long size = info.sourceDir == null ? 0 : sizeOf(new File(info.sourceDir));
    if (info.splitSourceDirs != null) {
      for (String split : info.splitSourceDirs) {
        size += sizeOf(new File(split));
      }
    }
    return size;
  }

  public long getDataSize() {
    return sizeOf(new File(context.getApplicationInfo().dataDir));
  }

  public long getCacheSize() {
    return sizeOf(context.getCacheDir()) + sizeOf(context.getCodeCacheDir()) + sizeOf(context.getExternalCacheDir());
  }

  static long sizeOf(File file) {
    if (file == null || !file.exists()) {
      return 0;
    }
    if (file.isFile()) {
      return file.length();
    }
    long size = 0;
    File[] children = file.listFiles();
    if (children != null) {
      for (File child : children) {
        size += sizeOf(child);
      }
    }
    return size;
  }
}
