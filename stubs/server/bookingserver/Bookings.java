// Stand-in for the car-sharing provider's booking rules: the REST resources behind /api/ (users, customers, map
// elements, offers, reservations, usage state, card swipes, questions, cost estimates), computed from data.json.
package bookingserver;

import bookingserver.BookingServer.Fail;
import bookingserver.BookingServer.Reply;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Answers the booking REST calls from in-memory JSON data: each call first authenticates through a
 * Basic login checked against the users list. It is then dispatched on the method plus the path,
 * with numeric path segments replaced by #. Reservations sit in a mutable list, seeded at
 * construction with times counted from the current time rounded down to the reservation unit.
 * Requests and offers sit in maps, and their ids come from one counter, starting at 2000, that new
 * reservations also draw from. Booking or changing needs a fixed order: post a reservation
 * request, fetch its offers with their check results, then book or apply an offer whose summary is
 * not NotOk. Card swipes open or close a reservation, which moves its usage state and availability
 * and, in free-floating mode, its start or end time, while failures surface as Fail exceptions
 * carrying an HTTP status and a numeric code.
 */
public class Bookings {

    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final String[] ORDER = { "Ok", "Warning", "NotOk" };

    private final JsonObject data;
    private final String base;
    /** Reservations (also cancelled ones); times in epoch ms, swipes and answers recorded. */
    public final List<JsonObject> reservations = new ArrayList<>();
    private final Map<Integer, JsonObject> requests = new HashMap<>(), offers = new HashMap<>();
    private int nextId = 2000;

    Bookings(JsonObject data, String base) {
	this.data = data;
	this.base = base;
	long start = floor(System.currentTimeMillis());
	for (JsonElement e : data.getAsJsonArray("reservations")) {
	    JsonObject s = e.getAsJsonObject(), r = newReservation(i(s, "id"), i(s, "customerId"), i(s, "itemId"), i(s, "reservationType"));
	    r.addProperty("from", start + i(s, "startInMinutes") * 60000L);
	    r.addProperty("until", r.get("from").getAsLong() + i(s, "minutes") * 60000L);
	    r.addProperty("used", s.has("used"));
	    reservations.add(r);
	}
    }

    Reply rest(String method, String path, Map<String, String> q, JsonElement body, String auth) {
	JsonObject user = login(auth);
	String[] p = path.split("/");
	int id = p.length > 1 && p[1].matches("\\d+") ? Integer.parseInt(p[1]) : -1;
	JsonObject b = body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
	switch (method + " " + path.toLowerCase().replaceAll("/\\d+", "/#")) {
	case "GET profile":
	    return Reply.json(profile(user, num(q, "includeCustomer")));
	case "GET providerconfiguration":
	    return Reply.json(localise(data.get("provider"), lang(q)));
	case "GET customers":
	    return Reply.json(customers(user, q));
	case "GET customers/#/drivers":
	    return Reply.json(page(customer(user, id).getAsJsonArray("drivers"), null, null));
	case "GET bookingdata":
	    customer(user, num(q, "customerId"));
	    date(q, "from");
	    date(q, "until");
	    JsonObject bd = new JsonObject();
	    for (String k : new String[] { "bookingTypes", "kinds", "categories" }) {
		bd.add(k, data.get(k));
	    }
	    return Reply.json(bd);
	case "GET mapelements":
	    return Reply.json(mapElements(customer(user, num(q, "customerId")), date(q, "from"), date(q, "until")));
	case "GET geofences":
	    return Reply.json(geoFences(q.getOrDefault("locationIds", "")));
	case "GET costestimates":
	    return Reply.json(costEstimates(user, q));
	case "GET reservations":
	    return Reply.json(reservations(user, num(q, "customerId"), num(q, "limit"), num(q, "offset")));
	case "GET reservations/#":
	    return Reply.json(render(reservation(user, id, false)));
	case "POST reservations":
	    return book(user, b);
	case "PUT reservations/#":
	    return change(user, reservation(user, id, true), b);
	case "DELETE reservations/#":
	    return revoke(reservation(user, id, true), q.get("callcenterComment"));
	case "POST reservationrequests":
	    return request(user, b);
	case "GET reservationoffers":
	    return Reply.json(offers(user, num(q, "requestId")));
	case "POST virtualcardswipes":
	    return swipe(user, b);
	case "GET questiondefinition":
	    return Reply.json(questions(reservation(user, num(q, "reservationId"), false), lang(q)));
	case "POST questionanswer":
	    return answer(user, b);
	default:
	    throw new Fail(404, -10205012, "Unknown resource " + method + " " + path);
	}
    }

