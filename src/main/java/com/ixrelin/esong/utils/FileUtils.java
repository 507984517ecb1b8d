/*
 * Singleton wrapper around file-system and MediaStore helpers: it resolves and creates
 * directories, copies streams to files, reads files into memory, lists or deletes files that match
 * a FileFilter, and maps content URIs to paths. Several methods catch exceptions themselves and
 * signal failure through return values (false, "", null or a partial result) instead of throwing,
 * so callers must check those values. The helpers are independent and share no state beyond the
 * singleton instance.
 */
package com.ixrelin.esong.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
    private static FileUtils instance;

    private FileUtils() {
    }

    public static FileUtils getInstance() {
        if (null == instance) {
            synchronized (FileUtils.class) {
                if (null == instance) {
                    instance = new FileUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 外置储存是否可用
     *
     * @return
     */
    private boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();// 获取储存卡的状态
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * 获得app目录中的files路径
     *
     * @param context
     * @return
     */
    public String getAppFilesPath(Context context) {
        // Stays "" when external storage is not mounted, when getExternalFilesDir returns null, or
        // when it throws, so an empty string means there is no usable path.
        String filePath = "";

        if (isExternalStorageAvailable()) {
            try {
                File externalFile = context.getExternalFilesDir(null);
                if (null != externalFile) {
                    filePath = externalFile.getAbsolutePath();
                }
            } catch (Exception e) {
            }
        }

        return filePath;
    }

    /**
     * 获得某一级目录路径
     *
     * @param parentPath
     * @param foldername
     * @return
     */
    public String getFilePath(String parentPath, String foldername) {
        File file = new File(parentPath, foldername);
        // mkdirs also creates any missing parent folders; its result is not checked, so the
        // returned path may not exist if creation failed.
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * 从InputStream读取文件并输出到指定路径的文件中
     *
     * @param inputStream  输入流，成功时在方法内关闭
     * @param pathFileName 输出文件路径名
     * @return 输出文件是否成功创建并且完全写入
     */
    public boolean copyFile(InputStream inputStream, String pathFileName) {
        boolean ret = false;
        File file = new File(pathFileName);
        // Opening the stream creates or truncates the target file; on any failure ret stays false
        // and a partly written file may remain.
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {

            byte[] buffer = new byte[1024];
            int byteCount = 0;
            while ((byteCount = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, byteCount);
            }
            fileOutputStream.flush();
            inputStream.close();
            fileOutputStream.close();
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 检查路径是否存在
     *
     * @param path
     * @return
     */
    public boolean isFileExist(String path) {
        File file = new File(path);
        return file.exists();
    }

    public boolean deleteSpFile(Context context, String spFileName) {
        // The shared preferences file path is built from the package name. A missing file counts
        // as success, so true means the file is absent afterwards.
        File spFile = new File("/data/data", context.getPackageName() + "/shared_prefs/" + spFileName);
        if (spFile.exists()) {
            return spFile.delete();
        }

        return true;
    }

    /**
     * uri转换成文件路径
     *
     * @param uri
     * @return 查询不到时返回 null，出错时返回空字符串
     */
    public String getRealPathFromURI(Context context, Uri uri) {
        String path = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};//将图片URI转换成存储路径

            // Android Q 限制存储访问权限 MediaStore.Images.Media.DATA不再赋值
            ContentResolver cr = context.getApplicationContext().getContentResolver();
            // If query returns null, moveToFirst throws and the catch returns ""; a found row
            // whose DATA column is null gives null.
            try (Cursor cursor = cr.query(uri, proj, null, null, null)) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndexOrThrow(proj[0]));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        return path;
    }

    /**
     * 创建文件路径
     *
     * @param pathName 文件夹的路径
     * @param fileName 文件的名称
     */
    public void createFile(String pathName, String fileName) {
        try {
            File file = new File(pathName + File.separator + fileName);
            // Missing folders are created first so that createNewFile can succeed; an existing
            // file is left as it is, not truncated.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<File> getFilesWithFilter(File parentDir, FileFilter fileFilter, boolean includeSub) {

        // Returns null when parentDir is missing or is not a directory, but an empty list for an
        // empty or unreadable directory.
        if (parentDir != null && parentDir.exists() && parentDir.isDirectory()) {
            List<File> result = new ArrayList<>();
            File files[] = parentDir.listFiles();
            if (files != null && files.length != 0) {
                for (File f : files) {
                    // A matching directory is added itself and, with includeSub, its matching
                    // contents follow it, so results come in depth-first pre-order.
                    if (fileFilter.accept(f)) {
                        result.add(f);
                    }

                    if (includeSub && f.isDirectory()) {
                        List<File> subResult = getFilesWithFilter(f, fileFilter, true);
                        result.addAll(subResult);
                    }
                }
            }

            return result;
        }
        return null;
    }

    public void deleteFilesWithFilter(File parentDir, FileFilter fileFilter) {

        if (parentDir != null && parentDir.exists() && parentDir.isDirectory()) {
            File files[] = parentDir.listFiles();
            if (files != null && files.length != 0) {
                for (File f : files) {
                    // Only regular files directly in parentDir are deleted; subdirectories are not
                    // entered, and failed deletions are ignored.
                    if (fileFilter.accept(f) && f.isFile()) {
                        f.delete();
                    }
                }
            }
        }
    }

    /**
     * 文件转换成byte
     *
     * @param path
     * @return
     */
    public byte[] fileToByte(String path) {
        // On a read error the bytes read so far are returned, and if the file cannot be opened the
        // result is an empty array, never null.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try (FileInputStream inputStream = new FileInputStream(path)) {
            byte[] b = new byte[1024];
            int n;
            while ((n = inputStream.read(b)) != -1) {
                outputStream.write(b, 0, n);
            }
            outputStream.close();
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outputStream.toByteArray();
    }

}
