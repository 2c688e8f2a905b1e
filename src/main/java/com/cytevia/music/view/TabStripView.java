/*
 * Draws a white indicator bar, one tab wide, that follows a ViewPager's scroll. setViewPager
 * registers an inner relay; on each scroll the relay stores the page index and the scrolled part
 * of a tab in pixels, redraws, and forwards all three pager callbacks to the optional
 * pageListener. The tab width is the view width divided by the adapter's page count, taken on size
 * change.
 */
package com.cytevia.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class TabStripView extends View {

    private ViewPager viewPager;
    private Paint paint = new Paint();

    private float offset;
    private int position;
    private int tabWidth;

    /**
     * Optional; gets every pager callback after the strip has updated.
     */
    public ViewPager.OnPageChangeListener pageListener;

    public TabStripView(Context context) {
        this(context, null);
    }

    public TabStripView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public TabStripView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(ContextCompat.getColor(getContext(), android.R.color.white));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager != null) {
            // With width 900 and 3 pages, tabWidth is 300; at page 1 scrolled halfway, the bar
            // spans 450 to 750.
            float start = position * tabWidth + offset;
            canvas.drawRect(start, 0, start + tabWidth, getHeight(), paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // tabWidth is only set here, so setViewPager, with the pager's adapter set, must run before
        // the size is known, or the bar has zero width.
        if (viewPager != null && viewPager.getAdapter() != null) {
            // Guards the division; with no pages, tabWidth keeps its previous value.
            if (viewPager.getAdapter().getCount() > 0) {
                tabWidth = getWidth() / viewPager.getAdapter().getCount();
            }
        }
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        PageChangeRelay relay = new PageChangeRelay();
        // Calling again adds another relay without removing earlier ones, so each relay forwards
        // its own callbacks.
        viewPager.addOnPageChangeListener(relay);
        invalidate();
    }

    final class PageChangeRelay implements ViewPager.OnPageChangeListener {

        @Override
        public final void onPageSelected(int position) {
            if (pageListener != null) {
                pageListener.onPageSelected(position);
            }
        }

        @Override
        public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            TabStripView.this.position = position;
            // positionOffset runs from 0 to 1 toward the next page and is turned into pixels of
            // tab width.
            offset = tabWidth * positionOffset;
            invalidate();

            if (pageListener != null) {
                pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public final void onPageScrollStateChanged(int state) {
            if (pageListener != null) {
                pageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