    // ----- users and customers

    private JsonObject login(String auth) {
	if (auth != null && auth.startsWith("Basic ")) {
	    String[] up = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
	    for (JsonElement e : data.getAsJsonArray("users")) {
		JsonObject u = e.getAsJsonObject();
		if (up.length == 2 && s(u, "loginName").equals(up[0]) && s(u, "password").equals(up[1])) {
		    return u;
		}
	    }
	}
	throw new Fail(401, -1, "Login failed");
    }

    private List<JsonObject> customersOf(JsonObject user) {
	List<JsonObject> l = new ArrayList<>();
	for (JsonElement e : user.getAsJsonArray("customers")) {
	    l.add(find("customers", e.getAsInt()));
	}
	return l;
    }

    /** The user's customer with this id; 403 for any other. */
    private JsonObject customer(JsonObject user, Integer id) {
	for (JsonObject c : customersOf(user)) {
	    if (id != null && i(c, "id") == id) {
		return c;
	    }
	}
	throw new Fail(403, -10205012, "Customer " + id + " not accessible");
    }

    private static JsonObject customerOut(JsonObject c) {
	JsonObject o = new JsonObject();
	for (String k : new String[] { "id", "name", "mainDriverId" }) {
	    o.add(k, c.get(k));
	}
	return o;
    }

    private JsonObject profile(JsonObject user, Integer include) {
	List<JsonObject> all = customersOf(user);
	int n = user.has("profileCustomers") ? i(user, "profileCustomers") : all.size();
	JsonArray list = new JsonArray();
	for (JsonObject c : all.subList(0, Math.min(n, all.size()))) {
	    list.add(customerOut(c));
	}
	if (include != null && all.contains(find("customers", include)) && !list.contains(customerOut(find("customers", include)))) {
	    list.add(customerOut(find("customers", include)));
	}
	JsonObject su = new JsonObject(), p = new JsonObject();
	for (String k : new String[] { "id", "loginName", "displayName", "favoriteLocationId", "hasVirtualCardSwipeRight" }) {
	    su.add(k, user.get(k));
	}
	p.add("systemuser", su);
	p.add("customers", list);
	p.addProperty("availableCustomers", all.size());
	p.add("userSettings", new JsonObject());
	return p;
    }

    private JsonObject customers(JsonObject user, Map<String, String> q) {
	JsonArray l = new JsonArray();
	for (JsonObject c : customersOf(user)) {
	    if (s(c, "name").toLowerCase().contains(q.getOrDefault("query", "").toLowerCase())) {
		l.add(customerOut(c));
	    }
	}
	return page(l, num(q, "limit"), num(q, "offset"));
    }

    // ----- map, fences, estimates

    private JsonObject mapElements(JsonObject customer, Long from, Long until) {
	JsonArray out = new JsonArray();
	boolean stations = from != null && until != null;
	long now = System.currentTimeMillis();
	for (JsonElement e : data.getAsJsonArray(stations ? "stations" : "cars")) {
	    JsonObject x = e.getAsJsonObject(), el = new JsonObject(), rep = null;
	    JsonArray cats = new JsonArray(), taken = new JsonArray();
	    int total = 0, free = 0;
	    for (JsonElement ce : data.getAsJsonArray("cars")) {
		JsonObject car = ce.getAsJsonObject();
		if (stations ? i(car, "locationId") == i(x, "id") : car == x) {
		    boolean f = stations ? isFree(car, from, until, -1) : isFree(car, now, now + handsOn(), -1);
		    total++;
		    free += f ? 1 : 0;
		    rep = rep == null || f && free == 1 ? car : rep;
		    JsonArray to = f ? cats : taken;
		    if (!to.contains(car.get("categoryId"))) {
			to.add(car.get("categoryId"));
		    }
		}
	    }
	    // The available cars' categories come first, which is what the app prices a single free car by.
	    for (JsonElement c : taken) {
		if (!cats.contains(c)) {
		    cats.add(c);
		}
	    }
	    if (total == 0) {
		continue;
	    }
	    JsonObject station = stations ? x : find("stations", i(x, "locationId"));
	    el.add("id", x.get("id"));
	    el.addProperty("type", stations ? "Location" : "Item");
	    el.add("name", x.get("name"));
	    el.add("cityId", station.get("cityId"));
	    el.add("position", x.get("position"));
	    el.add("description", stations ? x.get("description") : x.get("licencePlate"));
	    el.addProperty("numberOfTotalItems", total);
	    el.addProperty("numberOfAvailableItems", free);
	    el.add("categories", cats);
	    el.add("representativeItem", item(rep));
	    el.add("representativeCategoryId", rep.get("categoryId"));
	    out.add(el);
	}
	return page(out, null, null);
    }

