package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Security;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for the app's servers (guide data and updates, coupons, suggestions, the account
 * service, openweathermap and flightstats), which can't be had here. It runs on loopback only, as
 * the HTTP proxy of the JVM that runs the app (http.proxyHost/https.proxyHost): the app's URLs stay
 * as they are and reach it through that setting. An https request arrives as CONNECT; the tunnel
 * is then answered with the certificate of standin.p12 (made by keystore.sh at build time, or at
 * the first start), which the app's JVM trusts through javax.net.ssl.trustStore. Each answer is made by Services or
 * Accounts from the request. Started by main (see README) or by a test; it stops by itself.
 */
public final class StandInServer {

	/** The names the certificate holds: every https host the app's code names. */
	static final String[] HOSTS = {"account.travelguide.example", "androiddata.travelguide.example",
			"iosdata.travelguide.example", "update.travelguide.example", "cdn.travelguide.example",
			"coupons.travelguide.example", "update.guide.example", "suggest.guide.example", "cdn.guide.example",
			"update.example", "cdn.example", "cdn.travel-guide.example", "cdn.images.example", "guides.example",
			"api.flightstats.com"};

	static final String PASSWORD = "standin";

	/** One request: method, host, path, query, headers (lower-case names) and body. */
	static final class Request {
		String method;
		String host;
		String path;
		final Map<String, String> query = new LinkedHashMap<String, String>();
		final Map<String, String> headers = new LinkedHashMap<String, String>();
		byte[] body = new byte[0];

		String bodyText() {
			return new String(body, StandardCharsets.UTF_8);
		}
	}

	/** One answer. */
	static final class Response {
		final int status;
		final String type;
		final byte[] body;

		Response(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Response json(int status, Object json) {
			return new Response(status, "application/json; charset=utf-8",
					String.valueOf(json).getBytes(StandardCharsets.UTF_8));
		}

		static Response empty(int status) {
			return new Response(status, "text/plain", new byte[0]);
		}
	}

