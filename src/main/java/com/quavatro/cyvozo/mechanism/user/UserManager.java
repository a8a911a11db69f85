/*
 * Holds the app's single login state: a login result kept in memory and persisted through
 * ObjectCache, plus listeners told before and after each login and logout. login validates the
 * result and notifies pre-login listeners. Under the instance lock it clears the previous user's
 * cached profile when the uid changes and saves the new result, then notifies login listeners.
 * logout follows the same steps for clearing. Listeners are called outside the lock, on a snapshot
 * of the set.
 */
package com.quavatro.cyvozo.mechanism.user;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.guava.Preconditions;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.util.ObjectCache;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.logger.AppLogger;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import rx.functions.Action1;

public class UserManager {

    private static final String EMPTY_LOG_TAG = "";
    private static final UserManager INSTANCE = new UserManager();
    /**
     * The four dispatchers hold no state, so one shared instance each is passed to dispatch.
     */
    private static final Action1<UserStateListener> PRE_LOGIN_DISPATCHER = new Action1<UserStateListener>() {
        @Override
        public void call(UserStateListener userStateListener) {
            userStateListener.onPreLogin();
        }
    };
    private static final Action1<UserStateListener> LOGIN_DISPATCHER = new Action1<UserStateListener>() {
        @Override
        public void call(UserStateListener userStateListener) {
            userStateListener.onLogin();
        }
    };
    private static final Action1<UserStateListener> PRE_LOGOUT_DISPATCHER = new Action1<UserStateListener>() {
        @Override
        public void call(UserStateListener userStateListener) {
            userStateListener.onPreLogout();
        }
    };
    private static final Action1<UserStateListener> LOGOUT_DISPATCHER = new Action1<UserStateListener>() {
        @Override
        public void call(UserStateListener userStateListener) {
            userStateListener.onLogout();
        }
    };
    /**
     * LinkedHashSet keeps registration order for dispatch and ignores a listener added twice.
     */
    private final Set<UserStateListener> listeners = new LinkedHashSet<>();
    private final UserInfoCache userInfoCache = new UserInfoCache();
    private final LoginCache loginCache = new LoginCache();
    private LogSink logSink;
    private final Placeholder placeholder = new Placeholder();

    private UserManager() {
    }

    public static UserManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addListener(@NonNull UserStateListener listener) {
        listeners.add(Preconditions.checkNotNull(listener));
    }

    /**
     * The copy is taken under the lock and the calls run without it. A listener added during a
     * dispatch goes into the set, not the copy, so it is first called on the next dispatch.
     */
    private void dispatch(Action1<UserStateListener> action) {
        List<UserStateListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (UserStateListener listener : copy) {
            action.call(listener);
        }
    }

    /**
     * True when the cached result has a non-zero uid and a non-empty session. The first call may
     * read the result from disk.
     */
    @Deprecated
    public boolean isLoggedIn() {
        synchronized (this) {
            return isValidLogin(getLoginResult());
        }
    }

    private void log(String message) {
        if (logSink != null) {
            logSink.write(message);
        }
    }

    /**
     * @param result {@link LoginResultModel}
     * @return 是否登录成功
     */

    public boolean login(@NonNull LoginResultModel result) {
        log("UserManager.login called");
        // A null result, a uid of 0 or an empty session logs a trace and returns false, with no
        // listener call and no state change.
        if (!isValidLogin(result)) {
            AppLogger.logTrace(new RuntimeException("TRACE"), EMPTY_LOG_TAG, result);
            log("UserManager.login logResult invalid:" + result);
            return false;
        }

        log("UserManager.login start dispatchLogin");
        dispatch(PRE_LOGIN_DISPATCHER);
        log("UserManager.login end dispatchLogin");
        synchronized (this) {
            int lastUid = getUid();
            log("UserManager.login lastUid=" + lastUid + " model.uid=" + result.uid);
            // Clears only when a different real user was logged in. For example, lastUid 42 with a
            // new uid 7 clears user 42's profile, while logging in again as 42 keeps it.
            if (isValidUid(lastUid) && result.uid != lastUid) {
                userInfoCache.clear(lastUid);
                log("UserManager.login clear complete");
            }
            loginCache.save(result);
            log("UserManager.login set complete, " + loginCache.load());
        }
        dispatch(LOGIN_DISPATCHER);
        return true;
    }

