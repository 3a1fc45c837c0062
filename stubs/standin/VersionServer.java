package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stand-in for the app's update server, which the settings tab asks at SystemConfig.SERVER_IP
 * on the plain HTTP port 80 (its address names no port; binding 80 needs root, as here). It runs
 * in the JVM host: an HTTP server on 127.0.0.1:80 answering
 *
 *   GET /app/xiaoai/xiaoai.json -> 200 {"vercode":2,"appnew":"...","downloadpath":"http://<host>/app/xiaoai/xiaoai.apk","apkname":"xiaoai.apk"}
 *   GET /app/xiaoai/xiaoai.apk  -> 200 a few bytes (no real apk)
 *
 * where <host> is the address the app asked. The version file offers versionCode 2 (the app is
 * 1) unless setVercode says otherwise; any other path gets 404.
 */
public final class VersionServer {

	public static final int PORT = 80;

	private final HttpServer mServer;
	private volatile int mVercode = 2;

	private VersionServer(HttpServer server) {
		mServer = server;
	}

	public static VersionServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		final VersionServer self = new VersionServer(server);
		server.createContext("/app/xiaoai/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				byte[] body = new byte[0];
				int status = 200;
				if (path.equals("/app/xiaoai/xiaoai.json")) {
					body = ("{\"vercode\":" + self.mVercode + ",\"appnew\":\"修正了一些问题\",\"downloadpath\":\"http://"
							+ exchange.getRequestHeaders().getFirst("Host") + "/app/xiaoai/xiaoai.apk\",\"apkname\":\"xiaoai.apk\"}").getBytes("UTF-8");
					exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				} else if (path.equals("/app/xiaoai/xiaoai.apk")) {
					body = "PK not an apk".getBytes("UTF-8");
					exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
				} else {
					status = 404;
				}
				exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		return self;
	}

	/** The versionCode the version file offers from now on. */
	public void setVercode(int vercode) {
		mVercode = vercode;
	}

	public void stop() {
		mServer.stop(0);
	}

	/** Runs the server until killed: java ... standin.VersionServer */
	public static void main(String[] args) throws IOException {
		start();
		System.out.println("update server at http://127.0.0.1:" + PORT + "/app/xiaoai/xiaoai.json");
	}
}
