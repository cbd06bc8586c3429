/*
 * Lays out a numeric keypad as a vertical stack of horizontal rows of Buttons, all built in the
 * constructor from the ROWS table. Each button carries its KeyboardButtonEnum as its tag, and
 * every click goes through onClick, which reads the tag back and hands it to the single registered
 * listener. That listener must be set before any key is pressed, because onClick calls it
 * directly.
 */
package com.telnodor.pinlock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telnodor.pinlock.R;
import com.telnodor.pinlock.enums.KeyboardButtonEnum;
import com.telnodor.pinlock.interfaces.KeyboardButtonClickedListener;

/**
 * The pin keypad: rows 1 2 3 / 4 5 6 / 7 8 9 / clear 0, built in code.
 */
public class KeyboardView extends LinearLayout implements View.OnClickListener {

    /**
     * Rows run from top to bottom. The last row holds only two keys, clear then 0, and the
     * constructor pads it out to three cells.
     */
    private static final KeyboardButtonEnum[][] ROWS = {
            {KeyboardButtonEnum.BUTTON_1, KeyboardButtonEnum.BUTTON_2, KeyboardButtonEnum.BUTTON_3},
            {KeyboardButtonEnum.BUTTON_4, KeyboardButtonEnum.BUTTON_5, KeyboardButtonEnum.BUTTON_6},
            {KeyboardButtonEnum.BUTTON_7, KeyboardButtonEnum.BUTTON_8, KeyboardButtonEnum.BUTTON_9},
            {KeyboardButtonEnum.BUTTON_CLEAR, KeyboardButtonEnum.BUTTON_0}
    };

    /**
     * Holds one listener at a time; each call to the setter replaces it.
     */
    private KeyboardButtonClickedListener mKeyboardButtonClickedListener;

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        for (KeyboardButtonEnum[] keys : ROWS) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(HORIZONTAL);
            // Keys with different text sizes stay level.
            row.setBaselineAligned(false);
            for (KeyboardButtonEnum key : keys) {
                Button button = new Button(context);
                // The clear key shows a string resource at the default text size, while digit keys
                // show their value at 22sp.
                if (key == KeyboardButtonEnum.BUTTON_CLEAR) {
                    button.setText(R.string.pin_code_clear);
                } else {
                    button.setText(String.valueOf(key.getButtonValue()));
                    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                }
                // onClick reads the key back from this tag, and the same tag lets a key's button
                // be found with findViewWithTag.
                button.setTag(key);
                button.setOnClickListener(this);
                // A width of 0 with weight 1 splits each row evenly, so three cells each take a
                // third of its width.
                row.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            // An empty cell keeps the last row's keys under the columns above.
            if (keys.length < 3) {
                // For the row {CLEAR, 0}, length 2 adds a blank third cell, so 0 sits in the
                // middle column under 8 instead of each key stretching across half the row.
                row.addView(new View(context), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Sets the listener told about every key click.
     */
    public void setKeyboardButtonClickedListener(KeyboardButtonClickedListener keyboardButtonClickedListener) {
        mKeyboardButtonClickedListener = keyboardButtonClickedListener;
    }

    @Override
    public void onClick(View v) {
        // The cast holds because this view is the click listener only of buttons the constructor
        // tagged with their enum key.
        mKeyboardButtonClickedListener.onKeyboardClick((KeyboardButtonEnum) v.getTag());
    }
}