    public void logout() {
        // Without a valid login this returns early, so no logout listener is called.
        if (!isLoggedIn()) {
            return;
        }

        dispatch(PRE_LOGOUT_DISPATCHER);
        synchronized (this) {
            // The uid is read inside the lock before anything is cleared, so the profile removed
            // belongs to the user being logged out.
            int uid = getUid();
            userInfoCache.clear(uid);
            loginCache.clear();
        }
        dispatch(LOGOUT_DISPATCHER);
    }

    public boolean isValidLogin(@Nullable LoginResultModel model) {
        return model != null
                && isValidUid(model.uid)
                && !TextUtils.isEmpty(model.session);
    }

    /**
     * Returns 0 when there is no valid login. The nested isLoggedIn and getLoginResult calls take
     * the same monitor again, which Java's reentrant locks allow.
     */
    public int getUid() {
        synchronized (this) {
            if (!isLoggedIn()) {
                return 0;
            }

            LoginResultModel result = getLoginResult();
            return result != null ? result.uid : 0;
        }
    }

    @Nullable
    public LoginResultModel getLoginResult() {
        synchronized (this) {
            return loginCache.load();
        }
    }

    /**
     * Also true when no login result is stored at all.
     */
    public boolean isVisitor() {
        return getLoginResult() == null || getLoginResult().isVisitor;
    }

    public boolean isValidUid(int uid) {
        return uid != 0;
    }

    public interface LogSink {
        void write(String log);
    }

    private static class UserInfoCache {

        private volatile UserModel userModel;

        /**
         * Drops the in-memory model and, for a non-zero uid, that user's stored profile.
         */
        void clear(int uid) {
            userModel = null;
            if (uid != 0) {
                ObjectCache.remove(storageKey(uid));
            }
        }

        private String storageKey(int uid) {
            return ObjectCache.getUserModelPath(uid);
        }
    }

    private static class LoginCache {

        private volatile LoginResultModel loginResult;

        /**
         * Tries the login-result path, then the user cache path, then the visitor path; the first
         * non-null result is kept in memory. A read error is ignored and leaves null, so the next
         * call tries disk again.
         */
        LoginResultModel load() {
            if (loginResult == null) {
                try {
                    loginResult = (LoginResultModel) ObjectCache.read(ObjectCache.getLoginResultPath(), LoginResultModel.class);
                    if (loginResult == null) {
                        loginResult = (LoginResultModel) ObjectCache.read(userKey(), LoginResultModel.class);
                    }
                    if (loginResult == null) {
                        loginResult = (LoginResultModel) ObjectCache.read(visitorKey(), LoginResultModel.class);
                    }
                } catch (Exception ignore) {
                }
            }
            return loginResult;
        }

        private String userKey() {
            return ObjectCache.getUserCachePath();
        }

        private String visitorKey() {
            return ObjectCache.getVisitorLoginResultPath();
        }

        void save(@NonNull LoginResultModel loginResult) {
            // Saving the same instance again skips the disk write.
            if (this.loginResult != null && this.loginResult == loginResult) {
                return;
            }

            this.loginResult = loginResult;
            // A visitor result also removes the regular login file so load cannot prefer an older
            // one. A regular result leaves the visitor file, which load reaches only when the
            // other two are missing.
            if (loginResult.isVisitor) {
                ObjectCache.write(visitorKey(), loginResult);
                ObjectCache.remove(ObjectCache.getLoginResultPath());
            } else {
                ObjectCache.write(ObjectCache.getLoginResultPath(), loginResult);
            }
        }

        /**
         * All three paths are removed so load has nothing left to fall back to.
         */
        void clear() {
            loginResult = null;
            ObjectCache.remove(visitorKey());
            ObjectCache.remove(userKey());
            ObjectCache.remove(ObjectCache.getLoginResultPath());
        }
    }

    private static class Placeholder {

    }
}
