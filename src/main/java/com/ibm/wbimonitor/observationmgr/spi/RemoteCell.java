package com.ibm.wbimonitor.observationmgr.spi;

/**
 * A remote cell that hosts the CEI server: its administrative host and port and, for a secure
 * connection, the user and password to connect with.
 */
public class RemoteCell
{
    private final String host;
    private final int port;
    private final String user;
    private final String password;

    public RemoteCell(String host, int port) {
        this(host, port, null, null);
    }

    public RemoteCell(String host, int port, String user, String password) {
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    /** The password is never shown. */
    public String toString() {
        return "RemoteCell[host=" + host + ", port=" + port + (user == null ? "" : ", user=" + user) + "]";
    }
}
