package com.external.city.weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the weather service that WeatherQueryManageImpl asks. It runs in the JVM host
 * (a test or a launcher), not on Android: an HTTP server on 127.0.0.1 answering
 *
 *   GET /weather/<cityCode>  ->  200 {"city":"北京","weather":"晴","temp":"25℃"}
 *
 * from a fixed table of the cities of assets/citycode.txt; any other code gets 404.
 * Point the app at it with the system property weather.url = getUrl().
 */
public class WeatherServer {

	public static final int DEFAULT_PORT = 8090;

	// city code -> city, weather, temperature
	private static final Map<String, String[]> TABLE = new HashMap<String, String[]>();

	static {
		TABLE.put("101010100", new String[] { "北京", "晴", "25℃" });
		TABLE.put("101020100", new String[] { "上海", "多云", "27℃" });
		TABLE.put("101030100", new String[] { "天津", "晴", "24℃" });
		TABLE.put("101040100", new String[] { "重庆", "阴", "29℃" });
		TABLE.put("101280101", new String[] { "广州", "小雨", "30℃" });
		TABLE.put("101280601", new String[] { "深圳", "阵雨", "31℃" });
		TABLE.put("101210101", new String[] { "杭州", "多云", "26℃" });
		TABLE.put("101190101", new String[] { "南京", "晴", "26℃" });
		TABLE.put("101200101", new String[] { "武汉", "阴", "28℃" });
		TABLE.put("101270101", new String[] { "成都", "小雨", "23℃" });
	}

	private final HttpServer mServer;

	private WeatherServer(HttpServer server) {
		mServer = server;
	}

	/** Starts the service on 127.0.0.1 at port (0: any free port). */
	public static WeatherServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/weather/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String code = exchange.getRequestURI().getPath().substring("/weather/".length());
				String[] row = "GET".equals(exchange.getRequestMethod()) ? TABLE.get(code) : null;
				byte[] body;
				if (row != null) {
					body = ("{\"city\":\"" + row[0] + "\",\"weather\":\"" + row[1] + "\",\"temp\":\"" + row[2] + "\"}").getBytes("UTF-8");
					exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
					exchange.sendResponseHeaders(200, body.length);
				} else {
					body = "unknown city code".getBytes("UTF-8");
					exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
					exchange.sendResponseHeaders(404, body.length);
				}
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		return new WeatherServer(server);
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	/** The base address for the weather.url system property. */
	public String getUrl() {
		return "http://127.0.0.1:" + getPort() + "/weather/";
	}

	public void stop() {
		mServer.stop(0);
	}

	/** Runs the service until killed: java ... WeatherServer [port], 8090 by default. */
	public static void main(String[] args) throws IOException {
		WeatherServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		System.out.println("weather service at " + server.getUrl());
	}
}
