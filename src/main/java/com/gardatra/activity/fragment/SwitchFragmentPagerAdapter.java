package com.gardatra.activity.fragment;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter whose page fragments stay in the fragment manager and are
 * found again by a tag built from the container id, the position and a base id.
 *
 * <p>Subclasses implement {@link #getItem2(int)} to create the fragment of a page.
 */
public abstract class SwitchFragmentPagerAdapter extends android.support.v4.view.PagerAdapter {
    private static final String TAG = "FragmentPagerAdapter";
    private static final boolean DEBUG = false;

    private final android.support.v4.app.FragmentManager fragmentManager;
    private android.support.v4.app.FragmentTransaction fragmentTransaction = null;
    private Fragment currentFragment = null;
    /**
     * The base id is part of every tag so adapters on the same container id do not pick up each
     * other's fragments.
     */
    private long baseId = 0;

    public SwitchFragmentPagerAdapter(android.support.v4.app.FragmentManager fragmentManager, long baseId) {
        this.fragmentManager = fragmentManager;
        this.baseId = baseId;
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    public abstract Fragment getItem2(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // One transaction is created on demand and shared by later calls until finishUpdate ends
        // it.
        if (fragmentTransaction == null) {
            fragmentTransaction = fragmentManager.beginTransaction();
        }

        // Do we already have this fragment?
        String name = makeSwitcherTag(container.getId(), position);
        // A fragment already registered under this page's tag is reused instead of being built
        // again by getItem2.
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            fragmentTransaction.attach(fragment);
        } else {
            fragment = getItem2(position);
            fragmentTransaction.add(container.getId(),
                    fragment, makeSwitcherTag(container.getId(), position));
        }
        // Every page except the current one gets setMenuVisibility(false) and
        // setUserVisibleHint(false); setPrimaryItem sets them to true for the new current page.
        if (fragment != currentFragment) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (fragmentTransaction == null) {
            fragmentTransaction = fragmentManager.beginTransaction();
        }
        fragmentTransaction.detach((Fragment)object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment)object;
        // Flags change only when the current page changes; a null object clears the current page.
        if (fragment != currentFragment) {
            if (currentFragment != null) {
                currentFragment.setMenuVisibility(false);
                currentFragment.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentFragment = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (fragmentTransaction != null) {
            fragmentTransaction.commitAllowingStateLoss();
            // Cleared so the next call opens a fresh transaction.
            fragmentTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment)object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }
    
    private String makeSwitcherTag(int id, int index) {
        // For example, container 5, position 2 and base id 7 give "android:switcher:5:2:7".
        return "android:switcher:" + id + ":" + index + ":" + baseId;
    }
}
