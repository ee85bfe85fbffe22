/*
 * Folder cover cell that the classify library drives as a CanMergeView. It ignores incoming specs
 * and sizes itself and its title strip from BookView metrics. It finds its child views by id on
 * first measure or layout, and places the background and title over the cover bitmap.
 * startMergeAnimation() moves the visible book into the mini grid's second cell or pushes the
 * thumbnails along with a placeholder. prepareMerge() reports source and target bounds in the
 * parent's coordinates, and initOrUpdateMain() fills the mini grid from the adapter.
 */
package com.valrotec.ireader.widget;

import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.anarchy.classify.ClassifyView;
import com.anarchy.classify.simple.ChangeInfo;
import com.anarchy.classify.simple.PrimitiveSimpleAdapter;
import com.anarchy.classify.simple.widget.CanMergeView;
import com.anarchy.classify.util.DebugLog;
import com.valrotec.R;
import com.valrotec.application.MyApplication;
import com.valrotec.util.ScreenUtil;
import com.valrotec.view.BookView;

/**
 * Folder cover cell made of a background, a book view, a title strip and a mini grid of contents.
 * onMergeStart() enlarges the background, and onMergeCancel() and onMerged() scale it back to 1.
 */
public class IReaderFolder extends RelativeLayout implements CanMergeView {

    /**
     * Set by setAdapter(); initOrUpdateMain() calls it without a null check, so setAdapter() must
     * come first.
     */
    private PrimitiveSimpleAdapter adapter;

    private TextView titleView;

    View background;


    /**
     * 0 shows the background only when this layout has more than one direct child, 1 always shows
     * it, and any other value leaves its visibility as it is.
     */
    int visibilityMode = 0;

    public IReaderFolder(Context context) {
        super(context);
    }

    public IReaderFolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IReaderFolder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public IReaderFolder(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes exactly BookView's cover width and view height, whatever the parent asked for.
        int specWidth = MeasureSpec.makeMeasureSpec(BookView.getCoverWidth(), MeasureSpec.EXACTLY);
        int specHeight = MeasureSpec.makeMeasureSpec(BookView.getViewHeight(), MeasureSpec.EXACTLY);
        super.onMeasure(specWidth, specHeight);

        // titleView is used just below, so the lookup must happen before it.
        initViews();

        int measuredWidth = BookView.getBitmapWidth();
        int measuredHeight = ScreenUtil.dpToPx(MyApplication.instance,20.0F);
        int titleWidthSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
        int titleHeightSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);

        // Re-measures the title after RelativeLayout did, to bitmap width by 20 dp, so onLayout
        // can take its height from getMeasuredHeight().
        titleView.measure(titleWidthSpec, titleHeightSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        initViews();

        switch (visibilityMode) {
            case 0:
                int childCount = getChildCount();
                background.setVisibility(childCount <= 1 ? GONE : VISIBLE);
                break;
            case 1:
                background.setVisibility(VISIBLE);
                break;
        }

        // Background and title cover the bitmap area, inset by the badge offset on the left and
        // top. With offset 8, bitmap 100 by 140 and a 40 px title, the background spans
        // (8,8)-(108,148) and the title spans (8,108)-(108,148).
        int leftOffset = BookView.getBadgeOffset();
        int topOffset = BookView.getBadgeOffset();
        int rightOffset = leftOffset + BookView.getBitmapWidth();
        int bottomOffset = topOffset + BookView.getBitmapHeight();

        background.layout(leftOffset, topOffset, rightOffset, bottomOffset);
        titleView.layout(leftOffset, topOffset + BookView.getBitmapHeight() - titleView.getMeasuredHeight(),
                rightOffset, bottomOffset);

    }

    /**
     * The delay is in milliseconds; ResetViewRunnable receives this folder and the given view.
     */
    void delayedShow(View view, int delay) {
        postDelayed(new ResetViewRunnable(this, view), delay);
    }

    IReaderGridLayout gridLayout;

    BookView bookView;

    private void initViews() {
        // The lookup reruns while any of the four views is missing. Each run installs a new
        // LayoutTransition, so R.id.grid_layout must exist in the layout.
        if (background == null || bookView == null | titleView == null| gridLayout == null) {
            background = findViewById(R.id.folder_bg_view);
            bookView = (BookView) findViewById(R.id.book_view);
            titleView = (TextView) findViewById(R.id.tab_count);
            gridLayout = (IReaderGridLayout) findViewById(R.id.grid_layout);

            LayoutTransition transition = new LayoutTransition();
            gridLayout.setLayoutTransition(transition);
        }
    }

    @Override
    public void onMergeStart() {
        // Shown even if visibilityMode 0 had hidden it, and scaled about its centre so it grows
        // evenly on both sides.
        background.setVisibility(VISIBLE);
        background.setPivotX(background.getWidth()/2);
        background.setPivotY(background.getHeight()/2);
        background.animate().scaleX(1.2f).scaleY(1.1f).setDuration(200).start();
    }

