/*
 * Draws a list of timed lyric sentences as centred lines spaced sentenceGap apart, the current one
 * in the highlight paint and each neighbour fainter the further it is. seekToLine animates the
 * view's scroll offset with a Scroller so the chosen line lands at the vertical centre, and onDraw
 * places every other line relative to targetY. A vertical drag scrolls the text by hand, moves
 * currentLine one step per sentenceGap of travel, shows a time indicator, and on lift reports that
 * line's start time. Long sentences are split to the view width when the list or size changes.
 */
package com.cytevia.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.cytevia.music.lyric.LyricParser;
import com.cytevia.music.lyric.LyricSearchPosition;
import com.cytevia.music.model.Sentence;
import com.cytevia.music.util.AppUtils;
import com.cytevia.music.util.DurationFormat;

import java.util.List;

/**
 * 歌词控件，支持长句换行和滚动手势。
 */
public class LyricView extends View {

    /**
     * Passed to LyricParser, which splits long entries within it; null until lyrics are set.
     */
    public List<Sentence> lyricSentences;

    private Paint normalPaint;
    private Paint highlightPaint;
    private Paint indicatorPaint;
    /**
     * Index of the centred line; -1 means there is nothing to draw.
     */
    private int currentLine = -1;
    // 当前歌词的Y轴坐标
    private float targetY;
    // 用于定位当前歌词的行号
    public int playTime = -1;
    private LyricListener lyricListener;
    /**
     * Drag distance since currentLine last changed; a full sentenceGap either way moves the line
     * one step and resets this to 0.
     */
    private float scrollRemainder;
    /**
     * Running baseline while onDraw walks the lines.
     */
    private float lineY;

    // Touch Def
    private float lastTouchX;
    private float lastTouchY;
    private int touchSlop;
    /**
     * True from the first vertical move past the slop until the lift; it blocks seekToLine and
     * turns on the time indicator.
     */
    private boolean scrolling;

    private int highlightColor = Color.YELLOW;
    private int normalColor = Color.WHITE;
    private int indicatorBgColor = Color.argb(160, 0, 0, 0);

    private float normalFontSize;
    private float highlightFontSize;
    /**
     * Baseline distance between consecutive lines, in pixels.
     */
    private int sentenceGap;

    //用于每句歌词中点为目标的Y轴坐标
    private float baselineOffset;
    // 对正在播放的那句歌词字符串的相关属性的记录
    private Rect textBounds;
    /**
     * Reused for the indicator's line, then for its background box.
     */
    private Rect indicatorRect;
    /**
     * Baseline of the indicator text within the view; 0 means not yet measured, so onDraw measures
     * it again after each size change.
     */
    private float indicatorY;
    private int indicatorPadding;

    private Scroller scroller;
    /**
     * Finds the line for a play time; hitPos is read after search.
     */
    public LyricSearchPosition lyricHelper;

    public LyricView(Context context) {
        this(context, null);
    }

    public LyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LyricView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Decelerating scroller that animates seekToLine.
        scroller = new Scroller(getContext(), new DecelerateInterpolator(1.2f));

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // Gap and font sizes are given in sp and converted to pixels.
        sentenceGap = AppUtils.spToPx(getContext(), 30);
        normalFontSize = AppUtils.spToPx(getContext(), 16);
        highlightFontSize = AppUtils.spToPx(getContext(), 17.5f);

        normalPaint = new Paint();
        normalPaint.setAntiAlias(true);
        normalPaint.setColor(normalColor);
        normalPaint.setTextSize(normalFontSize);

        highlightPaint = new Paint();
        highlightPaint.setAntiAlias(true);
        highlightPaint.setColor(highlightColor);
        highlightPaint.setTextSize(highlightFontSize);

        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorPaint.setTextSize(AppUtils.spToPx(getContext(), 20));

        textBounds = new Rect();
        indicatorRect = new Rect();
        indicatorPadding = AppUtils.dpToPx(getContext(), 20);

        lyricHelper = new LyricSearchPosition();
        // resetView uses lyricHelper, so it runs after that is created.
        resetView();

