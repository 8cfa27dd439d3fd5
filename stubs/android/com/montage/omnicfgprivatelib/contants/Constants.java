// Stand-in for the OmniConfig SDK's Constants: the app only sets timing thresholds, which are stored here.
package com.montage.omnicfgprivatelib.contants;

/**
 * Stores each threshold the app sets in a static field, where the last call wins; of these, only
 * the total apply time can be read back, through getTotalApplyTime.
 */
public class Constants {

    public static class Threshold {
        private static int searchDeviceTime, getDeviceIpTime, totalApplyTime, screenOffTimeout;
        private static int cmdDataLength, applyRetryCount, probeMinIntervalTime, applyMinIntervalTime;
        private static int probeDevicePeriod, serviceDiscoverPeriod, updateTimeoutPeriod;
        private static int waitDeviceResponse, connectOnlyApModeTime, obtainIpWaitTime;

        public static void setSearchDeviceTime(int v) { searchDeviceTime = v; }
        public static void setGetDeviceIpTime(int v) { getDeviceIpTime = v; }
        public static void setTotalApplyTime(int v) { totalApplyTime = v; }
        public static void setScreenOffTimeout(int v) { screenOffTimeout = v; }
        public static void setCmdDataLength(int v) { cmdDataLength = v; }
        public static void setApplyRetryCount(int v) { applyRetryCount = v; }
        public static void setProbeMinIntervalTime(int v) { probeMinIntervalTime = v; }
        public static void setApplyMinIntervalTime(int v) { applyMinIntervalTime = v; }
        public static void setProbeDevicePeriod(int v) { probeDevicePeriod = v; }
        public static void setServiceDiscoverPeriod(int v) { serviceDiscoverPeriod = v; }
        public static void setUpdateTimeoutPeriod(int v) { updateTimeoutPeriod = v; }
        public static void setWaitDeviceResponse(int v) { waitDeviceResponse = v; }
        public static void setConnectOnlyApModeTime(int v) { connectOnlyApModeTime = v; }
        public static void setObtainIpWaitTime(int v) { obtainIpWaitTime = v; }

        /** Total time allowed for one configuration, in ms (read by OmniCfgReceiver). */
        public static int getTotalApplyTime() { return totalApplyTime; }
    }
}
