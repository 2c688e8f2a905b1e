/*
 * A colour picker view with a hue and saturation wheel on top and a brightness slider along the
 * bottom, all driven by one HSV array. onSizeChanged derives the layout from the width and paints
 * the wheel into a bitmap once. onDraw reuses that bitmap and draws the marker and slider from the
 * current HSV. Touches change the array, redraw the view and report the new colour to the
 * listener, and the array is kept across state save and restore.
 */
package com.cytevia.music.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPicker extends View {
	public interface ColorChangedListener {
		void onColorChanged(int color);
	}

	/**
	 * Sizes in hundredths of the width, used for padding, ring width and slider height.
	 */
	private final int smallSize = 2;
	private final int mediumSize = 5;
	private final int largeSize = 15;
	private ColorChangedListener colorListener;

	private int radius;
	private int ringWidth;
	private int sliderHeight;
	private int padding;

	/**
	 * Hue in degrees, with saturation and value from 0 to 1; the start value is white.
	 */
	private float[] hsv = new float[] { 0, 0, 1 };
	private Bitmap wheelBitmap;
	private RectF sliderRect;
	private Paint huePaint;
	private Paint sliderPaint;
	private Paint ringStrokePaint;
	private Paint indicatorPaint;
	private RectF thumbRect;

	public ColorPicker(Context context) {
		this(context, null);
	}

	public ColorPicker(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ColorPicker(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		huePaint = new Paint();
		huePaint.setAntiAlias(true);
		huePaint.setDither(true);

		sliderPaint = new Paint();

		ringStrokePaint = new Paint();
		ringStrokePaint.setStyle(Paint.Style.STROKE);
		ringStrokePaint.setStrokeWidth(2);
		ringStrokePaint.setARGB(128, 0, 0, 0);

		indicatorPaint = new Paint();
		indicatorPaint.setStyle(Paint.Style.STROKE);
		indicatorPaint.setStrokeWidth(4);

		sliderRect = new RectF();
		thumbRect = new RectF();
	}

	public int getColor() {
		return Color.HSVToColor(hsv);
	}

	/**
	 * Needs onSizeChanged to have run first, since the wheel bitmap and all geometry come from it.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		// 颜色盘
		canvas.drawBitmap(wheelBitmap, padding, padding, null);

		// 拖拽指示
		int realCenterX = radius + padding;
		int realCenterY = radius + padding;
		// Inverse of the touch mapping: hue 180 at saturation 1 lands on the right edge, e.g.
		// centre 200 and radius 192 give x 392.
		int selX = realCenterX + (int) (-Math.cos((float) Math.toRadians(hsv[0])) * hsv[1] * radius);
		int selY = realCenterY + (int) (-Math.sin((float) Math.toRadians(hsv[0])) * hsv[1] * radius);
		float indicatorSize = radius * 0.075f;
		int rectLeft = (int) (selX - indicatorSize / 2.0f);
		int rectTop = (int) (selY - indicatorSize / 2.0f);
		float rectRight = rectLeft + indicatorSize;
		float rectBottom = rectTop + indicatorSize;
		thumbRect.set(rectLeft, rectTop, rectRight, rectBottom);
		canvas.drawOval(thumbRect, ringStrokePaint);

		// 亮度滑条
		float[] sliderEndHsv = new float[] { hsv[0], hsv[1], 1.0f };
		// The slider fades from black to the current hue and saturation at full brightness, so x
		// position maps to value.
		LinearGradient lgShader = new LinearGradient(sliderRect.left, sliderRect.top, sliderRect.right, sliderRect.bottom,
				Color.BLACK, Color.HSVToColor(sliderEndHsv), Shader.TileMode.CLAMP);
		sliderPaint.setShader(lgShader);
		canvas.drawRect(sliderRect, sliderPaint);

		// 亮度
		float c = 1.0f - hsv[2];
		// The marker is grey at one minus the brightness: black over the bright end and white over
		// the dark end.
		float[] luminanceArray = new float[] { 0, 0, c };
		indicatorPaint.setColor(Color.HSVToColor(luminanceArray));

		float lum = hsv[2] * getWidth();
		// Keeps the line out of the padding; value 1 on a 400-pixel view gives 400, drawn at 392.
		if (lum < padding) {
			lum = padding;
		} else if (lum > getWidth() - padding) {
			lum = getWidth() - padding;
		}

		canvas.drawLine(lum, getHeight() - sliderHeight, lum, getHeight(), indicatorPaint);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int MAX_WH = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
		// Width is 80% of the smaller given size and height is the full size, e.g. 500 gives 400
		// by 500, leaving room below the square wheel for the slider.
		setMeasuredDimension(MAX_WH - MAX_WH * 20 / 100, MAX_WH);
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			hsv = bundle.getFloatArray("color");
			super.onRestoreInstanceState(bundle.getParcelable("super"));
		} else {
			super.onRestoreInstanceState(state);
		}
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		bundle.putFloatArray("color", hsv);
		bundle.putParcelable("super", super.onSaveInstanceState());
		return bundle;
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Uses integer division: width 400 gives scale 4, so padding 8, slider height 60 and
		// radius 192, while widths under 100 give scale 0.
		int scale = w / 100;
		ringWidth = mediumSize * scale;
		padding = smallSize * scale;
		sliderHeight = largeSize * scale;

		sliderRect.set(padding, h - sliderHeight, w - padding, h);
		radius = (w >> 1) - padding;

		int width = radius << 1;
		int height = radius << 1;

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);

		int[] colors = new int[13];
		float[] hsv = new float[] { 0, 1, 1 };
		for (int hue = 0; hue < 13; hue++) {
			// Hue 180 sits at the sweep's zero angle and steps by 30 degrees, matching the atan2
			// plus 180 used for touches.
			hsv[0] = (hue * 30 + 180) % 360;
			colors[hue] = Color.HSVToColor(hsv);
		}
		colors[12] = colors[0];
		SweepGradient sweepGradient = new SweepGradient(width >> 1, height >> 1, colors, null);
		// Opaque white at the centre fades to transparent at the rim over the hue sweep, so
		// distance from the centre reads as saturation.
		RadialGradient radialGradient = new RadialGradient(width >> 1, height >> 1, radius, 0xFFFFFFFF, 0x00FFFFFF,
				Shader.TileMode.CLAMP);
		ComposeShader composeShader = new ComposeShader(sweepGradient, radialGradient, PorterDuff.Mode.SRC_OVER);
		huePaint.setShader(composeShader);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawCircle(width >> 1, height >> 1, radius, huePaint);

		wheelBitmap = bitmap;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		switch (action) {
		// Returning true for the down event keeps move events coming while the finger drags.
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			int xPos = (int) event.getX();
			int yPos = (int) event.getY();

			int centerX = getWidth() / 2;
			int centerY = radius + padding;
			int touchXOnCanvas = xPos - centerX;
			int touchYOnCanvas = yPos - centerY;

			double distanceFromCenter = Math.sqrt(Math.pow(touchXOnCanvas, 2) + Math.pow(touchYOnCanvas, 2));
			// A touch 96 pixels right of centre with radius 192 gives hue 180 and saturation 0.5.
			if (distanceFromCenter <= radius) {
				hsv[0] = (float) (Math.toDegrees(Math.atan2(touchYOnCanvas, touchXOnCanvas)) + 180);
				hsv[1] = Math.max(0.f, Math.min(1.f, (float) (distanceFromCenter / radius)));

				invalidate();
				if (colorListener != null) {
					colorListener.onColorChanged(Color.HSVToColor(hsv));
				}
			} else if (yPos >= (getHeight() - sliderHeight)) {
				// Brightness is touch x over the full width, floored at 0; touches outside both
				// regions are consumed but change nothing.
				hsv[2] = Math.max(0, event.getX() / getWidth());
				invalidate();
				if (colorListener != null) {
					colorListener.onColorChanged(Color.HSVToColor(hsv));
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		default:
			return super.onTouchEvent(event);
		}

		return true;
	}

	public void setColor(int color) {
		// Updates the array in place and redraws without notifying the listener.
		Color.colorToHSV(color, hsv);
		invalidate();
	}

	public void setOnColorChangedListener(ColorChangedListener listener) {
		colorListener = listener;
	}
}
