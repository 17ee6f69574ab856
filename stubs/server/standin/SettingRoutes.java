/* Stand-in server paths for the library service pages, mobile card, message box and sign-up page. */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

final class SettingRoutes {

    /** Messages in the message box: idx, send_userid, recv_userid, contents, ispush, regdate. */
    static final List<String[]> messages = new ArrayList<>();
    /** Q&A questions asked on the Q&A page: user id, question. */
    static final List<String[]> questions = new ArrayList<>();
    private static int nextIdx;

    private SettingRoutes() {
    }

    static void register(StandInServer server) {
        messages.clear();
        questions.clear();
        joined.clear();
        nextIdx = 1;
        for (String[] m : StandInServer.table("setting-messages.tsv")) {
            messages.add(m);
            nextIdx = Math.max(nextIdx, Integer.parseInt(m[0]) + 1);
        }
        // every library service page (url_* under Path.LIB_SERVICE_URL and the full url_find, url_notice, ... strings)
        server.route("/lib/", SettingRoutes::page);
        server.route("/lib/card.asp", SettingRoutes::card);
        server.route("/lib/msg_list.asp", SettingRoutes::messageList);
        server.route("/lib/msg_proc.asp", SettingRoutes::messageAction);
        server.route("/lib/join.asp", SettingRoutes::join);
    }

    // ---- members (the library's member list: LibraryRoutes.members()) ----

    /** The member row (lib_code, user_id, password, level, audio_pw, name, user_no) for a library code and id, or null. */
    static String[] member(String libCode, String userId) {
        List<String[]> all = new ArrayList<>(LibraryRoutes.members());
        all.addAll(joined);
        for (String[] m : all) {
            if (m[0].equals(libCode) && m[1].equals(userId)) {
                return m;
            }
        }
        return null;
    }

    /** Members signed up through the sign-up page, in the member list's columns. */
    static final List<String[]> joined = new ArrayList<>();

    // ---- mobile card: url_lib_card?libCode=&userId= ----

