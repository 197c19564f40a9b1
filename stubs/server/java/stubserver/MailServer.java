// Stand-in for the app's mail server (the real one is not available here): the crash reports
// that utils.CrashHandler sends through utils.EmailSender. Used by the tests.
package stubserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * A minimal SMTP receiver on 127.0.0.1: takes HELO/EHLO, STARTTLS (with the self-signed key in
 * stubs/server/mail.p12, password "stubmail"), MAIL, RCPT, DATA, RSET, NOOP and QUIT, offers no
 * authentication, and keeps each message's text (headers and body, as sent) and whether it came
 * over TLS.
 */
public final class MailServer {

	private final ServerSocket socket;
	private final List<String> messages = new ArrayList<>();
	private final List<Boolean> encrypted = new ArrayList<>();

	private MailServer(ServerSocket socket) {
		this.socket = socket;
	}

	/** Listens on 127.0.0.1 (port 0 = any free port). */
	public static MailServer start(int port) throws IOException {
		MailServer server = new MailServer(new ServerSocket(port, 10, InetAddress.getLoopbackAddress()));
		Thread accept = new Thread(server::acceptLoop, "stub-mail");
		accept.setDaemon(true);
		accept.start();
		return server;
	}

	public int port() {
		return socket.getLocalPort();
	}

	/** The messages received so far. */
	public synchronized List<String> messages() {
		return new ArrayList<>(messages);
	}

	/** For each message received so far, whether it came over TLS. */
	public synchronized List<Boolean> encrypted() {
		return new ArrayList<>(encrypted);
	}

	private void acceptLoop() {
		while (!socket.isClosed()) {
			try (Socket client = socket.accept()) {
				converse(client);
			} catch (IOException e) {
				// a dropped client ends its conversation only
			}
		}
	}

	private void converse(Socket client) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
		OutputStream out = client.getOutputStream();
		boolean tls = false;
		reply(out, "220 stub mail ready");
		String line;
		while ((line = in.readLine()) != null) {
			String command = line.length() >= 4 ? line.substring(0, 4).toUpperCase() : line.toUpperCase();
			if (command.equals("DATA")) {
				reply(out, "354 end with <CRLF>.<CRLF>");
				StringBuilder text = new StringBuilder();
				while ((line = in.readLine()) != null && !line.equals(".")) {
					text.append(line.startsWith("..") ? line.substring(1) : line).append('\n');
				}
				synchronized (this) {
					messages.add(text.toString());
					encrypted.add(tls);
				}
				reply(out, "250 queued");
			} else if (command.equals("QUIT")) {
				reply(out, "221 bye");
				return;
			} else if (command.equals("EHLO")) {
				reply(out, "250-stub mail\r\n250 STARTTLS");
			} else if (command.equals("STAR")) {
				reply(out, "220 go ahead");
				SSLSocket secure = (SSLSocket) tlsContext().getSocketFactory().createSocket(client, null, client.getPort(), true);
				secure.setUseClientMode(false);
				secure.startHandshake();
				in = new BufferedReader(new InputStreamReader(secure.getInputStream(), StandardCharsets.UTF_8));
				out = secure.getOutputStream();
				tls = true;
			} else if (command.equals("HELO") || command.equals("MAIL")
					|| command.equals("RCPT") || command.equals("RSET") || command.equals("NOOP")) {
				reply(out, "250 ok");
			} else {
				reply(out, "502 not implemented");
			}
		}
	}

	private static SSLContext tlsContext() throws IOException {
		char[] password = "stubmail".toCharArray();
		try (InputStream file = Files.newInputStream(Paths.get("stubs/server/mail.p12"))) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(file, password);
			KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			factory.init(keys, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(factory.getKeyManagers(), null, null);
			return context;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private static void reply(OutputStream out, String text) throws IOException {
		out.write((text + "\r\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
	}
}
