package com.bralevan.app.android.selfbalancingcar.appbase.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.bralevan.app.android.selfbalancingcar.appbase.R;

public class SwitchButton extends View implements View.OnTouchListener {

	public OnChangedListener changeListener; // 切换监听器
	public CanClickListener canClickListener; // 可否点击监听器

	public Bitmap onBitmap;// 开关打开时的背景图片
	public Bitmap offBitmap;// 开关关闭时的背景图片
	public Bitmap ballBitmap;// 开关中间的滑动球图片

	public boolean pressed = false;// 是否按下
	public float thumbX;// 开关中间的滑动球的X坐标，即，气泡的中心点X位置
	public boolean checked = false;// 记录开关的状态
	public boolean clickable = true;// 控件是否可被点击
	public float downX;// 记录"DOWN"消息的X坐标值
	public int switchHeight;// 控件高度
	public int switchWidth;// 控件宽度
	public int ballRadius;// 开关中间的滑动球的半径
	public int touchSlop;// 最小移动距离

	/**
	 * 设置控件不可被点击时的回调
	 */
	public interface CanClickListener {
		void onDisabledClick();
	}

	public interface OnChangedListener {
		/**
		 * Called when the checked state of a Switch has changed.
		 * 
		 * @param switchButton
		 *            The Switch view whose state has changed.
		 * @param isChecked
		 *            The new checked state of switchButton.
		 */
		void onCheckedChanged(SwitchButton switchButton, boolean isChecked);
	}

	public SwitchButton(Context context) {
		this(context, null);
	}

	/**
	 * Converts drawable to bitmap
	 * 
	 * @param drawable
	 *            the drawable
	 * @param w
	 *            the width of bitmap
	 * @param h
	 *            the height of bitmap
	 * @return the bitmap
	 */
	public final Bitmap drawableToBitmap(Drawable drawable, int w, int h) {
		// Opaque drawables get RGB_565 with no alpha channel; all others keep ARGB_8888.
		Bitmap bitmap = Bitmap.createBitmap(w, h, drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888
				: Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Check whether switch button is open.
	 * 
	 * @return <code>true</code> The switch button is open
	 */
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Matrix matrix = new Matrix();
		Paint paint = new Paint();
		// The "on" background appears only once the thumb reaches the right end of the track (on
		// width minus ball width).
		if (thumbX < (onBitmap.getWidth() - ballBitmap.getWidth())) {
			// 画开关关闭时的图片
			canvas.drawBitmap(offBitmap, matrix, paint);
		} else {
			// 画开关打开时的图片
			canvas.drawBitmap(onBitmap, matrix, paint);
		}

		float left = 0.0f;
		// While pressed, the ball is centred under the finger. The clamp below keeps it within [0,
		// on width - ball width].
		if (pressed) {
			if (thumbX >= (onBitmap.getWidth())) {
				left = onBitmap.getWidth() - ballBitmap.getWidth() / 2;
			} else {
				left = thumbX - ballBitmap.getWidth() / 2;
			}
		} else {
			if (checked) {
				left = onBitmap.getWidth() - ballBitmap.getWidth();
			} else {
				left = 0.0f;
			}
		}

		if (left < 0) {
			left = 0;
		} else if (left > (onBitmap.getWidth() - ballBitmap.getWidth())) {
			left = onBitmap.getWidth() - ballBitmap.getWidth();
		}

		// 画中间的滑动球
		canvas.drawBitmap(ballBitmap, left, ((switchHeight - ballRadius) / 2), paint);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View,
	 *      android.view.MotionEvent)
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A disabled switch reports the touch and returns false, so the gesture is not consumed.
		if (!clickable) {
			if (canClickListener != null)
				canClickListener.onDisabledClick();
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			thumbX = event.getX();
			break;
		case MotionEvent.ACTION_DOWN:// 按下
			// A DOWN outside the off bitmap is refused. Returning false here means no later events
			// of that gesture arrive.
			if (event.getX() > offBitmap.getWidth() || event.getY() > offBitmap.getHeight()) {
				return false;
			}
			this.pressed = true;
			thumbX = event.getX();
			downX = thumbX;

			break;

		case MotionEvent.ACTION_UP:// 松开事件
			this.pressed = false;

			thumbX = event.getX();
			int totalX = (int) (thumbX - downX);
			// A movement under touchSlop counts as a tap and toggles the state. A longer drag sets
			// the state by which half of the switch the finger was released over.
			if (Math.abs(totalX) < touchSlop) {// 点击事件
				if (isChecked()) {
					setChecked(false);
					thumbX = 0.0f;
				} else {
					setChecked(true);
					thumbX = onBitmap.getWidth() - ballBitmap.getWidth();
				}
			} else {
				if (event.getX() >= (onBitmap.getWidth() / 2)) {
					checked = true;
					thumbX = onBitmap.getWidth() - ballBitmap.getWidth();
				} else {
					checked = false;
					thumbX = 0.0f;
				}
			}

			// 监听是否选中
			if (changeListener != null) {
				changeListener.onCheckedChanged(this, checked);
			}

			break;
		default:
			break;

		}

		invalidate();
		return true;
	}

	/**
	 * 设置控件是否点击
	 * 
	 * @param clickable
	 */
	public void setCanClick(boolean clickable) {
		this.clickable = clickable;
	}

	/**
	 * 设置开关可否点击监听
	 * 
	 * @param canClickListener
	 */
	public void setCanClickListener(CanClickListener canClickListener) {
		this.canClickListener = canClickListener;
	}

	/**
	 * Changes the checked state of this SwitchButton.
	 * 
	 * @param checked
	 *            true to check the SwitchButton, false to uncheck it
	 */
	public void setChecked(boolean checked) {
		if (checked) {
			// A thumb placed past the track is clamped in onDraw, and when not pressed the ball
			// position follows checked only.
			thumbX = offBitmap.getWidth();
		} else {
			thumbX = 0.0f;
		}

		this.checked = checked;

		invalidate();
	}

	/**
	 * Register a callback to be invoked when the checked state of this
	 * SwitchButton changes.
	 * 
	 * @param listener
	 *            the callback to call on checked state change
	 */
	public void setOnChangedListener(OnChangedListener listener) {
		this.changeListener = listener;
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MySwitchButton);
		// All three drawables must be supplied; a missing one reaches drawableToBitmap as null and
		// throws there. The sizes default to 20 px.
		final Drawable onDrawable = ta.getDrawable(R.styleable.MySwitchButton_switch_on);
		final Drawable offDrawable = ta.getDrawable(R.styleable.MySwitchButton_switch_off);
		final Drawable ballDrawable = ta.getDrawable(R.styleable.MySwitchButton_switch_ball);
		ballRadius = (int) ta.getDimension(R.styleable.MySwitchButton_switch_ball_radius, 20.0f);
		switchWidth = (int) ta.getDimension(R.styleable.MySwitchButton_switch_width, 20.0f);
		switchHeight = (int) ta.getDimension(R.styleable.MySwitchButton_switch_height, 20.0f);
		checked = ta.getBoolean(R.styleable.MySwitchButton_switch_check, false);

		ViewConfiguration cfg = ViewConfiguration.get(context);
		touchSlop = cfg.getScaledTouchSlop();

		onBitmap = drawableToBitmap(onDrawable, switchWidth, switchHeight);
		offBitmap = drawableToBitmap(offDrawable, switchWidth, switchHeight);
		ballBitmap = drawableToBitmap(ballDrawable, ballRadius, ballRadius);

		setOnTouchListener(this);
	}

}
