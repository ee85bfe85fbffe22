/*
 * View that always measures to exactly BookView's bitmap width and height, whatever the parent's
 * specs, and has no children to place.
 */
package com.valrotec.ireader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valrotec.view.BookView;

public class IReaderFolderBg extends View{

    public IReaderFolderBg(Context context) {
        super(context);
    }

    public IReaderFolderBg(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IReaderFolderBg(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public IReaderFolderBg(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The parent's specs are ignored, so layout attributes on this view cannot change its size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specWidth = MeasureSpec.makeMeasureSpec(BookView.getBitmapWidth(), MeasureSpec.EXACTLY);
        int specHeight = MeasureSpec.makeMeasureSpec(BookView.getBitmapHeight(), MeasureSpec.EXACTLY);
        setMeasuredDimension(specWidth,specHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }
}
