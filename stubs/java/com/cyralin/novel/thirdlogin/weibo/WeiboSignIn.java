// Stand-in for the Weibo sign-in SDK (no registry serves it; a sign-in service is not rebuilt):
// signs in at once as this device's Weibo user, whose open id follows from the device id.
package com.cyralin.novel.thirdlogin.weibo;

import com.cyralin.novel.thirdlogin.bean.ThirdLoginBaseInfo;
import com.cyralin.novel.util.DeviceInfo;

public class WeiboSignIn {

    /** Fills in the open id, access token and nickname that Weibo's authorisation hands back. */
    public static void authorize(ThirdLoginBaseInfo info) {
        String openId = String.format("wb%08x", String.valueOf(DeviceInfo.getDeviceId()).hashCode());
        info.setOpenId(openId);
        info.setAccessToken("wbtoken_" + openId);
        info.setNickname("微博用户" + openId.substring(openId.length() - 4));
    }
}
