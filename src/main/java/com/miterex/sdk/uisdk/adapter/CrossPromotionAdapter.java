/*
 * Lists promoted apps with a status label and an action button. Both are driven by the
 * PromotionApp record SDKInfoManager stores under the item's GPId and by whether that package is
 * on the device. A click either launches the installed app, or records the click and opens a store
 * or APK link, or sends a gift claim through RequestAsyncTask. Launching or linking finishes the
 * hosting Activity. A claim answered with user status 2 shows a popup whose dismissal rewrites the
 * stored record and rebinds the list.
 */
package com.miterex.sdk.uisdk.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.internal.RequestAsyncTask;
import com.miterex.sdk.internal.lazyload.MultipleImageLoader;
import com.miterex.sdk.internal.storage.SDKInfoManager;
import com.miterex.sdk.model.local.dao.PromotionApp;
import com.miterex.sdk.model.local.promotion.PromotionDetails;
import com.miterex.sdk.model.req.PromotionClaimReq;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.PromotionClaimRes;
import com.miterex.sdk.uisdk.widget.LabelTextView;
import com.miterex.sdk.uisdk.widget.MMButtonView;
import com.miterex.sdk.uisdk.widget.MMTextView;
import com.miterex.sdk.utils.AppUtils;
import com.miterex.sdk.utils.CacheUtils;
import com.miterex.sdk.utils.UIUtils;

import java.net.URLEncoder;
import java.util.List;

public class CrossPromotionAdapter extends ArrayAdapter<PromotionDetails> {
	private LayoutInflater layoutInflater;
	private MultipleImageLoader multipleImageLoader;
	/**
	 * Kept as an Activity so click handling can start intents and then finish the screen.
	 */
	private Activity context = null;