    private JsonObject geoFences(String ids) {
	JsonArray l = new JsonArray();
	for (String id : ids.split(",")) {
	    for (JsonElement e : data.getAsJsonArray("geofences")) {
		JsonObject g = e.getAsJsonObject(), props = new JsonObject();
		if (String.valueOf(i(g, "locationId")).equals(id.trim())) {
		    props.add("locationId", g.get("locationId"));
		    props.add("name", g.get("name"));
		    JsonArray f = new JsonArray();
		    f.add(BookingServer.polygon(g.getAsJsonArray("ring"), props));
		    l.add(BookingServer.collection(f));
		}
	    }
	}
	return page(l, null, null);
    }

    private JsonObject costEstimates(JsonObject user, Map<String, String> q) {
	JsonObject params = new JsonObject(), per = new JsonObject(), r = new JsonObject();
	params.add("customerId", customer(user, num(q, "customerId")).get("id"));
	long from = need(date(q, "from")), until = need(date(q, "until"));
	int km = q.containsKey("km") ? num(q, "km") : 0;
	boolean insurance = Boolean.parseBoolean(q.get("insurance"));
	params.addProperty("from", local(from));
	params.addProperty("until", local(until));
	params.addProperty("km", km);
	params.addProperty("insurance", insurance);
	for (String c : q.getOrDefault("categoryIds", "").split(",")) {
	    JsonObject est = c.trim().matches("\\d+") ? estimate(Integer.parseInt(c.trim()), from, until, km, insurance) : null;
	    if (est != null) {
		per.add(c.trim(), est);
	    }
	}
	r.add("parameters", params);
	r.add("estimatesPerCategory", per);
	return r;
    }

    /** Time and km cost from the category's tariff, or null without one. */
    private JsonObject estimate(int categoryId, long from, long until, int km, boolean insurance) {
	for (JsonElement e : data.getAsJsonArray("tariffs")) {
	    JsonObject t = e.getAsJsonObject();
	    if (i(t, "categoryId") == categoryId) {
		double hours = (until - from) / 3600000.0, inclusive = t.get("kmInclusive").getAsDouble();
		double time = round(hours * d(t, "perHour")), kms = round(Math.max(0, km - inclusive) * d(t, "perKm"));
		double fees = round(d(t, "fee") + (insurance ? hours * d(t, "insurancePerHour") : 0));
		JsonObject o = new JsonObject();
		o.addProperty("timeCost", time);
		o.addProperty("kmCost", kms);
		o.addProperty("fees", fees);
		o.addProperty("total", round(time + kms + fees));
		o.addProperty("kmInklusive", inclusive);
		o.addProperty("exclTax", false);
		return o;
	    }
	}
	return null;
    }

    // ----- requests and offers

    private Reply request(JsonObject user, JsonObject b) {
	if (b.has("reservationId")) {
	    reservation(user, i(b, "reservationId"), true);
	} else {
	    customer(user, i(b, "customerId"));
	}
	JsonObject r = b.deepCopy();
	r.addProperty("id", ++nextId);
	r.add("user", user.get("id"));
	requests.put(nextId, r);
	return created("ReservationRequests/" + nextId);
    }

