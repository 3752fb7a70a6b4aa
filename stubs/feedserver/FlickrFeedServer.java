/*
 * Stand-in for Flickr's public photo feed server, which runs and tests cannot reach. A small HTTP
 * server on 127.0.0.1 that is reached as the JVM's HTTP proxy, so the app keeps Flickr's http://
 * feed URL: a request naming an image file of the folder (by the last segment of its path) gets
 * that file, any other request gets an RSS 2.0 feed of the folder's images, read anew each time,
 * with media:content and media:thumbnail URLs that come back here through the same proxy.
 */
package feedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public final class FlickrFeedServer implements HttpHandler {
	/** Where the feed's image URLs point; the proxy brings them back here. */
	private static final String IMAGE_HOST = "http://live.staticflickr.com/";
	private final File folder;
	private final HttpServer server;

	/**
	 * Serves the image files of folder on a free port of 127.0.0.1 (see getPort), to be set as the
	 * JVM's HTTP proxy (http.proxyHost 127.0.0.1, http.proxyPort).
	 */
	public FlickrFeedServer(File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		File file = new File(folder, path.substring(path.lastIndexOf('/') + 1));
		byte[] body;
		String type;
		// Every request gets status 200 and the query is never read, whereas Flickr answers a
		// missing image with an error and filters its feed by parameters such as tags.
		if (file.isFile()) {
			body = Files.readAllBytes(file.toPath());
			type = URLConnection.guessContentTypeFromName(file.getName());
		} else {
			body = feed().getBytes(StandardCharsets.UTF_8);
			type = "application/rss+xml; charset=utf-8";
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private String feed() {
		File[] images = folder.listFiles((dir, name) -> name.matches("(?i).+\\.(jpe?g|png|gif)"));
		Arrays.sort(images);
		SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
		StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
				+ "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\">\n<channel>\n"
				+ "<title>Uploads from everyone</title>\n<link>http://www.flickr.com/photos/</link>\n");
		for (File image : images) {
			String name = image.getName();
			String title = name.substring(0, name.lastIndexOf('.'));
			String url = IMAGE_HOST + name;
			// Each description holds only the title, unlike Flickr's, which holds HTML with the
			// photo.
			rss.append("<item>\n<title>").append(title).append("</title>\n")
					.append("<link>http://www.flickr.com/photos/").append(title).append("/</link>\n")
					.append("<description>").append(title).append("</description>\n")
					.append("<pubDate>").append(rfc822.format(new Date(image.lastModified()))).append("</pubDate>\n")
					.append("<media:content url=\"").append(url).append("\" type=\"")
					.append(URLConnection.guessContentTypeFromName(name)).append("\"/>\n")
					.append("<media:thumbnail url=\"").append(url).append("\"/>\n</item>\n");
		}
		return rss.append("</channel>\n</rss>\n").toString();
	}
}
