/*
 * RelativeLayout that shows tag strings as removable chips. Chips run left to right and wrap to a
 * new row when the estimated width would reach the view's width. addTag only appends to the list.
 * The first global layout sets laidOut and draws every chip. Each removal reports the remaining
 * count to the IndexListener and rebuilds all the chips. Each chip gets one of four backgrounds by
 * position and an "x" label, and a click anywhere on it removes its tag.
 */
package com.valrotec.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrotec.R;
import com.valrotec.callback.IndexListener;

import java.util.ArrayList;
import java.util.List;

public class TagCloudLinkView extends RelativeLayout {

    private ViewTreeObserver viewTreeObserver;
    /**
     * Set once by TagCloudLayoutListener; before that, layoutTags draws nothing.
     */
    boolean laidOut = false;
    /**
     * Last size passed to onSizeChanged; width is the limit used when wrapping rows.
     */
    private int width;
    private int height;
    List<String> tags = new ArrayList<String>();

    private LayoutInflater inflater;

    private IndexListener indexListener;

    private int textColor;
    private float textSize;

    /**
     * Four chip backgrounds. Chips 0 to 2 each get their own, and every chip from index 3 on uses
     * the fourth.
     */
    private List<Integer> backgroundIds = new ArrayList();

    public TagCloudLinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBackgrounds(context);
        initView(context, attrs, 0);
    }

    public TagCloudLinkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBackgrounds(context);
        initView(context, attrs, defStyle);
    }

    private void initBackgrounds(Context context) {
        backgroundIds.add(R.drawable.tags_01);
        backgroundIds.add(R.drawable.tags_02);
        backgroundIds.add(R.drawable.tags_03);
        backgroundIds.add(R.drawable.tags_04);
    }

    @SuppressWarnings("deprecation")
    private void initView(Context context, AttributeSet attrs, int defStyle) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewTreeObserver = getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new TagCloudLayoutListener(this));
        textColor = getResources().getColor(R.color.gray_level_1);
        // In sp units, as applied to the labels in layoutTags.
        textSize = 11;
    }

    public void layoutTags() {
        if (laidOut) {
            // Rebuilds every chip from the list on each call, so each chip's click index always
            // matches the current list order.
            this.removeAllViews();
            // Both paddings are counted at the start of each row, so together they take space from
            // the row's width.
            float currentX = 0.0f + getPaddingLeft() + getPaddingRight();
            // Ids start at 1 and rise per chip, so chip i has id i+1. topViewId is the first chip
            // of the current row, and leftViewId is the id of the chip being placed.
            int topViewId = 1;
            int leftViewId = 1;
            int count = 0;

            for (String tag : tags) {
                View tagView = inflater.inflate(
                        R.layout.tag_cloud_link_tag_item, null);
                tagView.setId(leftViewId);
                int backgroundIndex = count > 3 ? 3 : count;
                tagView.setBackgroundResource(backgroundIds.get(backgroundIndex));

                TextView labelView = (TextView) tagView
                        .findViewById(R.id.tag_label);
                labelView.setText(tag);
                labelView.setPadding(3, 3, 3, 3);
                labelView.setTextColor(textColor);
                labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

                int paddingHorizontal = 3;
                // Width is estimated before layout from the label text measured with the label's
                // paint, plus 3 px each side. The "x" icon is then measured the same way and
                // added.
                float tagWidth = paddingHorizontal * 2
                        + labelView.getPaint().measureText(tag);

                TextView deleteIconView = (TextView) tagView
                        .findViewById(R.id.tag_delete_icon);
                deleteIconView.setVisibility(View.VISIBLE);
                deleteIconView.setText("x");
                deleteIconView.setPadding(3, 3, 3, 3);
                deleteIconView.setTextColor(textColor);
                deleteIconView.setTextSize(11f);
                // The listener holds the index, not the text. Removal renumbers the chips because
                // it rebuilds them all.
                tagView.setOnClickListener(new TagCloudClickListener(this, count));

                float deleteIconWidth = paddingHorizontal * 2 + deleteIconView.getPaint().measureText("x");
                tagWidth = tagWidth + deleteIconWidth;

                LayoutParams lp = new LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                float marginRight = 5f;
                // Wraps when the chip plus a 5 px margin would reach the width. For example, with
                // width 300, currentX 250 and a 50 px chip, 305 >= 300, so the chip starts a new
                // row.
                if (width <= (currentX + tagWidth + marginRight)) {
                    // Placed below the current row's first chip; it then becomes the first chip of
                    // the new row.
                    lp.addRule(RelativeLayout.BELOW, topViewId);
                    currentX = 0.0f + getPaddingLeft() + getPaddingRight();
                    topViewId = leftViewId;
                } else {
                    // On the same row the chip is top-aligned with the row's first chip and placed
                    // right of the previous chip. Every chip after the very first gets a 10 px
                    // gap.
                    lp.addRule(RelativeLayout.ALIGN_TOP, topViewId);
                    lp.addRule(RelativeLayout.RIGHT_OF, leftViewId - 1);
                    if (leftViewId > 1) {
                        lp.leftMargin = 10;
                        currentX += 10;
                    }
                }
                // The 5 px margin only affects the wrap test; currentX grows by the chip width
                // plus any 10 px gap.
                currentX += tagWidth;

                addView(tagView, lp);
                leftViewId++;
                count++;
            }
        }


    }

    public void setIndexListener(IndexListener indexListener) {
        this.indexListener = indexListener;
    }

    public void addTag(String tag) {
        // Only appends; the chips are redrawn at the first layout, at the next removal, or by
        // calling layoutTags.
        tags.add(tag);
    }

    public List<String> getTags() {
        // Returns the list itself, so changes made through it shift which tag each chip's click
        // index removes.
        return tags;
    }

    public synchronized void removeTag(String tag) {
        // Empty or absent tags are ignored. List.remove drops the first equal string, so with
        // duplicate tags the earlier one goes. The listener then gets the new count, and the chips
        // are rebuilt.
        if (!TextUtils.isEmpty(tag) && tags.contains(tag)) {
            tags.remove(tag);
            if (indexListener != null)
                indexListener.onIndexSelected(tags.size());
            layoutTags();
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw,
                                 int oldh) {
        // Only records the size. Chips already placed stay where they are until the next
        // layoutTags call.
        this.width = w;
        this.height = h;
    }
}
