/*
 * Receives drag events from the classify library's shelf view for the book shelf fragment, so that
 * a rearranged shelf is persisted.
 */
package com.valrotec.fragment;

import android.view.View;
import android.view.ViewGroup;

import com.anarchy.classify.DragCallback;
import com.valrotec.data.Bookshelf;

/**
 * Only onDragFinished(ViewGroup, int) does any work: it saves the shelf with save(true). The other callbacks
 * are empty.
 */
class ShelfDragCallback implements DragCallback {
   final BookShelfFragment fragment ;

   ShelfDragCallback(BookShelfFragment fragment) {
      this.fragment = fragment ;
   }

   @Override
   public void onDragStart(ViewGroup viewGroup, float x, float y, int position) {
   }

   @Override
   public void onDragFinished(ViewGroup viewGroup, int position) {
      // Saving once when the drag ends, not on each move, writes the shelf one time per drag
      // through the Bookshelf instance for the fragment's activity.
      Bookshelf.getInstance(this.fragment.activity).save(true);
   }

   @Override
   public void onDragMove(ViewGroup viewGroup, View view, float x, float y, int position) {
   }

   @Override
   public void onMerged(ViewGroup viewGroup, View view, int position) {
   }

   @Override
   public void onDragRelease(ViewGroup viewGroup, float x, float y, int position) {
   }
}
