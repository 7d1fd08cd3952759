/*
 * Shows a banner image in a dialog and lets a tap on the image run the banner's action. onCreate
 * starts SingleImageLoader, whose callbacks drive the rest: onPrepareLoadingImage shows the
 * spinner, onFinishLoadingImage sizes the window to the image's aspect ratio and shows it, and
 * onErrorLoadingImage dismisses. A tap either opens the banner link or posts an event on the
 * EventBus, then closes the dialog. While the dialog is attached, the CacheUtils bubble-clickable
 * flag is held false. When enableCloseSeconds is positive, the close controls stay hidden until a
 * countdown ends.
 */
package com.miterex.sdk.uisdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miterex.sdk.MiteRexSdkApplication;
import com.miterex.sdk.R;
import com.miterex.sdk.internal.EventBus;
import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.internal.lazyload.SingleImageLoader;
import com.miterex.sdk.model.local.event.ActiveAccountEvent;
import com.miterex.sdk.model.local.event.CoinEvent;
import com.miterex.sdk.model.local.event.NotifyPromotionEvent;
import com.miterex.sdk.model.local.event.OpenMailNotificationEvent;
import com.miterex.sdk.model.local.event.PromotionEvent;
import com.miterex.sdk.model.local.event.UpdateSecretQuestionEvent;
import com.miterex.sdk.model.local.event.UpdateUserInfoEvent;
import com.miterex.sdk.model.res.Banner;
import com.miterex.sdk.utils.CacheUtils;
import com.miterex.sdk.utils.Utils;

public class BannerDialog extends Dialog implements SingleImageLoader.LoadImageListener {
    private ProgressBar progressBar;
    private Banner banner;
    private ImageView imageView;
    private FrameLayout flClose, flTimeOut;
    private TextView tv_timeout;
    private ImageView im_icon_close;
    /**
     * Zero, as set by the two-argument constructor, means no countdown and the close frame appears
     * once the image loads. A positive value hides the close controls for that many seconds.
     */
    private int enableCloseSeconds = 0;

    public BannerDialog(Context context, Banner banner) {
        super(context);
        this.banner = banner;
    }

