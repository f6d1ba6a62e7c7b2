/*
 * Checks that getRequestParams adds user headers only after login: none at all before, then
 * v-userid and v-token taken from the stored login data.
 */
package com.ixrorel.middleware.utils.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixrorel.middleware.utils.login.LoginHelperUtil;
import com.rallebex.threeanswer.AppTestBase;

import org.junit.Test;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

public class NetParamtProviderTest extends AppTestBase {

    /**
     * Flattens the request headers into a map by name; a repeated name keeps its last value.
     */
    private static Map<String, String> headers(RequestParams params) {
        Map<String, String> headers = new HashMap<>();
        for (Object header : params.getHeaders()) {
            headers.put(((KeyValue) header).key, ((KeyValue) header).getValueStr());
        }
        return headers;
    }

    @Test
    public void addsTheUserHeadersOnlyWhenLoggedIn() {
        String url = "http://www.api-server.example/exam/api/user/login";
        // Logged out, the header list is empty, not just missing the two user keys.
        assertTrue(headers(NetParamtProvider.getRequestParams(url)).isEmpty());

        logInThroughLoginHelper("13800000001", "123456");
        Map<String, String> headers = headers(NetParamtProvider.getRequestParams(url));
        assertEquals("u1001", headers.get("v-userid"));
        assertEquals(LoginHelperUtil.getLoginData().getToken(), headers.get("v-token"));
    }
}
