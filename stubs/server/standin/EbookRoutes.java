/* Stand-in server paths for the e-book XML service: xml.asp lists, xml_category.asp, xml_detail.asp, xml_action.asp (lend, reserve, return, extend, cancel). */
package standin;

final class EbookRoutes {

    private EbookRoutes() {
    }

    static void register(StandInServer server) {
    }
}
