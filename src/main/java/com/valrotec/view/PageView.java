/*
 * Turns pages from externally set bitmaps and rolls the next page down for auto read. The caller
 * sets the bitmaps, calls setTouchPoint to fix the direction, and feeds down and move events to
 * handleTouchEvent. onTouchEvent delivers the release. Dragging, the release animation and the
 * auto-read tick all share offset, state and the two bitmaps, and a released turn always completes
 * to nextPage.
 */
package com.valrotec.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.valrotec.callback.VoidCallback;

/**
 * The paged reader surface. It shows two page bitmaps: currentPage is the page being left and
 * nextPage the page being turned to. A turn follows the finger (handleTouchEvent with down, move
 * and up events) and, once released, slides on to its end, after which nextPage is the page shown.
 * A touch in the left half turns back, anywhere else forward.
 *
 * Auto read rolls nextPage down over currentPage, speedSteps[speedLevel - 1].second pixels every
 * .first milliseconds (PageViewHandler); when it is fully shown, autoScrollListener is told.
 * Auto-read state: 0 off, 1 running, 2 paused.
 */
public class PageView extends View {
	/** Animation frame interval of a turn, in ms. */
	private static final int FRAME_DELAY = 16;
	/** Number of frames a released turn takes to finish. */
	private static final int TURN_FRAMES = 12;

	Bitmap currentPage;
	Bitmap nextPage;
	int pageWidth;
	int pageHeight;

	/** 0 off, 1 running, 2 paused. */
	int autoScrollMode = 0;
	/** How far nextPage has rolled down over currentPage. */
	float revealY = 0;
	/** Per speed level: first = delay in ms, second = pixels per tick. */
	Pair<Integer, Float>[] speedSteps;
	/** 1-based index into speedSteps. */
	int speedLevel = 5;
	Handler autoScrollHandler;
	VoidCallback autoScrollListener;

	/** 0 idle, 1 dragging, 2 animating a released turn. */
	private int state = 0;
	private boolean animating;
	private boolean turningBack;
	private float touchX;
	private float touchY;
	private float downX;
	/** Horizontal shift of the turning page, 0 to pageWidth. */
	private float offset;
	private int pageEffect = 1;
	private final Handler turnHandler = new Handler();
	private final Paint linePaint = new Paint();

	/**
	 * Each frame moves the page pageWidth / TURN_FRAMES pixels. At 1080 px that is 90 px. Released
	 * at an offset of 300, the turn needs 9 frames (300 + 9 × 90 ≥ 1080), roughly 144 ms.
	 */
	private final Runnable turnStep = new Runnable() {
		@Override
		public void run() {
			offset += pageWidth / (float) TURN_FRAMES;
			if (offset >= pageWidth) {
				finishTurn();
			} else {
				invalidate();
				turnHandler.postDelayed(this, FRAME_DELAY);
			}
		}
	};

	@SuppressWarnings("unchecked")
	private void init(Context context) {
		// The display size is only a first guess. onSizeChanged replaces it with the view's real
		// size.
		pageWidth = context.getResources().getDisplayMetrics().widthPixels;
		pageHeight = context.getResources().getDisplayMetrics().heightPixels;
		// Each step gives a speed of second/first pixels per millisecond. Level 1 is 1 px every 60
		// ms, about 17 px/s. The default level 5 is 1.5 px every 30 ms, 50 px/s. Level 10 is 5 px
		// every 30 ms, about 167 px/s.
		speedSteps = new Pair[] {
				new Pair<Integer, Float>(60, 1.0f),
				new Pair<Integer, Float>(50, 1.0f),
				new Pair<Integer, Float>(40, 1.0f),
				new Pair<Integer, Float>(30, 1.0f),
				new Pair<Integer, Float>(30, 1.5f),
				new Pair<Integer, Float>(30, 2.0f),
				new Pair<Integer, Float>(30, 2.5f),
				new Pair<Integer, Float>(30, 3.0f),
				new Pair<Integer, Float>(30, 4.0f),
				new Pair<Integer, Float>(30, 5.0f) };
		autoScrollHandler = new PageViewHandler(this);
		linePaint.setColor(Color.GRAY);
		linePaint.setStrokeWidth(2);
	}

	public PageView(Context context) {
		super(context);
		init(context);
	}

