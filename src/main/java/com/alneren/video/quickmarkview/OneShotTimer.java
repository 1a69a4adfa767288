/*
 * Wraps java.util.Timer to run a listener once after a delay, with pause and resume that keep the
 * time still owed. start cancels any earlier timer, and pause cancels and subtracts the elapsed
 * time from remainingMs. resume schedules a fresh task for what is left, and each scheduling
 * creates a new named Timer thread.
 */
package com.alneren.video.quickmarkview;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Timer Class
 */
class OneShotTimer {
    private final String timerName;
    private final QMMessageListener messageListener;
    private boolean paused = false;
    private Timer timer;
    private TimerTask task;
    private OneShotTimerListener listener;
    /**
     * Delay still owed, measured from startTime.
     */
    private long remainingMs;
    private Date startTime;

    OneShotTimer(String name, QMMessageListener messageListener) {
        this.timerName = name;
        this.messageListener = messageListener;
    }

    private void cancelTimer() {
        if (this.timer != null) {
            this.timer.cancel();
        }
        this.timer = null;
        this.task = null;
    }

    private void scheduleTask() {
        this.task = new OneShotTimerTask(this.listener);
        this.timer = new Timer(this.timerName);
        this.startTime = new Date();
        this.timer.schedule(this.task, this.remainingMs);
    }

    void start(int delayMs, OneShotTimerListener listener) {
        // Cancelling first keeps at most one pending task per timer.
        this.cancelTimer();

        this.listener = listener;
        this.remainingMs = delayMs;
        // Cleared so that a later resume is ignored and a later pause takes effect.
        paused = false;

        this.scheduleTask();
    }

    void pause() {
        final Date now;
        long diff;


        if (paused) {
            return;
        }

        this.cancelTimer();

        now = new Date();
        // Example: a timer started with 5000 ms and paused 1200 ms later keeps 3800 ms, which
        // resume then schedules.
        diff = now.getTime() - this.startTime.getTime();
        this.remainingMs = this.remainingMs - diff;
        // Clamped because Timer.schedule rejects negative delays, so an overdue timer resumes with
        // zero delay.
        if (this.remainingMs < 0) {
            this.remainingMs = 0;
        }

        if (this.messageListener != null) {
            this.messageListener.onMessage("pause " + this.timerName + " timer - remaining " + this.remainingMs);
        }

        paused = true;
    }

    void resume() {
        if (!paused) {
            return;
        }

        if (this.messageListener != null) {
            this.messageListener.onMessage("resume " + this.timerName + " timer - remaining " + this.remainingMs);
        }

        this.scheduleTask();

        paused = false;
    }

    static class OneShotTimerTask extends TimerTask {
        private final OneShotTimerListener listener;

        OneShotTimerTask(OneShotTimerListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            if (listener != null) {
                this.listener.onTimeout();
            }
        }
    }
}
