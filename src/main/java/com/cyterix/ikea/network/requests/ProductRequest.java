/*
 * Static factories that turn product, list and store operations into BaseReq objects, each pairing
 * a server path and query with an operation key and the class the reply is parsed into. Most are
 * GET requests whose parameters are built into the path, while mark-as-bought and the two
 * add-product requests send a JSON body by POST. Several read the list id or user GUID from
 * UserLogic at call time, so a current user, and for the list id a list, must be set before they
 * are called.
 */
package com.cyterix.ikea.network.requests;

import REST.RESTRequest;

import android.text.TextUtils;
import android.util.Log;

import com.torrino.network.Callbacks;
import com.cyterix.ikea.entities.AddExistProductParams;
import com.cyterix.ikea.entities.AddManualProductParams;
import com.cyterix.ikea.entities.Categories;
import com.cyterix.ikea.entities.ListProduct;
import com.cyterix.ikea.entities.ManualAddObject;
import com.cyterix.ikea.entities.MarkedAsBought;
import com.cyterix.ikea.entities.MyList;
import com.cyterix.ikea.entities.ProductSKU;
import com.cyterix.ikea.entities.ProductsSKU;
import com.cyterix.ikea.entities.SkuProductFather;
import com.cyterix.ikea.entities.StoreDataLC;
import com.cyterix.ikea.logic.UserLogic;
import com.cyterix.ikea.utils.Defines;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ProductRequest {

    private static final String GET_LIST_PRODUCT_BY_LIST_PRODUCT_ID = "GetListProductById?listproductId=%s";

    private static final String GET_MY_LIST = "GetMyList?listId=%s";
    private static final String GET_DELETE_LIST_PRODUCT = "DeleteListProduct?listProductId=";
    private static final String MARK_AS_BOUGHT = "MarkAsBought";
    private static final String MARK_AS_REDEEM = "MarkAsRedeem?listproductId=%s";
    private static final String GET_SAY_THANKS = "SayThanks?gifterId=%s&message=%s&listproductid=%s";
    private static final String GET_UPDATE_LISTPRODUCT_QUANTITY = "UpdateListProductQuantity?listProductId=%s&quantity=%s&listId=%s&userGuid=%s&articleNumber=%s";
    private static final String POST_ADD_MANUAL_PRODUCT = "AddManualProduct";
    private static final String GET_PRODUCT_BY_ID = "GetProductById?id=%s";
    private static final String GET_GET_CATEGORIES = "GetCategories";
    private static final String GET_INSPIRATION_CATEGORIES = "GetInspirationCategories?";
    private static final String GET_INSPIRATION_CATEGORIES_PRODUCTS = "GetInspirationProducts?";
    private static final String GET_PRODUCTS_BY_SKU = "GetProductsBySKU?";
    private static final String GET_PRODUCTS_BY_ARTICLE_NUMBER = "GetProductByArticleNumber?";
    private static final String POST_ADD_EXISTING_PRODUCT = "AddExistingProduct";
    private static final String GET_ALL_STORES = "GetStoresDataReduced?lat=%s&lon=%s";
    private static final String UPDATE_MARKED_BUYER = "UpdateMarkedBuyer?listProductId=%s&name=%s&email=%s";
    private static final String GET_PRODUCT_BY_BARCODE = "GetProductByBarcode?barcode=%s";
    private static final String GET_SEARCH_CATALOG = "SearchCatalog";


    /**
     * Without search text only listId and mode are sent, and categoryId is appended when
     * non-empty. Text "a b", list 7, mode 1 and category "3" give
     * "GetProductsBySKU?sku=a+b&listId=7&mode=1&categoryId=3".
     */
    public static BaseReq getProductBySKU(Callbacks cbHandler, String text, int mode, String categoryId) {
        String getItemListUrl = GET_PRODUCTS_BY_SKU;
        if(!TextUtils.isEmpty(text)) {
            try {
                getItemListUrl += "sku=" + URLEncoder.encode(text, "UTF-8") + "&listId=" + UserLogic.getInstance().getUser().List.ListId + "&mode=" + mode;
            } catch (UnsupportedEncodingException e) {
                getItemListUrl += "sku=" + text + "&listId=" + UserLogic.getInstance().getUser().List.ListId + "&mode=" + mode;
                e.printStackTrace();
            }
        } else {
            getItemListUrl += "listId=" + UserLogic.getInstance().getUser().List.ListId + "&mode=" + mode;
        }
        if(!TextUtils.isEmpty(categoryId)) {
            getItemListUrl += "&categoryId=" + categoryId;
        }
        return new BaseReq(getItemListUrl, cbHandler, RESTRequest.GET, "", Defines.OP_GET_PRODUCT_BY_SKU, SkuProductFather.class);
    }

    /**
     * Builds the same query shape as getProductBySKU with articleNumber in place of sku, but
     * parses the reply as a single ProductSKU rather than a SkuProductFather.
     */
    public static BaseReq getProductByArticleNumber(Callbacks cbHandler, String text, int mode, String categoryId) {
        String getItemListUrl = GET_PRODUCTS_BY_ARTICLE_NUMBER;
        if(!TextUtils.isEmpty(text)) {
            try {
                getItemListUrl += "articleNumber=" + URLEncoder.encode(text, "UTF-8") + "&listId=" + UserLogic.getInstance().getUser().List.ListId + "&mode=" + mode;
            } catch (UnsupportedEncodingException e) {
                getItemListUrl += "articleNumber=" + text + "&listId=" + UserLogic.getInstance().getUser().List.ListId + "&mode=" + mode;
                e.printStackTrace();
            }
        } else {
            getItemListUrl += "listId=" + UserLogic.getInstance().getUser().List.ListId + "&mode=" + mode;
        }
        if(!TextUtils.isEmpty(categoryId)) {
            getItemListUrl += "&categoryId=" + categoryId;
        }
        return new BaseReq(getItemListUrl, cbHandler, RESTRequest.GET, "", Defines.OP_GET_PRODUCT_BY_ARTICLE_NUMBER, ProductSKU.class);
    }


    /**
     * Latitude and longitude are strings placed in the query exactly as passed.
     */
    public static BaseReq getStoresData(Callbacks cbHandler, String lat, String lon) {
        String url = String.format(GET_ALL_STORES, lat, lon);
        return new BaseReq(url, cbHandler, RESTRequest.GET, "", Defines.OP_GET_DATA_STORES, StoreDataLC.class);
    }

    /**
     * Runs the SKU search with the barcode as search text, so the request carries
     * OP_GET_PRODUCT_BY_SKU and the SkuProductFather reply type.
     */
    public static BaseReq getProductById(Callbacks cbHandler, String barcode, int mode, String categoryId) {
        return getProductBySKU(cbHandler, barcode, mode, categoryId);
    }

    public static BaseReq getListProductByListProductId(Callbacks cbHandler, int listProductId, String listId) {
        // The list id rides inside the single format argument: ids 5 and "9" give
        // "GetListProductById?listproductId=5&listId=9".
        String url = String.format(GET_LIST_PRODUCT_BY_LIST_PRODUCT_ID, listProductId + "&listId=" + listId);
        return new BaseReq(url, cbHandler, RESTRequest.GET, "", Defines.OP_GET_LISTPRODUCT_BY_ID, ListProduct.class);
    }

    public static BaseReq getMarkedAsBought(Callbacks cbHandler, MarkedAsBought markedAsBought) {
        // The marked-as-bought data is sent as its JSON in a POST body, and the reply is parsed as
        // a ListProduct.
        return new BaseReq(MARK_AS_BOUGHT, cbHandler, RESTRequest.POST, markedAsBought.toJson(), Defines.OP_MARK_AS_BOUGHT, ListProduct.class);
    }

    public static BaseReq updateMarkedBuyer(Callbacks cbHandler, MarkedAsBought markedAsBought) {
        // Name and email are URL-encoded, so "Ann Lee" becomes "Ann+Lee".
        final String name = URLEncoder.encode(markedAsBought.GifterDetails.FirstName + " " + markedAsBought.GifterDetails.LastName);
        // The single-argument URLEncoder.encode uses the platform's default charset.
        String url = String.format(UPDATE_MARKED_BUYER, markedAsBought.listProductId + "", name, URLEncoder.encode(markedAsBought.GifterDetails.Email));
        // The list id comes from the current user, not from markedAsBought.
        url += "&listId=" + UserLogic.getInstance().getUser().List.ListId;
        return new BaseReq(url, cbHandler, RESTRequest.GET, "", Defines.OP_UPDATE_MARK_AS_BOUGHT, ListProduct.class);
    }

    public static BaseReq getSayThanksRequest(Callbacks cbHandler, int gifterId, String message, int listproductid) {
        // The message is placed into the query as passed, and listproductid is formatted in
        // decimal by %s; no reply class is set.
        String url = String.format(GET_SAY_THANKS, gifterId + "", message, listproductid);
        return new BaseReq(url, cbHandler, RESTRequest.GET, "", Defines.OP_SAY_THANKS, null);
    }

    public static BaseReq getMarkedAsRedeem(Callbacks cbHandler, int listProductId) {
        // Appending "" turns the int id into a string for %s.
        String url = String.format(MARK_AS_REDEEM, listProductId + "");
        return new BaseReq(url, cbHandler, RESTRequest.GET, "", Defines.OP_MARKED_AS_REDEEM, ListProduct.class);
    }

    public static BaseReq getMyListRequest(Callbacks cbHandler, String listId) {
        String getMyListUrl = String.format(GET_MY_LIST, listId);
        return new BaseReq(getMyListUrl, cbHandler, RESTRequest.GET, "", Defines.OP_GET_MY_LIST, MyList.class);
    }

    /**
     * Fills listProductId, quantity, listId, user GUID and article number in that order; unlike
     * the search requests the list id comes from listProduct, while the GUID comes from the
     * current user.
     */
    public static BaseReq updateListProductQuantityRequest(Callbacks cbHandler, ListProduct listProduct, String quantity) {
        String url = String.format(GET_UPDATE_LISTPRODUCT_QUANTITY, listProduct.ListProductId + "", quantity, listProduct.ListId, UserLogic.getInstance().getUser().GUID, listProduct.Product.ArticleNumber);
        return new BaseReq(url, cbHandler, RESTRequest.GET, "", Defines.OP_UPDATE_LIST_PRODUCT_QUANTITY, ListProduct.class);
    }

    /**
     * Sends the manual product as a JSON POST body and parses the reply as ManualAddObject, as the
     * delete and add-existing requests also do.
     */
    public static BaseReq getAddManualProductRequest(Callbacks cbHandler, AddManualProductParams product) {
        return new BaseReq(POST_ADD_MANUAL_PRODUCT, cbHandler, RESTRequest.POST, product.toJson(), Defines.OP_ADD_MANUAL_PRODUCT, ManualAddObject.class);
    }


    public static BaseReq getDeleteListItemRequest(Callbacks cbHandler, int listProductID, String listId) {

        // Plain concatenation: id 12 and list "4" give
        // "DeleteListProduct?listProductId=12&listId=4".
        String url = GET_DELETE_LIST_PRODUCT + listProductID + "&listId=" + listId;

        return new BaseReq(url, cbHandler, RESTRequest.GET, "", Defines.OP_DELETE_LISTPRODUCT, ManualAddObject.class);
    }


    public static BaseReq getAddExistingProductRequest(Callbacks cbHandler, AddExistProductParams product) {
        // Logs at info level, with the path constant as tag, before building the POST.
        Log.i(POST_ADD_EXISTING_PRODUCT, "AddExistingProduct: 222");
        return new BaseReq(POST_ADD_EXISTING_PRODUCT, cbHandler, RESTRequest.POST, product.toJson(), Defines.OP_ADD_EXISTING_PRODUCT, ManualAddObject.class);
    }

    public static BaseReq getCategoriesRequest(Callbacks cbHandler) {
        BaseReq req = new BaseReq(GET_GET_CATEGORIES, cbHandler, RESTRequest.GET, "", Defines.OP_GET_CATEGORIES, Categories.class);
        // Logs the built request's parameters at debug level under the CATEGORY tag.
        Log.d("CATEGORY", "REQUEST\n" + req.getParams());
        return req;
    }

    public static BaseReq getInspirationCategoriesRequest(Callbacks cbHandler) {
        // The path already ends in "?" and no parameters are appended.
        return new BaseReq(GET_INSPIRATION_CATEGORIES, cbHandler, RESTRequest.GET, "", Defines.OP_GET_INSPIRATION_CATEGORIES, Categories.class);
    }

    public static BaseReq getInspirationCategoriesProductsRequest(Callbacks cbHandler, String listType, String categoryId) {
        String getItemListUrl = GET_INSPIRATION_CATEGORIES_PRODUCTS;
        // Each parameter is appended only when non-empty; with no list type but category "3" the
        // URL becomes "GetInspirationProducts?&categoryId=3".
        if (!TextUtils.isEmpty(listType))
            getItemListUrl += "listType=" + listType;
        if (!TextUtils.isEmpty(categoryId))
            getItemListUrl += "&categoryId=" + categoryId;
        return new BaseReq(getItemListUrl, cbHandler, RESTRequest.GET, "", Defines.OP_GET_INSPIRATION_CATEGORIES_PRODUCTS, ProductsSKU.class);
    }

    /**
     * text and categoryId must not be null, since equals is called on them. An empty string leaves
     * its parameter out, and the current user's listId is always appended.
     */
    public static BaseReq getCatalogProductsRequest(Callbacks cbHandler, String text, String categoryId) {
        String getItemListUrl = GET_SEARCH_CATALOG;
        if (!text.equals("")){
            getItemListUrl += "?text="+ URLEncoder.encode(text);
        }

        // categoryId, including "0", is sent whenever it is not empty.
        if (!categoryId.equals("") || categoryId.equals("0")) {
            // An unchanged URL means no text was added, so categoryId opens the query: text "",
            // category "5" and list 7 give "SearchCatalog?categoryId=5&listId=7".
            if (getItemListUrl.equals(GET_SEARCH_CATALOG))
                getItemListUrl += "?categoryId="+categoryId;
            else
                getItemListUrl += "&categoryId="+categoryId;
        }

        // The first query parameter needs '?' instead of '&'
        getItemListUrl += (getItemListUrl.equals(GET_SEARCH_CATALOG) ? "?" : "&") + "listId=" + UserLogic.getInstance().getUser().List.ListId;
        return new BaseReq(getItemListUrl, cbHandler, RESTRequest.GET, "", Defines.OP_SEARCH_CATALOG, ProductsSKU.class);
    }
}
