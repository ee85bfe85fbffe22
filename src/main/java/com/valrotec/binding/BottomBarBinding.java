/*
 * Holds direct references to the bottom tab bar's views: four tabs, each with a container, an icon
 * and a label, plus a badge text, an inner row and the root frame. The layout declares no
 * variables, so binding calls do nothing beyond tracking the dirty flag. badgeFrame and hideView
 * both point at rootLayout, badgeView at badgeText, and addContainer at tabFindContainer. Changing
 * any of these names therefore changes the same view as its target. bind rejects any view without
 * this layout's tag.
 */
package com.valrotec.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.AppCompatImageView;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrotec.R;

public class BottomBarBinding extends ViewDataBinding {

    private static final IncludedLayouts includedLayouts = null;
    /**
     * Slot numbers are not grouped by tab: find_icon is slot 3 while find_label is slot 11. Each
     * cast in the constructor must use the slot given here.
     */
    private static final SparseIntArray viewIdsToIndex;
    static {
        viewIdsToIndex = new SparseIntArray();
        viewIdsToIndex.put(R.id.root_layout, 1);
        viewIdsToIndex.put(R.id.tab_shelf_container, 2);
        viewIdsToIndex.put(R.id.find_icon, 3);
        viewIdsToIndex.put(R.id.mine_label, 4);
        viewIdsToIndex.put(R.id.shelf_label, 5);
        viewIdsToIndex.put(R.id.tab_mine_container, 6);
        viewIdsToIndex.put(R.id.mine_icon, 7);
        viewIdsToIndex.put(R.id.home_label, 8);
        viewIdsToIndex.put(R.id.tab_find_container, 9);
        viewIdsToIndex.put(R.id.shelf_icon, 10);
        viewIdsToIndex.put(R.id.find_label, 11);
        viewIdsToIndex.put(R.id.tab_home_container, 12);
        viewIdsToIndex.put(R.id.home_icon, 13);
        viewIdsToIndex.put(R.id.badge_text, 14);
    }
    /**
     * -1 means all bindings are pending until the first execution. invalidateAll sets the flag to
     * 1, and executeBindings clears it under this object's lock.
     */
    private long dirty_flags = -1;
    public final AppCompatImageView findIcon;
    public final TextView findLabel;
    public final AppCompatImageView homeIcon;
    public final TextView homeLabel;
    public final TextView mineLabel;
    public final AppCompatImageView mineIcon;
    public final FrameLayout mboundView0;
    public final TextView shelfLabel;
    public final TextView badgeText;
    public final RelativeLayout tabFindContainer;
    public final RelativeLayout tabHomeContainer;
    public final RelativeLayout tabMineContainer;
    public final LinearLayout rootLayout;
    public final RelativeLayout tabShelfContainer;
    public final AppCompatImageView shelfIcon;
    /** The bar row, shown by showSearchBar and hidden after the hide animation. */
    public final View badgeFrame;
    /**
     * The same view as rootLayout and badgeFrame, so hiding it hides the whole inner row.
     */
    public final View hideView;
    /** The selected-book count. */
    public final TextView badgeView;
    /** The info tab (icon, then label), usable with exactly one book selected. */
    public final ViewGroup addContainer;

    public BottomBarBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 15 slots are the root at 0 plus the 14 mapped ids. A slot read from the wrong index
        // would cast a TextView to AppCompatImageView, or the reverse, and throw.
        final Object[] bindings = mapBindings(bindingComponent, root, 15, includedLayouts, viewIdsToIndex);
        this.findIcon = (AppCompatImageView) bindings[3];
        this.findLabel = (TextView) bindings[11];
        this.homeIcon = (AppCompatImageView) bindings[13];
        this.homeLabel = (TextView) bindings[8];
        this.mineLabel = (TextView) bindings[4];
        this.mineIcon = (AppCompatImageView) bindings[7];
        this.mboundView0 = (FrameLayout) bindings[0];
        // Clears the root frame's layout tag before setRootTag attaches this binding.
        this.mboundView0.setTag(null);
        this.shelfLabel = (TextView) bindings[5];
        this.badgeText = (TextView) bindings[14];
        this.tabFindContainer = (RelativeLayout) bindings[9];
        this.tabHomeContainer = (RelativeLayout) bindings[12];
        this.tabMineContainer = (RelativeLayout) bindings[6];
        this.rootLayout = (LinearLayout) bindings[1];
        this.tabShelfContainer = (RelativeLayout) bindings[2];
        this.shelfIcon = (AppCompatImageView) bindings[10];
        // These four lines create aliases, not lookups, so they must run after the fields they
        // copy are assigned.
        this.badgeFrame = this.rootLayout;
        this.hideView = this.rootLayout;
        this.badgeView = this.badgeText;
        this.addContainer = this.tabFindContainer;
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
                return dirty_flags != 0;
        }
    }
    public void invalidateAll() {
        synchronized(this) {
                dirty_flags = 1;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = dirty_flags;
            dirty_flags = 0;
        }
    }
    public static BottomBarBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a view inflated from the bottom-bar layout carries this tag. Anything else throws.
        if (!"layout/extra_ireader_bottom_bar_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new BottomBarBinding(bindingComponent, view);
    }
}