    /** An offer per free candidate car (per category when the booking type books by class), with check results. */
    private JsonObject offers(JsonObject user, Integer requestId) {
	JsonObject req = requests.get(requestId);
	if (req == null || i(req, "user") != i(user, "id")) {
	    throw new Fail(404, -10205012, "No such request");
	}
	JsonObject res = req.has("reservationId") ? reservation(user, i(req, "reservationId"), true) : null;
	long now = System.currentTimeMillis();
	Long from = date(req, "from"), until = date(req, "until");
	if (res != null) {
	    from = from != null ? from : l(res, "from");
	    until = until != null ? until : l(res, "until");
	} else if (from == null || until == null) {
	    from = floor(now);
	    until = -floor(-(now + handsOn()));
	}
	JsonObject type = find("bookingTypes", res != null ? i(res, "reservationType") : i(req, "reservationType"));
	boolean byClass = res == null && type != null && type.get("classbooked").getAsBoolean();
	Map<String, String> checks = checks(from, until, res, now);
	Set<JsonElement> classes = new HashSet<>();
	JsonArray out = new JsonArray();
	for (JsonElement e : data.getAsJsonArray("cars")) {
	    JsonObject car = e.getAsJsonObject();
	    boolean match = res != null ? i(car, "id") == i(res, "itemId")
		    : matches(req, "itemId", car, "id") && matches(req, "locationId", car, "locationId")
			    && matches(req, "categoryId", car, "categoryId") && matches(req, "kindId", car, "kindId");
	    if (match && isFree(car, from, until, res != null ? i(res, "id") : -1) && (!byClass || classes.add(car.get("categoryId")))) {
		JsonObject o = new JsonObject(), station = find("stations", i(car, "locationId"));
		o.addProperty("id", ++nextId);
		o.addProperty("classbooked", byClass);
		o.add("category", find("categories", i(car, "categoryId")));
		o.add("item", item(car));
		o.add("location", location(station));
		o.add("city", find("cities", i(station, "cityId")));
		times(o, from, until);
		JsonObject cr = new JsonObject();
		checks.forEach(cr::addProperty);
		o.add("checkResult", cr);
		JsonObject meta = new JsonObject();
		meta.add("offer", o);
		meta.add("request", req);
		meta.add("itemId", car.get("id"));
		meta.addProperty("from", from);
		meta.addProperty("until", until);
		offers.put(nextId, meta);
		out.add(o);
	    }
	}
	if (out.size() == 0) {
	    throw new Fail(409, -10205012, "No item available");
	}
	return page(out, null, null);
    }

    private static boolean matches(JsonObject req, String key, JsonObject car, String carKey) {
	return !req.has(key) || req.get(key).isJsonNull() || i(req, key) == i(car, carKey);
    }

    /** Start, length and (for a change) state checks; summary is the worst. */
    private Map<String, String> checks(long from, long until, JsonObject res, long now) {
	JsonObject rules = data.getAsJsonObject("rules");
	Map<String, String> c = new java.util.LinkedHashMap<>();
	long len = until - from, min = 60000L;
	boolean startMoved = res == null || l(res, "from") != from;
	c.put("beginMinimum", startMoved && from < floor(now) ? "NotOk" : "Ok");
	c.put("beginMaximum", from > now + i(rules, "maxDaysAhead") * 1440 * min ? "NotOk" : "Ok");
	c.put("durationMinimum", len < i(rules, "minDurationMinutes") * min ? "NotOk" : "Ok");
	c.put("durationMaximum", len > i(rules, "maxDurationMinutes") * min ? "NotOk"
		: len > i(rules, "warnDurationMinutes") * min ? "Warning" : "Ok");
	if (res != null) {
	    c.put("changeReservationData", now >= l(res, "until") && !res.get("open").getAsBoolean() ? "NotOk" : "Ok");
	    c.put("changeStopDatebackAfterEnd", until < now && until < l(res, "until") ? "NotOk" : "Ok");
	}
	String worst = "Ok";
	for (String v : c.values()) {
	    worst = Arrays.asList(ORDER).indexOf(v) > Arrays.asList(ORDER).indexOf(worst) ? v : worst;
	}
	c.put("summary", worst);
	return c;
    }

    /** The user's offer with its meta data. */
    private JsonObject offer(JsonObject user, JsonObject b) {
	JsonObject meta = b.has("offerId") ? offers.get(i(b, "offerId")) : null;
	if (meta == null || i(meta.getAsJsonObject("request"), "user") != i(user, "id")) {
	    throw new Fail(404, -10205012, "No such offer");
	}
	String summary = s(meta.getAsJsonObject("offer").getAsJsonObject("checkResult"), "summary");
	if (summary.equals("NotOk")) {
	    throw new Fail(409, -10205105, "Check results not OK");
	}
	if (summary.equals("Warning") && blank(b, "callcenterComment")) {
	    throw new Fail(409, -10205053, "Call-centre comment missing");
	}
	return meta;
    }

