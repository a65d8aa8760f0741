package com.elnoren.email.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background execution: execute, submit and post on a shared pool, executeSerial and executeSingle
 * each one after another on their own thread.
 */
public class ThreadUtils {

    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor();
    private static final ExecutorService SINGLE = Executors.newSingleThreadExecutor();

    public static void execute(Runnable task) {
        POOL.execute(task);
    }

    public static void submit(Runnable task) {
        POOL.submit(task);
    }

    public static void executeSerial(Runnable task) {
        SERIAL.execute(task);
    }

    public static void executeSingle(Runnable task) {
        SINGLE.execute(task);
    }

    public static void post(Runnable task) {
        POOL.execute(task);
    }
}
