/*
 * Mutable holder for a call's caller name, number and location, a connected flag and a timestamp.
 * Strings start empty and numbers at zero, so getters return no null until a setter passes one.
 */
package com.hihonor.associateassistant.model;

public class PhoneInformation {
    private boolean connected = false;
    private String location = "";
    private String name = "";
    private String number = "";
    private long timestamp = 0L;

    public String getLocation() {
        return this.location;
    }

    public String getName() {
        return this.name;
    }

    public String getNumber() {
        return this.number;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public boolean isConnected() {
        return this.connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     * Replaces all three caller fields together; there is no setter for each field alone.
     */
    public void setDetails(String name, String number, String location) {
        this.name = name;
        this.number = number;
        this.location = location;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
