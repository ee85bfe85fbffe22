/*
 * When the animation it listens to ends, sets the shelf fragment's bottom hide view to GONE so it
 * no longer takes space.
 */
package com.valrotec.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class HideAnimatorListener extends AnimatorListenerAdapter {
   final BookShelfFragment fragment ;

   HideAnimatorListener(BookShelfFragment fragment) {
      this.fragment = fragment ;
   }

   @Override
   public void onAnimationEnd(Animator animation) {
      super.onAnimationEnd(animation);
      fragment.bottomBinding.hideView.setVisibility(View.GONE);
   }
}
