/*
 * Uses the same pull-down header as the list version, but wraps a ProgressWebView, which must be
 * child 1 and is found at the first layout. This view handles touches as the web view's
 * OnTouchListener. The top is detected from the web scroll position, and
 * ShelfAdapter.isPullBlocked can veto a pull. The header has no time label; its image's
 * AnimationDrawable runs and is shown only while refreshing. On release, state 1 runs WebPullTask
 * and state 0 runs WebRefreshTask. finishRefreshing resets state to 3 and runs WebRefreshTask.
 */
package com.valrotec.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrotec.callback.ActionListener;
import com.valrotec.ireader.ShelfAdapter;
import com.valrotec.R;

/**
 * 提供下拉翻页和手动刷新功能
 */
public class RefreshableWebView extends BaseRefreshableView implements View.OnTouchListener{

	ActionListener listener;
	View header;
	ViewGroup.MarginLayoutParams headerParams;
	private float touchStartRawY;
	private boolean initialized;
	int hiddenMargin;
	private boolean atTop;
	private int touchSlop;
	private TextView statusText;
	private ImageView arrowView;
	/**
	 * The codes are the same as in the list version: 0 pulled, 1 pulled past margin 0, 2
	 * refreshing, 3 start value.
	 */
	public int state = 3;
	private ProgressWebView webView;
	private int lastState = state;
	Handler handler = new Handler(Looper.getMainLooper());
	
	public RefreshableWebView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.header = LayoutInflater.from(context).inflate(R.layout.shelf_refreshable_head_v9, null,true);
		this.arrowView = (ImageView)this.header.findViewById(R.id.refresh_loading);
		this.header.findViewById(R.id.sheft_refresh_time).setVisibility(GONE);
		this.headerParams = (MarginLayoutParams)this.header.getLayoutParams();
		this.statusText = (TextView)this.header.findViewById(R.id.sheft_refresh_text);
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		
		this.setOrientation(VERTICAL);
		this.addView(this.header, 0);
	}
	
	/**
	 * The page counts as at its top when its web scroll Y is 0 or less, or when the web view has
	 * no child. On reaching the top, touchStartRawY is reset so the drag is measured from there.
	 * Leaving the top hides the header again.
	 */
	private void checkScrollTop(MotionEvent ev) {
		View c;
		if((c = this.webView.getChildAt(0)) != null){
			if(this.webView.getWebScrollY() <= 0){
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
//			this.webView에 첫번째 아이템이 없음
			this.atTop = true;	
		}
		
	}

	/**
	 * The header image's background must be an AnimationDrawable, or the cast throws. It is
	 * stopped and hidden in the pulled states, and started and shown in state 2.
	 */
	final void updateHeader() {
		
		if(this.lastState != state){
			if (state == 0) {
				statusText.setText(this.getResources().getString(R.string.pull_to_refresh_release));
				arrowView.setVisibility(View.GONE);
				AnimationDrawable anim = (AnimationDrawable) arrowView.getBackground();
				anim.stop();
			} else if (state == 1) {
				
				statusText.setText(this.getResources().getString(R.string.pull_up_to_view_release));
				
				arrowView.setVisibility(View.GONE);
				AnimationDrawable anim = (AnimationDrawable) arrowView.getBackground();
				anim.stop();
			} else if (state == 2) {
				statusText.setText(this.getResources().getString(R.string.refreshing));

				AnimationDrawable anim = (AnimationDrawable) arrowView.getBackground();
				anim.start();
				arrowView.setVisibility(View.VISIBLE);
			}
		}
		
	}

	
	/**
	 * The task is skipped while headerParams is null, which can happen before the first layout
	 * reassigns it.
	 */
	public void finishRefreshing(){
		this.state = 3;
		
		if(this.headerParams != null) {
			new WebRefreshTask(this).execute();

		}
		
    }
	
	public void setListener(ActionListener listener){
		this.listener = listener;
	}
	
	/**
	 * The touch listener is set again on every dispatch, so this view stays the web view's
	 * listener even if another one was installed.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev){
		webView.setOnTouchListener(this);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * The first changed layout hides the header by its own height and attaches this view's touch
	 * listener. A child 1 that is not a ProgressWebView throws ClassCastException.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

		if(!initialized){
			this.layoutChildren(this.header,left);
		}else{
			super.onLayout(changed, left, top, right, bottom);
		}
		if(changed && !initialized){
			this.hiddenMargin = -this.header.getHeight();
			this.headerParams = (MarginLayoutParams) this.header.getLayoutParams();
			this.headerParams.topMargin = this.hiddenMargin;
			this.header.setLayoutParams(this.headerParams);
			this.webView = (ProgressWebView) this.getChildAt(1);
			this.webView.setOnTouchListener(this);
			initialized = true;
		}
	}

	/**
	 * The whole pull is ignored while ShelfAdapter reports it blocked. Returning true consumes the
	 * event, so the page does not scroll while the header is dragged.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean handled = false;
		
		this.checkScrollTop(event);
		
		if(this.atTop && !ShelfAdapter.isPullBlocked()){
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				this.touchStartRawY = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// The header follows half the finger distance, and moves shorter than touchSlop
				// are ignored. This works the same way as in the list version.
				int d = (int) (event.getRawY()-this.touchStartRawY);
				if((d > 0 || this.headerParams.topMargin > this.hiddenMargin) && d >= this.touchSlop){
					if(this.state != 2){
						if(this.headerParams.topMargin > 0){
							this.state = 1;
						}else{
							this.state = 0;
						}
						this.headerParams.topMargin = this.hiddenMargin + (d/2);
						this.header.setLayoutParams(this.headerParams);
					}
				}else{
					return handled;
				}
				break;
			// Release and any other action start the task matching the last pulled state.
			default:
				if(this.state == 1){
					new WebPullTask(this).execute();
				}else if(this.state == 0){
					if (headerParams != null) {
						new WebRefreshTask(this).execute();
					}
					
				}
				break;
			}
			if(this.state == 0 || this.state == 1){
				this.updateHeader();
				this.webView.setPressed(false);
				this.lastState = this.state;
				handled = true;
			}
		}
		return handled;
	}
	
}
