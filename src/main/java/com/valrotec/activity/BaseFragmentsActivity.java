/*
 * Swaps fragments in a container whose id subclasses supply, tagging each one by its simple class
 * name so the manager can find it again. Once a book city fragment is added, it stays in the
 * manager and later requests only refresh it. Any other fragment replaces the tracked current one.
 * After each switch, the main activity's sliding menu has its swipe turned on or off.
 * fragmentManager is set in onCreate, so showFragment must not run before it.
 */
package com.valrotec.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.valrotec.fragment.BaseFragment;
import com.valrotec.fragment.BookCityFragment;
import com.valrotec.fragment.BookShelfFragment;
import com.valrotec.slidingmenu.SlidingMenu;

public abstract class BaseFragmentsActivity extends BaseActivity {
	private String TAG = "BaseFragmentsActivity";
	private FragmentManager fragmentManager;
	/**
	 * Null while the book city fragment is showing; set only when one of the other fragments is
	 * shown.
	 */
	Fragment currentFragment;

	private boolean hasFragmentWithTag(String tag) {
		Fragment fragment = fragmentManager.findFragmentByTag(tag);
		return fragment != null;
	}

	protected abstract int getContainerId();

	/**
	 * 设置侧滑手势是否可用
	 */
	public void updateSlidingMenu(Fragment fragment) {
		if (this instanceof MainActivity) {
			MainActivity activity = (MainActivity) this;
			SlidingMenu slidingMenu = activity.getSlidingMenu();
			if (slidingMenu != null) {
				if (fragment instanceof BookShelfFragment) {
					slidingMenu.setSwipeEnabled(true);
				} else if (slidingMenu.isOpen()) {
					slidingMenu.setSwipeEnabled(true);
				} else {
					slidingMenu.setSwipeEnabled(false);
				}
			}
		}
	}

	protected void showFragment(BaseFragment fragment) {
		String tag = fragment.getClass().getSimpleName();
		FragmentTransaction ft = fragmentManager.beginTransaction();

		// The book city fragment stays attached once added; any other fragment replaces the current one.
		if (fragment instanceof BookCityFragment) {
			if (currentFragment != null) {
				ft.remove(currentFragment);
				currentFragment = null;
			}
			// The literal tag equals BookCityFragment's simple class name, so this finds one added
			// here earlier; that fragment is refreshed instead of a second copy being added.
			if (!hasFragmentWithTag("BookCityFragment")) {
				ft.add(getContainerId(), fragment, tag);
			} else {
				BookCityFragment cityFragment = (BookCityFragment) fragmentManager.findFragmentByTag("BookCityFragment");
				cityFragment.refreshIfCurrent();
			}
		} else {
			// If the requested fragment has the current fragment's class, nothing is added and an
			// empty transaction is committed, so the showing fragment stays in place.
			if (currentFragment != null && !currentFragment.getClass().getSimpleName().equals(tag)) {
				ft.remove(currentFragment);
				ft.add(getContainerId(), fragment, tag);
				currentFragment = fragment;
			} else if (currentFragment == null) {
				ft.add(getContainerId(), fragment, tag);
				currentFragment = fragment;
			}
		}

		ft.commit();

		updateSlidingMenu((Fragment) fragment);
	}

	public Fragment getCurrentFragment() {
		// Falls back to the book city fragment, since showing it leaves currentFragment null.
		return currentFragment != null ? currentFragment : getSupportFragmentManager().findFragmentByTag("BookCityFragment");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentManager = getSupportFragmentManager();
	}

}
