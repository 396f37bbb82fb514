// Stand-in for the car-sharing provider's server: HTTP and routing of its REST API (rules in Bookings), plus the
// runtime configuration, entity images, map-layer GeoJSON, place search, app-store page and account web pages that
// the app fetches or links to.
package bookingserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class BookingServer {

    /** The loaded data file; a test may change it (e.g. {@code runtime.general}) before the app fetches it. */
    public final JsonObject data;
    public final Bookings bookings;
    private final HttpServer http;

    private BookingServer(int port, boolean freeFloating) throws IOException {
	data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/bookingserver/data.json")),
		StandardCharsets.UTF_8)).getAsJsonObject();
	data.getAsJsonObject("provider").addProperty("freeFloatingMode", freeFloating ? "FreeFloatingOnly" : "NoFreeFloating");
	String base = "http://localhost:" + port + "/api/";
	data.getAsJsonObject("runtime").getAsJsonObject("general").addProperty("baseUrl", base);
	bookings = new Bookings(data, base);
	http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
	http.createContext("/", this::handle);
	http.start();
    }

    /** Starts a server on localhost:port; in free-floating mode the provider reports FreeFloatingOnly. */
    public static BookingServer start(int port, boolean freeFloating) throws IOException {
	return new BookingServer(port, freeFloating);
    }

    public void stop() {
	http.stop(0);
    }

    /** Arguments: [port] [free-floating]. */
    public static void main(String[] args) throws IOException {
	int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
	boolean ff = args.length > 1 && args[1].matches("(?i)true|free-?floating");
	start(port, ff);
	System.out.println("Booking server on http://localhost:" + port + "/api/" + (ff ? " (free-floating)" : ""));
    }

    /** A reply: status, content type, body and at most one extra header. */
    static class Reply {
	final int status;
	final String type;
	final byte[] body;
	String header, value;

	Reply(int status, String type, byte[] body) {
	    this.status = status;
	    this.type = type;
	    this.body = body;
	}

	static Reply json(JsonElement e) {
	    return new Reply(200, "application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
	}

	static Reply empty() {
	    return new Reply(200, "application/json; charset=utf-8", new byte[0]);
	}

	Reply with(String header, String value) {
	    this.header = header;
	    this.value = value;
	    return this;
	}
    }

    /** An error reply with a RestResponse body. */
    static class Fail extends RuntimeException {
	final int status, code;

	Fail(int status, int code, String message) {
	    super(message);
	    this.status = status;
	    this.code = code;
	}

	Reply reply() {
	    JsonObject o = new JsonObject();
	    o.addProperty("successCode", code);
	    o.addProperty("message", getMessage());
	    Reply r = Reply.json(o);
	    return new Reply(status, r.type, r.body);
	}
    }

    private void handle(HttpExchange ex) throws IOException {
	Reply r;
	try {
	    synchronized (this) {
		r = route(ex);
	    }
	} catch (Fail f) {
	    r = f.reply();
	    if (f.status == 401) {
		r.with("WWW-Authenticate", "Basic realm=\"booking\"");
	    }
	} catch (RuntimeException e) {
	    r = new Fail(400, -1, "Bad request: " + e).reply();
	}
	ex.getResponseHeaders().set("Cache-Control", "no-cache");
	ex.getResponseHeaders().set("Content-Type", r.type);
	if (r.header != null) {
	    ex.getResponseHeaders().set(r.header, r.value);
	}
	ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
	try (OutputStream out = ex.getResponseBody()) {
	    out.write(r.body);
	}
    }

    private Reply route(HttpExchange ex) throws IOException {
	String path = ex.getRequestURI().getRawPath().replaceAll("/+$", "");
	String lower = path.toLowerCase();
	Map<String, String> q = query(ex.getRequestURI().getRawQuery());
	if (lower.equals("/config/runtime.json")) {
	    return Reply.json(data.get("runtime"));
	} else if (lower.startsWith("/layers/") && lower.endsWith(".geojson")) {
	    return layer(path.substring(8, path.length() - 8));
	} else if (lower.equals("/places/autocomplete/json")) {
	    return autocomplete(q);
	} else if (lower.equals("/places/details/json")) {
	    return details(q);
	} else if (lower.equals("/store/apps/details")) {
	    return store(q);
	} else if (lower.equals("/account/password") || lower.equals("/account/register")) {
	    return new Reply(200, "text/html; charset=utf-8", ("<html><body><h1>" + path + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
	} else if (lower.startsWith("/api/images/")) {
	    return image(path.substring(12).split("/"), q);
	} else if (lower.startsWith("/api/")) {
	    byte[] body = readAll(ex.getRequestBody());
	    JsonElement json = body.length == 0 ? null : JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
	    return bookings.rest(ex.getRequestMethod(), path.substring(5), q, json,
		    ex.getRequestHeaders().getFirst("Authorization"));
	}
	throw new Fail(404, -10205012, "Unknown resource " + path);
    }

    private static byte[] readAll(InputStream in) throws IOException {
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	byte[] buf = new byte[4096];
	for (int n; (n = in.read(buf)) > 0;) {
	    out.write(buf, 0, n);
	}
	return out.toByteArray();
    }

    /** Decodes the query; empty values count as absent. */
    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
	Map<String, String> q = new HashMap<>();
	if (raw != null) {
	    for (String pair : raw.split("&")) {
		int i = pair.indexOf('=');
		String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
		if (!v.isEmpty()) {
		    q.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"), v);
		}
	    }
	}
	return q;
    }

    /** A solid-colour PNG placeholder for an existing Location, Item or Category. */
    private Reply image(String[] p, Map<String, String> q) throws IOException {
	String[] lists = { "Location", "stations", "Item", "cars", "Category", "categories" };
	for (int i = 0; i < lists.length; i += 2) {
	    if (p.length == 2 && lists[i].equalsIgnoreCase(p[0]) && p[1].matches("\\d+")
		    && bookings.find(lists[i + 1], Integer.parseInt(p[1])) != null) {
		int w = size(q.get("width")), h = size(q.get("height"));
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.decode(data.getAsJsonObject("imageColors").get(lists[i]).getAsString()).getRGB();
		for (int y = 0; y < h; y++) {
		    for (int x = 0; x < w; x++) {
			img.setRGB(x, y, rgb);
		    }
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return new Reply(200, "image/png", out.toByteArray());
	    }
	}
	throw new Fail(404, -10205012, "No such image");
    }

    private static int size(String v) {
	return v == null ? 64 : Math.max(1, Math.min(1024, Integer.parseInt(v)));
    }

    /** A map layer as a FeatureCollection: its points and one polygon. */
    private Reply layer(String name) {
	for (JsonElement e : data.getAsJsonArray("layers")) {
	    JsonObject l = e.getAsJsonObject();
	    if (l.get("name").getAsString().equals(name)) {
		JsonArray features = new JsonArray();
		for (JsonElement pe : l.getAsJsonArray("points")) {
		    JsonArray p = pe.getAsJsonArray(), c = new JsonArray();
		    c.add(p.get(1));
		    c.add(p.get(2));
		    JsonObject props = new JsonObject();
		    props.add("name", p.get(0));
		    props.add("title", p.get(0));
		    props.addProperty("desc", name);
		    features.add(feature("Point", c, props));
		}
		JsonArray area = l.getAsJsonArray("area");
		JsonObject props = new JsonObject();
		props.add("name", area.get(0));
		props.add("title", area.get(0));
		features.add(polygon(area.get(1).getAsJsonArray(), props));
		return Reply.json(collection(features));
	    }
	}
	throw new Fail(404, -10205012, "No such layer");
    }

    static JsonObject feature(String type, JsonArray coordinates, JsonObject properties) {
	JsonObject g = new JsonObject(), f = new JsonObject();
	g.addProperty("type", type);
	g.add("coordinates", coordinates);
	f.addProperty("type", "Feature");
	f.add("geometry", g);
	f.add("properties", properties);
	return f;
    }

    static JsonObject polygon(JsonArray ring, JsonObject properties) {
	JsonArray rings = new JsonArray();
	rings.add(ring);
	return feature("Polygon", rings, properties);
    }

    static JsonObject collection(JsonArray features) {
	JsonObject c = new JsonObject();
	c.addProperty("type", "FeatureCollection");
	c.addProperty("generator", "bookingserver");
	c.add("features", features);
	return c;
    }

    /** Place search: predictions whose description contains the input. */
    private Reply autocomplete(Map<String, String> q) {
	JsonObject r = placesReply(q);
	JsonArray predictions = new JsonArray();
	// A missing input matches every place here, whereas the Places API answers INVALID_REQUEST
	// when the input is absent.
	String input = q.getOrDefault("input", "").toLowerCase();
	for (JsonElement e : data.getAsJsonArray("places")) {
	    JsonObject p = e.getAsJsonObject(), o = new JsonObject();
	    if (r.has("status") && p.get("description").getAsString().toLowerCase().contains(input)) {
		o.add("description", p.get("description"));
		o.add("reference", p.get("reference"));
		predictions.add(o);
	    }
	}
	r.add("predictions", predictions);
	r.addProperty("status", r.has("status") ? predictions.size() > 0 ? "OK" : "ZERO_RESULTS" : "REQUEST_DENIED");
	return Reply.json(r);
    }

    /** Place details: the location, and a viewport where the place has a span. */
    private Reply details(Map<String, String> q) {
	JsonObject r = placesReply(q);
	r.addProperty("status", r.has("status") ? "NOT_FOUND" : "REQUEST_DENIED");
	for (JsonElement e : data.getAsJsonArray("places")) {
	    JsonObject p = e.getAsJsonObject(), geometry = new JsonObject();
	    if (r.get("status").getAsString().equals("NOT_FOUND") && p.get("reference").getAsString().equals(q.get("reference"))) {
		double lat = p.get("lat").getAsDouble(), lng = p.get("lng").getAsDouble();
		geometry.add("location", latLng(lat, lng));
		if (p.has("span")) {
		    double s = p.get("span").getAsDouble();
		    JsonObject viewport = new JsonObject();
		    viewport.add("northeast", latLng(lat + s, lng + s));
		    viewport.add("southwest", latLng(lat - s, lng - s));
		    geometry.add("viewport", viewport);
		}
		// The result holds only the geometry here; the Places API's details result also carries
		// fields such as the name and address.
		JsonObject result = new JsonObject();
		result.add("geometry", geometry);
		r.add("result", result);
		r.addProperty("status", "OK");
	    }
	}
	return Reply.json(r);
    }

    /** An empty places reply, carrying a status only when the key is the configured one. */
    private JsonObject placesReply(Map<String, String> q) {
	JsonObject r = new JsonObject();
	JsonElement key = data.getAsJsonObject("runtime").getAsJsonObject("general").get("placesApiKey");
	if (key != null && key.getAsString().equals(q.get("key"))) {
	    r.addProperty("status", "");
	}
	return r;
    }

    private static JsonObject latLng(double lat, double lng) {
	JsonObject o = new JsonObject();
	o.addProperty("lat", lat);
	o.addProperty("lng", lng);
	return o;
    }

    /** The app-store details page with the current version and its release notes. */
    private Reply store(Map<String, String> q) {
	JsonObject s = data.getAsJsonObject("store");
	if (!s.get("package").getAsString().equals(q.get("id"))) {
	    return new Reply(404, "text/html; charset=utf-8", "<html><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8));
	}
	String notes = Bookings.localise(s.get("notes"), q.getOrDefault("hl", "en")).getAsString();
	String html = "<html><body><h1>" + q.get("id") + "</h1><div itemprop=\"softwareVersion\">" + s.get("version").getAsString()
		+ "</div><div class=\"recent-change\">" + notes + "</div></body></html>";
	return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
