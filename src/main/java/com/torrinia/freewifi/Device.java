/*
 * Holds this device's UUID, which stays null until setUUID is called; toString prints it.
 */
package com.torrinia.freewifi;

/**
 * This device, known by the UUID generated on the first launch.
 */
public class Device {

    private String uuid;

    public String getUUID() {
        return uuid;
    }

    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        return "Device{uuid='" + uuid + "'}";
    }
}
