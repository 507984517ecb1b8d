/*
 * Owns the greenDAO database "survival.db" that stores survival records. init opens a writable
 * database and creates a DAO for synchronous reads and deletes, plus an async session for inserts.
 * Every public method other than init and clearRecords quietly does nothing, or returns null,
 * until init has run.
 */
package com.ixrelin.daemonlib.survival.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixrelin.daemonlib.survival.model.DaoMaster;
import com.ixrelin.daemonlib.survival.model.DaoSession;
import com.ixrelin.daemonlib.survival.model.SurvivalRecordModel;
import com.ixrelin.daemonlib.survival.model.SurvivalRecordModelDao;

import java.util.List;

import org.greenrobot.greendao.async.AsyncSession;

/**
 * @ClassName SurvivalRecordManager
 * @Description 操作数据库帮助类
 */
public class SurvivalRecordManager {

    private static volatile SurvivalRecordManager instance = null;

    private SurvivalRecordModelDao dao;

    /**
     * Inserts go through this async session, so a record just added may not yet be visible to
     * getRecords.
     */
    private AsyncSession asyncSession;

    private DaoMaster.DevOpenHelper mHelper;

    public static SurvivalRecordManager getInstance() {

        if (instance == null) {
            synchronized (SurvivalRecordManager.class) {
                if (instance == null) {
                    instance = new SurvivalRecordManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        //创建数据库并建立会话
        mHelper = new DaoMaster.DevOpenHelper(context, "survival.db", null);
        // getWritableDatabase reuses the helper created just above, so only one helper is opened
        // per init.
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase(context));
        DaoSession daoSession = daoMaster.newSession();
        dao = daoSession.getSurvivalRecordModelDao();
        asyncSession = daoSession.startAsyncSession();
    }

    private SQLiteDatabase getWritableDatabase(Context context) {
        if (mHelper == null) {
            mHelper = new DaoMaster.DevOpenHelper(context, "survival.db", null);
        }
        return mHelper.getWritableDatabase();
    }

    /**
     * Exceptions are printed and swallowed, so a failed insert is not reported to the caller.
     */
    public void addRecord(SurvivalRecordModel record) {
        try {
            if (asyncSession != null) {
                asyncSession.insertOrReplace(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<SurvivalRecordModel> getRecords() {
        if (dao == null) {
            return null;
        }
        List<SurvivalRecordModel> records = null;
        try {
            // No orderBy is applied; callers that need time order rely on the database's returned
            // order.
            records = dao.queryBuilder().list();
        } catch (Exception e) {
            // A failed query leaves records null, the same result as an uninitialised manager.
            e.printStackTrace();
        }
        return records;
    }

    public void clearRecords(Context context) {

        try {
            // Initialises on demand so that clearing works even if init was never called.
            if (dao == null) {
                init(context);
            }
            dao.deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
