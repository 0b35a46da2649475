package com.garmetra.endlessdungeon.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;

import com.unity3d.player.UnityPlayer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppType;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    /**
     * Log lines end with ")", so every expected result below keeps that trailing parenthesis.
     */
    private static final String TO_BRIDGE = "UnitySendMessage(JavaSDKBridge, InfoFromSDK, ";
    /**
     * A complete pay request; the pay test derives incomplete ones from it with replace.
     */
    private static final String PAY = "{\"orderId\":\"o7\",\"cpUserInfo\":\"info\",\"userBalance\":\"50\",\"vipLevel\":\"2\","
            + "\"userLevel\":\"9\",\"userName\":\"Hero\",\"serverName\":\"S1\",\"userId\":\"r42\",\"price\":600}";

    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity activity;
    private MiCommplatform mi;

    @Before
    public void launch() {
        // Sticky, and sent before setup, so the activity can read it at launch: level 37 of scale
        // 50 gives the first report of 74.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery(37, 50));
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
        mi = MiCommplatform.getInstance();
    }

    @After
    public void restoreReceiver() {
        // Sets the receiver back to the object and method that TO_BRIDGE matches, after any test
        // that changed it.
        activity._FromUnity_SetMessageReceiver("JavaSDKBridge", "InfoFromSDK");
    }

    private static Intent battery(int level, int scale) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", scale);
    }

    /** The calls that reached the engine and start with the prefix, less the prefix. */
    private static List<String> engine(String prefix) {
        // Runs the work queued on the main looper first, so calls the activity posted there are in
        // the log before it is read. An empty prefix returns every call.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            if (item.msg.startsWith(prefix)) {
                calls.add(item.msg.substring(prefix.length()));
            }
        }
        return calls;
    }

    @Test
    public void launchShowsPlayerInitialisesMiAndReportsBattery() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The player must be the first child of the content view and hold focus.
        assertTrue(content.getChildAt(0) instanceof UnityPlayer && content.getChildAt(0).hasFocus());
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());
        assertEquals(R.style.UnityThemeSelector, (int) shadowOf(activity).callGetThemeResId());
        MiAppInfo appInfo = mi.getAppInfo();
        assertEquals("YOUR_APP_ID YOUR_APP_KEY", appInfo.getAppId() + " " + appInfo.getAppKey());
        assertEquals(MiAppType.online, appInfo.getAppType());

        activity.sendBroadcast(battery(1, 3));
        // The launch report is 74, and the broadcast of 1 of 3 gives 33.
        assertEquals(List.of("UpdateBattery, 74)", "UpdateBattery, 33)"), engine("UnitySendMessage(BatteryAndTime, "));
    }

    @Test
    public void laterResultsGoToTheSetReceiver() {
        activity._FromUnity_SetMessageReceiver("Shop", "OnResult");
        // An empty argument and no answer set: the stub's default failed state yields LoginFail,
        // sent to Shop.OnResult instead of the bridge.
        activity._FromUnity_Login("");
        assertEquals(List.of("{\"ErrorDesc\":\"LoginFail\",\"ReturnType\":\"Login\",\"Success\":false})"),
                engine("UnitySendMessage(Shop, OnResult, "));
    }

    @Test
    public void loginMapsEachStateToItsResult() {
        // No answer set, so the first login gets the default failed state.
        activity._FromUnity_Login("");
        // State 0 with an account reports success with its uid; with a null account it reports
        // success without an AccountUID.
        mi.setNextLoginAnswer(0, new MiAccountInfo(123456789L, "session"));
        activity._FromUnity_Login("");
        mi.setNextLoginAnswer(0, null);
        activity._FromUnity_Login("");
        mi.setNextLoginAnswer(-12, null);
        activity._FromUnity_Login("");
        mi.setNextLoginAnswer(-18006, null);
        activity._FromUnity_Login("");
        mi.setNextLoginAnswer(7, null);
        activity._FromUnity_Login("");
        // The strings, including "Cancle", must match the activity's output exactly.
        assertEquals(List.of("{\"ErrorDesc\":\"LoginFail\",\"ReturnType\":\"Login\",\"Success\":false})",
                "{\"ErrorDesc\":\"\",\"AccountUID\":123456789,\"ReturnType\":\"Login\",\"Success\":true})",
                "{\"ErrorDesc\":\"\",\"ReturnType\":\"Login\",\"Success\":true})",
                "{\"ErrorDesc\":\"Cancle\",\"ReturnType\":\"Login\",\"Success\":false})",
                "{\"ErrorDesc\":\"ActionExecuted\",\"ReturnType\":\"Login\",\"Success\":false})",
                "{\"ErrorDesc\":\"Unknown\",\"ReturnType\":\"Login\",\"Success\":false})"), engine(TO_BRIDGE));
    }

    @Test
    public void paySendsOnlyAPaidResultForACompleteRequest() {
        // Sent with the default failing code: the buy info reaches the SDK, but no result is sent.
        activity._FromUnity_Pay(PAY.replace("o7", "o8"));
        assertEquals("o8", mi.getLastBuyInfo().getCpOrderId());
        // The code 0 is only used when miUniPay is called, so it stays pending through the next
        // two rejected requests.
        mi.setNextPayCode(0);
        activity._FromUnity_Pay(PAY.replace("600", "\"lots\""));
        activity._FromUnity_Pay(PAY.replace(",\"userId\":\"r42\"", ""));
        // Still o8: neither the non-numeric price nor the missing userId reached the SDK.
        assertEquals("o8", mi.getLastBuyInfo().getCpOrderId());
        activity._FromUnity_Pay(PAY);

        MiBuyInfo buyInfo = mi.getLastBuyInfo();
        assertEquals("o7 info 600", buyInfo.getCpOrderId() + " " + buyInfo.getCpUserInfo() + " " + buyInfo.getAmount());
        Bundle extra = buyInfo.getExtraInfo();
        // No party name is given, so partyName is empty and leaves a double space between 9 and
        // Hero.
        assertEquals("50 2 9  Hero r42 S1", String.join(" ", extra.getString("balance"), extra.getString("vip"),
                extra.getString("lv"), extra.getString("partyName"), extra.getString("roleName"),
                extra.getString("roleId"), extra.getString("serverName")));
        assertEquals(List.of("{\"ErrorDesc\":\"\",\"cpOrderId\":\"o7\",\"ReturnType\":\"Pay\",\"Success\":true})"),
                engine(TO_BRIDGE));
    }

    @Test
    public void statisticsHooksNeverThrowNorSend() {
        // A full set of fields, an empty object and text that is not JSON.
        for (String params : new String[] {"{\"RoleId\":\"r42\",\"Level\":\"9\",\"Cent\":\"600\"}", "{}", "not json"}) {
            activity._MiStatistics_Login(params);
            activity._MiStatistics_Register(params);
            activity._MiStatistics_RoleLevelUp(params);
            activity._MiStatistics_BeforeRecharge(params);
            activity._MiStatistics_AfterRecharge(params);
        }
        assertEquals(List.of(), engine(TO_BRIDGE));
    }

    @Test
    public void lifecycleReachesThePlayer() {
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.pause().resume().configurationChange(landscape);
        activity.onWindowFocusChanged(false);
        // Setup had already resumed the player once, so the list below begins with resume();
        // pause, stop and destroy log only pause() and quit().
        controller.pause().stop().destroy();

        List<String> calls = engine("");
        // Keeps only the lifecycle calls; other log lines, such as injected events, are dropped.
        calls.removeIf(call -> !call.matches("(pause|resume|quit|configurationChanged|windowFocusChanged)\\(.*"));
        // A Configuration prints as a brace-wrapped list of fields, which is cut to "{...}".
        calls.replaceAll(call -> call.replaceAll("\\(\\{.*", "({...})"));
        assertEquals(List.of("resume()", "pause()", "resume()", "configurationChanged({...})",
                "windowFocusChanged(false)", "pause()", "quit()"), calls);
    }

    @Test
    public void inputReachesThePlayer() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        // A key event built from a string of characters has the action ACTION_MULTIPLE.
        activity.dispatchKeyEvent(new KeyEvent(0, "dungeon", 0, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        MotionEvent scroll = MotionEvent.obtain(0, 0, MotionEvent.ACTION_SCROLL, 10, 10, 0);
        scroll.setSource(InputDevice.SOURCE_MOUSE);
        activity.dispatchGenericMotionEvent(scroll);

        List<String> injected = engine("injectEvent(");
        // Keeps only the name of the action that each event prints.
        injected.replaceAll(event -> event.replaceAll(".*action=(\\w+).*", "$1"));
        assertEquals(List.of("ACTION_DOWN", "ACTION_UP", "ACTION_MULTIPLE", "ACTION_DOWN", "ACTION_SCROLL"), injected);
    }
}
