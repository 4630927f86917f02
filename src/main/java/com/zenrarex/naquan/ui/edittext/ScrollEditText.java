package com.zenrarex.naquan.ui.edittext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText placed inside a ScrollView. While its own text can scroll, it keeps the parent from
 * taking the touch, so a drag scrolls the text instead of the page.
 */
public class ScrollEditText extends EditText {

    public ScrollEditText(Context context) {
        super(context);
    }

    public ScrollEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (canVerticalScroll()) {
            // Released again when the gesture ends, so the page scrolls normally on the next one.
            if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                getParent().requestDisallowInterceptTouchEvent(false);
            } else {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * True when the laid-out text is taller than the space inside the paddings.
     */
    private boolean canVerticalScroll() {
        if (getLayout() == null) {
            return false;
        }
        int scrollRange = getLayout().getHeight();
        int visibleHeight = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        return scrollRange - visibleHeight > 0;
    }
}
