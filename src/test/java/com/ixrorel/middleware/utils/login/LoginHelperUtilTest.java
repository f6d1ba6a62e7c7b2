package com.ixrorel.middleware.utils.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import com.rallebex.threeanswer.AppTestBase;

import org.junit.Test;

public class LoginHelperUtilTest extends AppTestBase {

    @Test
    public void keepsReadsAndDeletesTheLoginData() {
        assertNull(LoginHelperUtil.getLoginData());
        assertFalse(LoginHelperUtil.isLogined());
        LoginHelperUtil.saveLoginData(new Gson().fromJson(
                "{\"userid\":\"u1\",\"token\":\"t1\",\"mobile\":\"13800000001\",\"posinfo\":{\"province\":\"广东\"}}", LoginBean.class));
        LoginBean saved = LoginHelperUtil.getLoginData();
        assertEquals("13800000001", saved.getMobile());
        assertEquals("广东", saved.getPosinfo().getProvince());
        assertTrue(LoginHelperUtil.isLogined());
        LoginHelperUtil.deleteLoginData();
        assertNull(LoginHelperUtil.getLoginData());
    }
}
