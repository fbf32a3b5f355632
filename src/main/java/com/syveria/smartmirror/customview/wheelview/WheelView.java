package com.syveria.smartmirror.customview.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import app.wheel.OnWheelChangedListener;
import app.wheel.OnWheelScrollListener;
import app.wheel.WheelAdapter;

/**
 * Vertical picker wheel. It shows the adapter's labels with the current item in the middle row,
 * scrolls by drag and fling, and settles on the item nearest the middle. A tap on a row reports
 * that row's item to the OnItemSelectedListener.
 */
public class WheelView extends View {

    /**
     * position is the tapped row counted from the top of the wheel (0 to visibleItems - 1), and
     * index is the adapter index of the item in that row.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(WheelView wheel, int position, int index);
    }

    private static final int SCROLL_DURATION = 400;
    private static final int FRAME_DELAY = 16;

    private WheelAdapter adapter;
    private int currentItem = 0;
    private int visibleItems = 5;
    private boolean cyclic = false;
    private boolean leftLine = false;
    private boolean rightLine = false;

    /**
     * How far the items are drawn below their resting place, in pixels. It stays within one item
     * height, since doScroll moves currentItem on every whole item.
     */
    private int scrollingOffset = 0;
    private boolean scrollingPerformed = false;
    private boolean animating = false;
    private int lastScrollY;

    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final int itemHeight;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private OnItemSelectedListener itemSelectedListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
        itemHeight = (int) (textSize * 2);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(false);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void setCyclic(boolean isCyclic) {
        cyclic = isCyclic;
        invalidate();
    }

    public void setLeftLine(boolean show) {
        leftLine = show;
        invalidate();
    }

    public void setRightLine(boolean show) {
        rightLine = show;
        invalidate();
    }

    public void setAdapter(WheelAdapter wheelAdapter) {
        adapter = wheelAdapter;
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves to the item at once. Indexes outside the adapter wrap on a cyclic wheel and are
     * ignored otherwise.
     */
    public void setCurrentItem(int index) {
        if (itemCount() == 0) {
            return;
        }
        if (cyclic) {
            index = wrap(index);
        } else if (index < 0 || index >= itemCount()) {
            return;
        }
        scrollingOffset = 0;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
        }
        invalidate();
    }

