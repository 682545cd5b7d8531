/*
 * Covers the jobs NewMain and its services run against the stubbed portal server: SSO re-login
 * from the web view, the quick menu grid built from served HTML, the push settings panel that
 * saves only changed switches, the restart alarm set when PersistentService is destroyed, and
 * ImageDownloader's icon cache. Sent requests are checked in the text log() returns. Asynchronous
 * work is awaited with AppTestSupport.idleUntil before anything is asserted. setUp stores close_f
 * as "y" after the reset and before any screen starts.
 */
package kr.ac.vallavo.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import kr.ac.vallavo.portal.common.CommonUtil;
import kr.ac.vallavo.portal.common.Const;
import kr.ac.vallavo.portal.common.ImageDownloader;
import kr.ac.vallavo.portal.retrofit.RetroFitAPIInterface;
import kr.ac.vallavo.portal.retrofit.RetroFitManager;
import kr.ac.vallavo.portal.service.PersistentService;
import kr.ac.vallavo.portal.service.RestartService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class PortalJobsTest {
    /**
     * This is fetched again in every setUp, after the reset.
     */
    private PotalApp app;

    @Before
    public void setUp() {
        AppTestSupport.reset();
        app = PotalApp.getAppContext();
        CommonUtil.setPref(app, "close_f", "y");
    }

    /**
     * Returns what stub answers for /log when given no body. Every check on sent requests in this
     * class searches this text.
     */
    private static String log() {
        return AppTestSupport.stub("/log", null);
    }

    @Test
    public void ssoReloginOnLoginPageStoresTheCookiesAndAWrongPasswordClearsThem() {
        AppTestSupport.pageLogin("portal-pass");
        NewMain main = AppTestSupport.startNewMain().get();
        WebView webview = NewMain.webview;
        // A portal page is loaded first, so the SSO login address below is reached from inside the
        // portal.
        webview.loadUrl("https://portal.campus.example/menu.page");

        // Routing the web view to the SSO login page starts the app's own re-login. That re-login
        // stores the session cookies and then loads the portal's login process page with isApp=0.
        shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, "https://portalsso.campus.example/login.ps");
        // Each stored cookie value is 32 characters long. Waiting on the length confirms that the
        // response was saved, not only that the request was sent.
        AppTestSupport.idleUntil(() -> CommonUtil.getPref(app, "evSSO").length() == 32);
        AppTestSupport.idleUntil(() -> shadowOf(webview).getLastLoadedUrl().endsWith("ssoLoginProcess.face?isApp=0"));

        assertEquals(32, CommonUtil.getPref(app, "evSSO").length());
        assertEquals(32, CommonUtil.getPref(app, "obSSO").length());
        assertEquals(32, CommonUtil.getPref(app, "InitechEamUHMAC_V42").length());
        // The logged POST shows the login carried the portal's login process page as its return
        // target.
        assertTrue(log().contains("POST /ssoProcess2.ps?returnURL=portal.campus.example/user/ssoLoginProcess.face?isApp=0 "));

        // A login with a wrong password must clear the stored cookies and the user id, leaving
        // empty strings.
        AppTestSupport.ssoLogin("wrong");
        assertEquals("", CommonUtil.getPref(app, "evSSO"));
        assertEquals("", CommonUtil.getPref(app, "InitechEamUID_V42"));
    }

    @Test
    public void quickMenuListBecomesTheGridWithIconsAndATapOpensTheLink() throws Exception {
        // The stub serves three menu entries, which ties the grid size checked below to the server
        // data.
        JsonArray served = RetroFitManager.getRetrofit("https://portal.example/").create(RetroFitAPIInterface.class)
                .getMobileMenuList().execute().body();
        assertEquals(3, served.size());

        AppTestSupport.login();
        NewMain main = AppTestSupport.startNewMain().get();
        // Opening the quick menu area and then handing the mobile list page, wrapped in head, body
        // and pre tags, to the JavaScript interface stands in for the page reporting its HTML to
        // the app.
        main.findViewById(R.id.bt_menubookArea_ll).performClick();
        String page;
        try (InputStream in = new URL("https://portal.campus.example/link/mobile/mobileList.face").openStream()) {
            page = "<head></head><body><pre>" + new String(in.readAllBytes(), StandardCharsets.UTF_8) + "</pre></body>";
        }
        main.new MyJavascriptInterface().getHtml(page);

        GridView grid = main.findViewById(R.id.grid_q);
        assertEquals(3, grid.getAdapter().getCount());
        View shuttle = grid.getAdapter().getView(0, null, grid);
        View library = grid.getAdapter().getView(1, null, grid);
        View calendar = grid.getAdapter().getView(2, null, grid);
        assertEquals("셔틀버스", ((TextView) shuttle.findViewById(R.id.row_tv)).getText().toString());
        // Icons are requested from linkicon by file name, and the row's drawable is set only after
        // that download completes.
        AppTestSupport.idleUntil(() -> log().contains("GET /linkicon?path=bus.png"));
        AppTestSupport.idleUntil(() -> ((ImageView) shuttle.findViewById(R.id.row_im)).getDrawable() != null);

        // An internal entry loads in the web view and hides the quick menu panel. An external
        // entry, the library, starts another activity through link.jsp with its target
        // URL-encoded.
        grid.performItemClick(calendar, 2, 0);
        assertEquals("https://portal.campus.example/portal/default/mobile/calendar.page", shadowOf(NewMain.webview).getLastLoadedUrl());
        assertEquals(View.GONE, main.findViewById(R.id.qmenue_lin).getVisibility());
        grid.performItemClick(library, 1, 0);
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().contains("link.jsp?u=https%3A%2F%2Flibrary.example.org%2Fm"));
    }

    @Test
    public void pushReceiveSwitchAndListSaveOnlyTheChangesAtTheServer() {
        AppTestSupport.ssoLogin("portal-pass");
        NewMain main = AppTestSupport.startNewMain().get();
        main.findViewById(R.id.bt_settingArea_ll).performClick();
        // The settings panel is inflated into the fragment's rootView, so its controls are looked
        // up there.
        View panel = main.mFrag_tab.rootView;
        View block = panel.findViewById(R.id.block_fl);
        // a click before the flag has arrived would flip "" instead
        AppTestSupport.idleUntil(() -> log().contains("selectRegFlg.do") && AppTestSupport.requestsDone());
        // The extra idle gives the switch image time to update after the last response.
        AppTestSupport.idleFor(200);
        // Before any click, the switch image must match the flag the server returned.
        assertEquals(R.drawable.bt_sw_l, shadowOf(block.getBackground()).getCreatedFromResId());

        // Turning the block switch on sends a save with notiCode "*" and regFlg "N", URL-encoded
        // in the log.
        block.performClick();
        AppTestSupport.idleUntil(() -> log().contains("%22notiCode%22%3A%22*%22%2C%22regFlg%22%3A%22N%22"));
        // While blocked, opening the receive configuration adds no view. The switch is then turned
        // back off before trying again.
        panel.findViewById(R.id.receiveconfig_fl).performClick();
        assertEquals(0, ((android.view.ViewGroup) panel.findViewById(R.id.setting_addviewArea_rl)).getChildCount());
        block.performClick();

        panel.findViewById(R.id.receiveconfig_fl).performClick();
        ListView categories = panel.findViewById(R.id.receive1List_lv);
        AppTestSupport.idleUntil(() -> categories.getAdapter().getCount() == 2);
        // Category rows show selected over total, so here 2 of the 3 items in the first category
        // are on.
        assertEquals("학사 (2/3)", ((TextView) AppTestSupport.row(categories, 0).findViewById(R.id.title_tv)).getText().toString());

        categories.performItemClick(AppTestSupport.row(categories, 0), 0, 0);
        ListView items = panel.findViewById(R.id.receive2List_lv);
        assertEquals("성적", ((TextView) AppTestSupport.row(items, 2).findViewById(R.id.title_tv)).getText().toString());
        // Toggling the third item and saving sends only that change, N0003 set to Y, not the whole
        // list.
        AppTestSupport.row(items, 2).findViewById(R.id.bt_black).performClick();
        panel.findViewById(R.id.receive_save_btn).performClick();
        AppTestSupport.idleUntil(() -> log().contains("updateNoticeUser.do json=%7B%22userId%22%3A%22student01%22%2C%22data%22%3A%5B%7B%22notiCode%22%3A%22N0003%22%2C%22regFlg%22%3A%22Y%22%7D%5D%7D"));
        AppTestSupport.idleUntil(() -> Const.saved_okko.equals("" + shadowOf(AppTestSupport.latestDialog()).getMessage()));
        AppTestSupport.confirm(AppTestSupport.latestDialog());
        // after a save the list is fetched again
        AppTestSupport.idleUntil(() -> log().split("selectNoctieUser.do", -1).length == 3 && AppTestSupport.requestsDone());
        AppTestSupport.idleFor(300);
        // After the second fetch, the first category counts 3 of 3.
        assertEquals("학사 (3/3)", ((TextView) AppTestSupport.row(categories, 0).findViewById(R.id.title_tv)).getText().toString());

        categories.performItemClick(AppTestSupport.row(categories, 1), 1, 0);
        AppTestSupport.row(items, 1).findViewById(R.id.bt_black).performClick();
        // Backing out twice with an unsaved toggle asks whether to save. Confirming sends only
        // N0102 set to Y and shows the saved notice again.
        panel.findViewById(R.id.back_tab).performClick();
        panel.findViewById(R.id.back_tab).performClick();
        assertEquals("변경된 내용이 존재합니다.\n저장 하시겠습니까?", shadowOf(AppTestSupport.latestDialog()).getMessage().toString());
        AppTestSupport.confirm(AppTestSupport.latestDialog());
        AppTestSupport.idleUntil(() -> log().contains("%22notiCode%22%3A%22N0102%22%2C%22regFlg%22%3A%22Y%22"));
        AppTestSupport.idleUntil(() -> Const.saved_okko.equals("" + shadowOf(AppTestSupport.latestDialog()).getMessage()));
        AppTestSupport.confirm(AppTestSupport.latestDialog());
        // After that save is confirmed, the settings area holds no added view.
        assertEquals(0, ((android.view.ViewGroup) panel.findViewById(R.id.setting_addviewArea_rl)).getChildCount());
    }

    /** The restart alarm, caught as soon as it is set (the host may fire a due one at once). */
    private static ShadowAlarmManager.ScheduledAlarm awaitAlarm(AlarmManager alarms) throws InterruptedException {
        // This polls up to 2000 times, 5 ms apart, which is roughly ten seconds. It returns null
        // if no alarm appears, and the caller then fails on the dereference.
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        for (int i = 0; i < 2000 && alarm == null; i++) {
            alarm = shadowOf(alarms).getNextScheduledAlarm();
            Thread.sleep(5);
        }
        return alarm;
    }

    @Test
    public void serviceRestartIsScheduledByPushstartAndRestartServiceStartsItAgain() throws Exception {
        AppTestSupport.login();
        // NewMain is reported as the top activity before the service starts.
        AppTestSupport.showTopActivity(app.getPackageName(), NewMain.class.getName());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

        ServiceController<PersistentService> service = Robolectric.buildService(PersistentService.class).create().startCommand(0, 1);
        // The test waits for Service_TCP so that destroy runs after the service has set up its
        // connection.
        AppTestSupport.idleUntil(() -> PersistentService.Service_TCP != null);
        long before = System.currentTimeMillis();
        service.destroy();
        ShadowAlarmManager.ScheduledAlarm soon = awaitAlarm(alarms);
        // With push on, the restart is due within a minute of destroy. Sending its operation
        // starts PersistentService again.
        assertTrue(soon.getTriggerAtMs() - before < 60000);
        soon.operation.send();
        AppTestSupport.idleFor(50);
        assertEquals(PersistentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Serving pushstart "off" from /version changes the next restart. The first alarm is
        // cancelled so awaitAlarm can only find the new one.
        AppTestSupport.stub("/version", "{\"pushstart\":\"off\"}");
        alarms.cancel(soon.operation);
        ServiceController<PersistentService> again = Robolectric.buildService(PersistentService.class).create().startCommand(0, 1);
        // The 3.2 seconds give the new service time to read the version response before it is
        // destroyed.
        AppTestSupport.idleFor(3200);
        long now = System.currentTimeMillis();
        again.destroy();
        ShadowAlarmManager.ScheduledAlarm later = awaitAlarm(alarms);
        // The later alarm is more than 29 minutes out and targets RestartService instead of
        // PersistentService.
        assertTrue(later.getTriggerAtMs() - now > 29 * 60000);
        assertEquals(RestartService.class.getName(), shadowOf(later.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void imageDownloaderLoadsAnIconOncePerViewAndCachesIt() {
        LruCache cache = CommonUtil.getLru(app);
        ImageView icon = new ImageView(app);
        ImageDownloader downloader = new ImageDownloader(cache, "bus", app);

        // Two downloads for the same view and key must send one request. Splitting the log on that
        // request yields two parts, so subtracting one gives 1.
        downloader.download("bus.png", icon);
        downloader.download("bus.png", icon);
        AppTestSupport.idleUntil(() -> icon.getDrawable() instanceof BitmapDrawable);

        // The bitmap is cached under the key passed to the constructor, "bus", not under the file
        // name.
        assertNotNull(CommonUtil.getBitmapFromMemCache("bus", cache));
        assertEquals(1, log().split("GET /linkicon\\?path=bus.png", -1).length - 1);
    }
}
