/* Stand-in for the Umeng SDK's enable/disable callback. */
package com.umeng.message.api;

public interface UPushSettingCallback {
    void onSuccess();

    void onFailure(String errCode, String errDesc);
}
