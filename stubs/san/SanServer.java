/*
 * A small working replacement for the store's SAN server, which can't be had here. Plain Java:
 *   java stubs/san/SanServer.java PORT DATA.xml MEDIA-FOLDER [DEVICE-HOST:UDP-PORT]
 * It answers the app's HTTP POSTs (form fields lista, grupo, codigo) from the products in DATA.xml:
 * lista=1, the Registro elements of grupo; else the price check of codigo, or a not-found message.
 * GET /media/NAME serves the media folder's files. When DATA.xml changes it sends the change
 * notice, a UDP datagram, to the device address and prints the reply.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Keeps the parsed Registro list in a static field that load replaces. load and respond both
 * synchronize on the class, so a reload by the watch loop never swaps the list in the middle of an
 * answer.
 */
public class SanServer {

	static File data, media;
	static NodeList products;

	public static void main(String[] args) throws Exception {
		data = new File(args[1]);
		media = new File(args[2]);
		load();
		HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
		server.createContext("/", SanServer::answer);
		server.start();
		System.out.println("SAN replacement on port " + args[0] + ", " + products.getLength() + " products");
		if (args.length > 3) {
			watch(args[3]);
		}
	}

	static synchronized void load() throws Exception {
		products = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(data)
				.getElementsByTagName("Registro");
	}

	static void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		int status = 200;
		if (exchange.getRequestMethod().equals("GET") && path.startsWith("/media/")) {
			File file = new File(media, path.substring(7));
			// The parent check refuses any name with a folder part, such as sub/x or ../x, so only
			// files directly in the media folder are served.
			if (file.isFile() && file.getParentFile().equals(media)) {
				body = Files.readAllBytes(file.toPath());
			} else {
				status = 404;
				body = "not found".getBytes();
			}
		} else {
			// Only lista, grupo and codigo are read from the form; the status and terminal fields
			// that postInfoChec also sends are ignored.
			Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			body = respond(form).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		}
		exchange.sendResponseHeaders(status, body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}

	static synchronized String respond(Map<String, String> form) {
		StringBuilder xml = new StringBuilder("<respuesta>");
		String codigo = form.getOrDefault("codigo", "");
		if ("1".equals(form.get("lista"))) {
			xml.append("<resultado>OK</resultado>");
			for (int i = 0; i < products.getLength(); i++) {
				Element product = (Element) products.item(i);
				if (value(product, "grupo").equals(form.getOrDefault("grupo", ""))) {
					xml.append("<Registro>").append(fields(product, false)).append("</Registro>");
				}
			}
		} else {
			Element found = null;
			// The first product whose codigo matches wins. A product without a codigo element
			// matches an empty code, since value gives "" for it.
			for (int i = 0; i < products.getLength() && found == null; i++) {
				if (value((Element) products.item(i), "codigo").equals(codigo)) {
					found = (Element) products.item(i);
				}
			}
			if (found == null) {
				xml.append("<resultado>ERROR</resultado><mensaje>Product ").append(escape(codigo)).append(" not found</mensaje>");
			} else {
				xml.append("<resultado>OK</resultado>").append(fields(found, true));
			}
		}
		return xml.append("</respuesta>").toString();
	}

	/** A product's fields; the price check names the extended prices preciorupN, the list preciorup_N. */
	static String fields(Element product, boolean check) {
		StringBuilder xml = new StringBuilder();
		for (Node child = product.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				String tag = child.getNodeName();
				if (check) {
					tag = tag.replaceFirst("^preciorup_", "preciorup");
				}
				xml.append('<').append(tag).append('>').append(escape(child.getTextContent())).append("</").append(tag).append('>');
			}
		}
		return xml.toString();
	}

	static String value(Element product, String tag) {
		NodeList nodes = product.getElementsByTagName(tag);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static Map<String, String> form(String body) {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	/** Reloads the data when it changes and sends the change notice to the device. */
	static void watch(String device) throws Exception {
		String host = device.substring(0, device.lastIndexOf(':'));
		int port = Integer.parseInt(device.substring(device.lastIndexOf(':') + 1));
		long modified = data.lastModified();
		while (true) {
			Thread.sleep(500);
			if (data.lastModified() == modified) {
				continue;
			}
			modified = data.lastModified();
			try {
				load();
			} catch (Exception e) {
				System.out.println("data not read: " + e);
				continue;
			}
			try (DatagramSocket socket = new DatagramSocket()) {
				socket.setSoTimeout(5000);
				byte[] notice = "cambio".getBytes();
				socket.send(new DatagramPacket(notice, notice.length, InetAddress.getByName(host), port));
				DatagramPacket reply = new DatagramPacket(new byte[100], 100);
				socket.receive(reply);
				System.out.println("change notice answered: " + new String(reply.getData(), 0, reply.getLength()));
			} catch (IOException e) {
				System.out.println("change notice not answered: " + e);
			}
		}
	}
}
