// Stand-in for the remote backgrounds server: serves backgrounds.txt and generated placeholder PNGs on 127.0.0.1.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Start with {@code new BackgroundServer().start(port)} (0 picks a free port; the bound port is
 * returned) or {@code java -cp target/classes server.BackgroundServer [port]}, then point the
 * app's "backgrounds_url" preference (or the "backgrounds.url" system property) at
 * http://127.0.0.1:PORT/.
 */
public class BackgroundServer {
	/** One solid colour per background. */
	static final int[] COLORS = { 0x3F51B5, 0x009688, 0xE91E63 };
	private HttpServer server;

	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new Handler());
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		if (server != null)
			server.stop(0);
	}

	class Handler implements HttpHandler {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			String path = exchange.getRequestURI().getPath();
			byte[] body = null;
			String type = "image/png";
			if (path.equals("/backgrounds.txt")) {
				StringBuilder list = new StringBuilder();
				for (int i = 1; i <= COLORS.length; i++)
					list.append("bg/bg").append(i).append(".png thumb/bg").append(i).append(".png\n");
				body = list.toString().getBytes("UTF-8");
				type = "text/plain; charset=utf-8";
			} else if (path.matches("/(bg|thumb)/bg\\d+\\.png")) {
				int i = Integer.parseInt(path.replaceAll("\\D+", " ").trim()) - 1;
				if (i >= 0 && i < COLORS.length)
					body = path.startsWith("/bg/") ? png(360, 640, COLORS[i]) : png(200, 80, COLORS[i]);
			}
			if (body == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.getResponseHeaders().set("Content-Type", type);
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
			exchange.close();
		}
	}

	/** A solid-colour RGB PNG. */
	static byte[] png(int width, int height, int rgb) throws IOException {
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
		for (int y = 0; y < height; y++) {
			deflater.write(0);
			for (int x = 0; x < width; x++) {
				deflater.write(rgb >> 16);
				deflater.write(rgb >> 8);
				deflater.write(rgb);
			}
		}
		deflater.close();
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(header);
		h.writeInt(width);
		h.writeInt(height);
		h.write(new byte[] { 8, 2, 0, 0, 0 });
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(file);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		chunk(out, "IHDR", header.toByteArray());
		chunk(out, "IDAT", pixels.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return file.toByteArray();
	}

	static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes("US-ASCII"));
		crc.update(data);
		out.writeInt(data.length);
		out.writeBytes(type);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}

	public static void main(String[] args) throws IOException {
		int port = new BackgroundServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("Backgrounds stand-in on http://127.0.0.1:" + port + "/");
	}
}
