/*
 * Holds device and network facts as plain mutable statics, shared process-wide with no locking, so
 * a reader sees whatever was last written. Until something assigns them, strings read null,
 * numbers 0 and flags false.
 */
package com.quavatro.cyvozo.mechanism.config;

import android.net.NetworkInfo;

/**
 * Device facts, filled by DeviceInfoHelper.collectDeviceInfo and read when the common params are
 * built.
 */
public class DeviceConfig {
    public static String phoneNumber;
    public static String imei;
    public static String subscriberId;
    public static String simSerialNumber;
    public static String manufacturer;
    public static String deviceId;
    public static String mobileOperator;
    public static String countryCode;
    public static String mobileCountryCode;
    public static String mobileNetCode;
    public static String encodedHardware;
    public static String hardwareName;
    public static String model;
    public static String serialNumber;
    public static String shuzilmId;
    public static String smid;
    public static String eventId;
    public static String messageSessionId;
    public static String chkKey;
    /**
     * Read once, when the class loads, from the http.agent system property; an unset property
     * gives an empty string rather than null.
     */
    public static String userAgent = System.getProperty("http.agent", "");
    public static long totalMemory;
    public static boolean hasContext;
    public static boolean wiredHeadsetOn;
    public static int networkType;
    public static NetworkInfo networkInfo;
}
