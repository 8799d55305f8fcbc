/*
 * Part of the backend stand-in (see StubServer): classes and their images, coaches and places.
 */
package trxserver;

final class CatalogOps {

    private CatalogOps() {
    }

    static void register(final StubServer server) {
    }
}
