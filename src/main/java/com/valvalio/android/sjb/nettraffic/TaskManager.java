package com.valvalio.android.sjb.nettraffic;

import android.content.Context;

import java.util.LinkedList;

/**
 * The check tasks waiting for SmsTrafficChecker, run one after another. One queue per process.
 */
public class TaskManager {

    private static TaskManager instance;

    private final LinkedList<Runnable> tasks = new LinkedList<Runnable>();

    public static synchronized TaskManager getInstance(Context context) {
        if (null == instance) {
            instance = new TaskManager();
        }
        return instance;
    }

    /**
     * Removes the oldest waiting task and runs it; does nothing when no task waits.
     */
    public void popTaskItemAndDoTask() {
        Runnable task;
        synchronized (this) {
            task = tasks.poll();
        }
        if (null != task) {
            task.run();
        }
    }
}
