/*
 * Static helpers for a logging SDK: they pick today's log file with size-based rollover, merge log
 * files into a zip archive and then delete them, and build device, network, launcher-app and time
 * strings for log content. getLogFile lists the log directory for names that start with a
 * base-ext-date prefix, reuses the highest index, and moves to the next index once that file
 * passes the size limit. zipFileListAndDelete copies an existing archive into temp.zip and appends
 * the sources through ZipFiles, which uses checkName to rename entries whose names are already
 * taken. It then swaps temp.zip in for the old archive and removes the sources. The class has no
 * fields, so calls share nothing but the file system.
 */
package com.ixrelin.restructure.sdk.logs.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.ixrelin.restructure.sdk.logs.constant.LogConstant;
import com.ixrelin.restructure.sdk.logs.entity.enums.LogType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ISSLogUtil {

    /**
     * A new SimpleDateFormat is built on every call, so no formatter instance is shared between
     * threads.
     */
    public static String getCurLogTime(String dataFormat) {
        SimpleDateFormat format = new SimpleDateFormat(dataFormat);
        return format.format(new Date());
    }

    /**
     * The name is built as baseName, separator, ext, separator, the file-format date, separator,
     * index and the file type. For base app and ext crash, the third file of the day is app,
     * crash, date and 2 joined by the separator, followed by the file type.
     */
    public static File getLogFile(String path, String baseName, String ext)
        throws IOException {
        File dir = new File(path);
        // Missing directories are created so that the listing and createNewFile below have a
        // directory to work in.
        if (dir.exists() == false) {
            dir.mkdirs();
        }

        String sDate = getCurLogTime(LogConstant.TIME_FORMAT_FILE);

        final StringBuffer finalFileName = new StringBuffer();
        finalFileName.append(baseName);
        finalFileName.append(LogConstant.FLAG_LOG_FILE_SEPARATOR);
        finalFileName.append(ext);
        finalFileName.append(LogConstant.FLAG_LOG_FILE_SEPARATOR);
        finalFileName.append(sDate);

        // A name is accepted only when it starts with the base-ext-date prefix, so files from
        // other days or other bases are ignored.
        String[] listFiles = dir.list(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {
                if ((name.contains(finalFileName)
                    && (name.indexOf(finalFileName.toString()) == 0))) {
                    return true;
                }
                return false;
            }
        });
        // Arrays.asList gives a fixed-size view backed by the array, which Collections.sort can
        // reorder in place.
        List<String> listfileList = Arrays.asList(listFiles);

        File temFile = null;

        int size = listfileList.size();

        if (size > 0) {
            Collections.sort(listfileList, new Comparator<String>() {
                @Override
                public int compare(String name1, String name2) {
                    // Names differ only in the index, so a shorter name has the lower index.
                    return name1.length() != name2.length() ? name1.length() - name2.length() : name1.compareTo(name2);
                }
            });
            // After an ascending sort by index, the last name is taken as the current file.
            temFile = new File(path, listfileList.get(listfileList.size() - 1));
        }

        File file = null;
        if (temFile != null) {
            // If the newest file is over the limit, the new index is the count of matching files.
            // With indexes 0 to 2 present, size is 3 and the new file gets index 3. Otherwise the
            // newest file is reused as is.
            if (temFile.length() > LogConstant.LOG_FILE_MAX_LENGHT) {
                finalFileName.append(LogConstant.FLAG_LOG_FILE_SEPARATOR);
                finalFileName.append(listfileList.size());
                finalFileName.append(LogConstant.LOG_FILE_NAME_TYPE);
            } else {
                file = temFile;
            }
        } else if ((temFile == null) || (size == 0)) {
            finalFileName.append(LogConstant.FLAG_LOG_FILE_SEPARATOR);
            finalFileName.append(0);
            finalFileName.append(LogConstant.LOG_FILE_NAME_TYPE);
        }

        if (file == null) {
            file = new File(path, finalFileName.toString());
        }
        // The file is created here so that the caller receives a file that exists on disk, even if
        // it is still empty.
        if (file.exists() == false) {
            file.createNewFile();
        }

        return file;
    }

    /**
     * Merges files into the zip at zipFilePath, then deletes the sources. The old archive's
     * entries are copied into temp.zip in dir, and the files are appended there. temp.zip replaces
     * the archive only if it is non-empty. Any exception closes the output and returns false
     * before the sources are deleted.
     */
    public static boolean zipFileListAndDelete(final String zipFilePath,
        File[] files, File dir) {
        ZipOutputStream newOutputStream = null;
        try {

            // The old archive is found by exact match on the last path segment of zipFilePath, so
            // at most one file in dir can match.
            File[] oldZips = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.equals(
                        zipFilePath.substring(zipFilePath.lastIndexOf("/") + 1,
                            zipFilePath.length()));
                }
            });

            // temp.zip is opened before it is known whether an old archive exists. In the branch
            // without one, this stream is closed and an empty temp.zip is left behind; it is
            // deleted further down.
            FileOutputStream tempOutputStream = new FileOutputStream(dir.getPath() + "/temp.zip");
            newOutputStream = new ZipOutputStream(tempOutputStream);
            ArrayList<String> fileNames = new ArrayList<String>();


            if ((oldZips != null) && (oldZips.length > 0)) {
                //唯一
                ZipFile zipFile = new ZipFile(zipFilePath);
                // Each copied entry name is recorded so that a later source file with the same
                // name is renamed by checkName.
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    Log.v("copy: ", entry.getName());
                    fileNames.add(entry.getName());
                    // Reusing the old entry keeps its name and metadata in the new archive. Its
                    // compressed size is cleared, since the data is deflated anew.
                    entry.setCompressedSize(-1);
                    newOutputStream.putNextEntry(entry);
                    copy(zipFile.getInputStream(entry), newOutputStream);
                }
                // putNextEntry closes the previous entry by itself, so only the last copied entry
                // needs an explicit closeEntry.
                newOutputStream.closeEntry();
                // Closing the zip file also closes the entry streams it handed out.
                zipFile.close();
            } else {
                //先进入这里
                tempOutputStream.close();
                // Without an old archive the sources are written straight into zipFilePath, and no
                // swap is needed.
                newOutputStream = new ZipOutputStream(
                    new FileOutputStream(zipFilePath));
            }

            // Each source is handed to ZipFiles with the shared name list; a directory source is
            // added together with its whole tree.
            if ((files != null) && (files.length > 0)) {
                for (File sourceFile : files) {
                    ZipFiles(sourceFile.getPath(), newOutputStream, fileNames);
                }
            }

            // finish writes the zip central directory; close then releases the underlying file
            // stream.
            newOutputStream.finish();
            newOutputStream.close();

            // temp.zip is listed again so its size can be checked. It holds data only when an old
            // archive was copied into it.
            File[] newZips = dir.listFiles(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String name) {
                    return (name.equals("temp.zip"));
                }
            });

            boolean ifZipSourceFile = false;
            for (File file : newZips) {
                if (file.length() > 0) {
                    ifZipSourceFile = true;
                }
            }
            
            // The swap needs exactly one old archive and one non-empty temp.zip. The old archive
            // is deleted first so that renameTo can take its name.
            if ((oldZips != null) && (oldZips.length == 1)
                && (newZips != null) && (newZips.length == 1)
                && ifZipSourceFile == true) {
                for (File file : oldZips) {
                    if (file.exists()) {
                        file.delete();
                    }
                }

                for (File file : newZips) {
                    file.renameTo(new File(zipFilePath));
                }
            }

            //删除空的temp文件。
            if ((newZips != null) && (newZips.length == 1)) {
                for (File file : newZips) {
                    // An empty temp.zip comes from the branch with no old archive, where the data
                    // went directly to zipFilePath.
                    if (file.exists() && file.length() == 0) {
                        file.delete();
                    }
                }
            }

            //删除原日志文件
            if ((files != null) && (files.length > 0)) {
                // Sources are reached here only when no exception was thrown, so they are removed
                // only after the archive has been written.
                for (File file : files) {
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        } catch (Exception ex) {
            Log.v("LogException", ex.toString());
            if (newOutputStream != null) {
                try {
                    newOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        return true;
    }

    /**
     * The stream is read in 4096-byte chunks until read returns -1. Neither stream is closed here;
     * the caller owns both.
     */
    public static void copy(InputStream is, OutputStream os) throws IOException {
        byte[] buf = new byte[4096];
        int i;
        while ((i = is.read(buf)) != -1) {
            os.write(buf, 0, i);
        }
    }

    /**
     * If the name is taken, the single character before the first dot is read as a number,
     * increased by one, and the name is rebuilt with a .log ending; this repeats until a free name
     * is found. With app_0.log and app_1.log taken, app_0.log becomes app_1.log and then
     * app_2.log. A non-digit in that position throws NumberFormatException, which
     * zipFileListAndDelete turns into a false result.
     */
    private static String checkName(ArrayList<String> fileNames, String name) {
        String fileName = name;
        if (fileNames.contains(fileName)) {
            int nextIndex = Integer.valueOf(fileName.substring(fileName.indexOf(".") - 1, fileName.indexOf("."))) + 1;
            fileName = fileName.substring(0, fileName.indexOf(".") - 1) + String.valueOf(nextIndex) + ".log";
            return checkName(fileNames, fileName);
        } else {
            return fileName;
        }

    }

    /**
     * Adds a file, or a directory tree recursively, to the stream. IO errors are printed and
     * thrown on, so the caller keeps the source files.
     */
    private static void ZipFiles(String path, ZipOutputStream zipOutputSteam,
        ArrayList<String> fileNames) throws IOException {
        // A null stream makes the call a no-op, and the name is not recorded.
        if (zipOutputSteam == null) {
            return;
        }
        FileInputStream inputStream = null;
        String entryName;
        try {
            File file = new File(path);
            if (file.isFile()) {
                // Names are only checked for clashes once an old archive or an earlier file
                // supplied entries. Each chosen name is recorded.
                if (fileNames.size() > 0) {
                    entryName = checkName(fileNames, file.getName());
                } else {
                    // The first file ever added uses the last path segment of its path as the
                    // entry name, with no clash check.
                    entryName = path
                        .substring(path.lastIndexOf("/") + 1, path.length());
                }
                fileNames.add(entryName);

                ZipEntry zipEntry = new ZipEntry(entryName);
                inputStream = new FileInputStream(file);
                zipOutputSteam.putNextEntry(zipEntry);

                int len;
                byte[] buffer = new byte[4096];

                while ((len = inputStream.read(buffer)) != -1) {
                    zipOutputSteam.write(buffer, 0, len);
                }
                zipOutputSteam.closeEntry();
            } else {
                String fileList[] = file.list();
                // An empty directory is stored as one entry whose name is its path plus a
                // separator, which marks it as a directory inside the zip.
                if (fileList.length <= 0) {
                    zipOutputSteam
                        .putNextEntry(new ZipEntry(path + File.separator));
                    zipOutputSteam.closeEntry();
                }
                for (int i = 0; i < fileList.length; i++) {
                    // Children are added recursively with the same name list, so clash renaming
                    // covers the whole tree.
                    ZipFiles(path + File.separator + fileList[i],
                        zipOutputSteam, fileNames);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // The current file's stream is closed on success and on failure. Close errors are only
            // printed, so the original exception still propagates.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Returns the package names of all activities that handle MAIN with the LAUNCHER category. An
     * app with several launcher activities appears once for each of them.
     */
    public static String getAppPackages(Context context) {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> appList = packageManager.queryIntentActivities(mainIntent, 0);

        // A null list from the package manager gives an empty string.
        if (appList == null) {
            return "";
        }
        String[] array = new String[appList.size()];

        for (int i = 0; i < appList.size(); i++) {
            array[i] = appList.get(i).activityInfo.packageName;
        }

        String result = Arrays.toString(array);

        // Arrays.toString gives a value such as "[a, b]", and stripping the first and last
        // characters leaves "a, b". An empty list gives "[]", which becomes the empty string.
        return result.substring(1, result.length() - 1);
    }

    /**
     * 得到设备的信息.
     *
     * @param context
     *            the context
     * @return the mobile info
     */
    public static String getDeviceInfo(Context context) {
        // The fields are joined with commas in a fixed order, followed by a trailing comma and a
        // newline. Any exception, such as a SecurityException from the telephony calls, leaves the
        // result as the empty string.
        String info = "";
        try {
            String androidVersion = "Android:" + android.os.Build.VERSION.RELEASE;
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imeiNumber = tm.getDeviceId();
            String imsi = tm.getSubscriberId();

            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String macAdd ="";
            // The MAC field stays empty when the Wi-Fi service or its connection info is null.
            if (wifiManager !=null && wifiManager.getConnectionInfo()!= null) {
                macAdd = wifiManager.getConnectionInfo().getMacAddress();
            }

            // Build.DEVICE is the device code name; here it is stored under the name model.
            String model = android.os.Build.DEVICE;

            String serial =  android.os.Build.SERIAL;

            // From API 28 on, Build.getSerial is tried. If it throws, the value read from
            // Build.SERIAL above is kept.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                try {
                    serial = android.os.Build.getSerial();
                } catch (Exception e) {
                    
                }
            }
            String fingerprint = android.os.Build.FINGERPRINT;
            String operator = tm.getNetworkOperatorName();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics ();
			display.getMetrics(dm);
			int width = dm.widthPixels;
			int height = dm.heightPixels;
			// A 1080 by 1920 display gives "1080*1920".
			String dis = String.valueOf(width)+"*"+String.valueOf(height)    ;
            StringBuffer sb = new StringBuffer();
            sb.append(androidVersion).append(",")
                    .append(imeiNumber).append(",")
                    .append(imsi).append(",")
                    .append(macAdd).append(",")
                    .append(model).append(",")
                    .append(serial).append(",")
                    .append(fingerprint).append(",")
                    .append(dis).append(",")
                    .append(operator).append(",")
                    .append("\n");
            info = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * 获取Android手机的网络类型
     *
     * @param context android.content.Context
     * @return 返回的网络类型有：2g 3g 4g wifi 等，未知时为 unknow
     */
    public static String getNetTypeName(Context context) {
        // Starts as "unknow", which is kept when there is no connectivity service, no active
        // network, an unlisted mobile subtype, or an exception.
        String networkTypeStr = "unknow";
        try {
            NetworkInfo mActiveNetInfo; // 表示一个活动的网络
            ConnectivityManager connMgr = (ConnectivityManager)context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr != null) {
                mActiveNetInfo = connMgr.getActiveNetworkInfo(); // 获取活动网络连接信息
                if (mActiveNetInfo != null) {
                    // 判断是否为移动网络
                    if (mActiveNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        switch (mActiveNetInfo.getSubtype()) {
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                                networkTypeStr = "2g";
                                break;    // 电信的2g
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                                networkTypeStr = "2g";
                                break;    // 移动,联通2g
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                                networkTypeStr = "2g";
                                break;      //2g
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                networkTypeStr = "3g";
                                break;    // 电信3g (特别：network_type_evdo_a为移动3g)
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                networkTypeStr = "3g";
                                break;      // 电信3g (特别：network_type_evdo_a为移动3g)
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                networkTypeStr = "3g";
                                break;      //3g
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                                networkTypeStr = "2g";
                                break;      // 移动,联通2g
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                                networkTypeStr = "3g";
                                break;      //移动,联通3g
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                                networkTypeStr = "3g";
                                break;      //3g
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                                networkTypeStr = "3g";
                                break;      //移动,联通3g
                            case TelephonyManager.NETWORK_TYPE_IDEN:
                                networkTypeStr = "2g";
                                break;      //联通2g
                            case TelephonyManager.NETWORK_TYPE_LTE:
                                networkTypeStr = "4g";
                                break;      //4g
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                                networkTypeStr = "3g";
                                break;      //3g
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                                networkTypeStr = "3g";
                                break;      //3g
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                                networkTypeStr = "3g";
                                break;      //3g
                            // Any mobile subtype not listed above leaves the result as "unknow".
                            default:
                                break;
                        }
                    } else if (mActiveNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        networkTypeStr = "wifi";
                    } else {
                        // Network types other than mobile and Wi-Fi report the system's own type
                        // name for that network.
                        networkTypeStr = mActiveNetInfo.getTypeName();
                    }
                } else {
                    networkTypeStr = "unknow";
                }
            } else {
                networkTypeStr = "unknow";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return networkTypeStr;
    }

    /**
     * 获取当前线程的线程名.
     *
     * @return the cur thread name
     */
    public static String getCurThreadName() {
        return Thread.currentThread().getName();
    }

    public static String getFileDirByType(String logType) {
        // A null or empty type falls back to the offline log type's value.
        if (TextUtils.isEmpty(logType)) {
            logType = LogType.LOG_OFFLINE.value();
        }

        String fullFilePath = "";
        // When external storage is mounted, the path is rooted at its directory. Otherwise the
        // path starts directly with the log path constant.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            fullFilePath = Environment.getExternalStorageDirectory().getPath();
        }
        // The result ends with a separator so that callers can append a file name directly.
        fullFilePath += LogConstant.PATH_FILE_LOG + File.separator + logType + File.separator;

        return fullFilePath;
    }

    /**
     * 把String中的时间字符串转化成Long型的时间值
     *
     * @param sDate
     *            String型
     * @return 成功返回Time； 失败返回0
     */
    public static long string2Long(String sDate) {
        // Null or empty input returns 0 without any parsing.
        if(TextUtils.isEmpty(sDate))
            return 0l;
        // The pattern is parsed in the default time zone, and the result is epoch milliseconds.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long times = 0;
        try {
            Date d = df.parse(sDate);
            times = d.getTime();
        } catch (ParseException e) {
            // Text that does not match the pattern also returns 0, so callers get the same value
            // for empty input and for input that cannot be parsed.
            e.printStackTrace();
        }
        return times;
    }
}
