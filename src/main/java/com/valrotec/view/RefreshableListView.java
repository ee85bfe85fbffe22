/*
 * A vertical BaseRefreshableView that holds a pull-down header above a ListView. It turns a
 * downward drag at the top of the list into either a refresh or a pull action. The constructor
 * inflates the header and adds it as child 0. The ListView must be child 1; it is found at the
 * first layout, which also hides the header with a negative top margin equal to its height.
 * onInterceptTouchEvent takes the gesture only when the list is at its top and the drag is mostly
 * downward. onTouchEvent then moves the header by half the drag and sets state: 0 before the
 * header passes margin 0, 1 after it passes, 2 while refreshing, and 3 as the start value that
 * finishRefreshing restores. On release, state 1 runs ListPullTask and state 0 runs RefreshTask.
 */
package com.valrotec.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrotec.callback.ActionListener;
import com.valrotec.R;

/**
 * 提供下拉翻页和手动刷新功能
 */
public class RefreshableListView extends BaseRefreshableView implements View.OnTouchListener{

	/**
	 * Stores the last refresh time under the key "updated_at" followed by listId.
	 */
	private SharedPreferences prefs;
	private ListView listView;
	ActionListener listener;
	View header;
	ViewGroup.MarginLayoutParams headerParams;
	private float touchStartX,touchStartY,touchStartRawY;
	private boolean initialized;
	/**
	 * Set at the first layout to the negative header height, which puts the header just above the
	 * visible area.
	 */
	int hiddenMargin;
	private boolean atTop;
	private int touchSlop;
	/**
	 * Stays -1 until setListener is called, so lists without an id share one timestamp key.
	 */
	private int listId = -1;
	private ProgressBar progressBar;
	private TextView statusText,timeText;
	private ImageView arrowView;
	int state = 3;
	private long updatedTime;
	/**
	 * Lets updateHeader skip work when the state has not changed since the last touch.
	 */
	private int lastState = state;
	public RefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
		this.header = LayoutInflater.from(context).inflate(R.layout.shelf_refreshable_head, null,true);
		// The header has no parent yet. onLayout reads these params again after the header is
		// attached.
		this.headerParams = (MarginLayoutParams)this.header.getLayoutParams();
		
		this.progressBar = (ProgressBar)this.header.findViewById(R.id.sheft_refresh_progress);
		this.arrowView = (ImageView)this.header.findViewById(R.id.shelf_refresh_arrow);
		this.statusText = (TextView)this.header.findViewById(R.id.sheft_refresh_text);
		this.timeText = (TextView)this.header.findViewById(R.id.sheft_refresh_time);

		// The minimum drag distance, in pixels, before the header starts to move.
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		
		this.updateTimeText();

