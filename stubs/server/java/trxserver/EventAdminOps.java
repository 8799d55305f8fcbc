/*
 * Part of the backend stand-in (see StubServer): events for admins and supervisors, their registered members and attendance.
 */
package trxserver;

final class EventAdminOps {

    private EventAdminOps() {
    }

    static void register(final StubServer server) {
    }
}
