/* Stand-in server paths for the audiobook API: lists, detail, loans, streams, logs and the part files. */
package standin;

final class AudioRoutes {

    private AudioRoutes() {
    }

    static void register(StandInServer server) {
    }
}
