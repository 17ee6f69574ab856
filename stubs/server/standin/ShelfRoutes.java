/*
 * Stand-in server paths for my shelf: xml_mylibrary.asp (lent, reserve, return) over the e-book loan state kept by
 * EbookRoutes, and the e-book content servers for each DRM type: YES24 (/yes24/download.asp), MarkAny/OPMS
 * (/opmsebook/markany/downloadServer/madownloadServer2.asp) and the MOA licence and content server for ECO (/moa/...).
 * Each serves a small EPUB made from the catalogue entry, locked for the borrower and the device that asks (standard
 * JDK ciphers, the way the matching DRM client in the app opens it), and only while the book is lent to that user.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import standin.EbookRoutes.Loan;
import standin.EbookRoutes.Reservation;
import standin.EbookRoutes.Returned;
import standin.StandInServer.Reply;
import standin.StandInServer.Request;

final class ShelfRoutes {

    private static final SecureRandom RANDOM = new SecureRandom();

    /** How a book file is locked: given the path in the EPUB and the plain bytes, the bytes to ship (null: as is). */
    private interface Lock {
        byte[] apply(String path, byte[] plain) throws GeneralSecurityException;
    }

    private ShelfRoutes() {
    }

    static void register(StandInServer server) {
        server.route("/ebook/xml_mylibrary.asp", ShelfRoutes::myLibrary);
        server.route("/yes24/download.asp", ShelfRoutes::yes24);
        server.route("/opmsebook/markany/downloadServer/madownloadServer2.asp", ShelfRoutes::markAny);
        server.route("/moa/process", req -> {
            Loan loan = moaLoan(req.param("license_key"));
            return loan == null ? Reply.status(403, "invalid license key")
                    : Reply.text(StandInServer.BASE + "/moa/content?license_key=" + licenseKey(loan));
        });
        server.route("/moa/license", req -> {
            Loan loan = moaLoan(req.param("license_key"));
            if (loan == null || req.param("device_id").isEmpty()) {
                return Reply.status(403, "license refused");
            }
            try {
                Cipher wrap = Cipher.getInstance("AES/ECB/PKCS5Padding");
                wrap.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key16("MOA-DEVICE:" + req.param("device_id")), "AES"));
                return Reply.text(Base64.getEncoder().encodeToString(wrap.doFinal(moaContentKey(loan))));
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        });
        server.route("/moa/content", req -> {
            Loan loan = moaLoan(req.param("license_key"));
            if (loan == null) {
                return Reply.status(403, "invalid license key");
            }
            byte[] key = moaContentKey(loan);
            return epub(loan.book, (path, plain) -> isSpineOrImage(path) ? cbc(key, plain) : null);
        });
    }

    // ---- the ids and keys a lent record carries ----

    static String epubId(EbookRoutes.Book b) {
        return "EP" + b.id;
    }

    static String opmsLibCode(EbookRoutes.Book b) {
        return "OPMS".equals(b.comcode) ? "OL" + b.id : "";
    }

    static String licenseKey(Loan l) {
        return "ECO".equals(l.book.comcode) ? hex(sha256("MOA-KEY|" + l.userId + "|" + l.book.id + "|" + l.lendDate)).substring(0, 32) : "";
    }

    // ---- xml_mylibrary.asp ----

    static Reply myLibrary(Request req) throws IOException {
        String user = EbookRoutes.userId(req);
        int page = Math.max(1, req.intParam("currentPage", 1));
        int count = Math.max(1, req.intParam("viewResultCount", 20));
        List<String> records = new ArrayList<>();
        switch (req.param("mode")) {
            case "lent":
                for (Loan l : EbookRoutes.loans(user)) {
                    records.add(l.book.tags() + EbookRoutes.tag("epubID", epubId(l.book)) + EbookRoutes.tag("lending_date", l.lendDate)
                            + EbookRoutes.tag("lending_expired_date", l.dueDate) + EbookRoutes.tag("extending_count", String.valueOf(l.extensions))
                            + EbookRoutes.tag("comcode", l.book.comcode) + EbookRoutes.tag("opms_lib_cd", opmsLibCode(l.book))
                            + EbookRoutes.tag("license_key", licenseKey(l)));
                }
                break;
            case "reserve":
                for (Reservation r : EbookRoutes.reservations(user)) {
                    records.add(r.book.tags() + EbookRoutes.tag("reg_date", r.reserveDate) + EbookRoutes.tag("lending_due_date", r.expectedLoanDate()));
                }
                break;
            case "return":
                for (Returned r : EbookRoutes.returns(user)) {
                    records.add(r.book.tags() + EbookRoutes.tag("lending_date", r.lendDate) + EbookRoutes.tag("returned_date", r.returnDate));
                }
                break;
            default:
                return Reply.xml(EbookRoutes.envelope("N", "잘못된 요청입니다.", "0", new ArrayList<>()));
        }
        int from = Math.min(records.size(), (page - 1) * count);
        List<String> pageRecords = records.subList(from, Math.min(records.size(), from + count));
        return Reply.xml(EbookRoutes.envelope("Y", "정상", String.valueOf(records.size()), pageRecords));
    }

    // ---- content servers ----

    /** YES24: the borrower's book, spine files and pictures locked with the IDS key of user and device. */
    static Reply yes24(Request req) throws IOException {
        String user = req.param("user_id");
        Loan loan = loan(user, req.param("epub_id"), "YES24");
        if (loan == null || req.param("device_id").isEmpty()) {
            return Reply.status(403, "not lent");
        }
        byte[] key = key16("IDS:" + user + ":" + req.param("device_id"));
        return epub(loan.book, (path, plain) -> isSpineOrImage(path) ? cbc(key, plain) : null);
    }

    /** MarkAny (OPMS): container.xml and the spine files locked for the device and the book's OPMS code, for the loan's own dates. */
    static Reply markAny(Request req) throws IOException {
        Loan loan = loan(req.param("USER"), req.param("CID"), "OPMS");
        if (loan == null || req.param("DEVKEY").isEmpty() || !req.param("SPPID").equals(opmsLibCode(loan.book) + "_0")
                || !req.param("STARTDAY").equals(loan.lendDate.replace("-", "")) || !req.param("ENDDAY").equals(loan.dueDate.replace("-", ""))) {
            return Reply.status(403, "not lent");
        }
        byte[] key = new byte[16];
        byte[] seed = (req.param("DEVKEY") + opmsLibCode(loan.book)).getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < seed.length; i++) {
            key[i % 16] ^= seed[i];
        }
        return epub(loan.book, (path, plain) -> {
            if (!path.endsWith("container.xml") && !path.endsWith(".xhtml")) {
                return null;
            }
            byte[] padded = Arrays.copyOf(plain, (plain.length + 15) / 16 * 16);
            Arrays.fill(padded, plain.length, padded.length, (byte) ' ');
            Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
            byte[] locked = c.doFinal(padded);
            byte[] out = Arrays.copyOf(locked, locked.length + 16);
            System.arraycopy(sha256(loan.book.id), 0, out, locked.length, 16);
            return out;
        });
    }

    private static Loan loan(String user, String epubId, String comcode) {
        for (Loan l : EbookRoutes.loans(user)) {
            if (epubId(l.book).equals(epubId) && comcode.equals(l.book.comcode)) {
                return l;
            }
        }
        return null;
    }

    private static Loan moaLoan(String licenseKey) {
        if (licenseKey.isEmpty()) {
            return null;
        }
        synchronized (EbookRoutes.class) {
            for (Loan l : EbookRoutes.loans) {
                if (licenseKey.equals(licenseKey(l))) {
                    return l;
                }
            }
        }
        return null;
    }

    private static byte[] moaContentKey(Loan l) {
        return key16("MOA-CONTENT|" + l.userId + "|" + l.book.id + "|" + l.lendDate);
    }

    private static boolean isSpineOrImage(String path) {
        return path.endsWith(".xhtml") || path.endsWith(".png");
    }

    /** AES/CBC/PKCS5Padding with a random IV put in front. */
    private static byte[] cbc(byte[] key, byte[] plain) throws GeneralSecurityException {
        byte[] iv = new byte[16];
        RANDOM.nextBytes(iv);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] locked = c.doFinal(plain);
        byte[] out = Arrays.copyOf(iv, 16 + locked.length);
        System.arraycopy(locked, 0, out, 16, locked.length);
        return out;
    }

    /** A small EPUB of the book: two chapters from its catalogue text and a cover picture, each file passed through the lock. */
    private static Reply epub(EbookRoutes.Book b, Lock lock) throws IOException {
        String[][] files = {
            {"META-INF/container.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>"},
            {"OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"id\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"id\">" + epubId(b) + "</dc:identifier><dc:title>"
                    + StandInServer.esc(b.title) + "</dc:title><dc:creator>" + StandInServer.esc(b.author) + "</dc:creator></metadata><manifest>"
                    + "<item id=\"ch1\" href=\"ch1.xhtml\" media-type=\"application/xhtml+xml\"/><item id=\"ch2\" href=\"ch2.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"cover\" href=\"images/cover.png\" media-type=\"image/png\"/></manifest><spine><itemref idref=\"ch1\"/><itemref idref=\"ch2\"/></spine></package>"},
            {"OEBPS/ch1.xhtml", xhtml(b.title, "<h1>" + StandInServer.esc(b.title) + "</h1><p>" + StandInServer.esc(b.author) + " · "
                    + StandInServer.esc(b.publisher) + "</p><p>" + b.intro.replace("<br>", "<br/>") + "</p>")},
            {"OEBPS/ch2.xhtml", xhtml(b.title, "<h2>차례</h2><p>" + b.contents.replace("<br>", "<br/>") + "</p><p>" + b.authorText + "</p>")},
        };
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            put(zip, "mimetype", "application/epub+zip".getBytes(StandardCharsets.US_ASCII), null);
            for (String[] f : files) {
                put(zip, f[0], f[1].getBytes(StandardCharsets.UTF_8), lock);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(4, 6, java.awt.image.BufferedImage.TYPE_INT_RGB);
            javax.imageio.ImageIO.write(image, "png", png);
            put(zip, "OEBPS/images/cover.png", png.toByteArray(), lock);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        Reply reply = Reply.bytes("application/epub+zip", bytes.toByteArray());
        reply.headers.put("Content-Disposition", "attachment; filename=\"" + epubId(b) + ".epub\"");
        return reply;
    }

    private static void put(ZipOutputStream zip, String path, byte[] plain, Lock lock) throws IOException, GeneralSecurityException {
        byte[] locked = lock == null ? null : lock.apply(path, plain);
        zip.putNextEntry(new ZipEntry(path));
        zip.write(locked == null ? plain : locked);
        zip.closeEntry();
    }

    private static String xhtml(String title, String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + StandInServer.esc(title)
                + "</title></head><body>" + body + "</body></html>";
    }

    private static byte[] sha256(String s) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] key16(String s) {
        return Arrays.copyOf(sha256(s), 16);
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }
}
