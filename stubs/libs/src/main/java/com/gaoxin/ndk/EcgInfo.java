// Stand-in for the gaoxin ECG SDK's EcgInfo: what EcgDspProxy computed up to one ECG sample.
package com.gaoxin.ndk;

import java.io.Serializable;

public class EcgInfo implements Serializable {
    public int ecgSample;
    public int heartRate;
    public int fastBeatTimes;
    public int slowBeatTimes;
    public int beatStopTimes;
    public int vescTimes;
    public int pvcTimes;
}
