/*
 * Drags and animates its parent ViewGroup between an open scroll offset of 0 and a closed one a
 * full own-height below. Touches go first through onInterceptTouchEvent, which takes over only a
 * clear downward drag or a touch that interrupts a running animation. After that, onTouchEvent
 * moves the parent by each finger delta. On release, open() or close() start a Scroller with a
 * quintic ease-out, and computeScroll steps the parent along each frame, telling the
 * SlidingListener when an end is reached. content is assigned only in onLayout, so open, close and
 * touch handling need a layout pass first.
 */
package com.cytevia.music.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

/**
 * Slides its parent ViewGroup vertically by scrolling it. A parent scrollY of 0 is the open end
 * (the panel in view) and -getHeight() is the closed end (the panel moved down out of view); drags
 * and settles only move between those two.
 */
public class SlidingUpLayout extends RelativeLayout {

    /**
     * Animates the parent's scrollY; computeScroll reads it on each frame.
     */
    private Scroller scroller;
    /**
     * The scrolled parent, assigned on a layout change; it is null before the first layout, so
     * open and close must not be called before then.
     */
    public ViewGroup content;

    private VelocityTracker velocityTracker;
    private SlidingListener listener;

    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    /**
     * Raw screen Y of the last consumed point. Raw coordinates are used because scrolling the
     * parent moves this view under the finger, which would shift view-relative Y.
     */
    private int lastY;
    private int downX;
    /**
     * Shared by intercept and touch handling; true once this view owns the drag.
     */
    private boolean dragging;

    private int direction = 0;
    /**
     * -1 means no state was restored. onLayout treats any value except 0 as "start at the closed
     * end".
     */
    private int savedScrollY = -1;

    /**
     * Quintic ease-out (t-1)^5+1 maps 0 to 0 and 1 to 1, moving fast early and flattening near the
     * end; t=0.5 gives 0.96875.
     */
    private static final Interpolator quinticOutInterpolator = new Interpolator() {
        @Override
        public final float getInterpolation(float input) {
            return (float) Math.pow(input - 1.0f, 5) + 1.0f;
        }
    };

    public SlidingUpLayout(Context context) {
        this(context, null);
    }

