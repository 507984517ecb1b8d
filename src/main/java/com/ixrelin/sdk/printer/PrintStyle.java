/*
 * Collects printer style commands into one byte buffer in the order they are called; getStyleData
 * returns the bytes written so far.
 */
package com.ixrelin.sdk.printer;

import com.ixrelin.sdk.printer.constants.PrintCommand;
import com.ixrelin.sdk.printer.constants.PrintPosition;

import java.io.ByteArrayOutputStream;

/**
 * 打印样式
 **/
public class PrintStyle {

    private ByteArrayOutputStream styleStream;

    public PrintStyle() {
        styleStream = new ByteArrayOutputStream();
    }

    /**
     * 字体大小
     */
    public void textFontSize(int size) {
        styleStream.write(PrintCommand.Text.fontSize, 0, PrintCommand.Text.fontSize.length);
        // ByteArrayOutputStream.write(int) keeps only the low 8 bits, so each parameter must fit
        // in one byte; for example, 300 is written as 44.
        styleStream.write(size);
    }


    /**
     * 行距
     */
    public void lineSpace(int space) {
        styleStream.write(PrintCommand.Text.lineSpace, 0, PrintCommand.Text.lineSpace.length);
        styleStream.write(space);
    }

    /**
     * 换行
     */
    public void nextLine() {
        styleStream.write('\n');
    }


    /**
     * 内容靠左 、居中 、靠右
     */
    public void contentPosition(PrintPosition position) {
        // A null position writes nothing, not even the command prefix.
        if (position == null) {
            return;
        }
        styleStream.write(PrintCommand.position, 0, PrintCommand.position.length);
        styleStream.write(position.getValue());
    }


    /**
     * 设置右边距
     */
    public void spaceRight(int num) {
        styleStream.write(PrintCommand.spaceRight, 0, PrintCommand.spaceRight.length);
        styleStream.write(num);
    }


    /**
     * 切纸
     */
    public void cutPaper() {
        styleStream.write(PrintCommand.cutPaper, 0, PrintCommand.cutPaper.length);
    }

    public byte[] getStyleData() {
        // Returns a copy; the buffer is not cleared, so later calls add to what was already
        // written.
        return styleStream.toByteArray();
    }
}
