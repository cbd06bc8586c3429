package com.telnodor.pinlock.util;

public abstract class AppLock {

    public final static String EXTRA_PIN = "pin";
    public final static String EXTRA_TYPE = "type";
    public final static int DISABLE_PINLOCK = 1;
    public final static int CHANGE_PIN = 2;
    public final static int ENABLE_PINLOCK = 0;
    public final static int UNLOCK_PIN = 4;
    public final static int CONFIRM_PIN = 3;


    /**
     * Indicates if a passcode exists in the {@link AppLock}.
     *
     * @return true if a passcode exists
     */
    public abstract boolean isPasscodeSet();

    /**
     * Enable passcode lock.
     */
    public abstract void enable();

    /**
     * Disable passcode lock.
     */
    public abstract void disable();

    /**
     * Verifies is the given passcode is correct.
     *
     * @param passcode The passcode to test
     * @return true if the passcode is a match
     */
    public abstract boolean checkPasscode(String passcode);

    /**
     * Sets the passcode value.
     *
     * @param passcode The passcode to set
     * @return true if the passcode has been registered
     */
    public abstract boolean setPasscode(String passcode);
}
