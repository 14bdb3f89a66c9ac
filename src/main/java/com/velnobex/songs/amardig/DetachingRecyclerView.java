/*
 * A RecyclerView that releases its adapter whenever it is detached from its window, so the adapter
 * and its bound views are let go along with the view.
 */
package com.velnobex.songs.amardig;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {

    public DetachingRecyclerView(final Context context) {
        super(context);
    }

    public DetachingRecyclerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Passing null with true removes and recycles the views the old adapter had bound; the
        // view shows nothing until an adapter is set again.
        swapAdapter(null, true);
    }

}
