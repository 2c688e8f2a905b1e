/*
 * Checks the custom views of this package on their own under Robolectric's native graphics: lyric
 * splitting and drawing, touch hand-off from the media control and the sliding panel, the
 * spectrum's bars and the tab strip's width. Draw checks run onDraw on a Drawn canvas, which keeps
 * what was drawn instead of painting it, and then read the order and colour of texts or the widths
 * of rectangles. Touches are built by touch() and dispatched by hand, so nothing depends on a
 * window.
 */
package com.cytevia.music.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.cytevia.music.lyric.LyricParser;
import com.cytevia.music.model.Sentence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {

    /** Five lines; the last is too wide for a 480 px view and splits in two there. */
    private static final String LRC = "[00:01.00]one\n[00:02.00]two\n[00:03.00]three\n[00:04.00]four\n"
            + "[00:05.00]a last line that is far too long to fit on one row, even on a wide screen\n";

    private final Context context = RuntimeEnvironment.getApplication();

    /** Keeps the texts drawn, with their colours, and the widths of the rectangles drawn. */
    static class Drawn extends Canvas {
        final List<String> texts = new ArrayList<>();
        final List<Integer> colors = new ArrayList<>();
        final List<Float> widths = new ArrayList<>();

        /**
         * Records in place of drawing; entry i of texts goes with entry i of colors.
         */
        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
            colors.add(paint.getColor());
        }

        /**
         * Both rectangle forms land in widths, so a view may use either.
         */
        @Override
        public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            widths.add(right - left);
        }

        @Override
        public void drawRect(Rect r, Paint paint) {
            widths.add((float) r.width());
        }
    }

    /**
     * Every event has time 0 and x = 10; only the action and y differ.
     */
    static MotionEvent touch(int action, float y) {
        return MotionEvent.obtain(0, 0, action, 10, y, 0);
    }

    @Test
    public void lyricsSetBeforeLayoutAreSplitForTheWidthAndDrawnInTheNormalColour() {
        List<Sentence> lyrics = LyricParser.parse(LRC);
        LyricView view = new LyricView(context);
        view.setNormalColor(Color.GREEN);
        view.setLyricSentences(lyrics);
        view.layout(0, 0, 480, 800);
        // The view splits the over-wide last sentence inside the caller's list, so the five parsed
        // sentences become six.
        assertEquals(6, lyrics.size());

        view.seekToLine(1, true);
        Drawn canvas = new Drawn();
        view.onDraw(canvas);
        // The current line comes first, then the one above it, then the one below.
        assertEquals("three", canvas.texts.get(2));
        assertEquals(Color.GREEN, (int) canvas.colors.get(2));
    }

    @Test
    public void lyricDragWithoutListenerEndsOnLift() {
        LyricView view = new LyricView(context);
        view.layout(0, 0, 480, 800);
        List<Sentence> lyrics = LyricParser.parse(LRC);
        view.setLyricSentences(lyrics);
        view.seekToLine(0, true);
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 400));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 300));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 300));

        view.seekToLine(3, false);
        Drawn canvas = new Drawn();
        view.onDraw(canvas);
        assertEquals("four", canvas.texts.get(0));
        // no time indicator
        assertEquals(0, canvas.widths.size());
    }

    @Test
    public void controlPassesSlowDragAndCancelToItsViewWithoutClick() {
        MediaControlView control = new MediaControlView(context);
        List<Integer> got = new ArrayList<>();
        View panel = new View(context);
        // got.add returns true, so the panel's listener consumes each event it is handed.
        panel.setOnTouchListener((v, e) -> got.add(e.getAction()));
        int[] clicks = {0};
        control.setOnClickListener(v -> clicks[0]++);
        control.setDispatchTouchEventView(panel);

        control.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
        // Twenty 5 px steps down to y = 100. The up, and in a second gesture the cancel, must both
        // reach the panel, while the control's click listener never fires.
        for (int y = 5; y <= 100; y += 5) control.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, y));
        control.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100));
        assertEquals(MotionEvent.ACTION_UP, (int) got.get(got.size() - 1));
        control.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
        control.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 0));
        assertEquals(MotionEvent.ACTION_CANCEL, (int) got.get(got.size() - 1));
        assertEquals(0, clicks[0]);
    }

    @Test
    public void spectrumSizedBeforeDataDrawsABarPerByte() {
        SpectraView spectra = new SpectraView(context);
        spectra.layout(0, 0, 1000, 300);
        // 128 zero bytes over 1000 px: four rectangles per byte gives 512.
        spectra.setData(new byte[128]);
        Drawn canvas = new Drawn();
        spectra.onDraw(canvas);
        // a bar, its reflection and their two caps
        assertEquals(4 * 128, canvas.widths.size());
    }

    @Test
    public void tabStripBarIsOnePageWide() {
        ViewPager pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 4;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        TabStripView strip = new TabStripView(context);
        strip.setViewPager(pager);
        strip.layout(0, 0, 400, 4);
        Drawn canvas = new Drawn();
        strip.onDraw(canvas);
        // 400 px over the adapter's 4 pages gives a 100 px bar.
        assertEquals(100f, canvas.widths.get(0), 0);
    }

    @Test
    public void panelTakesOverOnlyASlowDownwardDragFromAChild() {
        FrameLayout content = new FrameLayout(context);
        SlidingUpLayout panel = new SlidingUpLayout(context);
        List<Integer> got = new ArrayList<>();
        View child = new View(context);
        child.setOnTouchListener((v, e) -> got.add(e.getAction()));
        // -1 is MATCH_PARENT, so child and panel fill the 400 by 800 content.
        panel.addView(child, -1, -1);
        content.addView(panel, -1, -1);
        content.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 400, 800);
        content.scrollTo(0, 0);
        // a tap on the child while a settle runs, then the settle ends
        panel.close();
        panel.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
        panel.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100));
        // A second of looper time and a computeScroll let the settle started by close() run out
        // before the gestures under test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        panel.computeScroll();

        got.clear();
        panel.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
        panel.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 98));
        // A 2 px upward move is left to the child, which gets it as its second event.
        assertEquals(MotionEvent.ACTION_MOVE, (int) got.get(1));
        // Ten 10 px steps down from y = 110 to 200. The panel must take these over and scroll the
        // content to a negative y.
        for (int y = 110; y <= 200; y += 10) panel.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, y));
        assertTrue(content.getScrollY() < 0);
    }
}
