/* Stand-in server paths for the e-book XML service: xml.asp lists, xml_category.asp, xml_detail.asp, xml_action.asp (lend, reserve, return, extend, cancel). */
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The e-book catalogue (stubs/data/ebook-books.tsv, ebook-categories.tsv) and the loan state in memory: loans,
 * reservations and the return history (seeded from ebook-state.tsv). The shelf (ShelfRoutes) reads the state through
 * {@link #loans}, {@link #reservations}, {@link #returns} and changes it through {@link #act}.
 */
public final class EbookRoutes {

    public static final int LOAN_DAYS = 14;
    public static final int EXTENSION_DAYS = 7;
    public static final int MAX_EXTENSIONS = 1;

    /** One e-book of the catalogue. */
    public static final class Book {
        public final String id, title, author, publisher, pubDate, mainCate, middleCate, comcode, fileSize;
        public final String intro, contents, authorText;
        public final int pages, copies;
        public final boolean isNew, recommended;

        Book(String[] r) {
            id = r[0]; title = r[1]; author = r[2]; publisher = r[3]; pubDate = r[4];
            pages = Integer.parseInt(r[5]); copies = Integer.parseInt(r[6]);
            mainCate = r[7].substring(0, 2); middleCate = r[7].substring(2);
            isNew = "Y".equals(r[8]); recommended = "Y".equals(r[9]);
            comcode = r[10]; fileSize = r[11]; intro = r[12]; contents = r[13]; authorText = r[14];
        }

        /** The cover image the stand-in serves for this book. */
        public String cover() {
            return StandInServer.BASE + "/ebook/cover/" + id + ".png";
        }

        /** The book tags every record carries: thumbnail, goods_id, pdName, author, publisher, ebookYMD. */
        public String tags() {
            return tag("thumbnail", cover()) + tag("goods_id", id) + tag("pdName", title) + tag("author", author)
                    + tag("publisher", publisher) + tag("ebookYMD", pubDate);
        }
    }

    /** A loan: lend date, due date and extensions made (dates yyyy-MM-dd). */
    public static final class Loan {
        public final String userId;
        public final Book book;
        public final String lendDate;
        public String dueDate;
        public int extensions;

        Loan(String userId, Book book, String lendDate, String dueDate, int extensions) {
            this.userId = userId; this.book = book; this.lendDate = lendDate; this.dueDate = dueDate; this.extensions = extensions;
        }
    }

    /** A reservation: the date it was made; {@link #expectedLoanDate()} follows the queue and the loans' due dates. */
    public static final class Reservation {
        public final String userId;
        public final Book book;
        public final String reserveDate;

        Reservation(String userId, Book book, String reserveDate) {
            this.userId = userId; this.book = book; this.reserveDate = reserveDate;
        }

        /** The day this reservation can expect a copy: the n-th due date of the book's loans for the n-th in line. */
        public String expectedLoanDate() {
            synchronized (EbookRoutes.class) {
                int place = 0;
                for (Reservation r : reservations) {
                    if (r == this) {
                        break;
                    }
                    if (r.book == book) {
                        place++;
                    }
                }
                List<String> dues = new ArrayList<>();
                for (Loan l : loans) {
                    if (l.book == book) {
                        dues.add(l.dueDate);
                    }
                }
                if (dues.isEmpty()) {
                    return day(0);
                }
                dues.sort(null);
                return LocalDate.parse(dues.get(place % dues.size())).plusDays((long) (place / dues.size()) * LOAN_DAYS).toString();
            }
        }
    }

    /** A returned loan of the history. */
    public static final class Returned {
        public final String userId;
        public final Book book;
        public final String lendDate, returnDate;

        Returned(String userId, Book book, String lendDate, String returnDate) {
            this.userId = userId; this.book = book; this.lendDate = lendDate; this.returnDate = returnDate;
        }
    }

    static final Map<String, Book> books = new LinkedHashMap<>();
    static final List<String[]> categories = new ArrayList<>();
    static final List<Loan> loans = new ArrayList<>();
    static final List<Reservation> reservations = new ArrayList<>();
    static final List<Returned> history = new ArrayList<>();

    private EbookRoutes() {
    }

    static synchronized void register(StandInServer server) {
        books.clear();
        categories.clear();
        loans.clear();
        reservations.clear();
        history.clear();
        for (String[] r : StandInServer.table("ebook-books.tsv")) {
            books.put(r[0], new Book(r));
        }
        categories.addAll(StandInServer.table("ebook-categories.tsv"));
        for (String[] r : StandInServer.table("ebook-state.tsv")) {
            Book b = books.get(r[2]);
            int from = Integer.parseInt(r[3]);
            if (r[0].equals("lent")) {
                loans.add(new Loan(r[1], b, day(from), day(Integer.parseInt(r[4])), Integer.parseInt(r[5])));
            } else if (r[0].equals("reserve")) {
                reservations.add(new Reservation(r[1], b, day(from)));
            } else {
                history.add(new Returned(r[1], b, day(from), day(Integer.parseInt(r[4]))));
            }
        }
        server.route("/ebook/xml.asp", EbookRoutes::list);
        server.route("/ebook/xml_category.asp", EbookRoutes::category);
        server.route("/ebook/xml_detail.asp", EbookRoutes::detail);
        server.route("/ebook/xml_action.asp", req -> {
            String[] result = act(req.param("mode"), req.param("goods_id"), userId(req));
            return StandInServer.Reply.xml(envelope(result[0], result[1], null, new ArrayList<>()));
        });
        server.route("/ebook/cover/", EbookRoutes::cover);
    }

    // ---- the state, for the shelf ----

    public static synchronized Book book(String goodsId) {
        return books.get(goodsId);
    }

    public static synchronized List<Loan> loans(String userId) {
        List<Loan> found = new ArrayList<>();
        for (Loan l : loans) {
            if (l.userId.equals(userId)) {
                found.add(l);
            }
        }
        return found;
    }

    public static synchronized List<Reservation> reservations(String userId) {
        List<Reservation> found = new ArrayList<>();
        for (Reservation r : reservations) {
            if (r.userId.equals(userId)) {
                found.add(r);
            }
        }
        return found;
    }

    /** The user's return history, the latest return first. */
    public static synchronized List<Returned> returns(String userId) {
        List<Returned> found = new ArrayList<>();
        for (Returned r : history) {
            if (r.userId.equals(userId)) {
                found.add(r);
            }
        }
        found.sort(Comparator.comparing((Returned r) -> r.returnDate).reversed());
        return found;
    }

    /** Copies of the book on loan now. */
    public static synchronized int lentCount(Book b) {
        int n = 0;
        for (Loan l : loans) {
            if (l.book == b) {
                n++;
            }
        }
        return n;
    }

    public static synchronized int reserveCount(Book b) {
        int n = 0;
        for (Reservation r : reservations) {
            if (r.book == b) {
                n++;
            }
        }
        return n;
    }

    /**
     * Carries out xml_action.asp: mode lent, reserve, return, extension or cancel of a book for a user.
     * Gives {ResultCode, Message}: "Y" when done, "N" with the reason when refused.
     */
    public static synchronized String[] act(String mode, String goodsId, String userId) {
        if (userId.isEmpty()) {
            return no("로그인 후 이용해 주세요.");
        }
        Book b = books.get(goodsId);
        if (b == null) {
            return no("해당 도서가 없습니다.");
        }
        Loan loan = null;
        for (Loan l : loans) {
            if (l.book == b && l.userId.equals(userId)) {
                loan = l;
            }
        }
        Reservation reservation = null;
        for (Reservation r : reservations) {
            if (r.book == b && r.userId.equals(userId)) {
                reservation = r;
            }
        }
        switch (mode) {
            case "lent":
                if (loan != null) {
                    return no("이미 대출 중인 도서입니다.");
                }
                if (lentCount(b) >= b.copies) {
                    return no("대출 가능한 도서가 없습니다. 예약을 이용해 주세요.");
                }
                reservations.remove(reservation);
                loans.add(new Loan(userId, b, day(0), day(LOAN_DAYS), 0));
                return yes("대출되었습니다. 반납 예정일은 " + day(LOAN_DAYS) + "입니다. 내서재에서 이용하실 수 있습니다.");
            case "reserve":
                if (loan != null) {
                    return no("이미 대출 중인 도서입니다.");
                }
                if (reservation != null) {
                    return no("이미 예약한 도서입니다.");
                }
                if (lentCount(b) < b.copies) {
                    return no("대출 가능한 도서입니다. 대출을 이용해 주세요.");
                }
                reservations.add(new Reservation(userId, b, day(0)));
                return yes("예약되었습니다. 대출 예정일은 " + reservations.get(reservations.size() - 1).expectedLoanDate() + "입니다.");
            case "return":
                if (loan == null) {
                    return no("대출 중인 도서가 아닙니다.");
                }
                loans.remove(loan);
                history.add(new Returned(userId, b, loan.lendDate, day(0)));
                return yes("반납되었습니다.");
            case "extension":
                if (loan == null) {
                    return no("대출 중인 도서가 아닙니다.");
                }
                if (loan.extensions >= MAX_EXTENSIONS) {
                    return no("대출 연장은 " + MAX_EXTENSIONS + "회까지 가능합니다.");
                }
                if (reserveCount(b) > 0) {
                    return no("예약자가 있는 도서는 연장할 수 없습니다.");
                }
                loan.extensions++;
                loan.dueDate = LocalDate.parse(loan.dueDate).plusDays(EXTENSION_DAYS).toString();
                return yes("반납 예정일이 " + loan.dueDate + "(으)로 연장되었습니다.");
            case "cancel":
                if (reservation == null) {
                    return no("예약 중인 도서가 아닙니다.");
                }
                reservations.remove(reservation);
                return yes("예약이 취소되었습니다.");
            default:
                return no("잘못된 요청입니다.");
        }
    }

    /**
     * The user id of a request. The app may send user_id twice (an empty or stale one first, then the signed-in id):
     * the last non-empty value counts.
     */
    public static String userId(StandInServer.Request req) throws IOException {
        String id = "";
        if (req.rawQuery != null) {
            for (String pair : req.rawQuery.split("&")) {
                if (pair.startsWith("user_id=") && pair.length() > 8) {
                    id = URLDecoder.decode(pair.substring(8), "UTF-8");
                }
            }
        }
        return id.isEmpty() ? req.param("user_id") : id;
    }

    // ---- replies ----

    /** xml.asp: mode new/recommend/best/search/category, sortType 1-4, currentPage and viewResultCount. */
    static synchronized StandInServer.Reply list(StandInServer.Request req) {
        String mode = req.param("mode");
        String option = req.param("SearchOption");
        String word = req.param("strSearch").trim().toLowerCase();
        String cate = req.param("category_id");
        List<Book> found = new ArrayList<>();
        for (Book b : books.values()) {
            boolean in;
            switch (mode) {
                case "new": in = b.isNew; break;
                case "recommend": in = b.recommended; break;
                case "best": in = loansEver(b) > 0; break;
                case "search":
                    in = !word.isEmpty() && (option.equals("title") ? has(b.title, word) : option.equals("author") ? has(b.author, word)
                            : option.equals("publisher") ? has(b.publisher, word) : has(b.title, word) || has(b.author, word) || has(b.publisher, word));
                    break;
                case "category": in = !cate.isEmpty() && (b.mainCate + b.middleCate).startsWith(cate); break;
                default: in = true;
            }
            if (in) {
                found.add(b);
            }
        }
        Comparator<Book> order;
        switch (req.intParam("sortType", 0)) {
            case 1: order = Comparator.comparingInt(EbookRoutes::loansEver).reversed(); break;
            case 2: order = Comparator.comparingInt(EbookRoutes::reserveCount).reversed(); break;
            case 3: order = Comparator.comparing((Book b) -> b.title); break;
            case 4: order = Comparator.comparing((Book b) -> b.pubDate).reversed(); break;
            default:
                order = mode.equals("best") ? Comparator.comparingInt(EbookRoutes::loansEver).reversed()
                        : Comparator.comparing((Book b) -> b.pubDate).reversed();
        }
        found.sort(order);
        int per = Math.max(1, req.intParam("viewResultCount", 10));
        int from = (Math.max(1, req.intParam("currentPage", 1)) - 1) * per;
        List<String> records = new ArrayList<>();
        for (int i = from; i < Math.min(found.size(), from + per); i++) {
            Book b = found.get(i);
            int lent = lentCount(b);
            records.add(b.tags() + tag("fileSize", b.fileSize) + tag("volumeCNT", "" + b.copies) + tag("lentCNT", "" + lent)
                    + tag("reserveCNT", "" + reserveCount(b)) + tag("lending_flag", lent < b.copies ? "Y" : "N")
                    + tag("reserve_flag", lent < b.copies ? "N" : "Y") + tag("bookIntrd", b.intro));
        }
        return StandInServer.Reply.xml(envelope("Y", "정상 처리되었습니다.", "" + found.size(), records));
    }

    /** xml_category.asp: mode=main gives the main categories with their book counts, mode=middle those of main_cate_id. */
    static synchronized StandInServer.Reply category(StandInServer.Request req) {
        boolean middle = req.param("mode").equals("middle");
        String main = req.param("main_cate_id");
        List<String> records = new ArrayList<>();
        for (String[] c : categories) {
            if (!middle && c[1].isEmpty()) {
                int n = 0;
                for (Book b : books.values()) {
                    if (b.mainCate.equals(c[0])) {
                        n++;
                    }
                }
                records.add(tag("main_cate_name", c[2]) + tag("main_cate_id", c[0]) + tag("category_cnt", "" + n));
            } else if (middle && !c[1].isEmpty() && c[0].equals(main)) {
                records.add(tag("middle_cate_name", c[2]) + tag("middle_cate_id", c[1]));
            }
        }
        return StandInServer.Reply.xml(envelope("Y", "정상 처리되었습니다.", "" + records.size(), records));
    }

    /** xml_detail.asp: one record for goods_id, or no record at all for an unknown book. */
    static synchronized StandInServer.Reply detail(StandInServer.Request req) {
        Book b = books.get(req.param("goods_id"));
        if (b == null) {
            return StandInServer.Reply.xml(envelope("N", "해당 도서가 없습니다.", null, new ArrayList<>()));
        }
        List<String> records = new ArrayList<>();
        records.add(b.tags() + tag("page", "" + b.pages) + tag("long_description", b.intro) + tag("author_description", b.authorText)
                + tag("index_info", b.contents) + tag("volume_cnt", "" + b.copies) + tag("lentCNT", "" + lentCount(b))
                + tag("reserveCNT", "" + reserveCount(b)) + tag("fileSize", b.fileSize));
        return StandInServer.Reply.xml(envelope("Y", "정상 처리되었습니다.", null, records));
    }

    /** /ebook/cover/ID.png: a plain cover in a colour of its own for each book. */
    static StandInServer.Reply cover(StandInServer.Request req) throws IOException {
        String id = req.path.substring(req.path.lastIndexOf('/') + 1).replace(".png", "");
        if (book(id) == null) {
            return StandInServer.Reply.status(404, "no cover " + id);
        }
        // The cover is a flat 60x84 card with a dark band along the top and a colour picked from
        // the book id's hash. A real e-book catalogue serves the book's published cover image.
        BufferedImage img = new BufferedImage(60, 84, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(Math.floorMod(id.hashCode() * 47, 360) / 360f, 0.45f, 0.85f);
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 84; y++) {
                img.setRGB(x, y, y < 12 ? 0x333333 : rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return StandInServer.Reply.bytes("image/png", out.toByteArray());
    }

    /**
     * The reply envelope of the *.asp services: ResultCode, Message, then ParameterValues. With a count, the first
     * ParameterValue holds it; each record is an XML string sent as the text of one ParameterValue.
     */
    public static String envelope(String code, String message, String count, List<String> records) {
        StringBuilder s = new StringBuilder("<Root><Result><ResultCode>").append(code).append("</ResultCode><Message>")
                .append(StandInServer.esc(message)).append("</Message></Result><Parameters>");
        if (count != null) {
            s.append("<Parameter Name=\"odp.main.listCount\"><ParameterValue>").append(count).append("</ParameterValue></Parameter>");
        }
        s.append("<Parameter Name=\"odp.main.list\">");
        for (String r : records) {
            s.append("<ParameterValue>").append(StandInServer.esc(r)).append("</ParameterValue>");
        }
        return s.append("</Parameter></Parameters></Root>").toString();
    }

    public static String tag(String name, String value) {
        return "<" + name + ">" + value + "</" + name + ">";
    }

    static String day(int fromToday) {
        return LocalDate.now().plusDays(fromToday).toString();
    }

    private static int loansEver(Book b) {
        int n = lentCount(b);
        for (Returned r : history) {
            if (r.book == b) {
                n++;
            }
        }
        return n;
    }

    private static boolean has(String field, String word) {
        return field.toLowerCase().contains(word);
    }

    private static String[] yes(String message) {
        return new String[] {"Y", message};
    }

    private static String[] no(String message) {
        return new String[] {"N", message};
    }
}
