/*
 * ListView that draws a pinned section header over its rows. The header view is measured and laid
 * out along with the list and drawn after the children in dispatchDraw. updateTitle asks the
 * AlphabetListAdapter for the state of a position and then hides the header, binds it at the top,
 * or shifts it upward. onLayout refreshes the header for the first visible row.
 */
package com.quavatro.cyvozo.common.widget.alphabetlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class AlphabetListView extends ListView {
    private int titleHeight;
    private int titleWidth;

    private View titleView;

    private boolean titleVisible;
    private AlphabetListAdapter<Object> sectionAdapter;

    public AlphabetListView(Context context) {
        super(context);
    }

    public AlphabetListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AlphabetListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Drawing after super puts the header above the rows, and since the header is never added as a
     * child, only this call paints it.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (titleVisible) drawChild(canvas, titleView, getDrawingTime());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (titleView != null) {
            measureChild(titleView, widthMeasureSpec, heightMeasureSpec);
            titleWidth = titleView.getMeasuredWidth();
            titleHeight = titleView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (titleView != null) {
            titleView.layout(0, 0, titleWidth, titleHeight);
            updateTitle(getFirstVisiblePosition());
        }
    }

    public void updateTitle(int position) {
        if (titleView == null) return;
        if (sectionAdapter == null || !(sectionAdapter instanceof AlphabetListAdapter<?>)) return;
        int state = sectionAdapter.getSectionState(position);
        View currentView;
        switch (state) {
        case AlphabetListAdapter.SECTION_HIDDEN:
            titleVisible = false;
            break;
        case AlphabetListAdapter.SECTION_STICKY:
            if (titleView.getTop() != 0) {
                titleView.layout(0, 0, titleWidth, titleHeight);
            }
            sectionAdapter.bindTitle(titleView, position);
            titleVisible = true;
            break;
        case AlphabetListAdapter.SECTION_LASTITEM:
            // With no first child, the visibility flag keeps its previous value.
            currentView = getChildAt(0);
            if (currentView != null) {
                int bottom = currentView.getBottom();
                int titleHeight = titleView.getHeight();
                // Slides the header up so its bottom meets the first row's bottom: a row ending at
                // 30 with a header 48 tall gives top -18. Once the row's bottom is at least the
                // header height, top stays 0.
                int top = bottom < titleHeight ? bottom - titleHeight : 0;
                sectionAdapter.bindTitle(titleView, position);
                if (titleView.getTop() != top) {
                    titleView.layout(0, top, titleWidth, this.titleHeight + top);
                }
                titleVisible = true;
            }
            break;
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Only AlphabetListAdapter instances are passed on. Any other adapter, null included, is
        // ignored and the previous one stays set.
        if (adapter instanceof AlphabetListAdapter<?>) {
            @SuppressWarnings("unchecked")
            AlphabetListAdapter<Object> temp = (AlphabetListAdapter<Object>) adapter;
            sectionAdapter = temp;
            super.setAdapter(adapter);
        }
    }

    public void setTitle(View title) {
        titleView = title;
        if (titleView != null) {
            setFadingEdgeLength(0);
        } else {
            // Hiding the header when it is cleared keeps dispatchDraw from drawing a null view.
            // requestLayout makes a new header get measured and placed.
            titleVisible = false;
        }
        requestLayout();
    }
}
