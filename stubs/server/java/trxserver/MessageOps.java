/*
 * Part of the backend stand-in (see StubServer): messages between members and admins.
 */
package trxserver;

final class MessageOps {

    private MessageOps() {
    }

    static void register(final StubServer server) {
    }
}
