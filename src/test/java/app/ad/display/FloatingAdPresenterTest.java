/*
 * Robolectric tests, at xxhdpi density 3, of the privacy badge that the registry adds to the main
 * activity's content view. They cover its default position, a tap opening the privacy dialog, and
 * how the float position, alignment and offset settings map to gravity and margins. Each table row
 * sets AdConfig's float fields and then creates a fresh activity, because the badge reads them
 * when it is shown. tearDown reloads AdConfig to undo them.
 */
package app.ad.display;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.ht.adsdk.MainActivity;
import com.ht.adsdk.core.config.AdConfig;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import registry.AdRegistry;
import res.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class FloatingAdPresenterTest {

    private Activity activity;

    @Before
    public void setUp() {
        AdRegistry.getInstance().init(RuntimeEnvironment.getApplication(), null);
    }

    @After
    public void tearDown() {
        AdConfig.load(RuntimeEnvironment.getApplication()); // undoes the float settings set here
    }

    // The registry shows the badge when the main activity is created.
    private View badge() {
        activity = Robolectric.buildActivity(MainActivity.class).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.com_ht_adsdk_tv_privacy);
    }

    @Test
    public void badgeShowsAtBottomRightAndTapOpensPrivacyDialog() {
        View badge = badge();
        assertSame(activity.findViewById(android.R.id.content), badge.getParent());
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) badge.getLayoutParams();
        assertEquals(Gravity.RIGHT | Gravity.BOTTOM, lp.gravity);
        assertEquals(300, lp.bottomMargin); // default 100dp at density 3
        // The tap opens the privacy dialog, which is identified by its title string.
        badge.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.com_ht_adsdk_privacy_title),
                shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void badgeGravityAndOffsetFollowSettings() {
        // pos, align, offset -> gravity, top, bottom (px at density 3)
        Object[][] rows = {
                {"TOP", "LEFT", 0, Gravity.LEFT | Gravity.TOP, 300, 0},
                {"TOP", "RIGHT", null, Gravity.RIGHT | Gravity.TOP, 300, 0},
                {"TOP", null, 20, Gravity.RIGHT | Gravity.TOP, 60, 0},
                {"CENTER", "LEFT", 0, Gravity.LEFT | Gravity.CENTER_VERTICAL, 0, 0},
                {"CENTER", "RIGHT", -20, Gravity.RIGHT | Gravity.CENTER_VERTICAL, -60, 0},
                {null, "LEFT", 20, Gravity.LEFT | Gravity.BOTTOM, 0, 60},
        };
        // Per the rows, a null alignment falls back to RIGHT, and a null position falls back to
        // BOTTOM with the offset as bottom margin, so 20 dp gives 60 px. At TOP both 0 and null
        // give the 100 dp default of 300 px, while at CENTER 0 stays 0 and -20 dp gives -60.
        for (Object[] r : rows) {
            AdConfig.floatPos = (String) r[0];
            AdConfig.floatAlign = (String) r[1];
            AdConfig.floatOffset = (Integer) r[2];
            // badge() builds a new activity each row, so the settings just assigned are the ones
            // read.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) badge().getLayoutParams();
            // Labels assertion failures with the row's settings.
            String at = r[0] + " " + r[1] + " " + r[2];
            assertEquals(at, r[3], lp.gravity);
            assertEquals(at, r[4], lp.topMargin);
            assertEquals(at, r[5], lp.bottomMargin);
        }
    }
}