		this.setOrientation(VERTICAL);
		this.addView(this.header, 0);
	}
	
	/**
	 * The list counts as at its top when item 0 is the first visible item and its top edge is not
	 * above the list. An empty list also counts as at its top. On the first event that reaches the
	 * top, touchStartRawY is reset, so the drag is measured from that point rather than from the
	 * original press. Leaving the top snaps the header back to hidden.
	 */
	private void checkFirstItem(MotionEvent ev) {
		View c;
		if((c = this.listView.getChildAt(0)) != null){
			if(this.listView.getFirstVisiblePosition() == 0 && c.getTop() >= 0){
				if(!this.atTop){
					this.touchStartRawY = ev.getRawY();
				}
				this.atTop = true;
			}else{
				if(this.headerParams.topMargin != this.hiddenMargin){
					this.headerParams.topMargin = this.hiddenMargin;
					this.header.setLayoutParams(this.headerParams);
				}
				this.atTop = false;
			}
		}else{
//			this.listView에 첫번째 아이템이 없음
			this.atTop = true;	
		}
		
	}

	/**
	 * Only changes labels and widgets when state differs from lastState. The refresh-time text is
	 * refreshed at the same time.
	 */
	final void updateHeader() {
		
		if(this.lastState != state){
			if (state == 0) {
				statusText.setText(this.getResources().getString(R.string.pull_to_refresh_release));
				arrowView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				rotateArrow();
			} else if (state == 1) {
				statusText.setText(this.getResources().getString(R.string.pull_up_to_view_release));
				arrowView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				rotateArrow();
			} else if (state == 2) {
				statusText.setText(this.getResources().getString(R.string.refreshing));
				progressBar.setVisibility(View.VISIBLE);
				arrowView.clearAnimation();
				arrowView.setVisibility(View.GONE);
			}
			updateTimeText();
		}
		
	}

	/**
	 * In state 1 the arrow turns from 0 to 180 degrees; in state 0 it turns from 180 to 360, back
	 * to upright. Any other state gives a 0 to 0 rotation. setFillAfter keeps the final angle
	 * after the 100 ms animation.
	 */
	private void rotateArrow() {
		float pivotX = arrowView.getWidth() / 2f;
		float pivotY = arrowView.getHeight() / 2f;
		float fromDegrees = 0f;
		float toDegrees = 0f;
		if(state == 1){
			fromDegrees = 0f;
			toDegrees = 180f;
		}else if(state == 0){
			fromDegrees = 180f;
			toDegrees = 360f;
		}
		
		RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees, pivotX, pivotY);
		animation.setDuration(100);
		animation.setFillAfter(true);
		this.arrowView.startAnimation(animation);
	}

	private void updateTimeText(){
		CharSequence result = null;
		// The default of -1 marks a list that has never been refreshed.
		this.updatedTime = this.prefs.getLong("updated_at" + this.listId, -1);
		long d =  System.currentTimeMillis() - this.updatedTime;
		if(this.updatedTime == -1){
			result = this.getResources().getString(R.string.refresh_never);
		}else if(d < 0){
			result = this.getResources().getString(R.string.checking_time);
		}else if(d < 60*1000){
			result = this.getResources().getString(R.string.refresh_just_now);
		}else if(d < 60*60*1000){
			String minutes = d/(1000*60) + "分钟";
			result = String.format(this.getResources().getString(R.string.refresh_minutes_ago),minutes);
		}else if(d < 24*60*60*1000){
			String hours = d/(1000*60*60) + "小时";
			result = String.format(this.getResources().getString(R.string.refresh_minutes_ago),hours);
		}else if(d < 30*24*60*60*1000l){
			String days = d/(1000*60*60*24) + "天";
			result = String.format(this.getResources().getString(R.string.refresh_minutes_ago),days);
		}else if(d < 12*30*24*60*60*1000l){
			// Months count as 30 days and years as 360 days. Every unit reuses the
			// refresh_minutes_ago format with the unit appended.
			String months = d/(1000l*60*60*24*30) + "个月";
			result = String.format(this.getResources().getString(R.string.refresh_minutes_ago), months);
		}else{
			String years = d/(1000l*60*60*24*30*12) + "年";
			result = String.format(this.getResources().getString(R.string.refresh_minutes_ago),years);
		}
		this.timeText.setText(result);
	}

	public void finishRefreshing(){
		this.state = 3;
		// commit writes the timestamp synchronously, before the task starts.
		this.prefs.edit().putLong("updated_at" + this.listId, System.currentTimeMillis()).commit();
		new RefreshTask(this).execute();
	}
	
	public void setListener(ActionListener listener,int listId){
		this.listener = listener;
		this.listId = listId;
	}
	
	/**
	 * A press is also passed to onTouchEvent, so touchStartRawY is recorded while the list still
	 * receives the event. A later move is taken from the list only at the top and when vertical
	 * travel is more than twice the horizontal: a drag of 30 px down and 10 px across is taken.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch(ev.getAction()){
		case MotionEvent.ACTION_DOWN:
			this.touchStartX = ev.getX();
			this.touchStartY = ev.getY();
			this.onTouchEvent(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
			this.checkFirstItem(ev);
			float deltaY = ev.getY() - this.touchStartY;
			float deltaX = Math.abs(this.touchStartX - ev.getX()) ;
			if(deltaY > 2 * deltaX && atTop){
				return true;
			}
			break;
		}
		return false;
	}
	
	/**
	 * Until the first layout finishes, the base layoutChildren positions the header; after that,
	 * normal layout applies.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

		if(!initialized){
			this.layoutChildren(header,left);
		}else{
			super.onLayout(changed, left, top, right, bottom);
		}
		// This runs only at the first changed layout, when the header height is known. A child 1
		// that is not a ListView throws ClassCastException here.
		if(changed && !initialized){
			this.hiddenMargin = -this.header.getHeight();
			this.headerParams = (MarginLayoutParams) this.header.getLayoutParams();
			this.headerParams.topMargin = this.hiddenMargin;
			this.header.setLayoutParams(this.headerParams);
			this.listView = (ListView) this.getChildAt(1);
			initialized = true;
		}
	}

	/**
	 * Updates the at-top flag and then uses the superclass onTouchEvent, not this class's
	 * override.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		checkFirstItem(event);
		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		boolean handled = false;
		
		this.checkFirstItem(event);
		
		if(this.atTop){
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				this.touchStartRawY = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// d is the raw-screen distance from the point where the list reached its top.
				int d = (int) (event.getRawY()-this.touchStartRawY);
				// Moves shorter than touchSlop return false and leave the state unchanged.
				if((d > 0 || this.headerParams.topMargin > this.hiddenMargin) && d >= this.touchSlop){
					if(this.state != 2){
						// The state is chosen from the margin before this move is applied. With a
						// 120 px header, the margin passes 0 only once d is over 240.
						if(this.headerParams.topMargin > 0){
							this.state = 1;
						}else{
							this.state = 0;
						}
						// The header follows half the finger distance: with a 120 px header and d
						// of 100, the margin is -120 + 50 = -70.
						this.headerParams.topMargin = this.hiddenMargin + (d/2);
						this.header.setLayoutParams(this.headerParams);
					}
				}else{
					return handled;
				}
				break;
			// Release and any other action start the task matching the last pulled state. In state
			// 2 or 3, nothing starts.
			default:
				if(this.state == 1){
					new ListPullTask(this).execute();
				}else if(this.state == 0){
					new RefreshTask(this).execute();
				}
				break;
			}
			// In the pulled states the event is consumed, and the list's pressed highlight is
			// cleared so no row looks tapped.
			if(this.state == 0 || this.state == 1){
				this.updateHeader();
				this.listView.setPressed(false);
				this.lastState = this.state;
				handled = true;
			}
		}
		return handled;
	}
	

	/**
	 * Slides the list header down to margin 0 (fully shown) in 20 px steps, sets state 2 (refreshing),
	 * then asks the listener to refresh on the main thread.
	 */
	static class ListPullTask extends AsyncTask<Void, Integer, Integer> {

		/**
		 * The task holds the view for its whole run and changes its header and state directly.
		 */
		final RefreshableListView view;

		ListPullTask(RefreshableListView view) {
			super();
			this.view = view;
		}

		/**
		 * The task starts from the current margin, which is above 0 in state 1, and publishes 20
		 * px steps with no delay. For example, margin 55 publishes 35, then 15, then returns 0.
		 */
		@Override
		protected Integer doInBackground(Void... params) {
			int topMargin = view.headerParams.topMargin;
			while (true) {
				topMargin -= 20;
				if (topMargin <= 0) {
					return 0;
				}
				publishProgress(topMargin);
			}
		}

		/**
		 * Runs on the main thread, so the header params are changed there. The background step
		 * only reads them.
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			view.headerParams.topMargin = values[0];
			view.header.setLayoutParams(view.headerParams);
		}

		/**
		 * State 2 is set only after the margin reaches 0, so updateHeader then shows the
		 * refreshing label. The listener is called on the main thread.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			view.headerParams.topMargin = result;
			view.header.setLayoutParams(view.headerParams);
			view.state = 2;
			view.updateHeader();
			if (view.listener != null) {
				view.listener.onAction();
			}
		}
	}

}
