/*
 * Shared sleep timer that counts down whole minutes on a java.util.Timer thread. start cancels any
 * running countdown, stores the total, then schedules a tick right away and every minute after.
 * Each tick reports the minutes left and adds one to the elapsed count. When none remain, it
 * pauses playback if playing or loading, then calls finish. The listener must be set before start.
 */
package com.app.radio.manager;

import com.app.radio.enums.PlayerStatus;

import java.util.Timer;
import java.util.TimerTask;

public class SleepManager {

    private static SleepManager sleepManager;
    private Timer sleepTimer;

    private SleepManagerInterface sleepManagerInterface;

    private Integer fullTime = 0;
    private Integer elapsedTime = 0;

    public interface SleepManagerInterface{
        void onMinuteChange(int minutesLeft);

        void onFinished(boolean disableTimer);
    }

    public void setSleepManagerInterface(SleepManagerInterface sleepManagerInterface) {
        this.sleepManagerInterface = sleepManagerInterface;
    }

    public Integer getFullTime() {
        return fullTime;
    }
    public Integer getElapsedTime() {
        return elapsedTime;
    }

    public static SleepManager sharedInstance(){
        // Created on first call.
        if(sleepManager == null){
            sleepManager = new SleepManager();
        }
        return sleepManager;
    }


    public void start(Integer fullTime){
        // Also resets elapsedTime to 0, so each start counts from zero.
        finishSleepTimer();
        this.fullTime = fullTime;
        sleepTimer = new Timer();
        sleepTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                sleepCounter();
            }
        }, 0, 60*1000);
    }

    private void sleepCounter() {
        // With fullTime 2, the tick at start reports 2, the tick at one minute reports 1, and the
        // tick at two minutes finishes.
        if(fullTime-elapsedTime <= 0){
            onTimerFinished();
        }else{
            sleepManagerInterface.onMinuteChange(fullTime-elapsedTime);
            elapsedTime += 1;
        }
    }

    private void onTimerFinished() {
        if (PlayerManager.INSTANCE.playerStatus() == PlayerStatus.IN_PLAY
                || PlayerManager.INSTANCE.playerStatus() == PlayerStatus.IN_PROGRESS) {
            PlayerManager.INSTANCE.pausePlay();
        }
        // Runs on the timer's own thread, cancels that timer and reports disableTimer as false.
        finish(false);
    }

    public void finishSleepTimer() {
        // Both counters reset, so the getters report 0 after a cancel.
        fullTime = 0;
        elapsedTime = 0;
        if(sleepTimer != null) {
            sleepTimer.cancel();
            sleepTimer = null;
        }
    }

    public void finish(boolean disableTimer) {
        finishSleepTimer();
        sleepManagerInterface.onFinished(disableTimer);
    }
}
