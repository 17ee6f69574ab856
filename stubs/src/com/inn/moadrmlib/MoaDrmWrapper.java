/*
 * Stand-in for the MOA DRM SDK (com.inn.moadrmlib, a native library no registry serves). Like the SDK it talks to
 * its own licence server, here the stand-in server on this machine: moadrmProcess checks the library's licence key
 * and gets the content's download address, moadrmLicense gets the content key bound to this device, and
 * moadrmDecrypt opens content with it (AES, a standard JDK cipher). A key or licence the server refuses stays
 * refused: the calls then answer an error code or null.
 */
package com.inn.moadrmlib;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MoaDrmWrapper {
    /** The SDK's licence server: the stand-in server. */
    static final String LICENSE_SERVER = "http://127.0.0.1:18089/moa/";

    private static String processedKey;
    private static String downUrl;

    public static class getMoadrmProcessResultRtn {
        public String DOWN_URL;
    }

    public static synchronized long moadrmProcess(String licenseKey) {
        processedKey = null;
        downUrl = null;
        byte[] reply = get("process?license_key=" + enc(licenseKey));
        if (reply == null) {
            return -1;
        }
        processedKey = licenseKey;
        downUrl = new String(reply, StandardCharsets.UTF_8).trim();
        return 0;
    }

    public static synchronized long getMoadrmProcessResult(getMoadrmProcessResultRtn rtn) {
        if (downUrl == null) {
            return -1;
        }
        rtn.DOWN_URL = downUrl;
        return 0;
    }

    public static synchronized long moadrmLicense(String deviceId, MoaDrmJni.moadrmLicenseRtn rtn) {
        if (processedKey == null) {
            return -1;
        }
        byte[] reply = get("license?license_key=" + enc(processedKey) + "&device_id=" + enc(deviceId));
        if (reply == null) {
            return -1;
        }
        rtn.arrLicense = new String(reply, StandardCharsets.UTF_8).trim().getBytes(StandardCharsets.UTF_8);
        return 0;
    }

    /** Opens content locked with the licence's key; the licence only unwraps on the device it was issued to. */
    public static byte[] moadrmDecrypt(String license, String deviceId, byte[] data) throws Exception {
        byte[] deviceKey = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
                .digest(("MOA-DEVICE:" + deviceId).getBytes(StandardCharsets.UTF_8)), 16);
        Cipher unwrap = Cipher.getInstance("AES/ECB/PKCS5Padding");
        unwrap.init(Cipher.DECRYPT_MODE, new SecretKeySpec(deviceKey, "AES"));
        byte[] contentKey = unwrap.doFinal(Base64.getDecoder().decode(license.trim()));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(contentKey, "AES"), new IvParameterSpec(data, 0, 16));
        return cipher.doFinal(data, 16, data.length - 16);
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(String.valueOf(s), "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] get(String pathAndQuery) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(LICENSE_SERVER + pathAndQuery).openConnection();
            c.setConnectTimeout(30000);
            c.setReadTimeout(30000);
            if (c.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                return out.toByteArray();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
