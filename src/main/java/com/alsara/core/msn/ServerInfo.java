/*
 * Holds a fixed host and port pair for a server address; the one-argument constructor defaults the
 * port to 1863.
 */
package com.alsara.core.msn;

public class ServerInfo
{
  private final String host;
  private final int port;

  public ServerInfo(String host)
  {
    this(host, 1863);
  }

  public ServerInfo(String host, int port) {
    this.host = host;
    this.port = port;
  }

  public String getHost()
  {
    return this.host;
  }

  public int getPort() {
    return this.port;
  }
}
