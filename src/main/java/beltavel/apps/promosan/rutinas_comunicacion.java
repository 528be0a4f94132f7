package beltavel.apps.promosan;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Talks to the store's SAN server: an HTTP POST of form fields, answered with XML whose root holds
 * resultado (OK on success) and mensaje, then either the promotion list (one Registro per
 * promotion) or the checked product's fields.
 */
public class rutinas_comunicacion {

	/** The last answer's XML. */
	public static String res_xml = "";
	/** The message of the last false return: the SAN's, or the connection's error. */
	public static String mensaje = "";
	/** The last checked product. */
	public static String codigo = "";
	public static String descripcion = "";
	private static Document verificacion;

	/** Asks for the promotion list of a group (lista true) or a product's data. */
	public static boolean postInfoChec(String url, String status, String codigo, String grupo, boolean lista, String terminal) {
		final String datos = "status=" + encode(status) + "&codigo=" + encode(codigo) + "&grupo=" + encode(grupo)
				+ "&lista=" + (lista ? "1" : "0") + "&terminal=" + encode(terminal);
		final String destino = url;
		final boolean[] respuesta = {false};
		// The callers wait on the UI thread, where Android allows no network: the request runs on
		// its own thread and the caller waits for it.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				respuesta[0] = enviar(destino, datos);
			}
		});
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
			mensaje = e.toString();
		}
		return respuesta[0];
	}

	/** The price check of a code; on success codigo, descripcion and regresa_valor hold its answer. */
	public static boolean postInfoChecVerif(String url, String status, String cod, String grupo, boolean lista) {
		if (!postInfoChec(url, status, cod, grupo, lista, "")) {
			return false;
		}
		verificacion = XMLfromString(res_xml);
		codigo = regresa_valor("codigo");
		descripcion = regresa_valor("descripcion");
		return true;
	}

	private static boolean enviar(String url, String datos) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(5000);
			con.setReadTimeout(10000);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = con.getOutputStream();
			os.write(datos.getBytes("UTF-8"));
			os.close();
			InputStream is = con.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			int length;
			while ((length = is.read(b)) != -1) {
				buffer.write(b, 0, length);
			}
			is.close();
			res_xml = buffer.toString("UTF-8");
			Document doc = XMLfromString(res_xml);
			if (doc == null) {
				mensaje = "Invalid answer";
				return false;
			}
			if (!getValue(doc.getDocumentElement(), "resultado").equals("OK")) {
				mensaje = getValue(doc.getDocumentElement(), "mensaje");
				return false;
			}
			return true;
		} catch (Exception e) {
			mensaje = e.toString();
			return false;
		}
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			return value;
		}
	}

	/** Parses XML text; null when it is not XML. */
	public static Document XMLfromString(String xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			return null;
		}
	}

	/** The text of the first element named tag under item, "" when there is none. */
	public static String getValue(Element item, String tag) {
		NodeList nodes = item.getElementsByTagName(tag);
		if (nodes.getLength() == 0) {
			return "";
		}
		return nodes.item(0).getTextContent();
	}

	/** A value of the last price-check answer, "" when it has none. */
	public static String regresa_valor(String tag) {
		if (verificacion == null) {
			return "";
		}
		return getValue(verificacion.getDocumentElement(), tag);
	}
}
