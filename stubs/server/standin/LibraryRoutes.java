/* Stand-in server paths for the library tab: notice board, sign-in services (library, e-book, OPMS, audiobook) checking the member list. */
package standin;

final class LibraryRoutes {

    private LibraryRoutes() {
    }

    static void register(StandInServer server) {
    }
}
