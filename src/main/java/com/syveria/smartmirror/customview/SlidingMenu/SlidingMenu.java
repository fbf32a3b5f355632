package com.syveria.smartmirror.customview.SlidingMenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Side menu that lies behind the screen's content. Opening slides the content aside and
 * uncovers the menu; the part of the content left in view closes it again on a tap or a drag.
 */
public class SlidingMenu extends FrameLayout {

    public interface OnOpenedListener {
        void onOpened();
    }

    private final FrameLayout menuFrame;
    private View content;
    /** 0: the menu is on the left, 1: on the right. */
    private int mode = 0;
    private int shadowWidth;
    private Drawable shadowDrawable;
    private int behindOffset;
    private float fadeDegree;
    private float offsetFadeDegree;
    /** 1: a sideways drag anywhere on the content opens the menu; otherwise only e.g. toggle() does. */
    private int touchModeAbove;
    private OnOpenedListener onOpenedListener;

    private boolean showing = false;
    /** How far the content is slid aside, from 0 (closed) to menuWidth() (open). */
    private float openOffset = 0;
    private ValueAnimator animator;
    private final Paint fadePaint = new Paint();

    private final int touchSlop;
    private float downX;
    private float downY;
    private float dragStartOffset;
    private boolean dragging;
    private boolean closeOnTap;

    public SlidingMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        menuFrame = new FrameLayout(context);
        menuFrame.setVisibility(INVISIBLE);
        addView(menuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
        this.mode = mode;
        updateMenuLayout();
    }

    public void setShadowWidthRes(int dimenId) {
        shadowWidth = getResources().getDimensionPixelSize(dimenId);
        invalidate();
    }

    public void setShadowDrawable(int drawableId) {
        shadowDrawable = getContext().getDrawable(drawableId);
        invalidate();
    }

    /**
     * The width of content that stays in view while the menu is open.
     */
    public void setBehindOffsetRes(int dimenId) {
        behindOffset = getResources().getDimensionPixelSize(dimenId);
        updateMenuLayout();
    }

    /**
     * How dark the menu is while it is still covered (0 to 1); it brightens as it opens.
     */
    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    /**
     * The share of its width by which the menu lags behind the sliding content (0 to 1).
     */
    public void setOffsetFadeDegree(float degree) {
        offsetFadeDegree = degree;
        setOpenOffset(openOffset);
    }

    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    public void setMenu(int layoutId) {
        menuFrame.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutId, menuFrame, true);
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        onOpenedListener = listener;
    }

    /**
     * Attaches the menu to the activity: slideStyle 0 slides the whole window content (title
     * bars included), 1 only the content view.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup parent = slideStyle == 0 ? (ViewGroup) activity.getWindow().getDecorView()
                : (ViewGroup) activity.findViewById(android.R.id.content);
        View child = parent.getChildAt(0);
        parent.removeView(child);
        // The content needs the window background, or the menu would show through it.
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        if (child.getBackground() == null && a.getResourceId(0, 0) != 0) {
            child.setBackgroundResource(a.getResourceId(0, 0));
        }
        a.recycle();
        content = child;
        addView(child, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * True while the menu is open or opening.
     */
    public boolean isMenuShowing() {
        return showing;
    }

    /**
     * Opens a closed menu and closes an open one, animated.
     */
    public void toggle() {
        if (showing) {
            showContent(true);
        } else {
            slideTo(true, true);
        }
    }

    /**
     * Closes the menu, animated.
     */
    public void showContent() {
        showContent(true);
    }

    /**
     * Closes the menu, animated or at once.
     */
    public void showContent(boolean animate) {
        slideTo(false, animate);
    }

    private int menuWidth() {
        return Math.max(0, getWidth() - behindOffset);
    }

    private int direction() {
        return mode == 0 ? 1 : -1;
    }

    private void updateMenuLayout() {
        LayoutParams params = (LayoutParams) menuFrame.getLayoutParams();
        params.gravity = mode == 0 ? Gravity.LEFT : Gravity.RIGHT;
        params.leftMargin = mode == 0 ? 0 : behindOffset;
        params.rightMargin = mode == 0 ? behindOffset : 0;
        menuFrame.setLayoutParams(params);
    }

    private void slideTo(final boolean open, boolean animate) {
        showing = open;
        if (animator != null) {
            animator.cancel();
        }
        final float target = open ? menuWidth() : 0;
        if (!animate || getWidth() == 0) {
            setOpenOffset(target);
            if (open && onOpenedListener != null) {
                onOpenedListener.onOpened();
            }
            return;
        }
        animator = ValueAnimator.ofFloat(openOffset, target);
        animator.setDuration(250);
        animator.addUpdateListener(a -> setOpenOffset((float) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && open && onOpenedListener != null) {
                    onOpenedListener.onOpened();
                }
            }
        });
        animator.start();
    }

    private void setOpenOffset(float offset) {
        openOffset = offset;
        menuFrame.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        if (content != null) {
            content.setTranslationX(direction() * offset);
        }
        menuFrame.setTranslationX(-direction() * (menuWidth() - offset) * offsetFadeDegree);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setOpenOffset(showing ? menuWidth() : 0);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (child == menuFrame && fadeDegree > 0 && menuWidth() > 0) {
            float covered = 1 - openOffset / menuWidth();
            fadePaint.setColor(Color.argb((int) (255 * fadeDegree * covered), 0, 0, 0));
            canvas.drawRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), fadePaint);
        } else if (child == content && shadowDrawable != null && openOffset > 0) {
            // The shadow falls from the content's edge onto the menu.
            int edge = (int) (mode == 0 ? child.getLeft() + child.getTranslationX() : child.getRight() + child.getTranslationX());
            shadowDrawable.setBounds(mode == 0 ? edge - shadowWidth : edge, 0, mode == 0 ? edge : edge + shadowWidth, getHeight());
            shadowDrawable.draw(canvas);
        }
        return result;
    }

    private boolean onContent(MotionEvent ev) {
        return mode == 0 ? ev.getX() >= openOffset : ev.getX() <= getWidth() - openOffset;
    }

    private void touchDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        dragStartOffset = openOffset;
        dragging = false;
        // While open, the uncovered content only closes the menu.
        closeOnTap = showing && onContent(ev);
    }

    /**
     * Starts sliding on a sideways drag past the touch slop, if the menu is open or the touch
     * mode lets a drag open it.
     */
    private void checkDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        if (!dragging && (showing || touchModeAbove == 1) && Math.abs(dx) > touchSlop
                && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
            dragging = true;
            if (animator != null) {
                animator.cancel();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchDown(ev);
            return closeOnTap;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            checkDrag(ev);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                checkDrag(ev);
                if (dragging) {
                    float offset = dragStartOffset + direction() * (ev.getX() - downX);
                    setOpenOffset(Math.max(0, Math.min(offset, menuWidth())));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    slideTo(openOffset > menuWidth() / 2f, true);
                } else if (closeOnTap) {
                    showContent(true);
                }
                dragging = false;
                break;
        }
        return true;
    }
}