	public PageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A zero size is ignored so pageWidth never drops to 0, which would stall turnStep.
		if (w > 0 && h > 0) {
			pageWidth = w;
			pageHeight = h;
		}
	}

	public void setBitmaps(Bitmap current, Bitmap next) {
		currentPage = current;
		nextPage = next;
	}

	public void setAutoScrollListener(VoidCallback listener) {
		autoScrollListener = listener;
	}

	/**
	 * 0 shows a turn at once, any other effect slides the page.
	 */
	public void setPageEffect(int effect) {
		pageEffect = effect;
	}

	/**
	 * 0 idle, 1 following the finger, 2 finishing a released turn.
	 */
	public int getState() {
		return state;
	}

	public boolean isAnimating() {
		return state != 0;
	}

	public void setAnimating(boolean animating) {
		this.animating = animating;
	}

	/**
	 * Sets where the turn starts; the side decides the direction.
	 */
	public void setTouchPoint(float x, float y) {
		touchX = x;
		downX = x;
		touchY = y;
		// Integer halving: at width 1081 the boundary is 540, and x 539.9 turns back.
		turningBack = x < pageWidth / 2;
	}

	public boolean isTurningBack() {
		return turningBack;
	}

	/**
	 * Stops a running turn at its end, so the page turned to is shown.
	 */
	public void abortAnimation() {
		// Only a released turn is finished. A drag in progress (state 1) is left alone.
		if (state == 2) {
			turnHandler.removeCallbacks(turnStep);
			finishTurn();
		}
	}

	private void finishTurn() {
		// Clearing here covers the pageEffect 0 path, which finishes without abortAnimation.
		turnHandler.removeCallbacks(turnStep);
		offset = 0;
		state = 0;
		animating = false;
		// the page turned to is now the one shown
		currentPage = nextPage;
		invalidate();
	}

	public boolean handleTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A turn still animating is committed first, so the new drag starts from the page it
			// turned to.
			abortAnimation();
			downX = event.getX();
			touchX = event.getX();
			touchY = event.getY();
			offset = 0;
			state = 1;
			break;
		case MotionEvent.ACTION_MOVE:
			touchX = event.getX();
			touchY = event.getY();
			// Only the distance counts, not the movement's sign; the direction comes from
			// setTouchPoint. The value is clamped to a full page.
			offset = Math.min(pageWidth, Math.abs(touchX - downX));
			state = 1;
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			state = 2;
			// Effect 0 skips the animation and shows the new page at once.
			if (pageEffect == 0) {
				finishTurn();
			} else {
				// Removing before posting keeps a single frame chain, so a repeated release does
				// not double the speed.
				turnHandler.removeCallbacks(turnStep);
				turnHandler.postDelayed(turnStep, FRAME_DELAY);
			}
			break;
		}
		return true;
	}

	/**
	 * The gesture listener feeds the turn; the finger's release, which it does not see after a
	 * drag, finishes the turn here.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Down and move are ignored here. Only a release during a drag is forwarded.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && state == 1) {
			handleTouchEvent(event);
		}
		// Returning true keeps this view receiving the rest of the touch sequence.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (currentPage == null) {
			return;
		}
		// Auto read takes precedence over any turn drawing. It needs a distinct next page; once
		// they are the same bitmap, only the current page is drawn.
		if (autoScrollMode != 0 && nextPage != null && nextPage != currentPage) {
			// auto read: the next page rolls down over the current one
			canvas.drawBitmap(currentPage, 0, 0, null);
			canvas.save();
			canvas.clipRect(0, 0, pageWidth, revealY);
			canvas.drawBitmap(nextPage, 0, 0, null);
			canvas.restore();
			canvas.drawLine(0, revealY, pageWidth, revealY, linePaint);
			return;
		}
		// After finishTurn both fields point at the same bitmap, so only that page is drawn until
		// setBitmaps supplies a new pair.
		if (state == 0 || nextPage == null || nextPage == currentPage) {
			canvas.drawBitmap(currentPage, 0, 0, null);
			return;
		}
		if (!turningBack) {
			// the current page slides out to the left, uncovering the next one
			canvas.drawBitmap(nextPage, 0, 0, null);
			canvas.drawBitmap(currentPage, -offset, 0, null);
		} else {
			// the previous page slides in from the left over the current one
			canvas.drawBitmap(currentPage, 0, 0, null);
			// The previous page enters from the left. At width 1080 and offset 270, it is drawn at
			// x = -810, so its right 270 px are visible.
			canvas.drawBitmap(nextPage, offset - pageWidth, 0, null);
		}
	}

	public int getAutoReadState() {
		return autoScrollMode;
	}

	/**
	 * Starts or continues auto read on the bitmaps set, with the given page effect.
	 */
	public void resumeAutoRead(int pageEffect) {
		this.pageEffect = pageEffect;
		autoScrollMode = 1;
		// Clearing pending ticks first prevents a second tick chain when resume is called while
		// already running.
		autoScrollHandler.removeMessages(0);
		autoScrollHandler.sendEmptyMessage(0);
	}

	/**
	 * Starts a new auto-read pass from the top of the page.
	 */
	public void startAutoRead(int pageEffect) {
		revealY = 0;
		resumeAutoRead(pageEffect);
	}

	public void pauseAutoRead() {
		if (autoScrollMode == 1) {
			// Only a running auto read can pause. revealY is kept, so resumeAutoRead continues
			// from the same line.
			autoScrollMode = 2;
			autoScrollHandler.removeMessages(0);
		}
	}

	public void stopAutoRead() {
		autoScrollMode = 0;
		revealY = 0;
		autoScrollHandler.removeMessages(0);
		// Redraws so the rolled-down part and its line disappear at once.
		invalidate();
	}

	public void increaseSpeed() {
		if (speedLevel < speedSteps.length) {
			speedLevel++;
		}
	}

	public void decreaseSpeed() {
		if (speedLevel > 1) {
			speedLevel--;
		}
	}

	public int getSpeed() {
		return speedLevel;
	}

	/**
	 * Levels outside 1 to the number of steps are clamped.
	 */
	public void setSpeed(int speed) {
		// For example, 0 becomes 1 and 15 becomes 10.
		speedLevel = Math.max(1, Math.min(speedSteps.length, speed));
	}
}
