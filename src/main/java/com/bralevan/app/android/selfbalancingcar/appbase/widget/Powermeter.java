/*
 * Shows a value as a pointer swinging over a fixed background image. setValue divides the value by
 * the maximum, clamps the result to 0..1 into ratio and invalidates. onDraw turns ratio into an
 * angle of -60 to 60 degrees through getDegree and rotates the pointer image about the bottom
 * centre of the background. The ratio is only worked out inside setValue, so a later setMaxValue
 * leaves the pointer where it is until the value changes.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.util.DisplayUtil;

public class Powermeter extends View {

	private float maxValue;
	private float value;

	private float ratio = 0;

	private Paint paint = new Paint();
	private Bitmap backgroundBitmap = BitmapFactory.decodeResource(
			getResources(), R.drawable.bg_powermeter);
	private Bitmap pointerBitmap = BitmapFactory.decodeResource(getResources(),
			R.drawable.ic_powermeter_pointer);
	private Rect drawRect = new Rect();

	public Powermeter(Context context) {
		this(context, null);
	}

	public Powermeter(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Powermeter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 
	 * @return the degree of pointer, from -60 to 60
	 */
	private float getDegree() {
		// Both branches equal (ratio - 0.5) * 120: ratio 0 gives -60, 0.5 gives 0 (upright) and
		// 0.75 gives 15.
		if (ratio >= 0.5) {
			return (float) ((ratio - 0.5) * 120);
		} else {
			return (float) (0 - (0.5 - ratio) * 120);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawRect.set(0, 0, backgroundBitmap.getWidth(),
				backgroundBitmap.getHeight());
		canvas.drawBitmap(backgroundBitmap, null, drawRect, paint);

		// save and restore keep the translate and rotate below from affecting anything drawn later
		// on this canvas.
		canvas.save();
		// Moves the origin to the bottom centre of the background so the rotation pivots there.
		canvas.translate(backgroundBitmap.getWidth() / 2,
				backgroundBitmap.getHeight());
		canvas.rotate(getDegree());
		// The pointer rectangle lies above the origin with its bottom edge centred on it, so the
		// pointer swings about its base.
		drawRect.set(0 - pointerBitmap.getWidth() / 2, 0
				- pointerBitmap.getHeight(), pointerBitmap.getWidth() / 2, 0);
		canvas.drawBitmap(pointerBitmap, null, drawRect, paint);
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Size comes from the background image alone, ignoring both specs, plus 5 dp of extra
		// height below it.
		setMeasuredDimension(backgroundBitmap.getWidth(),
				backgroundBitmap.getHeight() + DisplayUtil.dpToPx(5));
	}

	/**
	 * Set the max value for power meter.
	 * 
	 * @throws {@link RuntimeException}
	 * 
	 */
	public void setMaxValue(float max) {
		if (max <= 0) {
			throw new RuntimeException();
		} else {
			maxValue = max;
		}
	}

	/**
	 * Set the value to be displayed on the power meter.
	 */
	public void setValue(float value) {
		// An equal value skips both the recompute and the redraw.
		if (this.value != value) {
			this.value = value;

			ratio = this.value / maxValue;
			if (ratio < 0) {
				ratio = 0;
			} else if (ratio > 1) {
				ratio = 1;
			}

			invalidate();
		}
	}

}
