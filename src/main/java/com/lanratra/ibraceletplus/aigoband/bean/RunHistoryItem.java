/*
 * Holds one recorded point of a run as a plain getter and setter bean: position, accuracy radius,
 * altitude, heading, satellite count, speed, location type and heart rate. Nothing is checked or
 * converted, so every value, including a null runid, is kept exactly as given.
 */
package com.lanratra.ibraceletplus.aigoband.bean;

/**
 * One run_history row: a track point of a run.
 */
public class RunHistoryItem {

    /**
     * The only field that links a point to its run. Points belong together when their runid
     * strings are equal.
     */
    private String runid;
    /**
     * A long, so whatever time value the caller supplies is stored without narrowing; the unit is
     * the caller's choice.
     */
    private long addtimestamp;
    private double latitude;
    private double longitude;
    /**
     * Kept as a float beside the double coordinates, so it has less precision than latitude and
     * longitude.
     */
    private float radius;
    private double altitude;
    private float direction;
    private int satellite;
    private float speed;
    private int locType;
    /**
     * One heart rate per point, so a run's heart curve comes from reading this field across the
     * run's points in order.
     */
    private int heartrate;

    public String getRunid() {
        return runid;
    }

    public void setRunid(String runid) {
        this.runid = runid;
    }

    public long getAddtimestamp() {
        return addtimestamp;
    }

    public void setAddtimestamp(long addtimestamp) {
        this.addtimestamp = addtimestamp;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public float getDirection() {
        return direction;
    }

    public void setDirection(float direction) {
        this.direction = direction;
    }

    public int getSatellite() {
        return satellite;
    }

    public void setSatellite(int satellite) {
        this.satellite = satellite;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    public int getHeartrate() {
        return heartrate;
    }

    public void setHeartrate(int heartrate) {
        this.heartrate = heartrate;
    }
}
