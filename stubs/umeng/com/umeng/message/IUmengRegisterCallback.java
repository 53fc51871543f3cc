// Stand-in for the Umeng push SDK's IUmengRegisterCallback (the push service is not served here):
// told the device token once the agent has registered, or why it could not.
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String s, String s1);
}
