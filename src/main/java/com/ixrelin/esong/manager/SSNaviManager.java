/*
 * Checks a destination's latitude and longitude, then starts navigation in the installed Baidu or
 * Amap phone app, or shows a chooser dialog when both are installed. onNavi parses and checks the
 * coordinates and probes both apps. It then posts openMapApp to the UI thread, and openMapApp
 * picks naviByPhoneBd, naviByPhoneGd or the dialog. Each launcher first converts the point to its
 * own app's coordinate system when mapType names the other one, using gd2bd or bd2gd, and then
 * starts a URI intent. The singleton's one piece of state is the isFirstUseBdMap flag, which
 * naviByPhoneBd reads and clears.
 */
package com.ixrelin.esong.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.amap.api.maps.CoordinateConverter;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.OpenClientUtil;
import com.ixrelin.esong.dialog.OpenMapDialog;
import com.ixrelin.esong.widget.CustomToast;
import com.ixrelin.restructure.sdk.util.ThreadUtils;

import java.util.List;

public class SSNaviManager {
    private final static String TAG = "SSNaviManager";
    private static SSNaviManager mInstance;
    private boolean isFirstUseBdMap;

    private SSNaviManager() {
    }

    /**
     * Creates the single instance lazily; the second null check inside the lock stops a thread
     * that waited on the lock from building another instance.
     */
    public static SSNaviManager getInstance() {
        if (mInstance == null) {
            synchronized (SSNaviManager.class) {
                if (mInstance == null) {
                    mInstance = new SSNaviManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Return codes of onNavi: 200 when an app was launched or the chooser shown, and small values
     * for each failure.
     */
    public static final int SUCCEED = 200;
    public static final int NO_TYPE = 1;
    public static final int LATLON_ERROR = 2;
    public static final int NO_MAP = 3;

    /**
     * 唤起第三方应用
     *
     * @param mapType 坐标类型 1=百度, 2=高德
     */
    public int onNavi(final Context context, final String mapType, final String lat, final String lon, final String addr) {
        // Coordinates are checked before mapType, so a call with an empty latitude and an empty
        // type returns LATLON_ERROR, not NO_TYPE.
        final LatLng latLng;
        if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lon)) {
            return LATLON_ERROR;
        }
        if(TextUtils.isEmpty(mapType)){
            return NO_TYPE;
        }
        // A value that is not a number, such as "abc", throws NumberFormatException, and the catch
        // below turns it into LATLON_ERROR.
        try {
            double dLat = Double.parseDouble(lat);
            double dLon = Double.parseDouble(lon);
            // Only a non-negative latitude with a positive longitude passes: lat "0" with lon
            // "116.4" is accepted, while lon "0" or lat "-1" returns LATLON_ERROR.
            if (dLat < 0 || dLon <= 0) {
                return LATLON_ERROR;
            }
            latLng = new LatLng(dLat, dLon);
        } catch (Exception ex) {
            return LATLON_ERROR;
        }
        // Both apps are probed on the calling thread, and the results are captured as finals for
        // the posted Runnable.
        final boolean isInstalledBdApp = isBDInstalled(context);
        final boolean isInstalledGdApp = isInstalledGdApp(context);

        // NO_MAP is the only failure code after validation. SUCCEED means an app was launched or
        // the chooser dialog was shown, even if the user then cancels. Pages call in on the
        // bridge thread, so the toast, the dialog and the app launch run on the main thread.
        if (!isInstalledBdApp && !isInstalledGdApp) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CustomToast.showShort("您尚未安装高德地图/百度地图");
                }
            });
            return NO_MAP;
        }
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                openMapApp(context, mapType, latLng, addr, isInstalledBdApp, isInstalledGdApp);
            }
        });
        return SUCCEED;
    }

    /**
     * If exactly one app is installed, it is launched directly. Otherwise both must be installed,
     * because onNavi already returned NO_MAP when neither was, and the user picks one in the
     * dialog.
     */
    private void openMapApp(final Context context, final String mapType, final LatLng latLng, final String addr,
                            boolean isInstalledBdApp, boolean isInstalledGdApp) {
        if (isInstalledBdApp && !isInstalledGdApp) {
            naviByPhoneBd(context, mapType, latLng, addr);
        } else if (!isInstalledBdApp && isInstalledGdApp) {
            naviByPhoneGd(context, mapType, latLng, addr);
        } else {
            OpenMapDialog openMapDialog = new OpenMapDialog(context);
            openMapDialog.setOnMapListener(new OpenMapDialog.OpenMapListener() {
                @Override
                public void onOpenGD() {
                    naviByPhoneGd(context, mapType, latLng, addr);
                }

                @Override
                public void onOpenBD() {
                    naviByPhoneBd(context, mapType, latLng, addr);
                }

                // Cancelling does nothing, and onNavi has already returned SUCCEED by then.
                @Override
                public void onCancel() {

                }

            }).show();
        }
    }

    /**
     * mapType "2" marks the point as Amap coordinates, which gd2bd converts; any other value, "1"
     * included, is used as Baidu coordinates. Any exception, from the conversion or from
     * startActivity when nothing handles the URI, ends in a short toast.
     */
    public void naviByPhoneBd(final Context context, String mapType, LatLng latLng, String addr) {
        try {
            LatLng bdLatLng;

            if (mapType.equals("2")) {
                bdLatLng = gd2bd(latLng.latitude, latLng.longitude);
            } else {
                bdLatLng = latLng;
            }

            if (isFirstUseBdMap) {
                isFirstUseBdMap = false;
                PackageManager packageManager = context.getPackageManager();
                Intent intent = packageManager.getLaunchIntentForPackage("com.baidu.BaiduMap");
                List<ResolveInfo> list = packageManager.queryIntentActivities(
                        intent, PackageManager.GET_ACTIVITIES);
                if (list.size() > 0 && context instanceof Activity) {
                    context.startActivity(intent);
                }
            }

            // The destination is written as "lat,lon", for example "39.9,116.4", in Baidu
            // coordinates; the URI declares this through coord_type=bd09ll.
            String loc = bdLatLng.latitude + "," + bdLatLng.longitude;
            Intent naviIntent = new Intent();
            naviIntent.setData(Uri.parse("baidumap://map/direction?destination=" + loc + "&name=北京&"
                    + "coord_type=bd09ll&mode=riding&src=andr.baidu.openAPIdemo"));

            context.startActivity(naviIntent);
        } catch (Exception ex) {
            Toast.makeText(context, "百度地图当前版本不支持,或未安装", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Works like naviByPhoneBd in reverse: mapType "1" converts from Baidu with bd2gd, and
     * anything else is used as is. The intent is tied to the Amap package, so only that app
     * receives the amapuri route.
     */
    public static void naviByPhoneGd(final Context context, String mapType, LatLng latLng, String addr) {
        try {
            LatLng gdLatLng;
            if (mapType.equals("1")) {
                gdLatLng = bd2gd(context, latLng);
            } else {
                gdLatLng = latLng;
            }

            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setPackage("com.autonavi.minimap");

            // A null or empty addr falls back to a fixed destination name.
            String url = "amapuri://route/plan/?dlat=" + gdLatLng.latitude + "&dlon=" + gdLatLng.longitude
                    + "&dname=" + (TextUtils.isEmpty(addr) ? "目的地" : addr) + "&dev=0&t=3&rideType=elebike";
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "高德地图当前版本不支持,或未安装", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 判断百度地图是否已安装
     *
     * @param context 上下文环境, Activity、Service的实例均可
     * @return 百度地图已安装时返回 true
     */
    public static boolean isBDInstalled(Context context) {
        // The Baidu SDK reports the installed app's version, and a version of zero counts as not
        // installed.
        return OpenClientUtil.getBaiduMapVersion(context) != 0;
    }

    /**
     * When the Amap package is absent, getPackageInfo throws NameNotFoundException, which the
     * catch turns into false; the package-name check guards the returned info.
     */
    private static boolean isInstalledGdApp(Context context) {
        boolean installed;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.autonavi.minimap", PackageManager.GET_ACTIVITIES);
            installed = packageInfo != null && TextUtils.equals("com.autonavi.minimap", packageInfo.packageName);
        } catch (Exception e) {
            installed = false;
            e.printStackTrace();
        }
        return installed;
    }

    /**
     * Converts with the Amap SDK's CoordinateConverter, which needs a Context, from Baidu to Amap
     * coordinates. The result is copied back into the Baidu LatLng type that the rest of this
     * class passes around.
     */
    public static LatLng bd2gd(final Context context, LatLng bdLatLng) {
        com.amap.api.maps.model.LatLng sourceLatLng = new com.amap.api.maps.model.LatLng(bdLatLng.latitude, bdLatLng.longitude);
        CoordinateConverter converter = new CoordinateConverter(context);
        // 待转换坐标类型
        converter.from(CoordinateConverter.CoordType.BAIDU);
        // sourceLatLng待转换坐标点
        converter.coord(sourceLatLng);
        // 执行转换操作
        com.amap.api.maps.model.LatLng desLatLng = converter.convert();
        return new LatLng(desLatLng.latitude, desLatLng.longitude);
    }

    /**
     * Uses the Baidu SDK converter with COMMON as the source type, so an Amap point comes back in
     * Baidu coordinates; unlike bd2gd, no Context is needed.
     */
    public static LatLng gd2bd(double lat, double lon) {
        LatLng sourceLatLng = new LatLng(lat, lon);
        com.baidu.mapapi.utils.CoordinateConverter converter = new com.baidu.mapapi.utils.CoordinateConverter();
        converter.from(com.baidu.mapapi.utils.CoordinateConverter.CoordType.COMMON);
        // sourceLatLng待转换坐标
        converter.coord(sourceLatLng);
        return converter.convert();

    }
}
