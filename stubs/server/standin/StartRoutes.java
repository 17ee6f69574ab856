/* Stand-in server paths for the splash and the main screen: library list, push device registration, the store page. */
package standin;

final class StartRoutes {

    private StartRoutes() {
    }

    static void register(StandInServer server) {
    }
}
