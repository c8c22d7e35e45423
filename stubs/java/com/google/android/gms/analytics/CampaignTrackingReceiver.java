// Stand-in for Google Analytics' install-campaign receiver (play-services-analytics is not served here).
// Analytics is an outside tracking service that is not rebuilt: the receiver takes the broadcast and does nothing.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
