/* Stand-in server paths for the splash and the main screen: library list, push device registration, the store page, the citizen-book page. */
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

public final class StartRoutes {

    /** Devices registered for push: udid to {user_id, device_type, device_token}. */
    static final Map<String, String[]> pushDevices = new LinkedHashMap<>();
    /** The store's current version of each app: package to "a.b.c". */
    static final Map<String, String> storeVersions = new LinkedHashMap<>();

    private StartRoutes() {
    }

    static void register(StandInServer server) {
        synchronized (pushDevices) {
            pushDevices.clear();
            storeVersions.clear();
            for (String[] row : StandInServer.table("start-store.tsv")) {
                storeVersions.put(row[0], row[1]);
            }
        }
        server.route("/libinfo.asp", req -> Reply.xml(libraries()));
        server.route("/push/xml_eco_modify_device.asp", StartRoutes::registerDevice);
        server.route("/store/apps/details", StartRoutes::storePage);
        server.route("/citizenbook.asp", StartRoutes::citizenBook);
    }

    /** Publishes a new version of an app on the store page (what the maker does; tests use it). */
    public static void publish(String packageName, String version) {
        synchronized (pushDevices) {
            storeVersions.put(packageName, version);
        }
    }

    /** The registered push token of a device, or null. */
    public static String pushToken(String udid) {
        synchronized (pushDevices) {
            String[] d = pushDevices.get(udid);
            return d == null ? null : d[2];
        }
    }

    /** The library list: one numbered <RecordN> per library, as the library system exports it. */
    private static String libraries() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Records>");
        int i = 0;
        for (String[] lib : StandInServer.table("start-libraries.tsv")) {
            xml.append("<Record").append(i).append("><도서관부호>").append(lib[0]).append("</도서관부호><도서관명>")
                    .append(StandInServer.esc(lib[1])).append("</도서관명><경도>").append(lib[2]).append("</경도><위도>")
                    .append(lib[3]).append("</위도></Record").append(i).append('>');
            i++;
        }
        return xml.append("</Records>").toString();
    }

    private static Reply registerDevice(Request req) {
        String user = req.param("user_id");
        String udid = req.param("device_udid");
        String code;
        String message;
        synchronized (pushDevices) {
            if (user.isEmpty() || udid.isEmpty() || req.param("device_token").isEmpty()) {
                code = "N";
                message = "필수 항목이 없습니다.";
            } else {
                message = pushDevices.containsKey(udid) ? "기기 정보가 변경되었습니다." : "기기가 등록되었습니다.";
                pushDevices.put(udid, new String[] {user, req.param("device_type"), req.param("device_token")});
                code = "Y";
            }
        }
        return Reply.xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Root><Result><ResultCode>" + code
                + "</ResultCode><Message>" + message + "</Message></Result></Root>");
    }

    private static Reply storePage(Request req) {
        String version;
        synchronized (pushDevices) {
            version = storeVersions.get(req.param("id"));
        }
        if (version == null) {
            return Reply.status(404, "no such app: " + req.param("id"));
        }
        return Reply.html("<html><head><title>" + StandInServer.esc(req.param("id")) + "</title></head><body>"
                + "<div class=\"details\"><div class=\"title\">현재 버전</div>"
                + "<div class=\"content\" itemprop=\"softwareVersion\"> " + version + " </div></div></body></html>");
    }

    /** The citizen book page (시민 서재) of a signed-in member. */
    private static Reply citizenBook(Request req) {
        String user = req.param("user_id");
        String name = req.param("user_name");
        for (String[] m : LibraryRoutes.members()) {
            if (m[1].equals(user)) {
                name = m[5];
            }
        }
        if (user.isEmpty()) {
            return Reply.html("<html><body><p>로그인이 필요합니다.</p></body></html>");
        }
        return Reply.html("<html><head><meta charset=\"utf-8\"><title>시민 서재</title></head><body><h1>시민 서재</h1><p>"
                + StandInServer.esc(name) + "님의 서재입니다.</p></body></html>");
    }
}