    // ----- reservations

    private JsonObject newReservation(int id, int customerId, int itemId, int type) {
	JsonObject r = new JsonObject();
	r.addProperty("id", id);
	r.addProperty("customerId", customerId);
	r.addProperty("itemId", itemId);
	r.addProperty("reservationType", type);
	r.addProperty("reservationState", "New");
	r.addProperty("open", false);
	r.addProperty("used", false);
	r.add("driverId", find("customers", customerId).get("mainDriverId"));
	r.addProperty("availableForRideSharing", false);
	r.addProperty("destination", "");
	r.addProperty("externalRemark", "");
	r.addProperty("insuranceType", "NoInsurance");
	r.add("customFieldValues", new JsonObject());
	r.add("swipes", new JsonArray());
	r.add("answers", new JsonObject());
	return r;
    }

    /** The user's reservation; active=true refuses cancelled ones. */
    private JsonObject reservation(JsonObject user, Integer id, boolean active) {
	for (JsonObject r : reservations) {
	    if (id != null && i(r, "id") == id && !(active && s(r, "reservationState").equals("Cancelled"))) {
		customer(user, i(r, "customerId"));
		return r;
	    }
	}
	throw new Fail(404, -10205012, "No such reservation " + id);
    }

    private JsonObject reservations(JsonObject user, Integer customerId, Integer limit, Integer offset) {
	if (customerId != null) {
	    customer(user, customerId);
	}
	List<JsonObject> l = new ArrayList<>();
	for (JsonObject r : reservations) {
	    if ((customerId == null ? user.getAsJsonArray("customers").contains(r.get("customerId")) : i(r, "customerId") == customerId)
		    && !s(r, "reservationState").equals("Cancelled")) {
		l.add(r);
	    }
	}
	l.sort((a, b) -> a.get("from").equals(b.get("from")) ? i(b, "id") - i(a, "id") : Long.compare(l(b, "from"), l(a, "from")));
	JsonArray out = new JsonArray();
	l.forEach(r -> out.add(render(r)));
	return page(out, limit, offset);
    }

    private Reply book(JsonObject user, JsonObject b) {
	JsonObject meta = offer(user, b), req = meta.getAsJsonObject("request");
	if (meta.has("booked")) {
	    return created("Reservations/" + i(meta, "booked"));
	}
	String rule = s(data.getAsJsonObject("provider").getAsJsonObject("reservationDetails"), "ridesharingDestinationFieldBehaviour");
	if (req.has("reservationId")) {
	    throw new Fail(409, -10205012, "Offer is for a change");
	}
	if (rule.endsWith("Mandatory") && blank(b, "destination")) {
	    throw new Fail(409, -10205106, "Destination missing");
	}
	JsonObject car = find("cars", i(meta, "itemId"));
	if (!isFree(car, l(meta, "from"), l(meta, "until"), -1)) {
	    throw new Fail(409, -10205012, "Item no longer available");
	}
	JsonObject r = newReservation(++nextId, i(req, "customerId"), i(car, "id"), i(req, "reservationType"));
	r.add("from", meta.get("from"));
	r.add("until", meta.get("until"));
	apply(user, r, b);
	reservations.add(r);
	meta.addProperty("booked", nextId);
	return created("Reservations/" + nextId);
    }

    private Reply change(JsonObject user, JsonObject r, JsonObject b) {
	JsonObject meta = offer(user, b), req = meta.getAsJsonObject("request");
	if (!req.has("reservationId") || i(req, "reservationId") != i(r, "id")) {
	    throw new Fail(409, -10205012, "Offer is not for this reservation");
	}
	if (l(meta, "until") <= l(meta, "from")) {
	    throw new Fail(409, -10205032, "End before start");
	}
	if (r.get("used").getAsBoolean() && b.has("insuranceType") && !b.get("insuranceType").equals(r.get("insuranceType"))) {
	    throw new Fail(409, -10205104, "Insurance cannot be changed after the trip has begun");
	}
	if (!isFree(find("cars", i(r, "itemId")), l(meta, "from"), l(meta, "until"), i(r, "id"))) {
	    throw new Fail(409, -10205012, "Item no longer available");
	}
	r.add("from", meta.get("from"));
	r.add("until", meta.get("until"));
	r.addProperty("reservationState", "Changed");
	apply(user, r, b);
	return Reply.empty();
    }

