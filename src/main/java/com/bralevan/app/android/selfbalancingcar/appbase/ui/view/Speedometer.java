/*
 * Draws a round speed gauge whose sizes come from the screen width rather than the view's own
 * size. init() sets the radii and stroke widths, loads the bitmaps and builds the paints, and must
 * run before any drawing. onDraw stacks five layers: a light bitmap rotated by the speed fraction,
 * the dial, the speed arc, the digits with a unit image, and the power remainder arc with its
 * percent label. The speed setters keep speedFraction in [0, 1] through updateSpeedFraction. The
 * camera-mode methods swap the dial image and change the power arc's opacity.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.bralevan.app.android.selfbalancingcar.appbase.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import app.util.DensityUtil;
import app.util.Logger;

public class Speedometer extends View {

	/**
	 * Logging tag.
	 */
	public static final String TAG = "Speedometer";

	/**
	 * The sweep angle of the arc.
	 */
	public final float sweepAngle = 270.0f;

	/**
	 * Each of the two remainder arcs spans up to this angle, so at zero power they close a full
	 * circle.
	 */
	public final float halfSweepAngle = 180.0f;

	/**
	 * The outer radius ratio.
	 */
	public final float outerRatio = 0.8f;

	/**
	 * Scales outerRadius down to mainRadius, which sizes the dial bitmap and the speed arc.
	 */
	public final float mainRatio = 0.85f;

	/**
	 * The arc radius ratio.
	 */
	public final float scaleRatio = 0.68f;

	/**
	 * The digit height ratio.
	 */
	public final float tickRatio = 1.0f / 7.0f;

	public final float innerRatio = 2.0f / 3.0f;

	/**
	 * The start angle of the speed arc.
	 */
	public final float startAngle = 135.0f;

	/**
	 * The speed as a fraction of the maximum speed.
	 */
	public float speedFraction = 0.0f;

	/**
	 * The power level as a fraction.
	 */
	public float powerPercent = 0;

	/**
	 * The maximum speed value.
	 */
	public float speedMax = -1.0f;

	/**
	 * Indicates whether the speed value and text is displayed or not.
	 */
	public boolean showSpeed = true;

	/** The radius of the power arc. */
	public float arcRadius;

	/**
	 * Radius of the dial bitmap and the centre of the speed-arc track.
	 */
	public float mainRadius;

	/**
	 * Half of 80% of the screen width; the light bitmap is scaled to twice this.
	 */
	public float outerRadius;

	/** The digit height. */
	public float digitHeight;

	/**
	 * The last canvas drawn on.
	 */
	public Canvas lastCanvas;
	/**
	 * Rotated by the speed fraction and drawn under the dial, so only the part outside mainRadius
	 * stays visible.
	 */
	public Bitmap lightBitmap;
	public Bitmap dialBitmap;
	public Bitmap unitBitmap;
	public Bitmap scaledDialBitmap;
	public Paint bitmapPaint;

	public Rect textBounds;
	public Rect dialRect;
	public Paint powerPaint;
	public Paint valuePaint;
	public Paint arcPaint;
	public Paint percentPaint;

	/**
	 * Stroke widths are scaled against a 720-pixel reference width.
	 */
	public int screenWidth;
	public float trackStrokeWidth;
	public float arcStrokeWidth;

	/**
	 * The current speed value.
	 */
	public float speedValue = 0.0f;

	/**
	 * The pattern always gives at least two integer digits and one decimal, e.g. 7 becomes "07.0".
	 * Some locales use a comma as the decimal mark, which drawSpeedText replaces.
	 */
	public final String formatSpeed(float speed) {
		if (speed < 10.0f) {
			return new DecimalFormat("##00.0").format(speed);
		} else {
			return new DecimalFormat("##00.0").format(speed);
		}
	}

	/**
	 * Undoes setCameraMode by reloading the normal dial and restoring a fully opaque power arc;
	 * postInvalidate allows a call from a non-UI thread.
	 */
	public void cancelCameraMode() {
		Logger.logDebug(TAG, "Speedometer cancleCameraMode");
		dialBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.dashboard_main);
		arcPaint.setAlpha(255);
		postInvalidate();
	}

	/**
	 * The light bitmap is drawn only when there is a positive fraction and a positive maximum. It
	 * is scaled to the outer diameter and rotated by 270 * fraction degrees, e.g. 135 degrees at
	 * half speed.
	 */
	public final void drawDialBitmaps(Canvas canvas, float width, float height) {
		float centerX = width / 2.0f;
		float centerY = height / 2.0f;
		if (speedFraction > 0 && speedMax > 0) {
			Bitmap bitmap = Bitmap.createScaledBitmap(lightBitmap, (int) (2 * outerRadius), (int) (2 * outerRadius),
					true);
			Matrix matrix = new Matrix();
			matrix.reset();

			matrix.setRotate(270 * speedFraction);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) (2 * outerRadius), (int) (2 * outerRadius), matrix, true);
			// Rotation enlarges the bitmap's bounding box, so the rect is centred using the
			// rotated size, not 2 * outerRadius.
			Rect rect = new Rect((int) (centerX - bitmap.getWidth() / 2), (int) (centerY - bitmap.getHeight() / 2),
					(int) (centerX + bitmap.getWidth() / 2), (int) (centerY + bitmap.getHeight() / 2));
			canvas.drawBitmap(bitmap, null, rect, bitmapPaint);
		}

		// The dial is rescaled on every frame and drawn over the light bitmap.
		scaledDialBitmap = Bitmap.createScaledBitmap(dialBitmap, (int) (2 * mainRadius), (int) (2 * mainRadius), true);
		dialRect = new Rect((int) (centerX - mainRadius), (int) (centerY - mainRadius), (int) (centerX + mainRadius),
				(int) (centerY + mainRadius));
		canvas.drawBitmap(scaledDialBitmap, null, dialRect, bitmapPaint);

	}

	/**
	 * Grows the text size one step at a time until the text is taller than digitHeight. The loop
	 * leaves size one past the size that first overflowed, so size - 2 is the last size that fit:
	 * if 40 overflows, size ends at 41 and 39 is used.
	 */
	public final void fitTextSize(String text) {
		Rect bounds = new Rect();
		int size = 0;
		for (; bounds.height() <= digitHeight; size++) {
			valuePaint.setTextSize(size);
			valuePaint.getTextBounds(text, 0, text.length(), bounds);
		}
		valuePaint.setTextSize(size - 2);
		valuePaint.getTextBounds(text, 0, text.length(), textBounds);

	}

	public void setShowSpeed(boolean isShow) {
		showSpeed = isShow;
	}

	public Speedometer(Context context) {
		this(context, null);
	}

	public Speedometer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Speedometer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public final void init() {
		// "window" is the window service name; the screen width fixes every dimension used below.
		Display display = ((WindowManager) getContext().getSystemService("window")).getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screenWidth = size.x;
		// E.g. for a 1080-pixel-wide screen: ps ≈ 0.667, track 21, arc 58.5, outerRadius 432,
		// mainRadius 367.2, arcRadius ≈ 293.8 and digitHeight ≈ 83.9.
		float ps = 720.0f / screenWidth;
		trackStrokeWidth = 14.0f / ps;
		arcStrokeWidth = 39.0f / ps;
		outerRadius = screenWidth * outerRatio / 2;
		mainRadius = outerRadius * mainRatio;
		arcRadius = outerRadius * 0.68f;
		digitHeight = 2 * this.arcRadius * tickRatio;
		lightBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.dashboard_light);
		dialBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.dashboard_main);
		unitBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.speedometer_unit);
		textBounds = new Rect();
		// The paints must be built after the stroke widths, because the track and arc paints read
		// them.
		initBitmapPaint();
		initTrackPaint();
		initArcPaint();
		initValuePaint();
		initPercentPaint();
	}

	/**
	 * Puts the percent label at the moving end of the remainder arc, on the arc's stroke
	 * centreline. At 0.75 the angle is 0, so the label sits at (cx - r, cy), the left edge. The
	 * canvas is rotated and not restored, which is why this call must stay last in onDraw.
	 */
	public final void drawPowerPercent(Canvas canvas, float width, float height) {
		float centerX = width / 2.0f;
		float centerY = height / 2.0f;
		if (powerPercent < 1) {
			float labelAngle = 45 - (1 - powerPercent) * 180;
			String powerText = NumberFormat.getPercentInstance().format(powerPercent);
			float labelX = (float) (centerX - (2 * arcRadius - arcStrokeWidth) / 2 * Math
					.cos((labelAngle) * Math.PI / 180));
			float labelY = (float) (centerY - (2 * arcRadius - arcStrokeWidth) / 2 * Math
					.sin((labelAngle) * Math.PI / 180));
			canvas.rotate(labelAngle, labelX, labelY);
			canvas.drawText(powerText, labelX, labelY, percentPaint);
		}
	}

	public final void initBitmapPaint() {
		bitmapPaint = new Paint();
		bitmapPaint.setStyle(Paint.Style.STROKE);
		bitmapPaint.setAntiAlias(true);
	}

	public final void drawRemainderArc(Canvas canvas, float width, float height) {
		float centerX = width / 2.0f;
		float centerY = height / 2.0f;
		// At exactly 100% no remainder is drawn.
		if (powerPercent != 1) {
			float remainderAngle = halfSweepAngle * (1 - powerPercent);
			RectF rect = new RectF();
			// The rect is inset by half the stroke, so the outer edge of the stroke lies on
			// arcRadius.
			rect.set(centerX - arcRadius + this.arcStrokeWidth / 2, centerY - arcRadius + this.arcStrokeWidth / 2,
					centerX + arcRadius - this.arcStrokeWidth / 2, centerY + arcRadius - this.arcStrokeWidth / 2);
			canvas.drawArc(rect, 225, remainderAngle, false, this.arcPaint);

			// Grows the other way from 226 degrees, overlapping the first arc by one degree. At
			// power 0.75 the two arcs cover 225–270 and 181–226.
			canvas.drawArc(rect, 226, -remainderAngle, false, this.arcPaint);

		}
	}

	public final void initPercentPaint() {
		percentPaint = new Paint();
		percentPaint.setColor(Color.WHITE);
		percentPaint.setAntiAlias(true);
		percentPaint.setTextAlign(Paint.Align.CENTER);
		percentPaint.setTextSize(DensityUtil.dpToPx(getResources(), 10f));
	}

	public final void drawSpeedText(Canvas canvas, float width, float height) {
		if (showSpeed) {
			// The clamp writes back to speedValue, so a negative speed stays at 0.
			if (speedValue < 0) {
				speedValue = 0;
			}
			String text = formatSpeed(speedValue);
			text = text.replace(',', '.');
			fitTextSize(text);
			float centerX = width / 2.0f;
			float centerY = height / 2.0f;
			// With the baseline at centerY + digitHeight / 2, the digits sit roughly centred
			// vertically.
			canvas.drawText(text, centerX, centerY + digitHeight / 2, valuePaint);
			// The unit image keeps its own pixel size and sits 32 pixels above the digit area.
			Rect rect = new Rect((int) (centerX - unitBitmap.getWidth() / 2), (int) (centerY - digitHeight / 2
					- unitBitmap.getHeight() - 32), (int) (centerX + unitBitmap.getWidth() / 2), (int) (centerY
					- digitHeight / 2 - 32));
			canvas.drawBitmap(unitBitmap, null, rect, bitmapPaint);
		}
	}

	public final void initArcPaint() {
		arcPaint = new Paint();
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setAntiAlias(true);
		arcPaint.setStrokeWidth(arcStrokeWidth);
		arcPaint.setColor(ContextCompat.getColor(getContext(), R.color.color_arc_power));
	}

	/**
	 * The arc starts at 135 degrees (lower left) and sweeps clockwise. At fraction 1 it ends at
	 * 405, which is 45 degrees (lower right). The rect is inset by half the track stroke so the
	 * arc stays inside mainRadius.
	 */
	public final void drawSpeedArc(Canvas canvas, float width, float height) {
		float arcAngle = speedFraction * sweepAngle;
		RectF rect = new RectF();
		float centerX = width / 2.0f;
		float centerY = height / 2.0f;
		rect.set(centerX - mainRadius + this.trackStrokeWidth / 2, centerY - mainRadius + this.trackStrokeWidth / 2,
				centerX + mainRadius - this.trackStrokeWidth / 2, centerY + mainRadius - this.trackStrokeWidth / 2);
		canvas.drawArc(rect, startAngle, arcAngle, false, powerPaint);
	}

	public final void initTrackPaint() {
		powerPaint = new Paint();
		powerPaint.setStyle(Paint.Style.STROKE);
		powerPaint.setAntiAlias(true);
		powerPaint.setStrokeWidth(trackStrokeWidth);
		int color = ContextCompat.getColor(getContext(), R.color.menu_item);
		powerPaint.setColor(color);
	}

	public final void initValuePaint() {
		valuePaint = new Paint();
		valuePaint.setColor(Color.WHITE);
		valuePaint.setAntiAlias(true);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setShadowLayer(5.0f, 2.0f, 2.0f, Color.WHITE);
	}

	@Override
	// 绘制
	public void onDraw(Canvas canvas) {
		// Later layers paint over earlier ones, so the order of the draw calls below matters.
		lastCanvas = canvas;
		float width = getWidth();
		float height = getHeight();
		drawDialBitmaps(canvas, width, height);
		drawSpeedArc(canvas, width, height);
		drawSpeedText(canvas, width, height);
		drawRemainderArc(canvas, width, height);
		drawPowerPercent(canvas, width, height);
	}

	public void setCameraMode() {
		Logger.logDebug(TAG, "Speedometer setCameraMode");
		dialBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.indicator_bg_white);
		// An alpha of 25 out of 255 leaves the power arc at about a tenth of its opacity.
		arcPaint.setAlpha(25);
		postInvalidate();
	}

	/**
	 * Takes an integer percent, e.g. 75 becomes 0.75, and redraws only when the value changes.
	 */
	public void setPowerPercent(int power) {
		if (power < 0) {
			power = 0;
		}
		if (this.powerPercent != power / 100f) {
			this.powerPercent = power / 100f;
			invalidate();
		}
	}

	/**
	 * Sets the maximum speed value.
	 * 
	 * @param value
	 *            speed max value
	 */
	public void setSpeedMaxValue(Float value) {
		if (value != null) {
			if (value < 0) {
				speedMax = 0;
			}
			speedMax = value;
			updateSpeedFraction();
		} else {
			// A null maximum zeroes speedValue without recomputing speedFraction or redrawing.
			speedValue = 0;
		}
	}

	/**
	 * Sets the speed value to be displayed.
	 * 
	 * @param value
	 *            speed value to display
	 */
	public void setSpeedValue(Float value) {
		if (value != null) {
			// speedFraction is recomputed when the speed value or the maximum changes. Null zeroes
			// speedValue but keeps the old fraction.
			if (this.speedValue != value.floatValue()) {
				this.speedValue = value.floatValue();
				updateSpeedFraction();
			}
		} else {
			speedValue = 0;
		}
		// Redraws on every call, even when the value is unchanged.
		invalidate();
	}

	/**
	 * The fraction is clamped to [0, 1]; a zero maximum gives 0, and the initial -1 maximum yields
	 * a negative fraction, which clamps to 0.
	 */
	private void updateSpeedFraction() {
		if (speedMax != 0) {
			// E.g. a speed of 12 with a maximum of 20 gives 0.6: a 162-degree speed arc and a
			// light rotation of 162 degrees.
			speedFraction = speedValue / speedMax;
		} else {
			speedFraction = 0;
		}
		if (speedFraction < 0) {
			speedFraction = 0;
		} else if (speedFraction > 1) {
			speedFraction = 1;
		}
	}
}
