// Stand-in for Tag Manager's install-referrer receiver (play-services-tagmanager is not served here): a
// CampaignTrackingReceiver, as the real one is.
package com.google.android.gms.tagmanager;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class InstallReferrerReceiver extends CampaignTrackingReceiver {
}
