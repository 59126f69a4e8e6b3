package com.dallanix.mkcontroller.util;

public class ThreadUtil {

    /**
     * Runs the task on a new background thread.
     */
    public static void run(Runnable task) {
        new Thread(task).start();
    }

    public static void sleepInSeconds(int seconds) {
        try {
            Thread.sleep(seconds * 1000L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
