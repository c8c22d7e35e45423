package com.jalravo.koneksi;

import android.os.Binder;

/**
 * Binder that NotifyService returns from onBind; a bound client reads the running service from it.
 */
public class LocalBinder extends Binder {

    private final NotifyService service;

    public LocalBinder(NotifyService service) {
        this.service = service;
    }

    public NotifyService getService() {
        return service;
    }
}