    private void apply(JsonObject user, JsonObject r, JsonObject b) {
	for (String k : new String[] { "availableForRideSharing", "destination", "externalRemark", "insuranceType", "customFieldValues",
		"callcenterComment" }) {
	    if (b.has(k) && !b.get(k).isJsonNull()) {
		r.add(k, b.get(k));
	    }
	}
	if (b.has("driver") && b.get("driver").isJsonObject() && b.getAsJsonObject("driver").has("id")) {
	    JsonElement d = b.getAsJsonObject("driver").get("id");
	    if (!driver(r, d.getAsInt()).has("id")) {
		throw new Fail(409, -10205012, "No such driver");
	    }
	    r.add("driverId", d);
	}
    }

    private Reply revoke(JsonObject r, String comment) {
	long now = System.currentTimeMillis();
	if (r.get("used").getAsBoolean() || now >= l(r, "until")) {
	    throw new Fail(409, -10205033, "Reservation can no longer be revoked");
	}
	if (l(r, "from") - now < i(data.getAsJsonObject("rules"), "revokeCommentWithinMinutes") * 60000L && comment == null) {
	    throw new Fail(409, -10205053, "Call-centre comment missing");
	}
	r.addProperty("reservationState", "Cancelled");
	r.addProperty("revokeComment", comment);
	return Reply.empty();
    }

    private JsonObject render(JsonObject r) {
	long now = System.currentTimeMillis(), until = l(r, "until");
	boolean ff = freeFloating(), open = r.get("open").getAsBoolean(), used = r.get("used").getAsBoolean();
	if (ff && open) {
	    until = Math.max(until, -floor(-now) + unit());
	}
	JsonObject car = find("cars", i(r, "itemId")), station = find("stations", i(car, "locationId")), o = new JsonObject();
	for (String k : new String[] { "id", "customerId", "reservationType", "reservationState" }) {
	    o.add(k, r.get(k));
	}
	o.addProperty("usageState", !used ? now < until ? "NotInUseYet" : "HasNeverBeenUsedAndUsageTimeIsOver"
		: open ? now < until ? "CurrentlyInUse" : "CurrentlyInUseAndDelayed"
			: now < until ? "CurrentlyNotUsedButHasAlreadyBeenUsedBefore" : "HasBeenUsedAndUsageIsEnded");
	times(o, l(r, "from"), until);
	o.add("item", item(car));
	o.add("location", location(station));
	o.add("city", find("cities", i(station, "cityId")));
	o.add("driver", driver(r, i(r, "driverId")));
	for (String k : new String[] { "availableForRideSharing", "destination", "externalRemark", "insuranceType", "customFieldValues" }) {
	    o.add(k, r.get(k));
	}
	if (used && !open && now >= until) {
	    o.add("actualPrice", estimate(i(car, "categoryId"), l(r, "from"), until, 0, !s(r, "insuranceType").equals("NoInsurance")).get("total"));
	}
	JsonObject dc = new JsonObject();
	dc.add("deviceId", car.get("deviceId"));
	dc.add("supportedVscActions", car.has("vscActions") ? car.get("vscActions") : new JsonArray());
	dc.addProperty("canUnlockSmartcard", false);
	o.add("deviceCapabilities", dc);
	return o;
    }

    private JsonObject driver(JsonObject r, int driverId) {
	for (JsonElement e : find("customers", i(r, "customerId")).getAsJsonArray("drivers")) {
	    if (i(e.getAsJsonObject(), "id") == driverId) {
		return e.getAsJsonObject();
	    }
	}
	return new JsonObject();
    }

    /** Free when no active reservation other than except overlaps [from, until); an open one lasts at least until now. */
    private boolean isFree(JsonObject car, long from, long until, int except) {
	long now = System.currentTimeMillis();
	for (JsonObject r : reservations) {
	    long end = r.get("open").getAsBoolean() ? Math.max(l(r, "until"), now) : l(r, "until");
	    if (i(r, "itemId") == i(car, "id") && i(r, "id") != except && !s(r, "reservationState").equals("Cancelled")
		    && l(r, "from") < until && from < end) {
		return false;
	    }
	}
	return true;
    }

