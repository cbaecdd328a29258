/*
 * Maps each ad action to a fixed int code and back, so an action can travel as a plain int and be
 * rebuilt on the receiving side.
 */
package com.dorrarex.SDK;

/**
 * Ad actions reported through {@link Dorrarex#adEventReport}; the value crosses the binder.
 */
public enum ActionTypes {
    SHOW(1), CLICK(2), CLOSE(3), SHARE(4);

    private final int value;

    ActionTypes(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Searches the four constants in turn; a value outside 1 to 4, such as 0 or 5, throws instead
     * of returning null.
     */
    public static ActionTypes fromValue(int value) {
        for (ActionTypes type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        throw new IllegalArgumentException("unknown action type " + value);
    }
}
