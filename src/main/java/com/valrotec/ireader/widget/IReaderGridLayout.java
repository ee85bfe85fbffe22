/*
 * ViewGroup that places its children in a rows by columns grid the size of BookView's cover
 * bitmap, with every child measured to the same exact cell size. Child i goes to column i %
 * columns and row i / columns. The two compute methods give the first and second cell in the
 * grid's own coordinates for merge animations.
 */
package com.valrotec.ireader.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.anarchy.classify.simple.ChangeInfo;
import com.anarchy.classify.util.DebugLog;
import com.valrotec.R;
import com.valrotec.view.BookView;

public class IReaderGridLayout extends ViewGroup{

    private int rows;
    private int columns;
    private int spacing;

    public IReaderGridLayout(Context context) {
        this(context, null);
    }

    public IReaderGridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IReaderGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Values are read by styleable index; missing attributes give 2 rows, 2 columns and 0 px
        // spacing.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IReaderGridLayout, defStyleAttr, 0);
        rows = a.getInt(2, 2);
        columns = a.getInt(0, 2);

        spacing = a.getDimensionPixelSize(1, 0);
        a.recycle();

    }

    ChangeInfo computeCellBounds() {
        ChangeInfo info = new ChangeInfo();
        info.targetLeft = getPaddingLeft();
        info.targetTop = getPaddingTop();
        // Width 100, padding 4 on each side, spacing 4 and 2 columns give (100-8-4)/2 = 44, and
        // height 140 with 2 rows gives 64; integer division drops any remainder.
        info.targetWidth = (getWidth() - getPaddingLeft() - getPaddingRight() - (columns - 1) * spacing) / columns;
        info.targetHeight = (getHeight() - getPaddingTop() - getPaddingBottom() - (rows - 1) * spacing) / rows;
        return info;
    }

    ChangeInfo computeNextCellBounds() {
        ChangeInfo info = new ChangeInfo();
        info.targetWidth = (getWidth() - getPaddingLeft() - getPaddingRight() - (columns - 1) * spacing) / columns;
        info.targetHeight = (getHeight() - getPaddingTop() - getPaddingBottom() - (rows - 1) * spacing) / rows;
        // The second cell of the first row starts one cell width plus one spacing past the left
        // padding, which is 4 + 44 + 4 = 52 with the numbers above.
        info.targetLeft = (int) (getPaddingLeft()+ info.targetWidth+spacing);
        info.targetTop = getPaddingTop();
        DebugLog.log("info = "+info);
        return info;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Incoming specs are ignored; the grid always takes the bitmap size and splits it into
        // cells.
        int specWidth = MeasureSpec.makeMeasureSpec(BookView.getBitmapWidth(), MeasureSpec.EXACTLY);
        int specHeight = MeasureSpec.makeMeasureSpec(BookView.getBitmapHeight(), MeasureSpec.EXACTLY);

        int availableWidth = MeasureSpec.getSize(specWidth) - getPaddingLeft() - getPaddingRight()-(columns-1)*spacing;
        int availableHeight = MeasureSpec.getSize(specHeight) - getPaddingTop() - getPaddingBottom()-(rows-1)*spacing;
        int cellWidth = availableWidth / columns;
        int cellHeight = availableHeight / rows;

        int childWidthSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY);

        // Every child gets the same cell spec, including children past rows*columns.
        for (int i = 0, count = getChildCount(); i < count; ++i) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, childHeightSpec);
        }

        setMeasuredDimension(specWidth,specHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // After the parent has set this view's bounds, they are shifted right and down by the
        // badge offset.
        offsetTopAndBottom(BookView.getBadgeOffset());
        offsetLeftAndRight(BookView.getBadgeOffset());
        for (int i = 0, count = getChildCount(); i < count; ++i) {
            View child = getChildAt(i);

            // Child 3 with 2 columns, 44 by 64 cells, spacing 4 and padding 4 lands at left 4+1*48
            // = 52 and top 4+1*68 = 72; children past rows*columns go into further rows below.
            int childLeft = getPaddingLeft() + (i % columns) * (child.getMeasuredWidth()+spacing);
            int childTop = getPaddingTop() + (i / columns) * (child.getMeasuredHeight()+spacing);

            child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(),
                    childTop + child.getMeasuredHeight());
        }
    }
}
