package com.alneren.video.players.alneren.network.cache;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.File;

/**
 * WorkManager job that empties the "VideoCache" folder under the app cache directory, then reports
 * the run through an analytics broadcast.
 */
public class CacheCleanWorker extends Worker {
    private String tag = "VideoCacheManager";
    private int workerId = 0;
    private int scheduleDays = 0;

    public CacheCleanWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        // Both values default to 0 when the key is absent; they are only echoed into the broadcast
        // extras.
        workerId = workerParams.getInputData().getInt("WorkerId", 0);
        scheduleDays = workerParams.getInputData().getInt("ScheduleDays", 0);
    }

    /**
     * Children go first because File.delete fails on a non-empty directory; failed deletes are
     * ignored.
     */
    private void deleteRecursively(File path) {
        if (path.isDirectory()) {
            File[] files = path.listFiles();
            if (files!= null) {
                for (File file : files) {
                    deleteRecursively(file);
                }
            }
        }
        /*
         * Because the recursive call removes everything in the directory
         * The parent parameter processed at this time is an empty folder
         */
        path.delete();
    }

    public void broadcastIntent() {
        Intent intent = new Intent();
        // we just send the necessary info for analytics to broadcast receiver
        intent.setClassName(getApplicationContext().getPackageName(), "com.alneren.analytics.EventsBroadcastReceiver");
        intent.setAction("com.alneren.analytics.SEND_EVENT");
        intent.putExtra("eventType", "AppSizeReport");
        intent.putExtra("reportType", "VideoCacheClean");
        intent.putExtra("ScheduleDays", scheduleDays);
        intent.putExtra("WorkerId", workerId);
        getApplicationContext().sendBroadcast(intent);
    }

    @NonNull
    @Override
    public Result doWork() {
        // A missing folder is not an error: the broadcast is still sent and the result is still
        // success.
        File hlsCache = new File(getApplicationContext().getCacheDir(),"VideoCache");
        if(hlsCache.exists() && hlsCache.isDirectory()) {
            deleteRecursively(hlsCache);
        }

        // send intent to analytics
        broadcastIntent();

        // Indicate whether the task finished successfully with the Result
        return Result.success();
    }
}
