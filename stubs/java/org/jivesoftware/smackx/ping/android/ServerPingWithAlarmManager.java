// Stand-in for Smack's Android alarm pinger (smack-android-extensions is not served at the 4.1.9 the code needs).
// The app only calls onDestroy(); it never calls onCreate(), so no alarm is ever set and there is nothing to cancel.
package org.jivesoftware.smackx.ping.android;

public final class ServerPingWithAlarmManager {

    private ServerPingWithAlarmManager() {
    }

    public static void onDestroy() {
    }
}
