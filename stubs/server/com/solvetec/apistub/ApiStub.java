/*
 * Unlike Google's geocoder, which resolves any address or coordinate worldwide, the geocoding here
 * can only answer with an address already held in the in-memory data, and it gives at most one
 * result.
 */
package com.solvetec.apistub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * A small working replacement for the app's web API (the "MobileApi" answering on contacts.example and
 * the other *.example hosts) and for Google's geocoder (maps.google.com), neither of which can be had
 * here. It keeps users, cards, contacts, events, registrations, exchange offers and uploaded photos in
 * memory, starts from seed.json, and answers each call by doing the work on that data. The API is
 * served over HTTPS on 127.0.0.1:443, the geocoder over HTTP on 127.0.0.1:80; stubs/hosts points the
 * host names at this machine. The certificate, made at start with keytool, names those hosts, and
 * this JVM's default SSLContext trusts it, as a test phone would have it installed.
 */
public final class ApiStub {

    private static final String DATE = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String JSON = "application/json; charset=utf-8";
    private static final String PASS = "apistub";
    private static final long OFFER_LIFE = 10 * 60 * 1000L;
    private static final double OFFER_RADIUS = 1000;
    private static final Gson GSON = new Gson();

    private static boolean started;
    /** Non-null only in the copy of this class that bound the ports (and so holds the data). */
    private static HttpsServer api;
    private static Data data;

    private ApiStub() {
    }

