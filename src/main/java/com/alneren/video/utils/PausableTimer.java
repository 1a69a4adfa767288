/*
 * Runs a TimerTask once after a delay that can be paused and resumed: schedule() starts counting
 * down from remaining, pause() subtracts the elapsed time from remaining, and resume() schedules
 * again from what is left. After the task runs, remaining goes back to the full delay.
 */
package com.alneren.video.utils;

import java.util.Timer;
import java.util.TimerTask;

public class PausableTimer {
    private Timer timer;
    private TimerTask task;
    private TimerTask pending;
    private boolean paused = false;
    private long delay;
    private long remaining;
    private long startTime;

    public PausableTimer(long delay, TimerTask task) {
        this.delay = delay;
        this.task = task;
        remaining = delay;
    }

    /**
     * A cancelled Timer cannot take new tasks and a TimerTask cannot be scheduled twice, so each
     * call builds a fresh Timer and wrapper task.
     */
    public void schedule() {
        if(timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        startTime = System.currentTimeMillis();
        paused = false;
        pending = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, which also writes remaining.
                task.run();
                remaining = delay;
            }
        };
        timer.schedule(pending, remaining);
    }

    public void pause() {
        if(timer != null) {
            if(!paused) {
                paused = true;
                // cancel() returns true only if the task had not yet run. Example: with delay 5000
                // and a pause after 2000 ms, remaining becomes 3000 and resume() waits 3000 ms.
                boolean notRun = pending.cancel();
                timer.cancel();
                long elapsed = System.currentTimeMillis() - startTime;
                if(notRun) {
                    remaining -= elapsed;
                }
            }
        }
    }

    /**
     * Does not reschedule. The next schedule() waits the full delay.
     */
    public void reset() {
        if(timer != null) {
            timer.cancel();
            paused = false;
            remaining = delay;
        }
    }

    public void resume() {
        if(remaining > 0 && paused) {
            schedule();
        }
    }
}
