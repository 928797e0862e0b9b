package com.zalrevia.ott.notify;

/**
 * The push service WelcomeActivity starts: it is the app's notification service under the name the
 * start uses.
 */
public class UMPushService extends NotifyService {
}
