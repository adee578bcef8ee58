/*
 * Four-digit numeric PIN field that draws its own display instead of the text: an underline per
 * slot and a filled dot per digit entered. A length filter caps input at four digits, and every
 * text change redraws. Completion is reported to a listener registered through the
 * setComparePassword overload that takes a listener. cleanPsd empties the field for another try.
 */
package dr.warwings2.baek.common.MyView.EditView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 4 位数字密码输入框：每位一条底线，已输入的位显示圆点。
 * 输完第 4 位时：未设置对比密码 -> inputFinished；设置了 -> 相同 onEqual，不同 onDifference。
 */
public class PayPsdInputView extends EditText {
    private static final int MAX_COUNT = 4;

    private Paint mDotPaint;
    private Paint mBottomLinePaint;
    private String mComparePassword;
    private onPasswordListener mListener;

    public PayPsdInputView(Context context) {
        super(context);
        init(context);
    }

    public PayPsdInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PayPsdInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDotPaint.setStyle(Paint.Style.FILL);
        mDotPaint.setColor(Color.WHITE);
        mBottomLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBottomLinePaint.setStyle(Paint.Style.FILL);
        mBottomLinePaint.setStrokeWidth(2 * density);
        mBottomLinePaint.setColor(Color.WHITE);

        // The number class with the password variation brings up a numeric keypad, and the length
        // filter caps the text at 4 characters.
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_COUNT)});
        setCursorVisible(false);
        setLongClickable(false);
        // Hiding the cursor, blocking long press and removing the background leave only the drawn
        // slots visible, with no copy and paste menu.
        setBackground(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 不调用 super：输入的数字不显示，只画底线和圆点
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0 || mDotPaint == null) {
            return;
        }
        // For a 400x100 view, each slot is 100 wide, lines run from 12.5 to 87.5 within a slot,
        // and dots have radius 100/6, about 16.7.
        float slot = width * 1f / MAX_COUNT;
        float gap = slot / 8f;
        // The line sits one stroke width above the bottom edge, so the thick stroke is not cut
        // off.
        float lineY = height - mBottomLinePaint.getStrokeWidth();
        float radius = Math.min(slot, height) / 6f;
        int length = getText() == null ? 0 : getText().length();
        for (int i = 0; i < MAX_COUNT; i++) {
            float left = i * slot;
            canvas.drawLine(left + gap, lineY, left + slot - gap, lineY, mBottomLinePaint);
            if (i < length) {
                canvas.drawCircle(left + slot / 2f, height / 2f, radius, mDotPaint);
            }
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (text == null) {
            return;
        }
        invalidate();
        // 父类构造时也会调用，此时监听尚未设置
        if (mListener != null && text.length() == MAX_COUNT) {
            String psd = text.toString();
            // With compare password "1234", entering 1234 calls onEqual("1234"), while 1243 calls
            // onDifference("1234", "1243").
            if (TextUtils.isEmpty(mComparePassword)) {
                mListener.inputFinished(psd);
            } else if (mComparePassword.equals(psd)) {
                mListener.onEqual(psd);
            } else {
                mListener.onDifference(mComparePassword, psd);
            }
        }
    }

    /**
     * 设置底线颜色（输入错误时为红色）
     */
    public void setBottomLinePaint(int color) {
        if (mBottomLinePaint != null) {
            mBottomLinePaint.setColor(color);
        }
        invalidate();
    }

    /**
     * 清空已输入的密码
     */
    public void cleanPsd() {
        // Clearing runs onTextChanged with length 0, which redraws with no dots and does not
        // notify the listener.
        setText("");
    }

    /**
     * 设置对比密码（第二次输入时与之比较），为空则不比较
     */
    public void setComparePassword(String comparePassword) {
        mComparePassword = comparePassword;
    }

    /**
     * This overload registers the listener; without it, a completed entry is not reported.
     */
    public void setComparePassword(onPasswordListener listener) {
        mListener = listener;
    }

    /**
     * onDifference receives the compare password first and the new entry second.
     */
    public interface onPasswordListener {
        void onDifference(String oldPsd, String newPsd);

        void onEqual(String psd);

        void inputFinished(String inputPsd);
    }
}
