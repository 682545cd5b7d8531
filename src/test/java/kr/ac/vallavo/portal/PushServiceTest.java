/*
 * Tests PersistentService's push connection against a stub broker whose commands appear in the
 * /log text. It covers login, the unread download with receipts, pushed messages, forced logout, a
 * lost connection, sleep modes and AIDL requests from the app. connect() uses
 * AppTestSupport.connect and then reads NewMain.instance, so main is valid only after that call.
 * setUp stores close_f as "y" and shows NewMain as the top activity, and tests that need the app
 * in the background switch the top activity to the launcher.
 */
package kr.ac.vallavo.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import com.google.firebase.iid.FirebaseInstanceId;

import kr.ac.vallavo.portal.common.CommonUtil;
import kr.ac.vallavo.portal.common.Const;
import kr.ac.vallavo.portal.service.PersistentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    /**
     * A pushed message in the broker's JSON form, with Korean and English names and content. Its
     * notiCd, N0002, is checked in the stored list, and its Korean content is checked in the
     * toast.
     */
    private static final String NEWS = "{\"svcCd\":\"S0001\",\"notiCd\":\"N0002\",\"notiKorNm\":\"교무처\",\"notiEngNm\":\"Registrar\","
            + "\"content\":\"휴강 안내\",\"contentEng\":\"Class cancelled\",\"cateKorName\":\"학사\",\"cateEngName\":\"Academic\"}";

    private PotalApp app;
    private NewMain main;
    /**
     * This is set by connect or by a test that builds the service itself. stopped() reads it, so
     * it must be set before stopped is polled.
     */
    private ServiceController<PersistentService> service;

    @Before
    public void setUp() {
        AppTestSupport.reset();
        app = PotalApp.getAppContext();
        CommonUtil.setPref(app, "close_f", "y");
        AppTestSupport.showTopActivity(app.getPackageName(), NewMain.class.getName());
    }

    /** The service's login download may still run; it ends here, not in the next test. */
    @After
    public void tearDown() {
        AppTestSupport.settle();
    }

    private static String log() {
        return AppTestSupport.stub("/log", null);
    }

    private void connect() {
        service = AppTestSupport.connect();
        main = NewMain.instance;
    }

    /**
     * This is true once the service has stopped itself, as recorded by Robolectric's service
     * shadow.
     */
    private boolean stopped() {
        return shadowOf(service.get()).isStoppedBySelf();
    }

    /** Ten minutes pass for the shutdown check (it compares the wall clock). */
    private void tenMinutesPass() throws ReflectiveOperationException {
        // Lowering the private checkLimitTime to 2 lets the shutdown check's limit pass within the
        // 5.1 seconds idled next, instead of the real wait.
        Field limit = PersistentService.class.getDeclaredField("checkLimitTime");
        limit.setAccessible(true);
        limit.setLong(service.get(), 2);
        AppTestSupport.idleFor(5100);
    }

    private void sleepMode(String mode) {
        // Storing the preference alone does nothing. The service reloads it only when asked
        // through requestService, and the short idle lets that request arrive.
        CommonUtil.setPref(app, "SLEEP_MODE", mode);
        app.requestService("loadSleepMode");
        AppTestSupport.idleFor(100);
    }

    @Test
    public void withoutAnAccountTheServiceStops() {
        // The service is built directly with no login, so it must stop itself without ever sending
        // a broker login.
        service = Robolectric.buildService(PersistentService.class).create().startCommand(0, 1);

        AppTestSupport.idleUntil(this::stopped);
        assertFalse(log().contains("BROKER LOGIN"));
    }

    @Test
    public void anUnknownSessionFailsThePushLoginAndLogsOut() {
        // Here the push login fails, so the service must stop, isConnecting must end false, and
        // uflag must become "n".
        AppTestSupport.login();
        main = AppTestSupport.startNewMain().get();
        service = AppTestSupport.runService();

        AppTestSupport.idleUntil(this::stopped);
        assertFalse(PersistentService.isConnecting);
        assertEquals("n", CommonUtil.getPref(app, "uflag"));
    }

    @Test
    public void loginDownloadsUnreadMessagesWithReceiptsAndTellsOnce() {
        connect();

        // The receipt for the first unread message is the last step of the login sequence.
        AppTestSupport.idleUntil(() -> log().contains("BROKER RECEIPT student01 0000000001"));
        AppTestSupport.idleUntil(() -> main.mFrag_tab.messageItems != null);
        assertEquals("2학기 수강 신청이 시작되었습니다..", decoded(main));
        // The lazy regex keeps the four commands only if they occur in this order. If any is
        // missing or out of order, replaceAll leaves the whole log and the assert fails.
        String order = log().replaceAll("(?s).*?(BROKER LOGIN).*?(BROKER GET_NEW_MSG_CNT).*?(BROKER GET_NEW_MSG ).*?(BROKER RECEIPT).*", "$1,$2,$3,$4");
        assertEquals("BROKER LOGIN,BROKER GET_NEW_MSG_CNT,BROKER GET_NEW_MSG ,BROKER RECEIPT", order);
        // Exactly one toast is shown for the whole batch, along with a badge broadcast carrying
        // count 1.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(Const.recive_Msg_ko, ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
                "android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction()) && i.getIntExtra("badge_count", -1) == 1));
    }

    @Test
    public void theLaunchsPushTokenIsTheDeviceIdOfThePushLoginAndTheReceipts() {
        // Running the intro screen first obtains the push token that the later broker login and
        // receipts must carry.
        CommonUtil.setPref(app, "isBeforeRun", "n");
        CommonUtil.setPref(app, "firstInstalled", "OK");
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        AppTestSupport.idleUntil(() -> shadowOf(intro).getNextStartedActivity() != null);
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();

        connect();

        AppTestSupport.idleUntil(() -> log().contains("BROKER RECEIPT student01 0000000001 " + token));
        // In the login line, the token follows a letter A at the end of the line.
        assertTrue(log().matches("(?s).*BROKER LOGIN [^\\n]*A" + token + "\\n.*"));
    }

    /** The stored text, as the message list decodes it (the download adds a full stop). */
    private static String decoded(NewMain main) {
        // The first stored message's content is URL-encoded, so it is decoded as UTF-8 before
        // comparing.
        return URLDecoder.decode(main.mFrag_tab.messageItems.get(0).get("content").toString(), StandardCharsets.UTF_8);
    }

    @Test
    public void noToastWhenPopupsAreOff() {
        // With notipop set to "n", the download still completes with receipts. The idle below
        // gives a late toast time to appear before the count is checked.
        CommonUtil.setPref(app, "notipop", "n");
        connect();

        AppTestSupport.idleUntil(() -> log().contains("BROKER RECEIPT student01 0000000001"));
        AppTestSupport.idleFor(300);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void aPushedMessageIsStoredReceiptedAndShown() {
        connect();
        // Waiting for the download's toast first makes the pushed message the second stored entry.
        AppTestSupport.idleUntil(() -> ShadowToast.shownToastCount() == 1);

        // stub returns the sequence number the broker assigns to the pushed message, and the
        // receipt must echo it.
        String seq = AppTestSupport.stub("/message?user=student01", NEWS);

        AppTestSupport.idleUntil(() -> log().contains("BROKER RECEIPT student01 " + seq));
        // The new message is stored at the front of the list and shown both as a toast and as a
        // notification.
        AppTestSupport.idleUntil(() -> main.mFrag_tab.messageItems != null && main.mFrag_tab.messageItems.size() == 2);
        assertEquals("N0002", main.mFrag_tab.messageItems.get(0).get("notiCd"));
        assertEquals("휴강 안내", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(Const.recive_Msg_ko, shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.title"));
    }

    @Test
    public void aForcedLogoutMessageLogsTheUserOut() {
        connect();

        // Service code S0000 with notice A0000 must stop the service, close main and empty the
        // stored id.
        AppTestSupport.stub("/message?user=student01", "{\"svcCd\":\"S0000\",\"notiCd\":\"A0000\",\"notiKorNm\":\"\",\"notiEngNm\":\"\"}");

        AppTestSupport.idleUntil(this::stopped);
        assertTrue(main.isFinishing());
        assertEquals("", CommonUtil.getPref(app, "id"));
        assertFalse(PersistentService.isConnecting);
    }

    @Test
    public void aLostConnectionLogsOutAndTheIconFollows() {
        connect();
        View messageButton = main.findViewById(R.id.bt_message_rl);
        // Before the loss, the message button and tab icon show their connected images and the
        // black list accepts clicks.
        AppTestSupport.idleUntil(() -> shadowOf(messageButton.getBackground()).getCreatedFromResId() == R.drawable.message_bt_selector);
        assertEquals(R.drawable.bg_tab_icon_message, shadowOf(Main_Tab.msg_im_bg.getBackground()).getCreatedFromResId());
        assertTrue(main.mFrag_tab.black_list.isClickable());

        // Stubbing a disconnect for the user drops the connection. The service stops, netclose
        // becomes "y", and both icons change to their other images.
        AppTestSupport.stub("/disconnect?user=student01", "");

        AppTestSupport.idleUntil(this::stopped);
        assertEquals("y", CommonUtil.getPref(app, "netclose"));
        AppTestSupport.idleUntil(() -> shadowOf(messageButton.getBackground()).getCreatedFromResId() == R.drawable.message_bt_unre_selector);
        assertEquals(R.drawable.icon_tab_unre, shadowOf(Main_Tab.msg_im_bg.getBackground()).getCreatedFromResId());
    }

    @Test
    public void theAppTellsTheRunningServiceOverAidl() {
        connect();
        // Clearing the log makes the request counts below start from zero.
        ShadowLog.clear();

        // The sleep button sends loadSleepMode to the service over AIDL, and each request the
        // service receives is logged under the tag asdf.
        main.mFrag_tab.rootView.findViewById(R.id.sleep2_btn).performClick();
        AppTestSupport.idleFor(100);

        long received = sleepModeRequestsReceived();
        assertTrue(received > 0);
        // more requests than the old queue of five, all made before the service binds again
        for (int i = 0; i < 6; i++) app.requestService("loadSleepMode");
        AppTestSupport.idleFor(100);
        // All six requests must be received, with none dropped.
        assertEquals(received + 6, sleepModeRequestsReceived());
    }

    private static long sleepModeRequestsReceived() {
        // This counts only log lines with exactly this text, so any change to the service's
        // message breaks the count.
        return ShadowLog.getLogsForTag("asdf").stream().filter(l -> l.msg.equals("서비스 app -> service event msg loadSleepMode")).count();
    }

    @Test
    public void aSecondStartWhileTheFirstStillConnectsConnectsOnce() {
        AppTestSupport.ssoLogin("portal-pass");
        main = AppTestSupport.startNewMain().get();
        service = AppTestSupport.runService();
        // The second start arrives while the first is still connecting, and only one start() log
        // line may appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        service.startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        AppTestSupport.idleUntil(() -> PersistentService.isConnecting);
        assertEquals(1, ShadowLog.getLogsForTag("asdf").stream().filter(l -> l.msg.equals("서비스 start() 실행 ")).count());
    }

    @Test
    public void alwaysSleepShutsTheServiceDownTenMinutesIntoTheBackgroundWithoutRestart() throws Exception {
        connect();
        // With the launcher on top, the app counts as being in the background.
        AppTestSupport.showTopActivity("com.android.launcher", "com.android.launcher.Home");

        sleepMode("ALWAYS_SLEEP");
        AppTestSupport.idleFor(5100);
        // After 5.1 seconds the real limit has not yet passed, so the service is still running.
        assertFalse(stopped());
        tenMinutesPass();
        assertTrue(stopped());

        // Destroying the service after a sleep shutdown must leave no restart alarm scheduled.
        service.destroy();
        AppTestSupport.idleFor(500);
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void normalCancelsTheShutdownAndNightSleepWaitsForTheNightAlarm() throws Exception {
        connect();
        AppTestSupport.showTopActivity("com.android.launcher", "com.android.launcher.Home");
        sleepMode("ALWAYS_SLEEP");
        // Switching to NORMAL before the limit passes cancels the pending shutdown, so it never
        // happens.
        sleepMode("NORMAL");
        tenMinutesPass();
        assertFalse(stopped());

        AppTestSupport.showTopActivity(app.getPackageName(), NewMain.class.getName());
        // With a window from 00:00 to 23:59, NIGHT_SLEEP schedules an alarm whose intent has the
        // action NIGHT_ALRAM.
        CommonUtil.setPref(app, "onTime", "00:00");
        CommonUtil.setPref(app, "offTime", "23:59");
        sleepMode("NIGHT_SLEEP");
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent night = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("NIGHT_ALRAM", night.getAction());

        // Moving onTime to 23:59 and then sending screen-off and the night alarm makes the
        // ten-minute shutdown apply again.
        CommonUtil.setPref(app, "onTime", "23:59");
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(night);
        AppTestSupport.idleFor(5100);
        assertFalse(stopped());
        tenMinutesPass();
        assertTrue(stopped());
    }
}
