/*
 * Stand-in for the YES24 (BTWorks IDS) DRM client, a vendor class that sits in the project's package but that no
 * registry serves. It opens book files the YES24 content server locked for this user and device (AES, a standard
 * JDK cipher, key from the user id and the user key the app passes, the device id); a path that is not absolute
 * is read from the book folder given as the extra user information.
 */
package eco.app.ebook.viewer.drm;

import android.app.Activity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class IDSClientDecrypt {
    private final byte[] key;
    private final String bookRoot;

    public IDSClientDecrypt(Activity activity, String userId, String userKey, String userExtraInfo) throws Exception {
        key = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
                .digest(("IDS:" + userId + ":" + userKey).getBytes(StandardCharsets.UTF_8)), 16);
        bookRoot = userExtraInfo;
    }

    public byte[] getDecryptedContent(String type, String path) throws Exception {
        File file = new File(path);
        if (!file.isAbsolute()) {
            file = new File(bookRoot, path);
        }
        byte[] data = Files.readAllBytes(file.toPath());
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, 16));
        return cipher.doFinal(data, 16, data.length - 16);
    }
}
