package com.zalrevia.ott.util.thread;

/**
 * The app's worker threads.
 */
public class BaseThread extends Thread {
}
