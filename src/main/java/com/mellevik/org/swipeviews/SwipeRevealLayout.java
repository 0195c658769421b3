package com.mellevik.org.swipeviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * A list row that slides sideways to show its action buttons. Its first child is the action layer,
 * laid out against the right edge and hidden under the second child, the row itself. Dragging the
 * row to the left uncovers the action layer (as wide as that layer); letting go past half the
 * way, or with a quick fling, opens it fully, otherwise it slides back. Taps still reach the row
 * and the buttons; a tap on the row while it is open closes it. setLockDrag(true) keeps a row
 * from sliding (for rows without actions). ViewBinderHelper keeps the open rows of a recycled
 * list apart.
 */
public class SwipeRevealLayout extends ViewGroup {

    static final int STATE_CLOSE = 0;
    static final int STATE_CLOSING = 1;
    static final int STATE_OPEN = 2;
    static final int STATE_OPENING = 3;
    static final int STATE_DRAGGING = 4;

    /** Told of every state change; used by ViewBinderHelper. */
    interface DragStateChangeListener {
        void onDragStateChanged(int state);
    }

    private static final int FLING_VELOCITY_DP = 300;

    private View mMainView;
    private View mSecondaryView;
    private ViewDragHelper mDragHelper;
    private DragStateChangeListener mDragStateChangeListener;

    private int mState = STATE_CLOSE;
    private boolean mLockDrag = false;
    /** whether the row is meant to be open: applied on the next layout when not yet measured */
    private boolean mIsOpen = false;
    private int mMinFlingVelocity;
    private int mTouchSlop;
    private float mDownX, mDownY;
    private boolean mIsDragging = false;
    private boolean mWasOpenAtDown = false;

