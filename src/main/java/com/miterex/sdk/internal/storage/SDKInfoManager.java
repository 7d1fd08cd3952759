/*
 * Exposes the promotion and log storage through one shared instance whose public methods all
 * forward to a single lazily created database helper.
 */
package com.miterex.sdk.internal.storage;

import android.content.Context;

import com.miterex.sdk.MiteRexSdkApplication;
import com.miterex.sdk.model.local.dao.PromotionApp;
import com.miterex.sdk.model.req.BusinessReq;

import java.util.ArrayList;

public class SDKInfoManager {
    private static SDKInfoManager instance = null;
    /**
     * Created at most once and guarded by the class lock in both initialize and getDbHelper.
     */
    private SDKInfoDbHelper dbHelper = null;
    private SDKInfoManager() {
    }
    public static SDKInfoManager getInstance() {
        if (instance == null) {
            synchronized (SDKInfoManager.class) {
                if (instance == null) {
                    instance = new SDKInfoManager();
                }
            }
        }
        return instance;
    }
    public PromotionApp getPromotionAppByPackageName(String packageName) {
        return getDbHelper().getPromotionAppByPackageName(packageName);
    }
    public void updateTimeUserClickInstallButton(PromotionApp promotionApp) {
        getDbHelper().updateTimeUserClickInstallButton(promotionApp);
    }
    /**
     * The boolean from the helper is dropped, so callers cannot tell whether the package was new.
     */
    public void addPromotionApp(PromotionApp appPromotion) {
        getDbHelper().addPromotionApp(appPromotion);
    }
    public void updateStatusPromotion(PromotionApp appPromotion) {
        getDbHelper().updateStatusPromotion(appPromotion);
    }
    public boolean checkAppExists(String packageName) {
        return getDbHelper().checkAppExists(packageName);
    }
    public void addNewLog(BusinessReq businessReq) {
        getDbHelper().addNewLog(businessReq);
    }
    public ArrayList<BusinessReq> getAllLog() {
        // Drains the queue: logs returned here have already been deleted from the database.
        return getDbHelper().getAllLog();
    }
    /**
     * Only the first creation counts: if a helper already exists, from an earlier initialize or
     * any earlier data call, the context passed here is ignored.
     */
    public void initialize(Context context){
        synchronized (SDKInfoManager.class) {
            if (dbHelper == null) {
                dbHelper = new SDKInfoDbHelper(context);
            }
        }
    }
    /**
     * Falls back to the application context when initialize was never called. The check holds the
     * same lock as initialize, so racing first calls share one helper.
     */
    private SDKInfoDbHelper getDbHelper(){
        synchronized (SDKInfoManager.class) {
            if (dbHelper == null){
                dbHelper = new SDKInfoDbHelper(MiteRexSdkApplication.getMiteRexAppContext());
            }
            return dbHelper;
        }
    }
}
