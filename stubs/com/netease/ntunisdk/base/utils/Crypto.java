package com.netease.ntunisdk.base.utils;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the UniSDK framework's signing helper (host code that can't be had): a real
 * HMAC-SHA256 in lowercase hex, and the text that a request's signature covers.
 */
public class Crypto {

    public static String hmacSHA256Signature(String key, String data) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * The signed text of a request: the method in upper case, then the url's path and query
     * (as sent; a url of path and query alone gives the same), then the body. For example POST to
     * http://host/pay_limit_v2?a=1 with body {} gives "POST/pay_limit_v2?a=1{}".
     */
    public static String getSignSrc(String method, String url, String body) {
        URI uri = URI.create(url);
        String query = uri.getRawQuery();
        return method.toUpperCase() + uri.getRawPath() + (query == null ? "" : "?" + query)
                + (body == null ? "" : body);
    }
}
