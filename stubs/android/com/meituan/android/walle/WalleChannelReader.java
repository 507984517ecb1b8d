/*
 * Stand-in for Walle (com.meituan.android.walle:library), which the registry does not serve:
 * reads the channel that Walle's packaging step writes into the installed APK. Walle stores it as
 * a JSON object ({"channel": ...}) under id 0x71777777 in the APK Signing Block, the block that
 * sits just before the ZIP central directory (APK Signature Scheme v2). An APK without that block
 * or entry, or one that can't be read, has no channel: the caller's default is returned.
 */
package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class WalleChannelReader {

    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final String CHANNEL_KEY = "channel";

    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final int EOCD_CD_OFFSET_FIELD = 16;
    private static final int EOCD_COMMENT_LENGTH_FIELD = 20;
    private static final int MAX_COMMENT_SIZE = 0xFFFF;

    private static final byte[] SIG_BLOCK_MAGIC = "APK Sig Block 42".getBytes(StandardCharsets.US_ASCII);
    /** Trailing block size field (8 bytes) plus the magic (16 bytes). */
    private static final int SIG_BLOCK_FOOTER_SIZE = 24;

    private WalleChannelReader() {
    }

    /**
     * @param defaultChannel returned when the APK carries no channel
     */
    public static String getChannel(Context context, String defaultChannel) {
        String sourceDir = context.getApplicationInfo().sourceDir;
        if (sourceDir == null) {
            return defaultChannel;
        }
        String channel = null;
        try {
            String json = readChannelBlock(new File(sourceDir));
            if (json != null) {
                channel = new JSONObject(json).optString(CHANNEL_KEY, null);
            }
        } catch (IOException | JSONException e) {
            channel = null;
        }
        return channel == null ? defaultChannel : channel;
    }

    /**
     * @return the UTF-8 text stored under the channel id, or null when the APK has none
     */
    private static String readChannelBlock(File apk) throws IOException {
        if (!apk.isFile()) {
            return null;
        }
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            long fileSize = file.length();
            if (fileSize < EOCD_MIN_SIZE) {
                return null;
            }
            // The end of central directory record ends the file, followed only by its comment.
            int tailSize = (int) Math.min(fileSize, EOCD_MIN_SIZE + MAX_COMMENT_SIZE);
            byte[] tail = new byte[tailSize];
            file.seek(fileSize - tailSize);
            file.readFully(tail);
            ByteBuffer tailBuffer = ByteBuffer.wrap(tail).order(ByteOrder.LITTLE_ENDIAN);
            int eocd = -1;
            for (int i = tailSize - EOCD_MIN_SIZE; i >= 0; i--) {
                if (tailBuffer.getInt(i) == EOCD_SIGNATURE
                        && i + EOCD_MIN_SIZE + (tailBuffer.getShort(i + EOCD_COMMENT_LENGTH_FIELD) & 0xFFFF) == tailSize) {
                    eocd = i;
                    break;
                }
            }
            if (eocd < 0) {
                return null;
            }
            long centralDirOffset = tailBuffer.getInt(eocd + EOCD_CD_OFFSET_FIELD) & 0xFFFFFFFFL;
            if (centralDirOffset < SIG_BLOCK_FOOTER_SIZE + 8) {
                return null;
            }

            // Signing block: size (8) | id-value pairs | size (8) | magic (16), ending at the
            // central directory. Both size fields count everything after the first one.
            byte[] footer = new byte[SIG_BLOCK_FOOTER_SIZE];
            file.seek(centralDirOffset - SIG_BLOCK_FOOTER_SIZE);
            file.readFully(footer);
            if (!Arrays.equals(Arrays.copyOfRange(footer, 8, SIG_BLOCK_FOOTER_SIZE), SIG_BLOCK_MAGIC)) {
                return null;
            }
            long blockSize = ByteBuffer.wrap(footer, 0, 8).order(ByteOrder.LITTLE_ENDIAN).getLong();
            long pairsSize = blockSize - SIG_BLOCK_FOOTER_SIZE;
            if (pairsSize < 0 || pairsSize > Integer.MAX_VALUE || blockSize + 8 > centralDirOffset) {
                return null;
            }
            byte[] pairs = new byte[(int) pairsSize];
            // The pairs start right after the leading size field.
            file.seek(centralDirOffset - blockSize);
            file.readFully(pairs);

            // Each pair: length (8, counting id and value) | id (4) | value.
            ByteBuffer pairsBuffer = ByteBuffer.wrap(pairs).order(ByteOrder.LITTLE_ENDIAN);
            while (pairsBuffer.remaining() >= 12) {
                long length = pairsBuffer.getLong();
                if (length < 4 || length > pairsBuffer.remaining()) {
                    return null;
                }
                int id = pairsBuffer.getInt();
                int valueSize = (int) (length - 4);
                if (id == CHANNEL_BLOCK_ID) {
                    return new String(pairs, pairsBuffer.position(), valueSize, StandardCharsets.UTF_8);
                }
                pairsBuffer.position(pairsBuffer.position() + valueSize);
            }
            return null;
        }
    }
}
