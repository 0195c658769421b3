/*
 * Positions a CoordinatorLayout child as a sheet that can rest at three heights or be hidden.
 * onLayoutChild computes the top offsets of each resting place from the parent's height and places
 * the sheet; every later move is a shift of the sheet's top. Touches on the sheet go through
 * onInterceptTouchEvent and onTouchEvent to a ViewDragHelper driven by mDragCallback, while
 * scrolls of a list inside the sheet arrive through onNestedPreScroll and move the sheet directly.
 * When a drag is released or a nested scroll stops, a target state is chosen and startSettling
 * slides there, and SettleRunnable reports the pending state once the slide ends. setState before
 * the first layout only stores the state, which that layout then applies.
 */
package com.mellevik.org.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.mellevik.org.R;

import java.lang.ref.WeakReference;

/**
 * A bottom sheet for a child of a CoordinatorLayout with three resting places: collapsed (only
 * peekHeight shows), anchored (its top at the anchor ratio of the parent's height, half by
 * default) and expanded (fully shown). It follows drags of the sheet and the nested scrolls of a
 * list inside it and settles on the nearest resting place in the direction of the gesture.
 * States: 1 dragging, 2 settling, 3 expanded, 4 collapsed, 5 hidden, 6 anchored.
 * The layout names it with app:layout_behavior and may set app:behavior_peekHeight,
 * app:behavior_hideable and app:behavior_halfExpandedRatio (the anchor).
 */
