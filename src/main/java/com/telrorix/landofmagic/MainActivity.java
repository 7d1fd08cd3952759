/*
 * Hosts the Unity player inside a NativeActivity and connects it to the SDK. onCreate builds the
 * player, sets it as the content view, stores this instance in the static field and initializes
 * the SDK with this activity as its listener. Lifecycle, configuration, focus and input events are
 * passed on to the player, and the SDK also receives lifecycle, new-intent and activity-result
 * calls. Login, logout and battery results travel back to Unity through UnitySendMessage.
 */
package com.telrorix.landofmagic;

import android.annotation.SuppressLint;
import android.app.NativeActivity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.miterex.sdk.MiteRexSDK;
import com.miterex.sdk.MiteRexSDKListener;
import com.miterex.sdk.internal.MiteRexSDKConfig;
import com.miterex.sdk.internal.ProductFlavors;
import com.miterex.sdk.model.res.UserInfo;
import com.unity3d.player.UnityPlayer;

/**
 * Unity host activity that also bridges the MiteRex SDK: public methods are called from the game,
 * and SDK callbacks are forwarded to Unity as messages to the "AllSDKManager" object.
 */
public class MainActivity extends NativeActivity implements MiteRexSDKListener {

    protected UnityPlayer mUnityPlayer;
    /**
     * Set in onCreate and read by GetInstance and hideBottomUIMenu; it stays null until an
     * instance has been created.
     */
    public static MainActivity ma;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // requestWindowFeature must be called before the content view is set, which happens later
        // in this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        // Clears the surface callback that NativeActivity registered in super.onCreate, so the
        // window surface is left to the UnityPlayer view set below.
        getWindow().takeSurface(null);
        getWindow().setFormat(PixelFormat.RGBX_8888);

        mUnityPlayer = new UnityPlayer(this);

        // The setting defaults to true, so the status bar is hidden unless the setting exists and
        // is false.
        if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        ma = this;

        
        MiteRexSDK.getInstance().initialize(this);
		MiteRexSDK.getInstance().setMiteRexSDKListener(this);
        
        MiteRexSDKConfig.setEnv(ProductFlavors.PRODUCTION);


