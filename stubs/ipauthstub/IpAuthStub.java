/*
 * Stand-in for the institution's IP-authentication service, which is not rebuilt here: a small HTTP
 * server on 127.0.0.1 that answers every request {"authenticated":false}.
 * Start: java stubs/ipauthstub/IpAuthStub.java PORT
 */
package ipauthstub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class IpAuthStub {

  private IpAuthStub() {
  }

  /** Starts the stand-in at the port (0: any free one); getAddress() tells which. */
  public static HttpServer start(int port) throws IOException {
    HttpServer server =
        HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", exchange -> {
      byte[] body = "{\"authenticated\":false}".getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", "application/json");
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
    return server;
  }

  public static void main(String[] args) throws IOException {
    HttpServer server = start(Integer.parseInt(args[0]));
    System.out.println("IP-auth stand-in at http://127.0.0.1:" + server.getAddress().getPort() + "/");
  }
}
