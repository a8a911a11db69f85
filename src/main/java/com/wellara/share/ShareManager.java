package com.wellara.share;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;

import com.wellara.share.util.Logger;

public class ShareManager {
    @SuppressLint("StaticFieldLeak")
    private static volatile ShareManager instance;

    @NonNull
    public Logger config;

    public static ShareManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("has config yet!");
        }

        return instance;
    }

    public static Logger getConfig() {
        return getInstance().config;
    }

}
