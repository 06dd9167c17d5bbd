/*
 * Mutable holder for one proxy's address and optional credentials, filled by setters and read back
 * by getters. Nothing is checked or defaulted, so port stays 0 and the strings stay null until
 * they are set.
 */
package com.cz.a3cz.suklMessenger;

/**
 * HTTP proxy for one SuklMessage; postMessage picks NTLM, Basic or no credentials from its fields.
 */
public class ProxyConfig {
    /**
     * Host name only; the port is kept apart in port, as with the tests' "localhost" and 31280.
     */
    private String server;
    private int port;
    private String userName;
    private String password;
    private String domain;
    private String workstation;

    public String getServer() {
        return server;
    }

    public int getPort() {
        return port;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getDomain() {
        return domain;
    }

    public String getWorkstation() {
        return workstation;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setWorkstation(String workstation) {
        this.workstation = workstation;
    }
}
