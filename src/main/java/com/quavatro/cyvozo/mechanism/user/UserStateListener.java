/*
 * Callbacks UserManager sends before and after each accepted login and each logout.
 */
package com.quavatro.cyvozo.mechanism.user;

public interface UserStateListener {

    void onPreLogin();

    void onLogin();

    void onPreLogout();

    void onLogout();
}
