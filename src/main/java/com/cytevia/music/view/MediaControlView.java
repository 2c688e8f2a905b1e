/*
 * Makes a whole control bar act as one touch surface. Taps that stay within the touch slop reach
 * children normally. Once a move passes the slop, the bar intercepts the gesture, keeps its parent
 * from taking it, and forwards each event to the view set by setDispatchTouchEventView. A gesture
 * handled here that lifts without passing the slop becomes a click on the bar.
 */
package com.cytevia.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.LinearLayout;

/**
 * 底部播放控制布局 - 拦截整个区域的触摸事件，同时分发事件到指定 View
 */
public class MediaControlView extends LinearLayout {

    /**
     * 接受触摸事件，分发到指定 View
     */
    private View dispatchView;
    /**
     * Last touch point, moved on only when travel passes the slop.
     */
    private int lastX;
    private int lastY;
    /**
     * True from a DOWN handled here until a move passes the slop or the gesture ends.
     */
    private boolean clickPending;
    private int touchSlop;

    public MediaControlView(Context context) {
        this(context, null);
    }

    public MediaControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = (int) event.getX();
                lastY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int disX = (int) event.getX() - lastX;
                int disY = (int) event.getY() - lastY;
                // Travel past the slop on either axis takes over the gesture: children get a
                // cancel, and later events come to onTouchEvent.
                if (Math.abs(disY) > touchSlop || Math.abs(disX) > touchSlop) {
                    lastX = (int) event.getX();
                    lastY = (int) event.getY();
                    return true;
                }
                break;

        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ViewParent parent = getParent();
        // Asked on every event so that ancestors do not take the gesture.
        if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
        int disY, disX;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = (int) event.getX();
                lastY = (int) event.getY();
                clickPending = true;
                // dispatchView must be set before touches reach this method; each event is passed
                // on in this layout's coordinates.
                dispatchView.dispatchTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                 disX = (int) event.getX() - lastX;
                 disY = (int) event.getY() - lastY;
                // As in the intercept, the last point moves on only once travel passes the slop, so
                // a slow drag cancels the tap too.
                if (Math.abs(disY) > touchSlop || Math.abs(disX) > touchSlop) {
                    clickPending = false;
                    lastX = (int) event.getX();
                    lastY = (int) event.getY();
                }
                dispatchView.dispatchTouchEvent(event);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A tap still pending at the lift becomes performClick on this layout. Otherwise,
                // and on a cancel, the end event goes to dispatchView so it can finish its gesture.
                if (clickPending && event.getAction() == MotionEvent.ACTION_UP) {
                    clickPending = false;
                    performClick();
                } else {
                    clickPending = false;
                    dispatchView.dispatchTouchEvent(event);
                }
                break;
        }
        // Consumes every event so the rest of the gesture keeps coming here.
        return true;
    }

    public void setDispatchTouchEventView(View v) {
        dispatchView = v;
    }

}
