package flipboard.app.flipping;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Pages that flip, kept as child views; the current one shows. A drag along the flip axis, or a
 * call, flips to the next or previous page. The flip shows as a plain page change.
 *
 * A drag's grip is flipOffset away from the centre; it lasts until the gesture ends. With a grip,
 * the page flips when the drag takes the grip past the centre; without one, when the drag passes
 * the touch slop. Dragging up (or left) flips forward.
 */
public class FlippingPageView extends FrameLayout {
    final FlipConfig config;
    protected boolean canOverflip = true;
    protected int currentViewIndex;
    protected int viewWidth;
    protected int viewHeight;
    protected float flipOffset;
    protected float flipOffsetCorrection;
    float downPosition;
    boolean flipping;
    OnPageChangeListener pageChangeListener;

    /** Told when another page shows. */
    public interface OnPageChangeListener {
        void onPageChanged(int oldIndex, int newIndex);
    }

    /** A page. */
    public static class FlipView extends FrameLayout {
        public boolean isCover;

        FlipView(Context context) {
            super(context);
        }
    }

    public FlippingPageView(Context context, FlipConfig config) {
        super(context);
        this.config = config;
    }

    public boolean isVertical() {
        return config.vertical;
    }

    public FlipView addFlipView(View page) {
        FlipView flipView = new FlipView(getContext());
        flipView.addView(page);
        // Before addView, the child count is the new page's index, so only the page at the current
        // index starts visible. Pages added later stay hidden until shown.
        flipView.setVisibility(getChildCount() == currentViewIndex ? VISIBLE : GONE);
        addView(flipView);
        return flipView;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public int getCurrentViewIndex() {
        return currentViewIndex;
    }

    public void setCurrentViewIndex(int index) {
        showPage(index);
    }

    /** Shows the page at the index; a flip shows it this way too, then calls onPageFlipped. */
    void showPage(int index) {
        int old = currentViewIndex;
        currentViewIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == index ? VISIBLE : GONE);
        }
        // The listener hears only real changes; showing the current page again is silent.
        if (pageChangeListener != null && old != index) {
            pageChangeListener.onPageChanged(old, index);
        }
    }

    /** Flips one page forward or back, when there is a page there. */
    public void flip(boolean forward) {
        int index = currentViewIndex + (forward ? 1 : -1);
        // At either end nothing happens, and neither onFlipStarted nor onPageFlipped is called.
        if (index >= 0 && index < getChildCount()) {
            onFlipStarted();
            showPage(index);
            onPageFlipped();
        }
    }

    public void onFlipStarted() {
    }

    protected void onPageFlipped() {
        releaseGrip();
    }

    /** A grip serves only the gesture that seeded it, or the flip it made. */
    void releaseGrip() {
        flipOffset = 0;
        flipOffsetCorrection = 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    float position(MotionEvent ev) {
        return isVertical() ? ev.getY() : ev.getX();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downPosition = position(ev);
            flipping = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            // The grip ends with the gesture, even when a child handled the events.
            releaseGrip();
        }
        // Only moves that start or continue a flip are taken, so taps and short drags still reach
        // the pages.
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && startFlip(position(ev) - downPosition);
    }

    /** Starts flipping once the drag passes the touch slop; true while flipping. */
    boolean startFlip(float drag) {
        // Starts once per gesture: flipping stays true until the next down or up.
        if (!flipping && Math.abs(drag) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            flipping = true;
            onFlipStarted();
        }
        return flipping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Measured before a down resets downPosition; on a down the value is not used.
        float drag = position(ev) - downPosition;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downPosition = position(ev);
                flipping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startFlip(drag);
                break;
            case MotionEvent.ACTION_UP:
                // Flips when there is no grip, or when the drag carried the grip across the
                // centre. Offset and offset plus drag then have opposite signs; for example,
                // offset 50 and drag -80 give -30. A negative drag (up or left) flips forward.
                if (flipping && (flipOffset == 0 || (flipOffset + drag) * flipOffset < 0)) {
                    flip(drag < 0);
                }
                flipping = false;
                releaseGrip();
                break;
        }
        // Every event is consumed, so the rest of the gesture keeps coming here.
        return true;
    }
}
