/*
 * Holds the application context and fixed timeouts for an HttpConfig, in milliseconds: 5000 to
 * connect and 20000 to read.
 */
package net;

import android.content.Context;

public class NetworkConfig implements HttpConfig {

    protected final Context appContext;
    protected final int connectTimeout;
    protected final int readTimeout;

    public NetworkConfig(Context context) {
        this.appContext = context.getApplicationContext();
        this.connectTimeout = 5 * 1000;
        this.readTimeout    = 20 * 1000;
    }

}