    /**
     * Brings up the API and the geocoder once per JVM. If the port is already bound (another class
     * loader's copy started it), the stand-in is taken as running.
     */
    public static synchronized void start() {
        if (started) {
            return;
        }
        try {
            HttpsServer https;
            try {
                https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            } catch (BindException e) {
                started = true;
                return;
            }
            System.setProperty("java.awt.headless", "true");
            ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "apistub");
                t.setDaemon(true);
                return t;
            });
            load();
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", ApiStub::handleApi);
            https.setExecutor(pool);
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
            http.createContext("/", ApiStub::handleGeo);
            http.setExecutor(pool);
            https.start();
            http.start();
            api = https;
            started = true;
        } catch (Exception e) {
            throw new IllegalStateException("API stand-in could not start", e);
        }
    }

    /** Puts the in-memory data back to the seed (through the running server if another copy holds it). */
    public static void reset() {
        start();
        if (api != null) {
            load();
            return;
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/stub/reset").openConnection();
            c.setRequestMethod("POST");
            if (c.getResponseCode() != 200) {
                throw new IOException("reset answered " + c.getResponseCode());
            }
            c.getInputStream().close();
        } catch (IOException e) {
            throw new IllegalStateException("API stand-in could not be reset", e);
        }
    }

    // ---------------------------------------------------------------- data

    static class User {
        int id;
        int provider;
        String token;
        String name;
        List<Integer> friends = new ArrayList<>();
        String pushToken;
    }

    static class Field {
        String id;
        int type;
        String value;
    }

    static class Addr {
        String id;
        String address;
        String code;
        double lat;
        double lng;
    }

    static class Card {
        String id;
        List<Integer> owners = new ArrayList<>();
        String link;
        String token;
        boolean sponsored;
        boolean deleted;
        long modified;
        String file;
        List<Field> fields = new ArrayList<>();
        List<Addr> addresses = new ArrayList<>();
    }

    static class Contact {
        String id;
        int owner;
        String card;
        long added;
        long modified;
        String place;
        String comments;
        boolean cardDeleted;
    }

    static class Event {
        String id;
        String name;
        String link;
        String description;
        Addr address;
        String phone;
        String web;
        String email;
        long created;
        long edited;
        long start;
        long end;
        int owner;
        boolean sponsored;
        long sponsoredAt;
    }

    static class Registration {
        String event;
        int user;
        String card;
        boolean checkedIn;
        boolean shared;
    }

    static class Offer {
        String card;
        double lat;
        double lng;
        long at;
    }

    static class Mail {
        String card;
        String contact;
        String email;
    }

    /** All the stand-in knows; seed.json has the same shape, its times in minutes from load. */
    static class Data {
        List<User> users = new ArrayList<>();
        List<Card> cards = new ArrayList<>();
        List<Contact> contacts = new ArrayList<>();
        List<Event> events = new ArrayList<>();
        List<Registration> registrations = new ArrayList<>();
        List<Offer> offers = new ArrayList<>();
        List<Addr> places = new ArrayList<>();
        List<Mail> mails = new ArrayList<>();
        Map<String, byte[]> photos = new HashMap<>();
    }

    private static synchronized void load() {
        try (InputStream in = ApiStub.class.getResourceAsStream("/seed.json")) {
            Data d = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
            long now = System.currentTimeMillis();
            for (Card c : d.cards) {
                c.modified = now + c.modified * 60000;
                c.file = c.link + ".png";
                for (int i = 0; i < c.fields.size(); i++) {
                    c.fields.get(i).id = c.id + "-f" + (i + 1);
                }
                for (int i = 0; i < c.addresses.size(); i++) {
                    c.addresses.get(i).id = c.id + "-a" + (i + 1);
                }
            }
            for (Contact c : d.contacts) {
                c.added = now + c.added * 60000;
                c.modified = c.added;
            }
            for (Event e : d.events) {
                e.start = now + e.start * 60000;
                e.end = now + e.end * 60000;
                e.created = now;
                e.edited = now;
                e.sponsoredAt = e.sponsored ? now : 0;
            }
            for (Offer o : d.offers) {
                o.at = now + o.at * 60000;
            }
            d.mails = new ArrayList<>();
            d.photos = new HashMap<>();
            data = d;
        } catch (IOException e) {
            throw new IllegalStateException("seed.json could not be read", e);
        }
    }

    // ---------------------------------------------------------------- HTTP

    /** An answer other than 200, thrown from deep inside a call. */
    private static final class Status extends RuntimeException {
        final int code;

        Status(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static void handleApi(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            String lower = path.toLowerCase(Locale.ROOT);
            if (lower.startsWith("/api/mobileapi/")) {
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String answer;
                synchronized (ApiStub.class) {
                    answer = call(lower.substring("/api/mobileapi/".length()), q, body,
                            ex.getRequestHeaders().getFirst("Authorization"));
                }
                send(ex, 200, JSON, answer.getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] img = image(path);
                if (img == null) {
                    throw new Status(404, "Not found");
                }
                send(ex, 200, img[0] == (byte) 0x89 ? "image/png" : "image/jpeg", img);
            }
        } catch (Status s) {
            send(ex, s.code, "text/plain", s.getMessage().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void handleGeo(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/").toLowerCase(Locale.ROOT);
            // Google's geocoding service has no such path. reset() posts here when another class
            // loader's copy of this class holds the port and the data.
            if (path.equals("/stub/reset")) {
                load();
                send(ex, 200, JSON, "true".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/maps/api/geocode/json")) {
                String answer;
                synchronized (ApiStub.class) {
                    answer = geocode(query(ex.getRequestURI().getRawQuery()));
                }
                send(ex, 200, JSON, answer.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Query parameters, names lower-cased, values URL-decoded; a name without "=" is skipped. */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) {
            return q;
        }
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8).toLowerCase(Locale.ROOT),
                        URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static SSLContext sslContext() throws Exception {
        File dir = Files.createTempDirectory("apistub").toFile();
        File store = new File(dir, "stub.p12");
        dir.deleteOnExit();
        store.deleteOnExit();
        File keytool = new File(System.getProperty("java.home"), "bin/keytool");
        // The certificate names each host that stubs/hosts points here.
        List<String> names = new ArrayList<>();
        for (String line : Files.readAllLines(new File(System.getProperty("jdk.net.hosts.file")).toPath())) {
            names.add("dns:" + line.trim().split("\\s+")[1]);
        }
        Process p = new ProcessBuilder(keytool.exists() ? keytool.getPath() : "keytool", "-genkeypair",
                "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=contacts.example", "-ext", "SAN=" + String.join(",", names),
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", PASS, "-keypass", PASS)
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + out);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS.toCharArray());
        // TLS from whichever provider comes first (Conscrypt under Robolectric). One engine is made
        // now so the JDK's TLS classes, if they are the ones used, set up before Robolectric puts
        // Conscrypt first (they can't set up after that).
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        ctx.createSSLEngine();
        // The app's HTTPS (HttpsURLConnection's default factory) trusts this certificate.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(client);
        return ctx;
    }

    // ---------------------------------------------------------------- API calls

    private static String call(String name, Map<String, String> q, String body, String auth) {
        int id = identify(auth);
        if (name.equals("getuserid")) {
            return String.valueOf(id);
        }
        if (name.equals("registeruser")) {
            return String.valueOf(register(q.get("providertype"), q.get("accesstoken")));
        }
        User me = user(id);
        if (me == null) {
            throw new Status(401, "Unknown user");
        }
        sameUser(me, q.get("userid"));
        long now = System.currentTimeMillis();
        switch (name) {
            case "registerdevice":
                me.pushToken = q.get("token");
                return "true";
            case "getmycontacts": {
                sameUser(me, q.get("id"));
                JsonArray a = new JsonArray();
                for (Contact c : data.contacts) {
                    if (c.owner == me.id) {
                        a.add(contactJson(c));
                    }
                }
                return a.toString();
            }
            case "getmycards":
                sameUser(me, q.get("id"));
                return cardsJson(ownCards(me.id)).toString();
            case "getcardid": {
                Card c = byLink(q.get("link"));
                return c == null ? "null" : str(c.id);
            }
            case "addcontact": {
                Card c = card(q.get("cardid"));
                return c == null ? "null" : str(addContact(me, c, q.get("comments"), q.get("place")).id);
            }
            case "addcontactfromlink": {
                Card c = byLink(q.get("link"));
                return c == null ? "null" : str(addContact(me, c, q.get("comments"), q.get("place")).id);
            }
            case "addcontactfromimage": {
                JsonObject b = json(body);
                Card c = photoCard(b);
                return str(addContact(me, c, text(b, "Comments"), null).id);
            }
            case "addmycardfromimage": {
                Card c = photoCard(json(body));
                c.owners.add(me.id);
                return str(c.id);
            }
            case "publishvcard": {
                JsonObject b = json(body);
                Card c = newCard();
                c.file = c.link + ".png";
                saveFields(c, b.getAsJsonArray("FieldList"));
                if (b.has("AddressList")) {
                    for (JsonElement e : b.getAsJsonArray("AddressList")) {
                        JsonObject o = e.getAsJsonObject();
                        c.addresses.add(addr(text(o, "Address"), text(o, "Code"), num(o, "Lat"), num(o, "Long")));
                    }
                }
                return str(addContact(me, c, text(b, "Comments"), text(b, "Place")).id);
            }
            case "deletecontact":
                return String.valueOf(data.contacts.removeIf(c -> c.owner == me.id && c.id.equals(q.get("id"))));
            case "setcontactcomment":
                for (Contact c : data.contacts) {
                    if (c.owner == me.id && c.id.equals(q.get("contactid"))) {
                        c.comments = q.get("comments");
                        c.modified = touch(c.modified);
                        return "true";
                    }
                }
                return "false";
            case "addcardwithcardtoken":
                for (Card c : data.cards) {
                    if (!c.deleted && c.token != null && c.token.equals(trim(q.get("cardtoken")))) {
                        if (!c.owners.contains(me.id)) {
                            c.owners.add(me.id);
                        }
                        return str(c.id);
                    }
                }
                return "null";
            case "deletecard": {
                Card c = own(me, q.get("id"));
                c.owners.remove(Integer.valueOf(me.id));
                if (c.owners.isEmpty()) {
                    c.deleted = true;
                    for (Contact k : data.contacts) {
                        if (k.card.equals(c.id)) {
                            k.cardDeleted = true;
                            k.modified = touch(k.modified);
                        }
                    }
                }
                return "true";
            }
            case "savefields": {
                JsonObject b = json(body);
                Card c = own(me, text(b, "CardID"));
                saveFields(c, b.getAsJsonArray("FieldList"));
                c.modified = touch(c.modified);
                return "true";
            }
            case "deletefields": {
                JsonObject b = json(body);
                Card c = own(me, text(b, "CardID"));
                Set<String> ids = new LinkedHashSet<>();
                if (b.has("FieldIds")) {
                    for (JsonElement e : b.getAsJsonArray("FieldIds")) {
                        ids.add(e.getAsString());
                    }
                }
                c.fields.removeIf(f -> ids.contains(f.id));
                c.modified = touch(c.modified);
                return "true";
            }
            case "addcardaddress": {
                Card c = own(me, q.get("cardid"));
                Addr a = addr(q.get("address"), q.get("code"), dbl(q.get("lat")), dbl(q.get("long")));
                c.addresses.add(a);
                c.modified = touch(c.modified);
                return str(a.id);
            }
            case "updateaddress": {
                Card c = own(me, q.get("cardid"));
                for (Addr a : c.addresses) {
                    if (a.id.equals(q.get("addressid"))) {
                        a.address = q.get("address");
                        a.code = q.get("code");
                        a.lat = dbl(q.get("lat"));
                        a.lng = dbl(q.get("long"));
                        c.modified = touch(c.modified);
                        return "true";
                    }
                }
                return "false";
            }
            case "deletecardaddress":
                for (Card c : ownCards(me.id)) {
                    if (c.addresses.removeIf(a -> a.id.equals(q.get("addressid")))) {
                        c.modified = touch(c.modified);
                        return "true";
                    }
                }
                return "false";
            case "getfullcardhistory": {
                JsonArray a = new JsonArray();
                Card c = byLink(q.get("link"));
                for (Contact k : data.contacts) {
                    if (c != null && k.card.equals(c.id)) {
                        User holder = user(k.owner);
                        JsonObject o = new JsonObject();
                        o.addProperty("DisplayName", holder == null ? "" : holder.name);
                        o.addProperty("DateTaken", date(k.added));
                        o.add("Cards", cardsJson(ownCards(k.owner)));
                        a.add(o);
                    }
                }
                return a.toString();
            }
            case "getfriends": {
                JsonArray a = new JsonArray();
                for (int f : me.friends) {
                    User friend = user(f);
                    if (friend != null) {
                        JsonObject o = new JsonObject();
                        o.addProperty("DisplayName", friend.name);
                        o.add("Cards", cardsJson(ownCards(f)));
                        a.add(o);
                    }
                }
                return a.toString();
            }
            case "getpopularcards": {
                // Published cards only: those made from a contact's photo or vCard have no owner.
                List<Card> popular = new ArrayList<>();
                Map<Card, Integer> counts = new HashMap<>();
                for (Card c : data.cards) {
                    Set<Integer> holders = new LinkedHashSet<>();
                    for (Contact k : data.contacts) {
                        if (k.card.equals(c.id)) {
                            holders.add(k.owner);
                        }
                    }
                    if (!c.deleted && !c.owners.isEmpty() && !holders.isEmpty()) {
                        popular.add(c);
                        counts.put(c, holders.size());
                    }
                }
                popular.sort((x, y) -> counts.get(y) - counts.get(x));
                JsonArray a = new JsonArray();
                for (Card c : popular) {
                    JsonObject o = new JsonObject();
                    o.add("Card", cardJson(c));
                    o.addProperty("Count", counts.get(c));
                    a.add(o);
                }
                return a.toString();
            }
            case "getsponsoredcards": {
                JsonArray a = new JsonArray();
                for (Card c : data.cards) {
                    if (c.sponsored && !c.deleted) {
                        JsonObject o = new JsonObject();
                        o.add("Card", cardJson(c));
                        a.add(o);
                    }
                }
                return a.toString();
            }
            case "sponsorcard": {
                Card c = card(q.get("cardid"));
                if (c == null) {
                    return "false";
                }
                c.sponsored = true;
                return "true";
            }
            case "sponsorevent": {
                Event e = event(q.get("eventid"));
                if (e == null) {
                    return "false";
                }
                e.sponsored = true;
                e.sponsoredAt = now;
                e.edited = touch(e.edited);
                return "true";
            }
            case "getevents": {
                JsonArray a = new JsonArray();
                for (Event e : data.events) {
                    a.add(eventJson(e, me));
                }
                return a.toString();
            }
            case "getmyregisteredevents": {
                JsonArray a = new JsonArray();
                for (Registration r : data.registrations) {
                    Event e = event(r.event);
                    if (r.user == me.id && e != null) {
                        a.add(e.link);
                    }
                }
                return a.toString();
            }
            case "preregisterforevent": {
                Event e = event(q.get("eventid"));
                if (e == null) {
                    return "false";
                }
                Registration r = registration(me, e.id);
                if (r == null) {
                    r = new Registration();
                    r.event = e.id;
                    r.user = me.id;
                    data.registrations.add(r);
                }
                Card c = card(q.get("cardid"));
                r.card = c == null ? null : c.id;
                return "true";
            }
            case "cancelpreregistrationforevent":
                return String.valueOf(data.registrations.removeIf(
                        r -> r.user == me.id && r.event.equals(q.get("eventid"))));
            case "confirmpreregistration":
            case "confirmpreregistrationcard": {
                Registration r = registration(me, q.get("eventid"));
                if (r == null) {
                    return "false";
                }
                r.checkedIn = true;
                if (name.equals("confirmpreregistrationcard")) {
                    r.shared = true;
                    List<Card> mine = ownCards(me.id);
                    if (card(r.card) == null && !mine.isEmpty()) {
                        r.card = mine.get(0).id;
                    }
                }
                return "true";
            }
            case "geteventcards": {
                List<Card> shared = new ArrayList<>();
                for (Registration r : data.registrations) {
                    Card c = card(r.card);
                    if (r.event.equals(q.get("eventid")) && r.checkedIn && r.shared && c != null
                            && !shared.contains(c)) {
                        shared.add(c);
                    }
                }
                return cardsJson(shared).toString();
            }
            case "addcardtogeoexchange": {
                Card c = card(q.get("cardid"));
                if (c == null) {
                    return "false";
                }
                data.offers.removeIf(o -> o.card.equals(c.id));
                Offer o = new Offer();
                o.card = c.id;
                o.lat = dbl(q.get("lat"));
                o.lng = dbl(q.get("long"));
                o.at = now;
                data.offers.add(o);
                return "true";
            }
            case "getgeoexchangecards": {
                data.offers.removeIf(o -> o.at + OFFER_LIFE < now);
                double lat = dbl(q.get("lat"));
                double lng = dbl(q.get("long"));
                List<Card> near = new ArrayList<>();
                for (Offer o : data.offers) {
                    Card c = card(o.card);
                    if (c != null && !near.contains(c) && distance(lat, lng, o.lat, o.lng) <= OFFER_RADIUS) {
                        near.add(c);
                    }
                }
                return cardsJson(near).toString();
            }
            case "sendcardtocontactemail":
                for (Contact k : data.contacts) {
                    if (k.owner == me.id && k.id.equals(q.get("contactid"))) {
                        Mail m = new Mail();
                        m.card = q.get("cardid");
                        m.contact = k.id;
                        for (Field f : card(k.card, true).fields) {
                            if (f.type == 6 && m.email == null) {
                                m.email = f.value;
                            }
                        }
                        data.mails.add(m);
                        return "true";
                    }
                }
                return "false";
            default:
                throw new Status(404, "No such call: " + name);
        }
    }

    /** 0 with no or a bad header, -1 for an unknown provider+token, else the user's id. */
    private static int identify(String auth) {
        if (auth == null || !auth.regionMatches(true, 0, "Basic ", 0, 6)) {
            return 0;
        }
        String pair;
        try {
            pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return 0;
        }
        int colon = pair.indexOf(':');
        if (colon <= 0) {
            return 0;
        }
        for (User u : data.users) {
            if (String.valueOf(u.provider).equals(pair.substring(0, colon)) && u.token.equals(pair.substring(colon + 1))) {
                return u.id;
            }
        }
        return -1;
    }

    private static int register(String provider, String token) {
        int p;
        try {
            p = Integer.parseInt(trim(provider));
        } catch (NumberFormatException e) {
            return 0;
        }
        if (p <= 0 || token == null || token.isEmpty()) {
            return 0;
        }
        int max = 0;
        for (User u : data.users) {
            if (u.provider == p && u.token.equals(token)) {
                return u.id;
            }
            max = Math.max(max, u.id);
        }
        User u = new User();
        u.id = max + 1;
        u.provider = p;
        u.token = token;
        u.name = "User " + u.id;
        data.users.add(u);
        return u.id;
    }

    private static void sameUser(User me, String id) {
        if (id != null && !id.isEmpty() && !id.equals(String.valueOf(me.id))) {
            throw new Status(403, "Not this user");
        }
    }

    private static User user(int id) {
        for (User u : data.users) {
            if (u.id == id) {
                return u;
            }
        }
        return null;
    }

    private static Card card(String id) {
        return card(id, false);
    }

    private static Card card(String id, boolean evenDeleted) {
        for (Card c : data.cards) {
            if (c.id.equals(id) && (evenDeleted || !c.deleted)) {
                return c;
            }
        }
        return null;
    }

    /** The card whose link is the given one (its last path segment, or the full card URL). */
    private static Card byLink(String link) {
        if (link == null) {
            return null;
        }
        String l = trim(link);
        l = l.substring(l.replaceAll("/+$", "").lastIndexOf('/') + 1).replaceAll("/+$", "");
        for (Card c : data.cards) {
            if (!c.deleted && c.link.equalsIgnoreCase(l)) {
                return c;
            }
        }
        return null;
    }

    /** One of the caller's own cards, else 404. */
    private static Card own(User me, String id) {
        Card c = card(id);
        if (c == null || !c.owners.contains(me.id)) {
            throw new Status(404, "Not your card: " + id);
        }
        return c;
    }

    private static List<Card> ownCards(int user) {
        List<Card> mine = new ArrayList<>();
        for (Card c : data.cards) {
            if (!c.deleted && c.owners.contains(user)) {
                mine.add(c);
            }
        }
        return mine;
    }

    private static Event event(String id) {
        for (Event e : data.events) {
            if (e.id.equals(id)) {
                return e;
            }
        }
        return null;
    }

    private static Registration registration(User me, String event) {
        for (Registration r : data.registrations) {
            if (r.user == me.id && r.event.equals(event)) {
                return r;
            }
        }
        return null;
    }

    private static Contact addContact(User me, Card c, String comments, String place) {
        for (Contact k : data.contacts) {
            if (k.owner == me.id && k.card.equals(c.id)) {
                return k;
            }
        }
        Contact k = new Contact();
        k.id = UUID.randomUUID().toString();
        k.owner = me.id;
        k.card = c.id;
        k.added = System.currentTimeMillis();
        k.modified = k.added;
        k.comments = comments == null ? "" : comments;
        k.place = place == null ? "" : place;
        data.contacts.add(k);
        return k;
    }

    private static Card newCard() {
        Card c = new Card();
        c.id = UUID.randomUUID().toString();
        c.link = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
        c.token = UUID.randomUUID().toString().substring(0, 8).toUpperCase(Locale.ROOT);
        c.modified = System.currentTimeMillis();
        data.cards.add(c);
        return c;
    }

    /** A new card with no fields whose images are the uploaded photo (body key "Image", base64). */
    private static Card photoCard(JsonObject body) {
        String image = text(body, "Image");
        if (image == null) {
            throw new Status(400, "No Image");
        }
        Card c = newCard();
        c.file = c.id + ".jpg";
        data.photos.put(c.file, Base64.getMimeDecoder().decode(image));
        return c;
    }

    /** Updates fields by ID and adds those without (or with an unknown) ID. */
    private static void saveFields(Card c, JsonArray list) {
        if (list == null) {
            return;
        }
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            String id = text(o, "ID");
            Field f = null;
            for (Field old : c.fields) {
                if (old.id.equals(id)) {
                    f = old;
                }
            }
            if (f == null) {
                f = new Field();
                f.id = UUID.randomUUID().toString();
                c.fields.add(f);
            }
            f.type = (int) num(o, "Type");
            f.value = text(o, "Value");
        }
    }

    private static Addr addr(String address, String code, double lat, double lng) {
        Addr a = new Addr();
        a.id = UUID.randomUUID().toString();
        a.address = address;
        a.code = code;
        a.lat = lat;
        a.lng = lng;
        return a;
    }

    /** A new modification time, always later than the previous one (the app compares by the second). */
    private static long touch(long previous) {
        return Math.max(System.currentTimeMillis(), previous + 1000);
    }

    // ---------------------------------------------------------------- JSON

    private static JsonObject cardJson(Card c) {
        JsonObject o = new JsonObject();
        o.addProperty("ID", c.id);
        o.addProperty("CardLink", "https://contacts.example/Card/" + c.link);
        o.addProperty("LargeImageUrl", "/Images/StoredIMG/Cards/L/" + c.file);
        o.addProperty("SmallImageUrl", "/Images/StoredIMG/Cards/S/" + c.file);
        o.addProperty("LastModified", date(c.modified));
        JsonArray fields = new JsonArray();
        for (Field f : c.fields) {
            JsonObject j = new JsonObject();
            j.addProperty("ID", f.id);
            j.addProperty("Type", f.type);
            j.addProperty("Value", f.value);
            fields.add(j);
        }
        o.add("Fields", fields);
        JsonArray addresses = new JsonArray();
        for (Addr a : c.addresses) {
            JsonObject j = new JsonObject();
            j.addProperty("ID", a.id);
            j.addProperty("Address", a.address);
            j.addProperty("Code", a.code);
            j.addProperty("Lat", a.lat);
            j.addProperty("Long", a.lng);
            addresses.add(j);
        }
        o.add("Addresses", addresses);
        return o;
    }

    private static JsonArray cardsJson(List<Card> cards) {
        JsonArray a = new JsonArray();
        for (Card c : cards) {
            a.add(cardJson(c));
        }
        return a;
    }

    private static JsonObject contactJson(Contact k) {
        JsonObject o = new JsonObject();
        o.addProperty("ID", k.id);
        o.addProperty("OwnerID", k.owner);
        Card c = card(k.card, true);
        o.add("Card", c == null ? JsonNull.INSTANCE : cardJson(c));
        o.addProperty("Added", date(k.added));
        o.addProperty("Place", k.place);
        o.addProperty("Comments", k.comments);
        o.addProperty("LastModified", date(k.modified));
        o.addProperty("CardDeleted", k.cardDeleted);
        o.addProperty("MarkedToKeep", false);
        o.add("ReplaceCardID", JsonNull.INSTANCE);
        return o;
    }

    private static JsonObject eventJson(Event e, User me) {
        JsonObject o = new JsonObject();
        o.addProperty("ID", e.id);
        o.addProperty("Name", e.name);
        o.addProperty("Link", e.link);
        o.addProperty("Description", e.description);
        JsonObject a = new JsonObject();
        a.addProperty("Value", e.address.address);
        a.addProperty("Code", e.address.code);
        a.addProperty("Lat", e.address.lat);
        a.addProperty("Lng", e.address.lng);
        o.add("Address", a);
        o.addProperty("Phone", e.phone);
        o.addProperty("EventWeb", e.web);
        o.addProperty("Email", e.email);
        o.addProperty("CreatedDate", date(e.created));
        o.addProperty("EditedDate", date(e.edited));
        o.addProperty("EventStart", date(e.start));
        o.addProperty("EventEnd", date(e.end));
        o.addProperty("UTCOffSet", 0);
        o.addProperty("IsSponsored", e.sponsored);
        o.addProperty("OwnerID", e.owner);
        o.addProperty("CanEdit", e.owner == me.id);
        o.addProperty("EventType", 0);
        o.addProperty("Private", false);
        o.addProperty("PaidFee", false);
        o.addProperty("PaymentType", 0);
        o.addProperty("Bank", "");
        o.addProperty("Account", "");
        o.addProperty("Swift", "");
        o.addProperty("Reason", "");
        o.addProperty("SponsoredDate", e.sponsored ? date(e.sponsoredAt) : null);
        return o;
    }

    private static JsonObject json(String body) {
        try {
            return JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Status(400, "Body is not a JSON object");
        }
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static double num(JsonObject o, String key) {
        return dbl(text(o, key));
    }

    private static double dbl(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String str(String s) {
        return GSON.toJson(s);
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    private static String date(long millis) {
        return new SimpleDateFormat(DATE, Locale.US).format(new Date(millis));
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    // ---------------------------------------------------------------- geocoder

    /** address= -> the known address holding all the query's words; latlng= -> the nearest one. */
    private static String geocode(Map<String, String> q) {
        // The only candidates are the seeded places, the addresses of cards that are not deleted,
        // and the event addresses, in that order. The first candidate whose words include every
        // query word wins, whatever the word order. For example, "Main St 5" matches "5 Main St,
        // Springfield", because the words main, st and 5 all occur in it. Google's service instead
        // looks up any address and may return several ranked results.
        List<Addr> known = new ArrayList<>(data.places);
        for (Card c : data.cards) {
            if (!c.deleted) {
                known.addAll(c.addresses);
            }
        }
        for (Event e : data.events) {
            known.add(e.address);
        }
        Addr found = null;
        String address = trim(q.get("address"));
        String latlng = trim(q.get("latlng"));
        if (!address.isEmpty()) {
            List<String> wanted = words(address);
            for (Addr a : known) {
                if (found == null && a.address != null && words(a.address).containsAll(wanted)) {
                    found = a;
                }
            }
        } else if (latlng.contains(",")) {
            // A reverse lookup returns the nearest known address however far away it is, and on
            // equal distances the earlier candidate is kept. Google returns the addresses found at
            // the given point, or ZERO_RESULTS when it finds none.
            double lat = dbl(latlng.substring(0, latlng.indexOf(',')));
            double lng = dbl(latlng.substring(latlng.indexOf(',') + 1));
            for (Addr a : known) {
                if (found == null || distance(lat, lng, a.lat, a.lng) < distance(lat, lng, found.lat, found.lng)) {
                    found = a;
                }
            }
        }
        JsonObject answer = new JsonObject();
        JsonArray results = new JsonArray();
        if (found != null) {
            JsonObject country = new JsonObject();
            // Only a country component is built. Its long name comes from Java's English country
            // names, whatever language the request asks for. Google's results carry many
            // components (street number, route, locality and so on) localised by the language
            // parameter, and each result also has its own types and place_id, which are absent
            // here.
            country.addProperty("long_name", new Locale("", trim(found.code)).getDisplayCountry(Locale.ENGLISH));
            country.addProperty("short_name", trim(found.code));
            JsonArray types = new JsonArray();
            types.add("country");
            country.add("types", types);
            JsonArray components = new JsonArray();
            components.add(country);
            JsonObject location = new JsonObject();
            location.addProperty("lat", found.lat);
            location.addProperty("lng", found.lng);
            JsonObject geometry = new JsonObject();
            geometry.add("location", location);
            JsonObject r = new JsonObject();
            r.addProperty("formatted_address", found.address);
            r.add("geometry", geometry);
            r.add("address_components", components);
            results.add(r);
        }
        answer.add("results", results);
        // The key parameter is never checked, whereas Google answers REQUEST_DENIED without a
        // valid key. A request with neither address nor latlng, which Google rejects with
        // INVALID_REQUEST, gets ZERO_RESULTS here like any other miss.
        answer.addProperty("status", found == null ? "ZERO_RESULTS" : "OK");
        return answer.toString();
    }

    private static List<String> words(String s) {
        List<String> w = new ArrayList<>();
        for (String part : s.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!part.isEmpty()) {
                w.add(part);
            }
        }
        return w;
    }

    // ---------------------------------------------------------------- images

    /** The stored photo of a card, or a plain generated picture for cards and events; null if unknown. */
    private static byte[] image(String path) {
        String[] seg = path.substring(1).split("/");
        String lower = path.toLowerCase(Locale.ROOT);
        String key = seg[seg.length - 1];
        byte[] photo = null;
        Card card = null;
        Event event = null;
        synchronized (ApiStub.class) {
            if (seg.length == 5 && lower.matches("/images/storedimg/cards/[ls]/[^/]+")) {
                for (Card c : data.cards) {
                    if (c.file != null && c.file.equalsIgnoreCase(key)) {
                        card = c;
                    }
                }
            } else if (seg.length == 3 && lower.startsWith("/cards/largeimage/")) {
                for (Card c : data.cards) {
                    if (c.link.equalsIgnoreCase(key)) {
                        card = c;
                    }
                }
            } else if (seg.length == 3 && lower.startsWith("/storedimages/largeeventimages/")) {
                for (Event e : data.events) {
                    if (e.link.equalsIgnoreCase(key)) {
                        event = e;
                    }
                }
            }
            if (card != null) {
                photo = data.photos.get(card.file);
            }
        }
        if (photo != null) {
            return photo;
        }
        if (card == null && event == null) {
            return null;
        }
        boolean small = lower.startsWith("/images/storedimg/cards/s/");
        return placeholder(card != null ? card.id : event.id, small ? 300 : 600, small ? 175 : 350);
    }

    private static byte[] placeholder(String seed, int width, int height) {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((seed.hashCode() & 0xff) / 255f, 0.45f, 0.85f));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.WHITE);
        g.fillRect(width / 12, height / 3, width * 5 / 6, height / 3);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
