/*
 * Row that reveals a trailing menu by horizontal scrolling. The menu width is recomputed on every
 * layout. Touches go through the parent's scrolling while down and move are reported to the
 * listener. On release, the parent's fling is cancelled and the row snaps open or shut with a 200
 * ms animation. The listener hears of each touch start or move and each change to open, so an
 * adapter can close other rows; closeMenu shuts a row.
 */
package dr.warwings2.baek.common.MyView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * 左滑显示菜单的列表行。
 * 唯一的子控件是横向 LinearLayout：第一个子控件是行内容（宽度由 Adapter 设为屏幕宽），
 * 其余子控件组成右侧菜单（隐藏/删除或解锁）。松手时滑过菜单一半则展开，否则收起。
 */
public class LeftSlideView extends HorizontalScrollView {

    private IonSlidingButtonListener mListener;
    private int mMenuWidth;
    /**
     * Tracks the snapped state, so onMenuIsOpen fires once per opening and not on every release
     * while already open.
     */
    private boolean isOpen = false;
    /**
     * The running snap animation, if any; it is cancelled whenever a touch or a new slide begins.
     */
    private ValueAnimator mAnimator;

    public LeftSlideView(Context context) {
        super(context);
        init();
    }

    public LeftSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LeftSlideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOverScrollMode(OVER_SCROLL_NEVER);
        setHorizontalScrollBarEnabled(false);
    }

    public void setSlidingButtonListener(IonSlidingButtonListener listener) {
        mListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Recomputed after each layout because it depends on the current child widths and
        // visibility.
        mMenuWidth = measureMenuWidth();
    }

    /**
     * 菜单宽度：内容之后所有可见子控件的宽度之和，不超过可滚动的距离
     */
    private int measureMenuWidth() {
        if (getChildCount() == 0 || !(getChildAt(0) instanceof ViewGroup)) {
            return 0;
        }
        ViewGroup row = (ViewGroup) getChildAt(0);
        // Returns 0 when there is no menu child or the content is GONE; changeScrollX then always
        // closes.
        if (row.getChildCount() < 2 || row.getChildAt(0).getVisibility() == View.GONE) {
            return 0;
        }
        int width = 0;
        for (int i = 1; i < row.getChildCount(); i++) {
            View child = row.getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                width += child.getWidth();
                if (child.getLayoutParams() instanceof MarginLayoutParams) {
                    MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                    width += lp.leftMargin + lp.rightMargin;
                }
            }
        }
        // A row with 1080 of content and a 300-wide menu in a 1080-wide view is 1380 wide, so the
        // range is 300 and so is the menu width. A hidden menu gives range 0 and width 0.
        int scrollRange = Math.max(0, row.getWidth() - getWidth());
        return Math.min(width, scrollRange);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 按下时通知 Adapter（其他行已展开的菜单随之收起），即使事件交给了子控件
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            cancelAnimation();
            if (mListener != null) {
                mListener.onDownOrMove(this);
            }
        }
        // The parent still decides whether to intercept for dragging.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (mListener != null) {
                    mListener.onDownOrMove(this);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 结束父类的拖动状态但不做惯性滑动，再吸附到展开或收起的位置
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                // The copy came from obtain, so it is recycled once used.
                cancel.recycle();
                changeScrollX();
                // Returning true consumes the release, so the parent's own release handling, which
                // would start a fling, never runs.
                return true;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void changeScrollX() {
        // Opens when scrolled at least half the menu: with a 300 menu, a release at 150 opens and
        // at 149 closes.
        if (mMenuWidth > 0 && getScrollX() >= mMenuWidth / 2) {
            slideTo(mMenuWidth);
            if (!isOpen) {
                isOpen = true;
                if (mListener != null) {
                    mListener.onMenuIsOpen(this);
                }
            }
        } else {
            closeMenu();
        }
    }

    /**
     * 收起菜单
     */
    public void closeMenu() {
        // Does not notify the listener and can be called on any row, including one already closed.
        isOpen = false;
        slideTo(0);
    }

    /**
     * 平滑滚动到 x；未显示在窗口中（如刚复用的列表行）时直接跳到 x
     */
    private void slideTo(int x) {
        cancelAnimation();
        // Already at x: nothing to animate.
        if (getScrollX() == x) {
            return;
        }
        if (getWindowToken() == null) {
            scrollTo(x, 0);
            return;
        }
        mAnimator = ValueAnimator.ofInt(getScrollX(), x);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame scrolls directly, moving from the starting scroll to x over 200 ms.
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        mAnimator.start();
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            // Cancelling leaves the scroll wherever the last frame put it.
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    /**
     * onDownOrMove fires on down, possibly twice since both the intercept and touch paths report
     * it, and on every move. onMenuIsOpen fires only when the row goes from closed to open.
     */
    public interface IonSlidingButtonListener {
        void onMenuIsOpen(View view);

        void onDownOrMove(LeftSlideView leftSlideView);
    }
}
