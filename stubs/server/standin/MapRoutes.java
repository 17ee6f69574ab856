/* Stand-in server paths for DID kiosk list and statistics, and the pages of the legacy library menu. */
package standin;

final class MapRoutes {

    private MapRoutes() {
    }

    static void register(StandInServer server) {
    }
}
