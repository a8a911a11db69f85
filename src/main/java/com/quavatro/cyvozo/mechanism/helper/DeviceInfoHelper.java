/*
 * Collects device, SIM, network and hardware details into the static fields of DeviceConfig, and
 * resolves a persistent device ID. collectDeviceInfo is the entry point: it reads TelephonyManager
 * values, resolves the device ID, then sets the phone number, serial, network state, a context
 * flag and the shuzilm id. getDeviceId looks for an ID in SharedPrefs under "PHONE_DEVI", then in
 * the "phone.cache" file. If neither holds a valid ID, it builds one from IMEI, Build.SERIAL, an
 * encoded concatenation of hardware fields, or an encoded random string, and writes the new ID
 * back to both stores. isIllegalDeviceId is the validity test applied at each of these steps.
 */
package com.quavatro.cyvozo.mechanism.helper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.base.utils.android.AndroidFlags;
import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.quavatro.cyvozo.common.R;
import com.quavatro.cyvozo.common.storage.StoragePaths;
import com.quavatro.cyvozo.network.utils.StringUtils;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.config.DeviceConfig;
import com.quavatro.cyvozo.mechanism.network.Network;
import com.quavatro.cyvozo.base.utils.prefs.SharedPrefs;
import com.quavatro.cyvozo.mechanism.shuzilm.ShuzilmManager;
import com.quavatro.meelivevideo.utilities.SDKToolkit;
import com.netease.LDNetDiagnoUtils.LDNetUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.Locale;

@SuppressLint({"NewApi"})
@TargetApi(11)
public class DeviceInfoHelper {
    // Drops the first three characters only when the number is exactly 14 characters long and
    // starts with "+86", so "+8613812345678" becomes "13812345678". Any other value, including
    // empty, is left as it is.
    private static void stripChinaCountryCode() {
        String phoneNumber = DeviceConfig.phoneNumber;

        if(com.quavatro.cyvozo.network.utils.StringUtils.isEmpty(phoneNumber)
                || phoneNumber.length() != 14
                || !phoneNumber.startsWith("+86")) {
            return;
        }

        DeviceConfig.phoneNumber = phoneNumber.substring(3);
    }

    // Tries three sources in order and moves on only while the result is still empty: Build.SERIAL
    // (only if AndroidFlags.hasBuildSerial), the "ro.serialno" system property, then
    // /proc/cpuinfo. Exceptions from the first two are swallowed so that the next source still
    // runs.
    private static String getSerialNumber() {
        String serialNumber = null;
        try {
            if (AndroidFlags.hasBuildSerial) {
                try {
                    serialNumber = getBuildSerial();
                } catch(Exception e) {
                }
            }

            if (com.quavatro.cyvozo.network.utils.StringUtils.isEmpty(serialNumber)) {
                try {
                    // SystemProperties is hidden from the public SDK, so it is reached through
                    // reflection. The static get(String) is invoked with the class object as the
                    // ignored receiver.
                    Class c = Class.forName("android.os.SystemProperties");
                    Method get = c.getMethod("get", String.class);
                    serialNumber = (String) get.invoke(c, "ro.serialno");
                } catch(Exception e) {
                }
            }

            if (com.quavatro.cyvozo.network.utils.StringUtils.isEmpty(serialNumber)) {
                serialNumber = readCpuSerial();
            }
        } catch(Exception e) {
        }
        return serialNumber;
    }

    private static String getBuildSerial() {
        return android.os.Build.SERIAL;
    }

    // Returns the text after the first colon on the first cpuinfo line that contains "Serial",
    // trimmed, so "Serial\t\t: 00a1b2" gives "00a1b2". If no such line exists, or an IOException
    // occurs, it returns the fixed placeholder string.
    private static String readCpuSerial() {
        String unknown = "0000000000000000";
        String sfeatures = null;
        try {
            Process proc = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            InputStreamReader is = new InputStreamReader(proc.getInputStream());
            LineNumberReader rdr = new LineNumberReader(is);
            // At most 99 lines are read, because i runs from 1 to 99. A "Serial" line further down
            // is not found.
            for (int i = 1; i < 100; i++) {
                String line = rdr.readLine();
                if (line == null) {
                    break;
                }
                if (line.indexOf("Serial") > -1) {
                    sfeatures = line.substring(line.indexOf(":") + 1, line.length()).trim();
                    break;
                }
            }
        } catch (IOException e) {
            return unknown;
        }
        return sfeatures == null ? unknown : sfeatures;
    }


    /**
     * 插入耳机
     * @return true  检测到使用的是直插的耳机
     */
    public static boolean isWiredHeadsetOn() {
        AudioManager localAudioManager = (AudioManager) AppContext.getContext().getSystemService(Context.AUDIO_SERVICE);
        return localAudioManager.isWiredHeadsetOn();
    }

