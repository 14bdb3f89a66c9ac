package com.velnobex.songs.amardig;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager
    {
    protected int spanCount;
    /**
     * Held weakly so the manager does not keep a detached RecyclerView alive. It is cleared on
     * detach, after which computeSpanCount returns its argument unchanged.
     */
    protected WeakReference<RecyclerView> recyclerRef = new WeakReference<RecyclerView>(null);

    public ColumnGridLayoutManager(Context context, int spanCount)
        {
        super(context, spanCount);
        }

    //returns the span count whose column width is closest to the standard column width
    protected final int computeSpanCount(int spanCount)
        {
        // change span count based on sizes
        RecyclerView recyclerView = this.recyclerRef.get();
        //no recycler view => return
        if (recyclerView == null)
            return spanCount;

        //width not initialized yet, so skip for now and add a global layout listener
        if (recyclerView.getWidth() == 0)
            {
            // The listener removes itself on its first call, so each zero-width call recomputes
            // once after layout.
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new SpanUpdater(recyclerView));
            return spanCount;
            }

        Context context = recyclerView.getContext();

        //determine number of columns
        if (!Utilities.isGalleryMode(context))
            {
            //single mode
            recyclerView.getWidth();
            return spanCount;
            }
        else
            {
            //gallery mode
            int width = recyclerView.getWidth();

            //desired width of a column
            int standardColumnWidth = Utilities.getStandardGridWidth(context) / spanCount;

            // Tries spanCount up to spanCount + 8 columns and keeps the count whose column width
            // is closest to standardColumnWidth, stopping once the gap grows. Fewer than spanCount
            // columns are never tried. Example: width 1080, grid width 720 and spanCount 2 give a
            // target of 360. Two columns miss by 180, three by 0 and four by 90, so 3 is returned.
            int bestSpanCount = spanCount;
            int bestGap = Integer.MAX_VALUE;
            // This is updated only on an improvement, so it always equals bestGap. An equal gap
            // keeps the search going.
            int lastGap = Integer.MAX_VALUE;
            int numIterations = 9;
            for (int i = 0; i < numIterations; i++)
                {
                //try numColumns up to spanCount + 8
                int widthOfColumn = width / (spanCount + i);
                int curGap = Math.abs(widthOfColumn - standardColumnWidth);
                if (curGap < bestGap)
                    {
                    //best to fit
                    bestGap = curGap;
                    bestSpanCount = spanCount + i;
                    lastGap = curGap;
                    }
                else
                    {
                    //returns current best
                    if (curGap > lastGap)
                        return bestSpanCount;
                    }

                }
            return bestSpanCount;
            }
        }

    @Override
    public void onAttachedToWindow(RecyclerView view)
        {
        super.onAttachedToWindow(view);
        this.recyclerRef = new WeakReference<RecyclerView>(view);
        // super's setter, so that spanCount stays the given count that each computation starts from
        super.setSpanCount(computeSpanCount(this.spanCount));
        }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler)
        {
        super.onDetachedFromWindow(view, recycler);
        this.recyclerRef = new WeakReference<RecyclerView>(null);
        }

    @Override
    public void setSpanCount(int spanCount)
        {
        super.setSpanCount(spanCount);
        this.spanCount = spanCount;
        }

    protected final class SpanUpdater implements ViewTreeObserver.OnGlobalLayoutListener
        {

        private RecyclerView recyclerView;

        public SpanUpdater(RecyclerView recyclerView)
            {
            this.recyclerView = recyclerView;
            }

        @Override
        public final void onGlobalLayout()
            {
            // removeOnGlobalLayoutListener exists only from API 16, so older versions use the
            // earlier name.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                this.recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            else
                this.recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            ColumnGridLayoutManager.super.setSpanCount(computeSpanCount(spanCount));

            }
        }
    }
