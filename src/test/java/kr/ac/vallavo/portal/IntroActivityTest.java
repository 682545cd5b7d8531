/*
 * Robolectric tests that drive IntroActivity through its start-up branches: server outage, first
 * install, later runs with and without a PIN lock, a newer server version, push turned off, a
 * rooted device and no network. One more test checks that the HTTP client's log hides cookie
 * values. Each test first resets shared app state. It then sets preferences, stubbed paths,
 * packages or connectivity before building the activity, because IntroActivity reads them while it
 * starts. Results are read from the started intents and the latest dialog, and confirming that
 * dialog must leave the activity finishing.
 */
package kr.ac.vallavo.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import kr.ac.vallavo.portal.common.CommonUtil;
import kr.ac.vallavo.portal.common.Const;
import kr.ac.vallavo.portal.retrofit.RetroFitAPIInterface;
import kr.ac.vallavo.portal.retrofit.RetroFitManager;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
    private Context app;

    @Before
    public void setUp() {
        // Clearing shared state before each test stops preferences and stubs left by an earlier
        // test from changing which start-up branch is taken.
        AppTestSupport.reset();
        app = PotalApp.getAppContext();
    }

    private static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the predicate stores it in the
        // one-element array. The lambda cannot assign a local, and a second call would return the
        // following intent or null.
        AppTestSupport.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static String waitForDialog() {
        AppTestSupport.idleUntil(() -> AppTestSupport.latestDialog() != null);
        // Reads the message of the dialog that idleUntil saw appear, so callers compare the text
        // the user would be shown.
        return shadowOf(AppTestSupport.latestDialog()).getMessage().toString();
    }

    @Test
    public void showsVersionAndMaintenanceNoticeWhenPortalDoesNotAnswer() {
        // With "on" served for the outage path, the intro must end on the maintenance dialog, and
        // confirming that dialog closes the activity.
        AppTestSupport.stub("/outage", "on");
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();

        assertEquals("Ver 1.0", ((TextView) intro.findViewById(R.id.tv_version)).getText().toString());
        assertEquals(Const.Maintenance_ko, waitForDialog());
        AppTestSupport.confirm(AppTestSupport.latestDialog());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void firstInstallSavesTheAppInfoAndShowsTheGuide() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();

        // A first run with fresh preferences goes to the guide, stores the default on and off
        // times and the welcome text, and marks the install with "OK".
        assertEquals(AppGuideActivity.class.getName(), nextStarted(intro).getComponent().getClassName());
        assertEquals("09:00", CommonUtil.getPref(app, "onTime"));
        assertEquals("21:00", CommonUtil.getPref(app, "offTime"));
        assertEquals("캠퍼스 포털 앱에 오신 것을 환영합니다.", CommonUtil.getPref(app, "content"));
        assertEquals("OK", CommonUtil.getPref(app, "firstInstalled"));
        // Both the token line logged under the tag asdf and the POST to the version page must have
        // happened during this single start.
        assertTrue(ShadowLog.getLogsForTag("asdf").stream().anyMatch(l -> l.msg.startsWith("InstanceID Token :")));
        assertTrue(AppTestSupport.stub("/log", null).contains("POST /version.html"));
    }

    @Test
    public void sessionCookiesStayOutOfTheHttpLog() throws Exception {
        List<String> httpLog = new ArrayList<>();
        Logger okhttp = Logger.getLogger("okhttp3.OkHttpClient");
        // Collects every message published to the logger fetched above; the assertions look only
        // at what reaches this list.
        Handler record = new Handler() {
            @Override public void publish(LogRecord r) { httpLog.add(r.getMessage()); }
            @Override public void flush() { }
            @Override public void close() { }
        };
        okhttp.addHandler(record);
        MockWebServer server = new MockWebServer();
        // One queued response is enough for the single getDefaultAppInfo call. Its Set-Cookie
        // value and the cookie passed to getRetrofit both contain "secret", so one substring check
        // covers the sent and the received cookie.
        server.enqueue(new MockResponse().setBody("{}").addHeader("Set-Cookie", "JSESSIONID=server-secret"));
        server.start();
        try {
            RetroFitManager.getRetrofit(server.url("/").toString(), "evSSOCookie=app-secret")
                    .create(RetroFitAPIInterface.class).getDefaultAppInfo().execute();
        } finally {
            server.shutdown();
            // The handler was added to a process-wide logger, so removing it in finally keeps
            // later tests from appending to this list.
            okhttp.removeHandler(record);
        }

        // The received Set-Cookie header must still appear in the log, but only in the masked form
        // the test expects.
        assertTrue(httpLog.contains("Set-Cookie: ██"));
        assertFalse(httpLog.stream().anyMatch(line -> line.contains("secret")));
    }

    @Test
    public void laterRunsOpenLoginAndWithPinTheLockFirst() {
        // An isBeforeRun of "n" together with a firstInstalled of "OK" makes this a later run,
        // which must open UnifiedLoginActivity directly.
        CommonUtil.setPref(app, "isBeforeRun", "n");
        CommonUtil.setPref(app, "firstInstalled", "OK");
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertEquals(UnifiedLoginActivity.class.getName(), nextStarted(intro).getComponent().getClassName());

        // With pin set to "y", the same start opens PasswordActivity first. The login screen
        // starts only after that screen returns RESULT_OK, and the intro then finishes.
        CommonUtil.setPref(app, "pin", "y");
        IntroActivity locked = Robolectric.buildActivity(IntroActivity.class).setup().get();
        Intent lock = nextStarted(locked);
        assertEquals(PasswordActivity.class.getName(), lock.getComponent().getClassName());
        shadowOf(locked).receiveResult(lock, Activity.RESULT_OK, null);
        // nextStarted already took the lock intent, so this call returns the intent started in
        // answer to the result.
        assertEquals(UnifiedLoginActivity.class.getName(), shadowOf(locked).getNextStartedActivity().getComponent().getClassName());
        assertTrue(locked.isFinishing());
    }

    @Test
    public void newerServerVersionAsksToUpdateFromTheStore() {
        // A server version of "2.5" is treated as newer than the "Ver 1.0" the intro shows, so the
        // store dialog appears. Confirming it opens the store page for the app's package.
        AppTestSupport.stub("/version", "{\"appversion\":\"2.5\"}");
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();

        assertEquals(Const.ST_Message_ko, waitForDialog());
        AppTestSupport.confirm(AppTestSupport.latestDialog());
        assertEquals("market://details?id=com.example.portal", shadowOf(intro).getNextStartedActivity().getDataString());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void pushOffOpensTheMaintenancePage() {
        // A pushstart of "off" sends the intro to the maintenance web page rather than to a
        // dialog.
        AppTestSupport.stub("/version", "{\"pushstart\":\"off\"}");
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();

        assertEquals("https://portal.example/NewMaintenance.html", nextStarted(intro).getDataString());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void rootedDeviceIsRefused() {
        // Installing this package into the shadow package manager makes IntroActivity refuse the
        // device as rooted, as the dialog text checked below shows.
        PackageInfo magisk = new PackageInfo();
        magisk.packageName = "com.topjohnwu.magisk";
        shadowOf(app.getPackageManager()).installPackage(magisk);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();

        assertTrue(waitForDialog().startsWith("본 기기는 Rooting된 기기로 판명되어"));
        AppTestSupport.confirm(AppTestSupport.latestDialog());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void noNetworkShowsTheErrorAndCloses() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing both the Wi-Fi and the mobile entries leaves the shadow connectivity manager
        // with no network.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // Only create() runs here, and the dialog is read without idling, so the network check
        // must happen during onCreate.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).create().get();

        assertEquals(Const.NetworkError_ko, shadowOf(AppTestSupport.latestDialog()).getMessage().toString());
        AppTestSupport.confirm(AppTestSupport.latestDialog());
        assertTrue(intro.isFinishing());
    }
}
