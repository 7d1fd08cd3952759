/*
 * Handles a tracking response with side effects in its constructor. A non-empty "utm_source" is
 * cached as both install source and utm source, and a registered SDK listener is told through the
 * application handler. A failed response reports "in_app" to the listener instead.
 */
package com.miterex.sdk.model.res;

import com.miterex.sdk.MiteRexSDK;
import com.miterex.sdk.MiteRexSdkApplication;
import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.internal.constant.Constant;
import com.miterex.sdk.utils.CacheUtils;
import com.miterex.sdk.utils.Utils;

import org.json.JSONException;

public class TrackRes extends MiteRexRes
{
	private String utmSource;
	public TrackRes(String jsonString) throws JSONException
	{
		super(jsonString);
		if(isSuccess())
		{
			if(result != null && result.has("utm_source"))
			{
				utmSource = result.optString("utm_source");
				// An empty or absent value caches nothing and notifies no one, even on success.
				if(!Utils.isEmpty(utmSource))
				{

					CacheUtils.setInstallSource(Constant.CURRENT_UTM_SOURCE.TRACK_LOG);
					MiteRexSDKDebug.log(this, "trackInstallSource Referrer : " + result);
					CacheUtils.setUtmSource(utmSource);
					if(MiteRexSDK.getInstance().getMiteRexSDKListener() != null)
					{
						// The callback is posted, not called directly, so it runs later on the
						// handler's thread and fetches the listener again at that point.
						MiteRexSdkApplication.getHandler().post(new Runnable()
						{
							@Override
							public void run()
							{
								MiteRexSDK.getInstance().getMiteRexSDKListener().onDetectUtmSource(utmSource);
							}
						});
					}
				}
			}
		}
		else
		{
			if(MiteRexSDK.getInstance().getMiteRexSDKListener() != null)
			{
				MiteRexSdkApplication.getHandler().post(new Runnable()
				{
					@Override
					public void run()
					{
						MiteRexSDK.getInstance().getMiteRexSDKListener().onDetectUtmSource("in_app");
					}
				});
			}
		}
	}


}
