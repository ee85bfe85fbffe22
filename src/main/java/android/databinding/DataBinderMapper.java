/*
 * Resolves bound layouts for the data-binding runtime. getLayoutId turns a root view's tag into a
 * layout id, and getDataBinder turns that id and the view into the result of the matching binding
 * class's bind. Anything that is not one of the three layouts falls through to 0 or null.
 */
package android.databinding;

import android.view.View;

import com.valrotec.R;
import com.valrotec.binding.BookshelfBinding;
import com.valrotec.binding.BottomBarBinding;
import com.valrotec.binding.FolderItemBinding;

/**
 * Written by hand in place of the data-binding compiler's output, which DataBindingUtil and ViewDataBinding look
 * up: maps the three bound layouts to their binding classes, and their root tags back to the layouts.
 */
class DataBinderMapper {
    static final int TARGET_MIN_SDK = 16;

    public DataBinderMapper() {
    }

    /**
     * An unknown layout id gives null. Each known id passes the view and component to the static
     * bind of its binding class.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.bookshelf) {
            return BookshelfBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.bottom_bar) {
            return BottomBarBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.item_i_reader_folder) {
            return FolderItemBinding.bind(view, bindingComponent);
        }
        return null;
    }

    /** No bound layout has a merge root, so there is never more than one root view. */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    /**
     * Tags are a layout path plus "_0" and need not match the R field name, e.g.
     * "layout/fragment_bookshelf_0" gives R.layout.bookshelf. A null or unmatched tag gives 0,
     * which is never a resource id.
     */
    int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        } else if (tag.equals("layout/fragment_bookshelf_0")) {
            return R.layout.bookshelf;
        } else if (tag.equals("layout/extra_ireader_bottom_bar_0")) {
            return R.layout.bottom_bar;
        } else if (tag.equals("layout/item_i_reader_folder_0")) {
            return R.layout.item_i_reader_folder;
        }
        return 0;
    }

    /** The bindings declare no variables, so only BR._all (0) exists. */
    String convertBrIdToString(int id) {
        return id == 0 ? "_all" : null;
    }
}
