/*
 * Holds the raw printer command bytes as shared static constants, with nested groups for text and
 * picture commands.
 */
package com.ixrelin.sdk.printer.constants;

/**
 * @Description: 打印机相关指令
 */

public class PrintCommand {

    /**
     * Each array is shared by every user of these constants, so callers must copy it rather than
     * write into it.
     */
    public static final byte[] initBytes = new byte[]{0x1B,0x40}; //初始化
    public static final byte nextLine = 0x0A; //换行
    public static final byte[] spaceRight = new byte[]{0x1B,0x20}; //打印从右向左平移一像点
    public static final byte[] position = new byte[]{0x1B,0x61}; //打印对齐位置

    public static final byte[] cutPaper = new byte[]{0x1B,0x69}; //切纸
    public static final byte[] paperStatus = new byte[]{0x1B, 0x76}; //获取纸状态

    /**
     * 文本类指令
     */
    public static class Text{
        public static final byte[] lineSpace = new byte[]{0x1B,0x33}; //设置行间距
        public static final byte[] fontSize = new byte[]{0x1B,0x21}; //设置字体大小
    }

    /**
     * 图片相关指令
     */
    public static class Picture{

    }
}
