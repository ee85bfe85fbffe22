/*
 * Binds one shelf cell to a plain book or a Folder through a FolderItemBinding made once per
 * holder. bind() first sets the edit-mode selection marker in folderTitle, then shows either the
 * folder's mini grid, name and badge or the book's BookView. Every path sets the visibility of
 * each view it touches, so a reused holder keeps none from its last item.
 */
package com.valrotec.ireader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;

import com.anarchy.classify.simple.SimpleViewHolder;
import com.anarchy.classify.util.DebugLog;
import com.valrotec.R;
import com.valrotec.binding.FolderItemBinding;
import com.valrotec.data.book.CmBook;
import com.valrotec.ireader.folder.Folder;
import com.valrotec.view.BookView;

public class ReaderItemHolder extends SimpleViewHolder {
    FolderItemBinding binding;

    ReaderItemHolder(View v){
        super(v);
        binding = FolderItemBinding.bind(v);
    }

    /**
     * Shows in nameText how many of the folder's books have a page count above zero; page counts
     * 0, 12 and 40 give "2", and a count of 0 hides the badge. It also hides folderTitle, so a
     * folder never shows the selection marker, in or out of edit mode.
     */
    private void bindFolderCount(Folder folder) {
        int checked = folder.countUpdatedBooks();
        if (checked > 0){
            binding.nameText.setVisibility(View.VISIBLE);
            // Concatenating with "" passes a String, because setText(int) would read the number as
            // a resource id.
            binding.nameText.setText(checked+"");
            binding.nameText.setBackgroundDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.folder_count_bg));
        } else{
            binding.nameText.setVisibility(View.GONE);
        }

        binding.folderTitle.setVisibility(View.GONE);
    }

    void bind(CmBook cmBook, boolean showCheck, int position, Context context) {
        DebugLog.log("cmBook.getName() = " + cmBook.getTitle()+" mainPosition = "+ position +" inEditMode = "+showCheck+"mBinding.bookView: " + binding.bookView);
        if (showCheck){
            if (cmBook instanceof Folder) {
                binding.folderTitle.setVisibility(View.GONE);
            } else {
                Drawable background = ContextCompat.getDrawable(itemView.getContext(), cmBook.isSelected()
                        ? R.drawable.shelf_item_selected
                        : R.drawable.shelf_item_unselected);
                binding.folderTitle.setText("");
                binding.folderTitle.setVisibility(View.VISIBLE);
                binding.folderTitle.setBackgroundDrawable(background);
            }
        }else if (!(cmBook instanceof Folder)){
            // Folders are skipped here because bindFolderCount hides the marker for them.
            binding.folderTitle.setVisibility(View.GONE);
        }

        if (cmBook instanceof Folder){
            bindFolderCount((Folder) cmBook);
            binding.gridLayout.setVisibility(View.VISIBLE);
            binding.countText.setVisibility(View.VISIBLE);
            binding.countText.setText(((Folder) cmBook).getName());
            binding.bookView.setVisibility(View.GONE);
        }else{
            // INVISIBLE, unlike GONE, keeps the mini grid's space in the layout while a book is
            // shown.
            binding.gridLayout.setVisibility(View.INVISIBLE);
            binding.countText.setVisibility(View.GONE);
            binding.bookView.setBook(cmBook);
            // The margins are written into the existing params object in place and take effect the
            // next time the cell is laid out; a badge offset of 6 gives 15 on both sides.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)binding.folderTitle.getLayoutParams();
            params.bottomMargin = BookView.getBadgeOffset()+9;
            params.rightMargin = BookView.getBadgeOffset()+9;
            binding.bookView.setVisibility(View.VISIBLE);
            binding.bookView.invalidate();
            binding.nameText.setVisibility(View.GONE);
        }
    }

    public FolderItemBinding getBinding() {
        return binding;
    }
}