    public static void collectDeviceInfo() {
        if (AppContext.getContext().getApplicationContext() == null) {
            return;
        }
        TelephonyManager telephonyManager = (TelephonyManager) AppContext.getContext().getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // These calls need phone-state permission and can throw. Any throw skips the rest of
            // this block, so fields assigned later in it keep their previous values.
            String device_id = telephonyManager.getDeviceId();
            String subscriberId = telephonyManager.getSubscriberId();
            String simSerialNumber = telephonyManager.getSimSerialNumber();
            String operator = LDNetUtil.getMobileOperator(AppContext.getContext().getApplicationContext());
            String CountryCode = telephonyManager.getNetworkCountryIso();
            String NetworkOperator = telephonyManager.getNetworkOperator();
            String mobilCountryCode = "";
            String mobilNetCode = "";
            // The network operator string is MCC followed by MNC. "46000" gives the mobile country
            // code "460" and the mobile net code "00", the latter only when the string has 5 or
            // more characters.
            if (!TextUtils.isEmpty(NetworkOperator) && NetworkOperator.length() > 3) {
                mobilCountryCode = NetworkOperator.substring(0, 3);
                if (NetworkOperator.length() >= 5) {
                    mobilNetCode = NetworkOperator.substring(3);
                }
            }

            DeviceConfig.imei = device_id == null ? "" : device_id;
            DeviceConfig.subscriberId = subscriberId == null ? "" : subscriberId;
            DeviceConfig.simSerialNumber = simSerialNumber == null ? "" : simSerialNumber;
            DeviceConfig.manufacturer = android.os.Build.MANUFACTURER;
            DeviceConfig.deviceId = getDeviceId();

            // Empty values are replaced with fixed "unknown" placeholder text, so these fields are
            // never empty strings.
            DeviceConfig.mobileOperator = TextUtils.isEmpty(operator) ? "未知运营商" : operator;
            DeviceConfig.countryCode = TextUtils.isEmpty(CountryCode) ? "未知CountryCode" : CountryCode;
            DeviceConfig.mobileCountryCode = TextUtils.isEmpty(mobilCountryCode) ? "未知mobilCountryCode" : mobilCountryCode;
            DeviceConfig.mobileNetCode = TextUtils.isEmpty(mobilNetCode) ? "未知mobilNetCode" : mobilNetCode;

            DeviceConfig.encodedHardware = getEncodedHardware();
            DeviceConfig.hardwareName = getHardwareName();
            DeviceConfig.totalMemory = getTotalMemory();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } catch (Throwable th) {
            ThrowableExtension.printStackTrace(th);
        }

        // Runs again outside the try, because an exception before the deviceId assignment can
        // leave the field empty or invalid.
        if (isIllegalDeviceId(DeviceConfig.deviceId)) {
            DeviceConfig.deviceId = getDeviceId();
        }

        // Without a SIM the phone number is always "".
        if (TelephonyManager.SIM_STATE_ABSENT != telephonyManager.getSimState()) {
            try {
                DeviceConfig.phoneNumber = telephonyManager.getLine1Number();
                AppLogger.log("get phone line1:>>" + DeviceConfig.phoneNumber);
                // Keeps the last 11 digits of the raw line number, so "+8613812345678" becomes
                // "13812345678". A null or empty value becomes "".
                DeviceConfig.phoneNumber = normalizePhoneNumber(DeviceConfig.phoneNumber);
            } catch (Throwable th) {
                ThrowableExtension.printStackTrace(th);
            }
            if (DeviceConfig.phoneNumber == null) {
                DeviceConfig.phoneNumber = "";
            }
        } else {
            DeviceConfig.phoneNumber = "";
        }


        stripChinaCountryCode();

        // Manufacturer and model are joined with no separator, for example "Xiaomi" + "MI 8" gives
        // "XiaomiMI 8".
        DeviceConfig.model = android.os.Build.MANUFACTURER + android.os.Build.MODEL;
        DeviceConfig.serialNumber = getSerialNumber();

