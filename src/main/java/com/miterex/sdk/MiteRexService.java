package com.miterex.sdk;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miterex.sdk.internal.EventBus;
import com.miterex.sdk.internal.MiteRexSDKConfig;
import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.internal.NetworkManager;
import com.miterex.sdk.internal.constant.Constant;
import com.miterex.sdk.internal.eventbus.Subscribe;
import com.miterex.sdk.internal.lazyload.SingleImageLoader;
import com.miterex.sdk.internal.storage.ExternalStorageHelper;
import com.miterex.sdk.internal.storage.MessageStorage;
import com.miterex.sdk.internal.storage.SDKInfoManager;
import com.miterex.sdk.model.local.dao.PromotionApp;
import com.miterex.sdk.model.local.event.BaseEvent;
import com.miterex.sdk.model.local.event.CoinEvent;
import com.miterex.sdk.model.local.event.EventShowActiveAccount;
import com.miterex.sdk.model.local.event.InformtionEvent;
import com.miterex.sdk.model.local.event.MailBoxEvent;
import com.miterex.sdk.model.local.event.NewsEvent;
import com.miterex.sdk.model.local.event.PromotionEvent;
import com.miterex.sdk.model.local.event.SecurityEvent;
import com.miterex.sdk.model.local.event.ShowDialogGuideEvent;
import com.miterex.sdk.model.local.event.SupportEvent;
import com.miterex.sdk.model.local.event.UpdateUserInfoEvent;
import com.miterex.sdk.model.req.CategoryReq;
import com.miterex.sdk.model.req.PromotionConditionReq;
import com.miterex.sdk.model.req.TrackRecordReq;
import com.miterex.sdk.model.res.AppIntro;
import com.miterex.sdk.model.res.CategoryRes;
import com.miterex.sdk.model.res.PromotionConditionRes;
import com.miterex.sdk.model.res.TrackRecordRes;
import com.miterex.sdk.uisdk.dialog.BannerDialog;
import com.miterex.sdk.uisdk.helper.DeviceInfoHelper;
import com.miterex.sdk.uisdk.widget.AdvBannerLayout;
import com.miterex.sdk.uisdk.widget.BubbleBaseLayout;
import com.miterex.sdk.uisdk.widget.BubbleLayout;
import com.miterex.sdk.uisdk.widget.MMTextView;
import com.miterex.sdk.uisdk.widget.NavigationLayout;
import com.miterex.sdk.uisdk.widget.WelcomeMsgLayout;
import com.miterex.sdk.utils.AppUtils;
import com.miterex.sdk.utils.AsynCallback;
import com.miterex.sdk.utils.CacheUtils;
import com.miterex.sdk.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class MiteRexService extends Service
		implements BubbleLayout.OnBubbleClickListener, View.OnClickListener, BubbleLayout.OnTrackLeftRightListener
		, SingleImageLoader.LoadImageListener, SensorEventListener  {
	private MiteRexServiceBinder binder = new MiteRexServiceBinder();
	private WindowManager windowManager;
	private BubbleLayout bubbleIconLayout;
	private NavigationLayout bubbleExtentLayout;
	private View bubbleIcon, bubbleClose;
	private FrameLayout bubbleCloseLayout;
	private WelcomeMsgLayout welcomeMsgLayout;
	private boolean isOnLeftSide = true;
	private boolean expandAnimationRunning = false;
	private boolean collapseAnimationRunning = false;
	private boolean isServiceConnected = true;
	private int DIRECTION_LEFT = 0;
	private int DIRECTION_RIGHT = 1;
	private LinearLayout bubleExtent;
	private AdvBannerLayout advBannerLayout;
	private int MAX_BUBBLE_ITEM = 4;
	private static int messageUnread = 0;
	private TextView tvMessageCount, tvReddot;
	private ImageView imgBanner;
	private boolean show_term;
	private int minWidthBubble;
	private Handler handler_move;
	private static Handler handler = new Handler(Looper.getMainLooper());
	private  int countItemHide;
	private long slideDurationTime = 100;
	private int showAmimationTime = 50;
	private long mLastShakeTime;
	private static final float SHAKE_THRESHOLD = 5.25f;
	private static final int MIN_TIME_BETWEEN_SHAKES_MILLISECS = 1000;
	private Runnable runnableResetAnimation = new Runnable() {
		@Override
		public void run() {
			expandAnimationRunning = false;
			resetAnimation(bubleExtent);
		}
	};


	private SensorManager mSensorMgr;

	@Override
	public void onCreate() {
		super.onCreate();
		MessageStorage.getInstance().initialize(getApplicationContext());
		minWidthBubble  =  (int) getResources().getDimension(R.dimen.width_bubble_min);
		bubbleExtentLayout = new NavigationLayout(this);
		final Animation rotate =  AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rota_animation);

		AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
		AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);

		// 1000: highlight or reset the close button; 1001: show or hide the close button
		handler_move = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case 1000:
						boolean animation = (boolean) msg.obj;
						if (animation){
							bubbleClose.setVisibility(View.INVISIBLE);
							bubbleClose.setAnimation(rotate);
							bubbleClose.setAlpha(1);
							bubbleClose.setVisibility(View.VISIBLE);
						}else {
							bubbleClose.setAlpha(0.8f);
							bubbleClose.clearAnimation();
						}

						break;
					case 1001:
						addClose((boolean)msg.obj);
						break;
				}
			}
		};
		final Display display = getWindowManager().getDefaultDisplay();
		final Point size = new Point();
		display.getSize(size);
		final float x_close = ((float) (size.x/2));
		final float y_close = (float) (size.y);
		bubbleIconLayout = new BubbleLayout(this, handler_move, x_close, y_close);
		bubbleCloseLayout = new FrameLayout(this);
		bubbleIcon = LayoutInflater.from(this).inflate(R.layout.bubble, bubbleIconLayout, false);
		bubbleClose = LayoutInflater.from(this).inflate(R.layout.close, bubbleCloseLayout, false);
		bubbleIcon.setAlpha(0.5f);

		bubbleCloseLayout.addView(bubbleClose);
		bubbleIconLayout.addView(bubbleIcon);

		bubbleIconLayout.setOnBubbleClickListener(this);
		bubbleIconLayout.setOnTrackLeftRightListener(this);
		bubbleIconLayout.setShouldStickToWall(true);
		tvMessageCount =  (TextView)bubbleIcon.findViewById(R.id.messageCount);
		final IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.PACKAGE_ADDED");
		filter.addDataScheme("package");
		registerReceiver(AppListener, filter);
		showNumberOfUnreadMessage();
		EventBus.getInstance().register(this);
		activityStoped = !CacheUtils.isStartActivity();
		if (!activityStoped) {
			MiteRexSDKDebug.error(this,"onCreate isShowAdvBaner: " +  CacheUtils.isShowAdvBaner());
			if (CacheUtils.isShowAdvBaner()){
				AppIntro appIntro  = CacheUtils.getAppIntro();
				if (appIntro!=null){
					showAdvBanner(appIntro);
				}else {
					CacheUtils.showAdvBanner(false);
				}
			}
			MiteRexSDKDebug.error(this,"onCreate isShowBubble: " + CacheUtils.isShowBubble());
			if (CacheUtils.isShowBubble()){
				addBubble();
			}
		}
		mSensorMgr = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		Sensor mAccelerometer = mSensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		if (mAccelerometer != null) {
			mSensorMgr.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
	public void onSensorChanged(SensorEvent event) {

		if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
			return;
		}

		long curTime = System.currentTimeMillis();

		if ((curTime - mLastShakeTime) > MIN_TIME_BETWEEN_SHAKES_MILLISECS) {

			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];

			// acceleration magnitude without gravity
			double acceleration = Math.sqrt(Math.pow(x, 2) +
					Math.pow(y, 2) +
					Math.pow(z, 2)) - SensorManager.GRAVITY_EARTH;

			if (acceleration > SHAKE_THRESHOLD) {
				mLastShakeTime = curTime;
				if(!CacheUtils.isShowingWebView()){
					showbtn_G();
				}

			}
		}

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		return;
	}

	public MiteRexService() {

	}

	@Override
	public IBinder onBind(Intent intent) {
		isServiceConnected = true;
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		isServiceConnected = false;
		return super.onUnbind(intent);
	}

	@Override
	public void onLeftScreen(BubbleLayout bubble) {
		isOnLeftSide = true;
	}

	@Override
	public void onRightScreen(BubbleLayout bubble) {
		isOnLeftSide = false;
	}

	@Override
	public void onMoveToClose(BubbleLayout bubble) {
		hidebtn_G();
	}

	@Override
	public void onPrepareLoadingImage() {

	}

	@Override
	public void onFinishLoadingImage(Bitmap bitmap) {
		imgBanner.setImageBitmap(bitmap);
	}

	@Override
	public void onErrorLoadingImage() {

	}

	public void showAdvBanner(final AppIntro appIntro){
		CacheUtils.showAdvBanner(true);
		if (advBannerLayout == null){
			advBannerLayout= new AdvBannerLayout(this);
			final View adv_fragment = LayoutInflater.from(this).inflate(R.layout.layout_banner, null);
			advBannerLayout.addView(adv_fragment);
			imgBanner = (ImageView) adv_fragment.findViewById(R.id.img_adv);
			advBannerLayout.setClickable(true);
			advBannerLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (MiteRexSDK.getInstance().getInitActivity() !=null){
						final BannerDialog bannerDialog = new BannerDialog(MiteRexSDK.getInstance().getInitActivity(), appIntro.getBanner(), appIntro.getTime());
						hideAdvBanner(false);
						bannerDialog.show();
						CacheUtils.storeAppIntro(null);
					}
				}
			});

		}
		if (!activityStoped) {
			if (appIntro.getPosition() == 1) {
				addLayout(advBannerLayout, Gravity.BOTTOM);
			} else {
				addLayout(advBannerLayout, Gravity.TOP);
			}
		}
		final SingleImageLoader singleImageLoader= new SingleImageLoader(getApplicationContext());
		singleImageLoader.setLoadImageListener(this);
		singleImageLoader.loadImageByUrl(appIntro.getS_img());
	}

	public void hideAdvBanner(boolean state){
		removeAdvBanner();
		if (state && advBannerLayout !=null && advBannerLayout.isAttchedToWindow()){
			CacheUtils.showAdvBanner(state);
		}else if (!state){
			CacheUtils.showAdvBanner(state);
		}
	}

	private void removeAdvBanner(){
		if (advBannerLayout!=null && advBannerLayout.isAttchedToWindow()){
			try {
				getWindowManager().removeView(advBannerLayout);
				advBannerLayout= null;
			}catch (Exception e){
				e.printStackTrace();
			}
		}

	}

	private void addLayout(BubbleBaseLayout bubbleBaseLayout, int gravity){
		if (!bubbleBaseLayout.isAttchedToWindow()) {
			final WindowManager.LayoutParams viewParams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_PRIORITY_PHONE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE ,
					PixelFormat.TRANSPARENT
			);
			viewParams.gravity  = gravity |  Gravity.CENTER;
			viewParams.y = 0;

			bubbleBaseLayout.setWindowManager(getWindowManager());
			bubbleBaseLayout.setViewParams(viewParams);
			final View view_wellcome = bubbleBaseLayout.findViewById(R.id.welcomeContent);
			final View view_banner = bubbleBaseLayout.findViewById(R.id.id_adv);
			if (view_banner!=null) {
				view_banner.setVisibility(View.VISIBLE);
			}
			if (view_wellcome!=null) {
				view_wellcome.setVisibility(View.VISIBLE);
			}
			addViewToWindow(bubbleBaseLayout);
		}
	}

	public void showWelcomeMessage(){
		CacheUtils.showBubble(true);
		welcomeMsgLayout = new WelcomeMsgLayout(this);
		final View flWelcome =	LayoutInflater.from(this).inflate(R.layout.fragment_welcome, null);
		welcomeMsgLayout.addView(flWelcome);
		MMTextView txtWelcome = (MMTextView)welcomeMsgLayout.findViewById(R.id.txtWelcome);
		txtWelcome.setMyanmarText(MessageStorage.getInstance().getStringFormat(CacheUtils.getUserInfo().isActive() ? R.string.welcome_message_non_update : R.string.welcome_message_update
				, CacheUtils.getMyID()));
		addLayout(welcomeMsgLayout, Gravity.TOP);
		final View view = welcomeMsgLayout.findViewById(R.id.welcomeContent);
		view.setVisibility(View.VISIBLE);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!CacheUtils.getUserInfo().isActive() && !show_term){
					show_term = true;
					EventBus.getInstance().post(new EventShowActiveAccount());
				}
			}
		});
		final Animation welComeAnimationIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_top);
		final Animation welComeAnimationOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_top);
		welComeAnimationIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							view.startAnimation(welComeAnimationOut);
						}catch (Exception e){
							MiteRexSDKDebug.log(this, e.getMessage());
						}
					}
				}, 3000);

			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		welComeAnimationOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				removeWelcomeMessage();
				addBubble();
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		view.startAnimation(welComeAnimationIn);
	}

	private void removeWelcomeMessage(){
		show_term = false;
		if (welcomeMsgLayout!=null && welcomeMsgLayout.isAttchedToWindow()){
			try {
				getWindowManager().removeView(welcomeMsgLayout);
			}catch (Exception e){
				e.printStackTrace();
			}

		}
	}

	public void showBubble(){
		MiteRexSDKDebug.error(this,"showBubble: ");
		if (bubbleIconLayout != null && bubbleExtentLayout != null) {
			if (!bubbleIconLayout.isAttchedToWindow()) {
				addBubble();
			} else if (!CacheUtils.isHiddenButtonG()) {
				bubbleIconLayout.setVisibility(View.VISIBLE);
				bubbleExtentLayout.setVisibility(View.VISIBLE);
				CacheUtils.sethiddenButtonG(false);
			}else{
				bubbleIconLayout.setVisibility(View.GONE);
				bubbleExtentLayout.setVisibility(View.GONE);
				CacheUtils.sethiddenButtonG(true);
			}

		}
	}

	public void hideClose() {
			if (bubbleCloseLayout!=null) bubbleCloseLayout.setVisibility(View.GONE);
	}

	private void hidebtn_G(){
		if (!CacheUtils.isGotShake()){
			EventBus.getInstance().post(new ShowDialogGuideEvent());
		}
		CacheUtils.sethiddenButtonG(true);
		if (bubbleIconLayout.isAttchedToWindow()) {
			bubbleIconLayout.setVisibility(View.GONE);
			bubbleExtentLayout.setVisibility(View.GONE);
		}
	}

	private void hidebtn_G_dialog(){
		CacheUtils.sethiddenButtonG(true);
		if (bubbleIconLayout.isAttchedToWindow()) {
			bubbleIconLayout.setVisibility(View.GONE);
			bubbleExtentLayout.setVisibility(View.GONE);
		}
	}

	private void showbtn_G(){
		if (CacheUtils.isHiddenButtonG()) {
			if (bubbleIconLayout.isAttchedToWindow() && (!activityStoped) && bubbleIconLayout.getViewParams()!=null  ) {
				bubbleIconLayout.setVisibility(View.VISIBLE);
				bubbleExtentLayout.setVisibility(View.VISIBLE);
				CacheUtils.sethiddenButtonG(false);
			}
		}
	}

	public void hideBubble(boolean state){
		MiteRexSDKDebug.error(this,"hideBubble: " + CacheUtils.isShowBubble());
		if (bubbleIconLayout != null && bubbleExtentLayout != null) {
			if (state) {
				if (bubbleIconLayout.getVisibility() == View.VISIBLE && bubbleIconLayout.isAttchedToWindow()) {
					CacheUtils.showBubble(state);
				}
			}
			if (!state) CacheUtils.showBubble(state);
			bubbleIconLayout.setVisibility(View.GONE);
			bubbleExtentLayout.setVisibility(View.GONE);
		}
	}

	public void addBubble() {
		if (bubbleIconLayout!=null){
			CacheUtils.showBubble(true);
			if (!activityStoped) {
				if (bubbleIconLayout.getViewParams() != null) {
					addBubble(bubbleIconLayout, bubbleIconLayout.getViewParams().x, this.bubbleIconLayout.getViewParams().y);
				} else {
					addBubble(bubbleIconLayout, 0, 400);
				}
			}
			MiteRexSDK.getInstance().sdkTrackShowButtonG();
		}
	}

	public void addClose(boolean isMoving) {
		if(bubbleCloseLayout != null ) {
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int height = size.y;
			if (!activityStoped && isMoving ) {
				addClose(bubbleCloseLayout, 0, height);
			}
			if (!isMoving){
				bubbleCloseLayout.setVisibility(View.GONE);
			}
		}
	}

	private void addBubble(BubbleLayout bubble, int x, int y) {
		if (!bubble.isAttchedToWindow()) {
			final WindowManager.LayoutParams layoutParams = buildLayoutParamsForBubble(x, y);
			bubble.setWindowManager(getWindowManager());
			bubble.setViewParams(layoutParams);
			addViewToWindow(bubble);
			addCloseViewToWindow(bubbleCloseLayout);
			if (!CacheUtils.isHiddenButtonG()){
				bubbleIconLayout.setVisibility(View.VISIBLE);
				bubbleExtentLayout.setVisibility(View.VISIBLE);
			}else {
				bubbleIconLayout.setVisibility(View.GONE);
				bubbleExtentLayout.setVisibility(View.GONE);
			}
		}
	}

	private WindowManager.LayoutParams buildLayoutParamsForBubble(int x, int y) {
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PRIORITY_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE ,
				PixelFormat.TRANSPARENT
		);
			params.gravity = Gravity.TOP | Gravity.LEFT;
			params.x = x;
			params.y = y;
		return params;
	}



	private void addClose(FrameLayout bubble, int x, int y) {
		bubble.setLayoutParams(buildLayoutParamsForClose(x, y));
		addCloseViewToWindow(bubble);
		bubbleCloseLayout.setVisibility(View.VISIBLE);
	}

	private WindowManager.LayoutParams buildLayoutParamsForClose(int x, int y) {
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PRIORITY_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE ,
				PixelFormat.TRANSPARENT
		);
			params.y = y;
			params.x = x;
		return params;
	}

	private void addViewToWindow(BubbleBaseLayout view) {
		MiteRexSDKDebug.log(this,"addViewToWindow: " + view.isAttchedToWindow());
		if (view.getParent() == null && !view.isAttchedToWindow()) {
			try {
				getWindowManager().addView(view, view.getViewParams());
				MiteRexSDKDebug.log(this,"addViewToWindow: Success");
			}catch (Exception e){
				MiteRexSDKDebug.log(this, e.getMessage());
			}
		}
	}

	private void addCloseViewToWindow(FrameLayout view) {
		if (view.getParent() == null) {
			try {
				getWindowManager().addView(view, view.getLayoutParams());
				MiteRexSDKDebug.log(this,"addViewToWindow: Success");
			}catch (Exception e){
				MiteRexSDKDebug.log(this,e.getMessage());
			}
		}
	}

	@Override
	public void onBubbleClick(BubbleLayout bubble) {
		if (CacheUtils.bubbleClickable()) {
			if (isOnLeftSide) {
				bubbleExtentLayout = getBubbleExtentDirection(DIRECTION_LEFT);
			} else {
				bubbleExtentLayout = getBubbleExtentDirection(DIRECTION_RIGHT);
			}
			if (!expandAnimationRunning && !collapseAnimationRunning) {
				addBubbleExtent(bubbleExtentLayout, bubble.getViewParams().x, bubble.getViewParams().y);
				slideToRightAnimation(this.bubleExtent);
			} else {
				resetAnimation(this.bubleExtent);
			}
		}
	}

	private NavigationLayout getBubbleExtentDirection(int direction) {
		countItemHide = 0;
		bubbleExtentLayout.removeAllViews();
		FrameLayout flBubbleLayout;
		if (direction == DIRECTION_LEFT) {
			flBubbleLayout = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.bubble_layout_left, null);
		} else {
			flBubbleLayout = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.bubble_layout_right, null);
		}

		tvReddot = (TextView) flBubbleLayout.findViewById(R.id.readDotMailBox);

		if (messageUnread >0){
			tvReddot.setVisibility(View.VISIBLE);
		}else {
			tvReddot.setVisibility(View.INVISIBLE);
		}
		flBubbleLayout.findViewById(R.id.logo).setOnClickListener(this);
		flBubbleLayout.findViewById(R.id.coin).setOnClickListener(this);
		flBubbleLayout.findViewById(R.id.promotion).setOnClickListener(this);
		flBubbleLayout.findViewById(R.id.infomation).setOnClickListener(this);
		flBubbleLayout.findViewById(R.id.mailbox).setOnClickListener(this);
		flBubbleLayout.findViewById(R.id.news).setOnClickListener(this);
		flBubbleLayout.findViewById(R.id.btn_support).setOnClickListener(this);
		flBubbleLayout.findViewById(R.id.account_information).setOnClickListener(this);
		flBubbleLayout.findViewById(R.id.security).setOnClickListener(this);
		int visibility =  MiteRexSDK.getInstance().allowPayment() ? View.VISIBLE : View.GONE;
		flBubbleLayout.findViewById(R.id.coin).setVisibility(visibility);
		visibility =  MiteRexSDK.getInstance().allowShowPromotion() ? View.VISIBLE : View.GONE;
		flBubbleLayout.findViewById(R.id.promotion).setVisibility(visibility);
		visibility =  MiteRexSDK.getInstance().allowShowNews() ? View.VISIBLE : View.GONE;
		flBubbleLayout.findViewById(R.id.infomation).setVisibility(visibility);
		visibility =  MiteRexSDK.getInstance().allowShowSettings() ? View.VISIBLE : View.GONE;
		flBubbleLayout.findViewById(R.id.mailbox).setVisibility(visibility);
		bubleExtent  = (LinearLayout) flBubbleLayout.findViewById(R.id.navigation);
		for(int i =0 ;i < bubleExtent.getChildCount();i++) {
			View v = bubleExtent.getChildAt(i);
			if (v.getVisibility() == View.GONE)  countItemHide ++;
		}
		if (countItemHide != MAX_BUBBLE_ITEM) bubbleExtentLayout.addView(flBubbleLayout);
		return bubbleExtentLayout;
	}

	private void addBubbleExtent(NavigationLayout bubble, int x, int y) {
		if (!bubble.isAttchedToWindow()) {
			final WindowManager.LayoutParams layoutParams = buildLayoutParamsForBubbleExtent(x, y);
			bubble.setWindowManager(getWindowManager());
			bubble.setViewParams(layoutParams);
			addViewToWindow(bubble);
		}
	}

	private WindowManager.LayoutParams buildLayoutParamsForBubbleExtent(int x, int y) {
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PRIORITY_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE ,
				PixelFormat.TRANSPARENT
		);
		if (isOnLeftSide) {
			params.gravity = Gravity.TOP | Gravity.START;
			params.x = x;
			params.y = y;
		} else {
			params.gravity = Gravity.TOP | Gravity.END;
			params.x = 0;
			params.y = y;
		}
		return params;
	}


	private void showNumberOfUnreadMessage(){
		final  String token = CacheUtils.getMytoken();
		if (!Utils.isEmpty(token)) {
			CategoryReq req = new CategoryReq(token);
			AppUtils.runAsyncCallbackInBackground(new AsynCallback() {
				private CategoryRes categoryRes;
				@Override
				public void onPreExecute() {

				}

				@Override
				public void doInBackground() {
					try {
						categoryRes = new CategoryRes(NetworkManager.getInstance().syncReq(req));
					} catch (JSONException e) {
						MiteRexSDKDebug.logExeption(e);
					}
				}

				@Override
				public void onPostExecute() {
					if (categoryRes != null && tvMessageCount != null) {
						if (categoryRes.getMessageUnread() > 0) {
							messageUnread = categoryRes.getMessageUnread();
							tvMessageCount.setVisibility(View.VISIBLE);
							tvMessageCount.setText(String.valueOf(categoryRes.getMessageUnread()));
						} else {
							messageUnread = 0;
							tvMessageCount.setVisibility(View.INVISIBLE);
						}
					}
				}
			});

		}
	}

	private WindowManager getWindowManager() {
		if (this.windowManager == null) {
			this.windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		}

		return this.windowManager;
	}

	private ResizeAnimation getSlideToRightAnimation() {
		ResizeAnimation resizeAnimation = new ResizeAnimation(bubleExtent,(int) getResources().getDimension(R.dimen.width_bubble_max) );
		resizeAnimation.setInterpolator(new DecelerateInterpolator());
		resizeAnimation.setDuration(slideDurationTime);
		resizeAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				expandAnimationRunning = true;
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				handler.postDelayed(runnableResetAnimation,3000);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		return resizeAnimation;
	}

	private ResizeAnimation getResetAnimation() {
		ResizeAnimation resizeAnimation = new ResizeAnimation(bubleExtent, minWidthBubble);
		resizeAnimation.setInterpolator(new DecelerateInterpolator());
		resizeAnimation.setDuration(slideDurationTime);
		resizeAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				collapseAnimationRunning = true;
			}

			@Override
			public void onAnimationEnd(Animation animation) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							removeViewNavigationLayout();
							bubbleIconLayout.setVisibility(View.VISIBLE);
						}
					},showAmimationTime);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		return resizeAnimation;
	}




	private void slideToRightAnimation(final View view){
		if (countItemHide != MAX_BUBBLE_ITEM) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					view.startAnimation(getSlideToRightAnimation());
					view.setVisibility(View.VISIBLE);
				}
			}, showAmimationTime);
		}
	}

	private void resetAnimation(final View view){
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.startAnimation(getResetAnimation());
			}
		}, showAmimationTime);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {


		return START_NOT_STICKY;
	}

	private void removeViewBubbleLayout(){
		MiteRexSDKDebug.log(this,"removeViewBubbleLayout");
			if (bubbleIconLayout !=null && bubbleIconLayout.isAttchedToWindow()){
				try {
					getWindowManager().removeView(bubbleIconLayout);
				}catch (Exception e){
					MiteRexSDKDebug.logExeption(e);
				}

			}
	}

	private void removeViewNavigationLayout(){
		if (bubbleExtentLayout!=null && bubbleExtentLayout.isAttchedToWindow()){
			try {
				handler.removeCallbacks(runnableResetAnimation);
				getWindowManager().removeView(bubbleExtentLayout);
				this.collapseAnimationRunning = false;
				this.expandAnimationRunning = false;
				bubleExtent.getLayoutParams().width = minWidthBubble;
				bubleExtent.requestLayout();
			}catch (Exception e){
				MiteRexSDKDebug.log(this,e.getMessage());
			}
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getInstance().unregister(this);
		isServiceConnected = false;
		removeAllView();
		if (bubbleCloseLayout.getParent() != null) {
			getWindowManager().removeView(bubbleCloseLayout);
		}
		unregisterReceiver(AppListener);
		mSensorMgr.unregisterListener(this);
	}

	public void removeAllView(){
		removeWelcomeMessage();
		removeViewBubbleLayout();
		removeAdvBanner();
		removeViewNavigationLayout();
		handler.removeCallbacksAndMessages(null);
	}

	@Subscribe
	public void onEvent(BaseEvent event){
		switch (event.getEventType()){
			case Constant.EVENT.EVENT_REFRESH_MAIL_BOX:
				showNumberOfUnreadMessage();
				break;
			case Constant.EVENT.SHOW_BTNG:
				showbtn_G();
				break;
			case Constant.EVENT.HIDDE_BTNG:
				hidebtn_G_dialog();
				break;
			case Constant.EVENT.READ_MESSAGE:
				if (tvMessageCount!=null) {
					if (messageUnread> 0){
						tvMessageCount.setText(String.valueOf(--messageUnread));
						if (messageUnread==0){
							tvMessageCount.setVisibility(View.INVISIBLE);
							if (tvReddot != null) {
								tvReddot.setVisibility(View.INVISIBLE);
							}
						}
					}else {
						tvMessageCount.setVisibility(View.INVISIBLE);
					}

				}
				if (tvReddot!=null) {
					if (messageUnread>0){
						tvReddot.setVisibility(View.VISIBLE);
					}else{
						tvReddot.setVisibility(View.INVISIBLE);
					}
				}
				break;

			case Constant.EVENT.EVENT_RESET_MAIL_BOX:
				if (tvMessageCount!=null){
					tvMessageCount.setVisibility(View.INVISIBLE);
				}
				if (tvReddot !=null){
					tvReddot.setVisibility(View.INVISIBLE);
				}
				break;
		}
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.logo) {
			if (!expandAnimationRunning && !collapseAnimationRunning) {
				this.bubleExtent.startAnimation(getSlideToRightAnimation());
			} else {
				this.bubleExtent.startAnimation(getResetAnimation());
			}
		} else if (id == R.id.coin) {
			EventBus.getInstance().post(new CoinEvent());
		} else if (id == R.id.promotion) {
			EventBus.getInstance().post(new PromotionEvent());
		} else if (id == R.id.infomation) {
			EventBus.getInstance().post(new InformtionEvent());
			addBubble(this.bubbleIconLayout, this.bubbleIconLayout.getViewParams().x, this.bubbleIconLayout.getViewParams().y);
		} else if (id == R.id.mailbox) {
			EventBus.getInstance().post(new MailBoxEvent());
		} else if (id == R.id.news) {
			EventBus.getInstance().post(new NewsEvent());
		} else if (id == R.id.btn_support) {
			EventBus.getInstance().post(new SupportEvent());
			addBubble(this.bubbleIconLayout, this.bubbleIconLayout.getViewParams().x, this.bubbleIconLayout.getViewParams().y);
		} else if (id == R.id.account_information) {
			EventBus.getInstance().post(new UpdateUserInfoEvent());
		} else if (id == R.id.security) {
			EventBus.getInstance().post(new SecurityEvent());
		}
		if (id!=R.id.logo) {
			removeViewNavigationLayout();
		}
	}

	public class MiteRexServiceBinder extends Binder {
		public MiteRexService getService() {
			return MiteRexService.this;
		}

	}

	private BroadcastReceiver AppListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				SDKInfoManager.getInstance().initialize(context);
				final String packageData = intent.getDataString();
				final String packageName = packageData.substring(packageData.indexOf(":") + 1);
				if (SDKInfoManager.getInstance().checkAppExists(packageName)) {
					final PromotionApp promotionApp = SDKInfoManager.getInstance().getPromotionAppByPackageName(packageName);
					final JSONObject extraData = new JSONObject();
					extraData.put("gameId", promotionApp.gameId);
					if (promotionApp.userClicked == 1) {
						final PromotionApp appPromotion = new PromotionApp();
						appPromotion.packageName = packageName;
						appPromotion.claimed = 0;
						appPromotion.installed = 1;
						AppUtils.runCallbackInBackground(new com.miterex.sdk.utils.Callback() {
							@Override
							public void call() {
								try {
									final PromotionConditionReq req = new PromotionConditionReq(promotionApp.promotionId, promotionApp.conditionId, CacheUtils.getMytoken(), extraData.toString());
									final PromotionConditionRes promotionConditionRes = new PromotionConditionRes(NetworkManager.getInstance().syncReq(req));
									MiteRexSDKDebug.logMessage(promotionConditionRes.getReturnMessage());
									if (promotionConditionRes.isSuccess() && promotionConditionRes.getUserStatus() == 1) {
										appPromotion.claimed = 1;
									}
									SDKInfoManager.getInstance().updateStatusPromotion(appPromotion);
								} catch (final Exception exp) {
									exp.printStackTrace();
								}
							}
						});
						AppUtils.runCallbackInBackground(new com.miterex.sdk.utils.Callback() {
							@Override
							public void call() {
								try {
									final JSONObject data = new JSONObject();
									final String actionID = String.valueOf(System.currentTimeMillis());
									data.put("sourceApp", MiteRexSDKConfig.APP_ID);
									data.put("sourceUser", CacheUtils.getMyID());
									data.put("triggerTime", System.currentTimeMillis());
									data.put("utmSource", promotionApp.utmSource);
									final TrackRecordReq req = new TrackRecordReq("save", "android_" + actionID, data.toString());
									final TrackRecordRes trackRecordRes = new TrackRecordRes(NetworkManager.getInstance().syncReq(req));
									if (trackRecordRes.isSuccess()) {
										final JSONObject save = new JSONObject();
										save.put("action", "android_" + actionID);
										save.put("appId", MiteRexSDKConfig.APP_ID);
										save.put("package", packageName);
										save.put("deviceId", DeviceInfoHelper.getUniqueDeviceId());
										ExternalStorageHelper.getInstance().init().saveData(save, packageName);
									}
									SDKInfoManager.getInstance().updateStatusPromotion(appPromotion);
								} catch (Exception exp) {
									exp.printStackTrace();
								}
							}
						});
					}
				}
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}
	};

	public boolean checkServiceConnected(){
		return isServiceConnected;
	}

	boolean  activityStoped = false;

	public void activityStop() {
		MiteRexSDKDebug.error(this, "activityStop ");
		hideBubble(true);
		hideAdvBanner(true);
		activityStoped = true;
	}

	public void activityStart() {
		MiteRexSDKDebug.error(this, "activityStart ");
		activityStoped = false;
		if (CacheUtils.isShowAdvBaner()){
			AppIntro appIntro  = CacheUtils.getAppIntro();
			if (appIntro!=null){
				showAdvBanner(appIntro);
			}else {
				CacheUtils.showAdvBanner(false);
			}
		}
        if (CacheUtils.isShowBubble()){
			showBubble();
        }
	}

	class ResizeAnimation extends Animation {
		final int targetWidth;
		private int startWidth;
		View view;

		public ResizeAnimation(View view, int targetWidth) {
			this.view = view;
			// hidden items shrink the expanded width
			if (targetWidth == minWidthBubble) {
				this.targetWidth = minWidthBubble;
			}else {
				this.targetWidth = targetWidth - (minWidthBubble * countItemHide);
			}
			this.startWidth = view.getWidth();
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			int newWidth = (int) (startWidth + (targetWidth - startWidth) * interpolatedTime);
			ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
			layoutParams.width = newWidth;
			view.requestLayout();
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
		}

		@Override
		public boolean willChangeBounds() {
			return true;
		}
	}
}
