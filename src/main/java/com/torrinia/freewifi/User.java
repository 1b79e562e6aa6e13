/*
 * Plain holder for the current user's identity and the points the server reports. Callers fill it
 * through the setters after parsing a reply, and the counts and points are read back only through
 * toString.
 */
package com.torrinia.freewifi;

/**
 * The app's user: the id derived from the device, the Facebook id once logged in, and the points
 * the server reports.
 */
public class User {

    /**
     * Set only by the constructor and never changed. AppTest expects it to be the 32-digit MD5 hex
     * of the device UUID and to keep its value across a restart.
     */
    private String id;
    private String facebookId;
    /**
     * The points total shown on the user's screen; MyActivityTest expects 11 after one shared
     * report.
     */
    private int credit;
    private int connectCount;
    private int connectPoints;
    private int shareCount;
    private int sharePoints;

    public User(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public int getCredit() {
        return credit;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }

    public void setConnectCount(int connectCount) {
        this.connectCount = connectCount;
    }

    public void setConnectPoints(int connectPoints) {
        this.connectPoints = connectPoints;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public void setSharePoints(int sharePoints) {
        this.sharePoints = sharePoints;
    }

    @Override
    public String toString() {
        return "User{id='" + id + '\'' +
                ", facebookId='" + facebookId + '\'' +
                ", credit=" + credit +
                ", connectCount=" + connectCount +
                ", connectPoints=" + connectPoints +
                ", shareCount=" + shareCount +
                ", sharePoints=" + sharePoints +
                '}';
    }
}
