/*
 * Circular image view. onDraw clips the normal image drawing to the largest centered circle, then
 * strokes a border ring on top. Callers change the ring's color through setBorderColor. The border
 * is 2dp, converted to pixels from the screen density at construction.
 */
package dr.warwings2.baek.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片裁成圆形并带一圈边框（黄色表示新账号，白色表示已查看）
 */
public class ImageViewPlus extends ImageView {
    public static final int COLOR_YELLOW = 0xFFFFC400;
    public static final int COLOR_WHITE = 0xFFFFFFFF;

    private static final float BORDER_WIDTH_DP = 2f;

    private Paint mBorderPaint;
    private Path mClipPath;
    private int mBorderColor = COLOR_WHITE;
    private float mBorderWidth;

    public ImageViewPlus(Context context) {
        super(context);
        init(context);
    }

    public ImageViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageViewPlus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // At density 3 the border is 6 pixels wide.
        mBorderWidth = BORDER_WIDTH_DP * context.getResources().getDisplayMetrics().density;
        mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(mBorderWidth);
        mBorderPaint.setColor(mBorderColor);
        mClipPath = new Path();
    }

    public void setBorderColor(int color) {
        mBorderColor = color;
        if (mBorderPaint != null) {
            mBorderPaint.setColor(color);
        }
        // invalidate redraws the view so the new color shows at once.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0 || mBorderPaint == null) {
            return;
        }
        float cx = width / 2f;
        float cy = height / 2f;
        // The radius comes from the shorter side. A 120x80 view gets radius 40 centered at
        // (60,40), and with a 6-pixel border the ring is stroked at radius 37, covering 34 to 40.
        float radius = Math.min(width, height) / 2f;
        // Without a drawable, only the border ring is drawn.
        if (getDrawable() != null) {
            // 图片只画在圆内
            mClipPath.reset();
            mClipPath.addCircle(cx, cy, radius, Path.Direction.CW);
            // Saving and restoring limits the clip to the image, so the border is drawn unclipped
            // afterwards.
            int save = canvas.save();
            canvas.clipPath(mClipPath);
            super.onDraw(canvas);
            canvas.restoreToCount(save);
        }
        // 边框画在圆的内侧
        canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
    }
}