    public SwipeRevealLayout(Context context) {
        super(context);
        init(context);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mDragHelper = ViewDragHelper.create(this, 1.0f, mDragHelperCallback);
        mMinFlingVelocity = (int) (FLING_VELOCITY_DP * context.getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() >= 2) {
            mSecondaryView = getChildAt(0);
            mMainView = getChildAt(1);
        } else if (getChildCount() == 1) {
            mMainView = getChildAt(0);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Views added in code follow the same order: first the action layer, then the row.
        if (getChildCount() >= 2) {
            mSecondaryView = getChildAt(0);
            mMainView = getChildAt(1);
        } else {
            mMainView = getChildAt(0);
        }
    }

    /**
     * Closes the row: slides it back when animation is true, otherwise puts it back at once.
     */
    public void close(boolean animation) {
        mIsOpen = false;
        if (mMainView == null) {
            return;
        }
        if (animation && mMainView.getLeft() != getPaddingLeft()) {
            setState(STATE_CLOSING);
            mDragHelper.smoothSlideViewTo(mMainView, getPaddingLeft(), mMainView.getTop());
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            mDragHelper.abort();
            layoutMainAt(getPaddingLeft());
            setState(STATE_CLOSE);
        }
    }

    /**
     * Opens the row, uncovering the whole action layer.
     */
    public void open(boolean animation) {
        mIsOpen = true;
        if (mMainView == null) {
            return;
        }
        int openLeft = getOpenLeft();
        if (animation && mMainView.getLeft() != openLeft) {
            setState(STATE_OPENING);
            mDragHelper.smoothSlideViewTo(mMainView, openLeft, mMainView.getTop());
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            mDragHelper.abort();
            layoutMainAt(openLeft);
            setState(STATE_OPEN);
        }
    }

    public boolean isOpened() {
        return mState == STATE_OPEN;
    }

    public boolean isClosed() {
        return mState == STATE_CLOSE;
    }

    /**
     * true keeps the row from being dragged; open() and close() still work.
     */
    public void setLockDrag(boolean lock) {
        mLockDrag = lock;
    }

    public boolean isDragLocked() {
        return mLockDrag;
    }

    void setDragStateChangeListener(DragStateChangeListener listener) {
        mDragStateChangeListener = listener;
    }

    int getState() {
        return mState;
    }

    private void setState(int state) {
        if (mState != state) {
            mState = state;
            if (mDragStateChangeListener != null) {
                mDragStateChangeListener.onDragStateChanged(state);
            }
        }
    }

    private int getSecondaryWidth() {
        if (mSecondaryView == null || mSecondaryView.getVisibility() == GONE) {
            return 0;
        }
        return mSecondaryView.getMeasuredWidth();
    }

    private int getOpenLeft() {
        return getPaddingLeft() - getSecondaryWidth();
    }

    private void layoutMainAt(int left) {
        if (mMainView == null || mMainView.getWidth() == 0) {
            // Not laid out yet: onLayout places it from mIsOpen.
            requestLayout();
            return;
        }
        mMainView.offsetLeftAndRight(left - mMainView.getLeft());
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = 0, maxHeight = 0;
        // The row decides the size; the action layer is then measured to the row's height.
        if (mMainView != null && mMainView.getVisibility() != GONE) {
            measureChild(mMainView, widthMeasureSpec, heightMeasureSpec);
            maxWidth = mMainView.getMeasuredWidth();
            maxHeight = mMainView.getMeasuredHeight();
        }
        if (mSecondaryView != null && mSecondaryView.getVisibility() != GONE) {
            LayoutParams lp = mSecondaryView.getLayoutParams();
            int childHeightSpec = maxHeight > 0 && lp.height == LayoutParams.MATCH_PARENT
                    ? MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY)
                    : getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height);
            int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), lp.width);
            mSecondaryView.measure(childWidthSpec, childHeightSpec);
            maxWidth = Math.max(maxWidth, mSecondaryView.getMeasuredWidth());
            maxHeight = Math.max(maxHeight, mSecondaryView.getMeasuredHeight());
        }
        maxWidth += getPaddingLeft() + getPaddingRight();
        maxHeight += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(maxWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(maxHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int top = getPaddingTop();
        if (mSecondaryView != null && mSecondaryView.getVisibility() != GONE) {
            int secRight = width - getPaddingRight();
            mSecondaryView.layout(secRight - mSecondaryView.getMeasuredWidth(), top,
                    secRight, top + mSecondaryView.getMeasuredHeight());
        }
        if (mMainView != null && mMainView.getVisibility() != GONE) {
            int left;
            if (mState == STATE_DRAGGING || mState == STATE_OPENING || mState == STATE_CLOSING) {
                // Keep a row that is moving where it is, within the new bounds.
                left = Math.max(getOpenLeft(), Math.min(getPaddingLeft(), mMainView.getLeft()));
            } else {
                left = mIsOpen ? getOpenLeft() : getPaddingLeft();
            }
            mMainView.layout(left, top, left + mMainView.getMeasuredWidth(), top + mMainView.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mMainView == null || mSecondaryView == null || mLockDrag) {
            return false;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mIsDragging = false;
        }
        if (action == MotionEvent.ACTION_UP && !mIsDragging && mState == STATE_OPEN && isOnMainView(ev)) {
            // A tap on the open row closes it instead of reaching the row.
            close(true);
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - mDownX, dy = ev.getY() - mDownY;
            // Only a sideways move is handed to the drag helper, so a vertical scroll of the
            // list never shifts the row.
            if (Math.abs(dx) <= Math.abs(dy) || Math.abs(dx) <= mTouchSlop) {
                return false;
            }
        }
        mIsDragging = mDragHelper.shouldInterceptTouchEvent(ev);
        if (mIsDragging) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return mIsDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMainView == null || mSecondaryView == null || mLockDrag) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
            mWasOpenAtDown = mState == STATE_OPEN;
        }
        if (action == MotionEvent.ACTION_UP && mWasOpenAtDown && isOnMainView(event)
                && Math.abs(event.getX() - mDownX) <= mTouchSlop && Math.abs(event.getY() - mDownY) <= mTouchSlop) {
            close(true);
        } else {
            mDragHelper.processTouchEvent(event);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mIsDragging = false;
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        // Keeps receiving the gesture once it reached this view.
        return true;
    }

    private boolean isOnMainView(MotionEvent ev) {
        return ev.getX() >= mMainView.getLeft() && ev.getX() < mMainView.getRight()
                && ev.getY() >= mMainView.getTop() && ev.getY() < mMainView.getBottom();
    }

    @Override
    public void computeScroll() {
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private final ViewDragHelper.Callback mDragHelperCallback = new ViewDragHelper.Callback() {

        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            if (mLockDrag) {
                return false;
            }
            if (child == mMainView) {
                return true;
            }
            // A drag that starts on the uncovered action layer moves the row as well.
            mDragHelper.captureChildView(mMainView, pointerId);
            return false;
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            return Math.max(getOpenLeft(), Math.min(getPaddingLeft(), left));
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            return child.getTop();
        }

        @Override
        public int getViewHorizontalDragRange(@NonNull View child) {
            return getSecondaryWidth();
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            int middle = getPaddingLeft() - getSecondaryWidth() / 2;
            boolean open;
            if (xvel <= -mMinFlingVelocity) {
                open = true;
            } else if (xvel >= mMinFlingVelocity) {
                open = false;
            } else {
                open = mMainView.getLeft() < middle;
            }
            mIsOpen = open;
            setState(open ? STATE_OPENING : STATE_CLOSING);
            mDragHelper.settleCapturedViewAt(open ? getOpenLeft() : getPaddingLeft(), mMainView.getTop());
            ViewCompat.postInvalidateOnAnimation(SwipeRevealLayout.this);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_DRAGGING) {
                setState(STATE_DRAGGING);
            } else if (state == ViewDragHelper.STATE_IDLE && mMainView != null) {
                // Settled: the row is either fully open or fully closed.
                boolean open = mMainView.getLeft() != getPaddingLeft() && getSecondaryWidth() > 0;
                mIsOpen = open;
                setState(open ? STATE_OPEN : STATE_CLOSE);
            }
        }
    };
}
