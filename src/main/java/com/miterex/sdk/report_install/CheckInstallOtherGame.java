/*
 * Marks which games in a given list are installed on the device, records their first install date,
 * and sends the whole list to the server. checkGame scans on a background thread, then calls
 * CallAPI from that same thread. CallAPI turns each game into JSON and posts them with the cached
 * token, and on success stores the date of this check in the cache.
 */
package com.miterex.sdk.report_install;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.internal.RequestAsyncTask;
import com.miterex.sdk.model.req.UpdatePackageCheckReq;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.UpdatePackageCheckRes;
import com.miterex.sdk.utils.AppUtils;
import com.miterex.sdk.utils.CacheUtils;
import com.miterex.sdk.utils.Callback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class CheckInstallOtherGame {
    private Activity activity = null;

    public CheckInstallOtherGame(Activity activity) {
        this.activity = activity;
    }

    /**
     * Changes the given OtherGame objects in place; games that are not installed keep whatever
     * install flag and date they already had.
     */
    public void checkGame(ArrayList<OtherGame> games) {
        //run in background
        AppUtils.runCallbackInBackground(new Callback() {
            @Override
            public void call() {
                // Every installed app is compared with every game, so the cost grows with apps
                // times games.
                List<ApplicationInfo> packages = activity.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

                // The pattern puts the day first, and the English locale keeps the output the same
                // whatever the device language is.
                final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                for (ApplicationInfo application : packages) {
                    int i =0;
                    // If the package lookup fails, the rest of the game list is skipped for this
                    // app only, and the scan goes on with the next app.
                    try {
                        for( i = 0; i< games.size(); i++)
                        {
                            if(games.get(i).getPackageName().equals(application.packageName))
                            {
                                games.get(i).setInstall(true);

                                PackageInfo packageInfo= activity.getApplication().getPackageManager().getPackageInfo(application.packageName, 0);
                                long installed = packageInfo.firstInstallTime;
                                Date date = new Date(installed);
                                games.get(i).setDate_install(simpleDateFormat.format(date));
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();

                    }
                }

                CallAPI(games);


            }
        });
    }

    private void CallAPI(ArrayList<OtherGame> datas) {
        JSONArray jsonArray = new JSONArray();
        for (OtherGame otherGame : datas) {
            jsonArray.put(otherGame.toJsonObject());
        }
        // All the games go in one request as a single JSON array string, sent with the cached
        // token.
        UpdatePackageCheckReq req = new UpdatePackageCheckReq(CacheUtils.getMytoken(), jsonArray.toString());
        new RequestAsyncTask<UpdatePackageCheckRes>(activity, UpdatePackageCheckRes.class, new RequestAsyncTask.OnRequestResponse() {
            @Override
            public void onSuccess(Object response) {
                MiteRexSDKDebug.log(this, "UpdatePackageCheckReq :Success");
                //Store Date Check Package
                CacheUtils.setDateCheckPackage();

            }

            @Override
            public void onError(ErrorRes errorRes) {
                MiteRexSDKDebug.logMessage("UpdatePackageCheckReq" + errorRes.getErrMsg());
            }


        }).execute(req);
    }


}
