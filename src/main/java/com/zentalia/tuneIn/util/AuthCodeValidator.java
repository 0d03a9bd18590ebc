package com.zentalia.tuneIn.util;

import android.text.TextUtils;

/** Whether the sign-in page's redirect carried no usable auth code. */
public class AuthCodeValidator {
    public static boolean isInvalid(String code) {
        return TextUtils.isEmpty(code) || code.trim().isEmpty() || code.equals("null");
    }
}
