/* Stand-in server paths for the NFC book-sound server: tag info, audio lists, stream URLs and audio files. */
package standin;

final class NfcRoutes {

    private NfcRoutes() {
    }

    static void register(StandInServer server) {
    }
}
