/*
 * Drives SuklMessenger.postMessage end to end against a local HTTPS endpoint that demands a client
 * certificate, both directly and through a proxy. Class setup makes the keys, launches the
 * endpoint and the proxy as child processes, waits for the proxy port and keeps the endpoint URL
 * in a static field. Teardown kills both processes. Each test builds a fresh message through post,
 * and the proxy tests confirm the traffic by polling the proxy's access log.
 */
package com.cz.a3cz.suklMessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Posts to the stand-in endpoint (stubs/StubEndpoint.java) directly and through squid (stubs/squid.sh).
 */
public class SuklMessengerTest {
    private static final String KEYS = "target/keys";
    private static final String PASSWORD = "changeit";
    private static final String TOKEN = "dXNlcjpwYXNz";
    private static final String CONTENT = "<zprava>Příliš žluťoučký kůň</zprava>";
    /**
     * Written by the proxy that stubs/squid.sh starts; logged() searches it for expected entries.
     */
    private static final Path ACCESS_LOG = Paths.get("/tmp/sukl-squid/access.log");
    private static Process stub;
    private static Process squid;
    private static String url;

    @BeforeClass
    public static void start() throws Exception {
        new ProcessBuilder("bash", "stubs/keys.sh", KEYS, PASSWORD).inheritIO().start().waitFor();
        System.setProperty("javax.net.ssl.trustStore", KEYS + "/trust.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/StubEndpoint.java",
                "0", KEYS + "/server.p12", PASSWORD, TOKEN).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String line = new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
        url = "https://localhost:" + line.replace("listening on ", "") + "/cuer/Lekar";
        squid = new ProcessBuilder("bash", "stubs/squid.sh").inheritIO().start();
        // Retries every 200 ms until port 31280 accepts a connection; if the proxy process exits
        // first, the loop ends and the proxy tests fail rather than hang.
        while (squid.isAlive()) {
            try (Socket socket = new Socket("localhost", 31280)) {
                break;
            } catch (IOException e) {
                Thread.sleep(200);
            }
        }
    }

    @AfterClass
    public static void stop() throws Exception {
        stub.destroy();
        squid.destroy();
        squid.waitFor();
    }

    private static SuklResponse post(String token, String url, ProxyConfig proxy) throws Exception {
        SuklMessage message = new SuklMessage();
        message.setSslCertificate(Files.readAllBytes(Paths.get(KEYS, "client.p12")));
        message.setSslCertificatePassword(PASSWORD);
        message.setAuthToken(token);
        message.setSoapAction("urn:zapisPredpisu");
        message.setContent(CONTENT);
        message.setUrl(url);
        message.setProxyConfig(proxy);
        return new SuklMessenger().postMessage(message);
    }

    private static ProxyConfig proxy(int port, String userName, String password, String domain) {
        ProxyConfig proxy = new ProxyConfig();
        proxy.setServer("localhost");
        proxy.setPort(port);
        proxy.setUserName(userName);
        proxy.setPassword(password);
        proxy.setDomain(domain);
        proxy.setWorkstation("PC1");
        return proxy;
    }

    /**
     * Polls up to 50 times at 100 ms, about five seconds, because the log entry may be written
     * after the response has already returned.
     */
    private static boolean logged(String text) throws Exception {
        for (int i = 0; i < 50; i++) {
            if (new String(Files.readAllBytes(ACCESS_LOG), StandardCharsets.UTF_8).contains(text))
                return true;
            Thread.sleep(100);
        }
        return false;
    }

    @Test
    public void postsMessageAndReturnsAnswer() throws Exception {
        SuklResponse response = post(TOKEN, url, null);
        assertEquals(200, response.getHttpCode());
        // The endpoint echoes the SOAPAction and the body, so this checks that both the header and
        // the UTF-8 diacritics survive the round trip.
        assertTrue(response.getContent().contains("<echo action=\"urn:zapisPredpisu\">" + CONTENT + "</echo>"));
    }

    @Test
    public void returnsErrorStatus() throws Exception {
        // A rejected token comes back as status 401, not as an exception.
        assertEquals(401, post("d3Jvbmc6dG9rZW4=", url, null).getHttpCode());
    }

    @Test
    public void throwsOnMissingOrLockedCertificate() throws Exception {
        SuklMessage message = new SuklMessage();
        // An empty message fails with exactly this text; a wrong password fails with an exception
        // whose cause is an IOException.
        assertEquals("No SSL certificate found.", assertThrows(Exception.class, () -> new SuklMessenger().postMessage(message)).getMessage());
        message.setSslCertificate(Files.readAllBytes(Paths.get(KEYS, "client.p12")));
        message.setSslCertificatePassword("wrong");
        assertTrue(assertThrows(Exception.class, () -> new SuklMessenger().postMessage(message)).getCause() instanceof IOException);
    }

    @Test
    public void postsThroughProxy() throws Exception {
        // Plain access works on 31281, while 31280 checks credentials and a wrong password returns
        // 407. The Java literal matches two backslashes between domain and user in the log.
        assertEquals(200, post(TOKEN, url, proxy(31281, null, null, null)).getHttpCode());
        assertEquals(200, post(TOKEN, url, proxy(31280, "proxyuser", "proxypass", null)).getHttpCode());
        assertEquals(407, post(TOKEN, url, proxy(31280, "proxyuser", "wrong", null)).getHttpCode());
        assertEquals(200, post(TOKEN, url, proxy(31280, "jan", "heslo", "AMBULANCE")).getHttpCode());
        assertTrue(logged("AMBULANCE\\\\jan"));
    }

    @Test
    public void emptyUrlFallsBackToTestEndpoint() throws Exception {
        // The response is ignored; only the proxy's CONNECT entry shows which host an empty URL
        // was sent to.
        post(TOKEN, "", proxy(31281, null, null, null));
        assertTrue(logged("CONNECT lekar-soap.test-erecept.sukl.cz:443"));
    }
}
