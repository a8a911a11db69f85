/*
 * Lets the application start from the manifest against the backend server, then checks the
 * requests that startup sends. It also checks that the auto-track source info follows login and
 * logout. received searches the server's request log, and await runs the main looper until a
 * condition holds or about three seconds pass.
 */
package com.sytenia.yimi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Base64;

import com.quavatro.cyvozo.PrivacyAgreement;
import com.quavatro.cyvozo.autotrack.AutoTrackManager;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.http.IpAddressManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.BackendServer;

/** The app as the manifest starts it, against the backend stand-in; a sandbox of its own, so that no earlier test's uid is there. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.quavatro.cyvozo.autotrack")
public class StartupRequestsTest {
    private static final BackendServer SERVER = new BackendServer();

    @BeforeClass
    public static void startServer() throws Exception {
        SERVER.start();
    }

    @AfterClass
    public static void stopServer() {
        SERVER.stop();
    }

    /**
     * A null uid matches any request for the path, whatever its uid.
     */
    private static boolean received(String path, String uid) {
        for (Map<String, String> request : SERVER.requests()) {
            if (path.equals(request.get("path")) && (uid == null || uid.equals(request.get("uid")))) {
                return true;
            }
        }
        return false;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds of a 10 ms sleep and a looper idle, so callbacks posted to the main
        // thread get to run.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // On failure, the message lists every request the server saw.
        assertTrue(SERVER.requests().toString(), done.getAsBoolean());
    }

    private static String sourceInfo() {
        // The source info is Base64 text; decoding it gives the JSON string that the assertions
        // search.
        return new String(Base64.decode(AutoTrackManager.getInstance().getSourceInfo(), Base64.DEFAULT));
    }

    @Test
    public void startLoadsIpAndResourcesAndAutoTrackFollowsTheUser() throws Exception {
        await(() -> received("/ip/reflect", null) && received("/resource/rank", null) && received("/resource/verified", null));
        // The IP manager is expected to end up holding the loopback address that the server runs
        // on.
        await(() -> "127.0.0.1".equals(IpAddressManager.getInstance().getIp()));

        // Login comes after consent, as the privacy dialog gives it (Fresco's loader reads nativeLibraryDir).
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().nativeLibraryDir = app.getApplicationInfo().dataDir;
        PrivacyAgreement.agree();
        AppInitializer.initAfterConsent(app);
        LoginResultModel login = new LoginResultModel();
        login.uid = 42;
        login.session = "s42";
        UserManager.getInstance().login(login);
        assertTrue(sourceInfo(), sourceInfo().contains("\"uid\":\"42\""));
        await(() -> received("/log/upload", "42"));

        // Cleared so that the wait below can only be met by an upload sent after logout.
        SERVER.requests().clear();
        UserManager.getInstance().logout();
        assertTrue(sourceInfo(), sourceInfo().contains("\"uid\":\"0\""));
        await(() -> received("/log/upload", "0"));
    }
}
