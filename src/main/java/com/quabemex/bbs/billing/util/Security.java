package com.quabemex.bbs.billing.util;

import java.security.SecureRandom;

/**
 * Random secrets for the app.
 */
public class Security {

    private static final String ALPHANUMERICS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private static final SecureRandom sRandom = new SecureRandom();

    /**
     * Returns len letters and digits drawn from SecureRandom.
     */
    public static String generatePassword(int len) {
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            sb.append(ALPHANUMERICS.charAt(sRandom.nextInt(ALPHANUMERICS.length())));
        }
        return sb.toString();
    }
}
