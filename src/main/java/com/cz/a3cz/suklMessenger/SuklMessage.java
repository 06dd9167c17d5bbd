/*
 * Holds everything SuklMessenger.postMessage needs for one request: the SOAP body and action, the
 * token for the Basic Authorization header, the PKCS12 client certificate bytes with their
 * password, the target URL and optional proxy settings.
 */
package com.cz.a3cz.suklMessenger;

public class SuklMessage {
    private String soapAction;
    /**
     * Inserted as given after "Basic " in the Authorization header; no encoding is applied to it.
     */
    private String authToken;
    private String content;
    /**
     * Opens both the PKCS12 store and its private keys, so it must not be null when a message is
     * posted.
     */
    private String sslCertificatePassword;
    /**
     * The setter keeps the caller's array, so later changes to that array show up in the next
     * request.
     */
    private byte[] sslCertificate;
    private String sslCertificateAlias;
    /**
     * Null or empty makes SuklMessenger fall back to its test endpoint.
     */
    private String url;
    /**
     * Null means a direct connection; otherwise a non-null domain selects NTLM proxy auth instead
     * of basic.
     */
    private ProxyConfig proxyConfig;

    public String getSoapAction() {
        return soapAction;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getContent() {
        return content;
    }

    public String getSslCertificatePassword() {
        return sslCertificatePassword;
    }

    public byte[] getSslCertificate() {
        return sslCertificate;
    }

    public String getSslCertificateAlias() {
        return sslCertificateAlias;
    }

    public String getUrl() {
        return url;
    }

    public ProxyConfig getProxyConfig() {
        return proxyConfig;
    }

    public void setSoapAction(String soapAction) {
        this.soapAction = soapAction;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSslCertificatePassword(String sslCertificatePassword) {
        this.sslCertificatePassword = sslCertificatePassword;
    }

    public void setSslCertificate(byte[] sslCertificate) {
        this.sslCertificate = sslCertificate;
    }

    public void setSslCertificateAlias(String sslCertificateAlias) {
        this.sslCertificateAlias = sslCertificateAlias;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setProxyConfig(ProxyConfig proxyConfig) {
        this.proxyConfig = proxyConfig;
    }
}