    // ----- card swipes and questions

    private Reply swipe(JsonObject user, JsonObject b) {
	JsonObject r = reservation(user, i(b, "reservationId"), true), car = find("cars", i(r, "itemId"));
	if (!user.get("hasVirtualCardSwipeRight").getAsBoolean() || i(car, "deviceId") == 0) {
	    throw new Fail(409, -10300100, "No device found or item inactive");
	}
	long now = System.currentTimeMillis();
	String action = b.has("vscAction") ? s(b, "vscAction") : "Default";
	boolean open = action.equals("OnlyOpen") || action.equals("Default") && !r.get("open").getAsBoolean();
	if (open) {
	    long lead = i(data.getAsJsonObject("rules"), "swipeLeadMinutes") * 60000L;
	    if (now < l(r, "from") - lead || now >= l(r, "until") && !r.get("open").getAsBoolean()) {
		throw new Fail(409, -10300100, "Outside the usage window");
	    }
	    if (freeFloating() && !r.get("used").getAsBoolean()) {
		r.addProperty("from", floor(now));
	    }
	    r.addProperty("used", true);
	} else if (r.get("open").getAsBoolean() && freeFloating()) {
	    r.addProperty("until", Math.max(l(r, "from"), floor(now)));
	}
	r.addProperty("open", open);
	JsonObject sw = new JsonObject();
	sw.addProperty("action", open ? "open" : "close");
	sw.add("vscAction", b.get("vscAction"));
	sw.addProperty("at", utc(now));
	r.getAsJsonArray("swipes").add(sw);
	return Reply.empty();
    }

    /** The questions for the reservation's car category, in the locale's language. */
    private JsonArray questions(JsonObject r, String lang) {
	JsonElement category = find("cars", i(r, "itemId")).get("categoryId");
	JsonArray out = new JsonArray();
	for (JsonElement e : data.getAsJsonArray("questions")) {
	    JsonObject q = e.getAsJsonObject().deepCopy();
	    if (!q.has("categoryIds") || q.getAsJsonArray("categoryIds").contains(category)) {
		q.remove("categoryIds");
		out.add(localise(q, lang));
	    }
	}
	return out;
    }

    private Reply answer(JsonObject user, JsonObject b) {
	JsonObject r = reservation(user, i(b, "reservationId"), true);
	int answer = i(b, "answer");
	for (JsonElement e : questions(r, "en")) {
	    JsonObject q = e.getAsJsonObject();
	    if (i(q, "number") == i(b, "questionNo")) {
		if (s(q, "allowedAnswerOption").equals("YesNo") ? answer != 10 && answer != 12
			: !q.getAsJsonArray("allowedAnswerDigits").contains(new JsonPrimitive(answer))) {
		    throw new Fail(400, -1, "Answer not allowed");
		}
		r.getAsJsonObject("answers").addProperty(String.valueOf(i(q, "number")), answer);
		return Reply.empty();
	    }
	}
	throw new Fail(404, -10205012, "No such question");
    }

    // ----- helpers

    JsonObject find(String list, int id) {
	for (JsonElement e : data.getAsJsonArray(list)) {
	    if (i(e.getAsJsonObject(), "id") == id) {
		return e.getAsJsonObject();
	    }
	}
	return null;
    }

    private JsonObject item(JsonObject car) {
	JsonObject o = new JsonObject();
	for (String k : new String[] { "id", "name", "licencePlate", "remark", "fuelLevel", "locationId", "categoryId", "kindId" }) {
	    o.add(k, car.get(k));
	}
	o.add("cityId", find("stations", i(car, "locationId")).get("cityId"));
	if (freeFloating()) {
	    o.add("latestTripEndPosition", car.get("position"));
	}
	return o;
    }

    private static JsonObject location(JsonObject station) {
	JsonObject o = new JsonObject();
	for (String k : new String[] { "id", "name", "remark", "position" }) {
	    o.add(k, station.get(k));
	}
	return o;
    }

    private static void times(JsonObject o, long from, long until) {
	o.addProperty("from", local(from));
	o.addProperty("until", local(until));
	o.addProperty("fromUtc", utc(from));
	o.addProperty("untilUtc", utc(until));
    }

