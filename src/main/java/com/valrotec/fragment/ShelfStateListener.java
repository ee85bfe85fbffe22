/*
 * Reacts to shelf edit events for the book shelf fragment. It keeps the bottom bar's selection
 * badge and add button in step with the number of books the adapter reports as selected. It also
 * reloads the shelf on request and shows or hides the search bar as edit mode is toggled.
 */
package com.valrotec.fragment;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import com.valrotec.R;
import com.valrotec.ireader.ShelfEditListener;

class ShelfStateListener extends ShelfEditListener {
   final BookShelfFragment fragment ;
   /**
    * Holds the adapter's getSelectedCount value, with negative values clamped to 0.
    */
   int selectedCount = 0 ;

   ShelfStateListener(BookShelfFragment fragment) {
      this.fragment = fragment ;
   }

   @Override
   public void onSelectionCleared() {
      selectedCount = 0;
      fragment.bottomBinding.badgeView.setVisibility(View.INVISIBLE);
   }

   @Override
   public void onSelectionChanged(boolean isSelected) {
      // The count is read back from the adapter instead of being adjusted by isSelected, so
      // repeated or out-of-order events cannot make it drift.
      selectedCount = fragment.shelfAdapter.getSelectedCount();
      if (selectedCount <= 0) {
         selectedCount = 0;
         fragment.bottomBinding.badgeView.setVisibility(View.INVISIBLE);
      } else {
         if (fragment.bottomBinding.badgeView.getVisibility() == View.INVISIBLE) {
            fragment.bottomBinding.badgeView.setVisibility(View.VISIBLE);
         }

         fragment.bottomBinding.badgeView.setText(String.valueOf(selectedCount));
      }

      // The add button is clickable and drawn in its active icon and color only when exactly one
      // book is selected. Zero, or two and more, disable it and grey it out.
      if (selectedCount == 1) {
         fragment.bottomBinding.addContainer.setClickable(true);
         ((AppCompatImageView) fragment.bottomBinding.addContainer.getChildAt(0)).setImageResource(R.drawable.add_new);
         ((TextView) fragment.bottomBinding.addContainer.getChildAt(1)).setTextColor(fragment.getResources().getColor(R.color.color_exit));
      } else {
         fragment.bottomBinding.addContainer.setClickable(false);
         ((AppCompatImageView) fragment.bottomBinding.addContainer.getChildAt(0)).setImageResource(R.drawable.add_new_coll);
         ((TextView) fragment.bottomBinding.addContainer.getChildAt(1)).setTextColor(fragment.getResources().getColor(R.color.color_exit_coll));
      }

   }

   @Override
   public void onRefreshRequested() {
      fragment.binding.content.loadShelf();
   }

   @Override
   public void onModeToggled(boolean isEditMode) {
      if (isEditMode) {
         fragment.showSearchBar();
      } else {
         fragment.hideSearchBar();
      }
   }
}
