/*
 * Holds the totals of one run as plain fields with getters and setters: pace, calories, distance,
 * steps, time, a heart rate summary, ids for who ran it and on which band, plus int marks for
 * type, finish and presence of heart and step data. Nothing is checked or derived here. Each total
 * is stored as the caller computed it, so whatever writes a run must keep these totals consistent
 * with the run's track points itself.
 */
package com.lanratra.ibraceletplus.aigoband.bean;

/**
 * One run_record row: the totals of a run.
 */
public class RunRecordItem {

    /**
     * Same key as the runid of the run's track points; equal strings join a totals row to its
     * points.
     */
    private String runid;
    private String macid;
    /**
     * An int, so it holds whole units only, while distance and calories below keep fractions as
     * floats.
     */
    private int pace;
    private float totalcalories;
    private float totaldistance;
    private int totalstep;
    /**
     * An int total, unlike the float distance, so fractions of its unit are dropped before
     * storing.
     */
    private int totaltime;
    private String timezone;
    private String uid;
    private String mid;
    /**
     * type and finish are plain ints with no range set here; their codes are decided by the
     * callers.
     */
    private int type;
    private int finish;
    /**
     * A long time value, so it fits without narrowing; the zone it refers to is not applied here,
     * the timezone string is only stored beside it.
     */
    private long addtimestamp;
    /**
     * hasheart and hasstep are int marks beside the heart and step totals. This class does not
     * keep them in step with those totals, so a caller changing one must set the other.
     */
    private int hasheart;
    private int heartrateavg;
    private int heartratemax;
    private int hasstep;

    public String getRunid() {
        return runid;
    }

    public void setRunid(String runid) {
        this.runid = runid;
    }

    public String getMacid() {
        return macid;
    }

    public void setMacid(String macid) {
        this.macid = macid;
    }

    public int getPace() {
        return pace;
    }

    public void setPace(int pace) {
        this.pace = pace;
    }

    public float getTotalcalories() {
        return totalcalories;
    }

    public void setTotalcalories(float totalcalories) {
        this.totalcalories = totalcalories;
    }

    public float getTotaldistance() {
        return totaldistance;
    }

    public void setTotaldistance(float totaldistance) {
        this.totaldistance = totaldistance;
    }

    public int getTotalstep() {
        return totalstep;
    }

    public void setTotalstep(int totalstep) {
        this.totalstep = totalstep;
    }

    public int getTotaltime() {
        return totaltime;
    }

    public void setTotaltime(int totaltime) {
        this.totaltime = totaltime;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFinish() {
        return finish;
    }

    public void setFinish(int finish) {
        this.finish = finish;
    }

    public long getAddtimestamp() {
        return addtimestamp;
    }

    public void setAddtimestamp(long addtimestamp) {
        this.addtimestamp = addtimestamp;
    }

    public int getHasheart() {
        return hasheart;
    }

    public void setHasheart(int hasheart) {
        this.hasheart = hasheart;
    }

    public int getHeartrateavg() {
        return heartrateavg;
    }

    public void setHeartrateavg(int heartrateavg) {
        this.heartrateavg = heartrateavg;
    }

    public int getHeartratemax() {
        return heartratemax;
    }

    public void setHeartratemax(int heartratemax) {
        this.heartratemax = heartratemax;
    }

    public int getHasstep() {
        return hasstep;
    }

    public void setHasstep(int hasstep) {
        this.hasstep = hasstep;
    }
}
