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
public abstract class SwitchFragmentPagerAdapter extends android.support.v4.view.j {
    private static final String TAG = "FragmentPagerAdapter";
    private static final boolean DEBUG = false;

    private final android.support.v4.app.d fragmentManager;
    private android.support.v4.app.h fragmentTransaction = null;
    private Fragment currentFragment = null;
    /**
     * The base id is part of every tag so adapters on the same container id do not pick up each
     * other's fragments.
     */
    private long baseId = 0;

    public SwitchFragmentPagerAdapter(android.support.v4.app.d fragmentManager, long baseId) {
        this.fragmentManager = fragmentManager;
        this.baseId = baseId;
    }

    @Override
    public void a(ViewGroup container) {
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    public abstract Fragment getItem2(int position);

    @Override
    public Object a(ViewGroup container, int position) {
        // One transaction is created on demand and shared by later calls until b(ViewGroup) ends
        // it.
        if (fragmentTransaction == null) {
            fragmentTransaction = fragmentManager.a();
        }

        // Do we already have this fragment?
        String name = makeSwitcherTag(container.getId(), position);
        // A fragment already registered under this page's tag is reused instead of being built
        // again by getItem2.
        Fragment fragment = fragmentManager.a(name);
        if (fragment != null) {
            fragmentTransaction.e(fragment);
        } else {
            fragment = getItem2(position);
            fragmentTransaction.a(container.getId(),
                    fragment, makeSwitcherTag(container.getId(), position));
        }
        // Every page except the current one gets g(false) and h(false); b(ViewGroup, int, Object)
        // sets them to true for the new current page.
        if (fragment != currentFragment) {
            fragment.g(false);
            fragment.h(false);
        }
        return fragment;
    }

    @Override
    public void a(ViewGroup container, int position, Object object) {
        if (fragmentTransaction == null) {
            fragmentTransaction = fragmentManager.a();
        }
        fragmentTransaction.d((Fragment)object);
    }

    @Override
    public void b(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment)object;
        // Flags change only when the current page changes; a null object clears the current page.
        if (fragment != currentFragment) {
            if (currentFragment != null) {
                currentFragment.g(false);
                currentFragment.h(false);
            }
            if (fragment != null) {
                fragment.g(true);
                fragment.h(true);
            }
            currentFragment = fragment;
        }
    }

    @Override
    public void b(ViewGroup container) {
        if (fragmentTransaction != null) {
            fragmentTransaction.i();
            // Cleared so the next call opens a fresh transaction.
            fragmentTransaction = null;
            fragmentManager.c();
        }
    }

    @Override
    public boolean a(View view, Object object) {
        return ((Fragment)object).C() == view;
    }

    @Override
    public Parcelable a() {
        return null;
    }

    @Override
    public void a(Parcelable state, ClassLoader loader) {
    }
    
    private String makeSwitcherTag(int id, int index) {
        // For example, container 5, position 2 and base id 7 give "android:switcher:5:2:7".
        return "android:switcher:" + id + ":" + index + ":" + baseId;
    }
}