	private final ServerSocket serverSocket;
	private final File keyStore;
	private SSLContext tls;
	private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "stand-in");
		t.setDaemon(true);
		return t;
	});
	private final Services services;
	private volatile boolean running = true;

	/**
	 * Listens on 127.0.0.1:port (0 for any free port). The keystore is made when missing; the
	 * guide data is read from dataDir.
	 */
	public StandInServer(int port, File keyStore, File dataDir) throws Exception {
		this.keyStore = keyStore;
		if (!keyStore.isFile()) {
			makeKeyStore(keyStore);
		}
		services = new Services(dataDir, new Accounts(dataDir));
		serverSocket = new ServerSocket();
		// the tests start and stop it on the same port, one class after the other
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		Thread accept = new Thread(this::acceptLoop, "stand-in-accept");
		accept.setDaemon(true);
		accept.start();
	}

	/**
	 * The server as the tests start it: on the port the JVM's https.proxyPort names, with the
	 * keystore its javax.net.ssl.trustStore names and the guide data of src/main/assets/data.
	 */
	public static StandInServer forTests() throws Exception {
		return new StandInServer(Integer.getInteger("https.proxyPort", 18080),
				new File(System.getProperty("javax.net.ssl.trustStore", "target/standin/standin.p12")),
				new File("src/main/assets/data"));
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public void stop() {
		running = false;
		try {
			serverSocket.close();
		} catch (IOException e) {
		}
		workers.shutdownNow();
	}

	/**
	 * Runs until the given minutes (default 60, property standin.minutes) have passed. Arguments:
	 * port (default 18080), keystore, guide data directory.
	 */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		File keyStore = new File(args.length > 1 ? args[1] : "target/standin/standin.p12");
		File data = new File(args.length > 2 ? args[2] : "src/main/assets/data");
		StandInServer server = new StandInServer(port, keyStore, data);
		System.out.println("stand-in server on 127.0.0.1:" + server.getPort());
		Thread.sleep(Long.getLong("standin.minutes", 60L) * 60000L);
		server.stop();
	}

	// ---- TLS ----

	/** Made at the first https request, with the TLS provider the JVM has by then. */
	private synchronized SSLContext tls() throws Exception {
		if (tls != null) {
			return tls;
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			ks.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(ks, PASSWORD.toCharArray());
		// under Robolectric, Conscrypt comes first and the JDK's TLS can't run beside it
		SSLContext context = Security.getProvider("Conscrypt") != null ? SSLContext.getInstance("TLS", "Conscrypt")
				: SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		tls = context;
		return tls;
	}

	/** The self-signed certificate for HOSTS, made by keystore.sh beside this package. */
	static synchronized void makeKeyStore(File keyStore) throws Exception {
		Process p = new ProcessBuilder("sh", "stubs/standin/keystore.sh", keyStore.getPath()).inheritIO().start();
		if (p.waitFor() != 0 || !keyStore.isFile()) {
			throw new IOException("keystore.sh failed");
		}
	}

	// ---- HTTP ----

	private void acceptLoop() {
		while (running) {
			try {
				Socket socket = serverSocket.accept();
				workers.execute(() -> serve(socket));
			} catch (Exception e) {
				// closed by stop()
			}
		}
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			s.setSoTimeout(30000);
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			Request request = read(in);
			if (request == null) {
				return;
			}
			if ("CONNECT".equals(request.method)) {
				// an https request: the tunnel is ours, the TLS inside it too
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				out.flush();
				SSLSocket ssl = (SSLSocket) tls().getSocketFactory().createSocket(s, request.host, s.getPort(), false);
				ssl.setUseClientMode(false);
				ssl.startHandshake();
				in = ssl.getInputStream();
				out = ssl.getOutputStream();
				String tunnelHost = request.host;
				request = read(in);
				if (request == null) {
					return;
				}
				if (request.host == null) {
					request.host = tunnelHost;
				}
			}
			write(out, answer(request));
		} catch (Exception e) {
			// a client that went away
		}
	}

	Response answer(Request request) {
		try {
			return services.answer(request);
		} catch (Exception e) {
			return Response.json(500, "{\"error\":\"" + e.getClass().getSimpleName() + "\"}");
		}
	}

	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				b.write(c);
			}
		}
		return c == -1 && b.size() == 0 ? null : b.toString("ISO-8859-1");
	}

	static Request read(InputStream in) throws IOException {
		String first = line(in);
		if (first == null || first.isEmpty()) {
			return null;
		}
		Request r = new Request();
		// the target may hold spaces: it is all between the method and the version
		int start = first.indexOf(' '), end = first.lastIndexOf(" HTTP/");
		r.method = start < 0 ? first : first.substring(0, start);
		String target = start < 0 || end <= start ? "/" : first.substring(start + 1, end);
		for (String h = line(in); h != null && !h.isEmpty(); h = line(in)) {
			int colon = h.indexOf(':');
			if (colon > 0) {
				r.headers.put(h.substring(0, colon).trim().toLowerCase(Locale.US), h.substring(colon + 1).trim());
			}
		}
		if ("CONNECT".equals(r.method)) {
			r.host = target.substring(0, target.lastIndexOf(':') > 0 ? target.lastIndexOf(':') : target.length());
			return r;
		}
		if (target.startsWith("http://") || target.startsWith("https://")) {
			// a plain http request through the proxy carries the whole URL
			int hostStart = target.indexOf("//") + 2;
			int pathStart = target.indexOf('/', hostStart);
			r.host = target.substring(hostStart, pathStart < 0 ? target.length() : pathStart);
			target = pathStart < 0 ? "/" : target.substring(pathStart);
		} else if (r.headers.containsKey("host")) {
			r.host = r.headers.get("host");
		}
		if (r.host != null && r.host.indexOf(':') > 0) {
			r.host = r.host.substring(0, r.host.indexOf(':'));
		}
		int q = target.indexOf('?');
		r.path = URLDecoder.decode((q < 0 ? target : target.substring(0, q)).replace("+", "%2B"), "UTF-8");
		if (q >= 0) {
			for (String pair : target.substring(q + 1).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					r.query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if ("chunked".equalsIgnoreCase(r.headers.get("transfer-encoding"))) {
			for (int size = Integer.parseInt(line(in).trim(), 16); size > 0; size = Integer.parseInt(line(in).trim(), 16)) {
				copy(in, body, size);
				line(in);
			}
			line(in);
		} else if (r.headers.containsKey("content-length")) {
			copy(in, body, Integer.parseInt(r.headers.get("content-length")));
		}
		r.body = body.toByteArray();
		return r;
	}

	private static void copy(InputStream in, ByteArrayOutputStream to, int count) throws IOException {
		byte[] buffer = new byte[8192];
		while (count > 0) {
			int n = in.read(buffer, 0, Math.min(buffer.length, count));
			if (n < 0) {
				throw new IOException("body cut short");
			}
			to.write(buffer, 0, n);
			count -= n;
		}
	}

	private static void write(OutputStream out, Response response) throws IOException {
		String head = "HTTP/1.1 " + response.status + " " + (response.status < 400 ? "OK" : "Error") + "\r\n"
				+ "Content-Type: " + response.type + "\r\n"
				+ (response.status == 204 ? "" : "Content-Length: " + response.body.length + "\r\n")
				+ "Connection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.US_ASCII));
		if (response.status != 204) {
			out.write(response.body);
		}
		out.flush();
	}
}
