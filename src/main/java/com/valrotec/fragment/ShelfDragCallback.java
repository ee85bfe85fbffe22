package com.valrotec.fragment;

import android.view.View;
import android.view.ViewGroup;

import com.anarchy.classify.ad;
import com.valrotec.data.Bookshelf;

/**
 * Only a(ViewGroup, int) does any work: it saves the shelf with save(true). The other callbacks
 * are empty.
 */
class ShelfDragCallback implements ad {
   final BookShelfFragment fragment ;

   ShelfDragCallback(BookShelfFragment fragment) {
      this.fragment = fragment ;
   }

   @Override
   public void a(ViewGroup viewGroup, float x, float y, int position) {
   }

   @Override
   public void a(ViewGroup viewGroup, int position) {
      Bookshelf.getInstance(this.fragment.activity).save(true);
   }

   @Override
   public void a(ViewGroup viewGroup, View view, float x, float y, int position) {
   }

   @Override
   public void a(ViewGroup viewGroup, View view, int position) {
   }

   @Override
   public void b(ViewGroup viewGroup, float x, float y, int position) {
   }
}
