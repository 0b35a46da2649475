/* Stand-in for the Mi game-center SDK, which is not available here: only what the activity calls. */
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
    void finishPayProcess(int code);
}
