/*
 * Answers a web page's file-upload requests by opening the system image picker and handing the
 * chosen file back to the page. Each WebView entry point stores the page's callback and starts
 * ACTION_PICK with request code 12312424. The host activity must forward onActivityResult to
 * handleActivityResult. That method resolves the result to an existing local file and answers the
 * stored callback, or answers null. detach drops the activity, after which results are ignored.
 */
package com.sytenia.yimi.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.sytenia.yimi.web.utils.FileUriResolver;

import java.io.File;

/**
 * 处理网页的文件选择
 */
public class FlutterWebWebChromeClient extends WebChromeClient {

    private Activity activity;
    /**
     * Callback from the openFileChooser overloads, answered with a single Uri. The field below is
     * set by onShowFileChooser and answered with an array. Each is nulled once answered.
     */
    ValueCallback<Uri> filePathCallback = null;
    ValueCallback<Uri[]> filePathCallbackLollipop = null;
    String cameraImagePath = null;

    public FlutterWebWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    public void handleActivityResult(int requestCode, int resultCode,
                                     Intent intent) {
        if (activity == null) {
            return;
        }
        // Only this picker's request code is handled; other results pass through untouched.
        if (requestCode == 12312424) {
            // A cancelled pick or a missing intent gives null here.
            Uri result = (intent == null || resultCode != Activity.RESULT_OK) ? null : intent.getData();
            // When the picker gives nothing, a file at cameraImagePath is used if it exists, and
            // the media scanner is asked to index it.
            if (result == null && !TextUtils.isEmpty(cameraImagePath)) {
                File file = new File(cameraImagePath);
                if (file.exists()) {
                    result = Uri.fromFile(file);
                    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                }
            }
            if (result != null) {
                // The Uri is resolved to a filesystem path. It must name an existing regular file,
                // and the page then gets a file Uri built from that path, not the picker's Uri.
                String path = FileUriResolver.resolvePath(activity, result);
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (file.exists() && file.isFile()) {
                        Uri uri = Uri.fromFile(file);
                        // The SDK level decides which callback is answered; the other one is not
                        // checked here.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (filePathCallbackLollipop != null && uri != null) {
                                filePathCallbackLollipop.onReceiveValue(new Uri[]{uri});
                                filePathCallbackLollipop = null;
                                return;
                            }
                        } else {
                            if (filePathCallback != null && uri != null) {
                                filePathCallback.onReceiveValue(uri);
                                filePathCallback = null;
                                return;
                            }
                        }
                    }
                }
            }
            // Reached on every path that did not deliver a file: no result, an unresolved path, a
            // missing file, or no callback for this SDK.
            cancelFileCallbacks();
        }
    }

    /**
     * Answering null tells the WebView the selection was cancelled, so the page can request a file
     * again.
     */
    private void cancelFileCallbacks() {
        if (filePathCallbackLollipop != null) {
            filePathCallbackLollipop.onReceiveValue(null);
            filePathCallbackLollipop = null;
        }
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    public void detach() {
        this.activity = null;
    }

    @Keep
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        filePathCallback = uploadMsg;
        launchFileChooser();
    }

    @Keep
    public void openFileChooser(ValueCallback uploadMsg,
                                String acceptType) {
        filePathCallback = uploadMsg;
        launchFileChooser();
    }

    @Override
    @Keep
    public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                String acceptType,
                                String capture) {
        filePathCallback = uploadMsg;
        launchFileChooser();
    }

    @Override
    @Keep
    public boolean onShowFileChooser(WebView webView,
                                     ValueCallback<Uri[]> filePathCallback,
                                     final FileChooserParams fileChooserParams) {
        filePathCallbackLollipop = filePathCallback;
        launchFileChooser();
        // Returning true tells the WebView this client will answer filePathCallback.
        return true;
    }

    private void launchFileChooser() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        // Only images from external storage are offered, whatever accept types the page asked for.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        Log.i("flutter", "showFileChooser ");
        activity.startActivityForResult(intent, 12312424);
    }

}