    public BannerDialog(Context context, Banner banner, int enableCloseSeconds) {
        super(context);
        this.banner = banner;
        this.enableCloseSeconds = enableCloseSeconds;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_banner);
        imageView = (ImageView) findViewById(R.id.image);
        im_icon_close = (ImageView) findViewById(R.id.im_icon_close);
        tv_timeout = (TextView) findViewById(R.id.text_time);
        progressBar = (ProgressBar) findViewById(R.id.progressLoadingImage);
        flClose = (FrameLayout) findViewById(R.id.close_img_popup);
        flTimeOut = (FrameLayout) findViewById(R.id.fram_timeout);
        im_icon_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restores the bubble flag before dismissing. onDetachedFromWindow also sets it to
                // true.
                CacheUtils.setBubbleClickable(true);
                BannerDialog.this.dismiss();
            }
        });

        // Registering a listener makes the frame clickable, so taps on it are consumed without any
        // action.
        flClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (banner != null) {
                    if (banner != null && !Utils.isEmpty(banner.getAction())) {
                        MiteRexSDKDebug.log(this, "Action: " + banner.getAction());
                        // "empty" opens the link in an in-app WebViewDialog, and "web_out" hands
                        // it to whatever external app handles ACTION_VIEW. Each other named action
                        // posts its matching event. Anything else is matched by prefix in the
                        // default branch.
                        switch (banner.getAction()) {
                            case "empty":
                                if (!Utils.isEmpty(banner.getLink())) {
                                    WebViewDialog dialog = new WebViewDialog(getContext());
                                    dialog.setTargetUrl(banner.getLink());
                                    dialog.show();
                                }
                                break;

                            case "web_out":
                                if (!Utils.isEmpty(banner.getLink())) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(banner.getLink()));
                                    getContext().startActivity(intent);
                                }
                                break;


                            case "promotion":
                                EventBus.getInstance().post(new PromotionEvent());
                                break;
                            case "payment":
                                EventBus.getInstance().post(new CoinEvent());
                                break;
                            case "user_edit":
                                EventBus.getInstance().post(new UpdateUserInfoEvent());
                                break;
                            case "user_secret":
                                EventBus.getInstance().post(new UpdateSecretQuestionEvent());
                                break;
                            case "user_active":
                                EventBus.getInstance().post(new ActiveAccountEvent());
                                break;
                            default:
                                String action = banner.getAction();
                                // "mail/" actions pass the whole action string as the event data.
                                // For "promotion_detail/" actions the string is split on "/" and
                                // the second segment is taken as the id, so "promotion_detail/42"
                                // yields "42".
                                if (action.startsWith("mail/")) {
                                    OpenMailNotificationEvent openMailNotificationEvent = new OpenMailNotificationEvent();
                                    openMailNotificationEvent.setData(action);
                                    EventBus.getInstance().post(openMailNotificationEvent);
                                } else if (action.startsWith("promotion_detail/")) {
                                    String[] arr = action.split("/");
                                    NotifyPromotionEvent notifyPromotionEvent = new NotifyPromotionEvent();
                                    notifyPromotionEvent.setPromotionId(arr[1]);
                                    EventBus.getInstance().post(notifyPromotionEvent);
                                }
                                break;

                        }
                        // Reached for every non-empty action, including ones that match no case,
                        // so the dialog closes even when nothing was dispatched.
                        BannerDialog.this.dismiss();
                    }
                }
            }
        });

        SingleImageLoader loader = new SingleImageLoader(getContext());
        loader.setLoadImageListener(this);
        // The bitmap arrives later through the LoadImageListener callbacks below. The window size
        // is set only then.
        loader.loadImageByUrl(banner.getImage());
        // Only this branch keeps the timeout frame visible and changes the cancel settings.
        if (enableCloseSeconds > 0) {
            setAndShowCloseDialogAffterSeconds(enableCloseSeconds);
            setCanceledOnTouchOutside(true);
            setCancelable(false);
        } else {
            flTimeOut.setVisibility(View.GONE);
        }
    }

    public void setAndShowCloseDialogAffterSeconds(int resetSeconds) {
        flClose.setVisibility(View.GONE);
        im_icon_close.setVisibility(View.GONE);
        tv_timeout.setVisibility(View.VISIBLE);

        // The timer runs for resetSeconds*1000 ms with a 1 ms tick. The label shows whole seconds
        // left by integer division, so 2500 ms left shows "2". When the timer finishes, the
        // countdown views are hidden and both close controls are shown.
        CountDownTimer countDownTimer = new CountDownTimer(resetSeconds * 1000, 1) {
            @Override
            public void onTick(long millis) {
                tv_timeout.setText(String.valueOf(millis / 1000));
            }

            @Override
            public void onFinish() {
                tv_timeout.setVisibility(View.GONE);
                flTimeOut.setVisibility(View.GONE);
                im_icon_close.setVisibility(View.VISIBLE);
                flClose.setVisibility(View.VISIBLE);
            }
        };
        countDownTimer.start();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Keeps the bubble unclickable for as long as the banner's window is attached.
        CacheUtils.setBubbleClickable(false);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        CacheUtils.setBubbleClickable(true);
        // Detaching always restores the bubble flag and dismisses, whatever removed the window.
        dismiss();
    }

    @Override
    public void onPrepareLoadingImage() {
        progressBar.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE, so the close frame keeps its layout space while loading.
        flClose.setVisibility(View.INVISIBLE);

    }

    @Override
    public void show() {
        super.show();
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onFinishLoadingImage(Bitmap bitmap) {
        int margin = getContext().getResources().getDimensionPixelSize(R.dimen.layout_margin);
        int orientation = getContext().getResources().getConfiguration().orientation;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The image is scaled to fit the screen with its aspect ratio kept. In portrait the width
        // is the screen width minus two margins and the height is w/ratio. For example, on a 1080
        // px screen with a 20 px margin and an 800x400 image (ratio 2.0), w is 1040 and h is 520.
        // In landscape the height is the screen height minus four margins and the width is
        // h*ratio.
        float ratio = width / (float) height;
        DisplayMetrics dm = MiteRexSdkApplication.getMiteRexAppContext().getResources().getDisplayMetrics();
        int w = dm.widthPixels - 2 * margin;
        int h = dm.heightPixels - 4 * margin;

        Window window = getWindow();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            w = (int) (h * ratio);
            window.setLayout(w, h);
        } else {
            h = (int) (w / ratio);
            window.setLayout(w, h);
        }
        progressBar.setVisibility(View.GONE);
        // With a countdown, the close frame is shown by the timer's onFinish instead.
        if (enableCloseSeconds == 0) {
            flClose.setVisibility(View.VISIBLE);
        }
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public void onErrorLoadingImage() {
        // If the image fails to load, the dialog is closed rather than shown empty.
        progressBar.setVisibility(View.GONE);
        dismiss();
    }
}
