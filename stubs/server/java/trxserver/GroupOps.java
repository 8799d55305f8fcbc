/*
 * Part of the backend stand-in (see StubServer): groups and their members.
 */
package trxserver;

final class GroupOps {

    private GroupOps() {
    }

    static void register(final StubServer server) {
    }
}
