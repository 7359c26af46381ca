/*
 * Draws the section labels of the attached list's SectionIndexer in equal slots down the view's
 * height. On touch down or move it maps the finger's y to a section and selects that section's
 * first row. The indexer is looked up again on every draw and touch, but the bar redraws only when
 * it is invalidated.
 */
package com.oeasy.lib.widget.sectionbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * 竖直字母索引条：显示列表适配器（SectionIndexer）的分组，触摸某一分组时列表滚动到该分组
 */
public class SectionBar extends View {
    private ListView mListView;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SectionBar(Context context) {
        this(context, null);
    }

    public SectionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFF616161);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
    }

    public void setListView(ListView listView) {
        mListView = listView;
        invalidate();
    }

    private SectionIndexer getIndexer() {
        if (mListView == null) {
            return null;
        }
        ListAdapter adapter = mListView.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            // ListView wraps its adapter once headers or footers are added, which would otherwise
            // hide the SectionIndexer from the instanceof check below.
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
    }

    private Object[] getSections() {
        SectionIndexer indexer = getIndexer();
        Object[] sections = indexer == null ? null : indexer.getSections();
        return sections == null ? new Object[0] : sections;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Object[] sections = getSections();
        if (sections.length == 0) {
            return;
        }
        // Each label is centred in a slot of height getHeight()/n. With a 260 px view and 26
        // sections, slot 2 spans 20 to 30 px and its baseline sits at 20 + (10 + textSize)/2.
        float itemHeight = (float) getHeight() / sections.length;
        for (int i = 0; i < sections.length; i++) {
            canvas.drawText(String.valueOf(sections[i]), getWidth() / 2f,
                    itemHeight * i + (itemHeight + mPaint.getTextSize()) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
            return super.onTouchEvent(event);
        }
        SectionIndexer indexer = getIndexer();
        int count = getSections().length;
        // The event is still consumed here, so that later MOVE events keep arriving.
        if (indexer == null || count == 0 || getHeight() == 0) {
            return true;
        }
        // With y at 130 on a 260 px bar with 26 sections this gives 13. The clamp keeps drags
        // above or below the bar on the first or last section.
        int section = (int) (event.getY() * count / getHeight());
        section = Math.max(0, Math.min(section, count - 1));
        mListView.setSelection(indexer.getPositionForSection(section));
        return true;
    }
}
