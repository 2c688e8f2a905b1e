/*
 * Lets the user reorder list rows by dragging a floating snapshot of a row. A DOWN in the
 * right-hand strip of any row but the last copies that row into a bitmap. The strip is as wide as
 * one normal row height. The bitmap is shown in its own overlay window, and the origin and current
 * drop positions are recorded. Later DOWN and MOVE events in onTouchEvent move the overlay,
 * reshape the visible rows to open a gap at the drop position, and auto-scroll near the edges. UP
 * or CANCEL removes the overlay, reports origin and target through DropListener, and restores each
 * row's height, padding and visibility.
 */
package com.cytevia.music.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.cytevia.music.R;

public class DragDropListView extends ListView {

    /**
     * Drag handling in both touch methods runs only while this is non-null.
     */
    private DropListener dropListener;
    /**
     * Adapter position of the row picked up at DOWN; it stays fixed for the whole drag and is the
     * from value passed to drop.
     */
    private int originPosition;
    /**
     * Adapter position the row would land on; it is updated as the finger moves and, at the lift,
     * moved back one if it points at the last item.
     */
    private int dragPosition;
    /**
     * Offset of the finger from the dragged row's top-left corner at DOWN, so the overlay keeps
     * the same grip point while it moves.
     */
    private int touchOffsetX;
    private int touchOffsetY;
    /**
     * Screen position of this list's origin (raw minus local coordinates at DOWN); adding it turns
     * list coordinates into the window coordinates the overlay uses.
     */
    private int screenOffsetX;
    private int screenOffsetY;
    /**
     * Row view touched at DOWN; its drawing cache stays enabled until the lift.
     */
    private ViewGroup dragRow;
    private ImageView dragView;
    private WindowManager.LayoutParams dragParams;
    private WindowManager windowManager;
    /**
     * Snapshot shown by dragView; it is recycled in removeDragView after the image view lets go of
     * it.
     */
    private Bitmap dragBitmap;

    /**
     * Scaled touch slop, used to push the first auto-scroll bounds just past the DOWN point.
     */
    private final int touchSlop;
    private Rect hitRect = new Rect();
    /**
     * Row height from resources; half of it sets the probe point for the drop position, and
     * expandedHeight is the height of the row that opens the gap.
     */
    private int normalHeight;
    private int halfNormalHeight;
    private int expandedHeight;
    /**
     * Finger y values above or below which the list auto-scrolls; they start at least as wide as
     * the thirds of the list and snap back to them once the finger crosses each third.
     */
    private int scrollUpBound;
    private int scrollDownBound;
    private int listHeight;
    private View footerView;

    public interface DropListener {
        void drop(int from, int to);
    }

