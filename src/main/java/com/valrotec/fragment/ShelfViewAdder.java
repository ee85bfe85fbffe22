package com.valrotec.fragment;

class ShelfViewAdder implements Runnable {
   final BookShelfFragment fragment;
   final float translationOffset;

   ShelfViewAdder(BookShelfFragment fragment, float translationOffset) {
      this.fragment = fragment;
      this.translationOffset = translationOffset;
   }

   @Override
   public void run() {
      // The offset is scaled by 57 before the view is added. For example, an offset of 0.5 gives
      // 28.5.
      fragment.bottomBinding.getRoot().setTranslationY(57.0F * this.translationOffset);
      fragment.windowManager.addView(fragment.bottomBinding.getRoot(), fragment.layoutParams);
   }
}
