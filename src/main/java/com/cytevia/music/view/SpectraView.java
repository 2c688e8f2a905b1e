/*
 * Draws a bar spectrum from a byte array. Each byte's magnitude sets a bar rising above a line two
 * thirds down the view, plus a half-height, half-alpha reflection below it; each has a peak cap.
 * onSizeChanged fits as many bars as the width allows, capped at the data length, centers them and
 * resets the per-bar peak arrays. setData swaps the data and redraws, and it triggers that sizing
 * itself when the first data arrives after the view has a width. onDraw reads and updates the peak
 * state on every frame.
 */
package com.cytevia.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.cytevia.music.R;
import com.cytevia.music.util.AppUtils;

public class SpectraView extends View {
    /**
     * Indexes 0 to barCount-1 are read on every draw.
     */
    byte[] data;

    private int barCount;
    private int centerY;
    private int leftOffset;

    private int upperBaseY;
    private int lowerBaseY;

    private int[] upperPeakY;
    private int[] lowerPeakY;
    private int[] upperHoldFrames;
    private int[] lowerHoldFrames;

    /**
     * These static px defaults are overwritten in dp by each constructor, so all instances share
     * the sizes of the most recently built one.
     */
    private static int barWidth = 5;
    private static int capHeight = 1;
    private static int barGap = 2;
    private static int maxBarHeight = 200;

    private static int capOffset = 2;
    /**
     * Horizontal distance from one bar's start to the next.
     */
    private static int barStride = barWidth + barGap;

    private Paint upperPaint = new Paint();
    private Paint lowerPaint = new Paint();

    private Rect upperCapRect;
    private Rect lowerCapRect;
    private Rect upperBarRect;
    private Rect lowerBarRect;

    private int peakTopY;
    private int peakBottomY;
    private int barX;
    private int mirrorBarX;

    public SpectraView(Context context) {
        this(context, null);
    }

    public SpectraView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SpectraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SpectraView);

        array.recycle();

        upperCapRect = new Rect();
        lowerCapRect = new Rect();
        upperBarRect = new Rect();
        lowerBarRect = new Rect();
        
        barWidth = AppUtils.dpToPx(getContext(), 2.5f);
        capHeight = AppUtils.dpToPx(getContext(), 1f);
        barGap = AppUtils.dpToPx(getContext(), 1f);
        capOffset = AppUtils.dpToPx(getContext(), 1.3f);
        barStride = barWidth + barGap;
        maxBarHeight = AppUtils.dpToPx(getContext(), 200f);
    }

    public final void setData(byte[] data) {
        // The first data after a size change that had none sizes the bars.
        boolean unsized = this.data == null && getWidth() > 0;
        this.data = data;
        if (unsized) onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (data != null) {
            for (int i = 0; i < barCount; i++) {
                // Each bar starts half a gap in, after the centering offset; with stride 7 and gap
                // 2, bar 3 starts at 22 + leftOffset.
                barX = barStride * i + (barGap >> 1) + leftOffset;
                mirrorBarX = barX;
                int barHeight;
                // A zero byte still shows a stub one cap high.
                if (data[i] == 0) {
                    barHeight = capHeight;
                } else {
                    // The sign is dropped, so -128 gives 128 and a bar can slightly exceed
                    // maxBarHeight. For example, 64 with a max of 200 gives 12800/127.0, which
                    // truncates to 100.
                    int value = data[i] < 0 ? -data[i] : data[i];
                    barHeight = (int) ((value * maxBarHeight) / 127.0);
                }
                
                upperBarRect.set(barX, upperBaseY - barHeight, barX + barWidth, upperBaseY);
                canvas.drawRect(upperBarRect, upperPaint);
                
                lowerBarRect.set(mirrorBarX, lowerBaseY, mirrorBarX + barWidth, lowerBaseY + (barHeight >> 1));
                canvas.drawRect(lowerBarRect, lowerPaint);
                
                //upper
                peakTopY = upperPeakY[i];
                // A bar top above the stored cap (a smaller y) lifts the cap to capOffset above it
                // and holds it for two frames; zero-byte stubs never lift it.
                if (barHeight != capHeight && upperBaseY - barHeight - capOffset - capHeight < peakTopY) {
                    peakTopY = upperBaseY - barHeight - capOffset - capHeight;
                    upperPeakY[i] = peakTopY;
                    upperHoldFrames[i] = 2;
                }
                
                upperCapRect.set(barX, peakTopY, barX + barWidth, peakTopY + capHeight);
                canvas.drawRect(upperCapRect, upperPaint);

                // Once the hold ends, the cap falls 40 px per frame and is clamped to rest on the
                // upper baseline.
                if (upperHoldFrames[i] > 0) {
                    upperHoldFrames[i]--;
                } else {
                    upperPeakY[i] += 40;
                    if (upperPeakY[i] + capHeight > upperBaseY) {
                        upperPeakY[i] = upperBaseY - capHeight;
                    }
                }

                //lower
                int reflectionHeight = barHeight >> 1;
                peakBottomY = lowerPeakY[i];
                // Mirrors the upper cap downward: the cap sits capOffset below the reflection's
                // end and holds for two frames.
                if (peakBottomY + capOffset < lowerBaseY + reflectionHeight) {
                    peakBottomY = lowerBaseY + reflectionHeight + capOffset;
                    lowerPeakY[i] = peakBottomY;
                    lowerHoldFrames[i] = 2;
                }
                
                lowerCapRect.set(mirrorBarX, peakBottomY, mirrorBarX + barWidth, peakBottomY + capHeight);
                canvas.drawRect(lowerCapRect, lowerPaint);

                if (lowerHoldFrames[i] > 0) {
                    lowerHoldFrames[i]--;
                } else {
                    // Moves back up 40 px per frame and is clamped at the lower baseline.
                    lowerPeakY[i] -= 40;
                    if (lowerPeakY[i] < lowerBaseY) {
                        lowerPeakY[i] = lowerBaseY;
                    }
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (data == null) return;

        // Without data the bars are sized when setData first brings some, since its length caps
        // barCount. Any later data must be at least barCount long.
        barCount = getWidth() / barStride;
        // With width 700 and stride 7, 100 bars fit; with 64 bytes, barCount becomes 64 and
        // leftOffset is 36*7/2 = 126, centering them.
        if (barCount > data.length) {
            leftOffset = (barCount - data.length) * barStride / 2;
            barCount = data.length;
        }else {
            leftOffset = 0;
        }

        // The two baselines sit half a cap above and below the line two thirds down, leaving the
        // lower third for reflections.
        centerY = (int) (getHeight() * 0.6667f);
        upperBaseY = centerY - (capHeight >> 1);
        lowerBaseY = centerY + (capHeight >> 1);

        upperPaint.setARGB(255, 255, 255, 255);
        lowerPaint.setARGB(127, 255, 255, 255);
        
        // New arrays drop every peak back to the baselines on each resize.
        upperPeakY = new int[barCount];
        upperHoldFrames = new int[barCount];

        lowerPeakY = new int[barCount];
        lowerHoldFrames = new int[barCount];

        for (int i = 0; i < barCount; i++) {
            upperPeakY[i] = upperBaseY;
            lowerPeakY[i] = lowerBaseY;
            upperHoldFrames[i] = 0;
            lowerHoldFrames[i] = 0;
        }
    }
}
