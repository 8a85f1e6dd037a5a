// Stand-in for the maker's native request signer (not available): signs an upload-token request.
// The signature is the upper-case hex HMAC-SHA256, keyed with the app key, of
// "METHOD\npath\ntimestamp" (plus "\n" and the extra part when one is given).
package com.quvideo.xiaoying.jni;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class XYSignJni {

    public String getReqSign(String appKey, String method, String extra, String path, String timestamp) {
        StringBuilder content = new StringBuilder();
        content.append(method == null ? "" : method.toUpperCase()).append('\n')
                .append(path == null ? "" : path).append('\n')
                .append(timestamp == null ? "" : timestamp);
        if (extra != null && extra.length() > 0) {
            content.append('\n').append(extra);
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            byte[] key = (appKey == null ? "" : appKey).getBytes(StandardCharsets.UTF_8);
            mac.init(new SecretKeySpec(key.length == 0 ? new byte[1] : key, "HmacSHA256"));
            byte[] hash = mac.doFinal(content.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString().toUpperCase();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