        DeviceConfig.networkType = Network.getNetworkType(AppContext.getContext().getApplicationContext());
        DeviceConfig.networkInfo = Network.getActiveNetworkInfo(AppContext.getContext().getApplicationContext());
        // checkAppContext also sets hasContext to true itself. This assignment is what records
        // false when there is no application context.
        DeviceConfig.hasContext = checkAppContext();
        DeviceConfig.shuzilmId = ShuzilmManager.getInstance().getSmid();
    }

    private static boolean checkAppContext() {
        Context context = AppContext.getContext().getApplicationContext();
        if (context != null) {
            DeviceConfig.hasContext = true;
            return true;
        }
        return false;
    }

    /**
     * 获取设备ID
     *
     * @return 返回设备ID
     */
    public static String getDeviceId() {
        // Returns the cached ID when it passes isIllegalDeviceId. Otherwise it builds a new one,
        // and that call also persists it.
        String phoneDevie = loadCachedDeviceId();
        return isIllegalDeviceId(phoneDevie) ? buildFallbackDeviceId() : phoneDevie;
    }

    // Each fallback runs only while the result so far is illegal: IMEI, then Build.SERIAL, then an
    // encoded fingerprint string, then an encoded random string. Exceptions stop the chain early
    // but still reach the random fallback.
    private static String buildFallbackDeviceId() {
        String result = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                result = telephonyManager.getDeviceId();
            }

            if (isIllegalDeviceId(result)) {
                result = Build.SERIAL;
            }

            if (isIllegalDeviceId(result)) {
                StringBuilder androidID = (new StringBuilder());
                if (telephonyManager != null) {
                    // StringBuilder appends a null IMEI or MAC address as the text "null". A null
                    // ANDROID_ID is replaced with a single space instead.
                    androidID.append(telephonyManager.getDeviceId());
                }

                androidID.append(Build.SERIAL);
                String deviceId = Settings.Secure.getString(
                        AppContext.getContext().getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                if (deviceId == null) {
                    deviceId = " ";
                }

                androidID.append(deviceId);
                androidID.append(Build.BOARD);
                androidID.append(Build.BRAND);
                androidID.append(Build.CPU_ABI);
                androidID.append(Build.DEVICE);
                androidID.append(Build.DISPLAY);
                androidID.append(Build.HOST);
                androidID.append(Build.ID);
                androidID.append(Build.MANUFACTURER);
                androidID.append(Build.MODEL);
                androidID.append(Build.PRODUCT);
                androidID.append(Build.TAGS);
                androidID.append(Build.TYPE);
                androidID.append(Build.USER);
                androidID.append(Build.FINGERPRINT);
                androidID.append(getMacAddress());
                String source = androidID.toString();
                // The long concatenation is checked for validity and then passed through
                // TextCodec.encode. The raw concatenation is never stored.
                if (!isIllegalDeviceId(source)) {
                    result = com.quavatro.cyvozo.common.util.TextCodec.encode(source);
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        if (isIllegalDeviceId(result)) {
            // Last resort: 16 random lowercase letters, encoded the same way. This makes sure a
            // value is always saved and returned.
            result = com.quavatro.cyvozo.common.util.TextCodec.encode(randomString(16));
        }

        // Saving runs on the IO executor, so this method returns before the ID is written to prefs
        // or to the file.
        saveDeviceId(result);
        return result;
    }

    /**
     * 判断是否是非法的设备ID
     *
     * @param phoneDevie 设备ID
     * @return 如果是返回true, 否则返回false
     */
    private static boolean isIllegalDeviceId(String phoneDevie) {
        // An ID is illegal when TextUtils or the project's StringUtils reports it as empty, or
        // when it equals, ignoring case, any entry in the illegal_devi string array resource. The
        // resource array is loaded again on every call.
        if (TextUtils.isEmpty(phoneDevie)) {
            return true;
        } else if (StringUtils.isEmpty(phoneDevie)) {
            return true;
        } else {
            String[] devis = AppContext.getResources().getStringArray(R.array.illegal_devi);
            int count = devis.length;
            for (int i = 0; i < count; ++i) {
                String devi = devis[i];
                if (phoneDevie.equalsIgnoreCase(devi)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * 加载缓存的设备ID
     *
     * @return 设备ID
     */
    private static String loadCachedDeviceId() {
        // Reads prefs first and falls back to the cache file only when the prefs value is illegal.
        // A non-empty file value is copied into prefs without being validated here; getDeviceId
        // performs that check. This can return null if reading the file fails.
        String phoneDevie = SharedPrefs.getInstance().getString("PHONE_DEVI", "");
        if (isIllegalDeviceId(phoneDevie)) {
            phoneDevie = readDeviceIdFile();
            if (!StringUtils.isEmpty(phoneDevie)) {
                SharedPrefs.getInstance().putString("PHONE_DEVI", phoneDevie);
                SharedPrefs.getInstance().save();
            }
        }
        return phoneDevie;
    }

    /**
     * 保存设备ID
     *
     * @param phoneDevie 设备ID
     */
    private static void saveDeviceId(final String phoneDevie) {
        // Writes the ID to prefs and to the file on a background thread. Failures are only
        // printed, so the caller never sees them.
        RxExecutors.Io.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    SharedPrefs.getInstance().putString("PHONE_DEVI", phoneDevie);
                    SharedPrefs.getInstance().save();
                    // "phone.cache" is appended straight to the directory string with no separator
                    // added. The directory string therefore has to end with one for the file to
                    // land inside it.
                    File file = new File(StoragePaths.getPhoneInfoDir().concat("phone.cache"));
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    // Any old file is deleted so that the new write replaces its whole content,
                    // UTF-8 encoded.
                    if (file.exists()) {
                        file.delete();
                    }
                    FileOutputStream fos = new FileOutputStream(new File(StoragePaths.getPhoneInfoDir().concat("phone.cache")));
                    OutputStreamWriter writer = new OutputStreamWriter(fos, "UTF-8");
                    writer.write(phoneDevie);
                    writer.close();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }

            }
        });
    }

    /**
     * 从文件中读取设备ID
     *
     * @return 设备ID
     */
    private static String readDeviceIdFile() {
        // Reads the entire file as UTF-8, one character at a time, with no trimming. Any
        // exception, such as a missing file, returns null.
        StringBuilder builder = new StringBuilder();
        try {
            FileInputStream fis = new FileInputStream(new File(StoragePaths.getPhoneInfoDir().concat("phone.cache")));
            InputStreamReader reader = new InputStreamReader(fis, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(reader);
            int c;
            while ((c = bufferedReader.read()) > -1) {
                builder.append((char) c);
            }
            bufferedReader.close();
            return builder.toString();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return null;
    }

    /**
     * 随机字符串
     *
     * @param length 长度
     * @return 字符串
     */
    private static String randomString(int length) {
        String letters = "abcdefghijklmnopqrstuvwxyz";
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; ++i) {
            // Math.random() is in [0, 1), so the index ranges from 0 to 25 and every lowercase
            // letter can be picked.
            int number = (int) (Math.random() * letters.length());
            builder.append(letters.charAt(number));
        }

        return builder.toString();
    }

    // Returns the Wi-Fi MAC address lowercased with the default locale. It returns null when there
    // is no WifiManager, no connection info, no address, or an exception.
    private static String getMacAddress() {
        try {
            WifiManager wifiManager = (WifiManager) AppContext.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo info = wifiManager.getConnectionInfo();
                if (info != null) {
                    String address = info.getMacAddress();
                    return address != null ? address.toLowerCase(Locale.getDefault()) : null;
                }
            }
        } catch (Exception e) {
            return null;
        }

        return null;
    }


    /**
     * 获取总内存
     */
    private static long getTotalMemory() {
        // Parses only the first line of /proc/meminfo and strips every non-digit, so "MemTotal:
        // 3882452 kB" gives 3882452. The kB value is then multiplied by 1024 to give bytes,
        // 3975630848 here. Only an IOException returns 0.
        long initial_memory = 0;
        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader localBufferedReader = new BufferedReader(fr, 2048);
            String meminfo = localBufferedReader.readLine();
            meminfo = meminfo.substring(meminfo.indexOf("MemTotal:"));
            localBufferedReader.close();
            initial_memory = Integer.parseInt(meminfo.replaceAll("\\D+", ""));
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            AppLogger.log("getTotalMemorySize: --" + initial_memory);
            return 0;
        }
        return initial_memory * 1024;
    }

    /**
     * 硬件名字
     */
    private static String getHardwareName() {
        // Spaces become underscores, and a null hardware string gives "".
        String name = SDKToolkit.getHardwareString();
        if (name != null) {
            return name.replaceAll(" ", "_");
        } else {
            return "";
        }
    }

    // Same underscore substitution, followed by URL encoding in UTF-8, so "Qualcomm Technologies,
    // Inc" becomes "Qualcomm_Technologies%2C_Inc". An empty or null name gives "".
    private static String getEncodedHardware() {
        String name = SDKToolkit.getHardwareString();
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        try {
            name = name.replaceAll(" ", "_");
            name = java.net.URLEncoder.encode(name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return name;
    }

    // Values shorter than 11 characters are returned unchanged. Longer ones lose every "+86" and
    // then every "+", and only the last 11 characters are kept, so "008613812345678" becomes
    // "13812345678".
    private static String normalizePhoneNumber(String phoneNum) {
        if (StringUtils.isEmpty(phoneNum)) {
            return "";
        }
        if (phoneNum.length() >= 11) {
            phoneNum = phoneNum.replace("+86", "").replace("+", "");
            if (phoneNum.length() > 11) {
                phoneNum = phoneNum.substring(phoneNum.length() - 11);
            }
        }
        return phoneNum;
    }
}
