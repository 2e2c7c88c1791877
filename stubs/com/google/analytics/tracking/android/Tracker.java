package com.google.analytics.tracking.android;

/**
 * Stand-in for Google Analytics v2's tracker: views and events go nowhere.
 */
public class Tracker {

    public void sendView(String screenName) {
    }

    public void sendEvent(String category, String action, String label, Long value) {
    }
}
