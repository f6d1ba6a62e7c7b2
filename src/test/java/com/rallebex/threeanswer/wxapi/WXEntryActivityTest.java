package com.rallebex.threeanswer.wxapi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.ixrorel.middleware.global.ConstantsMiddle;
import com.ixrorel.middleware.utils.login.LoginHelperUtil;
import com.rallebex.threeanswer.AppTestBase;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

public class WXEntryActivityTest extends AppTestBase {

    /** WeChat's answer to the auth request, as the SDK's own channel delivers it to the app's entry screen. */
    private static WXEntryActivity answer(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=" + ConstantsMiddle.WX_APPID;
        args.flags = MMessageActV2.Args.INVALID_FLAGS;
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    @Test
    public void refusedCancelledAndUnsupportedAnswersAreLoggedAndCloseTheScreen() {
        int[] codes = {BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_UNSUPPORT};
        String[] logs = {"用户拒绝授权", "用户取消授权", "设备不支持"};
        for (int i = 0; i < codes.length; i++) {
            assertTrue(answer(codes[i], null).isFinishing());
            assertTrue(logs[i], countLogsContaining(logs[i]) > 0);
        }
    }

    @Test
    public void anAcceptedAnswerExchangesTheCodeThenEndsInWeChatsUserInfoError() {
        assertTrue(answer(BaseResp.ErrCode.ERR_OK, "wxcode1").isFinishing());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return countLogsContaining("服务器请求错误") > 0;
            }
        });
        assertTrue(countLogsContaining("\"access_token\":\"wxat_") > 0);
        assertTrue(countLogsContaining("获取微信用户信息接口：https://api.weixin.qq.com/sns/userinfo") > 0);
        assertFalse(LoginHelperUtil.isLogined());
    }
}
