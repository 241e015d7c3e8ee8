/*
 * Wraps an HwPagerAdapter so that a pager can loop. In loop mode it reports the real page count
 * plus four, and toRealPosition maps each internal position back to a real page, which gives two
 * wrapped pages before the first real page and two after the last. Calls that take a position are
 * translated before they are delegated, and the rest pass straight through. With boundary caching
 * on, pages at internal positions 2 and 2+count-1 are kept in cachedItems when they are destroyed,
 * and instantiateItem hands them back instead of recreating them.
 */
package com.hihonor.uikit.hwviewpager.widget;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

class InfinitePagerAdapter extends HwPagerAdapter {

    /**
     * Maps an internal position to a page object whose destruction was deferred. An entry lives
     * only until instantiateItem asks for that same position.
     */
    private SparseArray<CachedItem> cachedItems = new SparseArray<>();
    private boolean boundaryCaching;

    @NonNull
    private final HwPagerAdapter adapter;

    private boolean infiniteLoop;

    protected InfinitePagerAdapter(@NonNull HwPagerAdapter adapter, boolean isInfiniteLoop) {
        this.adapter = adapter;
        this.infiniteLoop = isInfiniteLoop;
    }

    private int getFirstPosition() {
        return 2;
    }

    private int getLastPosition() {
        return (getFirstPosition() + getRealCount()) - 1;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        int adapterPosition;
        int firstPosition = getFirstPosition();
        int lastPosition = getLastPosition();
        if (infiniteLoop) {
            adapterPosition = toRealPosition(position);
        } else {
            adapterPosition = position;
        }
        // The boundary test uses the internal position, not the mapped one, so the cache key
        // matches the key that instantiateItem later looks up.
        if (boundaryCaching && (position == firstPosition || position == lastPosition)) {
            cachedItems.put(position, new CachedItem(container, adapterPosition, object));
        } else {
            adapter.destroyItem(container, adapterPosition, object);
        }
    }

    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        adapter.startUpdate(container);
    }

    @Override
    public int getCount() {
        boolean isLoop = infiniteLoop;
        int pageCount = adapter.getCount();
        // Adds four extra slots, two at each end, so with 3 real pages the pager sees 7.
        return isLoop ? pageCount + 4 : pageCount;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return adapter.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        int finalPosition;
        if (infiniteLoop) {
            finalPosition = toRealPosition(position);
        } else {
            finalPosition = position;
        }
        return adapter.getPageTitle(finalPosition);
    }

    @Override
    public float getPageWidth(int position) {
        int finalPosition;
        if (infiniteLoop) {
            finalPosition = toRealPosition(position);
        } else {
            finalPosition = position;
        }
        return adapter.getPageWidth(finalPosition);
    }

    @Override
    public float getPageWeight(int position) {
        return adapter.getPageWeight(infiniteLoop ? toRealPosition(position) : position);
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        int adapterPosition;
        if (infiniteLoop) {
            adapterPosition = toRealPosition(position);
        } else {
            adapterPosition = position;
        }
        // A cached object is removed as it is reused, so each deferred page comes back at most
        // once. Without a cache hit, the wrapped adapter builds a new page.
        if (boundaryCaching) {
            CachedItem cachedItem = cachedItems.get(position);
            if (cachedItem != null) {
                cachedItems.remove(position);
                return cachedItem.item;
            }
        }
        return adapter.instantiateItem(container, adapterPosition);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return adapter.isViewFromObject(view, object);
    }

    @Override
    public void registerDataSetObserver(@NonNull DataSetObserver observer) {
        // Observers are registered on the wrapped adapter, so they receive its change
        // notifications directly.
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
        adapter.restoreState(parcelable, classLoader);
    }

    @Override
    public Parcelable saveState() {
        return adapter.saveState();
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The wrapped adapter sees only real positions, never the padding slots.
        if (infiniteLoop) {
            position = toRealPosition(position);
        }
        adapter.setPrimaryItem(container, position, object);
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        adapter.finishUpdate(container);
    }

    @Override
    public void unregisterDataSetObserver(@NonNull DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }


    HwPagerAdapter getWrappedAdapter() {
        return adapter;
    }

    void setBoundaryCaching(boolean flag) {
        boundaryCaching = flag;
    }

    int getRealCount() {
        return adapter.getCount();
    }

    /**
     * Reverses the shift in toRealPosition for in-range pages, so real page 0 becomes internal 2,
     * the first slot after the padding.
     */
    int toInternalPosition(int position) {
        return position + 2;
    }

    /**
     * Subtracts the two leading padding slots, then wraps modulo the real count. Java's % keeps
     * the sign of the dividend, so negative results are raised by realCount. With 3 pages: 0→1,
     * 1→2, 2→0, 5→0, 6→1. An empty adapter yields 0.
     */
    int toRealPosition(int position) {
        int realPosition;
        int realCount = getRealCount();
        if (realCount == 0) {
            return 0;
        }
        realPosition = (position - 2) % realCount;
        if (realPosition < 0) {
            return realPosition + realCount;
        }
        return realPosition;
    }

    @Override
    void setViewPagerObserver(DataSetObserver observer) {
        adapter.setViewPagerObserver(observer);
    }

    /**
     * Holds the page object whose destroyItem call was deferred.
     */
    private static class CachedItem {
        Object item;

        CachedItem(ViewGroup container, int position, Object object) {
            this.item = object;
        }
    }
}
