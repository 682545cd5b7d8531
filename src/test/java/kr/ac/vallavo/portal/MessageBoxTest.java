/*
 * Robolectric tests for NewMain's message tab: the box list with the newest message and an unread
 * badge per box, the message list inside a box, deleting, the Detail_Msg screen and where site
 * links open. Messages go into the app database before NewMain starts. The tab is then opened, and
 * the test waits for its list to load or its empty notice to show. Unread counts are read back
 * from the database. Detail screens are built from the intent NewMain starts or from hand-made
 * extras, and several checks read the static NewMain.webview that site buttons load into.
 */
package kr.ac.vallavo.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import kr.ac.vallavo.portal.common.CommonUtil;
import kr.ac.vallavo.portal.common.Const;
import kr.ac.vallavo.portal.common.Construct_GetPakage;
import kr.ac.vallavo.portal.common.yutil.protocol.ibean.DB_tb_msg_IBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageBoxTest {
    /**
     * Message content is stored percent-encoded, and the list and detail views must show it
     * decoded, as the assertions on the shown text check.
     */
    private static final String HELLO = "%EC%95%88%EB%85%95%ED%95%98%EC%84%B8%EC%9A%94"; // 안녕하세요

    private NewMain main;
    /**
     * The message-tab fragment inside main; the helpers below read its item lists and its two
     * views.
     */
    private Main_Tab tab;

    @Before
    public void setUp() {
        AppTestSupport.reset();
        AppTestSupport.login();
        // A close_f of "y" keeps the first-run help overlay closed, so it cannot cover the message
        // area; NewMainTest shows the overlay appears when close_f is empty.
        CommonUtil.setPref(PotalApp.getAppContext(), "close_f", "y");
    }

    private void startMain() {
        main = AppTestSupport.startNewMain().get();
        tab = main.mFrag_tab;
        main.findViewById(R.id.bt_messageArea_ll).performClick();
        // The list loads in the background. The wait ends when items exist or when the empty
        // notice shows, so a test with no messages does not wait forever.
        AppTestSupport.idleUntil(() -> tab.messageItems != null || tab.rootView.findViewById(R.id.emptymsgArea_ll).getVisibility() == View.VISIBLE);
    }

    private ListView boxes() {
        // rootView and msg_subView each hold a view with the id listview, so the two helpers pick
        // the box list or the opened box's list by parent.
        return tab.rootView.findViewById(R.id.listview);
    }

    private ListView messages() {
        return tab.msg_subView.findViewById(R.id.listview);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void openBox(int position) {
        View row = AppTestSupport.row(boxes(), position);
        boxes().performItemClick(row, position, 0);
        // Opening a box fills subMessageItems in the background; waiting on it makes sure the
        // message list is ready before any row is read.
        AppTestSupport.idleUntil(() -> tab.subMessageItems != null);
    }

    private static int unread() {
        // The count comes back as an object, and concatenating it with "" turns it into a string
        // whatever its type before parsing.
        return Integer.parseInt("" + AppTestSupport.dbQuery("selectGetNewMsg").get(0).get("newMsg"));
    }

    private static DB_tb_msg_IBean read(DB_tb_msg_IBean bean) {
        // A msgYn of "false" marks the message as already read, so it is not counted in the unread
        // badge.
        bean.setMsgYn("false");
        return bean;
    }

    @Test
    public void boxListShowsTheLatestMessagePerBoxWithUnreadCounts() {
        // Two unread messages in N0001 and one read message in N0002 give two rows. N0001 comes
        // first because its newest stamp is the later one; its badge shows 2 and N0002 has no
        // badge.
        AppTestSupport.insert(
                AppTestSupport.message("N0001", "0000000001", "20261201093000", "first"),
                AppTestSupport.message("N0001", "0000000002", "20261201103000", HELLO),
                read(AppTestSupport.message("N0002", "0000000003", "20261130080000", "old")));
        startMain();

        assertEquals(2, boxes().getAdapter().getCount());
        View latest = AppTestSupport.row(boxes(), 0);
        assertEquals("학사 > 학사팀", text(latest, R.id.tv_sender));
        // The 14-digit stamp is shown as year.month.day hour:minute, so the stamp ending in 103000
        // reads 10:30.
        assertEquals("2026.12.01 10:30", text(latest, R.id.tv_date));
        assertEquals("안녕하세요", text(latest, R.id.tv_content));
        assertEquals("2", text(latest, R.id.img_count));
        assertEquals(View.GONE, AppTestSupport.row(boxes(), 1).findViewById(R.id.img_count).getVisibility());

        tab.rootView.findViewById(R.id.set_lang_bt).performClick();
        // The language button redraws the rows with English sender names, and idleUntil waits for
        // that refresh instead of checking at once.
        AppTestSupport.idleUntil(() -> "Academic > Academic Office".equals(text(AppTestSupport.row(boxes(), 0), R.id.tv_sender)));
    }

    @Test
    public void moreThan99UnreadShows99Plus() {
        DB_tb_msg_IBean[] many = new DB_tb_msg_IBean[100];
        for (int i = 0; i < many.length; i++) {
            // %010d gives ten-digit ids from 0000000000 to 0000000099, so all 100 messages are
            // distinct and unread in one box.
            many[i] = AppTestSupport.message("N0001", String.format("%010d", i), "20261201093000", "m" + i);
        }
        AppTestSupport.insert(many);
        startMain();

        // 100 unread messages are more than 99, so the badge is capped at "99+".
        assertEquals("99+", text(AppTestSupport.row(boxes(), 0), R.id.img_count));
    }

    @Test
    public void emptyBoxListSaysSo() {
        startMain();

        assertEquals(View.VISIBLE, tab.rootView.findViewById(R.id.emptymsgArea_ll).getVisibility());
        // With no inserted messages, the empty area shows its Korean notice in place of the list.
        assertEquals("수신된 메시지가 없습니다.", ((TextView) tab.rootView.findViewById(R.id.emptymsg_tv)).getText().toString());
    }

    @Test
    public void openingABoxListsItsMessagesNewestFirstAndMarksThemRead() {
        AppTestSupport.insert(
                AppTestSupport.message("N0001", "0000000001", "20261201093000", "first"),
                AppTestSupport.message("N0001", "0000000002", "20261201103000", "second"));
        startMain();
        // Both inserted messages count as unread before the box is opened.
        assertEquals(2, unread());

        openBox(0);

        assertEquals("학사 > 학사팀", ((TextView) tab.msg_subView.findViewById(R.id.top_title)).getText().toString());
        // Inside a box the newest message is row 0, so "second" (10:30) comes before "first",
        // whose 09:30 time shows in row 1.
        assertEquals("second", text(AppTestSupport.row(messages(), 0), R.id.tv_content));
        assertEquals("2026.12.01 09:30", text(AppTestSupport.row(messages(), 1), R.id.tv_date));
        assertEquals("김교수 | 학사팀", text(AppTestSupport.row(messages(), 0), R.id.info_tv));
        // Messages are marked read after the list shows, so the test waits for the database count
        // to drop from 2 to 0.
        AppTestSupport.idleUntil(() -> unread() == 0);
    }

    @Test
    public void deletesABoxOneMessageAndAllMessages() {
        // Boxes are ordered by their newest stamp: N0003 (12:30), N0002 (11:30), then N0001
        // (10:30). The steps below rely on this order.
        AppTestSupport.insert(
                AppTestSupport.message("N0001", "0000000001", "20261201093000", "first"),
                AppTestSupport.message("N0001", "0000000002", "20261201103000", "second"),
                AppTestSupport.message("N0002", "0000000003", "20261201113000", "other"),
                AppTestSupport.message("N0003", "0000000004", "20261201123000", "third box"));
        startMain();
        assertEquals(3, boxes().getAdapter().getCount());

        // Calls the long-click listener directly for row 0, the N0003 box, which asks for
        // confirmation before deleting the box.
        boxes().getOnItemLongClickListener().onItemLongClick(boxes(), null, 0, 0);
        // The conditional yields null when no dialog appeared, so a missing dialog fails as a
        // mismatch rather than a NullPointerException.
        assertEquals(Const.Delete_MSGKO, AppTestSupport.latestDialog() == null ? null
                : org.robolectric.Shadows.shadowOf(AppTestSupport.latestDialog()).getMessage().toString());
        AppTestSupport.confirm(AppTestSupport.latestDialog());
        AppTestSupport.idleUntil(() -> tab.messageItems.size() == 2);
        // With N0003 gone, N0002 is the first box and N0001 moves to position 1.
        assertEquals("N0002", tab.messageItems.get(0).get("notiCd"));

        // Position 1 is now N0001, whose two messages are then deleted one at a time, newest
        // first.
        openBox(1);
        assertEquals(2, tab.subMessageItems.size());
        // Row 0 holds "second", so after the confirmed delete only "first" remains.
        AppTestSupport.row(messages(), 0).findViewById(R.id.bt_del_msg).performClick();
        AppTestSupport.confirm(AppTestSupport.latestDialog());
        AppTestSupport.idleUntil(() -> tab.subMessageItems.size() == 1);
        assertEquals("first", tab.subMessageItems.get(0).get("content"));

        // Once confirmed, the delete-all button clears every box, leaving the empty notice and no
        // unread messages.
        tab.rootView.findViewById(R.id.bt_message_del).performClick();
        AppTestSupport.confirm(AppTestSupport.latestDialog());
        AppTestSupport.idleUntil(() -> tab.rootView.findViewById(R.id.emptymsgArea_ll).getVisibility() == View.VISIBLE);
        assertEquals(0, unread());
    }

    @Test
    public void detailShowsTheMessageAndItsSiteButtonOpensPortalLinksInTheMainView() {
        DB_tb_msg_IBean portal = AppTestSupport.message("N0001", "0000000001", "20261201093000", HELLO);
        // A portal link plus an English link show that, in Korean, the site button loads the
        // Korean link into the main web view.
        portal.setLink("https://portal.vallavo.ac.kr/notice/7");
        portal.setLinkEng("https://portal.vallavo.ac.kr/en/notice/7");
        AppTestSupport.insert(portal);
        startMain();
        openBox(0);

        messages().performItemClick(AppTestSupport.row(messages(), 0), 0, 0);
        // The row click starts Detail_Msg for a result on NewMain; the test builds that activity
        // itself from the captured intent.
        Intent detailIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        Detail_Msg detail = Robolectric.buildActivity(Detail_Msg.class, detailIntent).setup().get();

        assertEquals("2026.12.01 09:30", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("안녕하세요", ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("김교수 | 학사팀", ((TextView) detail.findViewById(R.id.info_tv)).getText().toString());
        assertEquals("사이트 이동", ((TextView) detail.findViewById(R.id.gosite_tv)).getText().toString());
        // The message has no file, so the file box stays invisible.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.file_box).getVisibility());

        detail.findViewById(R.id.gositeArea_ll).performClick();
        assertEquals("https://portal.vallavo.ac.kr/notice/7", shadowOf(NewMain.webview).getLastLoadedUrl());
        // After loading the link into the main web view, the detail screen returns RESULT_OK and
        // closes, so NewMain can show the page.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void englishSiteButtonOpensTheEnglishPortalPage() {
        // A lang of "n" makes Detail_Msg pick English text and English links.
        CommonUtil.setPref(PotalApp.getAppContext(), "lang", "n");
        Intent intent = new Intent(PotalApp.getAppContext(), Detail_Msg.class)
                .putExtra("date", "20261201093000").putExtra("content", HELLO).putExtra("contentEng", "")
                .putExtra("senderNameEng", "").putExtra("senderOrgEng", "Academic Office").putExtra("url", "")
                .putExtra("link", "https://portal.vallavo.ac.kr/notice/7").putExtra("linkEng", "https://portal.vallavo.ac.kr/en/notice/7");
        // No NewMain runs in this test, so the static web view that site buttons load into is set
        // by hand.
        NewMain.webview = new android.webkit.WebView(PotalApp.getAppContext());
        Detail_Msg detail = Robolectric.buildActivity(Detail_Msg.class, intent).setup().get();

        detail.findViewById(R.id.gositeArea_ll).performClick();
        assertEquals("https://portal.vallavo.ac.kr/en/notice/7", shadowOf(NewMain.webview).getLastLoadedUrl());

        // without an English page the Korean one opens, as the button's label already says
        Detail_Msg koreanOnly = Robolectric.buildActivity(Detail_Msg.class, intent.putExtra("linkEng", "")).setup().get();
        // putExtra changed the shared intent, so linkEng is now empty and the button falls back to
        // the Korean link.
        koreanOnly.findViewById(R.id.gositeArea_ll).performClick();
        assertEquals("https://portal.vallavo.ac.kr/notice/7", shadowOf(NewMain.webview).getLastLoadedUrl());
    }

    @Test
    public void aShortDownloadReplyEndsTheLoadingWithTheFailure() {
        Intent intent = new Intent(PotalApp.getAppContext(), Detail_Msg.class)
                .putExtra("date", "20261201093000").putExtra("content", HELLO).putExtra("url", "timetable.txt");
        Detail_Msg detail = Robolectric.buildActivity(Detail_Msg.class, intent).setup().get();
        // The progress dialog is set by hand so the test can check that returnFile dismisses it.
        detail.progressDialog = ProgressDialog.show(detail, "", "Loading..");

        // A 40-byte reply for the named file must end the loading and report the download failure
        // in a toast; idleFor lets posted UI work run before the checks.
        detail.returnFile(new byte[40], "0000000001timetable.txt");
        AppTestSupport.idleFor(50);
        assertFalse(detail.progressDialog.isShowing());
        assertEquals(Const.file_down_ko, ShadowToast.getTextOfLatestToast());

        // The static Construct_GetPakage.returnFile, given the same short reply, must also leave
        // no dialog showing and toast its own failure text.
        Construct_GetPakage.returnFile(detail, new byte[40], "timetable.txt");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("파일을 다운로드 할 수 없습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailInEnglishFallsBackToKoreanTextAndOpensOtherSitesInABrowser() {
        CommonUtil.setPref(PotalApp.getAppContext(), "lang", "n");
        // Empty English content and an empty English sender name, with only an English
        // organisation, test how the English screen fills the gaps.
        Intent intent = new Intent(PotalApp.getAppContext(), Detail_Msg.class)
                .putExtra("date", "20261201093000").putExtra("content", HELLO).putExtra("contentEng", "")
                .putExtra("senderNameEng", "").putExtra("senderOrgEng", "Academic Office")
                .putExtra("link", "www.library.example.org").putExtra("linkEng", "www.library.example.org").putExtra("url", "");
        NewMain.webview = new android.webkit.WebView(PotalApp.getAppContext());
        Detail_Msg detail = Robolectric.buildActivity(Detail_Msg.class, intent).setup().get();

        // An empty contentEng falls back to the Korean content. An empty senderNameEng leaves only
        // the organisation, without the " | " separator seen in the Korean rows.
        assertEquals("안녕하세요", ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("Academic Office", ((TextView) detail.findViewById(R.id.info_tv)).getText().toString());
        assertEquals("Go to the site", ((TextView) detail.findViewById(R.id.gosite_tv)).getText().toString());

        detail.findViewById(R.id.gositeArea_ll).performClick();
        Intent browse = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://www.library.example.org", browse.getDataString());

        detail.findViewById(R.id.bt_close).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aRowsSiteLinkOpensPortalHostsInTheMainViewAndOthersOutside() {
        // Two messages in one box with links on different hosts. The older one, row 1, is loaded
        // inside the app and the newer one, row 0, is opened outside.
        DB_tb_msg_IBean notice = AppTestSupport.message("N0001", "0000000001", "20261201093000", "n");
        notice.setLink("https://notices.example.org/view?id=3");
        DB_tb_msg_IBean other = AppTestSupport.message("N0001", "0000000002", "20261201103000", "o");
        other.setLink("https://library.example.org/seat");
        AppTestSupport.insert(notice, other);
        startMain();
        openBox(0);

        AppTestSupport.row(messages(), 1).findViewById(R.id.gositeArea_ll).performClick();
        // The link already has a query, so isApp=0 is added with "&"; the drawer is also hidden so
        // the loaded page can be seen.
        assertEquals("https://notices.example.org/view?id=3&isApp=0", shadowOf(NewMain.webview).getLastLoadedUrl());
        assertEquals(View.GONE, main.findViewById(R.id.left_rl).getVisibility());

        AppTestSupport.row(messages(), 0).findViewById(R.id.gositeArea_ll).performClick();
        // The other host's link is handed unchanged to the started activity.
        assertEquals("https://library.example.org/seat", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
