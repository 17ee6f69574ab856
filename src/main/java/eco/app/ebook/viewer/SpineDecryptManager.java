package eco.app.ebook.viewer;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import eco.app.ebook.viewer.drm.DrmECOMoaRelease;
import eco.app.ebook.viewer.drm.DrmOPMSRelease;
import eco.app.ebook.viewer.drm.IDSClientDecrypt;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import kr.co.smartandwise.eco_epub3_module.Model.EpubViewerParam;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SpineDecryptManager
{
    /**
     * The same flag must be used to Base64-encode and decode backup file names, or renamed chapter
     * files cannot be mapped back to their original names.
     */
    private final int FLAG = 1235;
    /**
     * Number of bytes left unread at the end of an OPMS-protected file: a 1040-byte file passes
     * its first 1024 bytes to the release call.
     */
    private final int OPMS_PADDING = 16;

    private String drmType = null;
    private String deviceId = null;
    private String libSeq = null;

    private String preIdref = null;
    private String opfPath = null;

    private String moaLicense = null;

    private EpubViewerParam ebookData = null;
    /**
     * Maps each spine idref to its manifest href, filled once in the constructor.
     */
    private JSONObject spineJson = null;

    private IDSClientDecrypt YES24Api = null;

    /**
     * Shared by the constructor, decryptSpine and getSpineOPMS, and reassigned on each use.
     */
    private FileInputStream fis = null;
    private FileOutputStream fos = null;

    /**
     * While a chapter is decrypted, this points at the Base64-named copy of its encrypted bytes;
     * postProcess resets it to null.
     */
    private File encrypted = null;
    /**
     * The plaintext chapter written at the original path; postProcess deletes it and resets this
     * to null.
     */
    private File decrypted = null;

    private DrmECOMoaRelease drmECOMoaRelease = null;

    /**
     * Any parse, IO or JSON failure propagates to the caller, so a failed constructor leaves the
     * caller without a manager.
     */
    public SpineDecryptManager(Activity ref_activity, String device_id, String drm_type, String admin_id, String user_id, String user_key, String user_extra_info, String lib_seq, EpubViewerParam eb, String photo_path, String moa_license) throws Exception
    {
        this.drmType = drm_type;
        this.deviceId = device_id;
        this.libSeq = lib_seq;
        this.ebookData = eb;

        this.moaLicense = moa_license;

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder parser = factory.newDocumentBuilder();

        // Only YES24 and ECO need a helper object. OPMS uses the static DrmOPMSRelease call with
        // deviceId and libSeq.
        if (drm_type != null && drm_type.trim().length() > 0 && drm_type.equalsIgnoreCase("YES24"))
        {
            YES24Api = new IDSClientDecrypt(ref_activity, user_id, user_key, user_extra_info);
        }

        if (drm_type != null && drm_type.trim().length() > 0 && drm_type.equalsIgnoreCase("ECO"))
        {
            drmECOMoaRelease = new DrmECOMoaRelease(ref_activity, photo_path, user_id, moa_license);
        }

        if (spineJson == null) { spineJson = new JSONObject(); }

        byte[] encryptedContainer = null;
        File containerFile = new File(ebookData.getBookRootPath() + "/META-INF/container.xml");

        // For OPMS, a container.xml that fails to parse as XML is treated as encrypted.
        if (drmType != null && drmType.equalsIgnoreCase("OPMS"))
        {
            try {
                parser.parse(containerFile);
            }catch(SAXException e){
                // container.xml is still encrypted: decrypt it and store the plain version
                fis = new FileInputStream(containerFile);
                if(fis.available() > 0){
                    // available() is used as the file length. An empty file leaves
                    // encryptedContainer null, and that null is still passed to releaseDrm.
                    encryptedContainer = new byte[fis.available() - OPMS_PADDING];
                    fis.read(encryptedContainer, 0, encryptedContainer.length);
                }

                byte[] decryptedContainer = DrmOPMSRelease.releaseDrm(encryptedContainer, this.deviceId, this.libSeq);
                // The decrypted bytes are parsed before the file is overwritten, so bad output
                // throws SAXException and leaves the encrypted file on disk.
                parser.parse(new ByteArrayInputStream(decryptedContainer));

                // Overwriting with the plaintext means a later open parses successfully and skips
                // decryption.
                fos = new FileOutputStream(containerFile);
                fos.write(decryptedContainer);
                fos.close();
            }catch(IOException e){
                throw e;
            }
        }

        // Parsed from disk for every DRM type; for OPMS this reads the plaintext written above.
        Document src = parser.parse(containerFile);

        Node node = src.getDocumentElement();
        // Only the first rootfile is used, and its full-path attribute is relative to the book
        // root.
        node = ((Element)node).getElementsByTagName("rootfile").item(0);
        opfPath = node.getAttributes().getNamedItem("full-path").getNodeValue();

        File opfFile = new File(ebookData.getBookRootPath() + "/" + opfPath);
        // Canonical-path check, so a full-path such as "../x.opf" that leaves the book root is
        // rejected.
        if (!isInsideBook(opfFile))
        {
            throw new IOException("OPF path outside book folder: " + opfPath);
        }
        src = parser.parse(opfFile);

        NodeList childNodeList = null;
        node = src.getDocumentElement();
        childNodeList = ((Element)node).getElementsByTagName("manifest");
        node = childNodeList.item(0);
        childNodeList = ((Element)node).getElementsByTagName("item");

        NodeList spineNodeList = src.getDocumentElement().getElementsByTagName("spine");
        spineNodeList = ((Element)spineNodeList.item(0)).getElementsByTagName("itemref");

        NodeList guideNodeList = src.getDocumentElement().getElementsByTagName("guide");

        // map each spine idref to the href of its manifest item
        for(int i = 0; i < spineNodeList.getLength(); i++)
        {
            // An idref with no matching manifest id gets no entry, so a later decryptSpine for
            // that idref fails with JSONException.
            for(int j = 0; j < childNodeList.getLength(); j++)
            {
                if(spineNodeList.item(i).getAttributes().getNamedItem("idref").getNodeValue().equals(childNodeList.item(j).getAttributes().getNamedItem("id").getNodeValue()))
                {
                    spineJson.put(spineNodeList.item(i).getAttributes().getNamedItem("idref").getNodeValue(), childNodeList.item(j).getAttributes().getNamedItem("href").getNodeValue());
                }
            }
        }
    }

    /**
     * Must be called after construction. It restores the previously decrypted chapter, then
     * decrypts this one in place and keeps a backup under a Base64 name.
     */
    public void decryptSpine(String idref) throws Exception
    {
        // Restores the previous chapter first, so at most one chapter is held in plaintext at a
        // time.
        postProcess();

        // Joins the book root, the OPF directory (the text up to and including its last '/', or
        // empty when the OPF sits at the root) and the href: "OEBPS/content.opf" with
        // "Text/ch1.xhtml" gives root/OEBPS/Text/ch1.xhtml.
        String absSpinePath = ebookData.getBookRootPath() + "/" + opfPath.substring(0, opfPath.lastIndexOf("/") + 1) + spineJson.get(idref);
        if (!isInsideBook(new File(absSpinePath)))
        {
            throw new IOException("Spine path outside book folder: " + idref);
        }

        validateSpine(ebookData.getBookRootPath() + "/" + opfPath.substring(0, opfPath.lastIndexOf("/") + 1)
                , spineJson.getString(idref));
        // Takes the last path segment of the href: "Text/ch1.xhtml" gives "ch1.xhtml".
        String spineName = ((String)spineJson.get(idref)).split("/")[((String)spineJson.get(idref)).split("/").length - 1];

        String encryptedName = Base64.encodeToString(spineName.getBytes(), FLAG);

        // restore the encrypted original if a backup copy is left over
        File encryptedFile = new File(absSpinePath.replace(spineName, "") + encryptedName);
        // A backup still present means the file at the original path is not the encrypted one. It
        // is deleted, and the backup is renamed back before decrypting.
        if(encryptedFile.exists()){
            if(new File(absSpinePath).exists()){
                new File(absSpinePath).delete();
                encryptedFile.renameTo(new File(absSpinePath));
            }else{
                encryptedFile.renameTo(new File(absSpinePath));
            }
        }

        byte[] data = null;
        if (drmType != null && drmType.equalsIgnoreCase("YES24")) {
            // YES24 receives a path relative to the book root, not the absolute path used by the
            // other two types.
            data = getSpineYES24(opfPath.substring(0, opfPath.lastIndexOf("/") + 1) + spineJson.get(idref));
        }
        else if (drmType != null && drmType.equalsIgnoreCase("OPMS")) {
            data = getSpineOPMS(absSpinePath);
        }
        else if (drmType != null && drmType.equalsIgnoreCase("ECO"))
        {
            data = getSpineEcoMoa(absSpinePath);
        }
        else {
            throw new RuntimeException("Unknown DRM TYPE");
        }
        // Each helper logs its failure and returns null; that null becomes an exception here,
        // before any file is touched.
        if (data == null)
        {
            throw new IOException("DRM release failed for spine: " + idref);
        }

        // keep the encrypted file under a Base64 name and write the decrypted content in its place
        encrypted = new File(absSpinePath);
        // The buffer is sized by available(), so the whole encrypted file is copied to the
        // Base64-named backup in a single read.
        File copy = new File(encrypted.getParent(), encryptedName);
        fis = new FileInputStream(encrypted);
        fos = new FileOutputStream(copy);
        byte[] buffer = new byte[fis.available()];
        fis.read(buffer);
        fos.write(buffer);

        // Now refers to the backup, which is what postProcess renames back to the original name.
        encrypted = new File(encrypted.getParent(), encryptedName);
        decrypted = new File(absSpinePath);
        // Overwrites the original path with the plaintext so the viewer reads it under the href it
        // expects.
        fos = new FileOutputStream(decrypted);
        fos.write(data);

        if(fis != null) fis.close();
        if(fos != null) fos.close();

        preIdref = idref;
    }

    /**
     * Returns null on any failure, which decryptSpine turns into an IOException.
     */
    private byte[] getSpineOPMS(String filePath)
    {
        byte[] data = null;
        try{
            fis = new FileInputStream(new File(filePath));
            byte[] buf = null;
            if(fis.available() > 0)
            {
                // The same trailing padding as container.xml is left off before release.
                buf = new byte[fis.available() - OPMS_PADDING];
                fis.read(buf, 0, buf.length);
            }

            data = DrmOPMSRelease.releaseDrm(buf, this.deviceId, this.libSeq);

        }catch(Exception e){
            Log.d("exception", e.getMessage());
        }
        return data;
    }

    private byte[] getSpineYES24(String spinePath)
    {
        byte[] data = null;
        try{
            data = YES24Api.getDecryptedContent("drm", spinePath);
        }catch(Exception e){
            Log.d("exception", e.getMessage());
        }

        return data;
    }

    private byte[] getSpineEcoMoa(String spinePath)
    {
        byte[] data = null;
        try
        {
            data = drmECOMoaRelease.releaseDrmByte(spinePath);
        }
        catch(Exception e)
        {
            Log.d("exception", e.getMessage());
        }

        return data;
    }

    /**
     * Deletes the plaintext chapter and renames the backup to its decoded original name. With both
     * fields null it does nothing, so repeated calls from several lifecycle hooks are harmless.
     */
    public void postProcess()
    {
        if(decrypted != null)
        {
            decrypted.delete();
            decrypted = null;
        }

        if(encrypted != null)
        {
            if(encrypted.exists())
                encrypted.renameTo(new File(encrypted.getParent() + "/" + new String(Base64.decode(encrypted.getName(), FLAG))));

            encrypted = null;
        }
    }

    /**
     * When the chapter file is missing at its href, looks for a Base64-named backup and renames it
     * back into place. A JSONException during the lookup is logged, and the method returns without
     * renaming.
     */
    private void validateSpine(String basePath, String href)
    {
        File file = new File(basePath, href);
        if(!file.exists())
        {
            try{
                String encryptedHref = Base64.encodeToString(spineJson.getString(href).getBytes(), FLAG);
                file = new File(basePath, encryptedHref);
                if(file.exists())
                {
                    String decryptedHref = new String(Base64.decode(file.getName(), FLAG));
                    File target = new File(basePath, decryptedHref);
                    // The rename is done only if the decoded name still resolves inside the book
                    // root.
                    if(isInsideBook(target))
                    {
                        file.renameTo(target);
                    }
                }
            }catch(JSONException e){
                Log.d("exception", e.getMessage());
            }
        }
    }

    /**
     * Compares canonical paths so that ".." and links are resolved. The appended separator stops
     * root "/books/a" from matching "/books/ab/x", and makes the root itself count as outside. A
     * failed canonicalization returns false.
     */
    private boolean isInsideBook(File file)
    {
        try {
            String base = new File(ebookData.getBookRootPath()).getCanonicalPath();
            if (!base.endsWith(File.separator)) base += File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
