/*
 * Maps each alignment to the numeric argument sent in the printer's alignment command.
 */
package com.ixrelin.sdk.printer.constants;

/**
 * @Description: 打印对齐位置，value 为 ESC a n 指令的参数 n
 */
public enum PrintPosition {

    /**
     * 靠左
     */
    LEFT(0),

    /**
     * 居中
     */
    CENTER(1),

    /**
     * 靠右
     */
    RIGHT(2);

    private final int value;

    PrintPosition(int value) {
        this.value = value;
    }

    /**
     * Returns 0, 1 or 2, which is written directly into the command bytes.
     */
    public int getValue() {
        return value;
    }
}
