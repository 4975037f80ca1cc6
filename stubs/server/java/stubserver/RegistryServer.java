/*
 * Stand-in for the gift-registry REST server that the app talks to (a small working replacement,
 * written from the app's own calls). It serves every call under /api/Registry/ (any prefix works:
 * the last path segment names the call, case-insensitively), keeps its state in memory (Store)
 * and reads its reference data from plain files (system property stub.data, default
 * stubs/server/data). Routes of its own, used by no app code:
 *   POST /stub/purchase        a gift giver's purchase on the registry web site (another client)
 *   GET  /stub/images/<name>   uploaded images, or a generated PNG for any other name
 *   GET  /stub/page/<name>     help pages (faq, help, voucher-help)
 *   GET  /stub/voucher/<id>    the voucher card page that GetVoucher links to
 *   GET  /stub/registry/<type>/<slug>  the registry as a guest sees it
 *   GET  /stub/state           what the server keeps besides lists (tokens, logs, accounts ...)
 * and, in place of the image-fetch service (Cloudinary) the product grids load pictures through:
 *   GET  /image/fetch/h_<n>/<picture URL>   that picture scaled to n pixels high (PNG)
 * Errors carry a human-readable text/plain body (the app shows it as the server's message).
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

import stubserver.Store.RGifter;
import stubserver.Store.RItem;
import stubserver.Store.RList;
import stubserver.Store.RUser;
import stubserver.Store.RVoucher;

public class RegistryServer {

    /** An error answer: HTTP status plus the message the app shows. */
    static final class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One answer: status, content type and bytes. */
    static final class Out {
        final int status;
        final String type;
        final byte[] body;

        Out(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** One request: decoded query (keys lower-case, "" and "null" left out), body, Authorization headers, own base URL. */
    static final class Req {
        final String method, path, base;
        final Map<String, String> q = new HashMap<String, String>();
        final byte[] body;
        final List<String> auth;
        private JsonNode json;

        Req(HttpExchange ex, int port) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getRawPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host == null ? "localhost:" + port : host);
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq <= 0) continue;
                    String v = decode(pair.substring(eq + 1));
                    if (!v.isEmpty() && !v.equals("null")) q.put(decode(pair.substring(0, eq)).toLowerCase(Locale.ROOT), v);
                }
            }
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            List<String> a = ex.getRequestHeaders().get("Authorization");
            auth = a == null ? new ArrayList<String>() : a;
        }

        static String decode(String v) {
            try {
                return URLDecoder.decode(v, "UTF-8");
            } catch (Exception e) {
                return v;
            }
        }

        String q(String key) {
            return q.get(key.toLowerCase(Locale.ROOT));
        }

        int qi(String key) throws Fail {
            try {
                return Integer.parseInt(q(key).trim());
            } catch (RuntimeException e) {
                throw new Fail(400, "The value of " + key + " is missing or not a number.");
            }
        }

        JsonNode json() throws Fail {
            if (json == null) {
                try {
                    json = body.length == 0 ? MissingNode.getInstance() : Store.M.readTree(body);
                } catch (IOException e) {
                    throw new Fail(400, "The request body is not valid JSON.");
                }
            }
            return json;
        }

        /** The text inside the last "Basic ..." credential, or null. */
        String credentials() {
            if (auth.isEmpty()) return null;
            String h = auth.get(auth.size() - 1);
            int at = h.lastIndexOf("Basic ");
            if (at < 0) return null;
            String b64 = h.substring(at + 6).trim();
            if (b64.isEmpty()) return null;
            try {
                return new String(Base64.getUrlDecoder().decode(b64.replace('+', '-').replace('/', '_')), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    final Store st;

    private RegistryServer(int port, File data) throws IOException {
        st = new Store(data);
        http = HttpServer.create(new InetSocketAddress(port), 0);
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "registry-stub");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(pool);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                RegistryServer.this.handle(ex);
            }
        });
    }

    /** Starts the server on the port (0 = any free port) with the data folder from stub.data. */
    public static RegistryServer start(int port) throws IOException {
        RegistryServer s = new RegistryServer(port, new File(System.getProperty("stub.data", "stubs/server/data")));
        s.http.start();
        return s;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** http://localhost:port (no trailing slash). */
    public String baseUrl() {
        return "http://localhost:" + getPort();
    }

    /** The value for the app's registry.base.url setting. */
    public String apiUrl() {
        return baseUrl() + "/api/Registry/";
    }

    /** The value for the app's image.fetch.url setting. */
    public String imageFetchUrl() {
        return baseUrl() + "/image/fetch/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        RegistryServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Registry stand-in listening; point the app at -Dregistry.base.url=" + s.apiUrl()
                + " -Dimage.fetch.url=" + s.imageFetchUrl());
    }

    // ---------------------------------------------------------------- plumbing

    private void handle(HttpExchange ex) throws IOException {
        Out out;
        try {
            Req r = new Req(ex, getPort());
            if (r.path.startsWith("/image/fetch/")) {
                // Outside the lock: the picture may be one of this server's own.
                out = imageFetch(r);
            } else {
                synchronized (st) {
                    out = r.path.startsWith("/stub/") ? stubRoute(r) : route(r);
                }
            }
        } catch (Fail f) {
            out = new Out(f.status, "text/plain; charset=utf-8", f.getMessage().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            out = new Out(500, "text/plain; charset=utf-8", ("The server failed: " + e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", out.type);
        ex.sendResponseHeaders(out.status, out.body.length == 0 ? -1 : out.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out.body);
        }
    }

    private static Out json(JsonNode n) throws IOException {
        return new Out(200, "application/json; charset=utf-8", n == null ? "null".getBytes() : Store.M.writeValueAsBytes(n));
    }

    private static Out ok() {
        return new Out(200, "text/plain", new byte[0]);
    }

    private static Out html(String title, String bodyHtml) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + bodyHtml + "</body></html>";
        return new Out(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String v) {
        return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---------------------------------------------------------------- who is calling

    static String fbToken() {
        return System.getProperty("stub.facebook.token", "stub-facebook-token");
    }

    /** The user named by the Basic credentials; null when there are none or they name nobody; 401 on a wrong password. */
    private RUser authUser(Req r) throws Fail {
        String c = r.credentials();
        if (c == null) return null;
        int colon = c.indexOf(':');
        if (colon < 0) return c.equals(fbToken()) ? st.byEmail(System.getProperty("stub.facebook.email", "pat.doe@example.com")) : null;
        RUser u = st.byEmail(c.substring(0, colon));
        if (u != null && !u.password.equals(c.substring(colon + 1))) throw new Fail(401, "Your e-mail or password is incorrect. Please sign in again.");
        return u;
    }

    /** The caller: from the credentials, else from what the request names (list, user GUID). */
    private RUser caller(Req r) throws Fail {
        RUser u = authUser(r);
        if (u != null) return u;
        JsonNode b = r.body.length > 0 && r.body[0] == '{' ? r.json() : MissingNode.getInstance();
        for (String id : new String[]{r.q("listId"), r.q("registryGuid"), Store.s(b, "ListId"), Store.s(b, "RegistryGuid"), Store.s(b.path("List"), "ListId")}) {
            if (id != null && st.lists.containsKey(id)) return st.users.get(st.lists.get(id).owner);
        }
        for (String guid : new String[]{r.q("userGuid"), Store.s(b, "GUID"), Store.s(b, "UserId")}) {
            if (st.byGuid(guid) != null) return st.byGuid(guid);
        }
        throw new Fail(401, "Please sign in.");
    }

    private RList list(RUser u, String id) throws Fail {
        RList l = id == null ? null : st.lists.get(id);
        if (l == null) throw new Fail(404, "This registry was not found.");
        if (!st.canUse(u, l)) throw new Fail(403, "This registry belongs to someone else.");
        return l;
    }

    private RItem item(RUser u, int id, String listId) throws Fail {
        RItem i = st.item(id);
        if (i == null || (listId != null && !listId.equals(i.listId))) throw new Fail(404, "This gift is no longer on the registry.");
        list(u, i.listId);
        return i;
    }

    // ---------------------------------------------------------------- the app's calls

    private Out route(Req r) throws Exception {
        String op = r.path.substring(r.path.lastIndexOf('/') + 1).toLowerCase(Locale.ROOT);
        JsonNode b;
        RUser u;
        RList l;
        RItem i;
        switch (op) {
            case "getglobalparameters":
                return json(st.globalParams(r.base));
            case "getcityandstate": {
                JsonNode country = st.zips.get(r.q("country") == null ? "" : r.q("country"));
                String zip = r.q("zipCode") == null ? "" : r.q("zipCode").replace(" ", "").toUpperCase(Locale.ROOT);
                return json(country == null ? null : country.get(zip));
            }
            case "createuser":
                return json(createUser(r));
            case "login":
                return json("2".equals(r.q("type")) ? facebookLogin(r) : login(r));
            case "resetpassword": {
                u = st.byEmail(r.q("email"));
                if (u == null) throw new Fail(524, "There is no account with this e-mail address.");
                if (u.facebookOnly) throw new Fail(523, "This account signs in with Facebook. Please use the Facebook button.");
                st.outbox.addObject().put("To", u.email).put("Subject", "Reset your registry password").put("Time", Store.now());
                return json(Store.M.createObjectNode());
            }
            case "createlist":
                return json(createList(r));
            case "getdashboarddetails":
                return json(st.dashboard(list(caller(r), r.q("listId"))));
            case "getmylist": {
                l = list(caller(r), r.q("listId"));
                ArrayNode arr = Store.M.createArrayNode();
                for (RItem it : l.items) arr.add(st.itemJson(it, r.base));
                return json(arr);
            }
            case "getlistproductbyid": {
                u = caller(r);
                i = st.item(r.qi("listProductId"));
                if (i == null || !st.canUse(u, st.lists.get(i.listId))) throw new Fail(500, "This gift is no longer on the registry.");
                return json(st.itemJson(i, r.base));
            }
            case "addexistingproduct":
                return json(addExisting(r));
            case "addmanualproduct":
                return json(addManual(r));
            case "updatelistproductquantity": {
                i = item(caller(r), r.qi("listProductId"), r.q("listId"));
                int qty = r.qi("quantity");
                if (!i.gifters.isEmpty()) throw new Fail(409, "Guests already bought this gift, so its quantity can't change.");
                if (qty < 1 || qty > 99) throw new Fail(400, "The quantity must be between 1 and 99.");
                i.qty = qty;
                return json(st.itemJson(i, r.base));
            }
            case "deletelistproduct": {
                i = item(caller(r), r.qi("listProductId"), r.q("listId"));
                if (i.bought > 0 || i.paid > 0) throw new Fail(409, "Guests already bought this gift, so it can't be removed.");
                l = st.lists.get(i.listId);
                ObjectNode n = Store.M.createObjectNode();
                n.set("ListProduct", st.itemJson(i, r.base));
                l.items.remove(i);
                n.set("UserListDetails", st.totals(l));
                return json(n);
            }
            case "markasbought":
                return json(markAsBought(r));
            case "updatemarkedbuyer":
                return json(updateMarkedBuyer(r));
            case "saythanks": {
                i = item(caller(r), r.qi("listProductId"), null);
                int gid = r.qi("gifterId");
                for (RGifter g : i.gifters) {
                    if (g.id == gid) {
                        g.thanks = r.q("message") == null ? "" : r.q("message");
                        g.thanksDate = LocalDate.now().format(Store.SHOWN);
                        return ok();
                    }
                }
                throw new Fail(404, "This gifter was not found on the gift.");
            }
            case "markasredeem": {
                i = item(caller(r), r.qi("listProductId"), null);
                if (i.paid <= 0) throw new Fail(409, "Only gifts that guests paid for can be redeemed.");
                i.redeemed = true;
                return json(st.itemJson(i, r.base));
            }
            case "getuservouchers":
                u = caller(r);
                return json(st.vouchers(u, list(u, r.q("listId"))));
            case "requestvoucher":
                return requestVoucher(r);
            case "getvoucher": {
                u = caller(r);
                int id = r.qi("voucherId");
                for (RList each : st.visibleLists(u)) {
                    for (RVoucher v : each.vouchers) {
                        if (v.id == id) return json(Store.M.createObjectNode().put("Link", r.base + "/stub/voucher/" + id));
                    }
                }
                throw new Fail(404, "This voucher was not found.");
            }
            case "getcategories": {
                ArrayNode arr = Store.M.createArrayNode();
                for (JsonNode c : st.catalog.get("Categories")) arr.add(st.categoryJson(c, r.base));
                return json(arr);
            }
            case "getinspirationcategories": {
                ArrayNode arr = Store.M.createArrayNode();
                for (JsonNode c : st.catalog.get("Inspiration")) arr.add(st.categoryJson(c, r.base));
                return json(arr);
            }
            case "getinspirationproducts": {
                RList mine = optionalList(r);
                ArrayNode arr = Store.M.createArrayNode();
                for (JsonNode c : st.catalog.get("Inspiration")) {
                    if (!c.get("CategoryId").asText().equals(r.q("categoryId"))) continue;
                    for (JsonNode a : c.get("Articles")) arr.add(st.productJson(st.products.get(a.asText()), r.base, mine));
                }
                return json(arr.size() == 0 ? null : arr);
            }
            case "searchcatalog":
                return json(search(r, r.q("text"), r.q("categoryId")));
            case "getproductbyarticlenumber": {
                JsonNode p = st.findProduct(r.q("articleNumber"));
                return json(p == null ? null : st.productJson(p, r.base, optionalList(r)));
            }
            case "getproductsbysku": {
                ObjectNode n = Store.M.createObjectNode();
                ArrayNode found;
                if (r.q("sku") != null) {
                    JsonNode p = st.findProduct(r.q("sku"));
                    found = Store.M.createArrayNode();
                    if (p != null) found.add(st.productJson(p, r.base, optionalList(r)));
                } else {
                    found = search(r, null, r.q("categoryId"));
                }
                if (found == null || found.size() == 0) return json(null);
                ArrayNode cats = n.putArray("Categories");
                for (String c = Store.s(found.get(0), "SourceCategoryId"); c != null && st.categories.containsKey(c); c = Store.s(st.categories.get(c), "ParentCategory")) {
                    cats.add(st.categoryJson(st.categories.get(c), r.base));
                }
                n.set("Products", found);
                return json(n);
            }
            case "getstoresdatareduced":
                return json(st.storesReduced(number(r.q("lat")), number(r.q("lon"))));
            case "getlistdetails": {
                ArrayNode arr = Store.M.createArrayNode();
                for (JsonNode d : st.params.get("ListDetails")) {
                    arr.addObject().put("ListType", d.get("ListType").asInt()).put("Title", d.get("Title").asText()).set("WelcomeMessages", d.get("WelcomeMessages").deepCopy());
                }
                return json(arr);
            }
            case "savesettings":
            case "updateuser": {
                b = r.json();
                u = caller(r);
                applyUser(u, b);
                if (b.path("List").isObject() && Store.s(b.path("List"), "ListId") != null) {
                    l = list(u, Store.s(b.path("List"), "ListId"));
                    applyList(l, b.get("List"));
                    u.currentList = l.id;
                }
                return json(st.userJson(u));
            }
            case "updateusersettings": {
                b = r.json();
                u = caller(r);
                optins(u, b);
                return json(st.userJson(u));
            }
            case "updatelist": {
                b = r.json();
                l = list(caller(r), Store.s(b, "ListId"));
                applyList(l, b);
                return json(st.listJson(l));
            }
            case "removelist": {
                u = caller(r);
                l = list(u, r.q("listId"));
                if (l.owner != u.id) throw new Fail(403, "Only the owner can delete this registry.");
                if (st.giftMoney(l) > 0 || st.purchaseCount(l) > 0) throw new Fail(409, "Guests already bought gifts from this registry, so it can't be deleted.");
                st.lists.remove(l.id);
                return ok();
            }
            case "isurlavailable": {
                String slug = r.q("uniqueUrl");
                if (slug == null || !slug.matches("[A-Za-z0-9_-]{3,60}")) throw new Fail(533, "Use 3 to 60 letters, numbers, - or _ for your registry address.");
                if (st.slugTaken(slug, null)) throw new Fail(533, "This registry address is already taken.");
                return ok();
            }
            case "createimagebinary":
                return json(saveImage(r, r.body, r.q("registryGuid")));
            case "createimage": {
                b = r.json();
                byte[] bytes;
                try {
                    bytes = Base64.getMimeDecoder().decode(Store.s(b, "Base64Image") == null ? "" : Store.s(b, "Base64Image"));
                } catch (IllegalArgumentException e) {
                    throw new Fail(400, "The image could not be read.");
                }
                return json(saveImage(r, bytes, Store.s(b, "RegistryGuid")));
            }
            case "createcoregister":
                return json(createCoRegister(r));
            case "activecoregister": {
                u = caller(r);
                u.coActive = "true".equalsIgnoreCase(r.q("Active"));
                return json(st.userJson(u));
            }
            case "activateaffiliate": {
                u = caller(r);
                l = st.currentList(u);
                if (l == null) throw new Fail(404, "You have no registry yet.");
                if (l.owner != u.id) throw new Fail(534, "Only the registry owner can activate this offer.");
                l.affiliate = r.q("guid");
                return json(Store.M.createObjectNode().put("Text", "Your registry " + l.regNo + " is now linked to partner " + l.affiliate + "."));
            }
            case "createapplog": {
                b = r.json();
                RUser who = authUser(r);
                ObjectNode log = ((ObjectNode) (b.isObject() ? b.deepCopy() : Store.M.createObjectNode()));
                st.appLogs.add(log.put("User", who == null ? null : who.email).put("Time", Store.now()));
                return ok();
            }
            case "addaccounts": {
                u = caller(r);
                for (JsonNode a : r.json().path("AccountsList")) u.accounts.add(a.asText());
                return ok();
            }
            case "updatetoken": {
                String token = r.q("token");
                if (token == null) throw new Fail(400, "The push token is missing.");
                u = authUser(r);
                if (u == null) st.anonymousTokens.add(token);
                else u.tokens.add(token);
                return ok();
            }
            case "deletetoken":
                u = authUser(r);
                if (u != null) u.tokens.clear();
                return ok();
            case "updateuserstates": {
                u = caller(r);
                u.popups.add(r.qi("type"));
                return json(popups(u));
            }
            case "getuserstates":
                return json(popups(caller(r)));
            case "getgenericmessagebyid":
                for (JsonNode m : st.params.get("GenericMessages")) {
                    if (m.get("MessageID").asText().equals(r.q("messageId"))) {
                        ObjectNode n = ((ObjectNode) m).deepCopy().put("RowId", m.get("MessageID").asInt());
                        return json(n.put("HTMLMessagesUrl", st.withBase(Store.s(m, "HTMLMessagesUrl"), r.base)));
                    }
                }
                throw new Fail(404, "This message was not found.");
            case "getfamilyaccountdetails": {
                u = st.byGuid(r.q("userGuid"));
                if (u == null) throw new Fail(404, "This account was not found.");
                ObjectNode n = Store.M.createObjectNode().put("CardNumber", u.card).put("BarcodeUrl", st.imageUrl(r.base, "barcode-" + u.card + ".png"));
                return json(n.put("OptinMobile", u.optMobile).put("OptinEmail", u.optEmail).put("OptinCatalog", u.optCatalog));
            }
            default:
                throw new Fail(404, "Unknown call: " + op);
        }
    }

    private static Double number(String v) {
        try {
            return v == null ? null : Double.valueOf(v);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The list named by listId when the caller may use it; null otherwise (catalogue calls work without it). */
    private RList optionalList(Req r) throws Fail {
        RList l = r.q("listId") == null ? null : st.lists.get(r.q("listId"));
        if (l == null) {
            RUser u = authUser(r);
            return u == null ? null : st.currentList(u);
        }
        return l;
    }

    private ObjectNode popups(RUser u) {
        ObjectNode n = Store.M.createObjectNode();
        ArrayNode arr = n.putArray("PopupList");
        for (int p : u.popups) arr.add(p);
        return n;
    }

    private ArrayNode search(Req r, String text, String categoryId) throws Fail {
        RList mine = optionalList(r);
        ArrayNode arr = Store.M.createArrayNode();
        String t = text == null ? null : text.trim().toLowerCase(Locale.ROOT);
        for (JsonNode p : st.products.values()) {
            if (categoryId != null && !categoryId.equals("0") && !st.inCategory(Store.s(p, "SourceCategoryId"), categoryId)) continue;
            if (t != null) {
                String hay = (Store.s(p, "Name") + " " + Store.s(p, "NameShorten") + " " + Store.s(p, "Series") + " "
                        + Store.s(p, "ProductTitle") + " " + Store.s(p, "ArticleNumber")).toLowerCase(Locale.ROOT);
                if (!hay.contains(t)) continue;
            }
            arr.add(st.productJson(p, r.base, mine));
        }
        return arr.size() == 0 ? null : arr;
    }

    // ---------------------------------------------------------------- accounts

    private static boolean validEmail(String e) {
        return e != null && e.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private ObjectNode createUser(Req r) throws Fail {
        JsonNode b = r.json();
        String email = Store.s(b, "UserName"), pw = Store.s(b, "Password");
        RUser old = st.byEmail(email);
        if (old != null && old.facebookOnly) throw new Fail(522, "This e-mail is registered through Facebook. Please sign in with Facebook.");
        if (old != null) throw new Fail(521, "An account with this e-mail already exists. Please sign in.");
        if (!validEmail(email)) throw new Fail(526, "Please enter a valid e-mail address.");
        if (pw == null || pw.length() < 6 || pw.length() > 12) throw new Fail(526, "The password must be 6 to 12 characters long.");
        if (Store.blank(Store.s(b, "FirstName")) || Store.blank(Store.s(b, "LastName"))) throw new Fail(526, "Please enter your first and last name.");
        RUser u = st.newUser(email, pw, Store.s(b, "FirstName").trim(), Store.s(b, "LastName").trim());
        u.mobile = Store.s(b, "MobileNumber");
        u.birth = Store.s(b, "BirthDate");
        u.address = b.get("UserAddress");
        optins(u, b);
        return st.userJson(u);
    }

    private void device(Req r, RUser u) {
        u.device = Store.M.createObjectNode().put("DeviceId", r.q("DeviceId")).put("AppVersion", r.q("AppVersion"))
                .put("DeviceName", r.q("DeviceName")).put("DeviceOS", r.q("DeviceOS")).put("type", r.q("type")).put("Time", Store.now());
        if (r.q("DeviceId") != null && !r.q("DeviceId").equalsIgnoreCase(u.email)) u.deviceId = r.q("DeviceId");
    }

    private ObjectNode login(Req r) throws Fail {
        String c = r.credentials();
        if (c == null || c.indexOf(':') < 0) throw new Fail(401, "Please enter your e-mail and password.");
        RUser u = st.byEmail(c.substring(0, c.indexOf(':')));
        if (u == null) throw new Fail(524, "There is no account with this e-mail address.");
        if (u.facebookOnly) throw new Fail(523, "This account signs in with Facebook. Please use the Facebook button.");
        if (!u.password.equals(c.substring(c.indexOf(':') + 1))) throw new Fail(401, "The password is incorrect.");
        device(r, u);
        return st.userJson(u);
    }

    /** Login type 2: the credentials are the Facebook access token of the one stand-in identity. */
    private ObjectNode facebookLogin(Req r) throws Fail {
        String token = r.credentials();
        if (token == null || !token.equals(fbToken())) throw new Fail(401, "Facebook sign-in could not be confirmed.");
        String email = System.getProperty("stub.facebook.email", "pat.doe@example.com");
        String name = System.getProperty("stub.facebook.name", "Pat Doe").trim();
        RUser u = st.byEmail(email);
        if (u == null) {
            int sp = name.indexOf(' ');
            u = st.newUser(email, java.util.UUID.randomUUID().toString().substring(0, 12),
                    sp < 0 ? name : name.substring(0, sp), sp < 0 ? "" : name.substring(sp + 1));
            u.facebookOnly = true;
        }
        if ("0".equals(u.fbId)) u.fbId = String.valueOf(100000000L + Math.abs((long) token.hashCode()));
        device(r, u);
        return st.userJson(u);
    }

    private void optins(RUser u, JsonNode b) {
        if (b.has("OptinMobile")) u.optMobile = b.get("OptinMobile").asBoolean();
        if (b.has("OptinEmail")) u.optEmail = b.get("OptinEmail").asBoolean();
        if (b.has("OptinCatalog")) u.optCatalog = b.get("OptinCatalog").asBoolean();
    }

    /** Profile fields of a posted User (SaveSettings, UpdateUser). */
    private void applyUser(RUser u, JsonNode b) throws Fail {
        String email = Store.s(b, "UserName");
        if (email != null && !email.trim().equalsIgnoreCase(u.email)) {
            if (!validEmail(email)) throw new Fail(400, "Please enter a valid e-mail address.");
            if (st.byEmail(email) != null) throw new Fail(521, "Another account already uses this e-mail address.");
            u.email = email.trim();
        }
        if (!Store.blank(Store.s(b, "FirstName"))) u.first = Store.s(b, "FirstName").trim();
        if (!Store.blank(Store.s(b, "LastName"))) u.last = Store.s(b, "LastName").trim();
        if (b.has("MobileNumber")) u.mobile = Store.s(b, "MobileNumber");
        if (b.has("BirthDate") && Store.s(b, "BirthDate") != null) u.birth = Store.s(b, "BirthDate");
        if (b.hasNonNull("UserAddress")) u.address = b.get("UserAddress");
        if (!Store.blank(Store.s(b, "ThumbnailURL"))) u.thumb = Store.s(b, "ThumbnailURL");
        optins(u, b);
        u.update = Store.now();
    }

    // ---------------------------------------------------------------- lists

    private ObjectNode createList(Req r) throws Fail {
        JsonNode b = r.json();
        RUser u = st.byGuid(Store.s(b, "UserId"));
        if (u == null) u = caller(r);
        int type = b.path("ListType").asInt(0);
        if (st.listDetail(type) == null) throw new Fail(400, "Please choose an event type.");
        LocalDate date = Store.parseDate(Store.s(b, "EventDate"));
        if (date == null) throw new Fail(400, "Please choose the event date.");
        RList l = st.newList(u, type, date);
        l.notifyPurchase = b.path("NotifyOnPurchase").asBoolean(false);
        l.notifyStock = b.path("NotifyOnOutOfStock").asBoolean(false);
        l.useFamily = b.path("UseFamilyAddressForShipping").asBoolean(false);
        l.shipping = b.hasNonNull("ShippingAddress") ? b.get("ShippingAddress") : null;
        st.setCoRegister(l, b.get("CoRegister"));
        u.currentList = l.id;
        return st.listJson(l);
    }

    /** List fields of a posted List (SaveSettings, UpdateUser, UpdateList). */
    private void applyList(RList l, JsonNode b) throws Fail {
        String slug = Store.s(b, "UniqueUrl");
        if (slug != null && !slug.equalsIgnoreCase(l.slug)) {
            if (!slug.matches("[A-Za-z0-9_-]{3,60}")) throw new Fail(533, "Use 3 to 60 letters, numbers, - or _ for your registry address.");
            if (st.slugTaken(slug, l)) throw new Fail(533, "This registry address is already taken.");
            l.slug = slug;
        }
        int type = b.path("ListType").asInt(0);
        if (type != l.type && st.listDetail(type) != null) {
            l.type = type;
            l.title = Store.s(st.listDetail(type), "Title");
        }
        LocalDate d = Store.parseDate(Store.s(b, "EventDate"));
        if (d != null) l.date = d;
        if (b.has("WelcomeMessage") && Store.s(b, "WelcomeMessage") != null) l.welcome = Store.s(b, "WelcomeMessage");
        if (b.has("CoRegister")) st.setCoRegister(l, b.get("CoRegister"));
        if (b.has("IsPublic")) l.isPublic = b.get("IsPublic").asBoolean();
        if (b.has("EventPassword")) l.password = Store.s(b, "EventPassword") == null ? "" : Store.s(b, "EventPassword");
        if (b.has("NotifyOnPurchase")) l.notifyPurchase = b.get("NotifyOnPurchase").asBoolean();
        if (b.has("NotifyOnOutOfStock")) l.notifyStock = b.get("NotifyOnOutOfStock").asBoolean();
        if (b.has("UseFamilyAddressForShipping")) l.useFamily = b.get("UseFamilyAddressForShipping").asBoolean();
        if (b.hasNonNull("ShippingAddress")) l.shipping = b.get("ShippingAddress");
        if (!Store.blank(Store.s(b, "CoverImage"))) l.cover = Store.s(b, "CoverImage");
        if (b.has("StoreId")) l.store = b.get("StoreId").asInt();
        if (b.has("ProvinceId")) l.province = b.get("ProvinceId").asInt();
    }

    private ObjectNode createCoRegister(Req r) throws Fail {
        JsonNode b = r.json();
        RUser u = caller(r);
        RList l = list(u, Store.s(b, "ListId"));
        String email = Store.s(b, "Email");
        if (!Store.blank(email)) {
            if (email.trim().equalsIgnoreCase(u.email)) throw new Fail(400, "The co-registrant's e-mail must be different from yours.");
            RUser other = st.byEmail(email);
            for (RList each : st.lists.values()) {
                boolean taken = (other != null && each.owner == other.id) || (each.co != null && email.trim().equalsIgnoreCase(Store.s(each.co, "Email")));
                if (each != l && taken) throw new Fail(532, "This person is already part of another registry.");
            }
        }
        st.setCoRegister(l, b);
        if (l.co == null) throw new Fail(400, "Please enter the co-registrant's name.");
        ObjectNode n = Store.M.createObjectNode();
        n.put("ListOwnerId", l.co.get("ListOwnerId").asInt());
        n.put("ListId", l.id);
        n.put("FirstName", Store.s(l.co, "FirstName"));
        n.put("LastName", Store.s(l.co, "LastName"));
        n.put("Email", Store.s(l.co, "Email"));
        return n;
    }

    // ---------------------------------------------------------------- items

    private ObjectNode added(RItem i, RList l, String base) {
        ObjectNode n = Store.M.createObjectNode();
        n.set("ListProduct", st.itemJson(i, base));
        n.set("UserListDetails", st.totals(l));
        return n;
    }

    private ObjectNode addExisting(Req r) throws Fail {
        JsonNode b = r.json();
        RList l = list(caller(r), Store.s(b, "ListId"));
        JsonNode p = st.findProduct(Store.s(b, "ArticleNumber"));
        if (p == null) throw new Fail(404, "This product is not in the catalogue.");
        int qty = Math.max(1, Math.min(99, b.path("Quantity").asInt(1)));
        String article = p.get("ArticleNumber").asText();
        for (RItem i : l.items) {
            if (article.equals(i.article) && i.gifters.isEmpty()) {
                i.qty = Math.min(99, i.qty + qty);
                return added(i, l, r.base);
            }
        }
        RItem i = newItem(l, qty, b.path("Source").asInt(0));
        i.article = article;
        i.title = Store.s(p, "ProductTitle");
        i.price = p.path("Price").asDouble();
        i.sale = p.path("SalePrice").asDouble();
        return added(i, l, r.base);
    }

    private RItem newItem(RList l, int qty, int source) {
        RItem i = new RItem();
        i.id = st.nextItem++;
        i.listId = l.id;
        i.qty = qty;
        i.source = source;
        l.items.add(i);
        return i;
    }

    private ObjectNode addManual(Req r) throws Fail {
        JsonNode b = r.json();
        RList l = list(caller(r), Store.s(b, "ListId"));
        String title = Store.s(b, "ProductTitle");
        if (Store.blank(title)) throw new Fail(400, "Please enter the product name.");
        double price = b.path("Price").asDouble(-1);
        if (price < 0) throw new Fail(400, "Please enter a valid price.");
        String name = null;
        if (!Store.blank(Store.s(b, "PrimaryImageURL"))) {
            try {
                name = storeImage(Base64.getMimeDecoder().decode(Store.s(b, "PrimaryImageURL")));
            } catch (IllegalArgumentException e) {
                throw new Fail(400, "The photo could not be read.");
            }
        }
        RItem i = newItem(l, Math.max(1, Math.min(99, b.path("Quantity").asInt(1))), 3);
        i.title = title.trim();
        i.price = Store.money(price);
        i.image = name;
        return added(i, l, r.base);
    }

    private RGifter gifter(RItem i, String kind, int qty, String first, String last, String email) {
        RGifter g = new RGifter();
        g.id = st.nextGifter++;
        g.kind = kind;
        g.qty = qty;
        g.first = first == null ? "" : first.trim();
        g.last = last == null ? "" : last.trim();
        g.email = email == null ? "" : email.trim();
        g.anon = g.first.isEmpty() && g.last.isEmpty() && g.email.isEmpty();
        g.date = LocalDate.now().format(Store.SHOWN);
        i.gifters.add(g);
        return g;
    }

    private ObjectNode markAsBought(Req r) throws Fail {
        JsonNode b = r.json();
        RItem i = item(caller(r), b.path("listProductId").asInt(), Store.s(b, "ListId"));
        int left = Store.remaining(i);
        if (left == 0) throw new Fail(409, "Nothing is left to mark as bought on this gift.");
        int qty = b.path("MarkedQuantity").asInt(0);
        if (qty <= 0 || qty > left) qty = left;
        JsonNode g = b.path("GifterDetails");
        i.marked += qty;
        gifter(i, "marked", qty, Store.s(g, "FirstName"), Store.s(g, "LastName"), Store.s(g, "Email"));
        return st.itemJson(i, r.base);
    }

    /** Names the latest anonymous gifter of the item (or records a marked-as-bought gifter for what is left). */
    private ObjectNode updateMarkedBuyer(Req r) throws Fail {
        RItem i = item(caller(r), r.qi("listProductId"), r.q("listId"));
        String name = r.q("name") == null ? "" : r.q("name").trim();
        int sp = name.indexOf(' ');
        String first = sp < 0 ? name : name.substring(0, sp), last = sp < 0 ? "" : name.substring(sp + 1);
        RGifter target = null;
        for (RGifter g : i.gifters) if (g.anon) target = g;
        if (target == null) for (RGifter g : i.gifters) if ("marked".equals(g.kind)) target = g;
        if (target == null) {
            int left = Store.remaining(i);
            if (left == 0) throw new Fail(409, "Nothing is left to mark as bought on this gift.");
            i.marked += left;
            target = gifter(i, "marked", left, "", "", "");
        }
        target.first = first.trim();
        target.last = last.trim();
        target.email = r.q("email") == null ? "" : r.q("email").trim();
        target.anon = target.first.isEmpty() && target.last.isEmpty() && target.email.isEmpty();
        return st.itemJson(i, r.base);
    }

    private Out requestVoucher(Req r) throws Exception {
        RList l = list(caller(r), r.q("listId"));
        double balance = Store.money(st.giftMoney(l) - st.issued(l));
        if (balance <= 0) throw new Fail(409, "There is no balance to turn into a voucher yet.");
        RVoucher v = new RVoucher();
        v.id = st.nextVoucher++;
        v.initial = v.current = balance;
        v.ref = String.format("6001%012d", 104729L * v.id + Long.parseLong(l.regNo));
        v.issued = LocalDate.now().format(Store.US_DATE);
        v.valid = LocalDate.now().plusYears(1).format(Store.US_DATE);
        l.vouchers.add(v);
        for (RItem i : l.items) if (i.paid > 0 && Store.status(i) == 3) i.redeemed = true;
        return ok();
    }

    private String storeImage(byte[] bytes) throws Fail {
        boolean png = bytes.length > 8 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
        boolean jpg = bytes.length > 3 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
        if (!png && !jpg) throw new Fail(400, "The image must be a PNG or JPEG picture.");
        String name = "upload-" + (st.nextImage++) + (png ? ".png" : ".jpg");
        st.images.put(name, bytes);
        return name;
    }

    /** Keeps the image and, when it names a list of the caller, makes it that list's cover. */
    private ObjectNode saveImage(Req r, byte[] bytes, String listId) throws Fail {
        RUser u = caller(r);
        String name = storeImage(bytes);
        String url = st.imageUrl(r.base, name);
        RList l = listId == null ? null : st.lists.get(listId);
        if (l != null && st.canUse(u, l)) l.cover = url;
        return Store.M.createObjectNode().put("FileName", name).put("pathFileName", url);
    }

    // ---------------------------------------------------------------- routes of the stand-in itself

    private Out stubRoute(Req r) throws Exception {
        String[] p = r.path.substring("/stub/".length()).split("/");
        switch (p[0]) {
            case "purchase":
                return json(purchase(r));
            case "images": {
                String name = p.length > 1 ? p[1] : "";
                byte[] b = st.images.get(name);
                if (b != null) return new Out(200, name.endsWith(".jpg") ? "image/jpeg" : "image/png", b);
                return new Out(200, "image/png", picture(name));
            }
            case "page": {
                JsonNode page = st.params.path("Pages").get(p.length > 1 ? p[1] : "");
                if (page == null) throw new Fail(404, "No such page.");
                return html(p[1], page.asText());
            }
            case "voucher": {
                for (RList l : st.lists.values()) {
                    for (RVoucher v : l.vouchers) {
                        if (p.length > 1 && String.valueOf(v.id).equals(p[1])) {
                            return html("Voucher", String.format(Locale.US, "<h1>Voucher</h1><p>Value: $%.2f of $%.2f</p><p>Card: %s</p><p>Issued %s, valid through %s</p>"
                                    + "<img src=\"%s\" alt=\"barcode\"/>", v.current, v.initial, v.ref, v.issued, v.valid, st.imageUrl(r.base, "barcode-" + v.ref + ".png")));
                        }
                    }
                }
                throw new Fail(404, "This voucher was not found.");
            }
            case "registry": {
                String slug = p[p.length - 1];
                for (RList l : st.lists.values()) {
                    if (l.slug.equalsIgnoreCase(slug)) {
                        StringBuilder sb = new StringBuilder("<h1>" + esc(l.title) + "</h1><p>" + esc(l.welcome) + "</p><ul>");
                        for (RItem i : l.items) {
                            sb.append(String.format(Locale.US, "<li>#%d %s - $%.2f - %d of %d still wished for</li>", i.id, esc(i.title), Store.unit(i), Store.remaining(i), i.qty));
                        }
                        return html(l.title, sb.append("</ul>").toString());
                    }
                }
                throw new Fail(404, "This registry was not found.");
            }
            case "state": {
                ObjectNode n = Store.M.createObjectNode();
                ArrayNode us = n.putArray("Users");
                for (RUser u : st.users.values()) {
                    ObjectNode o = us.addObject().put("UserName", u.email).put("GUID", u.guid);
                    o.set("Tokens", Store.M.valueToTree(u.tokens));
                    o.set("Accounts", Store.M.valueToTree(u.accounts));
                    o.set("Popups", Store.M.valueToTree(u.popups));
                    o.set("Device", u.device);
                }
                n.set("AnonymousTokens", Store.M.valueToTree(st.anonymousTokens));
                n.set("AppLogs", st.appLogs);
                n.set("PasswordResets", st.outbox);
                return json(n);
            }
            default:
                throw new Fail(404, "Unknown stand-in route.");
        }
    }

    /**
     * A guest's purchase on the registry web site: {listId, itemId or article, quantity, amount,
     * name, email, message, anonymous}. With quantity: bought items; with amount only: a chip-in;
     * with no item: a gift card of that amount. Answers the item (or the list's voucher figures).
     */
    private JsonNode purchase(Req r) throws Fail {
        JsonNode b = r.json();
        RList l = st.lists.get(Store.s(b, "listId"));
        if (l == null) throw new Fail(404, "This registry was not found.");
        RItem i = null;
        for (RItem each : l.items) {
            if (each.id == b.path("itemId").asInt(-1) || (each.article != null && each.article.equals(Store.s(b, "article")))) i = each;
        }
        double amount = b.path("amount").asDouble(0);
        if (i == null && (b.has("itemId") || b.has("article"))) throw new Fail(404, "This gift is not on the registry.");
        if (i == null) {
            if (amount <= 0) throw new Fail(400, "A gift card needs an amount.");
            l.cardSum += Store.money(amount);
            l.cardCount++;
            return st.vouchers(st.users.get(l.owner), l);
        }
        boolean anon = b.path("anonymous").asBoolean(false);
        String name = anon ? "" : (Store.s(b, "name") == null ? "" : Store.s(b, "name").trim());
        int sp = name.indexOf(' ');
        RGifter g;
        if (amount > 0 && !b.has("quantity")) {
            double left = Store.unit(i) * i.qty - i.paid;
            if (left <= 0.004) throw new Fail(409, "This gift is already fully paid.");
            amount = Store.money(Math.min(amount, left));
            i.paid += amount;
            g = gifter(i, "chipin", 0, sp < 0 ? name : name.substring(0, sp), sp < 0 ? "" : name.substring(sp + 1), anon ? "" : Store.s(b, "email"));
            g.amount = amount;
            if (i.paid >= Store.unit(i) * i.qty - 0.004) i.bought = Math.max(i.bought, i.qty - i.marked);
        } else {
            int qty = b.path("quantity").asInt(1);
            if (qty < 1 || qty > Store.remaining(i)) throw new Fail(409, "Only " + Store.remaining(i) + " of this gift can still be bought.");
            i.bought += qty;
            i.paid += Store.money(Store.unit(i) * qty);
            g = gifter(i, "bought", qty, sp < 0 ? name : name.substring(0, sp), sp < 0 ? "" : name.substring(sp + 1), anon ? "" : Store.s(b, "email"));
            g.amount = Store.money(Store.unit(i) * qty);
        }
        g.anon = anon || g.first.isEmpty();
        g.message = Store.s(b, "message");
        return st.itemJson(i, r.base);
    }

    /** /image/fetch/h_<n>/<picture URL>: loads the picture over HTTP and answers it n pixels high. */
    private static Out imageFetch(Req r) throws Exception {
        String rest = r.path.substring("/image/fetch/".length());
        int slash = rest.indexOf('/');
        // Only a single h_<n> height step of one to four digits is accepted here, and any other
        // path gets a 400. The Cloudinary fetch service also takes other transformations, such as
        // width and crop options, chained before the picture URL.
        if (slash < 0 || !rest.matches("h_\\d{1,4}/.*")) throw new Fail(400, "Expected /image/fetch/h_<height>/<picture URL>.");
        int height = Integer.parseInt(rest.substring(2, slash));
        if (height < 1) throw new Fail(400, "The height must be at least 1.");
        // %3F and the like stand for the picture URL's own query; a path may lose one slash of "//".
        String url = URLDecoder.decode(rest.substring(slash + 1).replace("+", "%2B"), "UTF-8").replaceFirst("^(https?):/(?!/)", "$1://");
        BufferedImage src;
        try {
            // Every request downloads the source picture again. Cloudinary keeps a fetched picture
            // cached and serves later requests for it from that copy.
            java.net.URLConnection c = new java.net.URL(url).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            try (InputStream in = c.getInputStream()) {
                src = ImageIO.read(in);
            }
        } catch (IOException e) {
            throw new Fail(404, "The picture could not be loaded: " + e.getMessage());
        }
        if (src == null) throw new Fail(415, "The picture is not an image.");
        int width = Math.max(1, Math.round(src.getWidth() * (float) height / src.getHeight()));
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(src, 0, 0, width, height, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The answer here is always PNG, whatever the source format was. Cloudinary's fetch keeps
        // the picture's own format unless a format is asked for.
        ImageIO.write(img, "png", out);
        return new Out(200, "image/png", out.toByteArray());
    }

    /** A small generated PNG for names nobody uploaded: stripes for barcode-*, else a colour from the name. */
    private static byte[] picture(String name) throws IOException {
        BufferedImage img = new BufferedImage(160, name.startsWith("barcode-") ? 60 : 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        if (name.startsWith("barcode-")) {
            g.setColor(Color.BLACK);
            int x = 4;
            for (char c : name.toCharArray()) {
                if (!Character.isDigit(c)) continue;
                g.fillRect(x, 4, 1 + (c - '0') % 3, 52);
                x += 4 + (c - '0') % 4;
            }
        } else {
            g.setColor(new Color(0x404040 | (name.hashCode() & 0xbfbfbf)));
            g.fillRect(12, 12, 136, 136);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
