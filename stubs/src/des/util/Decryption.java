/*
 * Stand-in for des.util.Decryption, the audiobook vendor's file decryptor (a DRM SDK no registry serves). It opens
 * what the stand-in server locked for the app's downloads: the 16-byte IV, then AES/CBC/PKCS5 under a key drawn
 * from the numeric file key the app hands in (SHA-256 of its decimal text, first 16 bytes). Any other key or file
 * fails, and nothing is written.
 */
package des.util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Decryption {

    public void fileDecryption(int key, String inPath, String outPath) throws java.io.IOException, GeneralSecurityException {
        byte[] locked;
        try (InputStream in = new FileInputStream(inPath)) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            locked = buf.toByteArray();
        }
        if (locked.length < 32) {
            throw new GeneralSecurityException("not a locked file: " + inPath);
        }
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(String.valueOf(key).getBytes("US-ASCII"));
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(digest, 0, 16, "AES"), new IvParameterSpec(Arrays.copyOf(locked, 16)));
        byte[] plain = c.doFinal(locked, 16, locked.length - 16);
        try (OutputStream out = new FileOutputStream(outPath)) {
            out.write(plain);
        }
    }
}
