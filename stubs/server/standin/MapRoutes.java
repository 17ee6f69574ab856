/* Stand-in server paths for DID kiosk list and statistics, the survey form, and the pages of the legacy library menu. */
package standin;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

public final class MapRoutes {

    /** QR scans counted by the DID statistics page: "didcode/goods_id" to count. */
    static final Map<String, Integer> didScans = new LinkedHashMap<>();
    /** Survey answers sent from the survey form. */
    static final List<Map<String, String>> surveyAnswers = new ArrayList<>();

    private MapRoutes() {
    }

    static void register(StandInServer server) {
        synchronized (didScans) {
            didScans.clear();
            surveyAnswers.clear();
        }
        server.route("/didinfo.asp", req -> Reply.xml(kiosks()));
        server.route("/ebooksite/didstatistics/statistics.jsp", MapRoutes::didStatistics);
        server.route("/survey/viewform", req -> Reply.html(page("설문지", "<form action=\"formResponse\" method=\"post\">"
                + "<p>전자책 서비스에 만족하십니까?</p><label><input type=\"radio\" name=\"satisfied\" value=\"Y\">예</label>"
                + "<label><input type=\"radio\" name=\"satisfied\" value=\"N\">아니오</label><p>바라는 점</p>"
                + "<textarea name=\"wish\"></textarea><input type=\"submit\" value=\"제출\"></form>")));
        server.route("/survey/formResponse", MapRoutes::surveyAnswer);
        server.route("/lib/booksearch.asp", req -> holdingsPage("자료검색", req, "search"));
        server.route("/lib/newbook.asp", req -> holdingsPage("신착자료", req, "new"));
        server.route("/lib/loanstate.asp", req -> holdingsPage("대출현황", req, "loan"));
        server.route("/lib/reservestate.asp", req -> holdingsPage("예약현황", req, "reserve"));
        server.route("/lib/loanhistory.asp", req -> holdingsPage("대출이력", req, "return"));
    }

    /** How often a kiosk's QR code for a book was scanned. */
    public static int didScanCount(String didcode, String goodsId) {
        synchronized (didScans) {
            Integer n = didScans.get(didcode + "/" + goodsId);
            return n == null ? 0 : n;
        }
    }

    /** The DID kiosk list: one numbered <RecordN> per kiosk. */
    private static String kiosks() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Records>");
        String[] tags = {"DID코드", "DID설치명", "우편번호", "주소", "상세주소", "경도", "위도", "날씨정보X좌표", "날씨정보Y좌표"};
        int i = 0;
        for (String[] did : StandInServer.table("map-did.tsv")) {
            xml.append("<Record").append(i).append('>');
            for (int t = 0; t < tags.length; t++) {
                xml.append('<').append(tags[t]).append('>').append(StandInServer.esc(did[t])).append("</").append(tags[t]).append('>');
            }
            xml.append("</Record").append(i++).append('>');
        }
        return xml.append("</Records>").toString();
    }

    private static Reply didStatistics(Request req) {
        String did = req.param("didcode");
        boolean known = false;
        for (String[] row : StandInServer.table("map-did.tsv")) {
            known |= row[0].equals(did);
        }
        if (!known || req.param("goods_id").isEmpty()) {
            return Reply.status(400, "unknown kiosk or book");
        }
        int count;
        synchronized (didScans) {
            count = didScans.merge(did + "/" + req.param("goods_id"), 1, Integer::sum);
        }
        return Reply.text(String.valueOf(count));
    }

    private static Reply surveyAnswer(Request req) {
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("satisfied", req.param("satisfied"));
        answer.put("wish", req.param("wish"));
        synchronized (didScans) {
            surveyAnswers.add(answer);
        }
        return Reply.html(page("설문지", "<p>응답이 기록되었습니다.</p>"));
    }

    /**
     * The library's holdings as the legacy menu shows them: a title search (query) or the new books of the library
     * (libCode), or one member's loans, reservations or returns (userId, libCode).
     */
    private static Reply holdingsPage(String title, Request req, String kind) {
        String lib = req.param("libCode");
        String user = req.param("userId");
        boolean mine = !kind.equals("search") && !kind.equals("new");
        if (mine && SettingRoutes.member(lib, user) == null) {
            return Reply.html(page(title, "<p>회원 정보가 없습니다.</p>"));
        }
        String query = req.param("query");
        StringBuilder rows = new StringBuilder();
        int n = 0;
        for (String[] h : StandInServer.table("map-holdings.tsv")) {
            boolean take;
            if (kind.equals("search")) {
                take = !query.isEmpty() && (h[2].contains(query) || h[3].contains(query)) && (lib.isEmpty() || h[0].equals(lib));
            } else if (kind.equals("new")) {
                take = "Y".equals(h[4]) && (lib.isEmpty() || h[0].equals(lib));
            } else {
                take = h[0].equals(lib) && h[5].equals(user) && h[6].equals(kind);
            }
            if (!take) {
                continue;
            }
            n++;
            rows.append("<tr><td>").append(StandInServer.esc(h[2])).append("</td><td>").append(StandInServer.esc(h[3]))
                    .append("</td><td>").append(h[1]).append("</td><td>").append(state(h)).append("</td></tr>");
        }
        String form = kind.equals("search") ? "<form action=\"booksearch.asp\"><input name=\"query\" value=\""
                + StandInServer.esc(query) + "\"><input type=\"hidden\" name=\"libCode\" value=\"" + StandInServer.esc(lib)
                + "\"><input type=\"submit\" value=\"검색\"></form>" : "";
        String body = form + (n == 0 ? (kind.equals("search") && query.isEmpty() ? "" : "<p>자료가 없습니다.</p>")
                : "<p>" + n + "건</p><table><tr><th>서명</th><th>저자</th><th>청구기호</th><th>상태</th></tr>" + rows + "</table>");
        return Reply.html(page(title, body));
    }

    private static String state(String[] h) {
        switch (h[6]) {
            case "loan":
                return "대출중 (반납예정일 " + day(h[8]) + ")";
            case "reserve":
                return "예약 (" + day(h[7]) + ")";
            case "return":
                return "반납 (" + day(h[7]) + " ~ " + day(h[8]) + ")";
            default:
                return "대출가능";
        }
    }

    private static String day(String offset) {
        return LocalDate.now().plusDays(Integer.parseInt(offset)).toString();
    }

    private static String page(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>"
                + body + "</body></html>";
    }
}
