/*
 * Stand-in server paths for the audiobook vendor API (/audio/api/*.php, JSON arrays): new/best/md lists, search
 * (EUC-KR key), categories, category lists, detail, loans (individualCntManage), stream lists, stream and loan logs,
 * and the part files: covers, streamed parts, and the downloads, locked as the app's decryption expects.
 * Seeded from stubs/data/audio-books.tsv, audio-parts.tsv, audio-categories.tsv. userLogin.php is LibraryRoutes'.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class AudioRoutes {

    /** The partner id the app's setting audiobook_paid carries; other ids are refused. */
    static final String PARTNER = "incheonlib";
    /** The vendor's file key, handed by the app to des.util.Decryption for locked downloads. */
    static final int FILE_KEY = 73915684;
    /** Rows per list page of the vendor API. */
    static final int PAGE = 9;

    private AudioRoutes() {
    }

    static void register(StandInServer server) {
        final String api = "/audio/api/";
        Map<String, String[]> books = new LinkedHashMap<>();
        for (String[] r : StandInServer.table("audio-books.tsv")) {
            books.put(r[0], r);
        }
        Map<String, List<String[]>> parts = new HashMap<>();
        for (String[] r : StandInServer.table("audio-parts.tsv")) {
            parts.computeIfAbsent(r[0], k -> new ArrayList<>()).add(r);
        }
        List<String[]> categories = StandInServer.table("audio-categories.tsv");
        // state: who holds which title
        Map<String, Set<String>> loans = new HashMap<>();

        server.route(api + "newVolume.php", q -> checked(q, () ->
                list("newvolumelist", page(sorted(books, 8), q), false)));
        server.route(api + "bestVolume.php", q -> checked(q, () ->
                list("bestvolumelist", page(sorted(books, 9), q), false)));
        server.route(api + "mdVolume.php", q -> checked(q, () ->
                list("mdvolumelist", filter(books, b -> b[10].equals("Y")), true)));
        server.route(api + "M_GoodsInfo.php", q -> {
            String key = q.param("searchKey", "EUC-KR").trim();
            return checked(q, () -> list("volumelist", page(filter(books, b -> !key.isEmpty()
                    && (b[2].contains(key) || b[3].contains(key) || b[4].contains(key))), q), true));
        });
        server.route(api + "listVolume.php", q -> checked(q, () ->
                list("volumelist", page(filter(books, b -> b[1].equals(q.param("caseq"))), q), true)));
        server.route(api + "listCategory.php", q -> checked(q, () -> {
            StringBuilder sb = new StringBuilder("[{\"retCode\":\"Y\",\"categorylist\":[");
            for (int i = 0; i < categories.size(); i++) {
                String[] c = categories.get(i);
                sb.append(i == 0 ? "" : ",").append(obj("caSeq", c[0], "caName", c[1], "caDepth", c[2],
                        "caParent", c[3], "caIndex", String.valueOf(i + 1),
                        "categoryCnt", String.valueOf(filter(books, b -> b[1].equals(c[0])).size())));
            }
            return sb.append("]}]").toString();
        }));
        server.route(api + "detailVolume.php", q -> checked(q, () -> {
            String[] b = books.get(q.param("void"));
            if (b == null) {
                return "[{\"detailvolume\":[],\"remainvolumeCnt\":0}]";
            }
            return "[{\"detailvolume\":[" + obj("voId", b[0], "voTitle", b[2], "imageUrl", cover(b[0]),
                    "voWriterNm", b[3], "voPublisherNm", b[4], "voPlayTime", b[5], "isHold", b[6],
                    "voTotalStory", b[11], "voCompose", String.valueOf(parts(parts, b[0]).size()),
                    "voTotalSize", totalSize(parts, b[0])) + "],\"remainvolumeCnt\":" + remain(b, loans) + "}]";
        }));
        // a loan: takes a copy for the user (once per title) and lists the parts to download
        server.route(api + "individualCntManage.php", q -> checked(q, () -> {
            String user = q.param("usid");
            String[] b = books.get(q.param("void"));
            if (b == null || !LibraryRoutes.audioAccount(user) || !b[6].equals("Y")) {
                return "[{\"downContentsList\":[]}]";
            }
            synchronized (loans) {
                Set<String> holders = loans.computeIfAbsent(b[0], k -> new LinkedHashSet<>());
                if (!holders.contains(user) && remain(b, loans) <= 0) {
                    return "[{\"downContentsList\":[]}]";
                }
                holders.add(user);
            }
            return contents("downContentsList", parts(parts, b[0]));
        }));
        server.route(api + "VolumeStreamList.php", q -> checked(q, () -> {
            String[] b = books.get(q.param("void"));
            boolean ok = b != null && b[6].equals("Y") && LibraryRoutes.audioAccount(q.param("usid"));
            return contents("streamContentsList", ok ? parts(parts, b[0]) : new ArrayList<>());
        }));
        server.route(api + "streamLog.php", q -> checked(q, () -> "[{\"result\":\"Y\"}]"));
        // the loan log; a return (mode=del) also gives the copy back
        server.route(api + "addLog.php", q -> checked(q, () -> {
            if (q.param("mode").equals("del")) {
                synchronized (loans) {
                    Set<String> holders = loans.get(q.param("volumeid"));
                    if (holders != null) {
                        holders.remove(q.param("userid"));
                    }
                }
            }
            return "[{\"result\":\"Y\"}]";
        }));

        // Each cover here is a 48x48 PNG of one solid colour, derived from the request path's
        // hash; a real audiobook service serves the book's own cover art.
        server.route("/audio/cover/", q -> StandInServer.Reply.bytes("image/png", png(q.path.hashCode())));
        // /audio/stream/<voId>/<installmentId>.wav and /audio/down/<voId>/<intitle>.zip
        server.route("/audio/stream/", q -> {
            // A streamed part here is a generated sine tone lasting the part's listed seconds,
            // with its pitch taken from the part title's hash. A real audiobook service streams
            // the recorded narration.
            byte[] wav = part(parts, q.path);
            return wav == null ? StandInServer.Reply.status(404, "no part") : StandInServer.Reply.bytes("audio/wav", wav);
        });
        server.route("/audio/down/", q -> {
            // A download here holds the same generated tone as the stream rather than recorded
            // audio. It is sent as raw WAV bytes, plain or locked, even though the reply is
            // labelled application/zip.
            byte[] wav = part(parts, q.path.replace('+', ' ').replace(".zip", ""));
            if (wav == null) {
                return StandInServer.Reply.status(404, "no part");
            }
            String id = q.path.split("/")[3];
            // episode content ("cs") is served as it is; every other title is locked with the vendor file key
            return StandInServer.Reply.bytes("application/zip", id.matches("(?i).*cs.*") ? wav : lock(wav));
        });
    }

    private interface Body {
        String get();
    }

    private static StandInServer.Reply checked(StandInServer.Request q, Body body) {
        if (!q.param("paid").equals(PARTNER)) {
            return StandInServer.Reply.status(403, "unknown partner " + q.param("paid"));
        }
        return StandInServer.Reply.json(body.get());
    }

    private static List<String[]> sorted(Map<String, String[]> books, int rankColumn) {
        List<String[]> all = new ArrayList<>(books.values());
        all.sort(Comparator.comparingInt(b -> Integer.parseInt(b[rankColumn])));
        return all;
    }

    private static List<String[]> filter(Map<String, String[]> books, Predicate<String[]> p) {
        List<String[]> found = new ArrayList<>();
        for (String[] b : books.values()) {
            if (p.test(b)) {
                found.add(b);
            }
        }
        return found;
    }

    /** The page asked for (1 when absent). */
    private static List<String[]> page(List<String[]> all, StandInServer.Request q) {
        int from = (Math.max(q.intParam("page", 1), 1) - 1) * PAGE;
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + PAGE));
    }

    /** A volume list; the new/best lists spell the writer and play time as voWriter/voPlaytime. */
    private static String list(String name, List<String[]> rows, boolean full) {
        StringBuilder sb = new StringBuilder("[{\"" + name + "\":[");
        for (int i = 0; i < rows.size(); i++) {
            String[] b = rows.get(i);
            sb.append(i == 0 ? "" : ",").append(full
                    ? obj("rnum", String.valueOf(i + 1), "voId", b[0], "voTitle", b[2], "imageUrl", cover(b[0]),
                            "voWriterNm", b[3], "voPublisherNm", b[4], "voPlayTime", b[5])
                    : obj("voId", b[0], "voTitle", b[2], "imageUrl", cover(b[0]), "voWriter", b[3],
                            "voPublisherNm", b[4], "voPlaytime", b[5]));
        }
        return sb.append("]}]").toString();
    }

    private static String contents(String name, List<String[]> rows) {
        StringBuilder sb = new StringBuilder("[{\"" + name + "\":[");
        for (int i = 0; i < rows.size(); i++) {
            String[] p = rows.get(i);
            sb.append(i == 0 ? "" : ",").append(obj("voId", p[0], "installmentId", p[1], "intitle", p[2],
                    "filesize", String.format("%.2f", (44 + 8000.0 * Integer.parseInt(p[3])) / 1048576),
                    "streamurl", StandInServer.BASE + "/audio/stream/" + p[0] + "/" + p[1] + ".wav",
                    "downurl", StandInServer.BASE + "/audio/down/" + p[0] + "/" + p[2] + ".zip"));
        }
        return sb.append("]}]").toString();
    }

    private static List<String[]> parts(Map<String, List<String[]>> parts, String id) {
        List<String[]> p = parts.get(id);
        return p == null ? new ArrayList<>() : p;
    }

    private static int remain(String[] b, Map<String, Set<String>> loans) {
        Set<String> holders = loans.get(b[0]);
        return Integer.parseInt(b[7]) - (holders == null ? 0 : holders.size());
    }

    private static String totalSize(Map<String, List<String[]>> parts, String id) {
        long n = 0;
        for (String[] p : parts(parts, id)) {
            n += 44 + 8000 * Integer.parseInt(p[3]);
        }
        return String.valueOf(n);
    }

    private static String cover(String id) {
        return StandInServer.BASE + "/audio/cover/" + id + ".png";
    }

    /** The part at /audio/<kind>/<voId>/<installmentId or intitle>[.wav]: a tone of the part's length. */
    private static byte[] part(Map<String, List<String[]>> parts, String path) {
        String[] seg = path.split("/");
        if (seg.length < 5) {
            return null;
        }
        String name = seg[4].replace(".wav", "");
        for (String[] p : parts(parts, seg[3])) {
            if (p[1].equals(name) || p[2].equals(name)) {
                return wav(Integer.parseInt(p[3]), p[2].hashCode());
            }
        }
        return null;
    }

    /** A mono 8 kHz 8-bit PCM WAV of {@code seconds} seconds, its pitch set by {@code seed}. */
    static byte[] wav(int seconds, int seed) {
        int n = 8000 * seconds;
        double step = 2 * Math.PI * (300 + Math.floorMod(seed, 500)) / 8000.0;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1)
                .putShort((short) 8).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        for (int i = 0; i < n; i++) {
            b.put((byte) (128 + 60 * Math.sin(i * step)));
        }
        return b.array();
    }

    /** Locks a download: AES/CBC/PKCS5 under a key drawn from the file key, the IV in front. */
    static byte[] lock(byte[] plain) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] key = MessageDigest.getInstance("SHA-256").digest(String.valueOf(FILE_KEY).getBytes(StandardCharsets.US_ASCII));
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(iv));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(iv);
            out.write(c.doFinal(plain));
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A 48x48 solid-colour PNG cover. */
    static byte[] png(int colour) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < 48; y++) {
                raw.write(0);
                for (int x = 0; x < 48; x++) {
                    raw.write(colour >> 16);
                    raw.write(colour >> 8);
                    raw.write(colour);
                }
            }
            Deflater d = new Deflater();
            d.setInput(raw.toByteArray());
            d.finish();
            byte[] buf = new byte[65536];
            byte[] idat = java.util.Arrays.copyOf(buf, d.deflate(buf));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(48).putInt(48).put((byte) 8).put((byte) 2).put(new byte[3]).array());
            chunk(out, "IDAT", idat);
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** A JSON object of string values from name/value pairs. */
    private static String obj(String... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            sb.append(i == 0 ? "" : ",").append('"').append(kv[i]).append("\":\"")
                    .append(kv[i + 1].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        return sb.append('}').toString();
    }
}
