/* Stand-in server paths for the library tab: notice board, sign-in services (library, e-book, OPMS, audiobook) checking the member list. */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class LibraryRoutes {

    /** Notices shown per board page, sent as RecordCountPerPag. */
    static final int NOTICES_PER_PAGE = 10;

    /** OPMS members made by eco_login_SSO.asp. */
    static final Set<String> opmsMembers = new LinkedHashSet<>();
    /** Registered devices: udid to OPMS member id (RegDevice.aspx adds, device_check.asp removes). */
    static final Map<String, String> devices = new LinkedHashMap<>();

    private LibraryRoutes() {
    }

    static void register(StandInServer server) {
        opmsMembers.clear();
        devices.clear();
        StandInServer.Handler libraryLogin = req -> StandInServer.Reply.text(level(req.param("libCode"), req.param("userId"), req.param("userPw")));
        server.route("/kolas/auth.asp", libraryLogin);
        server.route("/lib/login.asp", libraryLogin);
        server.route("/ebooksite/action/reader_login.asp", req -> {
            String[] m = ebookMember(req.param("user_id"));
            boolean ok = m != null && m[0].equals(req.param("libCode")) && m[2].equals(req.param("user_pw"));
            return StandInServer.Reply.text(ok ? "true" : "false");
        });
        server.route("/opms/eco_login_SSO.asp", req -> {
            if (ebookMember(req.param("id")) == null) {
                return StandInServer.Reply.status(403, "not a member");
            }
            synchronized (devices) {
                opmsMembers.add(req.param("id"));
            }
            return StandInServer.Reply.text("Y");
        });
        server.route("/opms/device_check.asp", req -> {
            synchronized (devices) {
                devices.remove(req.param("udid"));
            }
            return StandInServer.Reply.text("Y");
        });
        server.route("/opmsebook/Member/RegDevice.aspx", req -> {
            String id = req.param("mb_id");
            String udid = req.param("udid");
            boolean ok;
            synchronized (devices) {
                ok = opmsMembers.contains(id) && id.equals(req.param("passwd")) && !udid.isEmpty();
                if (ok) {
                    devices.put(udid, id);
                }
            }
            return StandInServer.Reply.xml("<?xml version=\"1.0\" encoding=\"utf-8\"?><RegDevice><Result>" + (ok ? "Y" : "N")
                    + "</Result><Message>" + (ok ? "기기가 등록되었습니다." : "기기를 등록할 수 없습니다.") + "</Message><Udid>"
                    + StandInServer.esc(udid) + "</Udid></RegDevice>");
        });
        server.route("/audio/api/userLogin.php", req -> {
            String[] m = audioMember(req.param("usid"), req.param("passwd"));
            if (m == null || !req.param("paid").equals(AudioRoutes.PARTNER)) {
                return StandInServer.Reply.json("[{\"retCode\":\"N\",\"retMsg\":\"login failed\"}]");
            }
            return StandInServer.Reply.json("[{\"retCode\":\"Y\",\"usid\":\"" + m[1] + "\",\"usname\":\"" + req.param("usname").replace("\\", "\\\\").replace("\"", "\\\"") + "\"}]");
        });
        server.route("/board/board_list_xml.do", req -> {
            List<String[]> page = noticePage(req.intParam("pageIndex", 1));
            StringBuilder xml = new StringBuilder("<Board_List_Xml><TotalCount>" + notices().size() + "</TotalCount>"
                    + "<RecordCountPerPag>" + NOTICES_PER_PAGE + "</RecordCountPerPag><BoardList>");
            for (String[] n : page) {
                xml.append("<Board><Seq>").append(n[0]).append("</Seq><Title>").append(StandInServer.esc(n[3]))
                        .append("</Title><Username>").append(StandInServer.esc(n[2])).append("</Username><RegDate>")
                        .append(n[1]).append("</RegDate></Board>");
            }
            // no XML declaration: the app puts its own in front of the body
            return StandInServer.Reply.xml(xml.append("</BoardList></Board_List_Xml>").toString());
        });
        server.route("/board/board_list.do", req -> {
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>공지사항</title></head><body><h1>공지사항</h1><ul>");
            for (String[] n : noticePage(req.intParam("pageIndex", 1))) {
                html.append("<li><a href=\"board_view.do?pageIndex=1&amp;seq=").append(n[0]).append("&amp;boardname=notice\">")
                        .append(StandInServer.esc(n[3])).append("</a> ").append(n[1]).append("</li>");
            }
            return StandInServer.Reply.html(html.append("</ul></body></html>").toString());
        });
        server.route("/board/board_view.do", req -> {
            for (String[] n : notices()) {
                if (n[0].equals(req.param("seq"))) {
                    return StandInServer.Reply.html("<html><head><meta charset=\"utf-8\"><title>" + StandInServer.esc(n[3])
                            + "</title></head><body><h1>" + StandInServer.esc(n[3]) + "</h1><p>" + n[1] + " " + StandInServer.esc(n[2])
                            + "</p><p>" + StandInServer.esc(n[4]) + "</p></body></html>");
                }
            }
            return StandInServer.Reply.status(404, "no notice " + req.param("seq"));
        });
    }

    /** The member list: lib_code, user_id, password, level (Y/L), audio_pw, name, user_no. */
    static List<String[]> members() {
        return StandInServer.table("library-members.tsv");
    }

    /** The member list and the members signed up since the start (SettingRoutes' sign-up page). */
    private static List<String[]> everyone() {
        List<String[]> all = new ArrayList<>(members());
        all.addAll(SettingRoutes.joined);
        return all;
    }

    /** "Y" for a full member, "L" for an associate member, "N" for a wrong id, password or library. */
    static String level(String libCode, String userId, String password) {
        for (String[] m : everyone()) {
            if (m[0].equals(libCode) && m[1].equals(userId) && m[2].equals(password)) {
                return m[3];
            }
        }
        return "N";
    }

    /** The member whose e-book id (library code + user id, as the app stores it) is given, or null. */
    static String[] ebookMember(String ebookUserId) {
        for (String[] m : everyone()) {
            if ((m[0] + m[1]).equals(ebookUserId)) {
                return m;
            }
        }
        return null;
    }

    /** The member with this audiobook id and audiobook password, or null. */
    static String[] audioMember(String usid, String passwd) {
        for (String[] m : everyone()) {
            if (m[1].equals(usid) && !m[4].isEmpty() && m[4].equals(passwd)) {
                return m;
            }
        }
        return null;
    }

    /** Whether usid has an audiobook account, one that userLogin.php signs in. */
    static boolean audioAccount(String usid) {
        for (String[] m : everyone()) {
            if (m[1].equals(usid) && !m[4].isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** The OPMS member id a device is registered to, or null. */
    static String deviceOwner(String udid) {
        synchronized (devices) {
            return devices.get(udid);
        }
    }

    /** Notices, newest (highest seq) first. */
    static List<String[]> notices() {
        List<String[]> all = new ArrayList<>(StandInServer.table("library-notices.tsv"));
        all.sort((a, b) -> Integer.parseInt(b[0]) - Integer.parseInt(a[0]));
        return all;
    }

    private static List<String[]> noticePage(int pageIndex) {
        List<String[]> all = notices();
        int from = Math.max(0, (pageIndex - 1) * NOTICES_PER_PAGE);
        return from >= all.size() ? Collections.<String[]>emptyList() : all.subList(from, Math.min(all.size(), from + NOTICES_PER_PAGE));
    }
}
