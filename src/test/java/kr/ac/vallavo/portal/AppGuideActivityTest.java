/*
 * Drives AppGuideActivity under Robolectric. It checks that the Gallery pages come from the Korean
 * or English drawables depending on the "lang" preference, that the indicator dots follow the
 * selected page, and that the exit button starts UnifiedLoginActivity and finishes the guide. Each
 * drawable is identified by the resource id that Robolectric's shadow recorded when it was
 * created.
 */
package kr.ac.vallavo.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import kr.ac.vallavo.portal.common.CommonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppGuideActivityTest {

    @Before
    public void setUp() {
        // Preferences and app statics persist in the JVM between tests, so each test starts from
        // the reset state. The first test expects the Korean pages without setting "lang".
        AppTestSupport.reset();
    }

    private static int imageOf(Gallery gallery, int position) {
        // getView with a null convertView inflates a fresh page, so its ImageView holds the
        // drawable for exactly that position.
        ImageView iv = gallery.getAdapter().getView(position, null, gallery).findViewById(R.id.iv);
        return shadowOf(iv.getDrawable()).getCreatedFromResId();
    }

    private static int dotOf(LinearLayout dots, int position) {
        return shadowOf(((ImageView) dots.getChildAt(position)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsKoreanPagesWithDotsFollowingTheSelectionAndExitOpensLogin() {
        AppGuideActivity guide = Robolectric.buildActivity(AppGuideActivity.class).setup().get();
        Gallery gallery = guide.findViewById(R.id.gallery);
        LinearLayout dots = guide.findViewById(R.id.ll_indicator_container);

        assertEquals(8, gallery.getAdapter().getCount());
        assertEquals(R.drawable.g_kr_01, imageOf(gallery, 0));
        assertEquals(R.drawable.g_kr_08, imageOf(gallery, 7));
        assertEquals(8, dots.getChildCount());

        // Calling the listener directly stands for selecting the fourth page without any
        // scrolling. Dot 3 turns black and dot 0 stays gray.
        gallery.getOnItemSelectedListener().onItemSelected(gallery, null, 3, 3);
        assertEquals(R.drawable.black_circle, dotOf(dots, 3));
        assertEquals(R.drawable.gray_circle, dotOf(dots, 0));

        guide.findViewById(R.id.btn_exit).performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(UnifiedLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void showsEnglishPagesWhenLanguageIsEnglish() {
        // The preference is written before the activity is built. With "lang" set to "n", position
        // 4 shows g_en_05.
        CommonUtil.setPref(PotalApp.getAppContext(), "lang", "n");
        AppGuideActivity guide = Robolectric.buildActivity(AppGuideActivity.class).setup().get();

        assertEquals(R.drawable.g_en_05, imageOf(guide.findViewById(R.id.gallery), 4));
    }
}
