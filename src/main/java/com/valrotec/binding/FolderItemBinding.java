/*
 * Holds direct references to the views of one folder item in the reader grid: the folder view and
 * its background, the grid of books, a book view, and three text views. The layout has no binding
 * variables, so setVariable and onFieldChange always return false and executeBindings only resets
 * the dirty flag. Both bind overloads check the root's tag, and the one-argument form uses the
 * default binding component. groupTitle is an alias of countText.
 */
package com.valrotec.binding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valrotec.R;
import com.valrotec.ireader.widget.IReaderFolder;
import com.valrotec.ireader.widget.IReaderFolderBg;
import com.valrotec.ireader.widget.IReaderGridLayout;
import com.valrotec.view.BookView;

public class FolderItemBinding extends ViewDataBinding {

    private static final IncludedLayouts includedLayouts = null;
    /**
     * Slot 0 is the root frame, and the ids occupy slots 1 to 7.
     */
    private static final SparseIntArray viewIdsToIndex;
    static {
        viewIdsToIndex = new SparseIntArray();
        viewIdsToIndex.put(R.id.folder_view, 1);
        viewIdsToIndex.put(R.id.folder_bg_view, 2);
        viewIdsToIndex.put(R.id.grid_layout, 3);
        viewIdsToIndex.put(R.id.book_view, 4);
        viewIdsToIndex.put(R.id.folder_title, 5);
        viewIdsToIndex.put(R.id.tab_title, 6);
        viewIdsToIndex.put(R.id.tab_count, 7);
    }
    private long dirty_flags = -1;
    public final BookView bookView;
    private final FrameLayout rootLayout;
    public final IReaderFolderBg folderBgView;
    public final TextView folderTitle;
    /**
     * Bound to the tab_count view at slot 7.
     */
    public final TextView countText;
    public final IReaderFolder folderView;
    public final IReaderGridLayout gridLayout;
    /**
     * Bound to the tab_title view at slot 6, not to folder_title.
     */
    public final TextView nameText;
    /** The folder name strip, the same view as countText. */
    public final TextView groupTitle;

    public FolderItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 8 slots are the root plus the seven ids above. Each cast below must use the slot from
        // the table, for example countText from slot 7 and nameText from slot 6.
        final Object[] bindings = mapBindings(bindingComponent, root, 8, includedLayouts, viewIdsToIndex);
        this.bookView = (BookView) bindings[4];
        this.countText = (TextView) bindings[7];
        this.rootLayout = (FrameLayout) bindings[0];
        // Clears the root's layout tag so setRootTag can attach this binding.
        this.rootLayout.setTag(null);
        this.folderBgView = (IReaderFolderBg) bindings[2];
        this.folderTitle = (TextView) bindings[5];
        this.folderView = (IReaderFolder) bindings[1];
        this.gridLayout = (IReaderGridLayout) bindings[3];
        this.nameText = (TextView) bindings[6];
        // Assigned after countText so the alias refers to the same view rather than null.
        this.groupTitle = this.countText;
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
                // 1 marks the single dirty bit, and requestRebind schedules executeBindings to
                // clear it.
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
    public static FolderItemBinding bind(View view, DataBindingComponent bindingComponent) {
        // A view without this layout's tag throws rather than being bound to the wrong views.
        if (!"layout/item_i_reader_folder_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FolderItemBinding(bindingComponent, view);
    }
    public static FolderItemBinding bind(View view) {
        // Uses the default binding component for callers that do not supply one.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
}
