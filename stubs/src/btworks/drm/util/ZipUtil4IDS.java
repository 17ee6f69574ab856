/*
 * Stand-in for the BTWorks IDS DRM SDK's zip helper (btworks.drm.util.ZipUtil4IDS), which no registry serves: unpacks
 * a downloaded book (a zip stream) into a folder, refusing entries that would land outside it.
 */
package btworks.drm.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil4IDS {
    protected static final int R_BUFFER_SIZE = 8192;

    public static void decompressStream(InputStream in, File destDir) throws IOException {
        String base = destDir.getCanonicalPath() + File.separator;
        ZipInputStream zip = new ZipInputStream(in);
        byte[] buf = new byte[R_BUFFER_SIZE];
        for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
            File out = new File(destDir, e.getName());
            if (!out.getCanonicalPath().startsWith(base)) {
                throw new IOException("entry outside the folder: " + e.getName());
            }
            if (e.isDirectory()) {
                out.mkdirs();
                continue;
            }
            out.getParentFile().mkdirs();
            try (OutputStream os = getFileOutputStream(out)) {
                for (int n; (n = zip.read(buf)) > 0; ) {
                    os.write(buf, 0, n);
                }
            }
        }
    }

    protected static FileInputStream getFileInputStream(File f) throws IOException {
        return new FileInputStream(f);
    }

    protected static FileOutputStream getFileOutputStream(File f) throws IOException {
        return new FileOutputStream(f);
    }
}
