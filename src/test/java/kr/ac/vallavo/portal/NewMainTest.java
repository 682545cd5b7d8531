/*
 * Robolectric tests for NewMain, the screen around the portal web view. They cover bottom-bar
 * labels and actions, the URL rules of its WebViewClient, resource loading and downloads, page
 * dialogs, the file chooser, exiting on a second back press, load errors, the first-run help
 * overlay and the PIN lock after leaving the app. Every test logs in, keeps the help overlay
 * closed through close_f and reports NewMain as the package's top activity before starting the
 * screen. Results are read from the shadow web view's last loaded URL, started intents, dialogs,
 * toasts and notifications.
 */
package kr.ac.vallavo.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.util.concurrent.atomic.AtomicReference;

import kr.ac.vallavo.portal.common.CommonUtil;
import kr.ac.vallavo.portal.common.Const;
import kr.ac.vallavo.portal.common.yutil.KisaSeedCBC;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class NewMainTest {
    private Context app;

    @Before
    public void setUp() {
        AppTestSupport.reset();
        app = PotalApp.getAppContext();
        AppTestSupport.login();
        CommonUtil.setPref(app, "close_f", "y");
        // The PIN tests change the reported top activity to act out leaving and returning to the
        // app, so each test starts with NewMain on top.
        AppTestSupport.showTopActivity(app.getPackageName(), NewMain.class.getName());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent next(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call moves on to the next
        // started activity. Tests also call it just to skip intents they do not check.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void bottomBarLabelsFollowTheLanguage() {
        NewMain korean = AppTestSupport.startNewMain().get();
        // Default preferences give Korean labels; setting lang to "n" makes a new NewMain use
        // English ones.
        assertEquals("소식", text(korean, R.id.bt_messageTitle_tv));
        assertEquals("연락처", text(korean, R.id.contactsTitle_tv));
        assertEquals("설정", text(korean, R.id.bt_settingTitle_tv));

        CommonUtil.setPref(app, "lang", "n");
        NewMain english = AppTestSupport.startNewMain().get();
        assertEquals("Message", text(english, R.id.bt_messageTitle_tv));
        assertEquals("Prev", text(english, R.id.bt_prviewTitle_tv));
        assertEquals("Menu", text(english, R.id.bt_menubookTitle_tv));
    }

    @Test
    public void barAreasDoWhatTheirMenuSays() {
        NewMain main = AppTestSupport.startNewMain().get();
        ShadowWebView web = shadowOf(NewMain.webview);
        View drawer = main.findViewById(R.id.left_rl);
        // Starting NewMain loads the SSO login-process page with isApp=0, and the home area
        // reloads that same address at the end.
        assertEquals("https://portal.campus.example//user/ssoLoginProcess.face?isApp=0", web.getLastLoadedUrl());

        main.findViewById(R.id.contacts_ll).performClick();
        assertEquals("https://portal.campus.example/portal/default/mobile/contact.page", web.getLastLoadedUrl());

        main.findViewById(R.id.bt_menubookArea_ll).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.qmenue_lin).getVisibility());
        // Back with the quick menu open only closes the menu and does not show the exit toast.
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.qmenue_lin).getVisibility());

        main.findViewById(R.id.bt_messageArea_ll).performClick();
        // The message area selects tab 0 and opens the left drawer; bak_tabs closes the drawer
        // again.
        assertEquals(0, main.mFrag_tab.TAB_MENU);
        assertEquals(View.VISIBLE, drawer.getVisibility());
        main.findViewById(R.id.bak_tabs).performClick();
        assertEquals(View.GONE, drawer.getVisibility());

        main.findViewById(R.id.bt_settingArea_ll).performClick();
        // The setting area selects tab 1 and shows its setting view inside the same drawer.
        assertEquals(1, main.mFrag_tab.TAB_MENU);
        assertEquals(View.VISIBLE, main.findViewById(R.id.setting_view).getVisibility());
        assertEquals(View.VISIBLE, drawer.getVisibility());

        // goBack runs only when the view can go back, so the shadow is told it can before Prev is
        // pressed.
        web.setCanGoBack(true);
        main.findViewById(R.id.bt_prviewArea_ll).performClick();
        assertEquals(1, web.getGoBackInvocations());

        main.findViewById(R.id.bt_homeArea_ll).performClick();
        assertEquals("https://portal.campus.example//user/ssoLoginProcess.face?isApp=0", web.getLastLoadedUrl());
    }

    @Test
    public void linksFollowTheUrlRules() {
        NewMain main = AppTestSupport.startNewMain().get();
        WebView webview = NewMain.webview;
        WebViewClient client = shadowOf(webview).getWebViewClient();
        // Mixed content is never allowed, so portal pages cannot load http resources.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webview.getSettings().getMixedContentMode());

        // The client handles tel: links itself and returns true. Without CALL_PHONE it first asks
        // for that permission with PERMISSIONS_CALL.
        assertTrue(client.shouldOverrideUrlLoading(webview, "tel:0421234567"));
        assertEquals(NewMain.PERMISSIONS_CALL, shadowOf(main).getLastRequestedPermission().requestCode);
        // Robolectric records the permission request as a started activity; next() takes it off
        // the queue so the later call sees the dial intent.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next(main).getAction());
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        client.shouldOverrideUrlLoading(webview, "tel:0421234567");
        // Once CALL_PHONE is granted, the same link starts ACTION_DIAL.
        assertEquals(Intent.ACTION_DIAL, next(main).getAction());

        client.shouldOverrideUrlLoading(webview, "mailto:help@campus.example");
        assertEquals(Intent.ACTION_SENDTO, next(main).getAction());

        client.shouldOverrideUrlLoading(webview, "https://search.campus.example/find?q=bus");
        // These two links are loaded in the app with isApp=0 added: after "&" when the URL already
        // has a query, after "?" when it has none.
        assertEquals("https://search.campus.example/find?q=bus&isApp=0", shadowOf(webview).getLastLoadedUrl());

        client.shouldOverrideUrlLoading(webview, "https://board.example.org/notice");
        assertEquals("https://board.example.org/notice?isApp=0", shadowOf(webview).getLastLoadedUrl());

        // A portal page makes the method return false and is still recorded as the last loaded
        // URL.
        assertFalse(client.shouldOverrideUrlLoading(webview, "https://portal.campus.example/menu.page"));
        assertEquals("https://portal.campus.example/menu.page", shadowOf(webview).getLastLoadedUrl());

        // "portal" in another site's address does not make it the portal
        client.shouldOverrideUrlLoading(webview, "https://library.example.org/portal/seat");
        // The last loaded URL is unchanged, so this link was not loaded in the app. It is opened
        // instead through the portal's link.jsp, with the whole address percent-encoded in u.
        assertEquals("https://portal.campus.example/menu.page", shadowOf(webview).getLastLoadedUrl());
        assertTrue(next(main).getDataString().startsWith("https://portal.campus.example//statics/link.jsp?u=https%3A%2F%2Flibrary.example.org%2Fportal"));

        client.shouldOverrideUrlLoading(webview, "https://library.example.org/seat");
        Intent link = next(main);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // An outside link also carries the parameters c to c6, and only c and c1 have values here.
        assertEquals("https://portal.campus.example//statics/link.jsp?u=https%3A%2F%2Flibrary.example.org%2Fseat"
                + "&c=ev-token&c1=uid42&c2=&c3=&c4=&c5=&c6=", link.getDataString());

        // This maintenance page is not loaded; it shows the maintenance dialog, and confirming
        // that dialog closes NewMain.
        client.shouldOverrideUrlLoading(webview, "https://www.campus.example/wmaintenance.html");
        assertEquals(Const.Maintenance_ko, shadowOf(AppTestSupport.latestDialog()).getMessage().toString());
        AppTestSupport.confirm(AppTestSupport.latestDialog());
        assertTrue(main.isFinishing());
    }

    @Test
    public void resourcesOpenPreviewOrDownloadAndOtherSitesGoThroughLink() {
        NewMain main = AppTestSupport.startNewMain().get();
        WebView webview = NewMain.webview;
        WebViewClient client = shadowOf(webview).getWebViewClient();

        // A cmd=preview resource opens WebViewAct with the URL in its site extra.
        client.onLoadResource(webview, "https://portal.campus.example/fileMngr?cmd=preview&id=9");
        Intent preview = next(main);
        assertEquals(WebViewAct.class.getName(), preview.getComponent().getClassName());
        assertEquals("https://portal.campus.example/fileMngr?cmd=preview&id=9", preview.getStringExtra("site"));

        // A cmd=down resource is loaded in the hidden web view, whose download listener the next
        // test drives.
        client.onLoadResource(webview, "https://portal.campus.example/fileMngr?cmd=down&id=9");
        assertEquals("https://portal.campus.example/fileMngr?cmd=down&id=9",
                shadowOf((WebView) main.findViewById(R.id.hidden_wv)).getLastLoadedUrl());

        // A resource on another host goes through link.jsp with only the c parameter, here
        // ob-token rather than the token that links carry.
        client.onLoadResource(webview, "https://cdn.example.org/app.js");
        assertEquals("https://portal.campus.example//statics/link.jsp?u=https%3A%2F%2Fcdn.example.org%2Fapp.js&c=ob-token",
                next(main).getDataString());
    }

    @Test
    public void downloadWaitsForStoragePermissionThenTellsWhenDone() {
        NewMain main = AppTestSupport.startNewMain().get();
        WebView hidden = main.findViewById(R.id.hidden_wv);
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        String url = "https://portal.campus.example/fileMngr?cmd=down&id=9";

        // Without storage permission the download is not enqueued; NewMain asks for the permission
        // with PERMISSIONS_EXTERNAL_STORAGE instead.
        shadowOf(hidden).getDownloadListener().onDownloadStart(url, "ua", "attachment; filename=report.pdf", "application/pdf", 10);
        assertEquals(0, shadowOf(downloads).getRequestCount());
        assertEquals(NewMain.PERMISSIONS_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestCode);

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(hidden).getDownloadListener().onDownloadStart(url, "ua", "attachment; filename=report.pdf", "application/pdf", 10);
        // With both storage permissions granted, the same call enqueues one request titled with
        // the file name from Content-Disposition.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals("report.pdf", shadowOf(request).getTitle().toString());
        // Each download also starts an activity, and next() drains it so the final check sees only
        // the intent started on completion.
        next(main);
        // The quotes and the trailing semicolon are stripped, so the title is notes.txt, and the
        // passed MIME type is kept on the request.
        shadowOf(hidden).getDownloadListener().onDownloadStart(url, "ua", "attachment; filename=\"notes.txt\";", "text/plain", 10);
        assertEquals("notes.txt", shadowOf(shadowOf(downloads).getRequest(1)).getTitle().toString());
        assertEquals("text/plain", shadowOf(shadowOf(downloads).getRequest(1)).getMimeType());
        next(main);

        // The completion broadcast makes NewMain toast download_okko and open the downloads list;
        // idleFor lets the receiver run first.
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        AppTestSupport.idleFor(100);
        assertEquals(Const.download_okko, ShadowToast.getTextOfLatestToast());
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, next(main).getAction());
    }

    @Test
    public void pageDialogsChooserAndContextMenuDownload() {
        NewMain main = AppTestSupport.startNewMain().get();
        WebView webview = NewMain.webview;

        AtomicReference<Boolean> confirmed = new AtomicReference<>(false);
        // The receiver given to JsResult runs when the result is completed, so confirmed turns
        // true only after the alert dialog's button finishes the JsResult.
        shadowOf(webview).getWebChromeClient().onJsAlert(webview, "u", "Saved.", new JsResult(r -> confirmed.set(true)) { });
        assertEquals("Saved.", shadowOf(AppTestSupport.latestDialog()).getMessage().toString());
        AppTestSupport.confirm(AppTestSupport.latestDialog());
        assertTrue(confirmed.get());

        // chosen is preset to an empty array so the test can see a cancelled chooser replace it
        // with null.
        AtomicReference<Uri[]> chosen = new AtomicReference<>();
        shadowOf(webview).getWebChromeClient().onShowFileChooser(webview, chosen::set, null);
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        chosen.set(new Uri[0]);
        // Cancelling the GET_CONTENT request must pass null to the callback, which tells the page
        // that no file was picked.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertNull(chosen.get());

        String file = "https://portal.campus.example/fileMngr?cmd=down&id=4";
        // The hit test makes the long-pressed element an anchor to a download URL, and menu item 1
        // loads that URL into the main web view.
        shadowOf(webview).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, file));
        ContextMenuBuilder menu = new ContextMenuBuilder(main);
        main.onCreateContextMenu(menu, webview, null);
        main.onContextItemSelected(menu.findItem(1));
        assertEquals(file, shadowOf(webview).getLastLoadedUrl());
    }

    @Test
    public void backTwiceExitsAndLogsOut() {
        NewMain main = AppTestSupport.startNewMain().get();

        // The first back press only shows a warning toast; the second one finishes NewMain.
        main.onBackPressed();
        assertEquals("'뒤로'버튼을 한번 더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // The logout page loads after a delay, so the test idles 1700 ms before checking that the
        // URL starts with the SSO host's logout path.
        AppTestSupport.idleFor(1700);
        assertTrue(shadowOf(NewMain.webview).getLastLoadedUrl().startsWith("https://portalsso.campus.example/user/logout"));
    }

    @Test
    public void webErrorShowsFailureDialog() {
        NewMain main = AppTestSupport.startNewMain().get();

        // The onReceivedError form that takes an error code and a failing URL shows the
        // connection-failure dialog, and confirming it closes NewMain.
        shadowOf(NewMain.webview).getWebViewClient().onReceivedError(NewMain.webview,
                WebViewClient.ERROR_CONNECT, "refused", "https://portal.campus.example/");

        assertEquals("서버로 연결 실패하였습니다.", shadowOf(AppTestSupport.latestDialog()).getMessage().toString());
        AppTestSupport.confirm(AppTestSupport.latestDialog());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aFailedImageOnAPageIsNoConnectionFailureButAFailedPageIsOnce() {
        NewMain main = AppTestSupport.startNewMain().get();
        WebViewClient client = shadowOf(NewMain.webview).getWebViewClient();

        // A failed request that is not for the main frame, such as an image, shows no dialog and
        // keeps NewMain open.
        client.onReceivedError(NewMain.webview, request("https://cdn.example.org/logo.png", false), error());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(main.isFinishing());

        // A failed main-frame request must show the dialog exactly once, so the number of shown
        // dialogs is 1.
        client.onReceivedError(NewMain.webview, request("https://portal.campus.example/", true), error());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("서버로 연결 실패하였습니다.", shadowOf(AppTestSupport.latestDialog()).getMessage().toString());
    }

    private static WebResourceRequest request(String url, boolean mainFrame) {
        // Only getUrl and isForMainFrame matter to these tests; the other methods return fixed
        // values.
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return mainFrame; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public java.util.Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
        };
    }

    private static WebResourceError error() {
        // Gives the same connection error code and text that the code-and-URL error test passes.
        return new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            @Override public CharSequence getDescription() { return "refused"; }
        };
    }

    @Test
    public void closingHelpStoresItAndWelcomesTheUser() {
        // An empty close_f shows the help overlay with the guide_p background, and the welcome
        // text is stored percent-encoded as content.
        CommonUtil.setPref(app, "close_f", "");
        CommonUtil.setPref(app, "content", "%ED%99%98%EC%98%81%ED%95%A9%EB%8B%88%EB%8B%A4");
        NewMain main = AppTestSupport.startNewMain().get();
        View help = main.findViewById(R.id.help_layout);
        assertEquals(View.VISIBLE, help.getVisibility());
        assertEquals(R.drawable.guide_p, shadowOf(help.getBackground()).getCreatedFromResId());

        // settle lets the screen finish starting before the close button is pressed, and is run
        // again once the welcome message is loaded.
        AppTestSupport.settle();
        main.findViewById(R.id.close_help).performClick();
        // Closing the help stores close_f as "y" and adds a welcome message to the message list in
        // the background.
        AppTestSupport.idleUntil(() -> main.mFrag_tab.messageItems != null);
        AppTestSupport.settle();

        assertEquals(View.GONE, help.getVisibility());
        assertEquals("y", CommonUtil.getPref(app, "close_f"));
        // substring(14) skips the first 14 characters of unicseq, the length of the message
        // stamps, which leaves welcomeMsg.
        assertEquals("welcomeMsg", main.mFrag_tab.messageItems.get(0).get("unicseq").toString().substring(14));
        View row = AppTestSupport.row(main.mFrag_tab.rootView.findViewById(R.id.listview), 0);
        // The stored content appears decoded in the first row. A custom toast announces the
        // message, one notification is posted and the badge is shown.
        assertEquals("환영합니다", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(Const.recive_Msg_ko, ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_count).getVisibility());
    }

    @Test
    public void pinLocksMainAgainAfterScreenOffTheRightPinKeepsItAndACancelledLockClosesIt() throws Exception {
        // Sets a portal password, turns the PIN on and stores the encrypted PIN 1234.
        AppTestSupport.pageLogin("portal-pass");
        CommonUtil.setPref(app, "pin", "y");
        CommonUtil.setPref(app, "pin2", KisaSeedCBC.encrypt("1234"));
        ActivityController<NewMain> main = AppTestSupport.startNewMain();
        waitForEarlySecond();

        // A pause, then a screen-off broadcast, then a 2200 ms wait put NewMain in the state where
        // the next resume starts the lock.
        main.pause();
        AppTestSupport.idleFor(400);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppTestSupport.idleFor(2200);
        main.resume();
        AppTestSupport.idleFor(100);

        // The lock screen is started for a result on NewMain.
        ShadowActivityResult lock = new ShadowActivityResult(main.get());
        assertEquals(PasswordActivity.class.getName(), lock.intent.getComponent().getClassName());
        PasswordActivity pin = org.robolectric.Robolectric.buildActivity(PasswordActivity.class, lock.intent).setup().get();
        // The PIN screen's result code after the taps keeps NewMain open, while RESULT_CANCELED
        // for the same lock intent finishes it.
        PinTest.tap(pin, 0, 1, 2, 3);
        shadowOf(main.get()).receiveResult(lock.intent, shadowOf(pin).getResultCode(), null);
        assertFalse(main.get().isFinishing());
        shadowOf(main.get()).receiveResult(lock.intent, Activity.RESULT_CANCELED, null);
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void pinLocksOtherScreensAfterTheAppWasInTheBackground() throws Exception {
        CommonUtil.setPref(app, "pin", "y");
        ActivityController<GuideAct> guide = org.robolectric.Robolectric.buildActivity(GuideAct.class).setup();
        // With the launcher reported on top, pausing GuideAct counts as leaving the app; reporting
        // GuideAct on top again before resume counts as coming back.
        AppTestSupport.showTopActivity("com.android.launcher", "com.android.launcher.Home");

        guide.pause();
        AppTestSupport.idleFor(400);
        AppTestSupport.showTopActivity(app.getPackageName(), GuideAct.class.getName());
        guide.resume();
        AppTestSupport.idleFor(400);

        ShadowActivityResult lock = new ShadowActivityResult(guide.get());
        assertEquals(PasswordActivity.class.getName(), lock.intent.getComponent().getClassName());
        // Other screens start the lock with request code 1234 and, like NewMain, finish when the
        // lock is cancelled.
        assertEquals(1234, lock.requestCode);
        shadowOf(guide.get()).receiveResult(lock.intent, Activity.RESULT_CANCELED, null);
        assertTrue(guide.get().isFinishing());
    }

    /** NewMain tells a return from the background by the second of the minute; keep clear of its wrap. */
    private static void waitForEarlySecond() throws InterruptedException {
        while (java.time.LocalTime.now().getSecond() > 50) Thread.sleep(200);
    }

    /**
     * Holds the intent and request code of the next activity started for a result; reading them
     * removes that entry from the shadow's queue.
     */
    private static final class ShadowActivityResult {
        final Intent intent;
        final int requestCode;

        ShadowActivityResult(Activity activity) {
            org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            intent = started.intent;
            requestCode = started.requestCode;
        }
    }
}
