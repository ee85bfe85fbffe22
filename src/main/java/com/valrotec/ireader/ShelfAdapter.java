/*
 * Connects the shelf's node list to a ClassifyView. The main grid binds nodes by index plus one
 * extra cell at the end, folder cells show covers through getView, and the sub grid binds the
 * books of one folder. Drags call canMergeItem, onMerged, onMove and onSubMove, which edit the
 * node list in place. Selection lives on the books themselves and is read back by walking the
 * nodes and folder contents. The folder dialog's views land in static fields in onSubDialogShow,
 * so onClick and onEditorAction depend on that call having run first.
 */
package com.valrotec.ireader;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.anarchy.classify.ClassifyView;
import com.anarchy.classify.simple.PrimitiveSimpleAdapter;
import com.valrotec.R;
import com.valrotec.binding.FolderItemBinding;
import com.valrotec.data.Bookshelf;
import com.valrotec.data.book.CmBook;
import com.valrotec.data.book.EmptyBookInfo;
import com.valrotec.ireader.folder.BookPosition;
import com.valrotec.ireader.folder.Folder;
import com.valrotec.ireader.widget.SoftInputDialog;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The shelf adapter. The main grid shows the shelf's nodes (books and folders) and a trailing add slot; the
 * folder dialog's grid shows the books of the open folder. Taps open a book (a BookPosition on EventBus) or, in
 * edit mode, select it; a long press enters edit mode and starts a drag that moves a node or drops a book into
 * a folder. Edit mode and the folder dialog's title views are static: the shelf exists once.
 */
