/*
 * Shows a drawable fitted and centred in the view through an image matrix, and lets the user
 * pinch-zoom it, double-tap to zoom in or out, and drag it while zoomed. Every gesture changes the
 * one shared mMatrix in the same order: scale or translate, then checkBorderAndCenter clamps it,
 * then setImageMatrix applies it. fitCenter rebuilds the matrix and mBaseScale whenever the
 * drawable or the view size changes, and cancels a running double-tap animation. onTouchEvent
 * passes each event to both detectors and then decides whether the parent may intercept, working
 * with canScrollHorizontally so a ViewPager can take over once a zoomed image reaches its edge.
 */
package dr.warwings2.baek.common;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * 可缩放的图片：双指缩放、双击放大/还原、放大后拖动。
 * 图片按 fitCenter 显示；只有放大时才禁止父控件（ViewPager）拦截滑动，
 * 放大后拖到边缘时 ViewPager 仍可翻页。
 */
public class ZoomImageView extends ImageView {
    /**
     * Pinch zoom is capped at mBaseScale times this, so a base of 0.5 allows at most 2.0.
     */
    private static final float MAX_SCALE_TIMES = 4f;     // 相对初始缩放的最大倍数
    /**
     * A double tap zooms to mBaseScale times this, so a base of 0.5 zooms to 1.0.
     */
    private static final float DOUBLE_TAP_TIMES = 2f;    // 双击放大倍数

    /**
     * The only matrix the view draws with. It is created in init, so it is still null while the
     * ImageView constructor runs.
     */
    private Matrix mMatrix;
    /**
     * A buffer reused by getCurrentScale, so reading the scale allocates nothing.
     */
    private final float[] mValues = new float[9];
    /**
     * Set by fitCenter to the fitting ratio. It is the lower limit for every zoom and the
     * reference for isZoomed. For example, a 1080x1920 view showing a 2000x1000 drawable gives
     * min(0.54, 1.92) = 0.54.
     */
    private float mBaseScale = 1f;                        // 图片适配控件时的缩放
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    /**
     * Holds at most one double-tap animation. fitCenter and animateScaleTo cancel it before
     * changing the matrix.
     */
    private ValueAnimator mAnimator;
    /**
     * The x of the previous touch event, used in ACTION_MOVE to tell which way the finger moves
     * horizontally.
     */
    private float mLastX;

    public ZoomImageView(Context context) {
        super(context);
        init(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * This runs after the super constructor, so the matrix and the detectors exist before any
     * touch event or size change.
     */
    private void init(Context context) {
        mMatrix = new Matrix();
        // ImageView uses the image matrix only with the MATRIX scale type. The super call is used
        // in case this class overrides setScaleType.
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (getDrawable() == null) {
                    return true;
                }
                // The scale is read from MSCALE_X only. This works because every change here is a
                // uniform scale or a translation, never a rotation.
                float scale = getCurrentScale();
                float factor = detector.getScaleFactor();
                // 限制在 [初始缩放, 初始缩放 * 4] 之间
                float target = Math.max(mBaseScale, Math.min(scale * factor, mBaseScale * MAX_SCALE_TIMES));
                // Scaling by target/scale makes the result exactly target. For example, with a
                // base of 1, a current scale of 3 and a factor of 2, target is min(6, 4) = 4 and
                // the ratio is 4/3. Pinching below the base gives a ratio that returns the image
                // to the base.
                mMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                // Scaling around the focus point can pull an edge inside the view, so the image is
                // re-clamped before it is drawn.
                checkBorderAndCenter();
                setImageMatrix(mMatrix);
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (getDrawable() == null) {
                    return true;
                }
                // The 0.95 tolerance means any scale below 1.9 times base zooms to 2 times base at
                // the tapped point. Anything at or above that, including a 4x pinch, animates back
                // to base around the view centre. With a base of 0.5, a scale of 0.94 zooms in and
                // 0.96 zooms back out.
                if (getCurrentScale() < mBaseScale * DOUBLE_TAP_TIMES * 0.95f) {
                    animateScaleTo(mBaseScale * DOUBLE_TAP_TIMES, e.getX(), e.getY());
                } else {
                    animateScaleTo(mBaseScale, getWidth() / 2f, getHeight() / 2f);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Dragging happens only while zoomed and not during a pinch. Returning false
                // leaves the event unhandled by this listener.
                if (!isZoomed() || mScaleDetector.isInProgress()) {
                    return false;
                }
                // GestureDetector reports the distance as the previous position minus the current
                // one, so it is negated to move the image with the finger.
                mMatrix.postTranslate(-distanceX, -distanceY);
                checkBorderAndCenter();
                setImageMatrix(mMatrix);
                return true;
            }
        });
        // The view usually has zero size here, so this gives an identity matrix with base 1. The
        // real fit happens in onSizeChanged.
        fitCenter();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // 父类构造时也会调用，此时 mMatrix 尚未创建
        if (mMatrix != null) {
            fitCenter();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size refits from scratch, so any current zoom and pan is dropped.
        fitCenter();
    }

    /**
     * 图片等比缩放到控件内并居中
     */
    private void fitCenter() {
        if (mMatrix == null) {
            return;
        }
        // A running animation applies scale ratios relative to the current matrix. It must stop
        // before the reset, or it would keep scaling the freshly fitted image.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // The reset comes first, so with no drawable or no size the result is the identity matrix
        // with a base of 1.
        mMatrix.reset();
        Drawable d = getDrawable();
        int width = getWidth();
        int height = getHeight();
        // Drawables without an intrinsic size report zero or negative dimensions, which would
        // divide by zero or give a negative scale.
        if (d != null && width > 0 && height > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            int dw = d.getIntrinsicWidth();
            int dh = d.getIntrinsicHeight();
            float scale = Math.min(width * 1f / dw, height * 1f / dh);
            mMatrix.postScale(scale, scale);
            // This centres the scaled image. In the 1080x1920 example, dx = (1080 - 2000*0.54)/2 =
            // 0 and dy = (1920 - 540)/2 = 690.
            mMatrix.postTranslate((width - dw * scale) / 2f, (height - dh * scale) / 2f);
            mBaseScale = scale;
        } else {
            mBaseScale = 1f;
        }
        setImageMatrix(mMatrix);
    }

    private float getCurrentScale() {
        mMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    private boolean isZoomed() {
        // The 1% margin ignores float drift after animations settle back at the base. The null
        // check covers calls before init has run.
        return mMatrix != null && getCurrentScale() > mBaseScale * 1.01f;
    }

    /**
     * Maps the drawable's intrinsic bounds through the matrix into view coordinates. Without a
     * drawable it returns an empty rect at 0,0.
     */
    private RectF getMatrixRect() {
        RectF rect = new RectF();
        Drawable d = getDrawable();
        if (d != null) {
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mMatrix.mapRect(rect);
        }
        return rect;
    }

    /**
     * 放大时不留白边，比控件小的方向居中
     */
    private void checkBorderAndCenter() {
        RectF rect = getMatrixRect();
        int width = getWidth();
        int height = getHeight();
        float dx = 0;
        float dy = 0;
        // On an axis where the image covers the view, only a gap at one edge is closed. For
        // example, with left 100, right 1400 and width 1080, dx is -100.
        if (rect.width() >= width) {
            if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < width) {
                dx = width - rect.right;
            }
        } else {
            // On an axis where the image is smaller than the view, it is centred. For example,
            // 200..800 in a 1080 view gives dx = 540 - 800 + 300 = 40, which moves it to 240..840.
            dx = width / 2f - rect.right + rect.width() / 2f;
        }
        if (rect.height() >= height) {
            if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < height) {
                dy = height - rect.bottom;
            }
        } else {
            dy = height / 2f - rect.bottom + rect.height() / 2f;
        }
        // This only translates the matrix. Each caller then applies it with setImageMatrix.
        mMatrix.postTranslate(dx, dy);
    }

