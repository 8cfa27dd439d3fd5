// Stand-in for the OmniConfig SDK's OmniSetting: stores the settings the app gives; the sender reads isDataEncrypt().
package com.montage.omnicfgprivatelib.contants;

public class OmniSetting {
    private static int vendorId, deviceMode, selectedSolution;
    private static boolean showDebugInfo, deviceNeedAuth, supportPassChange, keepScreenOn, wispCanApply;
    private static boolean dataEncrypt;
    private static String loginName, defaultPass;

    public static void setVendorId(int v) { vendorId = v; }
    public static void setDeviceMode(int v) { deviceMode = v; }
    public static void setbShowDebugInfo(boolean v) { showDebugInfo = v; }
    public static void setLoginName(String v) { loginName = v; }
    public static void setDefaultPass(String v) { defaultPass = v; }
    public static void setbDeviceNeedAuth(boolean v) { deviceNeedAuth = v; }
    public static void setbSupportPassChange(boolean v) { supportPassChange = v; }
    public static void setbKeepScreenOn(boolean v) { keepScreenOn = v; }
    public static void setIsDataEncrypt(boolean v) { dataEncrypt = v; }
    public static void setbWispCanApply(boolean v) { wispCanApply = v; }
    public static void setSelectedSolution(int v) { selectedSolution = v; }

    /** Whether the sender XORs the datagram with OmniCrypt's phrase. */
    public static boolean isDataEncrypt() { return dataEncrypt; }

    /** Read by OmniCfgReceiver.getVendorId(). */
    public static int getVendorId() { return vendorId; }
}