    /**
     * Brings the item to the middle row. Animated, it scrolls there (the short way round on a
     * cyclic wheel) between onScrollingStarted and onScrollingFinished.
     */
    public void scrollToItem(int index, boolean animated) {
        if (!animated) {
            setCurrentItem(index);
            return;
        }
        if (itemCount() == 0) {
            return;
        }
        int diff = (cyclic ? wrap(index) : Math.max(0, Math.min(index, itemCount() - 1))) - currentItem;
        if (cyclic) {
            if (diff > itemCount() / 2) {
                diff -= itemCount();
            } else if (diff < -itemCount() / 2) {
                diff += itemCount();
            }
        }
        startScrolling();
        startAnimation(-diff * itemHeight - scrollingOffset);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    private int itemCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int wrap(int index) {
        int count = itemCount();
        return ((index % count) + count) % count;
    }

    /**
     * The label for an index, wrapping on a cyclic wheel; null where there is no item.
     */
    private String labelAt(int index) {
        if (cyclic && itemCount() > 0) {
            return adapter.getItem(wrap(index));
        }
        return (index >= 0 && index < itemCount()) ? adapter.getItem(index) : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        for (int i = 0; i < itemCount(); i++) {
            String label = adapter.getItem(i);
            if (label != null) {
                width = Math.max(width, (int) textPaint.measureText(label));
            }
        }
        width += itemHeight + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centerY = getHeight() / 2;
        float centerX = getWidth() / 2f;
        // Text baseline offset that centres a line of text on a row's middle.
        float baseline = -(textPaint.descent() + textPaint.ascent()) / 2;
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            String label = labelAt(currentItem + i);
            if (label == null) {
                continue;
            }
            int rowY = centerY + i * itemHeight + scrollingOffset;
            // Rows fade with their distance from the middle.
            float distance = Math.min(1f, Math.abs(rowY - centerY) / (float) (itemHeight * half));
            textPaint.setColor(Color.argb((int) (255 * (1 - 0.7f * distance)), 0x33, 0x33, 0x33));
            textPaint.setFakeBoldText(i == 0 && Math.abs(scrollingOffset) < itemHeight / 2);
            canvas.drawText(label, centerX, rowY + baseline, textPaint);
        }
        // Lines above and below the middle row mark the pick.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        if (leftLine) {
            canvas.drawLine(0, 0, 0, getHeight(), linePaint);
        }
        if (rightLine) {
            canvas.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight(), linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemCount() == 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        gestureDetector.onTouchEvent(event);
        // A drag without a fling, or a tap that started no scroll, settles here.
        if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && !animating) {
            justify();
        }
        return true;
    }

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            stopAnimation();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            startScrolling();
            doScroll((int) -distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            startScrolling();
            lastScrollY = 0;
            scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
            animating = true;
            handler.post(animationStep);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int row = Math.round((e.getY() - getHeight() / 2f - scrollingOffset) / itemHeight);
            int index = currentItem + row;
            if (cyclic) {
                index = wrap(index);
            } else if (index < 0 || index >= itemCount()) {
                return false;
            }
            if (itemSelectedListener != null) {
                itemSelectedListener.onItemSelected(WheelView.this, row + visibleItems / 2, index);
            }
            return true;
        }
    };

    /**
     * Moves the items down by delta pixels (up when negative). Every whole item passed moves
     * currentItem by one; a non-cyclic wheel stops at its first and last items.
     */
    private void doScroll(int delta) {
        scrollingOffset += delta;
        int count = scrollingOffset / itemHeight;
        int pos = currentItem - count;
        if (cyclic) {
            pos = wrap(pos);
        } else if (pos <= 0 && scrollingOffset >= 0 || pos >= itemCount() - 1 && scrollingOffset <= 0) {
            // At an end: stop there and end any fling.
            pos = Math.max(0, Math.min(pos, itemCount() - 1));
            count = 0;
            scrollingOffset = 0;
            scroller.forceFinished(true);
        }
        scrollingOffset -= count * itemHeight;
        if (pos != currentItem) {
            int offset = scrollingOffset;
            setCurrentItem(pos);
            scrollingOffset = offset;
        }
        invalidate();
    }

    /**
     * Settles on the item nearest the middle row, then reports the end of the scroll.
     */
    private void justify() {
        int offset = scrollingOffset;
        if (Math.abs(offset) <= 1) {
            finishScrolling();
            return;
        }
        int delta = -offset;
        if (offset > itemHeight / 2 && (cyclic || currentItem > 0)) {
            delta = itemHeight - offset;
        } else if (offset < -itemHeight / 2 && (cyclic || currentItem < itemCount() - 1)) {
            delta = -itemHeight - offset;
        }
        startAnimation(delta);
    }

    private void startAnimation(int delta) {
        stopAnimation();
        lastScrollY = 0;
        scroller.startScroll(0, 0, 0, -delta, SCROLL_DURATION);
        animating = true;
        handler.post(animationStep);
    }

    private void stopAnimation() {
        scroller.forceFinished(true);
        handler.removeCallbacks(animationStep);
        animating = false;
    }

    private final Runnable animationStep = new Runnable() {
        @Override
        public void run() {
            boolean more = scroller.computeScrollOffset();
            int currY = scroller.getCurrY();
            int delta = lastScrollY - currY;
            lastScrollY = currY;
            if (delta != 0) {
                doScroll(delta);
            }
            if (more && !scroller.isFinished()) {
                handler.postDelayed(this, FRAME_DELAY);
            } else {
                animating = false;
                justify();
            }
        }
    };

    private void startScrolling() {
        if (!scrollingPerformed) {
            scrollingPerformed = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        scrollingOffset = 0;
        invalidate();
        if (scrollingPerformed) {
            scrollingPerformed = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }
}
