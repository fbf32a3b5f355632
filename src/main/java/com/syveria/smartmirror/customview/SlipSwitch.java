/*
 * A two-state slide switch drawn from three drawables read from layout attributes: an on
 * background, an off background and a thumb. The constructor turns them into bitmaps and builds
 * the thumb's on and off positions, and the view measures itself to the on bitmap. The view is its
 * own touch listener. Down starts tracking, move updates touchX, and each event triggers a redraw
 * so that onDraw makes the thumb follow the finger. Up sets checked from the half where the finger
 * lifted. When switching is prevented, touches are refused and onBlocked is reported.
 */
package com.syveria.smartmirror.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import resources.SwitchAttrs;

public class SlipSwitch extends View implements OnTouchListener {
	public interface SwitchListener {
		public void onSwitchChanged(boolean checkState);
		public void onBlocked();
	}
	
	private boolean touching = false; // 标记手指是否在View上
	private float touchX; // 手指触碰到View上的X坐标
	private float downX; // 手指按下View上的X坐标
	private Rect onRect;
	private Rect offRect;
	private Bitmap onBitmap;
	private Bitmap offBitmap;
	private Bitmap thumbBitmap;
	// 标记当前开关的状态
	private boolean checked = false;
	
	private SwitchListener listener; // 回调接口实例
	private boolean hasListener = false; // 是否设置了回调接口
	
	private boolean preventSwitch = false; // 是否阻止切换

	public SlipSwitch(Context context) {
		this(context, null);
	}


	public SlipSwitch(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlipSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray ta = context.obtainStyledAttributes(attrs,
				SwitchAttrs.SlipSwitchStyleable);
		onBitmap = toBitmap(ta.getDrawable(SwitchAttrs.onSrc));
		offBitmap = toBitmap(ta.getDrawable(SwitchAttrs.offSrc));
		thumbBitmap = toBitmap(ta.getDrawable(SwitchAttrs.thumbSrc));
		ta.recycle();
		
		initRects();
	}
	
	/**
	 * Renders the drawable at its intrinsic size into a new bitmap, using ARGB_8888 unless the
	 * drawable reports itself opaque. It returns null for a missing attribute, but initRects reads
	 * every bitmap, so all three src attributes must be set.
	 */
	private Bitmap toBitmap(Drawable drawable) {
		if (null == drawable) {
			return null;
		}
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888
						: Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
	
	/**
	 * The on position puts the thumb flush with the right edge, the off position at the left. For
	 * example, a 100-wide background and a 40-wide thumb give an on left of 60 and an off left of
	 * 0.
	 */
	private void initRects() {
		onRect = new Rect(onBitmap.getWidth() - thumbBitmap.getWidth(), 0, onBitmap.getWidth(),
				thumbBitmap.getHeight());
		offRect = new Rect(0, 0, thumbBitmap.getWidth(), thumbBitmap.getHeight());
		setOnTouchListener(this);
	}
	
	/**
	 * Changes the state and redraws without calling the listener.
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		Matrix matrix = new Matrix();
		Paint paint = new Paint();
		float thumbLeft;
		// 滑到一半是何种状态完全跟随手指走向
		if (touchX < onBitmap.getWidth() / 2) {
			canvas.drawBitmap(offBitmap, matrix, paint); // 画出关闭时的图片
		} else {
			canvas.drawBitmap(onBitmap, matrix, paint); // 画出打开时的图片
		}
		// 判断当前是否正在滑动
		if (touching) {
			if (touchX > onBitmap.getWidth()) { // 滑动超过本身宽度，将它定位于最右边
				thumbLeft = onBitmap.getWidth() - thumbBitmap.getWidth();
			} else {
				// A finger at 50 with a 40-wide thumb gives a left of 30, centring the thumb under
				// the finger.
				thumbLeft = touchX - thumbBitmap.getWidth() / 2; // 滑块中心跟随手指触碰点位置
			}
		} else {
			// 根据当前的状态设置画图的left值
			if (checked) {
				thumbLeft = onRect.left;
				canvas.drawBitmap(onBitmap, matrix, paint); // 画出打开时的图片，以遮住关闭时的图片
			} else {
				thumbLeft = offRect.left;
				canvas.drawBitmap(offBitmap, matrix, paint); // 画出关闭时的图片，以遮住打开时的图片
			}
		}
		
		// 然后画滑块
		// 边界处理，否则划过去可能超出区间
		if (thumbLeft < 0) {
			thumbLeft = 0;
		} else if (thumbLeft > onBitmap.getWidth() - thumbBitmap.getWidth()) {
			thumbLeft = onBitmap.getWidth() - thumbBitmap.getWidth();
		}
		canvas.drawBitmap(thumbBitmap, thumbLeft, 0, paint); // 画出滑块
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size is fixed to the on bitmap, whatever the measure specs ask.
		setMeasuredDimension(onBitmap.getWidth(), onBitmap.getHeight());
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!preventSwitch) {
			// 向父容器请求不拦截触摸事件
			v.getParent().requestDisallowInterceptTouchEvent(true);
			// 处理各种事件
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: // 按下
				// A down refused here leaves touching unset and skips the redraw.
				if (event.getX() > onBitmap.getWidth() || event.getY() > onBitmap.getHeight()) {
					// 若是手指的触摸区域超出了背景界限，不处理事件
					return false;
				}
				touching = true; // 标记手指已经触碰到View，在View上实现滑动效果
				downX = event.getX(); // 取得手指触碰时的X坐标
				touchX = downX; // 在手指按下的位置取得手指的坐标，处理拖动小方块时候的效果
				break;
			case MotionEvent.ACTION_MOVE: // 移动
				touchX = event.getX(); // 实时取得手指触碰在View上的X坐标
				break;
			case MotionEvent.ACTION_UP: // 抬起
				touching = false; // 标注已离开View
				boolean lastChecked = checked;
				// 根据最后的X坐标判断开关状态
				if (event.getX() >= onBitmap.getWidth() / 2) {
					checked = true;
				} else {
					checked = false;
				}
				
				// The listener is called only when the state actually flips, so a tap on the side
				// that matches the current state reports nothing.
				if (hasListener && lastChecked != checked) {
					listener.onSwitchChanged(checked);
				}
				break;
			}
			// 强制View重绘
			invalidate();
			// Consuming the event lets the rest of the gesture, its moves and up, keep arriving
			// here.
			return true;
		} else {
			// Every event that arrives while blocked reports onBlocked, if a listener exists, and
			// is left unhandled.
			if (null != listener) {
				listener.onBlocked();
			}
			return false;
		}
		
	}
	
	public void setOnSwitchListener(SwitchListener listener) {
		this.listener = listener;
		hasListener = true;
	}
	
	/**
	 * Takes effect from the next touch event; the current state and drawing stay as they are.
	 */
	public void setPreventSwitch(boolean preventSwitch) {
		this.preventSwitch = preventSwitch;
	}
}
