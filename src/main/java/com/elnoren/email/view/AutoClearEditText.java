/*
 * Puts a tap-to-clear icon in the right compound-drawable slot, shown only while the field holds
 * text. The constructor registers the view as its own TextWatcher and runs afterTextChanged once,
 * so text set from XML gets the icon too. Each later edit re-runs it, and onTouchEvent checks that
 * slot to decide whether a tap hit the icon.
 */
package com.elnoren.email.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * Search field with a clear mark at its end while it holds text; tapping the mark empties it.
 */
public class AutoClearEditText extends EditText implements TextWatcher {

    private final Drawable clearDrawable;

    public AutoClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearDrawable = getResources().getDrawable(com.elnoren.email.R.drawable.email_search_clear);
        // setCompoundDrawables draws with the bounds it is given, so they are set once here to the
        // icon's natural size.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        addTextChangedListener(this);
        afterTextChanged(getText());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Slot 2 is the right drawable. A release counts only while the icon is shown and x falls
        // in the total right padding, which includes the icon. For example, with width 300 and
        // right padding 48, x must be at least 252.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingRight()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        Drawable[] drawables = getCompoundDrawables();
        // The other three drawables are passed back unchanged, so only the end icon toggles.
        setCompoundDrawables(drawables[0], drawables[1], s.length() > 0 ? clearDrawable : null, drawables[3]);
    }
}
