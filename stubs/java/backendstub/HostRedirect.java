/*
 * HostRedirect: part of the stand-in for the payhans app's web backend, which can't be had.
 * It sends the app's https requests for the backend's host names to BackendStub at
 * http://127.0.0.1:PORT + the URL's path and query, from the test run and without changing the
 * app's URLs, through URL.setURLStreamHandlerFactory. Any other https host goes to the JDK's
 * own https handler.
 */
package backendstub;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Locale;
import java.util.Set;

public final class HostRedirect {

    /** Set to "true" once the factory is installed in this JVM. */
    public static final String INSTALLED_PROPERTY = "payhans.stub.installed";
    /** The stand-in's current port, read at every openConnection. */
    public static final String PORT_PROPERTY = "payhans.stub.port";

    /** The backend's host names, as the app's URLs name them. */
    public static final Set<String> HOSTS = Set.of(
            "api.wallet-service.example", "api.wallet-app.example", "wallet-app.example",
            "api.payments.example", "payments.example", "api.recharge-portal.example",
            "recharge-portal.example", "api.rechargehub.example", "rechargehub.example",
            "api.moneyapp.example", "wallet-service.example", "api.payhans.com", "payhans.com");

    private HostRedirect() {}

    /**
     * Points the app's hosts at 127.0.0.1:port. The factory can be set only once per JVM and test
     * classes may come from several class loaders, so the installed flag and the port live in
     * System properties; a later call only updates the port.
     */
    public static void install(int port) {
        synchronized (System.getProperties()) {
            System.setProperty(PORT_PROPERTY, Integer.toString(port));
            if ("true".equals(System.getProperty(INSTALLED_PROPERTY))) return;
            final URL probe; // made before the factory, so it keeps the JDK's https handler
            try {
                probe = new URL("https://probe.invalid/");
            } catch (MalformedURLException e) {
                throw new IllegalStateException(e);
            }
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    return target(u).openConnection();
                }

                @Override
                protected URLConnection openConnection(URL u, Proxy proxy) throws IOException {
                    return target(u).openConnection(proxy);
                }

                @Override
                protected int getDefaultPort() {
                    return 443;
                }

                private URL target(URL u) throws MalformedURLException {
                    String host = u.getHost() == null ? "" : u.getHost().toLowerCase(Locale.ROOT);
                    if (HOSTS.contains(host)) {
                        int p = Integer.parseInt(System.getProperty(PORT_PROPERTY));
                        return new URL("http://127.0.0.1:" + p + u.getFile());
                    }
                    return new URL(probe, u.toExternalForm());
                }
            });
            System.setProperty(INSTALLED_PROPERTY, "true");
        }
    }
}
