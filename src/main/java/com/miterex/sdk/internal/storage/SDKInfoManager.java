package com.miterex.sdk.internal.storage;

import android.content.Context;

import com.miterex.sdk.MiteRexSdkApplication;
import com.miterex.sdk.model.local.dao.PromotionApp;
import com.miterex.sdk.model.req.BusinessReq;

import java.util.ArrayList;

/**
 * Lazy singleton that forwards every call to one shared SDKInfoDbHelper.
 */
public class SDKInfoManager {
    private static SDKInfoManager instance = null;
    private SDKInfoDbHelper hashTableDbHelper = null;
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
        return getHashTableDbHelper().getPromotionAppByPackageName(packageName);
    }
    public void updateTimeUserClickInstallButton(PromotionApp promotionApp) {
        getHashTableDbHelper().updateTimeUserClickInstallButton(promotionApp);
    }
    public void addPromotionApp(PromotionApp appPromotion) {
        getHashTableDbHelper().addPromotionApp(appPromotion);
    }
    public void updateStatusPromotion(PromotionApp appPromotion) {
        getHashTableDbHelper().updateStatusPromotion(appPromotion);
    }
    public boolean checkAppExists(String packageName) {
        return getHashTableDbHelper().checkAppExists(packageName);
    }
    public void addNewLog(BusinessReq businessReq) {
        getHashTableDbHelper().addNewLog(businessReq);
    }
    public ArrayList<BusinessReq> getAllLog() {
        return getHashTableDbHelper().getAllLog();
    }
    /**
     * The first context wins; later calls keep the existing helper.
     */
    public void initialize(Context activity){
        synchronized (SDKInfoManager.class) {
            if (hashTableDbHelper == null) {
                hashTableDbHelper = new SDKInfoDbHelper(activity);
            }
        }
    }
    /**
     * Falls back to the application context when initialize was never called. The check holds the
     * same lock as initialize, so racing first calls share one helper.
     */
    private SDKInfoDbHelper getHashTableDbHelper(){
        synchronized (SDKInfoManager.class) {
            if (hashTableDbHelper == null){
                hashTableDbHelper = new SDKInfoDbHelper(MiteRexSdkApplication.getMiteRexAppContext());
            }
            return hashTableDbHelper;
        }
    }
}
