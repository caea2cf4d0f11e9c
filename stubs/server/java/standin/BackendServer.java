// Stand-in for the preschool backend server (not available): answers the app's Hessian calls of
// UserLogAPI.invokeService on 127.0.0.1, from the seed data in stubs/server/data/seed.json.
// Start: BackendServer <port>; the app reaches it through -Dserver.url=http://127.0.0.1:<port>/PreSchoolEduApp_Server/appInfoSelectServer
package standin;

import com.caucho.hessian.io.SerializerFactory;
import com.caucho.hessian.server.HessianSkeleton;
import com.lorvaren.xuanr_preschooledu_leader.server.UserLogAPI;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public class BackendServer {
    public static final String PATH = "/PreSchoolEduApp_Server/appInfoSelectServer";

    private final HttpServer server;
    private final Backend backend;

    public BackendServer(int port) throws IOException {
        backend = new Backend(Seed.load());
        // Hessian finds its serializers through the context class loader: use this class's own,
        // which also holds the app's classes when the server runs inside a test's class loader.
        final ClassLoader loader = BackendServer.class.getClassLoader();
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(loader);
        final HessianSkeleton skeleton;
        final SerializerFactory serializers;
        try {
            skeleton = new HessianSkeleton(backend, UserLogAPI.class);
            serializers = new SerializerFactory(loader);
        } finally {
            thread.setContextClassLoader(previous);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                try {
                    skeleton.invoke(exchange.getRequestBody(), reply, serializers);
                } catch (Exception e) {
                    exchange.sendResponseHeaders(400, -1);
                    exchange.close();
                    return;
                }
                exchange.getResponseHeaders().set("Content-Type", "x-application/hessian");
                exchange.sendResponseHeaders(200, reply.size());
                OutputStream out = exchange.getResponseBody();
                reply.writeTo(out);
                out.close();
            }
        });
        server.createContext("/pic/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring("/pic/".length());
                byte[] picture = backend.picture(name);
                if (picture == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    exchange.sendResponseHeaders(200, picture.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(picture);
                    out.close();
                }
                exchange.close();
            }
        });
        server.start();
        backend.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The address to give the app as -Dserver.url. */
    public String url() {
        return backend.baseUrl + PATH;
    }

    public Backend backend() {
        return backend;
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(Integer.parseInt(args[0]));
        System.out.println("Backend stand-in listening: " + server.url());
    }
}
