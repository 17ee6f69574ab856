/*
 * Extracts a compressed source file into a destination file by wrapping it in a buffered stream
 * and passing it to the inherited static decompressStream routine of ZipUtil4IDS.
 */
package eco.app.ebook.viewer.drm;

import android.content.ContextWrapper;

import btworks.drm.util.ZipUtil4IDS;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class AndroidZipUtil4IDS extends ZipUtil4IDS
{
	static ContextWrapper ctxWrapper;

	/**
	 * Opens the source through getFileInputStream, buffers it with the parent's R_BUFFER_SIZE, and
	 * closes the raw stream only after decompressStream returns.
	 */
	public static void decompressFile( File srcFile, File destFile ) throws IOException
	{
		FileInputStream fis = getFileInputStream(srcFile);
		BufferedInputStream srcStream = new BufferedInputStream(fis, R_BUFFER_SIZE);
		decompressStream(srcStream, destFile); // ZipUtil4IDS 에 있는 static 함수
		fis.close();
	}

	protected static FileInputStream getFileInputStream(File f) throws IOException
	{
		return new FileInputStream(f);
	}

	protected static FileOutputStream getFileOutputStream( File f ) throws IOException
	{
		return new FileOutputStream(f);
	}
}
