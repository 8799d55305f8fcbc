/*
 * Part of the backend stand-in (see StubServer): a member's day: the schedule, enrolling, the waiting list, history and gym check-in.
 */
package trxserver;

final class EventOps {

    private EventOps() {
    }

    static void register(final StubServer server) {
    }
}
