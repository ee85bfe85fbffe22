package com.valrotec.fragment;

class ShelfViewAdder implements Runnable {
   final BookShelfFragment fragment;
   final float density;

   ShelfViewAdder(BookShelfFragment fragment, float density) {
      this.fragment = fragment;
      this.density = density;
   }

   @Override
   public void run() {
      // The bar starts 57 dp down, the display density turning dp into pixels. For example, a
      // density of 2 gives 114 pixels.
      fragment.bottomBinding.getRoot().setTranslationY(57.0F * this.density);
      fragment.windowManager.addView(fragment.bottomBinding.getRoot(), fragment.layoutParams);
   }
}
