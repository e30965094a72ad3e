/*
 * Handles exceptions that escape a thread by logging them at error level together with the
 * thread's name.
 */
package com.ralvotec.ui;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ThreadExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final Logger LOGGER = LogManager.getLogger(ThreadExceptionHandler.class);

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // The throwable comes after the single placeholder argument, so Log4j records it as the
        // exception with its stack trace.
        LOGGER.error("Uncaught exception in thread {}", thread.getName(), throwable);
    }
}
