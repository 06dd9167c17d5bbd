/*
 * Builds one SuklMessage from the command-line arguments, reading the certificate bytes and the
 * UTF-8 XML body from files, attaches a ProxyConfig when one is given, then posts the message
 * through SuklMessenger and prints the returned status code and body.
 */
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.cz.a3cz.suklMessenger.ProxyConfig;
import com.cz.a3cz.suklMessenger.SuklMessage;
import com.cz.a3cz.suklMessenger.SuklMessenger;
import com.cz.a3cz.suklMessenger.SuklResponse;

/**
 * Example caller: posts an XML file and prints the HTTP status and the body. Arguments:
 * CERT.p12 PASSWORD TOKEN SOAP_ACTION FILE.xml URL [PROXY_SERVER PROXY_PORT [USER PASSWORD [DOMAIN [WORKSTATION]]]]
 */
public class PostMessage {
    public static void main(String[] args) throws Exception {
        SuklMessage message = new SuklMessage();
        message.setSslCertificate(Files.readAllBytes(Paths.get(args[0])));
        message.setSslCertificatePassword(args[1]);
        message.setAuthToken(args[2]);
        message.setSoapAction(args[3]);
        message.setContent(new String(Files.readAllBytes(Paths.get(args[4])), StandardCharsets.UTF_8));
        message.setUrl(args[5]);
        // A proxy is set up only when both server and port are present, that is eight or more
        // arguments; with exactly seven, args[6] is ignored and the message goes direct.
        if (args.length > 7) {
            ProxyConfig proxy = new ProxyConfig();
            proxy.setServer(args[6]);
            proxy.setPort(Integer.parseInt(args[7]));
            proxy.setUserName(optional(args, 8));
            proxy.setPassword(optional(args, 9));
            proxy.setDomain(optional(args, 10));
            proxy.setWorkstation(optional(args, 11));
            message.setProxyConfig(proxy);
        }

        SuklResponse response = new SuklMessenger().postMessage(message);
        System.out.println(response.getHttpCode());
        System.out.println(response.getContent());
    }

    /**
     * Trailing proxy arguments may be left off: with ten arguments, indexes 10 and 11 give null,
     * so the domain and workstation stay unset.
     */
    private static String optional(String[] args, int index) {
        return index < args.length ? args[index] : null;
    }
}
