package com.ralvotec.ui;

import util.time.Durations;

/**
 * Handles splash notifications that are sent.
 */
public class SplashNotificationHandler implements HeaderModel {

    private final SplashWindow splashWindow;
    private final ScreenHost uiController;

    public SplashNotificationHandler(ScreenHost uiController) {
        this.splashWindow = new SplashWindow();
        this.uiController = uiController;
    }

    /**
     * Handles a single notification. If this is an error notification, this method calls the additional
     * notification method with an error message, and exits the application.
     *
     * @param notification the notification to be handled
     */
    public void handleNotification(SplashNotification notification) {
        // For ERROR, the call below shows the message and exits the process, so the steps after it
        // are not reached.
        if (SplashNotification.ERROR == notification) {
            handleNotificationWithMessage(notification, "Unknown error. The console will close in 5 seconds.");
        }
        // The permit is taken before dispatching so the second acquire blocks until the dispatched
        // runnable releases it at its end. The pause then runs after the request is done, and the
        // permit is released for the next notification.
        SplashNotification.acquirePermit();
        dispatchToWindow(notification);
        // waits until the dispatched request has released the permit
        SplashNotification.acquirePermit();
        ThreadUtils.pause();
        SplashNotification.releasePermit();
    }

    /**
     * Handles a single notification with information further describing the message.
     * If this is an error notification, exits the application after 5 seconds.
     *
     * @param notification the notification to be handled
     * @param message the message to be displayed
     */
    public void handleNotificationWithMessage(SplashNotification notification, String message) {
        SplashNotification.acquirePermit();
        notification.setMessage(message);
        dispatchToWindow(notification);
        // waits until the dispatched request has released the permit
        SplashNotification.acquirePermit();
        // The message is cleared only after the runnable has released the permit, so VERSION or
        // ERROR has already read it.
        notification.setMessage(null);
        ThreadUtils.pause();
        if (SplashNotification.ERROR == notification) {
            // Five seconds, matching the text shown with the default error message.
            ThreadUtils.safeSleep(5L * Durations.SECOND.toMillis());
            System.exit(0);
        }
        SplashNotification.releasePermit();
    }

    /**
     * Dispatches a request to the splash window for the given notification. The request is run through the UI
     * controller, not on the calling thread, so the method may return early.
     *
     * @param notification the notification type to send
     */
    public void dispatchToWindow(SplashNotification notification) {
        // Each handled case falls through to the releasePermit at the end, which the caller's
        // second acquire waits for.
        uiController.runOnShow(() -> {
            switch (notification) {
                case SHOW: {
                    splashWindow.show();
                    break;
                }
                case HIDE: {
                    splashWindow.hide();
                    break;
                }
                case INITIALIZING: {
                    splashWindow.setStatus("Initializing...");
                    break;
                }
                case CONNECTING: {
                    splashWindow.setStatus("Connecting to local service...");
                    break;
                }
                case VERSION: {
                    splashWindow.setVersion(notification.getMessage());
                    break;
                }
                case CHECKING_REGISTRATION: {
                    splashWindow.setStatus("Checking registration status...");
                    break;
                }
                case CREATING_REGISTRATION_WIZARD: {
                    splashWindow.setStatus("Creating registration wizard...");
                    // The status step has just advanced the bar, and this jumps it to 0.9.
                    splashWindow.setProgressNearDone();
                    break;
                }
                case FINISHING_REGISTRATION: {
                    splashWindow.setStatus("Fnishing Registration...");
                    break;
                }
                case LOADING_SETTINGS: {
                    splashWindow.setStatus("Loading settings...");
                    break;
                }
                case VERIFYING_ACCOUNT: {
                    splashWindow.setStatus("Verifying account status...");
                    break;
                }
                case CREATING_CONSOLE: {
                    splashWindow.setStatus("Creating console...");
                    splashWindow.setProgressNearDone();
                    break;
                }
                case ERROR: {
                    // Hides the bar and shows the window even if it was hidden, so the error text
                    // is visible.
                    splashWindow.hideProgressBar();
                    splashWindow.show();
                    splashWindow.setStatus(notification.getMessage());
                    break;
                }
                default: {
                    throw new IllegalStateException("Splash Notification Handler not defined: " + notification);
                }
            }
            SplashNotification.releasePermit();
        });
    }
}
