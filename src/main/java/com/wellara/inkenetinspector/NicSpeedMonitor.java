/*
 * Computes upload and download rates, split into mobile traffic and all other traffic (device
 * totals minus mobile), from the cumulative byte counters of TrafficStats. sampleTraffic must be
 * called periodically. It reads the counters at most once per 860 ms and turns the growth since
 * the previous reading into rates. It stores the rates and the new baselines in the single
 * SpeedState. getSpeeds only copies the last stored rates, so its values change only after a
 * successful sample. Once any counter reports UNSUPPORTED, the monitor stops sampling for good.
 */
package com.wellara.inkenetinspector;

import android.net.TrafficStats;

/**
 * Helper class for calculate current NIC bytes uploading / downloading speed
 *
 * Read io speed with TrafficStats'
 */
class NicSpeedMonitor {

    /**
     * Baselines and the rates derived from them; a timestamp of 0 means no reading has been taken
     * yet.
     */
    private class SpeedState {
        long timestamp;

        long lastMobileTx;
        long lastMobileRx;
        long lastOtherTx;
        long lastOtherRx;

        long mobileTxSpeed;
        long mobileRxSpeed;
        long otherTxSpeed;
        long otherRxSpeed;

    }

    private boolean unsupported = false;

    private SpeedState state = new SpeedState();

    public NicSpeedMonitor() {
        this.state.timestamp = 0;

        this.state.lastMobileTx = 0;
        this.state.lastMobileRx = 0;
        this.state.lastOtherTx = 0;
        this.state.lastOtherRx = 0;

        this.state.mobileTxSpeed = 0;
        this.state.mobileRxSpeed = 0;
        this.state.otherTxSpeed = 0;
        this.state.otherRxSpeed = 0;
    }

    //return 0, current is right; -1, just calculate;

    public int sampleTraffic() {
        // With unsupported set, the method returns 0 without reading anything, and the stored
        // rates keep their last values.
        int result = 0;
        if (this.unsupported == false) {
            long currTimestamp = System.currentTimeMillis();
            // On the first call timestamp is 0, so interval equals the current epoch time, far
            // above ResetInterval: rates are zeroed, baselines stored and -1 returned.
            long interval = currTimestamp - this.state.timestamp; /* Unit : ms */

            final long UpdateInterval = 860; //0.86 second
            final long ResetInterval = 3200; //3.2 seconds

            if (interval >= UpdateInterval) {

                //read
                long mobileTxNew = TrafficStats.getMobileTxBytes();

                long fullTxNew = TrafficStats.getTotalTxBytes();

                //Traffic Stats default: unsupported
                if (mobileTxNew == TrafficStats.UNSUPPORTED || fullTxNew == TrafficStats.UNSUPPORTED) {
                    this.unsupported = true;
                    result = 0;
                } else {
                    // Non-mobile traffic is derived by subtraction, e.g. total 10,000 and mobile
                    // 4,000 bytes give other 6,000.
                    long otherTxNew = fullTxNew - mobileTxNew;

                    long mobileRxNew = TrafficStats.getMobileRxBytes();

                    long fullRxNew = TrafficStats.getTotalRxBytes();

                    if (mobileRxNew == TrafficStats.UNSUPPORTED || fullRxNew == TrafficStats.UNSUPPORTED) {
                        this.unsupported = true;
                        result = 0;
                    } else {
                        long otherRxNew = fullRxNew - mobileRxNew;

                        //process
                        if (interval < ResetInterval) {
                            final long unit = 1000;
                            long byte2num = 1024;

                            // Byte growth times 1000 divided by the gap in ms gives bytes per
                            // second, then dividing by 1024 gives KiB/s. For example, 2,048,000
                            // bytes over 1,000 ms gives 2,048,000*1000/1000/1024 = 2000.
                            // Multiplying before dividing keeps integer precision.
                            this.state.mobileTxSpeed = (mobileTxNew - this.state.lastMobileTx) * unit / interval / byte2num;
                            this.state.mobileRxSpeed = (mobileRxNew - this.state.lastMobileRx) * unit / interval / byte2num;
                            this.state.otherTxSpeed = (otherTxNew - this.state.lastOtherTx) * unit / interval / byte2num;
                            this.state.otherRxSpeed = (otherRxNew - this.state.lastOtherRx) * unit / interval / byte2num;
                        } else {
                            this.state.mobileTxSpeed = 0;
                            this.state.mobileRxSpeed = 0;
                            this.state.otherTxSpeed = 0;
                            this.state.otherRxSpeed = 0;
                        }

                        this.state.timestamp = currTimestamp;
                        this.state.lastMobileTx = mobileTxNew;
                        this.state.lastMobileRx = mobileRxNew;
                        this.state.lastOtherTx = otherTxNew;
                        this.state.lastOtherRx = otherRxNew;

                        // A gap above ResetInterval reports -1 because this call only laid down a
                        // baseline.
                        if (interval > ResetInterval) {
                            result = -1;
                        } else {
                            result = 0;
                        }
                    }
                }
            } else {
                //in safe interval, keep calculate
                result = -1;
            }

        }

        return result;
    }

    public class SpeedSample {
        public int otherUpload;
        public int otherDownload;

        public int mobileUpload;
        public int mobileDownload;
    }

    public SpeedSample getSpeeds() {
        SpeedSample netSample = new SpeedSample();

        // The long rates are narrowed to int for the sample.
        netSample.otherUpload = (int) this.state.otherTxSpeed;
        netSample.otherDownload = (int) this.state.otherRxSpeed;

        netSample.mobileUpload = (int) this.state.mobileTxSpeed;
        netSample.mobileDownload = (int) this.state.mobileRxSpeed;

        return netSample;
    }
}