	public CrossPromotionAdapter(Activity context,
			final List<PromotionDetails> promotionDetailsList) {
		super(context, 0, promotionDetailsList);
		layoutInflater = LayoutInflater.from(context);
		multipleImageLoader = new MultipleImageLoader(context);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PromotionDetails promotionDetails;
		ViewHolderItem viewHolder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.item_promotion_app, parent, false);
			viewHolder = new ViewHolderItem();
			viewHolder.ivAppIcon = (ImageView) convertView
					.findViewById(R.id.appLogo);
			viewHolder.btnAction = (MMButtonView) convertView
					.findViewById(R.id.promotionAction);
			viewHolder.AppName = (MMTextView) convertView
					.findViewById(R.id.gameTitle);
			viewHolder.AppDescription = (MMTextView) convertView
					.findViewById(R.id.gameDescription);
			viewHolder.tvStatus = (LabelTextView) convertView.findViewById(R.id.status);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderItem) convertView.getTag();
		}
		
		// promotionDescription, promotionCondition and fbConditionParam are dereferenced without
		// checks, so each must be non-null.
		promotionDetails = getItem(position);
		viewHolder.AppName.setMyanmarText(promotionDetails.name);
		viewHolder.AppDescription
				.setMyanmarText(promotionDetails.promotionDescription.text);
		multipleImageLoader.DisplayImage(promotionDetails.image,
				viewHolder.ivAppIcon);
		
		final String apkLink = promotionDetails.promotionCondition.fbConditionParam.APKLink;
		final String GPId = promotionDetails.promotionCondition.fbConditionParam.GPId;
		// Read once per bind and captured by the click listener, so a click acts on storage as it
		// was at the last bind.
		final PromotionApp promotionApp = SDKInfoManager.getInstance()
				.getPromotionAppByPackageName(GPId);
		
		/** set status **/
		if (promotionApp != null && promotionApp.claimed == 1) {
			// A claimed record takes this branch even when the package is installed, since it is
			// tested first.
			viewHolder.btnAction.setMyanmarText("Claimed Gift");
			viewHolder.btnAction.setBackgroundResource(R.drawable.button_orange_selector);
		} else if (AppUtils.isPackageExisted(getContext(), GPId)
				|| (promotionApp != null && promotionApp.installed == 1 && promotionApp.claimed == 0)) {
			// Reached when the package exists on the device, with or without a record, or when the
			// record says installed and unclaimed.
			viewHolder.btnAction.setMyanmarText("Open");
			viewHolder.btnAction.setBackgroundResource(R.drawable.button_orange_selector);
		} else {
			// A recycled row gets back the text and background the row is inflated with.
			viewHolder.btnAction.setMyanmarText(context.getString(R.string.play_now));
			viewHolder.btnAction.setBackgroundResource(R.drawable.button_yellow_selector);
		}
		
		// When both flags are 1 the label ends as "Hot"; neither flag hides the label, also on a
		// recycled row that showed one for another item.
		viewHolder.tvStatus.setVisibility(View.GONE);
		if (promotionDetails.promotionCondition.fbConditionParam.isNew == 1) {
			viewHolder.tvStatus.setVisibility(View.VISIBLE);
			viewHolder.tvStatus.setLabelText("New");
		}
		
		if (promotionDetails.promotionCondition.fbConditionParam.isHot == 1) {
			viewHolder.tvStatus.setVisibility(View.VISIBLE);
			viewHolder.tvStatus.setLabelText("Hot");
		}
		
		// Set anew on every bind so a recycled button acts on this item's captured values. With no
		// stored record no branch matches and the click does nothing; any exception is printed and
		// swallowed.
		viewHolder.btnAction.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					/** user not yet install apk */
					if (promotionApp != null
							&& promotionApp.installed == 0) {
						/** app already installed in device */
						if (AppUtils.isPackageExisted(getContext(), GPId)) {
							Intent launchIntent = context
									.getPackageManager()
									.getLaunchIntentForPackage(GPId);
							context.startActivity(launchIntent);
							context.finish();
						} else {
							/** user click install button */
							PromotionApp app = new PromotionApp();
							// Only the click flag, click time and package name are set on this
							// fresh record.
							app.userClicked = 1;
							app.timeUserClicked = System.currentTimeMillis();
							app.packageName = GPId;
							SDKInfoManager.getInstance()
									.updateTimeUserClickInstallButton(app);
							handleDownloadAPK(promotionDetails, GPId, apkLink);
						}

					} else if (promotionApp != null
							&& promotionApp.installed == 1
							&& promotionApp.claimed == 1) {
						claimGift(promotionApp,GPId);
					} else if (promotionApp != null
							&& promotionApp.installed == 1
							&& promotionApp.claimed == 0) {
						/** app already installed in device */
						if (AppUtils.isPackageExisted(getContext(), GPId)) {
							Intent launchIntent = context
									.getPackageManager()
									.getLaunchIntentForPackage(GPId);
							context.startActivity(launchIntent);
							context.finish();
						} else {
							// The record says installed but the package is gone from the device,
							// so the download link is opened again.
							handleDownloadAPK(promotionDetails, GPId, apkLink);
						}

					}
				} catch(Exception exp) {
					exp.printStackTrace();
				}
			}
		});
		
		return convertView;
	}
	
	/**
	 * Uses the store details link when checkCHPlayInstalled is true, else apkLink, and opens it
	 * with ACTION_VIEW before finishing the Activity. The tracking string is URL-encoded into one
	 * referrer value: utmSource "a" and id "b" give referrer=utm_source%3Da%26utm_medium%3Db, so
	 * its & and = do not split the outer query. An exception is logged; if it is thrown before
	 * finish, the Activity stays open.
	 */
	private void handleDownloadAPK(PromotionDetails promotionDetails,String GPId , String apkLink) {
		try {
			String apkSourceLink = null;
			if (AppUtils.checkCHPlayInstalled(getContext())) {
				String gpLinkFormat = "https://play.google.com/store/apps/details?id=%s&referrer=%s";
				String trackingParamFormat = "utm_source=%s&utm_medium=%s";
				apkSourceLink = String.format(gpLinkFormat, GPId,
						URLEncoder.encode(String.format(trackingParamFormat,
								promotionDetails.promotionCondition.fbConditionParam.utmSource,
								CacheUtils.getMyID()),"UTF-8"));
			} else {
				apkSourceLink = apkLink;
			}
			Intent i = new Intent(
					Intent.ACTION_VIEW);
			i.setData(Uri.parse(apkSourceLink));
			context.startActivity(i);
			context.finish();
			
		}catch(Exception exp) {
			MiteRexSDKDebug.logExeption(exp);
		}
	}
	
	/**
	 * Sends the record's promotionId with the cached token through RequestAsyncTask; on success
	 * only user status 2 leads to any action.
	 */
	private void claimGift(final PromotionApp promotionApp,final String GPId) {
		PromotionClaimReq req = new PromotionClaimReq(
				promotionApp.promotionId, CacheUtils.getMytoken());
		RequestAsyncTask<PromotionClaimRes> task = new RequestAsyncTask<>(context,
				PromotionClaimRes.class,
				new RequestAsyncTask.OnRequestResponse<PromotionClaimRes>() {

					@Override
					public void onSuccess(PromotionClaimRes promotionClaimRes) {
						if (promotionClaimRes.getUserStatus() == 2) {
							UIUtils.showAlertPopup(context, "Promotion",
									promotionClaimRes.getDescription(),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											dialog.dismiss();
											// Stored as installed and unclaimed, the record makes
											// the rebind from notifyDataSetChanged label this row
											// Open.
											PromotionApp app = new PromotionApp();
											app.packageName = GPId;
											app.claimed = 0;
											app.installed = 1;
											SDKInfoManager.getInstance()
													.updateStatusPromotion(app);
											notifyDataSetChanged();
										}
									});

						}

					}

					@Override
					public void onError(ErrorRes errorRes) {
						// Errors show the server message with no button handler and leave stored
						// state unchanged.
						UIUtils.showAlertPopup(context, "Error",
								errorRes.getErrMsg(), null);
					}
				});
		task.execute(req);
	}

	/**
	 * Row views saved in the tag at inflation so recycled rows skip findViewById.
	 */
	static class ViewHolderItem {
		public ImageView ivAppIcon;
		public MMTextView AppName;
		public MMButtonView btnAction;
		public MMTextView AppDescription;
		public LabelTextView tvStatus;
	}
}
