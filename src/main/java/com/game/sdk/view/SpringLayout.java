/*
 * Lets its content be dragged sideways past its resting place with growing resistance, then
 * springs it back after the finger lifts. dispatchTouchEvent collects the drag into pullLeftX,
 * which is never negative, or pullRightX, which is never positive, and shows it by scrolling this
 * layout. ACTION_UP starts MyTimer, whose task posts a message every 5 ms to updateHandler; the
 * handler shrinks the offset toward zero and cancels the timer once it reaches zero. The first
 * child must implement Pullable, since each move casts it to decide which direction may be pulled.
 */
package com.game.sdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Timer;
import java.util.TimerTask;

public class SpringLayout extends LinearLayout {
	private float pullLeftX = 0, pullRightX = 0;
	private float pullX;
	private float lastX;
	/**
	 * Drag resistance: finger movement is divided by this value, which starts at 2 and is
	 * recomputed after every move.
	 */
	private float radio = 2;
	public float MOVE_SPEED = 8;
	// 实现Pullable接口的View
	private View pullableView;
	// 过滤多点触碰
	private int mEvents;
	// 这两个变量用来控制pull的方向，如果不加控制，当情况满足可上拉又可下拉时没法下拉
	private boolean canPullDown = true;
	private boolean canPullUp = true;

	private MyTimer timer;

	public SpringLayout(Context context) {
		super(context);
		init();
	}

	public SpringLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SpringLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * 执行自动回滚的handler
	 */
	@SuppressLint("HandlerLeak") Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// 根据当前拉动距离，使用正切函数曲线计算回滚速度
			MOVE_SPEED = (float) (8 + 5 * Math
					.tan(Math.PI
							/ 2
							/ getMeasuredWidth()
							* (pullLeftX + Math.abs(pullRightX))));
			// The step is 8 + 5·tan(π/2·d/width), where d is the total offset, so a longer pull
			// returns faster; for a width of 800 and d = 400 the step is 8 + 5·1 = 13 px per tick.
			// Only one side moves per tick, and a step past zero is clamped and stops the timer.
			if (pullLeftX > 0) {
				pullLeftX -= MOVE_SPEED;
			} else if (pullRightX < 0) {
				pullRightX += MOVE_SPEED;
			}
			if (pullLeftX < 0) {
				pullLeftX = 0;
				timer.cancel();
				setChildLayout();
			}
			if (pullRightX > 0) {
				pullRightX = 0;
				timer.cancel();
				setChildLayout();
			}

			setChildLayout();
			if (pullLeftX + Math.abs(pullRightX) == 0)
				timer.cancel();
		}
	};

	private void hide() {
		// A Handler built with the no-argument constructor belongs to the thread that created this
		// view, so the updates posted every 5 ms run there.
		timer.schedule(5);
	}

	private void init() {
		timer = new MyTimer(updateHandler);
	}

	/**
	 * 定时器
	 * 
	 */
	class MyTimer {
		private Handler handler;
		private Timer timer;
		private MyTask mTask;

		public MyTimer(Handler handler) {
			this.handler = handler;
			timer = new Timer();
		}

		public void schedule(long period) {
			// Any pending task is cancelled first, so each MyTimer has at most one task posting
			// messages.
			if (mTask != null) {
				mTask.cancel();
				mTask = null;
			}
			mTask = new MyTask(handler);
			timer.schedule(mTask, 0, period);
		}

		public void cancel() {
			if (mTask != null) {
				mTask.cancel();
				mTask = null;
			}
		}

		class MyTask extends TimerTask {
			private Handler handler;

			public MyTask(Handler handler) {
				this.handler = handler;
			}

			@Override
			public void run() {
				// Runs on the Timer's own thread, so it only posts a message and leaves every
				// offset change to the handler.
				handler.obtainMessage().sendToTarget();
			}

		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (pullableView == null) {
			pullableView = getChildAt(0);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			pullX = ev.getX();
			lastX = pullX;
			// A new gesture resets multi-touch filtering and allows pulling in both directions
			// again.
			mEvents = 0;
			releasePull();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// 过滤多点触碰
			mEvents = -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves count only while a single finger has stayed down since ACTION_DOWN; after any
			// extra pointer, the rest of the gesture is ignored.
			if (mEvents == 0) {
				if (((Pullable) pullableView).canPullDown() && canPullDown) {
					// 可以下拉，正在下拉
					pullLeftX += (ev.getX() - lastX) / radio;
					// Dropping back below zero ends the left pull and blocks it for the rest of
					// the gesture, so the same drag can carry on into a right pull.
					if (pullLeftX < 0) {
						pullLeftX = 0;
						canPullDown = false;
						canPullUp = true;
					}
				} else if (((Pullable) pullableView).canPullUp() && canPullUp) {
					// 可以上拉，正在上拉
					pullRightX += (ev.getX() - lastX) / radio;
					if (pullRightX > 0) {
						pullRightX = 0;
						canPullDown = true;
						canPullUp = false;
					}
				} else
					releasePull();
				Log.v("pullRightX move", "canPullUp=" + canPullUp + " "
						+ "((Pullable) pullableView).canPullUp()="
						+ ((Pullable) pullableView).canPullUp());
			} else
				mEvents = -1;
			lastX = ev.getX();

			// Resistance is 2 + 2·tan(π/2·d/width): 2 at rest, 4 when the offset is half the
			// width, and growing without bound toward the full width. It applies to the next move.
			radio = (float) (2 + 2 * Math.tan(Math.PI / 2 / getMeasuredWidth()
					* (pullLeftX + Math.abs(pullRightX))));
			setChildLayout();
			break;
		case MotionEvent.ACTION_UP:
			hide();
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		}
		Log.v("pullRightX=", pullRightX + "");
		// 未发生拉动时才将事件分发给子控件
		if (!(pullLeftX > 0) && pullRightX == 0)
			return super.dispatchTouchEvent(ev);
		else
			return false;
	}

	/**
	 * 将移动效果加入到子控件中
	 */
	private void setChildLayout() {
		// Negating the sum shifts the content right for a positive pullLeftX and left for a
		// negative pullRightX.
		scrollTo((int) (-(pullLeftX + pullRightX)), 0);
	}

	/**
	 * 不满足滑动条件时，重置上拉与下拉状态
	 */
	private void releasePull() {
		canPullDown = true;
		canPullUp = true;
	}
}
