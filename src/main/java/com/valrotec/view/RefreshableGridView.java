/*
 * Pull-to-refresh container: a header view added at index 0 is hidden by a negative top margin,
 * and the grid at child index 1 gets this view as its touch listener. During a downward drag at
 * the grid's top, the header margin follows half the drag distance and state switches between 0
 * and 1. On release, state 1 starts RefreshTask and state 0 starts LoadTask. finishRefreshing
 * saves the current time under "updated_at" plus refreshKey in the default preferences, and
 * updateTimeText reads it back to show how long ago the last refresh was.
 */
package com.valrotec.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrotec.R;
import com.valrotec.callback.RefreshListener;
import com.valrotec.util.LogUtil;

public class RefreshableGridView extends BaseRefreshableView implements View.OnTouchListener {

	RefreshListener listener;
	private GridView gridView;
	private boolean ableToPull;
	/**
	 * Stays -1 until setRefreshListener is called, so every view without a key shares the time
	 * stored under "updated_at-1".
	 */
	private int refreshKey = -1;
	// 0: 下拉刷新, 1: 释放刷新, 2: 正在刷新, 3: 完成
	public int state = 3;
	/**
	 * Compared against state so updateHeader only rewrites the header text when the state has
	 * changed.
	 */
	private int lastState = state;
	private float downY;
	private VelocityTracker velocityTracker;
	private String tag = "RefreshableGridView";
	View header;
	private ImageView arrowView;
	private TextView titleView;
	private TextView timeView;
	ViewGroup.MarginLayoutParams headerParams;
	/**
	 * Minus the header height, set on the first changed layout; it is 0 before that.
	 */
	int hiddenMargin;
	private long updatedAt;
	private int touchSlop;
	private boolean initialized;
	private SharedPreferences prefs;

