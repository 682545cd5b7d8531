/*
 * Exercises the four-digit PIN screens by clicking keypad items. The setup screen asks for the PIN
 * twice and stores it encrypted under "pin2", and the lock screen compares entered digits with the
 * decrypted stored value. tap builds each key view from the grid's adapter and clicks its inner
 * button, and boxes joins the four entry boxes so one string shows which digits are filled. A
 * landscape test checks that the alternate layouts keep the same keypad behaviour.
 */
package kr.ac.vallavo.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.ac.vallavo.portal.common.CommonUtil;
import kr.ac.vallavo.portal.common.Const;
import kr.ac.vallavo.portal.common.yutil.KisaSeedCBC;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PinTest {

    @Before
    public void setUp() {
        AppTestSupport.reset();
    }

    /** Taps pad keys by position: 0-8 are 1-9, 10 is 0, 11 is backspace. */
    static void tap(Activity activity, int... positions) {
        // Each key view is built fresh from the adapter with no recycled view, so the click
        // reaches whatever listener the adapter attaches in getView.
        GridView pad = activity.findViewById(R.id.grid_pass);
        for (int position : positions) {
            pad.getAdapter().getView(position, null, pad).findViewById(R.id.btn).performClick();
        }
    }

    /**
     * Each box text is followed by '|', so an empty screen reads "||||" and a single 1 reads
     * "1||||".
     */
    private static String boxes(Activity activity) {
        int[] ids = {R.id.et_lock1, R.id.et_lock2, R.id.et_lock3, R.id.et_lock4};
        StringBuilder sb = new StringBuilder();
        for (int id : ids) sb.append(((EditText) activity.findViewById(id)).getText()).append('|');
        return sb.toString();
    }

    @Test
    public void setupTwiceStoresThePinAndAMismatchStartsAgain() {
        PasswordSettingActivity setting = Robolectric.buildActivity(PasswordSettingActivity.class).setup().get();
        TextView title = setting.findViewById(R.id.pin_title);

        // Positions 0 to 3 enter 1234. The title changing to the re-enter prompt shows that the
        // first entry was accepted.
        tap(setting, 0, 1, 2, 3);
        assertEquals(Const.Pin_Setting_Re_ko, title.getText().toString());
        // A different second entry, 4321, shows the error title, stores an empty "pin2" and keeps
        // the screen open for a new first entry.
        tap(setting, 3, 2, 1, 0);
        assertEquals(Const.Pin_Error_MSG_ko, title.getText().toString());
        assertEquals("", CommonUtil.getPref(setting, "pin2"));
        assertFalse(setting.isFinishing());

        // Trace: 10 gives 0, 8 adds 9, 11 removes the 9, then 7, 6 and 5 add 8, 7 and 6, so the
        // first entry is 0876. The next line repeats 0876 directly.
        tap(setting, 10, 8, 11, 7, 6, 5);
        assertEquals(Const.Pin_Setting_Re_ko, title.getText().toString());
        tap(setting, 10, 7, 6, 5);
        // The stored value is ciphertext, so it is checked through KisaSeedCBC.decrypt rather than
        // compared as text.
        assertEquals("0876", KisaSeedCBC.decrypt(CommonUtil.getPref(setting, "pin2")));
        assertTrue(setting.isFinishing());
    }

    @Test
    public void rightPinReturnsOkWrongPinClearsAndBackspaceRemovesADigit() {
        // The stored PIN must be encrypted with the same helper the lock screen decrypts with.
        CommonUtil.setPref(PotalApp.getAppContext(), "pin2", KisaSeedCBC.encrypt("1234"));
        AppTestSupport.pageLogin("portal-pass");
        PasswordActivity lock = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        assertEquals(Const.Pin_Title_1_ko, ((TextView) lock.findViewById(R.id.pin_title1)).getText().toString());

        // Tapping 1, then 2, then backspace leaves only the first box filled.
        tap(lock, 0, 1, 11);
        assertEquals("1||||", boxes(lock));
        // Positions 1, 2 and 4 are keys 2, 3 and 5, so together with the remaining 1 the entry is
        // 1235. That is wrong, so an error dialog appears and every box is cleared.
        tap(lock, 1, 2, 4);
        assertEquals(Const.password_error_ko, shadowOf(AppTestSupport.latestDialog()).getMessage().toString());
        assertEquals("||||", boxes(lock));

        tap(lock, 0, 1, 2, 3);
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
    }

    @Test
    public void undecryptablePinShowsNotice() {
        // A stored value that cannot be decrypted must raise a notice dialog on a full entry, and
        // the screen stays open.
        CommonUtil.setPref(PotalApp.getAppContext(), "pin2", "not-a-cipher");
        PasswordActivity lock = Robolectric.buildActivity(PasswordActivity.class).setup().get();

        tap(lock, 0, 1, 2, 3);

        assertEquals("Pin Decrypt 에러가 발생하였습니다. 다시 시도해주세요",
                shadowOf(AppTestSupport.latestDialog()).getMessage().toString());
        assertFalse(lock.isFinishing());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeUsesTheSideBySideLayouts() {
        PasswordActivity lock = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        PasswordSettingActivity setting = Robolectric.buildActivity(PasswordSettingActivity.class).setup().get();

        // The orientation of the keypad's parent shows which layout the land qualifier picked.
        LinearLayout lockRoot = (LinearLayout) lock.findViewById(R.id.grid_pass).getParent();
        LinearLayout settingRoot = (LinearLayout) setting.findViewById(R.id.grid_pass).getParent();
        assertEquals(LinearLayout.HORIZONTAL, lockRoot.getOrientation());
        assertEquals(LinearLayout.HORIZONTAL, settingRoot.getOrientation());
        // Position 4 is key 5, so the keypad still fills the first box in landscape.
        tap(lock, 4);
        assertEquals("5||||", boxes(lock));
    }
}
