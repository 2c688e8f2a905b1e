/*
 * Adds double-tap reporting to a ViewPager: a GestureDetector sees each touch through an
 * OnTouchListener and calls DoubleTapListener when a double tap occurs.
 */
package com.cytevia.music.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * ViewPager that reports double taps to a listener.
 */

public class PlayViewPager extends ViewPager {

    /**
     * While null, double taps are not reported and fall through to normal handling.
     */
    private DoubleTapListener doubleTapListener;


    public PlayViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Create DoubleTap Listener
        GestureDetector detector = new GestureDetector(getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        if (doubleTapListener != null) {
                            doubleTapListener.onDoubleTap();
                            return  true;
                        }
                        return super.onDoubleTap(e);
                    }
        });
        // An OnTouchListener runs before the pager's own onTouchEvent; when it returns true, the
        // pager does not handle that event.
        setOnTouchListener(new PageGestureListener(detector));
    }

    public void setDoubleTapListener(DoubleTapListener listener) {
        doubleTapListener = listener;
    }

    /**
     * Interface for Double Tap Click.
     */
    public interface DoubleTapListener {
        void onDoubleTap();
    }

    /**
     * OnTouchListener for ViewPager to process OnTouchEvent
     */
    private final class PageGestureListener implements View.OnTouchListener {

        GestureDetector detector;

        PageGestureListener(GestureDetector detector) {
            this.detector = detector;
        }

        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            // True when the detector handled the event, such as a reported double tap.
            return detector.onTouchEvent(event);
        }
    }

}
