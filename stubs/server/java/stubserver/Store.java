/*
 * Stand-in for the registry server's storage (part of the small working replacement of the
 * registry REST server in stubs/server): reference data read from plain JSON files (catalogue,
 * stores, ZIP codes, global parameters) and the state kept in memory (users, lists, list items,
 * gifters, vouchers, images, app logs, push tokens). It also turns that state into the JSON the
 * app reads; every derived figure is computed when it is asked for.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

final class Store {

    static final ObjectMapper M = new ObjectMapper();
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US);
    static final DateTimeFormatter US_DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy");

    static final class RUser {
        int id;
        String email, password, guid, first, last, mobile, birth, thumb, fbId = "0", insert, update, card, currentList;
        String deviceId = "3";
        JsonNode address;
        boolean optMobile, optEmail, optCatalog, facebookOnly, coActive = true;
        final Set<Integer> popups = new TreeSet<Integer>();
        final Set<String> tokens = new LinkedHashSet<String>();
        final Set<String> accounts = new LinkedHashSet<String>();
        ObjectNode device;
    }

    static final class RList {
        String id, title, regNo, slug, welcome, password = "", cover, affiliate;
        int owner, type, seenGifts, cardCount, store, province;
        LocalDate date;
        boolean isPublic = true, notifyPurchase, notifyStock, useFamily;
        JsonNode shipping;
        ObjectNode co;
        double cardSum;
        final ArrayList<RItem> items = new ArrayList<RItem>();
        final ArrayList<RVoucher> vouchers = new ArrayList<RVoucher>();
    }

    static final class RItem {
        int id, qty, bought, marked, source;
        String listId, article, title, image;
        double price, sale, paid;
        boolean redeemed;
        final ArrayList<RGifter> gifters = new ArrayList<RGifter>();
    }

    static final class RGifter {
        int id, qty;
        String first = "", last = "", email = "", kind, date, message, thanks, thanksDate;
        boolean anon;
        double amount;
    }

    static final class RVoucher {
        int id;
        double initial, current;
        String ref, issued, valid;
    }

    final JsonNode params, catalog, storeData, zips;
    final Map<String, JsonNode> products = new LinkedHashMap<String, JsonNode>();
    final Map<String, JsonNode> categories = new LinkedHashMap<String, JsonNode>();

    final Map<Integer, RUser> users = new LinkedHashMap<Integer, RUser>();
    final Map<String, RList> lists = new LinkedHashMap<String, RList>();
    final Map<String, byte[]> images = new HashMap<String, byte[]>();
    final ArrayNode appLogs = M.createArrayNode();
    final ArrayNode outbox = M.createArrayNode();
    final Set<String> anonymousTokens = new LinkedHashSet<String>();
    int nextUser = 1, nextItem = 1, nextGifter = 1, nextVoucher = 1, nextImage = 1, nextRegistry = 100001, nextCo = 1;

    Store(File dir) throws IOException {
        params = M.readTree(new File(dir, "parameters.json"));
        catalog = M.readTree(new File(dir, "catalog.json"));
        storeData = M.readTree(new File(dir, "stores.json"));
        zips = M.readTree(new File(dir, "zipcodes.json"));
        for (JsonNode p : catalog.get("Products")) products.put(p.get("ArticleNumber").asText(), p);
        for (JsonNode c : catalog.get("Categories")) categories.put(c.get("CategoryId").asText(), c);
    }

    // ---------------------------------------------------------------- small helpers

    static String s(JsonNode n, String field) {
        return n != null && n.hasNonNull(field) ? n.get(field).asText() : null;
    }

    static boolean blank(String v) {
        return v == null || v.trim().isEmpty();
    }

    static double money(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String now() {
        return LocalDateTime.now().withNano(0).format(ISO);
    }

    /** Reads "MM/dd/yy" (the app's date picker), "MM/dd/yyyy" or ISO dates; null when unreadable. */
    static LocalDate parseDate(String v) {
        if (blank(v)) return null;
        v = v.trim();
        try {
            if (v.contains("/")) {
                String[] p = v.split("/");
                int y = Integer.parseInt(p[2].trim());
                return LocalDate.of(y < 100 ? 2000 + y : y, Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()));
            }
            return LocalDate.parse(v.length() > 10 ? v.substring(0, 10) : v);
        } catch (RuntimeException e) {
            return null;
        }
    }

    String withBase(String v, String base) {
        return v == null ? null : v.replace("{base}", base);
    }

    String imageUrl(String base, String name) {
        return base + "/stub/images/" + name;
    }

    // ---------------------------------------------------------------- users and lists

    RUser byEmail(String email) {
        if (email == null) return null;
        for (RUser u : users.values()) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    RUser byGuid(String guid) {
        if (guid == null) return null;
        for (RUser u : users.values()) if (u.guid.equalsIgnoreCase(guid)) return u;
        return null;
    }

    RUser newUser(String email, String password, String first, String last) {
        RUser u = new RUser();
        u.id = nextUser++;
        u.email = email.trim();
        u.password = password;
        u.first = first;
        u.last = last;
        u.guid = java.util.UUID.randomUUID().toString();
        u.insert = u.update = now();
        u.card = String.format("627598%010d", 1000 + u.id * 7);
        users.put(u.id, u);
        return u;
    }

    boolean canUse(RUser u, RList l) {
        return l.owner == u.id || (u.coActive && l.co != null && u.email.equalsIgnoreCase(s(l.co, "Email") == null ? "" : s(l.co, "Email")));
    }

    /** The owner's lists, then the lists where the user is the co-registrant. */
    ArrayList<RList> visibleLists(RUser u) {
        ArrayList<RList> out = new ArrayList<RList>();
        for (RList l : lists.values()) if (l.owner == u.id) out.add(l);
        for (RList l : lists.values()) if (l.owner != u.id && canUse(u, l)) out.add(l);
        return out;
    }

    RList currentList(RUser u) {
        ArrayList<RList> all = visibleLists(u);
        for (RList l : all) if (l.id.equals(u.currentList)) return l;
        return all.isEmpty() ? null : all.get(0);
    }

    ObjectNode listDetail(int type) {
        for (JsonNode d : params.get("ListDetails")) if (d.get("ListType").asInt() == type) return (ObjectNode) d;
        return null;
    }

    boolean slugTaken(String slug, RList except) {
        for (RList l : lists.values()) if (l != except && l.slug.equalsIgnoreCase(slug)) return true;
        return false;
    }

    RList newList(RUser owner, int type, LocalDate date) {
        RList l = new RList();
        l.id = java.util.UUID.randomUUID().toString();
        l.owner = owner.id;
        l.type = type;
        l.date = date;
        l.title = s(listDetail(type), "Title");
        l.welcome = s(listDetail(type), "DefaultWelcomeMessage");
        l.regNo = String.valueOf(nextRegistry++);
        String base = (owner.first + "-" + owner.last + "-" + l.title).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
        l.slug = base;
        for (int n = 2; slugTaken(l.slug, l); n++) l.slug = base + "-" + n;
        lists.put(l.id, l);
        return l;
    }

    /** Sets, changes (names, e-mail, picture) or removes (null / both names empty) the co-registrant. */
    void setCoRegister(RList l, JsonNode c) {
        if (c == null || c.isNull() || (blank(s(c, "FirstName")) && blank(s(c, "LastName")))) {
            l.co = null;
            return;
        }
        ObjectNode co = l.co != null ? l.co : M.createObjectNode();
        if (l.co == null) co.put("ListOwnerId", nextCo++);
        co.put("FirstName", s(c, "FirstName") == null ? "" : s(c, "FirstName"));
        co.put("LastName", s(c, "LastName") == null ? "" : s(c, "LastName"));
        if (!blank(s(c, "Email"))) co.put("Email", s(c, "Email").trim());
        else if (!co.has("Email")) co.putNull("Email");
        if (!blank(s(c, "ThumbnailURL"))) co.put("ThumbnailURL", s(c, "ThumbnailURL"));
        else if (!co.has("ThumbnailURL")) co.putNull("ThumbnailURL");
        co.put("ListId", l.id);
        co.put("IsUser", byEmail(s(co, "Email")) != null);
        l.co = co;
    }

    // ---------------------------------------------------------------- derived item figures

    static double unit(RItem i) {
        return i.sale > 0 ? i.sale : i.price;
    }

    static int remaining(RItem i) {
        return Math.max(0, i.qty - i.bought - i.marked);
    }

    static int status(RItem i) {
        if (i.redeemed) return 4;
        if (i.bought + i.marked >= i.qty) return i.marked > 0 ? 5 : 3;
        if (i.paid > 0) return 2;
        return i.marked > 0 ? 5 : 1;
    }

    String statusName(int id) {
        for (JsonNode st : params.get("ListProductStatuses")) {
            if (st.get("ListProductStatusId").asInt() == id) return st.get("ListProductStatusName").asText();
        }
        return "";
    }

    JsonNode priceRange(double price) {
        JsonNode found = null;
        for (JsonNode r : params.get("PriceRanges")) if (r.get("LowBound").asDouble() <= price) found = r;
        return found != null ? found : params.get("PriceRanges").get(0);
    }

    RItem item(int id) {
        for (RList l : lists.values()) for (RItem i : l.items) if (i.id == id) return i;
        return null;
    }

    /** Money that gifters paid on the list (purchases, chip-ins, gift cards); what the owner marks is not money. */
    double giftMoney(RList l) {
        double sum = l.cardSum;
        for (RItem i : l.items) sum += i.paid;
        return money(sum);
    }

    double issued(RList l) {
        double sum = 0;
        for (RVoucher v : l.vouchers) sum += v.initial;
        return money(sum);
    }

    int purchaseCount(RList l) {
        int n = l.cardCount;
        for (RItem i : l.items) for (RGifter g : i.gifters) if (!"marked".equals(g.kind)) n++;
        return n;
    }

    // ---------------------------------------------------------------- JSON views

    ObjectNode totals(RList l) {
        int count = 0;
        double sum = 0;
        for (RItem i : l.items) {
            count += i.qty;
            sum += unit(i) * i.qty;
        }
        ObjectNode n = M.createObjectNode();
        n.put("ListItemCount", count);
        n.put("ListTotalSum", (int) Math.round(sum));
        return n;
    }

    double boughtValue(RList l) {
        double sum = 0;
        for (RItem i : l.items) sum += Math.min(unit(i) * i.qty, i.paid + unit(i) * i.marked);
        return money(sum + l.cardSum);
    }

    ObjectNode listJson(RList l) {
        ObjectNode n = M.createObjectNode();
        n.put("ListId", l.id);
        n.put("ListType", l.type);
        n.put("EventDate", l.date.atStartOfDay().format(ISO));
        n.put("CoverImage", l.cover);
        n.put("RegistryNumber", l.regNo);
        n.put("EventPassword", l.password);
        n.put("ListTotalBought", (int) Math.round(boughtValue(l)));
        n.put("WelcomeMessage", l.welcome);
        n.set("UserListDetails", totals(l));
        n.set("CoRegister", l.co == null ? null : l.co.deepCopy());
        n.put("IsPublic", l.isPublic);
        n.put("ListTitle", l.title);
        n.put("UniqueUrl", l.slug);
        n.put("NotifyOnPurchase", l.notifyPurchase);
        n.put("NotifyOnOutOfStock", l.notifyStock);
        n.put("UseFamilyAddressForShipping", l.useFamily);
        n.set("ShippingAddress", l.shipping);
        n.put("StoreId", l.store);
        n.put("ProvinceId", l.province);
        return n;
    }

    ObjectNode userJson(RUser u) {
        ObjectNode n = M.createObjectNode();
        n.put("UserId", u.id);
        n.put("UserName", u.email);
        n.put("Password", u.password);
        n.put("ThumbnailURL", u.thumb);
        n.put("FacebookId", u.fbId);
        n.put("InsertDate", u.insert);
        n.put("UpdateDate", u.update);
        n.put("FirstName", u.first);
        n.put("LastName", u.last);
        n.put("DeviceId", u.deviceId);
        ArrayNode all = M.createArrayNode();
        RList current = currentList(u);
        boolean co = false;
        for (RList l : visibleLists(u)) {
            all.add(listJson(l));
            co |= l.owner != u.id;
        }
        n.set("List", current == null ? null : listJson(current));
        n.set("Lists", all);
        n.put("IsActive", true);
        n.put("IsDeleted", false);
        n.put("GUID", u.guid);
        n.put("IsCoRegister", co);
        n.put("MobileNumber", u.mobile);
        n.put("OptinMobile", u.optMobile);
        n.put("OptinEmail", u.optEmail);
        n.put("BirthDate", u.birth);
        n.set("UserAddress", u.address);
        n.put("OptinCatalog", u.optCatalog);
        return n;
    }

    String categoryName(String id) {
        JsonNode c = categories.get(id);
        return c == null ? "Other" : c.get("Title").asText();
    }

    /** A catalogue product as ProductSKU, with IsInUserList / IsBought for the given list (may be null). */
    ObjectNode productJson(JsonNode p, String base, RList l) {
        ObjectNode n = ((ObjectNode) p).deepCopy();
        n.remove("Barcode");
        String a = p.get("ArticleNumber").asText();
        String img = imageUrl(base, "product-" + a + ".png");
        n.put("Image", img);
        n.put("PrimaryImageURL", img);
        n.putArray("ImagesList").add(img).add(imageUrl(base, "product-" + a + "-2.png"));
        n.put("CategoryName", categoryName(s(p, "SourceCategoryId")));
        n.put("Source", 0);
        boolean in = false, bought = false;
        if (l != null) {
            for (RItem i : l.items) {
                if (a.equals(i.article)) {
                    in = true;
                    bought |= i.bought + i.marked > 0;
                    n.put("ListProductId", i.id);
                }
            }
        }
        n.put("IsInUserList", in);
        n.put("IsBought", bought);
        return n;
    }

    ObjectNode itemProduct(RItem i, String base, RList l) {
        if (i.article != null && products.containsKey(i.article)) return productJson(products.get(i.article), base, l);
        ObjectNode n = M.createObjectNode();
        String img = i.image == null ? imageUrl(base, "manual-" + i.id + ".png") : imageUrl(base, i.image);
        n.put("Id", 0);
        n.putNull("ArticleNumber");
        n.put("Name", i.title);
        n.put("Series", i.title);
        n.put("ProductTitle", i.title);
        n.put("NameShorten", i.title);
        n.put("ProductDescription", "");
        n.put("Price", i.price);
        n.put("SalePrice", 0);
        n.put("Image", img);
        n.put("PrimaryImageURL", img);
        n.putArray("ImagesList").add(img);
        n.put("CategoryName", "Other");
        n.put("Source", 3);
        n.put("IsInUserList", true);
        n.put("IsBought", i.bought + i.marked > 0);
        n.put("ListProductId", i.id);
        return n;
    }

    ObjectNode itemJson(RItem i, String base) {
        RList l = lists.get(i.listId);
        ObjectNode n = M.createObjectNode();
        double value = unit(i) * i.qty;
        int st = status(i);
        JsonNode range = priceRange(unit(i));
        n.put("ListProductId", i.id);
        n.put("ListId", i.listId);
        n.put("ListProductStatus", st);
        n.put("ListProductStatusName", statusName(st));
        n.put("ListProductStatusDescription", statusName(st));
        n.put("Price", i.price);
        n.put("SalePrice", i.sale);
        n.put("Quantity", i.qty);
        n.put("QuantityRemaining", remaining(i));
        n.put("MarkedQuantity", i.marked);
        n.put("QuantityBought", i.bought);
        n.put("TotalPayed", money(i.paid));
        n.put("TotalPayedRemaining", money(Math.max(0, value - i.paid)));
        n.put("ChipInPercent", value > 0 ? (int) Math.round(100 * i.paid / value) : 0);
        n.put("PriceRangeId", range.get("PriceRangeId").asInt());
        n.put("PriceRangeName", range.get("PriceRangeName").asText());
        n.set("Product", itemProduct(i, base, l));
        ArrayNode gifters = n.putArray("GifterList");
        for (RGifter g : i.gifters) {
            ObjectNode o = gifters.addObject();
            o.put("GifterId", g.id);
            o.put("FirstName", g.first);
            o.put("LastName", g.last);
            o.put("Email", g.email);
            o.put("IsAnonymous", g.anon);
            o.putNull("GifterImage");
            o.put("DefaultThankYouMessage", "Thank you so much for the gift!");
            o.put("PersonalMessage", g.message);
            o.put("ThankYouMessage", g.thanks);
            o.put("ThankYouDateText", g.thanksDate);
            o.put("PurchaseDateText", g.date);
            o.put("PurchaseDetailsLabel", "chipin".equals(g.kind)
                    ? String.format(Locale.US, "Chipped in $%.2f", g.amount)
                    : ("marked".equals(g.kind) ? "Marked as bought: " : "Bought ") + g.qty + " of " + i.qty);
            o.put("MoreGiftsLabel", "");
        }
        return n;
    }

    ObjectNode dashboard(RList l) {
        ObjectNode n = M.createObjectNode();
        long days = ChronoUnit.DAYS.between(LocalDate.now(), l.date);
        int count = 0, bought = 0;
        double sum = 0;
        for (RItem i : l.items) {
            count += i.qty;
            bought += Math.min(i.qty, i.bought + i.marked);
            sum += unit(i) * i.qty;
        }
        double value = boughtValue(l);
        int gifts = purchaseCount(l);
        n.put("Title", l.title);
        n.put("EventDate", l.date.atStartOfDay().format(ISO));
        n.put("DaysToGo", String.valueOf(Math.abs(days)));
        n.put("HasDatePassed", days < 0);
        if (days < 0) {
            n.put("DaysText1", "days since");
            n.put("DaysText2", "your event");
        } else if (days <= 7) {
            n.put("DaysText1", days == 1 ? "day" : "days");
            n.put("DaysText2", "to go!");
        } else {
            n.put("DaysText1", "days to go");
            n.put("DaysText2", "");
        }
        n.put("NewGifts", Math.max(0, gifts - l.seenGifts));
        l.seenGifts = gifts;
        n.put("GiftCardSum", money(l.cardSum));
        n.put("GiftCardCount", l.cardCount);
        n.put("ListItemCount", count);
        n.put("ListTotalSum", money(sum));
        n.put("ListItemBought", bought);
        n.put("ListTotalBought", value);
        n.put("Progress", sum > 0 ? (int) Math.min(100, Math.round(100 * value / sum)) : 0);
        return n;
    }

    ObjectNode vouchers(RUser u, RList l) {
        ObjectNode n = M.createObjectNode();
        double used = 0;
        ArrayNode arr = M.createArrayNode();
        for (RVoucher v : l.vouchers) {
            used += v.initial - v.current;
            ObjectNode o = arr.addObject();
            o.put("ListVoucherId", v.id);
            o.put("Type", 1);
            o.put("CurrentValue", v.current);
            o.put("InitialValue", v.initial);
            o.put("CardReferenceID", v.ref);
            o.put("IssueDateString", v.issued);
            o.put("ValidThru", v.valid);
        }
        double gifts = giftMoney(l);
        n.put("RequestedAmount", 0);
        n.put("RedeemableGifts", gifts);
        n.put("VouchersUsed", money(used));
        n.put("VouchersIssued", issued(l));
        n.put("ListBalance", money(gifts - issued(l)));
        boolean more = false;
        for (RList other : visibleLists(u)) more |= other != l && giftMoney(other) - issued(other) > 0;
        n.put("HasMoreCards", more);
        n.set("VouchersList", arr);
        return n;
    }

    ObjectNode globalParams(String base) {
        ObjectNode n = M.createObjectNode();
        for (Iterator<Map.Entry<String, JsonNode>> it = params.fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> e = it.next();
            if (e.getKey().startsWith("_") || e.getKey().equals("Messages") || e.getKey().equals("GenericMessages") || e.getKey().equals("Pages")) continue;
            n.set(e.getKey(), e.getValue().isTextual() ? M.getNodeFactory().textNode(withBase(e.getValue().asText(), base)) : e.getValue().deepCopy());
        }
        for (JsonNode d : n.get("ListDetails")) ((ObjectNode) d).remove("WelcomeMessages");
        ArrayNode stores = n.putArray("Stores");
        int order = 1;
        for (JsonNode st : storeData.get("Stores")) {
            ObjectNode o = stores.addObject();
            JsonNode prov = province(st.get("ProvinceId").asInt());
            o.put("StoreId", st.get("StoreId").asInt());
            o.put("UniqueName", st.get("StoreName").asText().toLowerCase(Locale.ROOT));
            o.put("StoreName", st.get("StoreName").asText());
            o.put("Address", st.get("Address").asText());
            o.put("City", st.get("City").asText());
            o.put("State", prov == null ? "" : prov.get("Abbreviation").asText());
            o.put("IsActive", true);
            o.put("StorePhoneNumber", st.get("StorePhone").asText());
            o.put("OpeningHours", st.get("OpeningHours").asText());
            o.put("StoreLocationLat", st.get("Lat").asDouble());
            o.put("StoreLocationLong", st.get("Lon").asDouble());
            o.put("StoreOrder", order++);
            o.put("TaxRate", 0.13);
        }
        ArrayNode messages = n.putArray("Messages");
        int row = 1;
        for (JsonNode m : params.get("Messages")) {
            ((ObjectNode) messages.add(m.deepCopy()).get(messages.size() - 1)).put("RowId", row++);
        }
        return n;
    }

    JsonNode province(int id) {
        for (JsonNode p : storeData.get("Provinces")) if (p.get("ProvinceId").asInt() == id) return p;
        return null;
    }

    ObjectNode storesReduced(Double lat, Double lon) {
        ObjectNode n = M.createObjectNode();
        ArrayNode stores = n.putArray("Stores");
        ObjectNode closest = null;
        double best = Double.MAX_VALUE;
        for (JsonNode st : storeData.get("Stores")) {
            ObjectNode o = (ObjectNode) stores.add(st.deepCopy()).get(stores.size() - 1);
            o.put("IsClosest", false);
            if (lat != null && lon != null) {
                double d = Math.pow(st.get("Lat").asDouble() - lat, 2) + Math.pow(st.get("Lon").asDouble() - lon, 2);
                if (d < best) {
                    best = d;
                    closest = o;
                }
            }
        }
        if (closest != null) closest.put("IsClosest", true);
        n.set("Provinces", storeData.get("Provinces").deepCopy());
        n.set("Regions", storeData.get("Regions").deepCopy());
        return n;
    }

    ObjectNode categoryJson(JsonNode c, String base) {
        ObjectNode o = M.createObjectNode();
        String id = c.get("CategoryId").asText();
        o.put("CategoryId", id);
        o.put("Title", c.get("Title").asText());
        o.put("ParentCategory", c.has("ParentCategory") ? c.get("ParentCategory").asText() : "0");
        o.put("ListTypeId", c.path("ListTypeId").asInt(0));
        o.put("CategoryImage", imageUrl(base, "category-" + id + "-resolution.png"));
        o.put("IsRecomended", c.path("IsRecomended").asBoolean(false));
        return o;
    }

    /** True when the category is the given one or lies under it. */
    boolean inCategory(String catId, String wanted) {
        for (int guard = 0; catId != null && guard < 10; guard++) {
            if (catId.equals(wanted)) return true;
            JsonNode c = categories.get(catId);
            catId = c == null ? null : s(c, "ParentCategory");
        }
        return false;
    }

    JsonNode findProduct(String key) {
        if (blank(key)) return null;
        String k = key.replace(".", "").replace(" ", "").trim();
        for (JsonNode p : products.values()) {
            if (k.equalsIgnoreCase(p.get("ArticleNumber").asText()) || k.equalsIgnoreCase(s(p, "SKU"))
                    || k.equals(s(p, "Barcode")) || k.equals(p.get("Id").asText())) return p;
        }
        return null;
    }
}
