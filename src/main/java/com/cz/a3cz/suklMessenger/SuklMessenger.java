/*
 * Sends one SOAP message over client-certificate TLS and returns the raw reply. postMessage loads
 * the PKCS12 bytes from a SuklMessage into a key store and builds an SSL context whose key alias
 * AliasResolver picks. It then assembles an HTTP client with an optional proxy and proxy
 * credentials. It posts the UTF-8 body with Authorization and SOAPAction headers and copies the
 * body and status into a SuklResponse. The response and the client are closed in nested finally
 * blocks, and any failure is printed and rethrown as a plain Exception wrapping the cause.
 */
package com.cz.a3cz.suklMessenger;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SuklMessenger {
    private static final Logger logger = LoggerFactory.getLogger(SuklMessenger.class);

    /**
     * Used when the message carries a null or empty URL.
     */
    private static final String URL_TEST_201704A = "https://lekar-soap.test-erecept.sukl.cz/cuer/Lekar";

    /**
     * Returns a response for any HTTP status; a non-2xx code is not an error here, and callers
     * must check getHttpCode.
     */
    public SuklResponse postMessage(SuklMessage message) throws Exception {
        SuklResponse suklResponse = new SuklResponse();
        try {
            if (message.getSslCertificate() == null)
                throw new Exception("No SSL certificate found.");

            KeyStore sslCert = KeyStore.getInstance("PKCS12");
            // A null password makes toCharArray throw here, which then leaves the method as the
            // wrapped Exception.
            sslCert.load(new ByteArrayInputStream(message.getSslCertificate()), message.getSslCertificatePassword().toCharArray());

            SSLContext sslContext = SSLContexts
                    .custom()
                    .loadKeyMaterial(sslCert, message.getSslCertificatePassword().toCharArray(),
                            new AliasResolver())
                    .build();

            // Limits the handshake to TLS 1.0 through 1.2; null keeps the context's default cipher
            // suites, and the default verifier checks the host name against the server
            // certificate.
            SSLConnectionSocketFactory sslSf = new SSLConnectionSocketFactory(sslContext, new String[]{"TLSv1", "TLSv1.1", "TLSv1.2"}, null, SSLConnectionSocketFactory.getDefaultHostnameVerifier());


            HttpClientBuilder clientBuilder = HttpClients.custom().setSSLSocketFactory(sslSf);


            // Set proxy
            ProxyConfig proxy = message.getProxyConfig();

            // Without proxy settings the client connects directly and no default request config is
            // set.
            if (proxy != null) {
                HttpHost proxyHost = new HttpHost(proxy.getServer(), proxy.getPort());

                // setup proxy config
                RequestConfig defaultRequestConfig = RequestConfig.custom().setProxy(proxyHost).build();
                clientBuilder.setDefaultRequestConfig(defaultRequestConfig);

                // setup proxy authentication
                Credentials proxyCredentials = null;

                // NTLM auth
                if (proxy.getDomain() != null) {
                    // A non-null domain selects NTLM even if the user name or password is null.
                    proxyCredentials = new NTCredentials(proxy.getUserName(), proxy.getPassword(), proxy.getWorkstation(), proxy.getDomain());
                } else { // basic auth
                    // Basic proxy auth needs both values; if either is missing, the proxy is used
                    // without credentials.
                    if (proxy.getUserName() != null && proxy.getPassword() != null) {
                        proxyCredentials = new UsernamePasswordCredentials(proxy.getUserName(), proxy.getPassword());
                    }
                }

                // if some of authentication is set
                if (proxyCredentials != null) {
                    CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
                    // Scope is bound to the proxy host and port, so these credentials are offered
                    // only to the proxy.
                    credentialsProvider.setCredentials(
                            new AuthScope(proxyHost), proxyCredentials);

                    clientBuilder.setDefaultCredentialsProvider(credentialsProvider);
                }
            }


            // A new client is built on every call and closed in the outer finally, so connections
            // are not reused between messages.
            final CloseableHttpClient httpClient = clientBuilder.build();

            try {
                String url = message.getUrl();

                if (url == null || url.isEmpty()) {
                    url = URL_TEST_201704A;
                }

                // For example, token abc gives "Basic abc", and a null token gives "Basic null".
                String auth = String.format("Basic %s", message.getAuthToken());

                HttpPost httpPost = new HttpPost(url);
                httpPost.addHeader("Authorization", auth);
                httpPost.addHeader("Content-Type", "text/xml; charset=\"UTF-8\"");
                httpPost.addHeader("SOAPAction", message.getSoapAction());

                // Null content throws here, before any request is sent.
                HttpEntity entity = new ByteArrayEntity(message.getContent().getBytes("UTF-8"));
                httpPost.setEntity(entity);

                logger.debug("Send SUKL message to " + url + ", SOAP action is " + message.getSoapAction());

                // Only transport or TLS failures throw; HTTP error statuses come back as a normal
                // response.
                CloseableHttpResponse response = httpClient.execute(httpPost);

                try {
                    entity = response.getEntity();
                    // Reads the whole body into memory as UTF-8 whatever charset the server
                    // declares; a reply without an entity makes this throw.
                    suklResponse.setContent(IOUtils.toString(entity.getContent(), StandardCharsets.UTF_8.name()));
                    suklResponse.setHttpCode(response.getStatusLine().getStatusCode());

                    // Drains anything left of the stream before the response is closed.
                    EntityUtils.consume(entity);

                } finally {
                    response.close();
                }
            } finally {
                httpClient.close();
            }

            return suklResponse;

        } catch (Exception e) {
            // The stack trace goes to standard error, then the cause is wrapped with its own
            // message, so the missing-certificate error also arrives wrapped.
            e.printStackTrace();
            throw new Exception(e.getMessage(), e);
        }
    }
}
