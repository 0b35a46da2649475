/* Stand-in for the Mi game-center SDK, which is not available here: what the activity calls and a test reads. */
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
    void finishPayProcess(int code);
}
