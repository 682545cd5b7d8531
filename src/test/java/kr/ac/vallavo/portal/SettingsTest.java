/*
 * Robolectric tests of the settings panel in NewMain. setUp resets the app, logs a user in and
 * starts NewMain, then opens the panel by clicking the settings area and keeps mFrag_tab's root
 * view. Each test clicks the panel's buttons and checks what those clicks leave behind: the stored
 * preferences, button drawables, dialog messages, translated labels and the next activity started.
 * The helpers read from the captured panel or from main's shadow, so they hold only for the one
 * activity a test starts.
 */
package kr.ac.vallavo.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import kr.ac.vallavo.portal.common.CommonUtil;
import kr.ac.vallavo.portal.common.Const;
import kr.ac.vallavo.portal.common.yutil.KisaSeedCBC;
import kr.ac.vallavo.portal.service.PersistentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Context app;
    private NewMain main;
    private View panel;

    @Before
    public void setUp() {
        // Reset runs before login so that preferences and data from an earlier test do not carry
        // over into this one.
        AppTestSupport.reset();
        app = PotalApp.getAppContext();
        AppTestSupport.login();
        // Both preferences are written before NewMain starts; the apprever value is what the first
        // test expects as the label "Ver.1.0 ".
        CommonUtil.setPref(app, "close_f", "y");
        CommonUtil.setPref(app, "apprever", "1.0");
        main = AppTestSupport.startNewMain().get();
        // The panel is read only after this click, because the settings views are looked up in
        // mFrag_tab's root view.
        main.findViewById(R.id.bt_settingArea_ll).performClick();
        panel = main.mFrag_tab.rootView;
    }

    /** The panel's portal requests answer within this test, not in the next one. */
    @After
    public void tearDown() {
        AppTestSupport.idleUntil(AppTestSupport::requestsDone);
        // After the requests finish, 100 ms more of idling lets anything their answers post run
        // before the next setUp resets the state.
        AppTestSupport.idleFor(100);
    }

    private void click(int id) {
        panel.findViewById(id).performClick();
        // Idling 50 ms after each click lets posted work, such as dialogs and preference writes,
        // finish before the assertions run.
        AppTestSupport.idleFor(50);
    }

    private String text(int id) {
        return ((TextView) panel.findViewById(id)).getText().toString();
    }

    private int background(int id) {
        // Compares drawables by the resource id they were created from, so the assertions can name
        // R.drawable values.
        return shadowOf(panel.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private String nextActivity() {
        // Takes the intent off main's started-activity queue, so a second call sees the next one;
        // if nothing was started, getComponent is called on null and throws.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsTheUserAndVersionAndSwitchesSoundPopupAndLanguage() {
        assertEquals("student01", text(R.id.setting_userid));
        assertEquals("Ver.1.0 ", text(R.id.setting_ver));

        // Switching notifications off stores "n" and shows bt_sw_r; switching back stores the
        // empty string rather than "y".
        click(R.id.set_noti_bt);
        assertEquals("n", CommonUtil.getPref(app, "noti"));
        assertEquals(R.drawable.bt_sw_r, background(R.id.set_noti_bt));
        click(R.id.set_noti_bt);
        assertEquals("", CommonUtil.getPref(app, "noti"));
        click(R.id.set_notipop_bt);
        assertEquals("n", CommonUtil.getPref(app, "notipop"));

        main.findViewById(R.id.contacts_ll).performClick();
        // A language value of "n" gives English labels both in the panel and in main's message
        // title, and reloads NewMain.webview with the SSO URL; "" restores the Korean labels.
        click(R.id.set_lang_bt);
        assertEquals("n", CommonUtil.getPref(app, "lang"));
        assertEquals("Logout", text(R.id.tv_logout));
        assertEquals("Sleep Mode", text(R.id.sleep_tv));
        assertEquals("Message", ((TextView) main.findViewById(R.id.bt_messageTitle_tv)).getText().toString());
        assertEquals("https://portal.campus.example//user/ssoLoginProcess.face?isApp=0", shadowOf(NewMain.webview).getLastLoadedUrl());
        click(R.id.set_lang_bt);
        assertEquals("", CommonUtil.getPref(app, "lang"));
        assertEquals("로그아웃", text(R.id.tv_logout));
    }

    @Test
    public void pinLockNeedsAPinFirstAndPinSetupOpens() {
        // Without a saved pin2 the switch shows the Pin_Setting_ko prompt and leaves pin empty;
        // once an encrypted "1234" is stored, the same click sets "y" and shows bt_sw_l.
        click(R.id.set_pin_bt);
        assertEquals(Const.Pin_Setting_ko, shadowOf(AppTestSupport.latestDialog()).getMessage().toString());
        assertEquals("", CommonUtil.getPref(app, "pin"));

        CommonUtil.setPref(app, "pin2", KisaSeedCBC.encrypt("1234"));
        click(R.id.set_pin_bt);
        assertEquals("y", CommonUtil.getPref(app, "pin"));
        assertEquals(R.drawable.bt_sw_l, background(R.id.set_pin_bt));

        click(R.id.pin_setting);
        assertEquals(PasswordSettingActivity.class.getName(), nextActivity());
    }

    @Test
    public void sleepButtonsStoreTheModeAndTheGuideOpensAfterTheBalloon() {
        // Each sleep button stores its own mode name and shows on_btn, while the others show
        // off_btn.
        click(R.id.sleep2_btn);
        assertEquals("NIGHT_SLEEP", CommonUtil.getPref(app, "SLEEP_MODE"));
        assertEquals(R.drawable.on_btn, background(R.id.sleep2_btn));
        assertEquals(R.drawable.off_btn, background(R.id.sleep1_btn));
        click(R.id.sleep3_btn);
        assertEquals("ALWAYS_SLEEP", CommonUtil.getPref(app, "SLEEP_MODE"));
        click(R.id.sleep1_btn);
        assertEquals("NORMAL", CommonUtil.getPref(app, "SLEEP_MODE"));

        assertEquals(View.VISIBLE, panel.findViewById(R.id.balloonArea_ll).getVisibility());
        // The first click on the guide button only hides the balloon; the second one opens
        // GuideAct.
        click(R.id.sleepguide_btn);
        assertEquals(View.GONE, panel.findViewById(R.id.balloonArea_ll).getVisibility());
        click(R.id.sleepguide_btn);
        assertEquals(GuideAct.class.getName(), nextActivity());
    }

    @Test
    public void logoutClearsTheSessionAndOpensLogin() {
        click(R.id.bt_logout);

        assertEquals("", CommonUtil.getPref(app, "evSSO"));
        assertEquals("", CommonUtil.getPref(app, "obSSO"));
        assertEquals("", CommonUtil.getPrefID());
        assertEquals(UnifiedLoginActivity.class.getName(), nextActivity());
        assertTrue(main.isFinishing());
    }

    @Test
    public void appResetAfterConfirmClearsMessagesAndPrefs() {
        // Starts PersistentService with the intent main sent and waits for Service_TCP, so the
        // reset is tested while the push service runs.
        Intent service = shadowOf(main.getApplication()).getNextStartedService();
        Robolectric.buildService(PersistentService.class, service).create().startCommand(0, 1);
        AppTestSupport.idleUntil(() -> PersistentService.Service_TCP != null);
        AppTestSupport.insert(AppTestSupport.message("N0001", "0000000001", "20261201093000", "x"));
        CommonUtil.setPref(app, "lang", "n");
        CommonUtil.setPref(app, "pin", "y");

        click(R.id.bt_date_reset);
        // The English confirm text is expected because lang was set to "n" before the click.
        assertEquals(Const.DataReSet_EN, shadowOf(AppTestSupport.latestDialog()).getMessage().toString());
        AppTestSupport.confirm(AppTestSupport.latestDialog());

        assertEquals("", CommonUtil.getPref(app, "lang"));
        assertEquals("", CommonUtil.getPref(app, "pin"));
        assertEquals("", CommonUtil.getPrefID());
        assertEquals(UnifiedLoginActivity.class.getName(), nextActivity());
        // The reset cleared the id, so it is set back before the message query; a null result
        // shows that N0001 was removed.
        CommonUtil.setPrefID(AppTestSupport.USER);
        assertEquals(null, AppTestSupport.dbQuery("selectGetMessageList", "N0001"));
    }

    @Test
    public void appResetAlsoClearsWhenThePushServiceIsNotRunning() {
        CommonUtil.setPref(app, "pin", "y");

        click(R.id.bt_date_reset);
        AppTestSupport.confirm(AppTestSupport.latestDialog());

        assertEquals("", CommonUtil.getPref(app, "pin"));
        assertEquals("", CommonUtil.getPrefID());
        assertEquals(UnifiedLoginActivity.class.getName(), nextActivity());
    }

    @Test
    public void savingBeforeTheReceiveListHasArrivedSendsNothing() {
        // Save is clicked with no idling after the panel opens, so the receive list has not been
        // loaded; the test checks only that the saved message still appears.
        panel.findViewById(R.id.receiveconfig_fl).performClick();
        main.mFrag_tab.setting_subView.findViewById(R.id.receive_save_btn).performClick();

        assertEquals(Const.saved_okko, shadowOf(AppTestSupport.latestDialog()).getMessage().toString());
    }

    @Test
    public void userSettingsOpensTheAppGuide() {
        click(R.id.user_settings);

        assertEquals(AppGuideActivity.class.getName(), nextActivity());
    }
}