public class AnchorSheetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    /**
     * Values passed to onStateChanged; setState accepts only expanded, collapsed, anchored and
     * hidden, so dragging and settling are reached only by gestures and slides.
     */
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;
    public static final int STATE_HIDDEN = 5;
    public static final int STATE_ANCHOR = 6;

    /**
     * Told when the sheet reaches a state and while it moves; slideOffset runs from 0 collapsed
     * to 1 expanded.
     */
    public abstract static class AnchorSheetCallback {
        public abstract void onStateChanged(@NonNull View bottomSheet, int newState);

        public abstract void onSlide(@NonNull View bottomSheet, float slideOffset);
    }

    /**
     * Converted to pixels in the constructor, so a density of 2 gives a 128 px peek.
     */
    private static final int DEFAULT_PEEK_DP = 64;
    /**
     * Scales the release velocity in the hide test, so 2000 px/s downward counts as 200 px more
     * travel.
     */
    private static final float HIDE_FRICTION = 0.1f;

    /**
     * Stays 0 with the no-argument constructor, which puts a collapsed sheet's top at the parent's
     * bottom edge.
     */
    private int mPeekHeight;
    /**
     * Fraction of the parent's height that the anchored sheet shows; 0.5 puts its top at
     * mid-height.
     */
    private float mAnchorRatio = 0.5f;
    private boolean mHideable;
    private int mState = STATE_COLLAPSED;

    private int mParentHeight;
    /**
     * Recomputed on each layout; onLayoutChild keeps mMinOffset <= mAnchorOffset <= mMaxOffset.
     */
    private int mMinOffset;      // top when expanded
    private int mAnchorOffset;   // top when anchored
    private int mMaxOffset;      // top when collapsed

    private ViewDragHelper mViewDragHelper;
    /**
     * Weak references that onLayoutChild refreshes; every reader checks for null.
     */
    private WeakReference<V> mViewRef;
    private WeakReference<View> mNestedScrollingChildRef;
    private AnchorSheetCallback mCallback;
    /**
     * Set when the gesture's down lands outside both the sheet and its list or the sheet is not
     * shown; the sheet then neither intercepts nor consumes that gesture.
     */
    private boolean mIgnoreEvents;
    private boolean mTouchingScrollingChild;
    /**
     * Pointer whose down landed on the inner list; tryCaptureView compares it so an expanded list
     * can keep its own scroll.
     */
    private int mActivePointerId = MotionEvent.INVALID_POINTER_ID;
    private int mInitialY;
    /**
     * Written by onNestedPreScroll and read by onStopNestedScroll to choose the direction of the
     * settle.
     */
    private int mLastNestedScrollDy;
    private boolean mNestedScrolled;
    /**
     * -1 means no slide is running; otherwise the state SettleRunnable reports when the slide
     * ends.
     */
    private int mPendingState = -1;

    public AnchorSheetBehavior() {
    }

    public AnchorSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPeekHeight = (int) (DEFAULT_PEEK_DP * context.getResources().getDisplayMetrics().density);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BottomSheetBehavior_Layout);
        try {
            // The raw value is peeked so an integer -1 can be told apart from a real dimension
            // before it is read as pixels.
            TypedValue value = a.peekValue(R.styleable.BottomSheetBehavior_Layout_behavior_peekHeight);
            // "auto" (-1) keeps the default.
            if (value != null && !(value.type == TypedValue.TYPE_INT_DEC && value.data == -1)) {
                mPeekHeight = a.getDimensionPixelSize(R.styleable.BottomSheetBehavior_Layout_behavior_peekHeight, mPeekHeight);
            }
            mHideable = a.getBoolean(R.styleable.BottomSheetBehavior_Layout_behavior_hideable, false);
            // A ratio of 0, 1 or beyond leaves the anchor at its default 0.5.
            float ratio = a.getFloat(R.styleable.BottomSheetBehavior_Layout_behavior_halfExpandedRatio, mAnchorRatio);
            if (ratio > 0 && ratio < 1) {
                mAnchorRatio = ratio;
            }
        } finally {
            // Recycled in finally so the styled attributes are released even if a read throws.
            a.recycle();
        }
    }

    /**
     * The behavior of a CoordinatorLayout child; a child that has none gets a new one.
     */
    @SuppressWarnings("unchecked")
    public static <V extends View> AnchorSheetBehavior<V> from(V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            // The behavior needs CoordinatorLayout.LayoutParams to be stored and called at all.
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) params;
        CoordinatorLayout.Behavior<?> behavior = lp.getBehavior();
        // A missing behavior, or one of another class, is replaced by a new AnchorSheetBehavior
        // with the defaults: a 64 dp peek, not hideable, anchor at 0.5.
        if (!(behavior instanceof AnchorSheetBehavior)) {
            AnchorSheetBehavior<V> created = new AnchorSheetBehavior<>(view.getContext(), null);
            lp.setBehavior(created);
            // The new layout pass runs onLayoutChild, which positions the sheet for the new
            // behavior.
            view.requestLayout();
            return created;
        }
        return (AnchorSheetBehavior<V>) behavior;
    }

    public void setAnchorSheetCallback(AnchorSheetCallback callback) {
        mCallback = callback;
    }

    public void setPeekHeight(int peekHeight) {
        // A negative height is taken as 0; the relayout recomputes mMaxOffset and moves a
        // collapsed sheet to it.
        mPeekHeight = Math.max(0, peekHeight);
        V child = mViewRef != null ? mViewRef.get() : null;
        if (child != null) {
            child.requestLayout();
        }
    }

    public int getPeekHeight() {
        return mPeekHeight;
    }

    public void setHideable(boolean hideable) {
        // Changes nothing on screen; it affects the next setState, drag limit and settle choice.
        mHideable = hideable;
    }

    public int getState() {
        return mState;
    }

    /**
     * Moves the sheet to STATE_EXPANDED, STATE_ANCHOR, STATE_COLLAPSED or (when hideable)
     * STATE_HIDDEN, sliding when it is already laid out.
     */
    public void setState(int state) {
        // Asking for the current state does nothing and fires no callback.
        if (state == mState) {
            return;
        }
        // Any other value, or hidden on a sheet that is not hideable, is ignored without error.
        if (state != STATE_EXPANDED && state != STATE_ANCHOR && state != STATE_COLLAPSED
                && !(state == STATE_HIDDEN && mHideable)) {
            return;
        }
        final V child = mViewRef != null ? mViewRef.get() : null;
        // A zero parent height means no layout has run yet; that layout places the sheet at the
        // stored state without telling the callback.
        if (child == null || mParentHeight == 0) {
            // Applied by the first layout.
            mState = state;
            return;
        }
        startSettling(child, state);
    }

    private int offsetFor(int state) {
        switch (state) {
            case STATE_EXPANDED:
                return mMinOffset;
            case STATE_ANCHOR:
                return mAnchorOffset;
            case STATE_HIDDEN:
                // Hidden puts the top at the parent's bottom, fully out of view; with parent 1000,
                // sheet 800, peek 128 the offsets are 200 expanded, 500 anchored, 872 collapsed
                // and 1000 hidden.
                return mParentHeight;
            default:
                return mMaxOffset;
        }
    }

    private void startSettling(View child, int state) {
        int top = offsetFor(state);
        // smoothSlideViewTo returns false when there is no distance to cover; the sheet is then
        // placed at once and the target state set directly.
        if (mViewDragHelper != null && mViewDragHelper.smoothSlideViewTo(child, child.getLeft(), top)) {
            mPendingState = state;
            setStateInternal(STATE_SETTLING);
            ViewCompat.postOnAnimation(child, new SettleRunnable(child));
        } else {
            ViewCompat.offsetTopAndBottom(child, top - child.getTop());
            setStateInternal(state);
        }
    }

    private void setStateInternal(int state) {
        // Callbacks fire only on a real change, so repeated calls during a drag report dragging
        // once.
        if (mState == state) {
            return;
        }
        mState = state;
        View sheet = mViewRef != null ? mViewRef.get() : null;
        if (sheet != null && mCallback != null) {
            mCallback.onStateChanged(sheet, state);
        }
    }

    private void dispatchOnSlide(int top) {
        View sheet = mViewRef != null ? mViewRef.get() : null;
        if (sheet != null && mCallback != null) {
            int range = mMaxOffset - mMinOffset;
            // With min 200 and max 872 the range is 672; top 536 gives (872-536)/672 = 0.5, and a
            // hidden top of 1000 gives about -0.19; a zero range reports 1.
            float offset = range > 0 ? (float) (mMaxOffset - top) / range : 1f;
            mCallback.onSlide(sheet, offset);
        }
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull V child, int layoutDirection) {
        if (ViewCompat.getFitsSystemWindows(parent) && !ViewCompat.getFitsSystemWindows(child)) {
            child.setFitsSystemWindows(true);
        }
        // The top is read before the parent lays the child out, because that layout moves it back
        // to its gravity position.
        int savedTop = child.getTop();
        parent.onLayoutChild(child, layoutDirection);
        mParentHeight = parent.getHeight();
        // A sheet taller than its parent expands with its top at 0.
        mMinOffset = Math.max(0, mParentHeight - child.getHeight());
        // A peek taller than the sheet makes collapsed equal expanded rather than lower.
        mMaxOffset = Math.max(mMinOffset, mParentHeight - mPeekHeight);
        // Parent 1000 with ratio 0.5 gives 500, then clamped between the expanded and collapsed
        // tops.
        mAnchorOffset = Math.min(mMaxOffset, Math.max(mMinOffset, (int) (mParentHeight * (1 - mAnchorRatio))));
        // A layout during a drag or slide keeps the sheet where the gesture left it instead of
        // snapping to a resting place.
        if (mState == STATE_DRAGGING || mState == STATE_SETTLING) {
            ViewCompat.offsetTopAndBottom(child, savedTop - child.getTop());
        } else {
            ViewCompat.offsetTopAndBottom(child, offsetFor(mState) - child.getTop());
        }
        if (mViewDragHelper == null) {
            mViewDragHelper = ViewDragHelper.create(parent, mDragCallback);
        }
        // The nested scrolling child is found again on each layout, since the sheet's content may
        // have changed.
        mViewRef = new WeakReference<>(child);
        View scrolling = findScrollingChild(child);
        mNestedScrollingChildRef = scrolling != null ? new WeakReference<>(scrolling) : null;
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
        if (!child.isShown()) {
            // A sheet that is not shown ignores the gesture; the next down recomputes
            // mIgnoreEvents.
            mIgnoreEvents = true;
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Clears the pointer of the previous gesture so the check below sees only this down.
            reset();
        }
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouchingScrollingChild = false;
                mActivePointerId = MotionEvent.INVALID_POINTER_ID;
                // An ignored gesture ends here with the flag cleared, so the next gesture starts
                // fresh.
                if (mIgnoreEvents) {
                    mIgnoreEvents = false;
                    return false;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                int initialX = (int) event.getX();
                mInitialY = (int) event.getY();
                View scroll = mNestedScrollingChildRef != null ? mNestedScrollingChildRef.get() : null;
                if (scroll != null && parent.isPointInChildBounds(scroll, initialX, mInitialY)) {
                    mActivePointerId = event.getPointerId(event.getActionIndex());
                    mTouchingScrollingChild = true;
                }
                // Ignored only when the down is neither on the list nor on the sheet.
                mIgnoreEvents = mActivePointerId == MotionEvent.INVALID_POINTER_ID
                        && !parent.isPointInChildBounds(child, initialX, mInitialY);
                break;
        }
        if (!mIgnoreEvents && mViewDragHelper != null && mViewDragHelper.shouldInterceptTouchEvent(event)) {
            return true;
        }
        // A vertical move on the sheet (outside its list) past the slop starts a drag.
        View scroll = mNestedScrollingChildRef != null ? mNestedScrollingChildRef.get() : null;
        // Needs a list to exist; a sheet without one is intercepted only through the drag helper.
        return action == MotionEvent.ACTION_MOVE && scroll != null && !mIgnoreEvents
                && mState != STATE_DRAGGING
                && !parent.isPointInChildBounds(scroll, (int) event.getX(), (int) event.getY())
                && mViewDragHelper != null
                && Math.abs(mInitialY - event.getY()) > mViewDragHelper.getTouchSlop();
    }

    @Override
    public boolean onTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
        if (!child.isShown()) {
            return false;
        }
        int action = event.getActionMasked();
        // A new finger while dragging is consumed without reaching the helper.
        if (mState == STATE_DRAGGING && action == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (mViewDragHelper != null) {
            // The helper sees the down before reset clears the pointer id.
            mViewDragHelper.processTouchEvent(event);
        }
        if (action == MotionEvent.ACTION_DOWN) {
            reset();
        }
        // The drag helper captures the sheet only past its slop; start it by hand as well.
        if (action == MotionEvent.ACTION_MOVE && !mIgnoreEvents && mViewDragHelper != null
                && mViewDragHelper.getViewDragState() != ViewDragHelper.STATE_DRAGGING
                && Math.abs(mInitialY - event.getY()) > mViewDragHelper.getTouchSlop()) {
            // captureChildView takes the sheet without asking tryCaptureView, and its drag state
            // change turns mState into dragging.
            mViewDragHelper.captureChildView(child, event.getPointerId(event.getActionIndex()));
        }
        // Consuming the events keeps the rest of the gesture coming to this behavior.
        return !mIgnoreEvents;
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child,
                                       @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        // Reset per nested scroll so onStopNestedScroll judges only this scroll.
        mLastNestedScrollDy = 0;
        mNestedScrolled = false;
        // Only lists inside the sheet move it; a list beside it in the same CoordinatorLayout
        // scrolls on its own.
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0 && isInside(child, target);
    }

    /**
     * Walks the target's parents; the sheet itself counts as inside.
     */
    private static boolean isInside(View sheet, View target) {
        View view = target;
        while (view != null) {
            if (view == sheet) {
                return true;
            }
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return false;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View target,
                                  int dx, int dy, @NonNull int[] consumed, int type) {
        // Non-touch (fling) scrolls never move the sheet.
        if (type != ViewCompat.TYPE_TOUCH) {
            return;
        }
        int currentTop = child.getTop();
        int newTop = currentTop - dy;
        // A positive dy is the finger moving up, which lowers the sheet's top.
        if (dy > 0) {
            // Moving up: the sheet rises until expanded before its list scrolls.
            if (newTop < mMinOffset) {
                // Top 260, min 200 and dy 100 consume 60 to reach expanded; the other 40 scroll
                // the list.
                consumed[1] = currentTop - mMinOffset;
                ViewCompat.offsetTopAndBottom(child, -consumed[1]);
                setStateInternal(STATE_EXPANDED);
            } else {
                // Below the expanded top the sheet takes the whole move and the list does not
                // scroll.
                consumed[1] = dy;
                ViewCompat.offsetTopAndBottom(child, -dy);
                setStateInternal(STATE_DRAGGING);
            }
        } else if (dy < 0) {
            // Moving down: the sheet follows once its list is back at the top.
            if (!target.canScrollVertically(-1)) {
                int limit = mHideable ? mParentHeight : mMaxOffset;
                if (newTop <= limit) {
                    consumed[1] = dy;
                    ViewCompat.offsetTopAndBottom(child, -dy);
                    setStateInternal(STATE_DRAGGING);
                } else {
                    // Top 850, limit 872 and dy -50 consume only -22, stopping the sheet at the
                    // limit.
                    consumed[1] = currentTop - limit;
                    ViewCompat.offsetTopAndBottom(child, -consumed[1]);
                    setStateInternal(mHideable ? STATE_HIDDEN : STATE_COLLAPSED);
                }
            }
        }
        dispatchOnSlide(child.getTop());
        mLastNestedScrollDy = dy;
        mNestedScrolled = true;
    }

    @Override
    public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View target, int type) {
        // A sheet that ended at its expanded top stays there with no settle.
        if (child.getTop() == mMinOffset) {
            setStateInternal(STATE_EXPANDED);
            return;
        }
        if (!mNestedScrolled) {
            return;
        }
        int top = child.getTop();
        int targetState;
        // Only the last step's direction counts; moving up from top 600 with anchor 500 settles at
        // anchored, from 400 at expanded.
        if (mLastNestedScrollDy > 0) {
            // Last moved up: the next resting place above.
            targetState = top > mAnchorOffset ? STATE_ANCHOR : STATE_EXPANDED;
        } else if (mLastNestedScrollDy < 0) {
            // A hideable sheet pulled below its collapsed top settles hidden.
            if (mHideable && top > mMaxOffset) {
                targetState = STATE_HIDDEN;
            } else {
                targetState = top < mAnchorOffset ? STATE_ANCHOR : STATE_COLLAPSED;
            }
        } else {
            // A last step of zero picks the closest resting place.
            targetState = nearestState(top);
        }
        startSettling(child, targetState);
        // Cleared so a later stop without movement does not settle again.
        mNestedScrolled = false;
    }

    @Override
    public boolean onNestedPreFling(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View target,
                                    float velocityX, float velocityY) {
        // While the sheet is not expanded a fling moves the sheet, not its list.
        return isInside(child, target) && mState != STATE_EXPANDED;
    }

    /**
     * Never returns hidden; ties keep the lower state because the tests are strict, so top 700
     * with collapsed 872 and anchor 500 (172 against 200) gives collapsed.
     */
    private int nearestState(int top) {
        int state = STATE_COLLAPSED;
        int best = Math.abs(top - mMaxOffset);
        if (Math.abs(top - mAnchorOffset) < best) {
            best = Math.abs(top - mAnchorOffset);
            state = STATE_ANCHOR;
        }
        if (Math.abs(top - mMinOffset) < best) {
            state = STATE_EXPANDED;
        }
        return state;
    }

    private void reset() {
        mActivePointerId = MotionEvent.INVALID_POINTER_ID;
    }

    /**
     * Depth first, so the first view with nested scrolling enabled, the sheet itself included,
     * wins.
     */
    private View findScrollingChild(View view) {
        if (ViewCompat.isNestedScrollingEnabled(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0, count = group.getChildCount(); i < count; i++) {
                View scrolling = findScrollingChild(group.getChildAt(i));
                if (scrolling != null) {
                    return scrolling;
                }
            }
        }
        return null;
    }

    private final ViewDragHelper.Callback mDragCallback = new ViewDragHelper.Callback() {

        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            // No second capture while a drag is already running.
            if (mState == STATE_DRAGGING) {
                return false;
            }
            if (mState == STATE_EXPANDED && mActivePointerId == pointerId) {
                View scroll = mNestedScrollingChildRef != null ? mNestedScrollingChildRef.get() : null;
                // An expanded sheet whose list can still scroll up lets the list have the gesture.
                if (scroll != null && scroll.canScrollVertically(-1)) {
                    return false;
                }
            }
            // Only the sheet recorded by the last layout can be dragged.
            return mViewRef != null && mViewRef.get() == child;
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            // Reports movement both while dragging and while settling.
            dispatchOnSlide(top);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // Only the start of a drag maps to a state; its end is handled by onViewReleased and
            // SettleRunnable.
            if (state == ViewDragHelper.STATE_DRAGGING) {
                setStateInternal(STATE_DRAGGING);
            }
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            int top = releasedChild.getTop();
            int targetState;
            // A negative velocity is an upward release, which never hides the sheet.
            if (yvel < 0) {
                targetState = top > mAnchorOffset ? STATE_ANCHOR : STATE_EXPANDED;
            } else if (mHideable && top + yvel * HIDE_FRICTION > mMaxOffset + mPeekHeight / 2f) {
                targetState = STATE_HIDDEN;
            } else if (yvel > 0) {
                targetState = top < mAnchorOffset ? STATE_ANCHOR : STATE_COLLAPSED;
            } else {
                targetState = nearestState(top);
            }
            int settleTop = offsetFor(targetState);
            // Returns false when the sheet is already at the target, which is then set without a
            // slide.
            if (mViewDragHelper.settleCapturedViewAt(releasedChild.getLeft(), settleTop)) {
                mPendingState = targetState;
                setStateInternal(STATE_SETTLING);
                ViewCompat.postOnAnimation(releasedChild, new SettleRunnable(releasedChild));
            } else {
                setStateInternal(targetState);
            }
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            // Keeps the top between expanded and collapsed, or down to the parent's bottom when
            // hideable.
            return Math.max(mMinOffset, Math.min(top, mHideable ? mParentHeight : mMaxOffset));
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            // The sheet never moves sideways.
            return child.getLeft();
        }

        @Override
        public int getViewVerticalDragRange(@NonNull View child) {
            // The helper treats vertical moves as drags only while this range is above zero.
            return (mHideable ? mParentHeight : mMaxOffset) - mMinOffset;
        }
    };

    private class SettleRunnable implements Runnable {
        private final View mView;

        SettleRunnable(View view) {
            mView = view;
        }

        @Override
        public void run() {
            // Steps the helper's scroller and reposts on each frame until the slide ends.
            if (mViewDragHelper != null && mViewDragHelper.continueSettling(true)) {
                ViewCompat.postOnAnimation(mView, this);
            } else if (mState == STATE_SETTLING && mPendingState != -1) {
                int state = mPendingState;
                mPendingState = -1;
                setStateInternal(state);
            }
        }
    }
}
