/*
 * Process-wide singleton over one named preferences file. It exposes a typed getter and setter for
 * each key in Config through the inherited getString, putString and similar helpers. Each getter
 * supplies its own default, which is what a caller sees until the matching setter has run. The
 * agreement pair works as two steps: setCurrentAgreementVersion stores the newest version, then
 * updateLocalReadAgreementVersion copies it into the read slot, after which the two compare equal.
 */
package com.ixrelin.esong.config;

import android.content.Context;

import com.ixrelin.esong.permission.AbsSPConfig;

/**
 * 类描述：App本地配置（城市、协议版本、广告时间、渠道、服务器环境、推送clientId）
 * String getters never return null: a missing value reads as "".
 */
public class SSPreference extends AbsSPConfig {

    /**
     * volatile so the double-checked locking in getInstance never publishes a half-built instance
     * to another thread.
     */
    private static volatile SSPreference instance;

    /**
     * Application context taken on the first getInstance call; later contexts are not needed.
     */
    private final Context mContext;

    /**
     * These strings are the stored keys and the file name. Renaming one leaves values saved under
     * the old key unread.
     */
    interface Config {
        String PREFERENCES_NAME = "SS_PREFERENCES_NAME";

        String CITY_ID = "city_id";                                         // 城市
        String SEC_CITY_ID = "sec_city_id";                                 // 二级城市
        String MERCHANT_ID = "merchant_id";                                 // 商户id
        String AGREEMENT_HAS_READ = "agreement_has_read";                   // 是否已阅读用户协议
        String READ_AGREEMENT_VERSION = "read_agreement_version";           // 已阅读的协议版本
        String CURRENT_AGREEMENT_VERSION = "current_agreement_version";     // 当前协议版本
        String FIRST_REQ_PERMISSION = "first_req_permission";               // 是否首次申请权限
        String SHOW_AD_TIME = "show_ad_time";                               // 广告显示时间
        String APP_CHANNEL = "app_channel";                                 // 渠道
        String ENV_MODE = "env_mode";                                       // 服务器环境 0-4
        String ROOT_URL = "root_url";                                       // 其他环境的域名
        String ISS_HIT_IPS = "iss_hit_ips";                                 // 其他环境的ips
        String GETUI_CLIENT_ID = "getui_client_id";                         // 个推clientId
    }

    private SSPreference(Context context) {
        // Keeps only the application context, so passing an Activity does not tie that Activity to
        // the singleton.
        mContext = context.getApplicationContext();
    }

    /**
     * Checked once without the lock and again inside it, so two racing threads still build only
     * one instance. The context passed on any later call is ignored.
     */
    public static SSPreference getInstance(Context context) {
        if (instance == null) {
            synchronized (SSPreference.class) {
                if (instance == null) {
                    instance = new SSPreference(context);
                }
            }
        }
        return instance;
    }

    @Override
    public String getSharedPreferencesName() {
        // Name of the preferences file that all inherited helpers read and write.
        return Config.PREFERENCES_NAME;
    }

    private String getStringValue(String key) {
        return getString(mContext, key, "");
    }

    /************************ 商户信息 ************************/

    public String getCityId() {
        return getStringValue(Config.CITY_ID);
    }

    public void setCityId(String cityId) {
        putString(mContext, Config.CITY_ID, cityId);
    }

    public String getSecCityId() {
        return getStringValue(Config.SEC_CITY_ID);
    }

    public void setSecCityId(String secCityId) {
        putString(mContext, Config.SEC_CITY_ID, secCityId);
    }

    public void setMerchantId(String merchantId) {
        putString(mContext, Config.MERCHANT_ID, merchantId);
    }

    /************************ 用户协议 ************************/

    public boolean isAgreementHasRead() {
        // False until setAgreementHasRead runs; nothing here ever sets it back to false.
        return getBoolean(mContext, Config.AGREEMENT_HAS_READ, false);
    }

    public void setAgreementHasRead() {
        putBoolean(mContext, Config.AGREEMENT_HAS_READ, true);
    }

    /**
     * Version the user last agreed to, in the form "<privacy>-<user>" or "" before any version
     * was known.
     */
    public String getReadAgreementVersion() {
        return getStringValue(Config.READ_AGREEMENT_VERSION);
    }

    /**
     * Marks the current agreement version as read by copying it into the read version.
     */
    public void updateLocalReadAgreementVersion() {
        // Reads the current version at call time, so setCurrentAgreementVersion must run first.
        // With no current version stored, the read version becomes "".
        putString(mContext, Config.READ_AGREEMENT_VERSION, getCurrentAgreementVersion());
    }

    /**
     * Latest version reported by the page through setAgreementVersions.
     */
    public String getCurrentAgreementVersion() {
        return getStringValue(Config.CURRENT_AGREEMENT_VERSION);
    }

    public void setCurrentAgreementVersion(String version) {
        putString(mContext, Config.CURRENT_AGREEMENT_VERSION, version);
    }

    /************************ 权限 ************************/

    /**
     * True until a permission request has been answered once.
     */
    public boolean getFirstReqPermission() {
        // Defaults to true, so a fresh install counts as a first request.
        return getBoolean(mContext, Config.FIRST_REQ_PERMISSION, true);
    }

    public void setFirstReqPermission(boolean isFirst) {
        putBoolean(mContext, Config.FIRST_REQ_PERMISSION, isFirst);
    }

    /************************ 广告 ************************/

    /**
     * Time in milliseconds when the splash ad was last shown, 0 if never.
     */
    public long getShowADTime() {
        // Comparable with System.currentTimeMillis, since saveShowADTime stores that clock.
        return getLong(mContext, Config.SHOW_AD_TIME, 0);
    }

    /**
     * Records now as the time the splash ad was shown.
     */
    public void saveShowADTime() {
        putLong(mContext, Config.SHOW_AD_TIME, System.currentTimeMillis());
    }

    /************************ 渠道 ************************/

    public String getAppChannel() {
        return getStringValue(Config.APP_CHANNEL);
    }

    public void setAppChannel(String channel) {
        putString(mContext, Config.APP_CHANNEL, channel);
    }

    /************************ 服务器环境 ************************/

    /**
     * 0 formal, 1 rap, 2 A-stable, 3 B-stable, 4 other (root URL and hit IPs). Formal by default.
     */
    public int getEnvMode() {
        // Any stored int is returned as it is; BaseUrlConfig maps codes outside 0 to 4 to formal.
        return getInt(mContext, Config.ENV_MODE, 0);
    }

    /**
     * Writes the same key that getEnvMode reads. The name differs, but the value is the
     * environment code.
     */
    public void setEnvCode(int envCode) {
        putInt(mContext, Config.ENV_MODE, envCode);
    }

    /**
     * Root URL typed for environment 4.
     */
    public String getRootUrl() {
        // Returned untrimmed; BaseUrlConfig trims it and strips trailing slashes.
        return getStringValue(Config.ROOT_URL);
    }

    public void setRootUrl(String rootUrl) {
        putString(mContext, Config.ROOT_URL, rootUrl);
    }

    public String getIssHitIps() {
        return getStringValue(Config.ISS_HIT_IPS);
    }

    public void setIssHitIps(String issHitIps) {
        putString(mContext, Config.ISS_HIT_IPS, issHitIps);
    }

    /************************ 推送 ************************/

    public String getGeTuiClientId() {
        // Holds "" until setGeTuiClientId stores an id.
        return getStringValue(Config.GETUI_CLIENT_ID);
    }

    public void setGeTuiClientId(String clientId) {
        putString(mContext, Config.GETUI_CLIENT_ID, clientId);
    }
}
