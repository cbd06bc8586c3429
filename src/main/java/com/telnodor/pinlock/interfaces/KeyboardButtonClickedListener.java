package com.telnodor.pinlock.interfaces;

import com.telnodor.pinlock.enums.KeyboardButtonEnum;

public interface KeyboardButtonClickedListener {

    /**
     * Gets the current button clicked.
     *
     * @param keyboardButtonEnum The {@link com.telnodor.pinlock.enums.KeyboardButtonEnum}
     *                           clicked
     */
    void onKeyboardClick(KeyboardButtonEnum keyboardButtonEnum);

    /**
     * Fired when the ripple animation ends.
     */
    void onRippleAnimationEnd();
}
