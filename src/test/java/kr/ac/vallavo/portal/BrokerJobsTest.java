/*
 * Tests NewMain's message and settings screens end to end against the broker behind StubServers.
 * setUp logs in, opens the main screen with the app as the top task, starts the push service and
 * waits for the message boxes to load. Each test then clicks through Main_Tab's views and checks
 * the broker's request log, read from the control port's /log, or what the app shows and starts:
 * toasts, list rows and ACTION_VIEW intents for downloaded attachments.
 */
package kr.ac.vallavo.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import kr.ac.vallavo.portal.common.CommonUtil;
import kr.ac.vallavo.portal.common.Const;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrokerJobsTest {
    private PotalApp app;
    private NewMain main;
    private Main_Tab tab;

    @Before
    public void setUp() {
        AppTestSupport.reset();
        app = PotalApp.getAppContext();
        CommonUtil.setPref(app, "close_f", "y");
        AppTestSupport.showTopActivity(app.getPackageName(), NewMain.class.getName());
        AppTestSupport.connect();
        // main and tab are read from NewMain's static instance because connect returns only the
        // service controller.
        main = NewMain.instance;
        tab = main.mFrag_tab;
        // messageItems becomes non-null once the box list has loaded, which the tests that open a
        // box need.
        AppTestSupport.idleUntil(() -> tab.messageItems != null);
    }

    /** The service's login download may still run; it ends here, not in the next test. */
    @After
    public void tearDown() {
        AppTestSupport.settle();
    }

    private static String log() {
        // The whole log is read as text each time. Checks search it with contains, so neither line
        // order nor earlier lines matter.
        return AppTestSupport.stub("/log", null);
    }

    private ListView boxes() {
        return tab.rootView.findViewById(R.id.listview);
    }

    private ListView messages() {
        return tab.msg_subView.findViewById(R.id.listview);
    }

    private void openBox(int position) {
        // The message-area button shows the box list first. A bound row is then clicked at its
        // position, and the wait ends when the box's messages fill subMessageItems.
        main.findViewById(R.id.bt_messageArea_ll).performClick();
        boxes().performItemClick(AppTestSupport.row(boxes(), position), position, 0);
        AppTestSupport.idleUntil(() -> tab.subMessageItems != null);
    }

    /** A text viewer is installed, and the app may write to storage. */
    private void canViewFiles() {
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.TextViewer");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        // The filter matches ACTION_VIEW with a content: URI and any text type, so an attachment
        // opened that way resolves to this activity. The storage permissions let the download be
        // written.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        try {
            filter.addDataType("text/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private Intent viewed() throws Exception {
        Intent[] view = new Intent[1];
        // The assignment inside the condition keeps the intent just taken. Started activities that
        // are not ACTION_VIEW are consumed and skipped while waiting.
        AppTestSupport.idleUntil(() -> (view[0] = shadowOf(app).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(view[0].getAction()));
        assertEquals("text/*", view[0].getType());
        // Reading through the content resolver shows the URI resolves through the file provider to
        // bytes equal to the broker's timetable.txt.
        try (InputStream in = app.getContentResolver().openInputStream(view[0].getData())) {
            assertEquals(new String(Files.readAllBytes(Paths.get("stubs/data/broker/files/timetable.txt")), StandardCharsets.UTF_8),
                    new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        return view[0];
    }

    @Test
    public void openingABoxMarksItReadOnTheBroker() {
        openBox(0);

        // The expected line carries the user id padded to a fixed width, then the box's code. The
        // wait is needed because the request leaves on a background thread.
        AppTestSupport.idleUntil(() -> log().contains("BROKER SET_MSGRECP_SHOWFLAG student01                       N0001"));
    }

    @Test
    public void anAttachmentDownloadsFromTheListAndTheDetailAndOpensThroughTheFileProvider() throws Exception {
        canViewFiles();
        openBox(0);

        AppTestSupport.row(messages(), 0).findViewById(R.id.bt_url_msg).performClick();
        Intent fromList = viewed();
        assertTrue(fromList.getDataString().startsWith("content://kr.ac.vallavo.portal.fileprovider/"));
        // The saved name is 0000000001 followed by the original file name. From the list it goes
        // under appfiles; from the detail screen it goes under vallavo.
        assertTrue(fromList.getDataString().endsWith("/appfiles/0000000001timetable.txt"));
        assertTrue(log().contains("BROKER FILEDOWN"));

        messages().performItemClick(AppTestSupport.row(messages(), 0), 0, 0);
        // The detail activity is built from the intent NewMain passed to startActivityForResult,
        // which Robolectric records but does not launch.
        Detail_Msg detail = Robolectric.buildActivity(Detail_Msg.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("timetable.txt", ((TextView) detail.findViewById(R.id.bt_url_msg)).getText().toString());
        detail.findViewById(R.id.bt_url_msg).performClick();
        assertTrue(viewed().getDataString().endsWith("/vallavo/0000000001timetable.txt"));
    }

    @Test
    public void aMissingAttachmentShowsTheFailure() {
        canViewFiles();
        // Posting to /message makes the broker push a second message naming a file it cannot
        // serve. Waiting for two items shows the push arrived.
        AppTestSupport.stub("/message?user=student01", "{\"svcCd\":\"S0001\",\"notiCd\":\"N0009\",\"notiKorNm\":\"총무팀\","
                + "\"notiEngNm\":\"General Affairs\",\"content\":\"첨부 확인\",\"file\":\"missing.txt\"}");
        AppTestSupport.idleUntil(() -> tab.messageItems.size() == 2);
        openBox(0);

        AppTestSupport.row(messages(), 0).findViewById(R.id.bt_url_msg).performClick();

        // getTextOfLatestToast is null until a toast appears, so it is checked before equals.
        AppTestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().equals(Const.file_down_ko));
    }

    @Test
    public void theRejectionListTogglesAndSavesItsFlagsAtTheBroker() {
        main.findViewById(R.id.bt_settingArea_ll).performClick();
        // The wait holds until black_list can be clicked before clicking it.
        AppTestSupport.idleUntil(() -> tab.black_list.isClickable());
        tab.black_list.performClick();
        ListView flags = tab.setting_subView.findViewById(R.id.black_list);
        AppTestSupport.idleUntil(() -> flags.getAdapter() != null);

        assertEquals(3, flags.getAdapter().getCount());
        assertEquals("수신거부 목록", ((TextView) tab.rootView.findViewById(R.id.title_blacklist)).getText().toString());
        View emergency = AppTestSupport.row(flags, 0);
        View academic = AppTestSupport.row(flags, 1);
        View shuttle = AppTestSupport.row(flags, 2);
        assertEquals("긴급 공지", ((TextView) emergency.findViewById(R.id.tv_black)).getText().toString());
        // The first row's switch starts with bt_sw_off.
        assertEquals(R.drawable.bt_sw_off, shadowOf(emergency.findViewById(R.id.bt_black).getBackground()).getCreatedFromResId());

        // A click on the second row's switch changes it to bt_sw_r. The third row is clicked too,
        // and after reopening it shows bt_sw_l.
        academic.findViewById(R.id.bt_black).performClick();
        assertEquals(R.drawable.bt_sw_r, shadowOf(academic.findViewById(R.id.bt_black).getBackground()).getCreatedFromResId());
        shuttle.findViewById(R.id.bt_black).performClick();
        tab.setting_subView.findViewById(R.id.black_list_save).performClick();
        // The wait ends only once the broker has logged this exact SET_REJECT_INFO line for all
        // three flags, and then once the saved toast has shown.
        AppTestSupport.idleUntil(() -> log().contains("BROKER SET_REJECT_INFO student01                       00003E0001SN0001NN0101Y"));
        AppTestSupport.idleUntil(() -> Const.saved_okko.equals(ShadowToast.getTextOfLatestToast()));

        tab.setting_subView.findViewById(R.id.back_tab).performClick();
        // Going back empties setting_addviewArea_rl. Reopening builds a new list, so its switches
        // show what was saved, not the old views' state.
        assertEquals(0, ((ViewGroup) tab.rootView.findViewById(R.id.setting_addviewArea_rl)).getChildCount());
        tab.black_list.performClick();
        ListView again = tab.setting_subView.findViewById(R.id.black_list);
        AppTestSupport.idleUntil(() -> again.getAdapter() != null);
        assertEquals(R.drawable.bt_sw_r, shadowOf(AppTestSupport.row(again, 1).findViewById(R.id.bt_black).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.bt_sw_l, shadowOf(AppTestSupport.row(again, 2).findViewById(R.id.bt_black).getBackground()).getCreatedFromResId());
    }
}
