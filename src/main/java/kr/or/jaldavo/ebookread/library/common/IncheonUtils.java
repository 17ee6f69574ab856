/*
 * Static helpers for the library screens: UTF-8 URL encoding and decoding of strings, Base64
 * decoding of image data, bitmap rotation, and capturing a view into a bitmap. The methods share
 * no state and can be called in any order. The nested listener carries a successful login's id,
 * password and registNo back to whoever opened the login dialog.
 */
package kr.or.jaldavo.ebookread.library.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.Base64;
import android.view.View;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/*
 *  기능 : Incheon Library Utility
 */
public class IncheonUtils {

    /**
     * LoginDialog calls this once per successful login, with the id and password as typed (not
     * URL-encoded) and the server reply, which is "Y" or "L".
     */
    public static interface OnLoginResultListener {
        public void setLoginResult(String userId, String userPw, String registNo);
    }

    /*
         *  기능 : 디코딩 String
         */
    public static String getDecodedString(String encoded) {
        String decoded;
        try {
            // Null or empty input gives "", and anything else is trimmed and then decoded, e.g. "
            // a+b%21 " becomes "a b!". The result is null only if the UTF-8 charset is rejected.
            decoded = ((encoded == null) || (encoded.length() == 0)) ? "" : URLDecoder.decode(encoded.trim(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            decoded = null;
            e.printStackTrace();
        }
        return decoded;
    }

    /*
     *  기능 : 인코딩 String
     */
    public static String getEncodedString(String text) {
        String encoded;
        try {
            // Trims before encoding, so " a b " becomes "a+b"; null or empty input gives "".
            encoded = ((text == null) || (text.length() == 0)) ? "" : URLEncoder.encode(text.trim(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encoded = null;
            e.printStackTrace();
        }
        return encoded;
    }

    /*
     *  기능 : 디코딩
     */
    public static byte[] getDecodedImage(String base64) {
        byte[] decoded;
        try {
            // Uses Base64.DEFAULT; any exception thrown while decoding, such as
            // IllegalArgumentException for malformed input, makes the method return null.
            decoded = Base64.decode(base64, Base64.DEFAULT);
        } catch (Exception e) {
            decoded = null;
            e.printStackTrace();
        }
        return decoded;
    }


    /**
     * Rotates a bitmap by the given angle.
     *
     * @param bitmap The original bitmap.
     * @param angle  The angle to rotate the bitmap.
     */
    public static Bitmap rotate(Bitmap bitmap, int angle) {
        if (angle != 0 && bitmap != null) {
            final Matrix matrix = new Matrix();
            // Rotating about the centre keeps the image centred, and createBitmap sizes the result
            // to the rotated bounds, so a 200x100 bitmap turned 90 degrees comes back 100x200.
            matrix.setRotate(angle, (float) bitmap.getWidth() / 2,
                    (float) bitmap.getHeight() / 2);
            // On OutOfMemoryError the original bitmap is returned unrotated and not recycled.
            try {
                final Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
                // createBitmap may hand back the same instance, so the source is recycled only
                // when a new bitmap was made; after a successful rotation the caller must not use
                // the bitmap it passed in.
                if (bitmap != rotated) {
                    bitmap.recycle();
                    bitmap = rotated;
                }
            } catch (OutOfMemoryError ex) {
            }
        }

        return bitmap;
    }

    /*
     *  기능 : View Bitmap 캡쳐 ( Screen Shot )
     */
    public static Bitmap captureLayout(Activity activity, int layoutId) {
        final View captureView = activity.findViewById(layoutId);

        // The view must exist and be laid out. A missing id yields a NullPointerException, and
        // zero width or height makes createBitmap throw IllegalArgumentException. ARGB_8888 uses 4
        // bytes per pixel, so a 1080x1920 view needs 8,294,400 bytes.
        final Bitmap bitmap = Bitmap.createBitmap(captureView.getWidth(), captureView.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        captureView.draw(canvas);

        return bitmap;
    }
}
