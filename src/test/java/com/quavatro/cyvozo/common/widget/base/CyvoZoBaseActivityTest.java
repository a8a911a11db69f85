/*
 * Checks that CyvoZoBaseActivity tints the status bar white with light-status-bar icons, marks its
 * content root to fit system windows and pads it by the status bar height. A subclass marked
 * StatusBarDisabled keeps the default color and gets no padding.
 */
package com.quavatro.cyvozo.common.widget.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.quavatro.cyvozo.base.ui.statusbar.StatusBarUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CyvoZoBaseActivityTest {
    /**
     * The annotation alone opts this subclass out of the status bar treatment.
     */
    @StatusBarDisabled
    public static class PlainActivity extends CyvoZoBaseActivity {
    }

    /**
     * Sets a FrameLayout as content and returns it so its padding can be read.
     */
    private static View showContent(CyvoZoBaseActivity activity) {
        View root = new FrameLayout(activity);
        activity.setContentView(root);
        return root;
    }

    @Test
    public void tintsTheStatusBarAndPadsTheContentBelowItUnlessDisabled() {
        CyvoZoBaseActivity activity = Robolectric.buildActivity(CyvoZoBaseActivity.class).setup().get();
        View root = showContent(activity);
        assertEquals(Color.WHITE, activity.getWindow().getStatusBarColor());
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR asks for dark status bar icons on the white bar.
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        assertTrue(StatusBarUtils.getStatusBarHeight(activity) > 0);
        assertEquals(StatusBarUtils.getStatusBarHeight(activity), root.getPaddingTop());
        assertTrue(root.getFitsSystemWindows());

        CyvoZoBaseActivity plain = Robolectric.buildActivity(PlainActivity.class).setup().get();
        View plainRoot = showContent(plain);
        // Disabled: not white and no top padding.
        assertNotEquals(Color.WHITE, plain.getWindow().getStatusBarColor());
        assertEquals(0, plainRoot.getPaddingTop());
    }
}
