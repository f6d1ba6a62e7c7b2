/*
 * Pins the input checks the screens rely on, with one accepted and several refused examples per
 * check.
 */
package com.ixrorel.middleware.utils.checkout;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CheckoutUtilTest {

    @Test
    public void acceptsAndRefusesAsTheScreensNeed() {
        assertTrue(CheckoutUtil.checkIsMobile("13800000001"));
        assertFalse(CheckoutUtil.checkIsMobile("23800000001"));
        // Ten digits are refused while eleven digits starting with 1 pass, and null returns false
        // rather than throwing.
        assertFalse(CheckoutUtil.checkIsMobile("1380000000"));
        assertFalse(CheckoutUtil.checkIsMobile(null));

        assertTrue(CheckoutUtil.checkLoginName("13800000001"));
        assertTrue(CheckoutUtil.checkLoginName("wang@exam.cn"));
        assertFalse(CheckoutUtil.checkLoginName("wang"));

        assertTrue(CheckoutUtil.checkPassWord("123456"));
        assertFalse(CheckoutUtil.checkPassWord("12345"));
        // Six characters pass, five and seventeen fail, and an inner space fails even at a valid
        // length.
        assertFalse(CheckoutUtil.checkPassWord("12345678901234567"));
        assertFalse(CheckoutUtil.checkPassWord("123 456"));

        assertTrue(CheckoutUtil.checkVeriCode("482913"));
        assertFalse(CheckoutUtil.checkVeriCode("48a913"));
        assertFalse(CheckoutUtil.checkVeriCode(""));

        assertTrue(CheckoutUtil.checkPasswordSame("123456", "123456"));
        assertFalse(CheckoutUtil.checkPasswordSame("123456", "123457"));
    }
}
