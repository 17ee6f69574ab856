/*
 * Stand-in server paths for the NFC book-sound (TheChaek) server under /apis/ (form POSTs, JSON objects whose "code"
 * is the string "00" for success, "10" for an empty result, "99" for an error): tag info, a book's audio list and a
 * chapter's stream URL, plus the files they name: the chapter audio (short WAV tones) and the covers (PNG).
 * Seeded from stubs/data/nfc-tags.tsv and nfc-audio.tsv.
 */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class NfcRoutes {

    static final String API = "/apis/";

    private NfcRoutes() {
    }

    static void register(StandInServer server) {
        final Map<String, String[]> tags = new LinkedHashMap<>();
        final Map<String, String[]> books = new LinkedHashMap<>();
        for (String[] r : StandInServer.table("nfc-tags.tsv")) {
            tags.put(r[0], r);
            books.put(r[1], r);
        }
        final List<String[]> audio = StandInServer.table("nfc-audio.tsv");

        // nfcTagId -> data.bookinfo[0]: the book on that tag
        server.route(API + "rest/mc/tag/info", q -> {
            if (!q.has("nfcTagId")) {
                return error("nfcTagId가 없습니다.");
            }
            String[] t = tags.get(q.param("nfcTagId"));
            StringBuilder info = new StringBuilder();
            if (t != null) {
                info.append(obj("bookId", t[1], "title", t[2], "author", t[3],
                        "coverUrl", StandInServer.BASE + API + "cover/" + t[1] + ".png", "serviceType", t[4],
                        "content", t[5], "bookDiv", t[6], "hasAudionContent", t[7]));
            }
            return reply(t == null ? "10" : "00", t == null ? "태그 정보가 없습니다." : "",
                    "{\"bookinfo\":[" + info + "]}");
        });
        // bookId -> data: the chapters in every language (audioLangName left out where the data has none)
        server.route(API + "rest/mc/mcbbook/audio/list", q -> {
            if (!books.containsKey(q.param("bookId"))) {
                return error("도서 정보가 없습니다.");
            }
            List<String> rows = new ArrayList<>();
            for (String[] a : audio) {
                if (a[0].equals(q.param("bookId"))) {
                    rows.add(a[5].isEmpty()
                            ? obj("contentsKey", a[1], "chapter", a[2], "pageNo", a[3], "fileName", a[4])
                            : obj("contentsKey", a[1], "chapter", a[2], "pageNo", a[3], "fileName", a[4],
                                    "audioLangName", a[5]));
                }
            }
            return reply(rows.isEmpty() ? "10" : "00", "", "[" + String.join(",", rows) + "]");
        });
        // contentsKey (+ audiotype 1: streaming) -> data[0].url
        server.route(API + "rest/mc/mcbbook/streamurl/getFullURL", q -> {
            String[] a = find(audio, 1, q.param("contentsKey"));
            if (a == null || !"1".equals(q.param("audiotype"))) {
                return error("재생할 수 없는 컨텐츠입니다.");
            }
            return reply("00", "", "[" + obj("url", StandInServer.BASE + API + "audio/" + a[4]) + "]");
        });
        server.route(API + "audio/", q -> {
            String[] a = find(audio, 4, q.path.substring((API + "audio/").length()));
            return a == null ? StandInServer.Reply.status(404, "no audio " + q.path)
                    : StandInServer.Reply.bytes("audio/wav", wav(Integer.parseInt(a[6]), 220 + 110 * audio.indexOf(a) % 660));
        });
        server.route(API + "cover/", q -> {
            String id = q.path.substring((API + "cover/").length()).replace(".png", "");
            return books.containsKey(id) ? StandInServer.Reply.bytes("image/png", cover(id))
                    : StandInServer.Reply.status(404, "no cover " + q.path);
        });
    }

    private static String[] find(List<String[]> rows, int column, String value) {
        for (String[] r : rows) {
            if (r[column].equals(value)) {
                return r;
            }
        }
        return null;
    }

    private static StandInServer.Reply reply(String code, String message, String dataJson) {
        return StandInServer.Reply.json("{\"code\":\"" + code + "\",\"message\":" + str(message) + ",\"data\":" + dataJson + "}");
    }

    private static StandInServer.Reply error(String message) {
        return StandInServer.Reply.json("{\"code\":\"99\",\"message\":" + str(message) + "}");
    }

    /** A JSON object of string values from key, value pairs. */
    private static String obj(String... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            sb.append(i == 0 ? "" : ",").append(str(kv[i])).append(':').append(str(kv[i + 1]));
        }
        return sb.append('}').toString();
    }

    private static String str(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    /** A mono 8 kHz 8-bit PCM WAV: a sine tone of {@code hz} lasting {@code seconds}. */
    static byte[] wav(int seconds, int hz) {
        int rate = 8000;
        int n = rate * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1)
                .putShort((short) 8).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        for (int i = 0; i < n; i++) {
            b.put((byte) (128 + 60 * Math.sin(2 * Math.PI * hz * i / rate)));
        }
        return b.array();
    }

    /** A 120 x 170 cover in a colour of the book's own. */
    private static byte[] cover(String bookId) throws IOException {
        BufferedImage img = new BufferedImage(120, 170, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x404040 | (bookId.hashCode() & 0xBFBFBF)));
        g.fillRect(0, 0, 120, 170);
        g.setColor(Color.WHITE);
        g.fillRect(10, 120, 100, 8);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
