/*
 * Answers every address no module claims: .pdf, .png and .jpg/.jpeg get a small placeholder file
 * made once at start (a one-page PDF naming it a placeholder, a plain grey image), other file
 * extensions a few bytes of text as application/octet-stream, and everything else a small HTML
 * page naming the address. Modules that need real content register a route instead.
 */
package stubserver;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Every reply is status 200, and the branch is picked by the lowercased extension of the path's
 * last segment. For example, /files/A.PNG gets the grey PNG, while /a.b/page has no extension and
 * gets the HTML page. The three byte arrays are built once, when the class loads, and passed to
 * every reply that needs them.
 */
final class Fallback {
	private static final byte[] PDF = pdf();
	private static final byte[] PNG = image("png");
	private static final byte[] JPG = image("jpg");

	private Fallback() {
	}

	static StubServer.Reply reply(StubServer.Req req) {
		String path = req.path.toLowerCase(Locale.ROOT);
		String name = path.substring(path.lastIndexOf('/') + 1);
		String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
		switch (ext) {
			case "pdf": return new StubServer.Reply(200, "application/pdf", PDF);
			case "png": return new StubServer.Reply(200, "image/png", PNG);
			case "jpg": case "jpeg": return new StubServer.Reply(200, "image/jpeg", JPG);
			case "": case "html": case "htm": case "shtml": case "action": case "jsp": case "php": case "asp": case "aspx": case "svc":
				String url = "http://" + req.host + req.path;
				return StubServer.Reply.text(200, "text/html; charset=UTF-8", "<html><head><meta charset=\"UTF-8\"><title>" + esc(url)
						+ "</title></head><body><h3>" + esc(req.host) + "</h3><p>Placeholder page for " + esc(url) + "</p></body></html>");
			default:
				return StubServer.Reply.text(200, "application/octet-stream", "placeholder file " + req.path + "\n");
		}
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static byte[] pdf() {
		String content = "BT /F1 14 Tf 40 100 Td (Placeholder document) Tj ET\n";
		String[] objs = {
				"<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 200] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + content.length() + " >>\nstream\n" + content + "endstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
		StringBuilder out = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[objs.length];
		for (int i = 0; i < objs.length; i++) {
			offsets[i] = out.length();
			out.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
		}
		int xref = out.length();
		out.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
		for (int off : offsets)
			out.append(String.format("%010d 00000 n \n", off));
		out.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return out.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	private static byte[] image(String format) {
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0xDDDDDD));
		g.fillRect(0, 0, 64, 48);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, format, out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
