/*
 * Keeps ReaderActivity in sync with the scroll position of the reader content and reports pull
 * gestures at either end. On each scroll change, the selection view maps the new offset to a page,
 * and the activity's vertical position is set to that page's head offset. The bottom view's
 * progress is redrawn only when the page number changes. Touch handling calls the RefreshCallback
 * at most once per gesture, for a downward drag at the top or an upward drag at the bottom. The
 * constructing context must be a ReaderActivity. setListener must be called before any drag
 * reaches either end.
 */
package com.valrotec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.valrotec.activity.ReaderActivity;

public class ReaderContentScrollView extends ScrollView {

	private ReaderActivity activity;
	private int pageIndex;
	private int lastPage;
	private int scrollOffset;
	private float downY;
	private boolean canPull = true;
	private RefreshCallback listener;
	public ReaderContentScrollView(Context context) {
		super(context);
		this.initActivity(context);
	}
	public ReaderContentScrollView(Context context,AttributeSet set){
		super(context,set);
		this.initActivity(context);
	}
	public ReaderContentScrollView(Context context,AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
		this.initActivity(context);
	}
	public int getScrollOffset(){
		return this.scrollOffset;
	}
	public void setPageIndex(int page){
		this.pageIndex = page;
	}
	public void initActivity(Context context){
		// The cast throws ClassCastException if the view is created with any context other than
		// ReaderActivity.
		activity = (ReaderActivity) context;
	}
	public void setListener(RefreshCallback l){
		this.listener = l;
	}
	/**
	 * 根据页码计算阅读进度, 刷新ProgressBar
	 */
	public void updateProgress(int page){
		float progress = 0f;
		if(activity.getSelectionView().isPageFull(page)){
			// For full pages, progress is the page fraction: page 4 of 10 gives (4+1)/10 = 0.5.
			progress = (float)(page + 1) / activity.getSelectionView().getPageCount();
		}else{
			// Otherwise progress is measured in lines past the page count. With 10 pages, 20 lines
			// and page 12, it is (12+1-10)/20 = 0.15.
			progress = (float)(page+1-activity.getSelectionView().getPageCount()) / activity.getSelectionView().getLineCount();
		}
		activity.getBottomView().setProgress(progress);
		activity.getBottomView().invalidate();
	}
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		this.scrollOffset = t;
		// The signed scroll delta t - oldt tells the selection view which direction the scroll
		// moved.
		int currentPage = activity.getSelectionView().gotoPosition(t, t - oldt);
		activity.setVerticalPosition(activity.getSelectionView().getPageHead(currentPage).offset);
		// lastPage starts at 0, so staying on page 0 never triggers a progress update.
		if(currentPage != this.lastPage){
			updateProgress(currentPage);
		}
		this.lastPage = currentPage;
		
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev){
		switch(ev.getAction()){
		case MotionEvent.ACTION_DOWN:
			this.downY = ev.getY();
			// Each new press re-arms canPull, which limits callbacks to one per gesture.
			this.canPull = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if(this.canPull && this.scrollOffset == 0 && ev.getY() - this.downY > 0){
				this.listener.onPullDownAtTop();
				this.canPull = false;
			}else if(this.canPull && this.scrollOffset + this.getHeight() == this.computeVerticalScrollRange() && ev.getY() - this.downY < 0){
				this.listener.onPullUpAtBottom();
				this.canPull = false;
			}
			break;
		}
		// Events always go on to ScrollView, so normal scrolling continues after a callback.
		return super.onTouchEvent(ev);
	}
	
}