                System.out.print("oncreatr over");
        
        
    }

    public static  MainActivity GetInstance() {
        
        return ma;
    }
    @Override
    protected void onDestroy() {

        mUnityPlayer.quit();

        super.onDestroy();

        MiteRexSDK.getInstance().onDestroy();
    }

    // Pause Unity
    @Override
    protected void onPause() {

        super.onPause();

        mUnityPlayer.pause();

        MiteRexSDK.getInstance().onPause();
    }

    // Resume Unity
    @Override
    protected void onResume() {

        super.onResume();

        mUnityPlayer.resume();

        MiteRexSDK.getInstance().onResume(this);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);

        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    // Pass ACTION_MULTIPLE key events to Unity
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Only ACTION_MULTIPLE events go straight to Unity here. Down and up events continue
        // through super and normally reach onKeyDown and onKeyUp, which inject them.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    // Notify Unity of the KeyUp event
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Every key event is handed to Unity, and Unity's return value decides whether the event
        // counts as handled.
        return mUnityPlayer.injectEvent(event);
    }

    // Notify Unity of the KeyDown event
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return mUnityPlayer.injectEvent(event);
    }

    // Notify Unity of the touch event
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return mUnityPlayer.injectEvent(event);
    }

    // Notify Unity of generic motion events
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {

        return mUnityPlayer.injectEvent(event);
    }




    /*SDK 相关*/
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        MiteRexSDK.getInstance().onNewIntent(this, intent);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MiteRexSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts the SDK login flow with this activity. onLoggedIn is where this class forwards a
     * completed login to Unity.
     */
    public void Login(){
        System.out.print("发起login");
       
		MiteRexSDK.getInstance().login(this);

    }

    /**
     * packageId is passed to the SDK unchanged. onPaymentResult does nothing here, so this class
     * sends Unity no payment message.
     */
    public void Pay(String packageId){
        System.out.print("发起payID:"+packageId);
        MiteRexSDK.getInstance().showPaymentWithPackageID(this, packageId);
    }
    public void LoginOut(){
        
    }
    public void ExitDialog(){
        
    }
   
    /**
     * The work is posted to the UI thread, so callers on other threads can use this method. It
     * changes the decor view of the activity held in ma.
     */
    @SuppressLint("NewApi")
    public void hideBottomUIMenu() {

               runOnUiThread(new Runnable() {
               @Override
               public void run() {
                       // Levels 12 to 18 hide the navigation bar, 19 and above get sticky
                       // immersive mode, and 11 or below gets nothing.
                       if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
                               MainActivity.ma.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                       } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                               View decorView = MainActivity.ma.getWindow().getDecorView();
                               // Sticky immersive mode keeps the bars hidden: a swipe shows them
                               // only briefly before they hide again.
                               int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                                               | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                               decorView.setSystemUiVisibility(uiOptions);
                       }
               } });
       }
    
    public void CheakGameStartUpdate(){
        
        MiteRexSDK.getInstance().trackStartUpdateGame();
        
    }
    
    public void GameUpdateSuccess(){
        MiteRexSDK.getInstance().trackUpdateGameSuccess();
    }
    
    public void SetServerID(String serverID){
        MiteRexSDK.getInstance().setServerID(serverID);
    }
    
    public void TrackEnterGame(String zoneId,String roleName,String roleId){
        MiteRexSDK.getInstance().trackEnterGame(zoneId, roleName, roleId);
    }
    
    public void TrackCreateRole(String zoneId,String roleName,String roleId){
        MiteRexSDK.getInstance().trackCreateCharacter(zoneId, roleName, roleId);
    }
    
    public void TrackTutorialStart(){
        
        MiteRexSDK.getInstance().trackTutorialBegin();
    }
    
    public void TrackTutorialComplete(){
        
        MiteRexSDK.getInstance().trackTutorialComplete();
    }

    public void TrackEvent(String UserName,String ServerID,String RoleName,String RoleID,String EventName){
        
        MiteRexSDK.getInstance().trackEvent(UserName, ServerID, RoleName, RoleID, EventName);
    }

    @Override
    public void onDetectUtmSource(String utmSource) {
        
        
    }
    

    @Override 
    public void onLoggedIn(UserInfo userInfo, String token) { 
        String UserID = userInfo.getUserID(); 
        String Email = userInfo.getEmail(); 
        String BirthDay = userInfo.getBirthDay(); 
        String Phone = userInfo.getPhone(); 
        String Name = userInfo.getName(); 
        userInfo.getPhoneBillInfo(); 
        // Unity receives one string joined by a comma. For example, user ID "1234" and token
        // "abcd" arrive at GetLoginReturn as "1234,abcd".
        UnityPlayer.UnitySendMessage("AllSDKManager", "GetLoginReturn", UserID+","+token);

    } 


    @Override 
    public void onLoggedOut() { 
        
        // An empty string is sent because UnitySendMessage always takes a message argument.
        UnityPlayer.UnitySendMessage("AllSDKManager", "MiteRexLoggedOut", "");
    } 


    @Override
    public void onPaymentResult(boolean status) {

    }

    @Override
    public void onShouldResumeGame() {

    }
    
    @SuppressLint("NewApi")
    public  void MonitorBatteryState() {
        String BatteryPercent;
        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns its
        // latest intent at once, without keeping a registration.
        Intent batteryInfoIntent = getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
        int status = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        // Both level and scale must be positive. For example, level 45 with scale 50 gives
        // (45*100)/50 = 90, and integer division drops fractions, so level 1 of scale 3 gives 33.
        // Otherwise an empty string is sent.
        if (level > 0 && scale > 0) {
             BatteryPercent = Integer.toString((level * 100) / scale);
             //转换为百分比
        }else{
             BatteryPercent = "";
            System.out.print("获取不到电池信息!");
        }
        // A missing status defaults to 0 and prints as discharging, as do full and not-charging
        // states. Only the percentage reaches Unity.
        if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
            System.out.print("电池充电中...");
        } else {
            System.out.print("电池放电中...");
        }
        UnityPlayer.UnitySendMessage("AllSDKManager", "ReturnBattery", BatteryPercent); 
    }
    
    
}
