package eco.app.ebook.viewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kr.co.smartandwise.eco_epub3_module.Model.EpubViewerParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The reader opening a YES24 book's spine files before it shows them. */
@RunWith(RobolectricTestRunner.class)
public class SpineDecryptManagerTest {

	/** The book file locked as the YES24 server locks it for user and device. */
	private static byte[] locked(String user, String device, String text) throws Exception {
		byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(("IDS:" + user + ":" + device).getBytes(StandardCharsets.UTF_8)), 16);
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
		byte[] body = c.doFinal(text.getBytes(StandardCharsets.UTF_8));
		byte[] out = new byte[16 + body.length];
		System.arraycopy(body, 0, out, 16, body.length);
		return out;
	}

	/** The OPF at the book's root: its spine files open; one locked for another device stays as it was. */
	@Test
	public void spineBesideARootOpfOpensAndAnUnopenedOneStaysWhole() throws Exception {
		File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "book");
		new File(root, "META-INF").mkdirs();
		Files.write(new File(root, "META-INF/container.xml").toPath(),
				"<container><rootfiles><rootfile full-path=\"content.opf\"/></rootfiles></container>".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(root, "content.opf").toPath(), ("<package><manifest><item id=\"ch1\" href=\"ch1.xhtml\"/><item id=\"ch2\" href=\"ch2.xhtml\"/>"
				+ "</manifest><spine><itemref idref=\"ch1\"/><itemref idref=\"ch2\"/></spine></package>").getBytes(StandardCharsets.UTF_8));
		Files.write(new File(root, "ch1.xhtml").toPath(), locked("128015reader4", "dev1", "<p>첫째 장</p>"));
		byte[] other = locked("128015reader4", "dev2", "<p>둘째 장</p>");
		Files.write(new File(root, "ch2.xhtml").toPath(), other);

		SpineDecryptManager spines = new SpineDecryptManager(null, "dev1", "YES24", "", "128015reader4", "dev1", root.getPath(), null,
				new EpubViewerParam("EP700010", root.getPath()), null, null);
		spines.decryptSpine("ch1");
		assertEquals("<p>첫째 장</p>", new String(Files.readAllBytes(new File(root, "ch1.xhtml").toPath()), StandardCharsets.UTF_8));
		try {
			spines.decryptSpine("ch2");
		} catch (Exception e) {
			// the viewer logs it and shows the page as it is
		}
		assertArrayEquals(other, Files.readAllBytes(new File(root, "ch2.xhtml").toPath()));
	}
}
