/* Stand-in server paths for the library service pages, mobile card, message box and sign-up page. */
package standin;

final class SettingRoutes {

    private SettingRoutes() {
    }

    static void register(StandInServer server) {
    }
}
