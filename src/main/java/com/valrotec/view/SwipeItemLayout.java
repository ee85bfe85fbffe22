/*
 * A list row that slides its content left to reveal a menu view placed just past its right edge.
 * The constructor that takes the content and menu views sets AbsListView row params, creates the
 * scrollers and adds the content, then the menu. A list owner passes touch events to onSwipe,
 * which tracks the drag and, on release, opens the row if it was dragged left more than half the
 * menu width, otherwise closes it. open and close start 350 ms scroller animations. computeScroll
 * applies them frame by frame through layoutContent.
 */
package com.valrotec.view;

import android.content.Context;
import android.support.v4.widget.ScrollerCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;

public class SwipeItemLayout extends FrameLayout {

	private View menuView=null;
	private View contentView=null;
	private ScrollerCompat openScroller;
	private ScrollerCompat closeScroller;
	private Interpolator openInterpolator=null;
	private Interpolator closeInterpolator=null;
	
	private int downX;
	/**
	 * computeScroll uses this to choose which scroller to advance.
	 */
	private int openState=0;//0:close  1:open
	/**
	 * The slide distance when close starts; computeScroll counts down from it to 0.
	 */
	private int closeOffset;//关闭时的起始偏移量
	

	public SwipeItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwipeItemLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SwipeItemLayout(View contentView,View menuView,Interpolator closeInterpolator,Interpolator openInterpolator){
		super(contentView.getContext());
		this.menuView=menuView;
		this.contentView=contentView;
		this.openInterpolator=openInterpolator;
		this.closeInterpolator=closeInterpolator;
		initScrollers();
	}

	
	/**
	 * Clamps the offset to the range 0 to the menu width, then shifts both views left by that
	 * amount. With a 200 px menu, an offset of 250 becomes 200, which places the menu over the
	 * last 200 px of the row.
	 */
	private void layoutContent(int offset) {
		if(offset>menuView.getWidth()){
			offset=menuView.getWidth();
		}
		if(offset<0){
			offset=0;
		}
        this.contentView.layout(-offset, this.contentView.getTop(), this.contentView.getWidth()-offset, getMeasuredHeight());
        this.menuView.layout(contentView.getWidth()-offset, this.menuView.getTop(), this.contentView.getWidth() + this.menuView.getWidth()-offset, this.menuView.getBottom());
	}
	
	/**
	 * 初始化设置
	 */
	private void initScrollers(){
		// AbsListView params let the row be returned directly as a ListView item.
		AbsListView.LayoutParams layoutParams=new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(layoutParams);
		
		if(closeInterpolator!=null){
			closeScroller=ScrollerCompat.create(getContext(),closeInterpolator);
		}else{
			closeScroller=ScrollerCompat.create(getContext());
		}
		
		if(openInterpolator!=null){
			openScroller=ScrollerCompat.create(getContext(),openInterpolator);
		}else{
			openScroller=ScrollerCompat.create(getContext());
		}
		
	    FrameLayout.LayoutParams contentParams=new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    this.contentView.setLayoutParams(contentParams);
	    this.menuView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	    
	    this.addView(this.contentView);
	    this.addView(this.menuView);
	}
	
	public boolean isOpen(){
		return openState==1;
	}
	
	/**
	 * 类似于onTouchEvent()，在里面处理左右滑动的效果
	 * @param event
	 */
	public boolean onSwipe(MotionEvent event){
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			downX=(int) event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			int offset=(int) (downX-event.getX());
			// An open row measures the drag from its open position: with a 200 px menu, dragging
			// 50 px right gives 150.
			layoutContent(openState==1?offset+menuView.getWidth():offset);
			break;
		case MotionEvent.ACTION_UP:
			// The threshold uses only the distance from the press, whatever the open state. With a
			// 200 px menu, a drag of more than 100 px left is needed to stay or become open.
			// Closing returns false.
			if((downX-event.getX())>menuView.getWidth()/2){
				open();
			}else{
				close();
				return false;
			}
			break;
		}
		return true;
	}
	
	/**
	 * 关闭item
	 */
	public void close(){
		openState=0;
		// The content's left edge is negative while it is shifted, so this is the current slide
		// distance. computeScroll lays out closeOffset minus the scroller position, which moves it
		// back toward 0.
		closeOffset=-contentView.getLeft();
		System.out.println(closeOffset);
		closeScroller.startScroll(0, 0, closeOffset, 0, 350);
		postInvalidate();
	}
	
	/**
	 * 打开item
	 */
	public void open(){
		openState=1;
		// The scroller runs from the current offset to that offset plus the menu width.
		// layoutContent clamps at the menu width, so starting at 150 px the row stops at 200.
		openScroller.startScroll(-contentView.getLeft(), 0, menuView.getWidth(), 0, 350);
		postInvalidate();
	}
	
	/**
	 * Each frame advances only the scroller for the current state and posts another invalidate
	 * until that scroller ends.
	 */
	@Override
	public void computeScroll() {
		if(openState==1){
			if(openScroller.computeScrollOffset()){
				layoutContent(openScroller.getCurrX());
				postInvalidate();
			}
		}else{
			if(closeScroller.computeScrollOffset()){
				layoutContent(closeOffset-closeScroller.getCurrX());
				postInvalidate();
			}
		}
		

	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Layout always places the content at 0 and the menu just off the right edge, which is the
		// closed position.
		this.contentView.layout(0,0, getMeasuredWidth(), this.contentView.getMeasuredHeight());
		this.menuView.layout(getMeasuredWidth(), 0, getMeasuredWidth() + this.menuView.getMeasuredWidth(), this.contentView.getMeasuredHeight());
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The menu is measured at its natural width and exactly the row's measured height.
        this.menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

}
