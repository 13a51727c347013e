// Stand-in for the gaoxin ECG SDK's DSP (a native library): a plain Java filter and beat detector.
// Each sample passes a baseline high-pass (`order` first-order stages, cut-off `cuff` tenths of a
// Hz; filter 2 adds a 4-sample smoothing); R peaks are found where the filtered signal rises
// through half its recent maximum; heart rate comes from the mean of the last R-R intervals, and
// intervals are counted as fast (>100 bpm), slow (<60 bpm), pause (>2 s), early (<80% of the mean,
// pvcTimes) or late (>120% of the mean, vescTimes).
package com.gaoxin.proxy.controller;

import com.gaoxin.ndk.EcgInfo;

import java.util.Arrays;

public class EcgDspProxy {
    /** Samples per second of the band's ECG stream (the screen draws 256 per second). */
    public static final int SAMPLE_RATE = 256;
    private static final int REFRACTORY = SAMPLE_RATE / 4;
    private static final double MIN_AMPLITUDE = 10;
    private static final double DECAY = Math.pow(0.5, 1.0 / (2 * SAMPLE_RATE));

    private static EcgDspProxy instance;

    private int filter = 1;
    private int order = 4;
    private int cuff = 15;

    private double[] stageIn = new double[0];
    private double[] stageOut = new double[0];
    private final double[] smooth = new double[4];
    private double filtered;
    private double previous;
    private double peak;
    private long count;
    private long lastBeat = -1;
    private final double[] intervals = new double[8];
    private int intervalCount;
    private final EcgInfo info = new EcgInfo();

    public static synchronized EcgDspProxy getInstance() {
        if (instance == null) {
            instance = new EcgDspProxy();
        }
        return instance;
    }

    /** Starts a new measurement: clears the filter and the beat counts. */
    public synchronized void dspInit(int mode) {
        stageIn = new double[0];
        filtered = previous = peak = 0;
        count = 0;
        lastBeat = -1;
        intervalCount = 0;
        info.heartRate = info.fastBeatTimes = info.slowBeatTimes = 0;
        info.beatStopTimes = info.vescTimes = info.pvcTimes = 0;
    }

    public synchronized void selectFilter(int filter) {
        this.filter = filter;
    }

    public synchronized void setFilterBaseCForder(int order) {
        this.order = order;
        stageIn = new double[0];
    }

    public synchronized void setFilterBaseCFcuff(int cuff) {
        this.cuff = cuff;
    }

    /** Filters one sample and returns the counts so far; the filtered value is getBaseFilterData(). */
    public synchronized EcgInfo process(int sample) {
        filtered = filter(sample);
        peak = Math.max(filtered, peak * DECAY);
        double threshold = peak / 2;
        if (count >= SAMPLE_RATE && peak >= MIN_AMPLITUDE && filtered > threshold && previous <= threshold
                && (lastBeat < 0 || count - lastBeat > REFRACTORY)) {
            beat();
        }
        if (lastBeat >= 0 && count - lastBeat > 3 * SAMPLE_RATE) {
            info.heartRate = 0;
        }
        previous = filtered;
        count++;

        EcgInfo result = new EcgInfo();
        result.ecgSample = sample;
        result.heartRate = info.heartRate;
        result.fastBeatTimes = info.fastBeatTimes;
        result.slowBeatTimes = info.slowBeatTimes;
        result.beatStopTimes = info.beatStopTimes;
        result.vescTimes = info.vescTimes;
        result.pvcTimes = info.pvcTimes;
        return result;
    }

    public synchronized double getBaseFilterData() {
        return filtered;
    }

    private double filter(int sample) {
        if (stageIn.length != order) {
            stageIn = new double[order];
            stageOut = new double[order];
            Arrays.fill(smooth, 0);
            if (order > 0) {
                stageIn[0] = sample;
            }
        }
        double rc = cuff > 0 ? 1 / (2 * Math.PI * cuff / 10.0) : Double.MAX_VALUE;
        double a = rc / (rc + 1.0 / SAMPLE_RATE);
        double x = sample;
        for (int i = 0; i < order; i++) {
            stageOut[i] = a * (stageOut[i] + x - stageIn[i]);
            stageIn[i] = x;
            x = stageOut[i];
        }
        if (filter == 2) {
            System.arraycopy(smooth, 1, smooth, 0, smooth.length - 1);
            smooth[smooth.length - 1] = x;
            x = (smooth[0] + smooth[1] + smooth[2] + smooth[3]) / smooth.length;
        }
        return x;
    }

    private void beat() {
        if (lastBeat >= 0) {
            double rr = (double) (count - lastBeat) / SAMPLE_RATE;
            if (rr > 2) {
                info.beatStopTimes++;
            } else {
                if (intervalCount >= 3) {
                    double mean = meanInterval();
                    if (rr < 0.8 * mean) {
                        info.pvcTimes++;
                    } else if (rr > 1.2 * mean) {
                        info.vescTimes++;
                    }
                }
                if (60 / rr > 100) {
                    info.fastBeatTimes++;
                } else if (60 / rr < 60) {
                    info.slowBeatTimes++;
                }
                intervals[intervalCount % intervals.length] = rr;
                intervalCount++;
                info.heartRate = (int) Math.round(60 / meanInterval());
            }
        }
        lastBeat = count;
    }

    private double meanInterval() {
        int n = Math.min(intervalCount, intervals.length);
        double sum = 0;
        for (int i = 0; i < n; i++) {
            sum += intervals[i];
        }
        return sum / n;
    }
}
