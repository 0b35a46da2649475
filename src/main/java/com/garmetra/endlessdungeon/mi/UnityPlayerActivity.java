/*
 * Hosts the Unity player as the whole window and bridges it to the Mi game platform SDK. onCreate
 * initializes the SDK before building the player, then registers a battery receiver that pushes
 * charge percentages into the scene. Unity calls the public methods with JSON strings. Login and
 * payment results arrive later through SDK listeners, and SendResultToUnity serializes them to
 * JSON for the object and method set by _FromUnity_SetMessageReceiver. Lifecycle, focus,
 * configuration and input events are forwarded to the player.
 */
package com.garmetra.endlessdungeon.mi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.unity3d.player.UnityPlayer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppType;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityPlayerActivity extends Activity{
	protected UnityPlayer mUnityPlayer;
	private BatteryReceiver receiver = null;
	
	private static String c_AppID = "YOUR_APP_ID";
	private static String c_AppKey = "YOUR_APP_KEY";
	
	/**
	 * Static, built once per onCreate and handed to MiCommplatform.Init before any login or pay
	 * call.
	 */
	private static MiAppInfo m_appInfo;
	
    /**
     * Written only by the login callback, when the state is 0 and accountInfo is non-null.
     */
    private MiAccountInfo m_accountInfo;
    private String m_session;
    
    /**
     * Static defaults shared by every instance; SendResultToUnity reads them at send time, so a
     * later _FromUnity_SetMessageReceiver redirects all following results.
     */
    public static String s_UnitySendObjectName = "JavaSDKBridge";
    public static String s_UnitySendObjectMethodName = "InfoFromSDK";
    
    /**
     * The pay callback reads this field when it fires, so it reports whichever order id was parsed
     * most recently.
     */
    String curOrderId;
	
    @Override
    protected void onCreate(Bundle savedInstanceState){
    	// Window features must be requested before any content view is set, which is why this runs
    	// before setContentView.
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	super.onCreate(savedInstanceState);
    	getWindow().setFormat(PixelFormat.RGBX_8888);//<2>Create MiAppInfo object
        m_appInfo = new MiAppInfo();
        m_appInfo.setAppId(c_AppID);
        m_appInfo.setAppKey(c_AppKey);

        //<3>Setting customer app type,if it's a online game,set MiAppType.online, else set MiAppType.offline
        m_appInfo.setAppType(MiAppType.online);

        //<4>Initialize Mi Game Platform SDK
        MiCommplatform.Init(this, m_appInfo);
    	// The player is created only after the SDK is initialized; it becomes the entire content
    	// view and takes focus so key events reach it.
    	mUnityPlayer = new UnityPlayer(this);
    	setContentView(mUnityPlayer);
    	mUnityPlayer.requestFocus();
    	
    	// 注册广播接收器
        receiver = new BatteryReceiver();
        // Battery-changed is a sticky broadcast, so registering here also delivers the current
        // level at once.
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(receiver, filter);
    }
    
    private class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
                // 获取当前剩余电量
                int current = intent.getExtras().getInt("level");
                // 获得电池总电量
                int total = intent.getExtras().getInt("scale");
                
                // Integer percentage, truncated: level 7 of scale 9 gives 700 / 9 = 77, sent as
                // "77". This target is fixed and ignores the receiver set from Unity.
                UnityPlayer.UnitySendMessage("BatteryAndTime", "UpdateBattery", Integer.toString(current * 100 / total));
        }
    }
	
	/**
	 * Both fields are static, so the change applies to every later result, including callbacks
	 * already pending.
	 */
	public void _FromUnity_SetMessageReceiver(String objName, String methodName) {
		s_UnitySendObjectName = objName;
		s_UnitySendObjectMethodName = methodName;
	}
	
    /**
     * The call returns at once; the outcome reaches Unity later as a "Login" result from
     * finishLoginProcess.
     */
    public void _FromUnity_Login(String params)
    {
        MiCommplatform.getInstance().miLogin(this, new OnLoginProcessListener() {
            public void finishLoginProcess(int state,MiAccountInfo accountInfo) {
                boolean bSuccess = false;
                long nUID = 0;
                String ErrorDesc = "";
                // Only state 0 counts as success. The three listed negative codes get fixed
                // descriptions, and any other code gets "Unknown".
                switch(state){
                    case -12:
                        ErrorDesc = "Cancle";
                        break;
                    case -18006:
                        ErrorDesc = "ActionExecuted";
                        break;
                    case -102:
                        ErrorDesc = "LoginFail";
                        break;
                    case 0:
                    	// Success is reported even when accountInfo is null; nUID then stays 0.
                    	if(accountInfo != null) {
                            m_accountInfo = accountInfo;
                            m_session     = accountInfo.getSessionId();
                            nUID = accountInfo.getUid();
                    	}
                        bSuccess = true;
                        break;
                    default:
                        ErrorDesc = "Unknown";
                        break;
                }
                
                Map<String, Object> mapRet = new HashMap();
                mapRet.put("Success", bSuccess);
                mapRet.put("ErrorDesc", ErrorDesc);
                // AccountUID is added only for a positive uid, so a success without account info
                // carries just Success and ErrorDesc.
                if(bSuccess && nUID > 0)
                	mapRet.put("AccountUID", nUID);
                
                SendLoginResultToUnity(mapRet);
            }
        });
    }
    
    /**
     * Every key is required. A missing key or a non-numeric price throws, skips the SDK call and
     * sends nothing back to Unity.
     */
    public void _FromUnity_Pay(String params)
    {
    	boolean bCatched = false;
    	String orderId = "";
    	String cpUserInfo = "";
    	String userBalance = "";
    	String vipLevel = "";
    	String userLevel = "";
    	String userName = "";
    	String serverName = "";
		String userId = "";
		int price = 1;
		
        try {
        	JSONObject jo = new JSONObject(params);
			orderId = jo.getString("orderId");	//用户的每一笔订单号
			// Set before the remaining keys are read, so a later parse failure still leaves this
			// id stored.
			curOrderId = orderId;
			cpUserInfo = jo.getString("cpUserInfo");	//对应每个订单,游戏开发者可自定义格式
			userBalance = jo.getString("userBalance");	//游戏币余额
			vipLevel = jo.getString("vipLevel");	//vip等级
			userLevel = jo.getString("userLevel");	//用户等级
			userName = jo.getString("userName");	//角色名称
			serverName = jo.getString("serverName");//服务器名称
			userId = jo.getString("userId");		//用户角色id
			price = jo.getInt("price");
        } catch (JSONException e) {
            e.printStackTrace();
            bCatched = true;
        }
        
        if(!bCatched) {
        	MiBuyInfo miBuyInfo = new MiBuyInfo();
        	miBuyInfo.setCpOrderId(orderId);
        	miBuyInfo.setCpUserInfo(cpUserInfo);
        	// The parsed price goes to the SDK unchanged as the order amount.
        	miBuyInfo.setAmount(price);
        	Bundle mBundle = new Bundle();	//用来存放游戏自定义的参数
        	mBundle.putString("balance",userBalance);/**用户游戏币余额*/
        	mBundle.putString("vip",vipLevel);/**用户vip等级*/
        	mBundle.putString("lv",userLevel);/**用户等级*/
        	// No guild value comes from Unity, so this is always sent empty.
        	mBundle.putString("partyName","");/**用户帮派*/
        	mBundle.putString("roleName",userName);/**用户角色*/
        	mBundle.putString("roleId",userId);/**用户角色Id*/
        	mBundle.putString("serverName",serverName);/**服务器名称*/
        	miBuyInfo.setExtraInfo(mBundle);
	    	MiCommplatform.getInstance().miUniPay(this, miBuyInfo, new OnPayProcessListener() {
	            public void finishPayProcess(int code) {
	                switch (code) {
	                // 成功返回---> code = 0，仅在成功时通知Unity
	                case 0:
	                    // The reply carries curOrderId as it stands when the callback runs, not
	                    // the local orderId captured for this call.
	                    Map<String, Object> mapRet = new HashMap();
	                    mapRet.put("Success", true);
	                    mapRet.put("ErrorDesc", "");
	                    mapRet.put("cpOrderId", curOrderId);
	                    SendResultToUnity("Pay", mapRet);
	                    break;
	                default:
	                    break;
	                }
	                
	            }
	        });
        }
    }
	
    /**
     * Parses the params and requires RoleId and Level to be readable as strings. Any JSONException
     * is printed and swallowed, and Unity gets no reply either way.
     */
    public void _MiStatistics_Login(String params)
    {
    	try {
			JSONObject jo = new JSONObject(params);
			jo.getString("RoleId");
			jo.getString("Level");
    	} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Same pattern, requiring only RoleId.
     */
    public void _MiStatistics_Register(String params)
    {
    	try {
			JSONObject jo = new JSONObject(params);
			jo.getString("RoleId");
    	} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    public void _MiStatistics_RoleLevelUp(String params)
    {
    	try {
			JSONObject jo = new JSONObject(params);
			jo.getString("RoleId");
			jo.getString("Level");
    	} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Same pattern, adding Cent to RoleId and Level.
     */
    public void _MiStatistics_BeforeRecharge(String params)
    {
    	try {
			JSONObject jo = new JSONObject(params);
			jo.getString("RoleId");
			jo.getString("Level");
			jo.getString("Cent");
    	} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    public void _MiStatistics_AfterRecharge(String params)
    {
    	try {
			JSONObject jo = new JSONObject(params);
			jo.getString("RoleId");
			jo.getString("Level");
			jo.getString("Cent");
    	} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    public static void SendLoginResultToUnity(Map<String, Object> mapRet)
    {
    	SendResultToUnity("Login", mapRet);
    }
    
    /**
     * Static so the SDK listeners can call it; it adds ReturnType to the caller's map. For
     * example, a paid order becomes JSON holding Success true, ErrorDesc "", cpOrderId and
     * ReturnType "Pay".
     */
    public static void SendResultToUnity(String strReturnType, Map<String, Object> mapRet)
    {
    	mapRet.put("ReturnType", strReturnType);
    	
        JSONObject jo = new JSONObject(mapRet);
    	UnityPlayer.UnitySendMessage(s_UnitySendObjectName, s_UnitySendObjectMethodName, jo.toString());
    }
    
    @Override 
    protected void onDestroy (){ 
    	// The battery receiver goes first, so no level reaches the player once it has quit.
    	unregisterReceiver(receiver);
    	// The player quits before the activity's own teardown runs.
    	mUnityPlayer.quit();
    	super.onDestroy(); 
    }
     
    @Override 
    protected void onPause(){ 
    	// The activity pauses first, then the player.
    	super.onPause(); 
    	mUnityPlayer.pause(); 
    } 
     
    @Override 
    protected void onResume(){ 
    	super.onResume(); 
    	// The player resumes only after the activity has.
    	mUnityPlayer.resume(); 
    } 
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)  { 
    	super.onConfigurationChanged(newConfig); 
    	mUnityPlayer.configurationChanged(newConfig); 
    } 
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus)  { 
    	super.onWindowFocusChanged(hasFocus); 
    	mUnityPlayer.windowFocusChanged(hasFocus); 
    } 
     
    @Override 
    public boolean dispatchKeyEvent(KeyEvent event)  { 
    	// Multiple-action key events go straight to the player. All others take the normal path,
    	// which ends in the onKeyDown and onKeyUp overrides below.
    	if (event.getAction() == KeyEvent.ACTION_MULTIPLE) 
    	return mUnityPlayer.injectEvent(event);
    	return super.dispatchKeyEvent(event);
    } 
     
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)  { 
    	// Whatever the player returns is reported as the handled result, so keys it does not
    	// consume continue to default handling.
    	return mUnityPlayer.injectEvent(event); 
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  { 
    	return mUnityPlayer.injectEvent(event); 
    } 
    
    @Override
    public boolean onTouchEvent(MotionEvent event)  { 
    	return mUnityPlayer.injectEvent(event); 
    } 
     
    /*API12*/
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) { 
        // Generic motion events, such as joystick or mouse movement, go to the player the same way
        // touches do.
        return mUnityPlayer.injectEvent(event); 
    }
}
