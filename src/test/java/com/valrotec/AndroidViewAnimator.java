package com.valrotec;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Replaces Robolectric's ShadowViewAnimator, which hides every child for an index past the last,
 * so that ViewAnimator's own code runs as on Android: such an index shows child 0.
 */
@Implements(ViewAnimator.class)
public class AndroidViewAnimator extends ShadowViewGroup {
}
