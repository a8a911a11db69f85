/*
 * Adapter base that groups items by a per-item title and maps positions to sections and back by
 * matching titles against the sections array with linear scans. getSectionState combines both maps
 * to tell a list view whether a pinned header should be hidden, fixed or pushed.
 */
package com.quavatro.cyvozo.common.widget.alphabetlistview;

import android.view.View;
import android.widget.AbsListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.quavatro.cyvozo.base.ui.listview.adapter.ArrayListAdapter;

public abstract class AlphabetListAdapter<T> extends ArrayListAdapter<T> implements AbsListView.OnScrollListener, SectionIndexer {
    public static final int SECTION_HIDDEN = 0;
    public static final int SECTION_STICKY = 1;
    public static final int SECTION_LASTITEM = 2;
    public String[] sections; // please insure it sorted

    /**
     * Example with titles A, A, B and sections {A, B}: position 1 is in section 0 and section 1
     * starts at 2, so 1 is its last item. Position 2 is in section 1, and section 2 gives -1, so
     * it stays sticky.
     */
    public int getSectionState(int position) { // 0 - section hidden, 1 - section sticky, 2 - last item of section
        if (position < 0 || getCount() == 0) {
            return SECTION_HIDDEN;
        }
        int section = getSectionForPosition(position);
        if (section == -1 || section > sections.length) {
            return SECTION_HIDDEN;
        }

        int nextSection = getPositionForSection(getSectionForPosition(position) + 1);
        if (nextSection != -1 && position == nextSection - 1) {
            return SECTION_LASTITEM;
        } else {
            return SECTION_STICKY;
        }
    }

    @Override
    public int getPositionForSection(int section) {
        if (section >= sections.length) {
            return -1;
        }

        String title = sections[section];
        // Returns the first item whose title equals the section title, so a section with no items
        // maps to -1.
        for (int i = 0; i < items.size(); i++) {
            if (title.equals(getItemTitle(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 如果无section，则需要为每条数据提供一个title，比如数据根据名字首字母分组
     */
    public abstract String getItemTitle(int position);

    @Override
    public int getSectionForPosition(int position) {
        String title = getItemTitle(position);
        for (int i = 0; i < sections.length; i++) {
            if (sections[i].equals(title)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The view must be a TextView or the cast throws.
     */
    public void bindTitle(View view, int position) {
        String title = getItemTitle(position);
        TextView textView = (TextView) view;
        textView.setText(title);
    }

    protected AlphabetListAdapter() {
        super(null);
    }
}
