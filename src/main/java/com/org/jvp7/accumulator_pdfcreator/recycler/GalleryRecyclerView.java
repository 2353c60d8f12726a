/*
 * Turns a RecyclerView into a paged gallery. The chained setters only store settings, and setUp()
 * applies them: it adds the page margins, pads both ends by the visible width, attaches the
 * PagerSnapHelper and, when auto-play is on, starts a self-reposting timer that advances position.
 * release() stops the timer and detaches the snap helper. While the list scrolls, onScrolled
 * rescales children by their distance from the centre, fling clamps velocity, and a gesture
 * detector fed from the touch interceptor reports taps to the click listener.
 */
package com.org.jvp7.accumulator_pdfcreator.recycler;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView shown as a gallery of pages: one page snaps to the middle, the pages beside it
 * shrink by the animation factor, flings are capped, and it can move to the next page on a timer.
 * Set it up with the chained init/set calls, then setUp(); release() stops it.
 */
public class GalleryRecyclerView extends RecyclerView {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * The PagerSnapHelper settles each fling or drag with one page centred.
     */
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    /**
     * flingSpeed caps velocity in pixels per second in both directions. position is the start page
     * for setUp and the page the timer last moved to; swipes by hand don't change it.
     */
    private int flingSpeed = 1000, pageMargin, visibleWidth, animType, interval = 3000, position;
    private float animFactor;
    private boolean autoPlay;
    private OnItemClickListener onItemClickListener;

    private final ItemDecoration margins = new ItemDecoration() {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull State state) {
            // The margin goes on both sides along the scroll axis, so neighbouring pages end up 2
            // × pageMargin apart.
            if (vertical()) outRect.set(0, pageMargin, 0, pageMargin);
            else outRect.set(pageMargin, 0, pageMargin, 0);
        }
    };

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            if (getAdapter() != null && getAdapter().getItemCount() > 0) {
                // Wraps to the first page: with 5 pages, position 4 goes to 0.
                position = (position + 1) % getAdapter().getItemCount();
                smoothScrollToPosition(position);
            }
            // Reposts itself every interval, even while the adapter is empty, until setUp or
            // release removes it.
            postDelayed(this, interval);
        }
    };

    public GalleryRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public GalleryRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GalleryRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        GestureDetector taps = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View child = findChildViewUnder(e.getX(), e.getY());
                if (child != null && onItemClickListener != null) {
                    onItemClickListener.onItemClick(child, getChildAdapterPosition(child));
                }
                return false;
            }
        });
        addOnItemTouchListener(new SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // The detector only watches; returning false lets the RecyclerView go on handling
                // scrolls and drags itself.
                taps.onTouchEvent(e);
                return false;
            }
        });
    }

    public GalleryRecyclerView initFlingSpeed(int speed) {
        flingSpeed = speed;
        return this;
    }

    /** Space around each page, and how much of the pages beside the middle one shows at the ends. */
    public GalleryRecyclerView initPageParams(int pageMargin, int leftPageVisibleWidth) {
        this.pageMargin = pageMargin;
        visibleWidth = leftPageVisibleWidth;
        return this;
    }

    public GalleryRecyclerView setAnimFactor(float factor) {
        animFactor = factor;
        return this;
    }

    /** 0: the pages beside the middle one are scaled down; any other type leaves them as they are. */
    public GalleryRecyclerView setAnimType(int type) {
        animType = type;
        return this;
    }

    public GalleryRecyclerView setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        return this;
    }

    public GalleryRecyclerView autoPlay(boolean play) {
        autoPlay = play;
        return this;
    }

    public GalleryRecyclerView intervalTime(int millis) {
        interval = millis;
        return this;
    }

    public GalleryRecyclerView initPosition(int start) {
        position = start;
        return this;
    }

    public GalleryRecyclerView setUp() {
        // Removing the decoration first keeps a repeated setUp from stacking the margins twice.
        removeItemDecoration(margins);
        addItemDecoration(margins);
        if (vertical()) setPadding(0, visibleWidth, 0, visibleWidth);
        else setPadding(visibleWidth, 0, visibleWidth, 0);
        // With clipping off, the neighbouring pages are drawn into the padding, so visibleWidth of
        // each shows at the ends.
        setClipToPadding(false);
        snapHelper.attachToRecyclerView(this);
        scrollToPosition(position);
        // Clearing any pending step first keeps only one timer chain alive across repeated setUp
        // calls.
        removeCallbacks(nextPage);
        if (autoPlay) postDelayed(nextPage, interval);
        return this;
    }

    public void release() {
        removeCallbacks(nextPage);
        snapHelper.attachToRecyclerView(null);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Clamps each axis to ±flingSpeed: at 1000, a velocity of 2500 becomes 1000 and -3000
        // becomes -1000.
        return super.fling(Math.max(-flingSpeed, Math.min(flingSpeed, velocityX)), Math.max(-flingSpeed, Math.min(flingSpeed, velocityY)));
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (animType != 0) return;
        float middle = (vertical() ? getHeight() : getWidth()) / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float centre = vertical() ? (child.getTop() + child.getBottom()) / 2f : (child.getLeft() + child.getRight()) / 2f;
            // Scale falls linearly with distance from the middle and bottoms out at 1 - animFactor
            // from half the view's length on. With animFactor 0.2 and middle 500, a centre at 250
            // gives 0.9 and one at 1200 gives 0.8. Math.max(1f, middle) avoids dividing by zero
            // before layout.
            float scale = 1 - animFactor * Math.min(1f, Math.abs(centre - middle) / Math.max(1f, middle));
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }

    private boolean vertical() {
        // Any layout manager that is not a LinearLayoutManager, including none, counts as
        // vertical.
        return !(getLayoutManager() instanceof LinearLayoutManager) || ((LinearLayoutManager) getLayoutManager()).getOrientation() == VERTICAL;
    }
}
