/*
 * Serves a fixed 64 KiB array over HTTP on a loopback port the OS picks, giving download tests a
 * slow source that can resume. Each request is logged into ranges before it is answered. Paths
 * under /missing get a bare 404; every other path gets the body from the requested start offset to
 * the end, in paced 1 KiB writes. Build addresses with url and call stop when finished.
 */
package app.download;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Vector;

/** A loopback file server that honours Range and sends slowly, recording each Range asked for. */
class RangeServer {
    final byte[] body = new byte[64 * 1024];
    /**
     * A Vector, whose methods synchronize, because server threads append to it while the test
     * thread reads; each entry is the path, a space, then the Range header or null.
     */
    final List<String> ranges = new Vector<>();
    private final HttpServer server;

    RangeServer() throws IOException {
        for (int i = 0; i < body.length; i++) body[i] = (byte) (i * 31);
        // Port 0 lets the OS choose a free port, and url reads the real one back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(exchange.getRequestURI().getPath() + " " + range);
            if (exchange.getRequestURI().getPath().startsWith("/missing")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            // Takes the first number before a dash: bytes=1024- gives 1024, so the reply covers
            // bytes 1024 to 65535, which is 64512 bytes.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D*(\\d+)-.*", "$1"));
            exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            // a /chunked path answers without a length
            exchange.sendResponseHeaders(range == null ? 200 : 206, exchange.getRequestURI().getPath().startsWith("/chunked") ? 0 : body.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                // A whole body takes 64 writes 5 ms apart, at least about 320 ms, so a client has
                // time to pause or cancel mid-stream.
                for (int i = from; i < body.length; i += 1024) {
                    out.write(body, i, Math.min(1024, body.length - i));
                    out.flush();
                    Thread.sleep(5);
                }
            } catch (InterruptedException | IOException e) {
                // the client went away: a paused or cancelled download
            }
            exchange.close();
        });
        server.start();
    }

    String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    void stop() {
        server.stop(0);
    }
}