    private Reply created(String path) {
	return new Reply(201, "application/json; charset=utf-8", new byte[0]).with("Location", base + path);
    }

    private static JsonObject page(JsonArray all, Integer limit, Integer offset) {
	JsonObject o = new JsonObject();
	JsonArray l = new JsonArray();
	int from = offset == null ? 0 : Math.min(offset, all.size());
	for (int k = from; k < all.size() && (limit == null || k < from + limit); k++) {
	    l.add(all.get(k));
	}
	o.addProperty("limit", limit);
	o.addProperty("offset", offset);
	o.addProperty("maxCount", all.size());
	o.add("listData", l);
	return o;
    }

    /** Replaces every {"de":..,"en":..} object by its text in lang (English otherwise). */
    static JsonElement localise(JsonElement e, String lang) {
	if (e.isJsonObject() && e.getAsJsonObject().has("en") && e.getAsJsonObject().get("en").isJsonPrimitive()) {
	    JsonObject o = e.getAsJsonObject();
	    return o.has(lang) ? o.get(lang) : o.get("en");
	} else if (e.isJsonObject()) {
	    JsonObject o = new JsonObject();
	    e.getAsJsonObject().entrySet().forEach(x -> o.add(x.getKey(), localise(x.getValue(), lang)));
	    return o;
	} else if (e.isJsonArray()) {
	    JsonArray a = new JsonArray();
	    e.getAsJsonArray().forEach(x -> a.add(localise(x, lang)));
	    return a;
	}
	return e;
    }

    private static String lang(Map<String, String> q) {
	return q.getOrDefault("locale", "en").split("[_-]")[0].toLowerCase();
    }

    private boolean freeFloating() {
	return s(data.getAsJsonObject("provider"), "freeFloatingMode").equals("FreeFloatingOnly");
    }

    private long unit() {
	return i(data.getAsJsonObject("provider").getAsJsonObject("reservationParameter"), "minutesPerUnit") * 60000L;
    }

    private long handsOn() {
	return i(data.getAsJsonObject("provider").getAsJsonObject("reservationParameter"), "handsOnTimeInMinutes") * 60000L;
    }

    private long floor(long t) {
	return t - Math.floorMod(t, unit());
    }

    private static String local(long t) {
	return LocalDateTime.ofInstant(Instant.ofEpochMilli(t), ZoneId.systemDefault()).format(FORMAT);
    }

    private static String utc(long t) {
	return LocalDateTime.ofInstant(Instant.ofEpochMilli(t), ZoneOffset.UTC).format(FORMAT) + "Z";
    }

    /** A date parameter: local wall-clock time, or with Z/offset, or epoch ms; null when absent. */
    private static Long date(Map<String, String> q, String k) {
	String v = q.get(k);
	if (v == null) {
	    return null;
	} else if (v.matches("-?\\d+")) {
	    return Long.parseLong(v);
	} else if (v.matches(".*(Z|[+-]\\d\\d:\\d\\d)")) {
	    return OffsetDateTime.parse(v).toInstant().toEpochMilli();
	}
	return LocalDateTime.parse(v).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static Long date(JsonObject o, String k) {
	Map<String, String> m = new HashMap<>();
	if (o.has(k) && !o.get(k).isJsonNull()) {
	    m.put(k, o.get(k).getAsString());
	}
	return date(m, k);
    }

    private static long need(Long v) {
	if (v == null) {
	    throw new Fail(400, -1, "Parameter missing");
	}
	return v;
    }

    private static Integer num(Map<String, String> q, String k) {
	return q.containsKey(k) ? Integer.valueOf(q.get(k)) : null;
    }

    private static boolean blank(JsonObject o, String k) {
	return !o.has(k) || o.get(k).isJsonNull() || o.get(k).getAsString().trim().isEmpty();
    }

    private static int i(JsonObject o, String k) {
	JsonElement e = o.get(k);
	if (e == null || e instanceof JsonNull) {
	    throw new Fail(400, -1, k + " missing");
	}
	return e.getAsInt();
    }

    private static long l(JsonObject o, String k) {
	return o.get(k).getAsLong();
    }

    private static double d(JsonObject o, String k) {
	return o.get(k).getAsDouble();
    }

    private static String s(JsonObject o, String k) {
	return o.get(k).getAsString();
    }

    private static double round(double v) {
	return Math.round(v * 100) / 100.0;
    }
}
