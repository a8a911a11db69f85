/*
 * Holds the three channel codes stored in the APK and reads them from it. findEntryNames scans the
 * APK's zip entries for names that start with given prefixes, and parse splits one found name into
 * a ChannelInfo. isValid tells whether all three codes are present. The static instance field is a
 * shared fallback for when no valid entry is read.
 */
package com.quavatro.cyvozo.mechanism.config;

import android.support.annotation.NonNull;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.network.utils.StringUtils;
import com.quavatro.cyvozo.logger.AppLogger;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ChannelInfo {
    /**
     * Volatile, so a value written on one thread is seen by readers on others; ChannelManager
     * reads it as the fallback channel.
     */
    public static volatile ChannelInfo instance;


    String licenceId;
    String adCode;
    String channelCode;


    public ChannelInfo(String licenceId, String adCode, String channelCode) {
        this.licenceId = licenceId;
        this.adCode = adCode;
        this.channelCode = channelCode;
    }

    @Override
    public String toString() {
        return "ChannelInfo{" + "licenceId='" + licenceId + '\'' +
                ", adCode='" + adCode + '\'' +
                ", channelCode='" + channelCode + '\'' +
                '}';
    }

    /**
     * True only for a non-null object whose three codes all pass StringUtils.isEmpty as non-empty.
     */
    static boolean isValid(ChannelInfo channelInfo) {
        return channelInfo != null && !StringUtils.isEmpty(channelInfo.licenceId)
                && !StringUtils.isEmpty(channelInfo.adCode)
                && !StringUtils.isEmpty(channelInfo.channelCode);
    }


    /**
     * 条目名格式: META-INF/channel_adCode;channelCode;licenceId
     */
    static ChannelInfo parse(String entryName) {
        Log.i("Legacy", "channelInfo parse :" + entryName);
        if (!StringUtils.isEmpty(entryName)) {
            // Strips the prefix, so "META-INF/channel_a;b;c" becomes "a;b;c". An empty name skips
            // this step and later splits into a single part, which gives null.
            entryName = entryName.substring("META-INF/channel_".length(), entryName.length());
        }
        if (entryName == null) {
            return null;
        }
        String[] split = entryName.split(";");
        // Parts map by position to adCode, channelCode and licenceId, which gives a, b and c in
        // the example; any parts after the third are ignored.
        if (split.length >= 3) {
            String adCode = split[0];
            String channelCode = split[1];
            String licenceId = split[2];
            return new ChannelInfo(licenceId, adCode, channelCode);
        }

        return null;
    }


    @NonNull
    static String[] findEntryNames(String sourceDir, String[] entryPrefixes) {
        // Slot i of the result holds the first entry name found that starts with entryPrefixes[i],
        // or null if none does; the array is returned even when the zip cannot be read.
        String[] entryNames = new String[entryPrefixes.length];
        int count = 0;
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();

            ZipEntry entry;
            while (entries.hasMoreElements()) {
                entry = (ZipEntry) entries.nextElement();
                if (entry == null) {
                    continue;
                }
                String name = entry.getName();

                for (int i = 0; i < entryPrefixes.length; ++i) {
                    if (StringUtils.isEmpty(entryNames[i]) && name.startsWith(entryPrefixes[i])) {
                        entryNames[i] = name;
                        ++count;
                        // Each entry fills at most one slot: the first still-empty slot whose
                        // prefix it matches.
                        break;
                    }
                }

                // Stops scanning once every slot is filled.
                if (count == entryPrefixes.length) {
                    break;
                }
            }
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            closeQuietly(zipfile);
        }
        return entryNames;
    }

    private static void closeQuietly(ZipFile zipfile) {
        if (zipfile == null)
            return;
        try {
            zipfile.close();
        } catch (IOException e) {
            AppLogger.error(e, "关闭ZipFile发生异常");
        }

    }


}