    private static Reply card(Request r) throws IOException {
        String[] m = member(r.param("libCode"), r.param("userId"));
        if (m == null || !"Y".equals(m[3])) {
            // only full members have a card
            return Reply.xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?><회원증><결과>N</결과></회원증>");
        }
        // the card screen shows the picture, name, borrower number and library
        return Reply.xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?><회원증>"
                + "<회원증이미지>" + Base64.getEncoder().encodeToString(cardImage(m[6])) + "</회원증이미지>"
                + "<이름>" + StandInServer.esc(m[5]) + "</이름><대출자번호>" + m[6] + "</대출자번호>"
                + "<도서관명>" + StandInServer.esc(libraryName(m[0])) + "</도서관명></회원증>");
    }

    /** A card picture: a plain card with the borrower number as a bar code. */
    private static byte[] cardImage(String number) throws IOException {
        BufferedImage img = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x1E88E5));
        g.fillRect(0, 0, 320, 200);
        g.setColor(Color.WHITE);
        g.fillRect(20, 120, 280, 60);
        g.setColor(Color.BLACK);
        int x = 30;
        for (char c : number.toCharArray()) {
            for (int bit = 3; bit >= 0; bit--) {
                int w = ((c - '0') >> bit & 1) == 1 ? 4 : 2;
                g.fillRect(x, 125, w, 50);
                x += w + 2;
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- message box: msg_list?user_id=&issend=N|Y, msg_proc?mode=INSERT|DELETE ----

    private static synchronized Reply messageList(Request r) {
        String user = r.param("user_id");
        boolean sent = "Y".equalsIgnoreCase(r.param("issend"));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><messages>");
        for (int i = messages.size() - 1; i >= 0; i--) {
            String[] m = messages.get(i);
            if (!user.isEmpty() && user.equals(sent ? m[1] : m[2])) {
                sb.append("<message><idx>").append(m[0]).append("</idx><send_userid>").append(StandInServer.esc(m[1]))
                        .append("</send_userid><recv_userid>").append(StandInServer.esc(m[2]))
                        .append("</recv_userid><contents>").append(StandInServer.esc(m[3]))
                        .append("</contents><ispush>").append(m[4]).append("</ispush><regdate>").append(m[5])
                        .append("</regdate></message>");
            }
        }
        return Reply.xml(sb.append("</messages>").toString());
    }

    private static synchronized Reply messageAction(Request r) {
        String mode = r.param("mode");
        if ("INSERT".equalsIgnoreCase(mode)) {
            if (r.param("sendId").isEmpty() || r.param("recvId").isEmpty() || r.param("contents").isEmpty()) {
                return Reply.text("N");
            }
            messages.add(new String[] {String.valueOf(nextIdx++), r.param("sendId"), r.param("recvId"),
                    r.param("contents"), "N", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())});
            return Reply.text("Y");
        }
        if ("DELETE".equalsIgnoreCase(mode)) {
            return Reply.text(messages.removeIf(m -> m[0].equals(r.param("idx"))) ? "Y" : "N");
        }
        return Reply.text("N");
    }

    // ---- sign-up page ----

    private static synchronized Reply join(Request r) {
        StringBuilder body = new StringBuilder();
        String libCode = r.param("libCode");
        String id = r.param("userId").trim();
        if (r.has("userId")) {
            String error = null;
            if (libraryName(libCode).isEmpty()) {
                error = "도서관을 선택해 주세요.";
            } else if (id.isEmpty() || r.param("userPw").isEmpty() || r.param("userName").trim().isEmpty()) {
                error = "아이디, 비밀번호, 이름을 모두 입력해 주세요.";
            } else if (member(libCode, id) != null) {
                error = "이미 사용 중인 아이디입니다.";
            }
            if (error == null) {
                // an associate member until the library checks the sign-up
                joined.add(new String[] {libCode, id, r.param("userPw"), "L", "", r.param("userName").trim(),
                        libCode.substring(3) + String.format("%07d", 900000 + joined.size())});
                return Reply.html(html("회원가입", "<p id=\"result\">" + StandInServer.esc(libraryName(libCode)) + " 준회원으로 가입되었습니다. 아이디: "
                        + StandInServer.esc(id) + "</p><p>도서관을 방문하시면 정회원으로 전환됩니다.</p>"));
            }
            body.append("<p id=\"result\">").append(error).append("</p>");
        }
        body.append("<form action=\"join.asp\" method=\"post\"><select name=\"libCode\">");
        for (String[] lib : StandInServer.table("start-libraries.tsv")) {
            body.append("<option value=\"").append(lib[0]).append(lib[0].equals(libCode) ? "\" selected>" : "\">")
                    .append(lib[1]).append("</option>");
        }
        body.append("</select><br>아이디 <input name=\"userId\" value=\"").append(StandInServer.esc(id))
                .append("\"><br>비밀번호 <input type=\"password\" name=\"userPw\"><br>이름 <input name=\"userName\"><br>")
                .append("<input type=\"submit\" value=\"가입\"></form>");
        return Reply.html(html("회원가입", body.toString()));
    }

    // ---- library service pages ----

    /** The library's name from the library list (stubs/data/start-libraries.tsv). */
    private static String libraryName(String code) {
        for (String[] lib : StandInServer.table("start-libraries.tsv")) {
            if (lib[0].equals(code)) {
                return lib[1];
            }
        }
        return "";
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A page with the functions the app calls: selectedLib(code, name, flag) after each load (flag true) and on a
     * "librarylist:getSelectedLib" link (flag false: the page loads that library's content); setId(id) on a "login:" link.
     */
    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title><script>"
                + "function selectedLib(code, name, flag) { document.getElementById('lib').innerHTML = name;"
                + " if (!flag && location.search.indexOf('libCode=' + code) < 0) location.href = location.pathname + '?libCode=' + code; }"
                + "function setId(id) { var f = document.getElementById('userId'); if (f) f.value = id; }"
                + "</script></head><body><h1>" + title + "</h1><p id=\"lib\"></p>" + body + "</body></html>";
    }

    private static Reply page(Request r) {
        String name = r.path.substring("/lib/".length());
        String libCode = r.param("libCode");
        StringBuilder b = new StringBuilder();
        String title;
        switch (name) {
            case "find.asp":
                title = "아이디/비밀번호찾기";
                if (r.has("userName")) {
                    b.append("<p id=\"result\">").append(StandInServer.esc(find(libCode, r.param("userName").trim()))).append("</p>");
                }
                b.append("<form action=\"find.asp\"><input type=\"hidden\" name=\"libCode\" value=\"").append(StandInServer.esc(libCode))
                        .append("\">이름 <input name=\"userName\"><input type=\"submit\" value=\"아이디 찾기\"></form>")
                        .append("<p><a href=\"#\" onclick=\"window.open('find.asp?popup=Y'); return false;\">본인인증</a></p>");
                if (r.has("popup")) {
                    title = "본인인증";
                    b.setLength(0);
                    b.append("<p>휴대폰 본인인증을 진행합니다.</p><a href=\"#\" onclick=\"window.close(); return false;\">닫기</a>");
                }
                break;
            case "qna.asp":
                title = "Q&amp;A";
                String user = r.param("user_id");
                if (!user.isEmpty() && !r.param("question").trim().isEmpty()) {
                    synchronized (questions) {
                        questions.add(new String[] {user, r.param("question").trim()});
                    }
                }
                b.append("<ul>");
                synchronized (questions) {
                    for (String[] q : questions) {
                        if (q[0].equals(user)) {
                            b.append("<li>").append(StandInServer.esc(q[1])).append(" - 답변 대기</li>");
                        }
                    }
                }
                b.append("</ul><form action=\"qna.asp\">작성자 <input id=\"userId\" name=\"user_id\" value=\"")
                        .append(StandInServer.esc(user)).append("\"><input name=\"question\"><input type=\"submit\" value=\"질문하기\"></form>")
                        .append("<a href=\"login:").append(StandInServer.esc(libCode)).append("\">로그인 아이디 넣기</a>");
                break;
            case "libinfo.asp":
                title = "도서관 정보";
                b.append("<a href=\"librarylist:getSelectedLib\">선택한 도서관 보기</a>");
                for (String[] lib : StandInServer.table("setting-libraries.tsv")) {
                    if (libCode.isEmpty() || lib[0].equals(libCode)) {
                        b.append("<div><h2>").append(libraryName(lib[0])).append("</h2><p>").append(lib[1]).append("</p><p>이용시간 ").append(lib[3])
                                .append("</p><a href=\"tel:").append(lib[2]).append("\">").append(lib[2]).append("</a> ")
                                .append("<a href=\"map:0/").append(lib[0]).append("\">지도</a> ")
                                .append("<a href=\"homepage:").append(enc(libraryName(lib[0]))).append('/')
                                .append(enc(StandInServer.BASE + "/lib/home.asp?libCode=" + lib[0])).append("\">홈페이지</a></div>");
                    }
                }
                break;
            case "home.asp":
                title = StandInServer.esc(libraryName(libCode)) + " 홈페이지";
                b.append("<p>").append(title).append("에 오신 것을 환영합니다.</p><a href=\"/lib/notice.asp\">공지사항</a>");
                break;
            default:
                title = null;
                for (String[] p : StandInServer.table("setting-pages.tsv")) {
                    if (p[0].equals(name)) {
                        title = p[1];
                        b.append("<p>");
                        if (p.length > 3 && !p[3].isEmpty()) {
                            b.append("<a href=\"").append(link(p[3])).append("\">").append(p[2]).append("</a>");
                        } else {
                            b.append(p[2]);
                        }
                        b.append("</p>");
                    }
                }
                if (title == null) {
                    return Reply.status(404, "no page " + name);
                }
        }
        return Reply.html(html(title, b.toString()));
    }

    /** A link of the data file: "scheme:part|part|..." with the parts URL-encoded, a path starting with / made absolute. */
    private static String link(String spec) {
        String[] parts = spec.split("\\|");
        StringBuilder sb = new StringBuilder(parts[0]);
        for (int i = 1; i < parts.length; i++) {
            sb.append(sb.charAt(sb.length() - 1) == ':' ? "" : "/").append(enc(parts[i].startsWith("/") ? StandInServer.BASE + parts[i] : parts[i]));
        }
        return sb.toString();
    }

    /** The id finder: the ids of the library's members with that name, half hidden. */
    private static String find(String libCode, String userName) {
        StringBuilder found = new StringBuilder();
        for (String[] m : LibraryRoutes.members()) {
            if ((libCode.isEmpty() || m[0].equals(libCode)) && m[5].equals(userName)) {
                String id = m[1];
                found.append(found.length() == 0 ? "" : ", ").append(id, 0, (id.length() + 1) / 2)
                        .append("****".substring(0, Math.min(4, id.length() / 2)));
            }
        }
        return found.length() == 0 ? "일치하는 회원이 없습니다." : "아이디: " + found;
    }
}
