/*
 * Starts the shop server replacement once per test JVM, outside Robolectric's sandbox, and puts
 * its data back to the seed before each test.
 */
package shopserver;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class ServerListener extends RunListener {

    private ShopServer server;

    @Override
    public void testRunStarted(Description description) throws Exception {
        server = ShopServer.start(System.getProperty("shop.keystore"));
    }

    @Override
    public void testStarted(Description description) {
        server.reset();
    }
}
