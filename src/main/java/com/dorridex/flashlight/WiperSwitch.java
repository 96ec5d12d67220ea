/*
 * Vertical on/off slide switch drawn from three bitmaps: an on background, an off background and a
 * slider knob. onTouch tracks the finger's Y while sliding. On release, it sets the state from the
 * half of the view the finger left in, and calls OnChangedListener only when the state changed.
 * onDraw picks the background from nowY and places the knob at the finger while sliding, otherwise
 * at the top for on or the bottom for off. setChecked changes the state without calling the
 * listener.
 */
package com.dorridex.flashlight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class WiperSwitch extends View implements View.OnTouchListener {
	/**
	 * True from a touch-down on the switch until release; while set, onDraw places the knob by
	 * nowY.
	 */
	private boolean onSlip = false;

	private float downY;

	private float nowY;

	private boolean nowStatus = false;

	private Bitmap bg_on;

	private Bitmap bg_off;

	private Bitmap slipper_btn;

	private boolean oldStatus = false;

	private OnChangedListener listener;

	public WiperSwitch(Context context) {
		super(context);
		init();

	}

	public WiperSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void init() {
		bg_on = BitmapFactory.decodeResource(getResources(), R.drawable.on_btn);
		bg_off = BitmapFactory.decodeResource(getResources(), R.drawable.off_btn);
		slipper_btn = BitmapFactory.decodeResource(getResources(), R.drawable.white_btn);
		setOnTouchListener(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas); // 进行背景的绘画

		Matrix matrix = new Matrix();
		Paint paint = new Paint();

		float y;

		// The bitmaps are rescaled to the view size on every draw and stored back, so after the
		// first draw the size checks in onTouch use the view's dimensions.
		bg_off = Bitmap.createScaledBitmap(bg_off, this.getWidth(), this.getHeight(), true);
		bg_on = Bitmap.createScaledBitmap(bg_on, this.getWidth(), this.getHeight(), true);

		Log.e("nowY", nowY + "");
		Log.e("bg_off.getHeight()", bg_off.getHeight() + "");

		// A nowY in the lower half shows the off background; at or above the middle it shows the
		// on background.
		if (nowY > bg_off.getHeight() / 2) {
			canvas.drawBitmap(bg_off, matrix, paint);// 画出关闭时的背景

		} else {
			canvas.drawBitmap(bg_on, matrix, paint);// 画出打开时的背景

		}

		if (onSlip) { // 是否是在滑动状态
			// With a 400 px high view and a 100 px knob, a finger at nowY 250 puts the knob's top
			// at 200, centred on the finger; the clamp below keeps it between 0 and 300.
			if (nowY >= bg_on.getHeight())// 是否划出指定范围,不能让滑块跑到外头,必须做这件事情

				y = bg_on.getHeight() - slipper_btn.getHeight() / 2;

			else
				y = nowY - slipper_btn.getHeight() / 2;
		} else {
			if (nowStatus) {// 根据状态绘画滑块
				y = 0;
			} else {
				y = bg_on.getHeight() - slipper_btn.getHeight();
			}

		}
		// 对滑块滑动是进行异常状态的公正,不能让滑块跑到外头
		if (y < 0) {
			y = 0;
		} else if (y > bg_on.getHeight() - slipper_btn.getHeight())
			y = bg_on.getHeight() - slipper_btn.getHeight();

		canvas.drawBitmap(slipper_btn, 0, y, paint); // 画出滑块

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:// 按下动作

			// 如果是在开关上按下则截取事件，而不让父布局获得
			if ((event.getX() > bg_off.getWidth()) || (event.getY() > bg_off.getHeight())) {
				return false;
			}

			onSlip = true; // 表示已经开始滑动了
			downY = event.getY();// 获取到按下时Y值
			nowY = downY;
			break;
		case MotionEvent.ACTION_MOVE:
			nowY = event.getY();
			break;
		case MotionEvent.ACTION_UP:

			onSlip = false; // 已经不是滑动状态了
			oldStatus = nowStatus; // 保存原来状态

			// 触摸在开关上时的Y值大于等于bg_on.getHeight()/2时开关关闭
			if (event.getY() >= bg_on.getHeight() / 2) {// 关闭的状态
				nowStatus = false;
			} else { // 打开
				nowStatus = true;
				// Only the on case resets nowY; after an off release nowY stays in the lower half,
				// which keeps the off background.
				nowY = 0;
			}
			if (listener != null && oldStatus != nowStatus) {// 在变化后才触发
															 // 并且不是刚进来时就触发状态改变事件.

				listener.OnChanged(this, nowStatus);// 触发监听事件
			}
			break;
		default:
			break;
		}

		// Redraws after every event, including moves and releases that leave the state unchanged.
		invalidate(); // 重绘
		return true;
	}

	public void setOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	public interface OnChangedListener {

		public abstract void OnChanged(WiperSwitch view, boolean checkState);

	}

	public void setChecked(boolean checked) {
		if (checked) {
			nowY = 0;
		} else {
			// Past the bottom of any view, so onDraw shows the off background even before it has
			// scaled bg_off to the view's height.
			nowY = Float.MAX_VALUE;
		}
		nowStatus = checked;
		invalidate();
	}

	public boolean isChecked() {
		return nowStatus;
	}
}
