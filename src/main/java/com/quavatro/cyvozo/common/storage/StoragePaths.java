/*
 * Builds the app's storage directory paths once, when the class loads, and creates most of them on
 * disk. Each static field is filled by its build method in declaration order. The derived fields
 * read baseDir through getBaseDir, so baseDir must stay declared first. The static block then runs
 * initDirs after every field is set. The shortVideo and player directories can also be created
 * later on demand, with retries, through ensureDir.
 */
package com.quavatro.cyvozo.common.storage;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.mechanism.config.ChannelManager;

import java.io.File;

/**
 * 存储路径集中管理；类加载时创建主要目录。
 */
public final class StoragePaths {

    /**
     * Order matters here: cacheDir, userDir and the others call getBaseDir. If baseDir were
     * declared below them it would still be null, giving paths such as "nullcache/".
     */
    private static final String baseDir=buildBaseDir();
    private static final String legacyDir=buildLegacyDir();
    private static final String cacheDir=buildCacheDir();
    private static final String userDir=buildUserDir();
    private static final String newImageDir=buildNewImageDir();
    private static final String phoneInfoDir=buildPhoneInfoDir();
    private static final String sdkDir=buildSdkDir();
    private static final String resourceDir=buildResourceDir();
    private static final String shortVideoDir=buildShortVideoDir();

    static {
        initDirs();
    }

    private static String buildBaseDir(){
        // A test-server channel uses ContosoTest instead of Contoso, so test and live builds keep
        // separate trees, e.g. <root>/ContosoTest/.
        String folderName = !ChannelManager.isTestServer() ? "Contoso" : "ContosoTest";
        return getExternalFilesRoot() + File.separator + folderName + File.separator;
    }
    public static String getBaseDir(){
        return baseDir;
    }

    private static String buildLegacyDir(){
        // Uses the same folder name as the base directory, but under the internal cache root
        // instead of the external files root.
        String folderName = !ChannelManager.isTestServer() ? "Contoso" : "ContosoTest";
        return getCacheRoot() + File.separator + folderName + File.separator;
    }
    private static String getLegacyDir(){
        return legacyDir;
    }

    private static String buildCacheDir(){
        return getBaseDir()+"cache" + File.separator;
    }
    public static String getCacheDir(){
        return cacheDir;
    }
    private static String buildUserDir(){
        return getBaseDir()+"user" + File.separator;
    }
    public static String getUserDir(){
        return userDir;
    }
    private static String buildPhoneInfoDir() {
        return getBaseDir() + "phoneinfo" + File.separator;
    }
    private static String buildNewImageDir() {
        return getBaseDir() + "newImage" + File.separator;
    }
    public static String getPhoneInfoDir(){
        return phoneInfoDir;
    }
    private static String buildSdkDir(){
        // Sits directly under the files root, beside the Contoso folder rather than inside it.
        return getExternalFilesRoot() + File.separator + "northwindsdk" + File.separator;
    }
    private static String buildResourceDir(){
        return getBaseDir()+"resource" + File.separator;
    }
    public static String getNewImageDir(){
        return newImageDir;
    }

    public static String getSdkDir(){
        return sdkDir;
    }
    /**
     * Creates the base, legacy, cache, user, phoneinfo, sdk and shortVideo directories; newImage
     * and resource are not created here, and failures are not reported.
     */
    public static void initDirs(){
        createDir(getBaseDir());
        createDir(getLegacyDir());
        createDir(getCacheDir());
        createDir(getUserDir());
        createDir(getPhoneInfoDir());
        createDir(getSdkDir());
        createDir(shortVideoDir);
    }
    /**
     * 根目录（getExternalFilesDir）。
     * 外部存储不可用时回退 getFilesDir。
     */
    public static String getExternalFilesRoot() {
        // Runs during class loading, so AppContext must already hold a Context before anything
        // touches this class.
        Context context = AppContext.getContext();
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, and the internal
        // files directory is used instead.
        return dir != null ? dir.getAbsolutePath() : context.getFilesDir().getAbsolutePath();
    }

    /**
     * 缓存根目录（getCacheDir）。
     */
    public static String getCacheRoot() {
        return AppContext.getContext().getCacheDir().getAbsolutePath();
    }

    public static void createDir(String dirPath){
        Log.i("Legacy", "initFile path:" + dirPath);
        File path = new File(dirPath);
        // The result of mkdirs is ignored, so a directory that could not be made goes unnoticed
        // here.
        if (!path.exists()) {
            path.mkdirs();
        }
    }
    /**
     * 资源目录。
     */
    public static String getResourceDir() {
        return resourceDir;
    }

    /**
     * 短视频目录；若不存在则创建。失败不抛出，仍返回路径。
     */
    public static  final String ensureShortVideoDir(){
        return ensureDir(getShortVideoDir());
    }

    /**
     * 播放器缓存目录；若不存在则创建。
     */
    public static String getPlayerCacheDir() {
        // The check runs on each call, so the directory is recreated if it was removed.
        return ensureDir(getCacheDir() + "player" + File.separator);
    }

    public static String getShortVideoDir() {
        return shortVideoDir;
    }

    /**
     * 确保目录存在，不存在则创建；不抛异常，无论成功与否都返回原路径。
     */
    private static String ensureDir(String path) {
        if (createDirWithRetry(path)) {
            return path;
        }
        // Both branches return the same path, so callers learn nothing about success.
        return path;
    }

    /**
     * 尝试创建目录，最多尝试 5 次；不抛出，返回是否成功。
     */
    private static boolean createDirWithRetry(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        if (dir.exists()) {
            return true;
        }
        int attempts = 1;
        // mkdirs is tried while attempts runs from 1 to 5, giving five tries in all before
        // returning false.
        do {
            if (dir.mkdirs()) {
                return true;
            }
            attempts++;
        } while (attempts <= 5);
        return false;
    }

    private static String buildShortVideoDir() {
        return getBaseDir()+"shortVideo"+File.separator;
    }
}
