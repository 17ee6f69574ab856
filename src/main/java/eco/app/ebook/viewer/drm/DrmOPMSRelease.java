/*
 * Decrypts a protected book buffer with AES in CBC mode under a 16-byte key derived from the user
 * ID and book UUID, returning the plaintext bytes.
 */
package eco.app.ebook.viewer.drm;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

//DRM 해제
public class DrmOPMSRelease
{
	
	public static byte[] releaseDrm(byte[] OPMSBook, String userID, String bookUUID) throws Exception
	{
		String str = userID + bookUUID;
		byte[] bUserAndBook = str.getBytes();
		byte[] baInnerKey = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
		byte[] baIV = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
		
		// 사용자 ID와 책 UUID를 내부 키에 XOR 하여 복호화 키 생성
		for ( int i = 0; i < bUserAndBook.length; i++ ) {
			// Bytes wrap around the 16 key slots, so for a 20-byte ID plus UUID, byte 16 folds
			// into slot 0 and byte 19 into slot 3.
			baInnerKey[i%16] = (byte) (baInnerKey[i%16] ^ bUserAndBook[i]);
		}

		SecretKeySpec skeySpec = new SecretKeySpec(baInnerKey, "AES");
		IvParameterSpec ivSpec = new IvParameterSpec(baIV);

		Cipher cipher = null;
		byte[] results = null;

		// Without padding, the input length must be a multiple of 16 or doFinal throws, and the
		// output is as long as the input.
		cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
		results = cipher.doFinal(OPMSBook);

		return results;

	};

}