        // 只处理双击事件
        GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (lyricListener != null) {
                    lyricListener.onDoubleTap();
                    return  true;
                }
                return super.onDoubleTap(e);
            }
        });
        // The listener sees each event before onTouchEvent; a handled double tap keeps that event
        // from reaching onTouchEvent.
        setOnTouchListener(new LyricTouchListener(gestureDetector));
    }

    /**
     * Returns to the empty state, with scroll at the top and currentLine at -1, so the next
     * seekToLine moves from there.
     */
    private void resetView() {
        // 重绘
        ViewCompat.postInvalidateOnAnimation(this);
        // 重置搜索位置辅助类
        lyricHelper.reset();
        // 回到顶部
        scrollTo(0, 0);
        // 重置属性
        currentLine = -1;
        playTime = -1;

    }

    /**
     * Centres the text from its measured bounds, where >> 1 halves the spare width; the baseline
     * is the current lineY.
     */
    private void drawCenteredLine(Sentence sentence, Paint paint, Canvas canvas) {
        String text = sentence.lyric;
        paint.getTextBounds(text, 0, text.length(), textBounds);
        canvas.drawText(text, (getWidth() - textBounds.width()) >> 1, lineY, paint);
    }

    /**
     * True when no line is current, no list is set, or the index lies past the end of the list.
     */
    private boolean isLyricEmpty() {
        return (currentLine == -1 || lyricSentences == null
                || currentLine > lyricSentences.size() -1 );
    }

    public final void seekToLine(int line, boolean force) {
        if ((currentLine != line || force) && ! scrolling) {
            if (!scroller.isFinished()) scroller.abortAnimation();
            int yOffset = (line - currentLine) * sentenceGap;
            Paint.FontMetrics fontMetrics = highlightPaint.getFontMetrics();
            baselineOffset = ((getMeasuredHeight() - fontMetrics.bottom + fontMetrics.top) / 2) - fontMetrics.top;
            targetY = getScrollY() + yOffset + baselineOffset;
            //更新逻辑值
            currentLine = line;
            scroller.abortAnimation();
            scroller.startScroll(0, getScrollY(), 0, yOffset, 420);
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public void computeScroll() {
        // Steps the animation each frame until the scroller is done.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public float getBottomFadingEdgeStrength() {
        // Full-strength fade at both edges whenever fading edges are enabled.
        return 1.0f;
    }

    public List<Sentence> getLyricSentences() {
        return lyricSentences;
    }

    @Override
    public float getTopFadingEdgeStrength() {
        return 1.0f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isLyricEmpty()) return;
        //由当前歌词开始往前遍历绘制
        lineY = targetY;
        for (int i = currentLine; i >= 0; i--) {
            if (i == currentLine) {
                drawCenteredLine(lyricSentences.get(i), highlightPaint, canvas);
            } else {
                int alpha = Math.max(255 - 25 * (currentLine - i), 0);
                // Keeps normalColor's RGB and replaces its alpha.
                normalPaint.setColor((normalColor & 0xFFFFFF) | alpha << 24);
                drawCenteredLine(lyricSentences.get(i), normalPaint, canvas);
            }
            lineY -= sentenceGap;
        }
        // normalPaint is shared, so its full colour is restored after each pass.
        normalPaint.setColor(normalColor);
        // 再从当前歌词往后遍历绘制
        lineY = targetY;
        // Lines below fade one step later than lines above: the first below is opaque, and two
        // below is 230.
        for (int i = currentLine + 1; i < lyricSentences.size(); i++) {
            if (i > lyricSentences.size() - 1) continue;
            lineY += sentenceGap;
            int alpha = Math.max(255 - 25 * (i - currentLine - 1), 0);
            normalPaint.setColor((normalColor & 0xFFFFFF) | alpha << 24);
            drawCenteredLine(lyricSentences.get(i), normalPaint, canvas);
        }
        normalPaint.setColor(normalColor);

        if (scrolling) {
            // 调转进度指示器
            int time = lyricSentences.get(currentLine).startTime;
            String timeStr = DurationFormat.formatDuration(time);
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            // Measured once per size, like baselineOffset but with the indicator font.
            if (indicatorY == 0) {
                // 自己计算来使其位于控件中间
                Paint.FontMetrics fontMetrics = indicatorPaint.getFontMetrics();
                indicatorY = ((height - fontMetrics.bottom + fontMetrics.top) / 2) - fontMetrics.top;
            }
            // Adding the scroll offset keeps the indicator at a fixed place in the view while the
            // text scrolls beneath it.
            int lineY = getScrollY() + (int)indicatorY;
            // 画线
            indicatorPaint.setColor(Color.YELLOW);
            // A two-pixel line across the full width.
            indicatorRect.set(0, lineY - 1, width, lineY + 1);
            canvas.drawRect(indicatorRect, indicatorPaint);
            // 矩形 BG
            indicatorPaint.setColor(indicatorBgColor);
            indicatorPaint.getTextBounds(timeStr, 0, timeStr.length(), indicatorRect);
            // Box above the line, sized to the time text plus indicatorPadding in width and
            // height.
            indicatorRect.set(0, lineY - indicatorRect.height() - indicatorPadding,
                    indicatorRect.width() + indicatorPadding, lineY - 1);
            canvas.drawRect(indicatorRect, indicatorPaint);
            // 进度文字
            indicatorPaint.setColor(Color.YELLOW);
            // Text sits half the padding in from the left and above the line.
            float textInset = indicatorPadding >> 1;
            canvas.drawText(timeStr, textInset, lineY - textInset - 1, indicatorPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (lyricSentences == null) return;
        // Clears the indicator baseline for the new height, then re-splits the long lines for the
        // new width.
        indicatorY = 0;
        // 重新布局，对每行分割成新的字符串
        LyricParser.splitLongLines(lyricSentences, getWidth(), highlightPaint);
        if (isLyricEmpty()) return;
        // 根据已选行重新定位
        lyricHelper.search(lyricSentences, playTime);
        // Forced because the line index may be unchanged while its position has moved.
        seekToLine(lyricHelper.hitPos, true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With nothing shown, touches get default handling.
        if (isLyricEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float nowY = event.getY();
                float disY = nowY - lastTouchY;
                float disX = event.getX() - lastTouchX;
                // A drag counts only when vertical travel beats horizontal and passes the slop.
                // The slop is taken off the first step so the text does not jump: a first move of
                // 25 with slop 16 scrolls 9.
                if (!scrolling && Math.abs(disX) < Math.abs(disY) && Math.abs(disY) > touchSlop) {
                    scrolling = true;
                    // 相减一个touchSlop，对其本应该的偏移量
                    disY = disY > 0 ? disY - touchSlop : disY + touchSlop;
                }
                if (scrolling) {
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                    // The scroll delta is negated so the text follows the finger.
                    scrollBy(getScrollX(), (int)-disY);
                    //一个像素误差不大
                    lastTouchX = (int)event.getX();
                    lastTouchY = nowY;
                    // Example: with gap 90, an upward drag totalling 95 moves currentLine forward
                    // one and drops the 5 left over.
                    scrollRemainder -= disY;
                    //需要向下滚动
                    if (Math.abs(scrollRemainder) >= sentenceGap && scrollRemainder > 0) {
                        // 计算目标Y轴坐标
                        Paint.FontMetrics fontMetrics = normalPaint.getFontMetrics();
                        baselineOffset = ((getMeasuredHeight() - fontMetrics.bottom + fontMetrics.top) / 2) - fontMetrics.top;
                        // The line reached now sits at the view's middle, so its baseline is the
                        // scroll offset plus baselineOffset, here from normal font metrics.
                        targetY = getScrollY() + baselineOffset;
                        currentLine ++;
                        // At the last line the index is clamped and no redraw is posted.
                        if (currentLine > lyricSentences.size() - 1) {
                            currentLine = lyricSentences.size() - 1;
                        } else {
                            postInvalidate();
                        }
                        // 重置误差
                        scrollRemainder = 0;
                    }
                    if (Math.abs(scrollRemainder) >= sentenceGap && scrollRemainder < 0) {
                        // 计算目标Y轴坐标
                        Paint.FontMetrics fontMetrics = normalPaint.getFontMetrics();
                        baselineOffset = ((getMeasuredHeight() - fontMetrics.bottom + fontMetrics.top) / 2) - fontMetrics.top;
                        targetY = getScrollY() + baselineOffset;
                        currentLine --;
                        if (currentLine < 0) {
                            currentLine = 0;
                        } else {
                            // 只在边界时没有调用 onDraw
                            postInvalidate();
                        }
                        scrollRemainder = 0;
                    }
                } else {
                    // Moves before a scroll starts are left unconsumed.
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (scrolling) {
                    scrolling = false;
                    postInvalidate();
                    // 此处应该一个回调，控制返回播放的当前时间
                    int time = lyricSentences.get(currentLine).startTime;
                    // Reports the start time of the line the drag ended on.
                    if (lyricListener != null) lyricListener.onLineSelected(time);
                }
                break;
        }
        return true;
    }

    public void setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
        highlightPaint.setColor(highlightColor);
    }
    /**
     * 设置 歌词字体大小
     */
    public void setHighlightFontSize(float highlightFontSize) {
        // highlightPaint also measures lines for splitting, so the new size affects splitting only
        // at the next setLyricSentences or size change.
        this.highlightFontSize = highlightFontSize;
        highlightPaint.setTextSize(highlightFontSize);
    }
    /**
     * 设置歌词列表
     */
    public void setLyricSentences(List<Sentence> sentences) {
        lyricSentences = sentences;
        // Splits using the current width; onSizeChanged splits again once the view is laid out.
        LyricParser.splitLongLines(lyricSentences, getWidth(), highlightPaint);
        resetView();
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        normalPaint.setColor(normalColor);
    }

    public void setNormalFontSize(float normalFontSize) {
        this.normalFontSize = normalFontSize;
        normalPaint.setTextSize(normalFontSize);
    }

    /**
     * 设置歌词事件监听
     */
    public void setOnLyricListener(LyricListener listener) {
        this.lyricListener = listener;
    }

    public void setSentenceGap(int sentenceGap) {
        // Takes effect at the next seek, drag step or draw; no redraw is requested here.
        this.sentenceGap = sentenceGap;
    }

    public interface LyricListener {
        void onDoubleTap();
        void onLineSelected(int time);
    }

    private final class LyricTouchListener implements View.OnTouchListener {

        GestureDetector detector;

        LyricTouchListener(GestureDetector detector) {
            this.detector = detector;
        }

        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            // Returns whether the detector handled the event.
            return detector.onTouchEvent(event);
        }
    }
}
