/*
 * Replaces SeekBar's own touch handling with a tap-or-drag scheme: a drag starts once the finger
 * moves past the touch slop, and a tap jumps to the touched spot on release. Touch x is mapped to
 * progress between the thumb-centre limits. Changes go to a listener kept in this class, which the
 * class calls itself for start, change and stop. Styled attributes supply the progress drawable,
 * the thumb and the thumb offset.
 */
package com.obletec.bplusc.reader.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.SeekBar;

import com.briremex.client.ResourceIds;
import com.obletec.bplusc.view.SeekbarPlus;

/**
 * seekbar
 *
 */
public class MySeekbarPlus extends SeekbarPlus {

	/**
	 * 背景的drawable对象
	 */
	private Drawable progressDrawable;

	/**
	 * 拖动按钮的drawable对象
	 */
	private Drawable thumbDrawable;

	/**
	 * 拖动按钮偏移
	 */
	private int thumbOffset;

	/**
	 * Where the finger went down; a drag starts only after the finger moves further than touchSlop
	 * from here.
	 */
	private float touchDownX;
	
	/**
	 * Set only by the two constructors that take attributes; with the one-argument constructor it
	 * stays 0, so any horizontal movement starts a drag.
	 */
	private int touchSlop;
	/**
	 * 是否是拖动状态，若不是，表示点击状态
	 */
	private boolean isTracking;
	
	/**
	 * Kept here instead of being passed to the superclass; startDrag, stopDrag and seekToTouch
	 * call it.
	 */
	private SeekBar.OnSeekBarChangeListener seekListener;
	
	private Context context;
	
	/**
	 * 默认构造函数
	 * 
	 * @param context
	 *            {@link Context}
	 */
	public MySeekbarPlus(Context context) {
		super(context);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            {@link Context}
	 * @param attributeSet
	 *            {@link AttributeSet}
	 */
	public MySeekbarPlus(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		// 获得样式文件中自定义的属性
		TypedArray typedArray = context.obtainStyledAttributes(attributeSet,
				ResourceIds.colorAttrIds);
		// 取得自定义属性
		progressDrawable = typedArray.getDrawable(0);
		// The setters below are overridden to keep these fields in sync, so later calls to
		// setThumb and the other setters also update what seekToTouch reads.
		setProgressDrawable(progressDrawable);
		thumbDrawable = typedArray.getDrawable(1);
		setThumb(thumbDrawable);
		// A missing offset attribute defaults to 0 px.
		thumbOffset = typedArray.getDimensionPixelOffset(2, 0);
		setThumbOffset(thumbOffset);
		// Recycling must follow the last read, because the array cannot be used afterwards.
		typedArray.recycle();
		this.context = context;
		ViewConfiguration conf = ViewConfiguration.get(context);
		touchSlop = conf.getScaledTouchSlop();
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            {@link Context}
	 * @param attributeSet
	 *            {@link AttributeSet}
	 * @param defStyle
	 *            int
	 */
	public MySeekbarPlus(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		TypedArray typedArray = context.obtainStyledAttributes(attributeSet,
				ResourceIds.colorAttrIds);
		progressDrawable = typedArray.getDrawable(0);
		setProgressDrawable(progressDrawable);
		thumbDrawable = typedArray.getDrawable(1);
		setThumb(thumbDrawable);
		thumbOffset = typedArray.getDimensionPixelOffset(2, 0);
		setThumbOffset(thumbOffset);
		typedArray.recycle();
		this.context = context;
		ViewConfiguration conf = ViewConfiguration.get(context);
		touchSlop = conf.getScaledTouchSlop();
	}

	/*
	 * 绘制当前视图
	 * @param canvas
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	

	/*
	 * 设定滑动条滑动监听器，用于滑动事件监听。非系统标准函数
	 * 
	 * @param seekBarChangeListener
	 */
	@Override
	public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener seekBarChangeListener) {
		this.seekListener = seekBarChangeListener;
	}

	@Override
	public void setProgressDrawable(Drawable d) {
		super.setProgressDrawable(d);
		progressDrawable = d;
	}

	@Override
	public void setThumb(Drawable thumb) {
		super.setThumb(thumb);
		thumbDrawable = thumb;
	}

	@Override
	public void setThumbOffset(int thumbOffset) {
		super.setThumbOffset(thumbOffset);
		this.thumbOffset = thumbOffset;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled bar returns false, so the touch is not consumed.
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		
		case MotionEvent.ACTION_DOWN:
			// Down only records x; progress stays where it is until the gesture turns into a drag
			// or ends as a tap.
			touchDownX = event.getX();
			break;
		
		case MotionEvent.ACTION_MOVE:
			if (isTracking) {
				seekToTouch(event);
			} else {
				// For example, with a slop of 16 and a down at x 100, a move to 117 starts the
				// drag and seeks at once, while a move to 110 does not.
				if (Math.abs(event.getX() - touchDownX) > touchSlop ) {
					setPressed(true);
					if (thumbDrawable != null) {
						invalidate(thumbDrawable.getBounds());
					}
					startDrag();	
					seekToTouch(event);
				}
			}
			break;
			
		case MotionEvent.ACTION_UP:
			if (isTracking) {
				seekToTouch(event);
				stopDrag();
				setPressed(false);
			} else {
				// A tap still runs start, seek and stop, so the listener sees a full sequence.
				startDrag();
				seekToTouch(event);
				stopDrag();
			}
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
			// Cancel never seeks; it only ends a drag already in progress.
			if (isTracking) {
				stopDrag();
				setPressed(false);
			}
			invalidate();
			break;

		default:
			break;
		}
		// Returns true for every action while enabled, so the view keeps receiving the rest of the
		// gesture.
		return true;
	}

	/**
	 * 拖动滑动条的开始
	 */
	private void startDrag() {
		isTracking = true;
		if (null != seekListener) {
			seekListener.onStartTrackingTouch(this);
		}
	}

	/**
	 * 拖动结束
	 */
	private void stopDrag() {
		isTracking = false;
		if (null != seekListener) {
			seekListener.onStopTrackingTouch(this);
		}
	}

	/**
	 * 滑动到指定位置
	 * 
	 * @param event
	 *            motionEvent
	 */
	private void seekToTouch(MotionEvent event) {
		int limitValue = (int) event.getX();
		int max = getMax();
		int thumbIntrinsicWidth = thumbDrawable == null ? 0 : thumbDrawable.getIntrinsicWidth();
		int totalLeft = getPaddingLeft();
		int totalRight = getPaddingRight();
		int width = getWidth();
		// The usable track runs between the thumb centre at each end. For example, width 300 with
		// padding 10 on each side and a thumb 20 wide gives 20 to 280; with max 100, x 150 maps to
		// 100*130/260 = 50, and integer division drops any fraction.
		int rightPosition = width - totalRight - thumbIntrinsicWidth / 2;
		int leftPosition = totalLeft + thumbIntrinsicWidth / 2;
		int seek = (max * (limitValue - leftPosition))
				/ (rightPosition - leftPosition);
		// Touches past either end clamp to 0 or max.
		if (seek < 0) {
			seek = 0;
		} else if (seek > max) {
			seek = max;
		}
		// The listener hears fromUser=true before setProgress, and only when the value actually
		// changes.
		if (getProgress() != seek) {
			if (null != seekListener) {
				seekListener.onProgressChanged(this, seek, true);
			}
			setProgress(seek);
		}
	}
	
	
}
