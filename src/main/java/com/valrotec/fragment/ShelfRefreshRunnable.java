/*
 * Runnable that asks the shelf fragment's content view to refresh its contents when it runs.
 */
package com.valrotec.fragment;

class ShelfRefreshRunnable implements Runnable {
   final BookShelfFragment fragment ;

   ShelfRefreshRunnable(BookShelfFragment fragment) {
      this.fragment = fragment ;
   }

   @Override
   public void run() {
      fragment.binding.content.refreshContent();
   }
}
