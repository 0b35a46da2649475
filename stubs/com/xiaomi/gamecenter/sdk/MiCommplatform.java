/* Stand-in for the Mi game-center SDK, which is not available here: what the activity calls and a test reads. */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

/** Signs nobody in and is never paid, unless a test's own call sets the next answer. */
public class MiCommplatform {
    /** The login state of a failed sign-in, which the activity reports as "LoginFail". */
    public static final int LOGIN_FAILED = -102;
    /** Any non-zero pay code means that nothing was paid. */
    public static final int PAY_FAILED = -1;

    private static MiCommplatform instance;

    private final MiAppInfo appInfo;
    private MiBuyInfo lastBuyInfo;
    private int nextLoginState = LOGIN_FAILED;
    private MiAccountInfo nextAccount;
    private int nextPayCode = PAY_FAILED;

    private MiCommplatform(MiAppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public static void Init(Context context, MiAppInfo appInfo) {
        instance = new MiCommplatform(appInfo);
    }

    public static MiCommplatform getInstance() {
        return instance;
    }

    public MiAppInfo getAppInfo() {
        return appInfo;
    }

    public MiBuyInfo getLastBuyInfo() {
        return lastBuyInfo;
    }

    /** For a test only: the next login answers with this state and account, once. */
    public void setNextLoginAnswer(int state, MiAccountInfo account) {
        nextLoginState = state;
        nextAccount = account;
    }

    /** For a test only: the next pay answers with this code, once. */
    public void setNextPayCode(int code) {
        nextPayCode = code;
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        int state = nextLoginState;
        MiAccountInfo account = nextAccount;
        nextLoginState = LOGIN_FAILED;
        nextAccount = null;
        listener.finishLoginProcess(state, account);
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        lastBuyInfo = buyInfo;
        int code = nextPayCode;
        nextPayCode = PAY_FAILED;
        listener.finishPayProcess(code);
    }
}