    public DragDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        normalHeight = getResources().getDimensionPixelSize(R.dimen.normal_height);
        halfNormalHeight = normalHeight / 2;
        expandedHeight = getResources().getDimensionPixelSize(R.dimen.expanded_height);
    }

    /**
     *  touch 点下面的子项位置
     *  当返回 -1 时，当前位置没有子项
     *  当返回大于等于 0 时，为 touch 点下面的子项位置
     */
    private int findPositionAt(int x, int y) {
        // Returns the adapter position of the visible child whose hit rect holds the point, or -1.
        // For a point above the list it probes one row height lower and, if that finds a row past
        // position 0, answers the row above it: with row height 100, y = -30 probes y = 70, and a
        // hit on position 4 returns 3.
        int childCount = getChildCount();
        int position = -1;
        int child;
        // 当 touch 点 Y < 0时，也就是超出 ListView 上边界时，
        // 重新计算一个 Y = y + normalHeight, 返回位置用于判断
        // 需要向上滚动的项
        if (y < 0) {
            position = findPositionAt(x, normalHeight + y);
           if (position > 0) {
               return position - 1;
           }
        }
        position = -1;
        for (child = childCount - 1; child >= 0; child--) {
            View view = getChildAt(child);
            view.getHitRect(hitRect);
            if (hitRect.contains(x, y)) {
                // Child index plus the first visible position gives the adapter position.
                position = child + getFirstVisiblePosition();
                break;
            }
        }
        return position;
    }

    /**
     * 移除 dragView
     */
    private void removeDragView() {
        // Each step checks for null, so this can run with no overlay, both before a new one is
        // added and at every lift.
        if (dragView != null) {
            // 移除窗口前先将 view 隐藏
            dragView.setVisibility(GONE);
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(dragView);
            // The drawable is cleared before the bitmap is recycled below, so the image view no
            // longer holds the recycled bitmap.
            dragView.setImageDrawable(null);
            dragView = null;
        }
        if (dragBitmap != null) {
            dragBitmap.recycle();
            dragBitmap = null;
        }
    }

    @Override
    public void addFooterView(View v, Object data, boolean isSelectable) {
        super.addFooterView(v, data, isSelectable);
        // Kept so onTouchEvent can read the footer's top.
        footerView = v;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dropListener != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    int x = (int) ev.getX();
                    int y = (int) ev.getY();
                    int position = pointToPosition(x, y);
                    // The last item can never be picked up, and at the lift a drop onto it is
                    // moved one place up.
                    if (position != INVALID_POSITION && position != getCount() - 1) { // 排除最后一项
                        // 拖拽项
                        dragRow = (ViewGroup) getChildAt(position - getFirstVisiblePosition());
                        touchOffsetX = x - dragRow.getLeft();
                        touchOffsetY = y - dragRow.getTop();
                        // 计算出位置数据，用于 window 移动的同时，判断当前所在范围区域
                        screenOffsetX = (int) ev.getRawX() - x;
                        screenOffsetY = (int) ev.getRawY() - y;
                        // 是否在可移动范围内
                        int w = getWidth();
                        // Only a DOWN within normalHeight pixels of the right edge starts a drag;
                        // with width 1080 and normalHeight 120, x must exceed 960. A DOWN
                        // elsewhere on a row removes any leftover overlay.
                        if (w - x < normalHeight) {
                            // 创建 dragView 绘图
                            dragRow.setDrawingCacheEnabled(true);
                            // Copies the drawing cache into a bitmap the overlay owns.
                            Bitmap bm = Bitmap.createBitmap(dragRow.getDrawingCache());
                            // Clears any overlay left from an earlier drag before the new one is
                            // added.
                            removeDragView();

                            WindowManager.LayoutParams p = new WindowManager.LayoutParams();
                            dragParams = p;
                            // With CENTER_HORIZONTAL gravity x is an offset from the centre;
                            // onTouchEvent sets it to 0, so the overlay sits centred while only y
                            // follows the finger.
                            p.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                            p.x = x - touchOffsetX + screenOffsetX;
                            p.y = y - touchOffsetY + screenOffsetY;
                            p.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            p.width = WindowManager.LayoutParams.WRAP_CONTENT;
                            // The overlay takes no focus or touches, so events keep coming to this
                            // list, and it may be placed anywhere on screen.
                            p.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                            p.format = PixelFormat.TRANSLUCENT;
                            p.windowAnimations = 0;
                            Context context = getContext();
                            ImageView v = new ImageView(context);
                            // Semi-transparent black backing behind the snapshot.
                            int backgroundColor = Color.argb(120, 0, 0, 0);
                            v.setBackgroundColor(backgroundColor);
                            v.setPadding(0, 0, 0, 0);
                            v.setImageBitmap(bm);
                            dragBitmap = bm;
                            windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
                            windowManager.addView(v, p);
                            dragView = v;
                            // Both positions start at the picked row.
                            dragPosition = position;
                            originPosition = dragPosition;

                            listHeight = getHeight();
                            // Example: height 900, slop 16 and a DOWN at y 200 give scrollUpBound
                            // min(184, 300) = 184 and scrollDownBound max(216, 600) = 600, so a
                            // drag begun near an edge does not scroll until it moves past the
                            // slop.
                            scrollUpBound = Math.min(y - touchSlop, listHeight / 3);
                            scrollDownBound = Math.max(y + touchSlop, listHeight * 2 / 3);
                            // Returning false leaves the DOWN to normal dispatch; dragging is then
                            // handled in onTouchEvent as events reach this list.
                            return false;
                        } else {
                            removeDragView();
                        }
                    }
                    break;

            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While an overlay exists every event is consumed here, so the list's own scrolling and
        // clicks are skipped until the lift removes it.
        if (dropListener != null && dragView != null) {
            // 移除窗体事件处理，根据 position 显示更改子项样式
            int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    int x = (int) ev.getX();
                    int y = (int) ev.getY();

                    // x stays 0, which with centred gravity keeps the overlay centred.
                    int limit = 0;
                    // 移动 dragView
                    dragParams.x = limit;
                    dragParams.y = y - touchOffsetY + screenOffsetY;
                    int footerTop = footerView != null? footerView.getTop() : 0;
                    //限制 dragView 的移动范围不超出 ListView 的限定范围
                    if (dragParams.y <screenOffsetY) {
                        // Clamps the overlay top between the list top and one row height above its
                        // bottom, in screen coordinates.
                        dragParams.y = screenOffsetY;
                    }else if (dragParams.y > screenOffsetY + getHeight() - normalHeight ) {
                        dragParams.y = screenOffsetY + getHeight() - normalHeight;
                    }
                    windowManager.updateViewLayout(dragView, dragParams);
                    // 实际上应该是在 drag item 的中心
                    int position =  findPositionAt(limit, y - touchOffsetY - halfNormalHeight);
                    if (position >= 0) {
                        //位于原始位置及之前时，位置后移一位
                        if (position <= originPosition) position ++;
                    } else {
                        //当上滚过 position=0 的位置，上一步的 position=-1，则重新制定 position=0
                        if (y - touchOffsetY - halfNormalHeight < 0) position = 0;
                    }
                    if (position >= 0) {
                        // Rows are reshaped only on DOWN or when the drop position changes.
                        if (action == MotionEvent.ACTION_DOWN || position != dragPosition) {
                            // 如果位置不一样，则移动列表
                            dragPosition = position;
                            //调整列表子项样式
                            int last = getCount() - 1;
                            int first = getFirstVisiblePosition();
                            // Child index of the row that grows to show the gap; past the origin
                            // it is one further, because the origin row still sits above it,
                            // collapsed.
                            int gapIndex = dragPosition - first;
                            if (dragPosition > originPosition) gapIndex ++;
                            int headerCount = getHeaderViewsCount();
                            // Null when the origin row has scrolled out of view, and then no child
                            // matches it.
                            View originChild = getChildAt(originPosition - first);
                            for (int i = 0; ; i++) {
                                View v = getChildAt(i);
                                int height = normalHeight;
                                int visibility = View.VISIBLE;
                                int paddingTop = 0;
                                if (v == null) {
                                    break;
                                }
                                //针对列表开始增加分隔条 headerView 的情况
                                if (dragPosition < headerCount && i == headerCount ) {
                                    // Applies when the drop position is among the headers, to the
                                    // child at index headerCount, the first child after them when
                                    // the list shows its top; it grows into the gap unless it is
                                    // the origin row, which is hidden.
                                    if (v.equals(originChild)) {
                                        visibility = View.INVISIBLE;
                                    } else {
                                        height = expandedHeight;
                                        // Example: expanded 288 and padding top 20 give paddingTop
                                        // (288 - 40) / 2 = 124.
                                        paddingTop = (height - (v.getPaddingTop() * 2)) / 2;
                                    }
                                } else {
                                    if (v.equals(originChild)) {
                                        // Unmoved, or the origin is the last item: keep its slot
                                        // but hide it. Otherwise collapse it to one pixel, so the
                                        // gap opened elsewhere does not add height.
                                        if (dragPosition == originPosition || getPositionForView(v) == last ) {
                                            // 没有移动到别的位置，则对原始位置保持原样
                                            visibility = View.INVISIBLE;
                                        } else {
                                            height = 1;
                                        }
                                    } else if (i == gapIndex
                                            && dragPosition >= headerCount && dragPosition < last) {
                                        // 当拖动到最后一个位置的时候，不需要显示在原来位置
                                        height = expandedHeight;
                                        // The gap row opens only for drop positions past the
                                        // headers and before the last item, centred by the same
                                        // padding rule.
                                        paddingTop = (height - (v.getPaddingTop() * 2)) / 2;
                                    }
                                }
                                // The last visible child wraps its content instead of taking a
                                // fixed height.
                                if (getChildAt(i + 1) == null) {
                                    height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                }
                                ViewGroup.LayoutParams lp = v.getLayoutParams();
                                lp.height = height;
                                v.setLayoutParams(lp);
                                // Right and bottom padding are set to 0 while left padding is
                                // kept.
                                v.setPadding(v.getPaddingLeft(), paddingTop, 0, 0);
                                v.setVisibility(visibility);
                            }

                        }
                        // Two separate checks: once the finger is at or below the first third, the
                        // up bound becomes that third; once it is at or above the second third,
                        // the down bound becomes that third, dropping the slop widening from DOWN.
                        if (y >= listHeight / 3) {
                            scrollUpBound = listHeight / 3;
                        } if (y <= listHeight * 2 / 3) {
                            scrollDownBound =  listHeight * 2 / 3;
                        }
                        // 列表自动滚动
                        int speed = 0;
                        // Speed is the pixel distance of one smoothScrollBy call per handled
                        // event. Height 900 and scrollDownBound 600 put the fast zone below (900 +
                        // 600) / 2 = 750, so y 800 scrolls 16 and y 700 scrolls 4; with the last
                        // item already shown it creeps by 1.
                        if (y > scrollDownBound) {
                            if (getLastVisiblePosition() < getCount() - 1) {
                                if (y > (listHeight + scrollDownBound) / 2) {
                                    speed = 16;
                                } else {
                                    speed = 4;
                                }
                            } else {
                                // 暂时设置为 1
                                speed = 1;
                            }
                        } else if (y < scrollUpBound) {
                            if (y < scrollUpBound / 2) {
                                speed = -16;
                            } else {
                                speed = -4;
                            }
                            // No upward scroll once the first row is shown with its top at or
                            // below the top padding.
                            if (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop()) {
                                //不需要滚动
                                speed = 0;
                            }
                        }
                        if (speed != 0 ) {
                            smoothScrollBy(speed, 0);
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    dragView.getDrawingRect(hitRect);
                    removeDragView();
                    // The drop is reported on CANCEL as well as UP.
                    if (dropListener != null && dragPosition >= 0 && dragPosition < getCount()) {
                        // 不允许放到最后一项，改为放到它之前
                        if (dragPosition == getCount() - 1) {
                            // With 10 items a drop on position 9 becomes 8.
                            dragPosition -- ;
                        }
                        //更改实际数据
                        dropListener.drop(originPosition, dragPosition);
                    }

                    // 恢复显示item项目
                    for (int i = 0; ; i++) {
                        // Restores every child; when the last item is visible, all of them wrap
                        // their content instead of taking normalHeight.
                        View v = getChildAt(i);
                        if (v == null) {
                            // A null child forces a layout pass and one retry; an
                            // IllegalStateException from it is ignored, and the loop ends if the
                            // child is still missing.
                            try {
                                // 有可能为空，需要刷新reLayout出来
                                layoutChildren();
                                v = getChildAt(i);
                            } catch (IllegalStateException ex) {
                            }
                            if (v == null) {
                                // 还是为空就退出
                                break;
                            }
                        }
                        ViewGroup.LayoutParams lp = v.getLayoutParams();
                        lp.height = normalHeight;
                        // 如果最后一项已显示，则调节高度
                        if (getLastVisiblePosition() == getCount() - 1) {
                            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        }
                        v.setLayoutParams(lp);
                        v.setPadding(v.getPaddingLeft(), 0, 0, 0);
                        v.setVisibility(View.VISIBLE);
                    }
                    // dragRow is the row touched at DOWN; its cache was enabled for the
                    // snapshot.
                    dragRow.setDrawingCacheEnabled(false);
                    break;
            }
            // Consumed so the list does not also scroll or click for this event.
            return true;
        }
        return super.onTouchEvent(ev);
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }
}