    @Override
    public void startMergeAnimation(int duration) {
        if (bookView.getVisibility() == VISIBLE){
            ChangeInfo info = gridLayout.computeNextCellBounds();
            // Scale is the cell size over the book view's size less its badge margins: both sides
            // for width, and for height the top badge offset plus BookView.getShelfGap(). With the
            // pivot at 0 the view scales from its top-left, so the translation adds the badge
            // offset scaled the same way.
            float scaleX = info.targetWidth / (bookView.getWidth()-BookView.getBadgeOffset()*2);
            float scaleY = info.targetHeight / (bookView.getHeight()-BookView.getBadgeOffset()-BookView.getShelfGap());
            float translationX = info.targetLeft +BookView.getBadgeOffset() * scaleX;
            float translationY = info.targetTop + BookView.getBadgeOffset() * scaleY;
            DebugLog.log("scaleX = "+scaleX+"scaleY = "+scaleY);
            DebugLog.log("translationX = "+translationX+"translationY = "+translationY);
            bookView.setPivotX(0);
            bookView.setPivotY(0);
            ObjectAnimator scaleXObjectAnimator = ObjectAnimator.ofFloat(bookView, "scaleX", scaleX);
            ObjectAnimator scaleYObjectAnimator = ObjectAnimator.ofFloat(bookView, "scaleY", scaleY);
            ObjectAnimator translateXObjectAnimator = ObjectAnimator.ofFloat(bookView, "translationX", translationX);
            ObjectAnimator translateYObjectAnimator = ObjectAnimator.ofFloat(bookView, "translationY", translationY);

            AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(scaleXObjectAnimator, scaleYObjectAnimator, translateXObjectAnimator, translateYObjectAnimator);
                animatorSet.setDuration(duration).addListener(new FolderCollapseListener(this, duration));
            animatorSet.start();
        }else {
            // An empty view at index 0 makes the grid's LayoutTransition, the one initViews()
            // installed, animate each existing thumbnail one cell along; FolderTransitionListener
            // receives the placeholder.
            View view = new View(getContext());
            gridLayout.getLayoutTransition().setDuration(duration);
            gridLayout.getLayoutTransition().addTransitionListener(new FolderTransitionListener(this, view));
            gridLayout.addView(view, 0);
        }
    }

    @Override
    public void initOrUpdateMain(int mainPosition, int currentSize) {
        // Syncs the mini grid to currentSize children, reusing existing ones as convert views.
        // With 4 children and currentSize 2, children 2 and 3 are removed and slots 0 and 1 are
        // offered back to the adapter. A currentSize of 0 or less leaves the grid untouched.
        if (gridLayout == null) {
            initViews();
        }
        if (gridLayout != null && currentSize > 0) {
            int previousExcess = gridLayout.getChildCount() - currentSize;
            if (previousExcess > 0) {
                gridLayout.removeViews(currentSize, previousExcess);
            }

            int childCount = gridLayout.getChildCount();
            for (int i = 0; i < currentSize; i++) {
                View convertView = null;
                if (i < childCount) {
                    convertView = gridLayout.getChildAt(i);
                }
                View itemView = adapter.getView(this, convertView, mainPosition, i);


                // A null view keeps the slot as it is, and getting the same view back means the
                // adapter rebound it in place; only a new view replaces the child at i or is added
                // there.
                if (itemView != null && itemView != convertView) {
                    if (i < childCount) {
                        gridLayout.removeViewAt(i);
                        gridLayout.addView(itemView, i);
                    } else {
                        gridLayout.addView(itemView, i);
                    }



                }
            }
        }
    }

    @Override
    public void setAdapter(PrimitiveSimpleAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onMergeCancel() {
        // Unlike onMerged(), this scale-back notifies FolderAnimationListener.
        background.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200).setListener(new FolderAnimationListener(this));
    }

    @Override
    public void initOrUpdateSub(int mainPosition, int requestCount) {

    }

    @Override
    public void onMerged() {
        background.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200).start();
    }

    @Override
    public ChangeInfo prepareMerge() {
        // Adds the grid and folder offsets to the grid-local cell bounds. sourceLeft and sourceTop
        // take the book view origin plus the badge offset scaled by ClassifyView.mergeScaleX and
        // ClassifyView.mergeScaleY.
        ChangeInfo info = gridLayout.computeCellBounds();

        // Folder at (300,200), grid at (8,8) inside it and grid padding 4 give a target origin of
        // (312,212).
        int xPos = getLeft();
        int yPos = getTop();
        info.targetLeft += gridLayout.getLeft() + xPos;
        info.targetTop += gridLayout.getTop() + yPos;
        info.sourceLeft = (int) (xPos + bookView.getLeft()+BookView.getBadgeOffset()* ClassifyView.mergeScaleX);
        info.sourceTop = (int) (yPos + bookView.getTop()+BookView.getBadgeOffset()* ClassifyView.mergeScaleY);
        // The source size is the whole cover bitmap, while the target size is one grid cell from
        // computeCellBounds().
        info.sourceWidth = BookView.getBitmapWidth();
        info.sourceHeight = BookView.getBitmapHeight();
        return info;
    }
}
