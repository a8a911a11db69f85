/*
 * Declares every hook a component may receive, grouped by phase, all as empty defaults so a
 * component overrides only the ones it needs. ComponentRunner calls each hook on every component
 * before moving to the next hook. The three memory and configuration callbacks at the end come
 * from the application, through the registerComponentCallbacks call in ComponentInstaller.
 */
package com.quavatro.cyvozo;

import android.app.Application;
import android.content.res.Configuration;
import android.support.annotation.NonNull;

import com.wellara.core.lifecycle.LifecycleListener;

/**
 * A component started by the app. Every hook does nothing unless the component overrides it;
 * the app runs each hook on all components, in registry priority order.
 */
public interface ComponentLifecycle extends LifecycleListener {
    // Attach phase, from attachBaseContext.
    default void attach(@NonNull Application app) {
    }

    /**
     * ComponentRunner.attach runs attach, onInstall, install, register and onConfig, in that
     * order.
     */
    default void onInstall(Application app) {
    }

    default void install(Application app) {
    }

    default void register() {
    }

    /**
     * Called by ComponentInstaller.install before every attach hook, and only the first time that
     * component is installed.
     */
    default void registerActivityCallbacks(@NonNull Application app) {
    }

    default void onConfig() {
    }

    // Create phase, from onCreate.
    default void onCreate() {
    }

    /**
     * Runs only when consent is already stored during create, after onApplicationCreate and before
     * onProcessStart; ComponentEnv.isEnabled turns false after it.
     */
    default void onCreate(@NonNull Application app) {
    }

    default void onAppCreate() {
    }

    default void onAppCreated(@NonNull Application app) {
    }

    default void onApplicationCreate(@NonNull Application app) {
    }

    /**
     * Runs in every create, with or without consent, after the consent-dependent onCreate(app).
     */
    default void onProcessStart(@NonNull Application app) {
    }

    // Consent phase, once the privacy agreement is accepted.
    default void onInit(@NonNull Application app) {
    }

    /**
     * onInit through onReady run at most once per ComponentRunner, either at the end of create or
     * on a later consent call.
     */
    default void onDelayedCreate(@NonNull Application app) {
    }

    default void onApplicationReady(@NonNull Application app) {
    }

    default void onReady() {
    }

    /**
     * Runs on each privacyGranted call, apart from the consent phase.
     */
    default void onPrivacyGranted() {
    }

    default void onRefresh() {
    }

    // Foreground and background, from the count of started activities.
    default void onForeground() {
    }

    /**
     * Foreground hooks run when the count of started activities rises from 0, and background hooks
     * run when it falls back to 0.
     */
    default void onAppStart() {
    }

    default void onStart() {
    }

    default void onAppResume() {
    }

    default void onResume() {
    }

    default void onAppResumed(@NonNull Application app) {
    }

    default void onPause() {
    }

    default void onAppPause() {
    }

    default void onStop() {
    }

    default void onAppStop() {
    }

    default void onBackground() {
    }

    default void onAppBackground() {
    }

    // User state.
    default void onLogin() {
    }

    /**
     * login runs onLogin, onUserLogin, then onUserChanged; logout does not run onUserChanged.
     */
    default void onUserLogin() {
    }

    default void onLogout() {
    }

    default void onUserLogout() {
    }

    default void onUserChanged() {
    }

    // Exit.
    default void onTerminate() {
    }

    default void onAppExit() {
    }

    default void onDestroy() {
    }

    /**
     * Last hook of terminate, after onTerminate, onAppExit and onDestroy.
     */
    default void unregister() {
    }

    /**
     * These arrive from the application, not from ComponentRunner.
     */
    @Override
    default void onConfigurationChanged(@NonNull Configuration newConfig) {
    }

    @Override
    default void onLowMemory() {
    }

    @Override
    default void onTrimMemory(int level) {
    }
}
