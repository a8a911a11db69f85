/*
 * Covers three widgets under Robolectric: ViewFactory building a CyvoZoBaseView page,
 * AlphabetListView with its pinned section title, and OverscrollResources. PageView counts onShow
 * calls so the factory's show step can be seen. NameAdapter supplies five names grouped by first
 * letter into sections A to C, and each item's title is that letter.
 */
package com.quavatro.cyvozo.common.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.common.R;
import com.quavatro.cyvozo.common.util.ViewFactory;
import com.quavatro.cyvozo.common.widget.alphabetlistview.AlphabetListAdapter;
import com.quavatro.cyvozo.common.widget.alphabetlistview.AlphabetListView;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetsTest {

    /**
     * Counts onShow calls so the test can check that the factory shows the page once.
     */
    public static class PageView extends CyvoZoBaseView {
        int shown;

        PageView(Context context) {
            super(context);
        }

        @Override
        public void onShow() {
            shown++;
        }
    }

    /**
     * Rows are plain TextViews, titles are first letters, and scroll callbacks are ignored.
     */
    static class NameAdapter extends AlphabetListAdapter<String> {
        NameAdapter(String... names) {
            // items and sections are inherited fields filled in directly; the names must already
            // be grouped by first letter for the section math.
            items.addAll(Arrays.asList(names));
            sections = new String[]{"A", "B", "C"};
        }

        @Override
        public String getItemTitle(int position) {
            return getItem(position).substring(0, 1);
        }

        @Override
        public Object[] getSections() {
            return sections;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = new TextView(parent.getContext());
            row.setText(getItem(position));
            return row;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int first, int visible, int total) {
        }
    }

    @Test
    public void viewFactoryCreatesAPageViewWithItsParam() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewParam param = new ViewParam();
        PageView view = (PageView) ViewFactory.create(activity, PageView.class, param);
        assertSame(param, view.getViewParam());
        // Creating the page through the factory calls onShow exactly once.
        assertEquals(1, view.shown);
        activity.setContentView(view);
        // Touches on its empty areas stop at the page.
        assertTrue(view.isClickable());
    }

    @Test
    public void alphabetListPinsTheSectionTitle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NameAdapter adapter = new NameAdapter("Anna", "Alex", "Bob", "Ben", "Carl");
        // Anna opens section A and is sticky. Alex closes A and is last. Carl is alone in C and is
        // reported sticky, not last, so a one-item section counts as sticky.
        assertEquals(AlphabetListAdapter.SECTION_STICKY, adapter.getSectionState(0));
        assertEquals(AlphabetListAdapter.SECTION_LASTITEM, adapter.getSectionState(1));
        assertEquals(AlphabetListAdapter.SECTION_STICKY, adapter.getSectionState(4));
        // Section 1 (B) starts at Bob, position 2. Section 3 lies past the three sections and
        // gives -1.
        assertEquals(2, adapter.getPositionForSection(1));
        assertEquals(-1, adapter.getPositionForSection(3));

        AlphabetListView list = new AlphabetListView(activity);
        list.setAdapter(adapter);
        // Only an AlphabetListAdapter is taken.
        list.setAdapter(new ArrayAdapter<>(activity, 0, new String[]{"x"}));
        assertSame(adapter, list.getAdapter());
        TextView title = new TextView(activity);
        title.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        list.setTitle(title);
        activity.setContentView(list);
        // Runs the main looper's pending work so the list lays out and fills the pinned title.
        shadowOf(Looper.getMainLooper()).idle();
        // The title shows the letter of the first visible section.
        assertEquals("A", title.getText().toString());

        // A cleared title is no longer drawn.
        list.setTitle(null);
        // Drawing after the title is cleared must complete without it.
        list.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void overscrollResourcesServeTheAppsDrawables() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // AppContext is attached to the application before the overscroll resources are built.
        AppContext.attach(activity.getApplication());
        Resources base = activity.getResources();
        // Built from the base resources' assets, display metrics and configuration.
        OverscrollResources resources = new OverscrollResources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
        assertNotNull(resources.getDrawable(R.drawable.overscroll_glow));
        // An id that no resource has gives the edge drawable instead of throwing.
        assertNotNull(resources.getDrawable(R.drawable.overscroll_glow + 0x100));
    }
}
