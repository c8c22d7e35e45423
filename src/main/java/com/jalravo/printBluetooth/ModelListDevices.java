/*
 * Plain holder for a device name and id with getters and setters; @Keep stops shrinking tools from
 * removing or renaming it.
 */
package com.jalravo.printBluetooth;

import androidx.annotation.Keep;

@Keep
public class ModelListDevices {
    String name_device;
    String id_device;


    public String getId_device() {
        return id_device;
    }

    public String getName_device() {
        return name_device;
    }

    public void setId_device(String id_device) {
        this.id_device = id_device;
    }

    public void setName_device(String name_device) {
        this.name_device = name_device;
    }
}
