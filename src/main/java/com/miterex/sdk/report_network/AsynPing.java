/*
 * Pings each server address given in a ping response and reports the results to the server. ping
 * runs on a background thread. For each IP it calls getLatency, which runs the system ping command
 * and collects one time per reply. It then counts the lost packets and builds a ReportNetWork. All
 * the reports are then sent together by callAPISendData with the cached token.
 */
package com.miterex.sdk.report_network;

import android.app.Activity;

import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.internal.RequestAsyncTask;
import com.miterex.sdk.model.req.UpdateServerPingReq;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.ServerPingRes;
import com.miterex.sdk.model.res.UpdateServerPingRes;
import com.miterex.sdk.utils.AppUtils;
import com.miterex.sdk.utils.CacheUtils;
import com.miterex.sdk.utils.Callback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;

public class AsynPing {
    private Activity activity = null;

    public AsynPing(Activity activity) {
        this.activity = activity;
    }

    /**
     * An empty IP list still sends a request, with an empty array.
     */
    public void ping(ServerPingRes serverPingDetail) {
        AppUtils.runCallbackInBackground(new Callback() {
            @Override
            public void call() {
                MiteRexSDKDebug.logMessage("IP_List" + serverPingDetail.getIp_list().toString());
                ReportNetWork reportNetWork = null;
                ArrayList<ReportNetWork> reportNetWorks = new ArrayList<>();
                for (String ip : serverPingDetail.getIp_list()) {
                    MiteRexSDKDebug.logMessage("IP : " + ip);
                    MiteRexSDKDebug.logMessage("package_size : " + serverPingDetail.getPackage_size());
                    MiteRexSDKDebug.logMessage("package_num : " + serverPingDetail.getPackage_num());
                    ArrayList<Float> latency = getLatency(ip, serverPingDetail.getPackage_num(), serverPingDetail.getPackage_size());
                    // Replies that were not seen count as lost: 4 sent with 3 time values read
                    // gives lost 1.
                    int lost = serverPingDetail.getPackage_num() - latency.size();
                    reportNetWork = new ReportNetWork();
                    reportNetWork.setIp_server(ip);
                    reportNetWork.setLatency(latency);
                    reportNetWork.setLost(lost);
                    reportNetWork.setPackage_num(serverPingDetail.getPackage_num());
                    reportNetWork.setPackage_size(serverPingDetail.getPackage_size());
                    reportNetWorks.add(reportNetWork);
                }
                MiteRexSDKDebug.logMessage("Call API");
                callAPISendData(reportNetWorks);
            }
        });

    }

    /**
     * Returns the reply times in milliseconds as ping prints them, in reply order; on an I/O
     * failure it returns whatever was read so far, which may be an empty list.
     */
    private ArrayList<Float> getLatency(String ip, int packge_num, int packagesize) {
        int pack_size;
        // ping's -s gives the data bytes and the ICMP header adds 8, so a package size of 64
        // becomes -s 56 and 64 bytes in all; sizes under 16 fall back to 8 data bytes.
        if (packagesize >= 16) {
            pack_size = packagesize - 8;
        } else {
            pack_size = 8;
        }
        ArrayList<Float> latency = new ArrayList<>();
        float time;
        try {
            // run ping directly with separate arguments so the server-given ip is never parsed by a shell
            Process process = new ProcessBuilder("ping", "-c", String.valueOf(packge_num), "-s", String.valueOf(pack_size), ip)
                    .redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            // Error text is merged into this stream, so reading it to the end also keeps the
            // process from blocking on a full error pipe.
            while ((line = reader.readLine()) != null) {
                // Only reply lines carry "ttl"; summary and error lines are skipped.
                if (line.contains("ttl")) {
                    String[] words = line.split(" ");
                    for (String word : words) {
                        if (word.contains("time=")) {
                            // A word such as "time=12.3" gives 12.3; the unit after it is a
                            // separate word and is ignored.
                            time = Float.parseFloat(word.split("=")[1]);
                            MiteRexSDKDebug.logMessage("time : " + word.split("=")[1]);
                            latency.add(time);
                        }
                    }
                }

            }
            // The output is read to its end; closing it and destroying the process frees its pipes.
            reader.close();
            process.destroy();

        } catch (IOException e) {
            MiteRexSDKDebug.logExeption(e);
        }

        return latency;
    }

    private void callAPISendData(ArrayList<ReportNetWork> reportNetWorks) {
        JSONArray jsonArray = new JSONArray();
        for (ReportNetWork rep : reportNetWorks) {
            jsonArray.put(rep.toJson());
        }
        // Every report goes in one request as a JSON array string.
        UpdateServerPingReq req = new UpdateServerPingReq(CacheUtils.getMytoken(), jsonArray.toString());
        new RequestAsyncTask<UpdateServerPingRes>(activity, UpdateServerPingRes.class, new RequestAsyncTask.OnRequestResponse<UpdateServerPingRes>() {
            @Override
            public void onSuccess(UpdateServerPingRes response) {
                MiteRexSDKDebug.logMessage("UpdateServerPingReq : success");
            }

            @Override
            public void onError(ErrorRes errorRes) {
                MiteRexSDKDebug.logMessage("UpdateServerPingReq" + errorRes.getErrMsg());
            }

        }).execute(req);
    }

}
