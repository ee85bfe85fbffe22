/*
 * Holds direct references to the bookshelf fragment layout's views, all found in one pass by
 * mapBindings. The layout has no binding variables: setVariable and onFieldChange always return
 * false, and executeBindings only clears the dirty flag. bind checks the root view's tag before it
 * constructs the binding. content is another name for classifyView, not a separate view.
 */
package com.valrotec.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import com.valrotec.R;
import com.valrotec.ireader.widget.IReaderClassifyView;
import com.valrotec.ireader.widget.RefreshableIReaderClassifyView;

public class BookshelfBinding extends ViewDataBinding {

    private static final IncludedLayouts includedLayouts = null;
    /**
     * Maps each view id to its slot in the array from mapBindings. Slot 0 is the root and is not
     * listed.
     */
    private static final SparseIntArray viewIdsToIndex;
    static {
        viewIdsToIndex = new SparseIntArray();
        viewIdsToIndex.put(R.id.divider, 1);
        viewIdsToIndex.put(R.id.refresh_classify_view, 2);
        viewIdsToIndex.put(R.id.classify_view, 3);
    }
    /**
     * -1 marks everything dirty until the first executeBindings, and invalidateAll sets it to 1.
     * Both the flag and its reset are guarded by this object's lock.
     */
    private long dirty_flags = -1;
    public final RefreshableIReaderClassifyView refreshClassifyView;
    public final IReaderClassifyView classifyView;
    /** The shelf content, the same view as classifyView. */
    public final IReaderClassifyView content;
    private final RelativeLayout mboundView0;
    public final View divider;

    public BookshelfBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 4 is the root plus the three mapped ids. The indices below must match the table above,
        // or the casts fail.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, includedLayouts, viewIdsToIndex);
        this.classifyView = (IReaderClassifyView) bindings[3];
        this.content = this.classifyView;
        this.mboundView0 = (RelativeLayout) bindings[0];
        // Clears the root's layout tag before setRootTag attaches this binding to it.
        this.mboundView0.setTag(null);
        this.refreshClassifyView = (RefreshableIReaderClassifyView) bindings[2];
        this.divider = (View) bindings[1];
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
    public static BookshelfBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a view inflated from the matching layout carries this tag. Any other view throws
        // instead of being bound.
        if (!"layout/fragment_bookshelf_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new BookshelfBinding(bindingComponent, view);
    }
}
