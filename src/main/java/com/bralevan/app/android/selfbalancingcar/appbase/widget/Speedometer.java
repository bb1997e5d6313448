/*
 * Draws a 270-degree gauge running clockwise from canvas angle 135 (lower left) to 405, which is
 * 45 (lower right). The gauge has a white tick ring, a unit icon, a colour-graded arc whose lit
 * part grows with value over maximum, and the value as centred text. setValue and setMaxValue both
 * go through updateRatio, which clamps the quotient to 0..1 and invalidates. onDraw derives a
 * radius so that the circle's top half plus the drop to the arc's ends, radius + radius/√2 in all,
 * fits the view, and onMeasure uses the same proportion. The arc's colours come from a
 * SweepGradient whose stop lists the add*Stops helpers build in turn, as fractions of the full
 * circle starting at 0 degrees.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.bralevan.app.android.selfbalancingcar.appbase.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class Speedometer extends View {

	private float maxValue;

	private float value;
	private Bitmap unitBitmap;

	private RectF arcRect;
	private Rect textBounds;

	private Paint arcPaint;
	private Paint gradientPaint;

	/**
	 * Radius the text size was last fitted for, not a value; it is 0 until the first draw.
	 */
	private float lastValue;
	private Paint textPaint;
	/**
	 * value / maxValue clamped to 0..1, set by updateRatio and read by drawGradientArc.
	 */
	private float ratio = 0;

	public Speedometer(Context context) {
		this(context, null);
	}

	public Speedometer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Speedometer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		value = 0;

		initViews();
	}

	/**
	 * 
	 * @return the radius of speedometer
	 */
	private float computeRadius(float width, float height) {
		// The drawing needs height r(1 + 1/√2), so height alone allows r = h / 1.707. For a 300 x
		// 200 view, width allows 150 and height about 117.2, and the smaller wins.
		float radiusOfWidth = width / 2;
		float radiusOfHeight = (float) (height / (1.0 / Math.sqrt(2) + 1));

		if (radiusOfWidth < radiusOfHeight) {
			return radiusOfWidth;
		} else {
			return radiusOfHeight;
		}
	}

	private String formatValue(float value) {
		if (value == 0) {
			return "0";
		} else {
			// Two decimals with at least one integer digit: 3.5 becomes "3.50" and 12.345 becomes
			// "12.35" under the default rounding.
			String format = "##0.00";
			DecimalFormat decimalFormat = new DecimalFormat(format);
			return decimalFormat.format(value);
		}
	}

	private void initViews() {
		initArcPaint();

		initGradientPaint();

		initTextPaint();

		arcRect = new RectF();

		textBounds = new Rect();

		unitBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_speedometer_unit);
	}

	private void fitTextSize(float radius, String text) {
		// Text size is refitted only when the radius changes, so it is sized to whatever text is
		// shown at that moment.
		if (lastValue != radius) {
			float fixedHeight = 0.1923077f * radius * 2;

			int size = 0;
			Rect bounds = new Rect();
			// Grows the size one step at a time; the bounds checked each pass were measured at the
			// previous size. The loop stops at the first size whose text is taller than about 38%
			// of the radius and steps back to the largest size that fit.
			while (true) {
				if (bounds.height() <= fixedHeight) {
					textPaint.setTextSize(size);

					textPaint.getTextBounds(text, 0, text.length(), bounds);
				} else {
					textPaint.setTextSize(size - 2);
					break;
				}

				size++;
			}

			lastValue = radius;
		}

		// Measured on every call because drawValueText centres the text vertically with this
		// height.
		textPaint.getTextBounds(text, 0, text.length(), textBounds);
	}

	/**
	 * Adds stops for value between 300 degree to 360 degree.
	 */
	private void addRedStops(float toDegree, ArrayList ratios,
			ArrayList positions) {
		if (toDegree <= 300) {
			return;
		}

		// Above 360 the arc has wrapped past 0 degrees: 378 becomes 18, a stop at 0.05.
		float normalizedDegree = toDegree > 360 ? (toDegree - 360) : toDegree;

		if (toDegree <= 360) {
			ratios.add(Color.RED);
			positions.add(normalizedDegree / 360);
		} else {
			// add full color
			ratios.add(Color.RED);
			positions.add(1f);
			ratios.add(0, Color.RED);
			positions.add(0, 0f);
			ratios.add(1, Color.RED);
			positions.add(1, normalizedDegree / 360);
		}
	}

	/**
	 * Draw ticks for arc.
	 */
	private void drawTicks(Canvas canvas, float cx, float cy, float radius) {
		// The ring sits just inside the radius with a stroke of about 4% of it; the ticks then use
		// a fifth of that width.
		arcPaint.setStrokeWidth(0.03846154f * radius);
		float arcRadius = 0.9807692f * radius;
		arcRect.set(cx - arcRadius, cy - arcRadius, cx + arcRadius, cy
				+ arcRadius);
		canvas.drawArc(arcRect, 135, 270, false, arcPaint);

		arcPaint.setStrokeWidth(arcPaint.getStrokeWidth() * 0.2f);

		float currentDegree;
		float fromX, fromY, toX, toY;
		// 27 ticks spaced 270/26 ≈ 10.4 degrees apart, from 135 through 405, wrapped to 45.
		for (int index = 0; index < 27f; index++) {
			currentDegree = 135 + index * 270f / 26f;

			while (currentDegree >= 360) {
				currentDegree -= 360;
			}
			// Each quadrant branch works out the same point, (cx + r·cos θ, cy + r·sin θ), and
			// draws from the radius inward to 12/13 of it.
			if (currentDegree >= 135 && currentDegree < 180) {

				fromX = (float) (cx - radius
						* Math.sin(Math.toRadians(currentDegree - 90)));
				fromY = (float) (cy + radius
						* Math.cos(Math.toRadians(currentDegree - 90)));

				toX = (float) (cx - (radius - radius * (float) (1.0f / 13))
						* Math.sin(Math.toRadians(currentDegree - 90)));
				toY = (float) (cy + (radius - radius * (float) (1.0f / 13))
						* Math.cos(Math.toRadians(currentDegree - 90)));

				canvas.drawLine(fromX, fromY, toX, toY, arcPaint);
			} else if (currentDegree >= 180 && currentDegree < 270) {
				fromX = (float) (cx - radius
						* Math.cos(Math.toRadians(currentDegree - 180)));
				fromY = (float) (cy - radius
						* Math.sin(Math.toRadians(currentDegree - 180)));
				toX = (float) (cx - (radius - radius * (float) (1.0f / 13))
						* Math.cos(Math.toRadians(currentDegree - 180)));
				toY = (float) (cy - (radius - radius * (float) (1.0f / 13))
						* Math.sin(Math.toRadians(currentDegree - 180)));

				canvas.drawLine(fromX, fromY, toX, toY, arcPaint);
			} else if (currentDegree >= 270 && currentDegree < 360) {
				fromX = (float) (cx + radius
						* Math.sin(Math.toRadians(currentDegree - 270)));
				fromY = (float) (cy - radius
						* Math.cos(Math.toRadians(currentDegree - 270)));
				toX = (float) (cx + (radius - radius * (float) (1.0f / 13))
						* Math.sin(Math.toRadians(currentDegree - 270)));
				toY = (float) (cy - (radius - radius * (float) (1.0f / 13))
						* Math.cos(Math.toRadians(currentDegree - 270)));

				canvas.drawLine(fromX, fromY, toX, toY, arcPaint);
			} else {
				fromX = (float) (cx + radius
						* Math.cos(Math.toRadians(currentDegree - 0)));
				fromY = (float) (cy + radius
						* Math.sin(Math.toRadians(currentDegree - 0)));
				toX = (float) (cx + (radius - radius * (float) (1.0f / 13))
						* Math.cos(Math.toRadians(currentDegree - 0)));
				toY = (float) (cy + (radius - radius * (float) (1.0f / 13))
						* Math.sin(Math.toRadians(currentDegree - 0)));

				canvas.drawLine(fromX, fromY, toX, toY, arcPaint);
			}
		}
	}

	/**
	 * Draws the gradient arc according to the ratio, and the background arc.
	 */
	private void drawGradientArc(Canvas canvas, float cx, float cy,
			float radius, float radius2) {
		gradientPaint.setStrokeWidth(0.115384616f * radius);
		RectF rectF = new RectF(cx - radius2, cy - radius2, cx + radius2, cy
				+ radius2);

		ArrayList ratios = new ArrayList<Integer>();
		ArrayList positions = new ArrayList<Float>();

		// Ratio 0.5 gives 270. The stops then become white at 0 and 0.125, green at 0.375 and
		// 0.667, yellow at 0.75, and white just after 0.75 and at 1, so the bottom gap and the
		// unlit part stay white.
		float toDegree = 270 * ratio + 135;

		// The order matters: the colour helpers append in ascending position and addWhiteStops
		// inserts around them, and SweepGradient needs the positions in that rising order.
		addGreenStops(toDegree, ratios, positions);

		addOrangeStops(toDegree, ratios, positions);

		addYellowStops(toDegree, ratios, positions);

		addRedStops(toDegree, ratios, positions);

		addWhiteStops(toDegree, ratios, positions);

		int[] colors = new int[ratios.size()];
		float[] ps = new float[colors.length];
		for (int index = 0; index < colors.length; index++) {
			colors[index] = (Integer) ratios.get(index);
			ps[index] = (Float) positions.get(index);
		}

		SweepGradient sweepGradient = new SweepGradient(cx, cy, colors, ps);

		gradientPaint.setShader(sweepGradient);
		canvas.drawArc(rectF, 135, 270, false, gradientPaint);
	}

	private void initArcPaint() {
		arcPaint = new Paint();
		arcPaint.setColor(Color.WHITE);
		arcPaint.setStyle(Style.STROKE);
		arcPaint.setAntiAlias(true);
	}

	/**
	 * Adds stops for value between 270 degree to 300 degree.
	 */
	private void addYellowStops(float toDegree, ArrayList ratios,
			ArrayList positions) {
		if (toDegree <= 270) {
			return;
		}

		float toDegree2 = toDegree > 300 ? 300 : toDegree;

		int green = 255;
		int blue = 0;

		// Green falls from 255 at 270 degrees to 0 at 300 with red full, running yellow to red;
		// 285 gives 255 - 127.5, stored as 127.
		green -= (toDegree2 - 270) * 255 / 30;

		int color = 0xFFFF0000 | green << 8 | blue;
		ratios.add(color);
		positions.add(toDegree2 / 360);
	}

	/**
	 * Draws the unit icon below the value.
	 */
	private void drawUnitIcon(Canvas canvas, float cx, float cy, float radius2) {
		int left = (int) (cx - unitBitmap.getWidth() / 2);
		// The icon's bottom edge sits radius2/√2 below the centre, the height of the coloured
		// arc's two ends.
		int top = (int) (cy + radius2
				/ Math.sqrt(2)
				- unitBitmap.getHeight());
		int right = (int) (cx + unitBitmap.getWidth() / 2);
		int bottom = (int) (cy + radius2 / Math.sqrt(2));

		Rect unit_src = new Rect(left, top, right, bottom);

		canvas.drawBitmap(unitBitmap, null, unit_src, arcPaint);
	}

	private void initGradientPaint() {
		gradientPaint = new Paint();
		gradientPaint.setStyle(Style.STROKE);
		gradientPaint.setAntiAlias(true);
	}

	/**
	 * Adds stops for value between 240 degree to 270 degree.
	 */
	private void addOrangeStops(float toDegree, ArrayList ratios,
			ArrayList positions) {
		if (toDegree <= 240) {
			return;
		}

		float toDegree2 = toDegree > 270 ? 270 : toDegree;

		int red = 0;
		int green = 255;
		int blue = 0;

		// Red rises from 0 at 240 degrees to 255 at 270 with green full, running green to yellow.
		red = (int) (255 * (toDegree2 - 240) / 30);

		int color = 0xFF000000 | blue | green << 8 | red << 16;
		ratios.add(color);
		positions.add(toDegree2 / 360);
	}

	/**
	 * Draws the current value in the center of the speedometer.
	 */
	private void drawValueText(Canvas canvas, float cx, float cy, float radius2) {
		String text;
		if (value <= 0) {
			// Zero and negative values show "0.0" rather than going through formatValue.
			text = "0.0";
		} else {
			text = formatValue(value);
		}

		fitTextSize(radius2, text);
		// With centre alignment, a baseline half the text height below cy centres the digits on
		// the gauge.
		canvas.drawText(text, cx, cy + textBounds.height() / 2, textPaint);
	}

	private void initTextPaint() {
		textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Align.CENTER);
	}

	/**
	 * Adds stops for value between 135 degree to 240 degree.
	 */
	private void addGreenStops(float toDegree, ArrayList ratios,
			ArrayList positions) {
		// 135 occurs only at ratio 0, when addWhiteStops paints the whole circle white.
		if (toDegree == 135) {
			return;
		}

		ratios.add(Color.GREEN);
		// Green starts at 0.375 (135 degrees, the arc's start) and is held up to the value or 240,
		// whichever is lower.
		positions.add(0.375f);

		float toDegree2 = toDegree > 240 ? 240 : toDegree;

		ratios.add(Color.GREEN);
		positions.add((toDegree2) / 360);
	}

	/**
	 * Adds white stops for the part of the arc beyond the current value.
	 */
	private void addWhiteStops(float toDegree, ArrayList ratios,
			ArrayList positions) {
		// Ratio 0: the whole circle is white.
		if (toDegree == 135) {
			ratios.add(Color.WHITE);
			positions.add(0f);
			ratios.add(Color.WHITE);
			positions.add(1f);
		} else if (toDegree <= 360) {
			// Up to 360: white fills 0 to 45 degrees (the bottom gap) and runs from 1e-5 past the
			// value to the end, giving a sharp edge.
			ratios.add(0, Color.WHITE);
			positions.add(0, 0f);
			ratios.add(1, Color.WHITE);
			positions.add(1, 1 / 8f);
			ratios.add(Color.WHITE);
			positions.add((toDegree) / 360 + 10e-6f);
			ratios.add(Color.WHITE);
			positions.add(1f);
		} else if (toDegree < 360 + 135 / 3) {
			ratios.add(2, Color.WHITE);
			positions.add(2, (toDegree - 360) / 360 + 10e-6f);
			ratios.add(3, Color.WHITE);
			positions.add(3, 1 / 8f);
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		final int width = getWidth();
		final int height = getHeight();

		float radius = computeRadius(width, height);

		float radius2 = (float) (radius * (3.0f / 4.0f));

		// Centres the circle horizontally and centres the r + r/√2 drawing vertically. For 300 x
		// 200 with r ≈ 117.2, this gives cx 150 and cy ≈ 117.2.
		float cx = (width - 2 * radius) / 2 + radius;
		float cy = (float) ((height - (radius + radius / Math.sqrt(2))) / 2 + radius);

		drawTicks(canvas, cx, cy, radius);

		drawUnitIcon(canvas, cx, cy, radius2);

		drawGradientArc(canvas, cx, cy, radius, radius2);

		drawValueText(canvas, cx, cy, radius2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				|| MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			int wi = MeasureSpec.getSize(widthMeasureSpec);
			int he = MeasureSpec.getSize(heightMeasureSpec);

			float radio = (float) ((float) wi / he);

			int radius;

			// A width-to-height ratio above 2 / 1.707 ≈ 1.17 makes height the limit. For 400 x
			// 200, r = 117, which is measured as 234 x 199.
			if (radio > 2 / (1.0 / Math.sqrt(2) + 1)) {
				radius = (int) (he / (1.0 / Math.sqrt(2) + 1));
			} else {
				radius = wi / 2;
			}

			// Both sides are capped at the given sizes; the spec modes other than UNSPECIFIED are
			// not told apart.
			int w = radius * 2;
			if (w > wi) {
				w = wi;
			}

			int h = (int) (radius + radius / Math.sqrt(2));
			if (h > he) {
				h = he;
			}
			setMeasuredDimension(w, h);
		}
	}

	/**
	 * Set the max value for a complete speedometer.
	 * 
	 * @throws {@link RuntimeException}
	 * 
	 */
	public void setMaxValue(float max) {
		if (max <= 0) {
			throw new RuntimeException();
		} else {
			maxValue = max;

			// A new maximum recomputes the ratio at once, so the arc moves without a new value.
			updateRatio();
		}
	}

	public void setValue(float value) {
		if (this.value != value) {
			this.value = value;

			// Ratio is recomputed when the value or the maximum changes.
			updateRatio();
		}
	}

	/** maxValue must be set first because it is the divisor. */
	private void updateRatio() {
		// The quotient is clamped, so value 30 with maximum 20 gives 1 and a negative value gives
		// 0.
		ratio = this.value / maxValue;
		if (ratio < 0) {
			ratio = 0;
		} else if (ratio > 1) {
			ratio = 1;
		}

		invalidate();
	}
}
