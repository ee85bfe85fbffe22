package com.anarchy.classify;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Stand-in for the item animator of com.anarchy.classify (ClassifyItemAnimator): the support library's default
 * add/remove/move/change animations.
 */
public class ClassifyItemAnimator extends DefaultItemAnimator {
}