    public SlidingUpLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        scroller = new Scroller(getContext(), quinticOutInterpolator);
    }

    /**
     * Milliseconds shrink as the distance grows: 500 minus up to 100, in proportion to distance
     * over this view's height. With height 1000, dy 500 gives 450 ms, and a full-height move gives
     * 400.
     */
    private int computeDuration(int dy) {
        return 500 - (int) (Math.abs(dy) * 1.0f / getHeight() * 100);
    }

    /**
     * Keeps ancestors, such as a scrolling list, from taking the rest of the gesture once this
     * view has the drag.
     */
    private void disallowParentIntercept() {
        final ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Animates scrollY from its current value to 0; from -600 the scroller runs +600. Posting the
     * invalidate makes computeScroll run on the next frame.
     */
    public final void open() {
        final int scrollY = content.getScrollY();
        final int duration = computeDuration(scrollY);
        scroller.startScroll(0, scrollY, 0, -scrollY, duration);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * The distance left is -(scrollY + height); with height 1000 at scrollY -300 it scrolls -700
     * in 430 ms.
     */
    public final void close() {
        final int scrollY = content.getScrollY();
        final int duration = computeDuration(scrollY + getHeight());
        scroller.startScroll(0, scrollY, 0, -getHeight() - scrollY, duration);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset turns false once the animation ends, which stops the per-frame loop.
        if (scroller.computeScrollOffset()) {
            content.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            ViewCompat.postInvalidateOnAnimation(this);

            // End callbacks come only from animation frames, never directly from a drag.
            if (content.getScrollY() == -getHeight()) {
                if (listener != null) {
                    listener.onClosed();
                }
            } else if (content.getScrollY() == 0) {
                if (listener != null) {
                    listener.onOpened();
                }
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercept = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture starts without the old tracker. A touch during an animation stops
                // the panel where it is and counts as an ongoing drag.
                releaseVelocityTracker();
                dragging = false;
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                    dragging = true;
                }
                downX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                final int dy = (int) event.getRawY() - lastY;

                // dy is measured from the down point, since lastY only moves on when the drag is
                // taken over, so a downward travel beyond 2 * touchSlop is taken at any speed.
                if (dragging) {
                    lastY = (int) event.getRawY();
                    disallowParentIntercept();
                    // Returning true sends the rest of the gesture to onTouchEvent, and the
                    // children receive a cancel.
                    return true;
                }

                // only a clear downward drag is taken over from the children
                if (Math.abs(dy) > touchSlop * 2 && dy > 0) {
                    lastY = (int) event.getRawY();
                    disallowParentIntercept();
                    dragging = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // An up seen here means no drag was taken over, so the panel settles at the nearer
                // end. Unary minus binds before the shift, so height 1000 compares against -500.
                if (content.getScrollY() <= -getHeight() >> 1) {
                    close();
                } else {
                    open();
                }
                break;
            default:
                break;
        }
        // Anything that does not return early goes to RelativeLayout, which by default does not
        // intercept, so taps and non-downward moves reach the children.
        intercept = super.onInterceptTouchEvent(event);
        return intercept;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Runs only on a size or position change, so ordinary relayouts leave the scroll alone.
        if (changed) {
            // move the parent fully down unless it was restored or left at the top
            if (content == null && savedScrollY != 0 || content != null && content.getScrollY() != 0) {
                // The closed offset uses the new height, so a resize while the panel is not fully
                // open snaps it fully closed at the new size.
                content = (ViewGroup) getParent();
                content.scrollTo(0, -getHeight());
                return;
            }
            content = (ViewGroup) getParent();
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle from onSaveInstanceState is unpacked; any other state goes straight to
        // super.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            savedScrollY = bundle.getInt("savedScrollY");
            state = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        Parcelable state = super.onSaveInstanceState();
        bundle.putParcelable("superState", state);
        // -1 when there was never a layout, which onLayout treats as closed.
        bundle.putInt("savedScrollY", content != null ? content.getScrollY() : -1);
        return bundle;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tracker is created lazily; a new intercepted down discards it, and release recycles
        // it.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                lastY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int y = (int) event.getRawY();
                int dy = y - lastY;

                // Moves that were not intercepted must also pass twice the slop, in either
                // direction. The first step then subtracts one slop so the panel doesn't jump:
                // with slop 8, a 20 px move scrolls 12 px.
                if (!dragging && Math.abs(dy) > touchSlop * 2) {
                    dragging = true;
                    dy = dy > 0 ? dy - touchSlop : dy + touchSlop;
                }

                if (dragging) {
                    disallowParentIntercept();
                    lastY = y;
                    // Negating dy makes the panel follow the finger: a 30 px downward move lowers
                    // scrollY by 30.
                    content.scrollBy(0, -dy);
                    // The parent never scrolls past 0, so the panel cannot be dragged above its
                    // open position.
                    if (content.getScrollY() > 0) {
                        content.scrollTo(0, 0);
                    }
                }
                
                if (dy > 0) {
                    direction = 1;
                }else {
                    direction = 0;
                }
                
                break;
            // A cancel settles the same way as an up.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    // Pixels per second, capped at the system maximum; a positive Y velocity means
                    // moving down.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocityY = (int) velocityTracker.getYVelocity();
                    releaseVelocityTracker();
                    // A fast release follows the velocity sign, down closing. A slow release goes
                    // to the nearer end.
                    if (Math.abs(velocityY) > minFlingVelocity) {
                        if(velocityY > 0) {
                            close();
                        }else {
                            open();
                        }
                    } else if (content.getScrollY() <= -getHeight() >> 1) {
                        close();
                    } else {
                        open();
                    }
                }
                break;
            default:
                break;
        }
        // Always consumes the event, so the gesture stays with this view after its down.
        return true;
    }

    public void setOnSlidingListener(SlidingListener listener) {
        this.listener = listener;
    }

    /**
     * Called on animation frames that land exactly on the closed or open offset.
     */
    public interface SlidingListener {
        void onClosed();

        void onOpened();
    }
}