public class ShelfAdapter extends PrimitiveSimpleAdapter<ReaderItemHolder> implements View.OnClickListener,
        TextView.OnEditorActionListener {
    /** The folder name input of the folder dialog; tagged with the folder's index and book count. */
    public static TextView editText;
    /** The folder name shown in the folder dialog. */
    public static TextView titleText;
    /** The bar holding editText, shown while renaming. */
    public static View inputBar;
    /**
     * Static, so setEditMode on any adapter changes what every adapter and the static checks see.
     */
    private static boolean editMode;

    private final Context context;
    /**
     * Top-level nodes, each a loose book or a Folder. setData stores the caller's vector itself,
     * so drag edits here change that same vector.
     */
    private Vector<CmBook> nodes = new Vector<CmBook>();
    private ShelfEditListener stateListener;
    private SoftInputDialog dialog;

    public ShelfAdapter(Context context) {
        this.context = context;
    }

    public static boolean isEditMode() {
        return editMode;
    }

    /** No pull-to-refresh in edit mode or during a drag. */
    public static boolean isPullBlocked() {
        return editMode || ClassifyView.isDragging();
    }

    public static boolean isRefreshDisabled() {
        return ClassifyView.isDragging();
    }

    public void setStateListener(ShelfEditListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setData(Vector<CmBook> nodes) {
        this.nodes = nodes;
        notifyDataSetChanged();
    }

    public List<CmBook> getItems() {
        return nodes;
    }

    /** Books on the shelf, counting those inside folders. */
    public int getCount() {
        // Walks into folders, so a folder holding three books counts three and the folder itself
        // counts nothing.
        return getBooks(false).size();
    }

    public int getSelectedCount() {
        return getBooks(true).size();
    }

    public CmBook getSelectedBook() {
        List<CmBook> selected = getBooks(true);
        // The first selected book in node order, with a folder's books taking that folder's place;
        // null when nothing is selected.
        return selected.isEmpty() ? null : selected.get(0);
    }

    private List<CmBook> getBooks(boolean selectedOnly) {
        List<CmBook> books = new ArrayList<CmBook>();
        for (CmBook node : nodes) {
            // A folder contributes its books but never itself, so a folder is never reported as
            // selected.
            List<CmBook> members = new ArrayList<CmBook>();
            if (node instanceof Folder) {
                members.addAll(((Folder) node).getBooks());
            } else {
                members.add(node);
            }
            for (CmBook book : members) {
                if (!selectedOnly || book.isSelected()) {
                    books.add(book);
                }
            }
        }
        return books;
    }

    /** The holder of the main grid cell at index, or null when that cell is not laid out. */
    public ReaderItemHolder getItemAt(int index) {
        return (ReaderItemHolder) classifyView.getShelfRecycler().findViewHolderForAdapterPosition(index);
    }

    public void setEditMode(boolean editMode) {
        // The flag is set before any listener call, so listeners that read isEditMode see the new
        // state.
        ShelfAdapter.editMode = editMode;
        if (!editMode) {
            // Leaving edit mode unselects every book, including those inside folders, before the
            // listener is told.
            for (CmBook book : getBooks(true)) {
                book.setSelected(false);
            }
            if (stateListener != null) {
                stateListener.onSelectionCleared();
            }
        }
        if (stateListener != null) {
            stateListener.onModeToggled(editMode);
        }
        // Rebinds every cell so they show the new mode and the cleared checks.
        notifyDataSetChanged();
    }

    /** Takes the selected books off the shelf and stores the shelf. */
    public void removeSelectedBooks() {
        Bookshelf bookshelf = Bookshelf.getInstance(context);
        for (CmBook book : getBooks(true)) {
            // Removal goes through Bookshelf; the adapter's own list is not touched here, so the
            // listener's onRefreshRequested is what rebuilds the views.
            bookshelf.removeBook(book);
        }
        // Saved once after all removals, not once per book.
        bookshelf.save(true);
        if (stateListener != null) {
            stateListener.onSelectionCleared();
            stateListener.onRefreshRequested();
        }
    }

    /** A book's new-chapter count changed. */
    public void onBookUpdated() {
        notifyMainChanged();
    }

    @Override
    public int getItemCount() {
        // One more than the nodes, for the trailing add slot; an empty shelf still shows that
        // single cell.
        return nodes.size() + 1;
    }

    @Override
    public int getSubItemCount(int mainPosition) {
        // The add slot and loose books have no sub items, and the bounds check keeps the add
        // slot's index away from nodes.get.
        if (mainPosition >= 0 && mainPosition < nodes.size() && nodes.get(mainPosition) instanceof Folder) {
            return ((Folder) nodes.get(mainPosition)).getBookCount();
        }
        return 0;
    }

    @Override
    public ReaderItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ReaderItemHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_i_reader_folder, parent, false));
    }

    @Override
    public void onBindMainViewHolder(ReaderItemHolder holder, int mainPosition) {
        // Any index past the nodes can only be the add slot, the one extra cell counted by
        // getItemCount.
        if (mainPosition < nodes.size()) {
            holder.bind(nodes.get(mainPosition), editMode, mainPosition, context);
        } else {
            // the trailing add slot: a blank cover
            FolderItemBinding binding = holder.getBinding();
            binding.gridLayout.setVisibility(View.INVISIBLE);
            binding.countText.setVisibility(View.GONE);
            binding.nameText.setVisibility(View.GONE);
            binding.folderTitle.setVisibility(View.GONE);
            // EmptyBookInfo gives the blank cover. The other parts are hidden because a reused
            // holder may still show a folder's views.
            binding.bookView.setBook(new EmptyBookInfo());
            binding.bookView.setVisibility(View.VISIBLE);
            binding.bookView.invalidate();
        }
    }

    @Override
    public void onBindSubViewHolder(ReaderItemHolder holder, int mainPosition, int subPosition) {
        // The cast holds only because getSubItemCount returns 0 for every node that is not a
        // Folder. The index passed is subPosition, the book's place inside the folder.
        holder.bind(((Folder) nodes.get(mainPosition)).getBook(subPosition), editMode, subPosition, context);
    }

    /** A cover of the folder cell's mini grid. */
    @Override
    public View getView(ViewGroup parent, View convertView, int mainPosition, int subPosition) {
        // Reuses convertView only when it is already an ImageView; otherwise a new one is made.
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        Bitmap cover = ((Folder) nodes.get(mainPosition)).getBook(subPosition).getCover();
        if (cover != null) {
            view.setImageBitmap(cover);
        } else {
            // A book without a loaded cover falls back to the default image, so a reused view
            // never keeps an old bitmap.
            view.setImageResource(R.drawable.default_cover_image);
        }
        return view;
    }

    @Override
    public void onItemClick(View view, int mainPosition, int subPosition) {
        // A tap on the add slot posts (node count, -1) outside edit mode and does nothing in edit
        // mode; e.g. with 5 nodes it posts (5, -1).
        if (mainPosition >= nodes.size()) {
            if (!editMode) {
                EventBus.getDefault().post(new BookPosition(mainPosition, -1));
            }
            return;
        }
        // subPosition -1 means the main cell itself, which may be a Folder; any other value picks
        // a book inside that folder.
        CmBook book = subPosition == -1 ? nodes.get(mainPosition)
                : ((Folder) nodes.get(mainPosition)).getBook(subPosition);
        if (editMode) {
            book.setSelected(!book.isSelected());
            // All cells are redrawn before the listener is told, and the listener gets the state
            // after the toggle.
            notifyDataSetChanged();
            if (stateListener != null) {
                stateListener.onSelectionChanged(book.isSelected());
            }
        } else {
            // Outside edit mode nothing is opened here; the position is posted for a subscriber to
            // act on.
            EventBus.getDefault().post(new BookPosition(mainPosition, subPosition));
        }
    }

    /** Enters edit mode with the pressed book selected, and lets the drag start. */
    @Override
    public boolean onLongPress(View view, int mainPosition, int subPosition) {
        if (mainPosition >= nodes.size()) {
            // The add slot can be neither long-pressed nor dragged.
            return false;
        }
        if (!editMode) {
            CmBook node = nodes.get(mainPosition);
            CmBook book = subPosition != -1 ? ((Folder) node).getBook(subPosition) : node;
            // A folder is not marked here. The listener hears of a selection only when the pressed
            // node reports isSelected.
            if (!(book instanceof Folder)) {
                book.setSelected(true);
            }
            // Entering edit mode skips the clearing branch, so the mark just set survives.
            setEditMode(true);
            if (stateListener != null && book.isSelected()) {
                stateListener.onSelectionChanged(true);
            }
        }
        // Also returns true when already in edit mode, without changing the selection.
        return true;
    }

    /** A book may be dropped onto another book or a folder, not a folder onto anything. */
    @Override
    public boolean canMergeItem(int from, int to) {
        // from and to are main-grid indices and both must be real nodes, so the add slot never
        // takes part in a merge.
        return from != to && from < nodes.size() && to < nodes.size() && !(nodes.get(from) instanceof Folder);
    }

    /** Puts the book at from into the folder at to, or makes a new folder of the two books. */
    @Override
    public void onMerged(int from, int to) {
        CmBook book = nodes.get(from);
        CmBook target = nodes.get(to);
        Folder folder;
        if (target instanceof Folder) {
            folder = (Folder) target;
        } else {
            // A new folder gets one more than the highest folder id present, or 0 when there are
            // none; e.g. folders with ids 0 and 3 give id 4.
            int id = 0;
            for (CmBook node : nodes) {
                if (node instanceof Folder && ((Folder) node).getId() >= id) {
                    id = ((Folder) node).getId() + 1;
                }
            }
            folder = new Folder(id, null);
            folder.addBook(target);
            // The folder takes the target's slot, so no other index shifts before from is removed.
            nodes.set(to, folder);
        }
        folder.addBook(book);
        // Removal comes last, so when from lies before to the folder ends one index lower; e.g.
        // merging 1 into 3 leaves the folder at 2.
        nodes.remove(from);
    }

    @Override
    public boolean onMove(int from, int to) {
        // The add slot cannot move, and nothing can be moved onto or past it.
        if (from >= nodes.size() || to >= nodes.size()) {
            return false;
        }
        // Remove, then insert at to: the node moves and the ones between shift by one; e.g. moving
        // 0 to 2 in [A,B,C] gives [B,C,A].
        nodes.add(to, nodes.remove(from));
        return true;
    }

    @Override
    public boolean onSubMove(int mainPosition, int from, int to) {
        Folder folder = (Folder) nodes.get(mainPosition);
        // Same remove-then-insert move, with indices inside the folder at mainPosition, which must
        // be a Folder for the cast.
        folder.addBookAt(to, folder.removeBookAt(from));
        return true;
    }

    /** Puts the folder's name into the dialog's header, which is added on first use. */
    @Override
    public void onSubDialogShow(Dialog dialog, View content, int mainPosition) {
        this.dialog = (SoftInputDialog) dialog;
        // The header is looked up first, so reused dialog content gets it only once.
        if (content.findViewById(R.id.folder_input_bar) == null) {
            ((ViewGroup) content).addView(LayoutInflater.from(context)
                    .inflate(R.layout.shelf_folder_header, (ViewGroup) content, false), 0);
        }
        titleText = (TextView) content.findViewById(R.id.folder_name_text);
        editText = (TextView) content.findViewById(R.id.folder_name_edit);
        inputBar = content.findViewById(R.id.folder_input_bar);
        titleText.setOnClickListener(this);
        editText.setOnEditorActionListener(this);
        Folder folder = (Folder) nodes.get(mainPosition);
        titleText.setText(folder.getName());
        // The tags are rewritten on every show, so they always describe the folder opened last.
        editText.setTag(R.id.edit_view_index, mainPosition);
        editText.setTag(R.id.edit_view_type, folder.getBookCount());
        // The dialog opens showing the name, with the input bar hidden until the name is tapped.
        inputBar.setVisibility(View.GONE);
    }

    /** A tap on the folder name opens the input bar with that name. */
    @Override
    public void onClick(View v) {
        // Starts the input from the current title.
        editText.setText(titleText.getText());
        inputBar.setVisibility(View.VISIBLE);
        editText.requestFocus();
        // Relies on onSubDialogShow having stored the dialog and views first.
        dialog.showSoftInput();
    }

    /** Done on the keyboard closes the input bar, which stores the new name. */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            dialog.dismissOnSoftInput();
            return true;
        }
        // Other actions return false, so the keyboard's default handling still applies.
        return false;
    }
}
