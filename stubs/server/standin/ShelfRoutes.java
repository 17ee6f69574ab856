/* Stand-in server paths for my shelf: xml_mylibrary.asp and the e-book content servers for each DRM type. */
package standin;

final class ShelfRoutes {

    private ShelfRoutes() {
    }

    static void register(StandInServer server) {
    }
}
