package com.hihonor.uikit.hwviewpager.widget;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Base class providing the adapter to populate pages inside of a {@link HwViewPager}.
 * You will most likely want to use a more specific implementation of this, such as HwFragmentPagerAdapter.
 * When you implement a PagerAdapter, you must override the following methods at minimum:
 *  1. instantiateItem(ViewGroup, int)
 *  2. destroyItem(ViewGroup, int, Object)
 *  3. getCount()
 *  4. isViewFromObject(View, Object)
 */
public abstract class HwPagerAdapter {
    private final DataSetObservable observable;

    /**
     * Constructor.
     */
    public HwPagerAdapter() {
        // The observable is made per adapter; observers registered here are never notified by the
        // shown code.
        observable = new DataSetObservable();
    }

    /**
     * Set view pager's data set observer. Does nothing.
     *
     * @param dataSetObserver the data set observer
     */
    synchronized void setViewPagerObserver(DataSetObserver dataSetObserver) {
        // Do nothing.
    }

    /**
     * Register an observer to observe the changes of this HwPagerAdapter.
     *
     * @param observer the observer.
     */
    public void registerDataSetObserver(@NonNull DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    /**
     * Unregister an observer of this HwPagerAdapter.
     *
     * @param observer the observer.
     */
    public void unregisterDataSetObserver(@NonNull DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    /**
     * Remove a page for the given position.
     * Your Adapter should implement this method to remove the page that was created
     * {@link #instantiateItem} for the given position. The removed page shall be called
     * objectToRemove by the ViewPager.
     *
     * @param container The containing View from which the page will be removed.
     * @param position  The page position to be removed.
     * @param objectToRemove The same object that was returned by instantiateItem
     */
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object objectToRemove) {
        // nothing to do
    }

    /**
     * Called to inform the adapter to complete the changes of page.
     * A PagerAdapter must implement this method to complete any outstanding operations on the
     * view container. Sometimes changes to a page's contents might be deferred to a separate thread
     * for pre-loading or might be buffered for some kind of internal consistency. This method is where
     * those changes must be completed so that the next call to {@link #isViewFromObject} will reflect
     * the new content.
     * After this method returns, the ViewPager assumes that the adapter is in a stable state and that
     * the complete transition has been accomplished. This might occur during a call to either
     * startUpdate(ViewGroup) or instantiateItem(ViewGroup, int) and so it is important that the
     * new state be fully stable from this point into the implementation of finishUpdate.
     *
     * @param container The containing View from which the page will be removed.
     */
    public void finishUpdate(@NonNull ViewGroup container) {
        // nothing to do
    }

    /**
     * Get the total page count.
     *
     * @return the total count.
     */
    public abstract int getCount();

    /**
     * Called when the host view is attempting to determine if an item's position has changed.
     *
     * @param object the item.
     * @return the state of the item's position, -1 by default.
     */
    public int getItemPosition(@NonNull Object object) {
        // The value -1 is returned for every item unless a subclass overrides this method.
        return -1;
    }

    /**
     * Get the weight of a page. Default is 1.0.
     *
     * @param position to return a page weight for
     * @return the weight of the page
     */
    public float getPageWeight(int position) {
        return 1.0f;
    }

    /**
     * This method may be called by the ViewPager to obtain a title string
     * to describe the specified page. This method may return null
     * indicating no title for this page. The default implementation returns null.
     *
     * @param position The position of the title requested
     * @return A title for the requested page
     */
    @Nullable
    public CharSequence getPageTitle(int position) {
        return null;
    }

    /**
     * Estimate the width of a page's content as a percentage of the total width.
     * Default is 1.0 which suits standard pages that fill the full width of
     * the container.
     *
     * @param position to return a page width for
     * @return the estimate of a page width as a percentage of the total track width
     */
    public float getPageWidth(int position) {
        return 1.0f;
    }

    /**
     * Create the page for the given position.
     * The adapter is responsible for adding the view to the container given here,
     * although it only must ensure this is done by the time it returns from
     * finishUpdate(ViewGroup).
     *
     * @param container The containing View in which the page will be shown.
     * @param position  The page position to be instantiated.
     * @return Returns an Object representing the new page.
     */
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // This base version returns null; subclasses must return the page object that
        // isViewFromObject will recognize.
        return null;
    }

    /**
     * Called when the host view is attempting to determine if an item is relevant to the view.
     *
     * @param view The item view.
     * @param object The item.
     * @return true if the view is item's view, otherwise false.
     */
    public abstract boolean isViewFromObject(@NonNull View view, @NonNull Object object);

    /**
     * Restores the state of the adapter.
     *
     * @param state the saved state.
     * @param loader the class loader.
     */
    public void restoreState(@Nullable Parcelable state, @Nullable ClassLoader loader) {
        // do nothing
    }

    /**
     * Saves the current state of the adapter.
     *
     * @return the saved adapter's state.
     */
    @Nullable
    public Parcelable saveState() {
        return null;
    }

    /**
     * Called to inform the adapter of which item is currently considered to be the "primary".
     *
     * @param container The containing View for the present page.
     * @param position  The position of the page being set as the primary item.
     * @param object    The same object that was returned by instantiateItem(ViewGroup, int).
     */
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // nothing to do
    }

    /**
     * Called to indicate that the pager will be updated.
     * The adapter is responsible for updating the contents of the given container.
     *
     * @param container The containing View which is about to change.
     */
    public void startUpdate(@NonNull ViewGroup container) {
        // nothing to do
    }
}