	public RefreshableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		velocityTracker = VelocityTracker.obtain();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.ycsd_layout_refreshable_header, null, true);
		// Reassigned in onLayout after addView; that instance is the one later code edits.
		headerParams = (ViewGroup.MarginLayoutParams) header.getLayoutParams();
		arrowView = (ImageView) header.findViewById(R.id.img_arrow);
		titleView = (TextView) header.findViewById(R.id.txt_title);
		timeView = (TextView) header.findViewById(R.id.text_updatetime);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		updateTimeText();
		setOrientation(LinearLayout.VERTICAL);
		// Index 0 puts the header above the grid, which is then expected at index 1.
		addView(header, 0);
	}

	private void updatePullState(MotionEvent event) {
		View topChild = gridView.getChildAt(0);
		if (topChild != null) {
			int firstVisiblePos = gridView.getFirstVisiblePosition();
			// Pulling is allowed only while item 0 is the first visible item and its top is not
			// above the grid's top edge.
			if (firstVisiblePos == 0 && topChild.getTop() >= 0) {
				if (!ableToPull) {
					// downY is reset only when the grid becomes pullable, so a drag that scrolls
					// back to the top measures distance from the point where the top was reached.
					downY = event.getRawY();
				}
				ableToPull = true;
			} else {
				// Scrolling away from the top snaps any partly shown header back to hidden.
				if (headerParams.topMargin != hiddenMargin) {
					headerParams.topMargin = hiddenMargin;
					header.setLayoutParams(headerParams);
				}
				ableToPull = false;
			}
		} else {
			// An empty grid can always be pulled.
			ableToPull = true;
		}
	}

	final void updateHeader() {
		if (lastState != state) {
			if (state == 0) {
				titleView.setText(getResources().getString(R.string.pull_to_refresh));
				((AnimationDrawable) arrowView.getBackground()).stop();
				arrowView.setVisibility(View.GONE);
			} else if (state == 1) {
				titleView.setText(getResources().getString(R.string.release_to_refresh));
				arrowView.setVisibility(View.GONE);
				((AnimationDrawable) arrowView.getBackground()).stop();
			} else if (state == 2) {
				titleView.setText(getResources().getString(R.string.loading));
				((AnimationDrawable) arrowView.getBackground()).start();
				arrowView.setVisibility(View.VISIBLE);
			}
			updateTimeText();
		}
	}

	private void updateTimeText() {
		// -1 means no refresh has been stored under this key yet.
		updatedAt = prefs.getLong("updated_at" + refreshKey, -1);
		long nowTime = System.currentTimeMillis();
		long diff = nowTime - updatedAt;
		String refreshTime = "";
		if (updatedAt == -1) {
			refreshTime = getResources().getString(R.string.refresh_before);
		} else if (diff < 0) {
			refreshTime = getResources().getString(R.string.time_error);
		} else if (diff < 60 * 1000) { // 1分钟内显示刚刚更新
			refreshTime = getResources().getString(R.string.update_just_now);
		} else if (diff < 60 * 60 * 1000) { //1小时内显示多少分钟
			// Integer division truncates, e.g. a difference of 150,000 ms gives 2 followed by the
			// unit suffix.
			String mins = (diff / (60 * 1000)) + "\u5206\u949f";
			refreshTime = String.format(getResources().getString(R.string.x_previous), mins);
		} else if (diff < 60 * 60 * 1000 * 24) { //一天内显示多少小时
			String hours = (diff / (60 * 60 * 1000)) + "\u5c0f\u65f6";
			refreshTime = String.format(getResources().getString(R.string.x_previous), hours);
		} else if (diff < 60L * 60 * 1000 * 24 * 30) { //一个月内显示多少天
			// e.g. 259,200,000 ms gives 3 days; the 30-day limit above needs long arithmetic,
			// while a single day still fits in an int.
			String days = (diff / (60 * 60 * 1000 * 24)) + "\u5929";
			refreshTime = String.format(getResources().getString(R.string.x_previous), days);
		} else if (diff < 60L * 60 * 1000 * 24 * 30 * 12) { //一年内显示多少个月
			// Months are counted as 30 days and years as 12 such months, i.e. 360 days.
			String months = (diff / (60L * 60 * 1000 * 24 * 30))
					+ "\u4e2a\u6708";
			refreshTime = String.format(getResources().getString(R.string.x_previous), months);
		} else {//超过一年显示多少年
			String years = (diff / (60L * 60 * 1000 * 24 * 30 * 12))
					+ "\u5e74";
			refreshTime = String.format(getResources().getString(R.string.x_previous), years);
		}
		timeView.setText(refreshTime);
	}

	public float getXVelocity() {
		// Returns the velocity from the last computeCurrentVelocity(1000), in pixels per second.
		return velocityTracker.getXVelocity();
	}

	public float getYVelocity() {
		return velocityTracker.getYVelocity();
	}

	public void setRefreshListener(RefreshListener listener, int refreshKey) {
		this.listener = listener;
		this.refreshKey = refreshKey;
	}

	public void finishRefreshing() {
		state = 3;
		// commit writes synchronously, so the new time is stored before LoadTask starts.
		prefs.edit().putLong("updated_at" + refreshKey, System.currentTimeMillis()).commit();
		new LoadTask(this).execute();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Before initialization only the header is laid out; the first changed layout then hides
		// it and wires the grid.
		if (!initialized) {
			layoutHeader(header, l);
		} else {
			super.onLayout(changed, l, t, r, b);
		}
		if (changed && !initialized) {
			// The header height is only known after layout; e.g. a 120 px header gets topMargin
			// -120, which hides it exactly.
			hiddenMargin = -header.getHeight();
			headerParams = (ViewGroup.MarginLayoutParams) header.getLayoutParams();
			headerParams.topMargin = hiddenMargin;
			header.setLayoutParams(headerParams);
			gridView = (GridView) getChildAt(1);
			gridView.setOnTouchListener(this);
			initialized = true;
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		updatePullState(event);
		LogUtil.debug(tag, "[onTouch] ableToPull: " + ableToPull);
		boolean ret = false;
		// No pulling while a book is being dragged.
		if (ableToPull && !BookView.isDragging()) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = event.getRawY();
				if (velocityTracker == null) {
					velocityTracker = VelocityTracker.obtain();
				} else {
					velocityTracker.clear();
				}
				velocityTracker.addMovement(event);
				break;
			case MotionEvent.ACTION_MOVE:
				int distanceY = (int) (event.getRawY() - downY);
				// Moves shorter than touchSlop return false so the grid scrolls normally.
				if ((distanceY > 0 || headerParams.topMargin > hiddenMargin)
						&& distanceY >= touchSlop) {
					// While refreshing (state 2) the header no longer follows the finger.
					if (state != 2) {
						// State is decided from the margin before this move; e.g. with
						// hiddenMargin -120, a 300 px drag gives margin 30, so the next move sets
						// state 1, while a 200 px drag gives -20, which keeps state 0.
						if (headerParams.topMargin > 0) {
							state = 1;
						} else {
							state = 0;
						}
						// Halving the drag makes the header move at half the finger's speed.
						headerParams.topMargin = (distanceY / 2) + hiddenMargin;
						header.setLayoutParams(headerParams);
					}

					velocityTracker.addMovement(event);
					velocityTracker.computeCurrentVelocity(1000);
				} else {
					return false;
				}
				break;
			default:
				// Covers ACTION_UP, ACTION_CANCEL and any other action.
				if (state == 1) {
					new RefreshTask(this).execute();
				} else if (state == 0) {
					new LoadTask(this).execute();
				}
				break;
			}
			// Consuming the event in states 0 and 1 stops the grid scrolling while the header is
			// pulled; states 2 and 3 return false.
			if (state == 0 || state == 1) {
				updateHeader();
				lastState = state;
				ret = true;
			}
		} else if (!ableToPull && !BookView.isDragging()) {
			// When not pullable the tracker is cleared, so a later pull starts with fresh velocity
			// data.
			if (velocityTracker == null) {
				velocityTracker = VelocityTracker.obtain();
			} else {
				velocityTracker.clear();
			}
		}
		return ret;
	}

}