    private void animateScaleTo(final float targetScale, final float focusX, final float focusY) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // The animation runs on absolute scale values from the current scale to the target. It
        // does not run on ratios.
        mAnimator = ValueAnimator.ofFloat(getCurrentScale(), targetScale);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                float scale = getCurrentScale();
                // Each frame scales by the animated value divided by the current scale, so the
                // frame ends exactly at that value even after clamping translations. The focus
                // point stays fixed for the whole run.
                mMatrix.postScale(value / scale, value / scale, focusX, focusY);
                checkBorderAndCenter();
                setImageMatrix(mMatrix);
            }
        });
        mAnimator.start();
    }

    /**
     * ViewPager 通过此方法判断子控件能否横向滚动：放大且未到边缘时可以
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (!isZoomed()) {
            return false;
        }
        RectF rect = getMatrixRect();
        // A negative direction asks whether content is hidden past the left edge. The 0.5 px slack
        // absorbs float error after checkBorderAndCenter has pinned an edge at 0.
        if (direction < 0) {
            return rect.left < -0.5f;
        }
        // A positive direction asks whether content is hidden past the right edge, with the same
        // 0.5 px slack.
        return rect.right > getWidth() + 0.5f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a drawable, the view falls back to the default touch handling.
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // The scale detector goes first, so its isInProgress value is already current when the
        // gesture detector's onScroll checks it.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        ViewParent parent = getParent();
        if (parent != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mLastX = event.getX();
                    // At the start of a touch, the parent may intercept only if the image is not
                    // zoomed. This lets a ViewPager page through unzoomed images.
                    parent.requestDisallowInterceptTouchEvent(isZoomed());
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // 双指缩放时不让 ViewPager 翻页
                    parent.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getX() - mLastX;
                    mLastX = event.getX();
                    if (mScaleDetector.isInProgress() || event.getPointerCount() > 1) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    } else if (isZoomed()) {
                        // 已拖到边缘时交还给 ViewPager 翻页
                        parent.requestDisallowInterceptTouchEvent(dx == 0 || canScrollHorizontally(dx > 0 ? -1 : 1));
                    } else {
                        parent.requestDisallowInterceptTouchEvent(false);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    parent.requestDisallowInterceptTouchEvent(false);
                    break;
                default:
                    break;
            }
        }
        // Every event is consumed once a drawable is present, so the detectors see the whole
        // gesture.
        return true;
    }
}
