/*
 * Puts a pull-to-refresh header above an IReaderClassifyView. Touches on that view's RecyclerView
 * reach onTouch, which allows a pull only at the top of the list or when the list has no children.
 * During a pull the header moves by half the drag, and refreshState steps through 0 (pulling) and
 * 1 (release to refresh). On release, state 1 runs RefreshPullTask, which shows the header fully,
 * sets state 2 and calls the refresh listener. State 0 runs ResetPullTask, which hides the header
 * again. finishRefreshing stores the refresh time under classifyId and hides the header.
 */
package com.valrotec.ireader.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import com.anarchy.classify.util.DebugLog;
import com.valrotec.callback.ActionListener;
import com.valrotec.ireader.ShelfAdapter;
import com.valrotec.R;
import com.valrotec.view.BaseRefreshableView;

public class RefreshableIReaderClassifyView extends BaseRefreshableView implements
        View.OnTouchListener {
    View headerView; // 下拉头部的布局
    MarginLayoutParams headerParams; // 下拉头部布局的参数
    private long lastUpdatedTime; // 上次更新时的毫秒值
    private TextView timeText; // 用于显示上次更新时间
    private TextView statusText; // 用于显示当前状态
    private ImageView loadingImage; // 刷新图标
    private boolean ableToPull; // 是否可以进行下拉
    private VelocityTracker velocityTracker;
    private int touchSlop; // 解决点击移动问题
    private float downY; // 按下时的Y坐标
    /**
     * The negative header height, set once in onLayout; a topMargin of this value puts the header
     * just out of view, and 0 shows it fully.
     */
    int hiddenMargin; // 将头部完全隐藏的上偏移值
    private IReaderClassifyView classifyView; // 下拉的分类视图
    private boolean initialized; // 是否加载过一次布局
    private int classifyId = -1; // 用于区分上次更新时间的存储键
    ActionListener refreshListener;//用于实现下拉刷新的回调函数

    private SharedPreferences preferences;
    // 当前头部的状态：0 下拉中，1 释放可刷新，2 正在刷新，3 刷新完成
    public int refreshState = 3;

    /**
     * The state last rendered by updateHeaderView; the header text changes only when refreshState
     * differs from it.
     */
    private int lastState = refreshState;
    private String tag = "RefreshableIReaderClassifyView";

    public RefreshableIReaderClassifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        velocityTracker = VelocityTracker.obtain();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        headerView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, null,
                true);
        headerParams = (MarginLayoutParams) headerView.getLayoutParams();
        loadingImage = (ImageView) headerView.findViewById(R.id.refresh_running);
        statusText = (TextView) headerView.findViewById(R.id.refresh_status);
        timeText = (TextView) headerView.findViewById(R.id.refresh_time);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        updateTimeText();
        setOrientation(VERTICAL);
        // The header becomes child 0, so onLayout finds the classify view at index 1.
        addView(headerView, 0);
    }

    /**
     * 判断当前布局是否满足下拉的条件，在onTouch事件中进行判断，满足条件设置ableToPull为true，不满足条件设置为false。
     *
     * @param event 触摸事件
     */
    private void updateAbleToPull(MotionEvent event) {
        // The GridLayoutManager cast below requires the RecyclerView to use a GridLayoutManager or
        // a subclass of it.
        View firstChild = classifyView.getRecyclerView().getChildAt(0);
        if (firstChild != null) {
            // 如果第一个可见项的位置是0并且第一个子布局的Top值不小于0，则表示滚动到头了，这时可以进行下拉
            if (((GridLayoutManager) classifyView.getRecyclerView().getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0
                    && firstChild.getTop() >= 0) {
                if (!ableToPull) { // 初始化downY为MOVE时的Y值
                    // Reset only on the switch into the pullable state, so the drag is measured
                    // from where the list reached its top, not from the first press.
                    downY = event.getRawY();
                }
                ableToPull = true; // 开启下拉操作
            } else {
                if (headerParams.topMargin != hiddenMargin) { // 使头部布局隐藏，解决上滑回弹的问题
                    headerParams.topMargin = hiddenMargin;
                    headerView.setLayoutParams(headerParams);
                }
                ableToPull = false; // 不可下拉
            }
        } else {
            // 如果第一个子布局为null，则表示没有元素可以滚动，这时可以进行下拉
            ableToPull = true;
        }
    }

    /**
     * 更新下拉刷新布局的内容。
     */
    final void updateHeaderView() {
        //如果刷新状态和上次不一样，则修改刷新状态
        if (lastState != refreshState) {
            // State 3 has no branch, so entering it only refreshes the time text. The casts need
            // the loading image's background to be an AnimationDrawable.
            if (refreshState == 0) {
                statusText.setText(getResources().getString(R.string.refresh_push));
                ((AnimationDrawable) loadingImage.getBackground()).stop();
                loadingImage.setVisibility(GONE);
            } else if (refreshState == 1) {
                statusText.setText(getResources().getString(R.string.refresh_release));
                loadingImage.setVisibility(GONE);
                ((AnimationDrawable) loadingImage.getBackground()).stop();
            } else if (refreshState == 2) {
                statusText.setText(getResources().getString(R.string.refreshing));
                ((AnimationDrawable) loadingImage.getBackground()).start();
                loadingImage.setVisibility(VISIBLE);
            }
            updateTimeText();
        }
    }

    private void updateTimeText() {
        // 更新"上次更新"的文本
        lastUpdatedTime = preferences.getLong("updated_at" + classifyId, -1);
        long currentTime = System.currentTimeMillis();
        long timePassed = currentTime - lastUpdatedTime;
        long timeIntoFormat;
        String updateAtValue;
        if (lastUpdatedTime == -1) {
            updateAtValue = getResources().getString(R.string.not_updated_yet);
        } else if (timePassed < 0) {
            updateAtValue = getResources().getString(R.string.time_error);
        } else if (timePassed < 60000L) {
            updateAtValue = getResources().getString(R.string.updated_on_just_now);
        } else if (timePassed < 3600000L) {
            // Whole units are rounded down: 150000 ms gives 2, shown as 2分钟.
            timeIntoFormat = timePassed / 60000L;
            String value = timeIntoFormat + "分钟";
            updateAtValue = String.format(getResources().getString(
                    R.string.updated_at), value);
        } else if (timePassed < 86400000L) {
            timeIntoFormat = timePassed / 3600000L;
            String value = timeIntoFormat + "小时";
            updateAtValue = String.format(getResources().getString(
                    R.string.updated_at), value);
        } else if (timePassed < 2592000000L) {
            timeIntoFormat = timePassed / 86400000L;
            String value = timeIntoFormat + "天";
            updateAtValue = String.format(getResources().getString(
                    R.string.updated_at), value);
        } else if (timePassed < 31104000000L) {
            // Months are 30-day blocks and years are 360-day blocks: 40 days gives 1 month and 400
            // days gives 1 year.
            timeIntoFormat = timePassed / 2592000000L;
            String value = timeIntoFormat + "个月";
            updateAtValue = String.format(getResources().getString(
                    R.string.updated_at), value);
        } else {
            timeIntoFormat = timePassed / 31104000000L;
            String value = timeIntoFormat + "年";
            updateAtValue = String.format(
                    getResources().getString(R.string.updated_at), value);
        }
        timeText.setText(updateAtValue);
    }

    /**
     * 记录更新时间并收起下拉头部
     */
    public void finishRefreshing() {
        // Set to 3 at once so that onTouch moves the header again; ResetPullTask sets 3 again once
        // the header is hidden.
        refreshState = 3;

        long currentTime = System.currentTimeMillis();
        // commit() writes synchronously, so the new time is stored before the header starts to
        // hide.
        preferences.edit().putLong("updated_at" + classifyId, currentTime).commit();
        new ResetPullTask(this).execute();
    }

    /**
     * classifyId selects the preference key for the last-update time, so each id keeps its own
     * time.
     */
    public void setRefreshListener(ActionListener refreshListener, int classifyId) {
        this.refreshListener = refreshListener;
        this.classifyId = classifyId;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Until initialized, layoutChildren replaces the superclass layout for the pass.
        if (!initialized) {
            // 隐藏下拉头
            layoutChildren(headerView, l);
        } else {
            super.onLayout(changed, l, t, r, b);
        }
        // Runs once, on the first layout that changes size, when the header has a measured height
        // to negate into hiddenMargin.
        if (changed && !initialized) {
            // 初始化变量的值
            hiddenMargin = -headerView.getHeight();
            // Read again because the constructor read the params before addView attached the
            // header to this layout.
            headerParams = (MarginLayoutParams) headerView.getLayoutParams();
            headerParams.topMargin = hiddenMargin;
            headerView.setLayoutParams(headerParams);
            // Requires an IReaderClassifyView at index 1. The touch listener is attached only
            // here, so onTouch never runs before hiddenMargin is set.
            classifyView = (IReaderClassifyView) getChildAt(1);
            classifyView.getRecyclerView().setOnTouchListener(this);
            initialized = true;
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        updateAbleToPull(event);
        DebugLog.log("[onTouch] ableToPull: " + ableToPull + " event.getAction() = " + event.getAction());

        if (ableToPull && !ShelfAdapter.isPullBlocked()) {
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
                    // An upward or zero drag while the header is already hidden is left to the
                    // RecyclerView to scroll.
                    int diff = (int) (event.getRawY() - downY);
                    // 判断是否可以下拉向下拉刷新头部
                    if (diff <= 0 && headerParams.topMargin <= hiddenMargin) {
                        DebugLog.log("[onTouch] return false; ");
                        return false;
                    }

                    // Moves shorter than the touch slop also go to the RecyclerView, so taps and
                    // small jitters do not start a pull.
                    if (diff < touchSlop) {
                        DebugLog.log("[onTouch] return false; ");
                        return false;
                    }
                    // While refreshing (state 2), moves change neither the state nor the header
                    // position.
                    if (refreshState != 2) {
                        // Uses the margin from the previous move, so the switch to state 1 shows
                        // up one event after the header passes 0.
                        if (headerParams.topMargin > 0) {
                            refreshState = 1;
                        } else {
                            refreshState = 0;
                        }
                        // The header follows half the drag: with hiddenMargin -150, a 400 px drag
                        // gives a topMargin of 50, fully shown with 50 px to spare.
                        headerParams.topMargin = (diff / 2) + hiddenMargin;
                        headerView.setLayoutParams(headerParams);
                    }
                    velocityTracker.addMovement(event);
                    velocityTracker.computeCurrentVelocity(1000);
                    break;
                // Up, cancel and any other action first go to the classify view's touch handler;
                // the current state then decides how the pull ends.
                default:
                    ((IReaderClassifyView) getChildAt(1)).getTouchHandler().onTouchEvent(event);
                    if (refreshState == 1) {
                        new RefreshPullTask(this).execute();
                    } else if (refreshState == 0) {
                        new ResetPullTask(this).execute();
                    }
                    break;
            }
            // Returning true during a pull consumes the event so the list does not scroll;
            // lastState then records the state just rendered.
            if (refreshState == 0
                    || refreshState == 1) {
                updateHeaderView();
                lastState = refreshState;
                DebugLog.log("[onTouch] return true; ");
                return true;
            }
        } else if (!ableToPull && !ShelfAdapter.isPullBlocked()) {
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            } else {
                velocityTracker.clear();
            }
        }
        DebugLog.log("[onTouch] return false; ");
        return false;
    }
}
