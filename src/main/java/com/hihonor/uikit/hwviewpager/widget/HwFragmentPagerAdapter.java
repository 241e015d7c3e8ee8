package com.hihonor.uikit.hwviewpager.widget;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.hihonor.uikit.hnlogger.widget.HnLogger;

/**
 * Implementation of {@link HwPagerAdapter} that
 * represents each page as a {@link Fragment} that is persistently
 * kept in the fragment manager as long as needed.
 */
public abstract class HwFragmentPagerAdapter extends HwPagerAdapter {
    private static final String TAG = "HwFragmentPagerAdapter";
    private FragmentManager fragmentManager;
    private FragmentTransaction currentTransaction = null;
    private Fragment currentPrimaryItem = null;

    /**
     * Return the Fragment associated with a specified position.
     *
     * @param position to return
     * @return Fragment
     */
    public abstract Fragment getItem(int position);

    /**
     * To overwrite default item id.
     *
     * @param position is current position
     * @return Adapter current position
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * The tag depends only on container id and item id, so two pagers with the same id would share
     * fragments.
     */
    private static String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // One transaction collects every add, attach and detach until finishUpdate commits it.
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }

        // Detaching keeps the fragment and its state in the manager, so instantiateItem can
        // reattach it by tag.
        currentTransaction.detach((Fragment) object);
    }

    /**
     * Commits the pending fragment transaction.
     *
     * @param container parent
     */
    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        if (currentTransaction != null) {
            // The commit runs synchronously and is allowed after state saving, so changes made
            // then may be lost on restore.
            currentTransaction.commitNowAllowingStateLoss();
            currentTransaction = null;
        }
    }

    /**
     * Instantiate item
     *
     * @param container parent view
     * @param position is current position
     * @return object item
     */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        final long itemId = getItemId(position);

        // Do we already have this fragment?
        String name = makeFragmentName(container.getId(), itemId);
        // An existing fragment with this tag is reused; getItem is called only when none exists
        // yet.
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            HnLogger.debug(TAG, "Attaching item #" + itemId + ": f=" + fragment);
            currentTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            HnLogger.debug(TAG, "Adding item #" + itemId + ": f=" + fragment);
            currentTransaction.add(container.getId(), fragment,
                makeFragmentName(container.getId(), itemId));
        }
        // Only the primary page stays visible; pages created off-screen start hidden until
        // setPrimaryItem.
        if (fragment != currentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // do nothing
    }

    @Override
    public Parcelable saveState() {
        // do nothing
        return null;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        // Swapping primaries hides the old fragment before the new one is shown, so only one
        // fragment is marked visible.
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                currentPrimaryItem.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            currentPrimaryItem = fragment;
        }
    }

    /**
     * Start update
     *
     * @param container parent
     */
    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        // Fragment tags and add() depend on the container id, so a container without an id is
        // rejected up front.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter "
                + this + " requires a view id");
        }
    }
}
