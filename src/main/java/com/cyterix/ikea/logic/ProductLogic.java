/*
 * Keeps one shared instance that sends product, list, catalog, category and store requests through
 * ProductRequest and routes each reply in onNetDataDone to the target popped from its request.
 * Besides forwarding, it holds client-side state. The user's list (myList) is extended by add
 * replies and replaced by the get-list reply. The last fetched categories and inspiration
 * categories are also cached. The list helpers read myList, and clearData drops the shared
 * instance so the next getInstance starts from scratch.
 */
package com.cyterix.ikea.logic;

import REST.RESTResponse;

import android.util.Log;

import com.torrino.network.Callbacks;
import com.cyterix.ikea.entities.AddExistProductParams;
import com.cyterix.ikea.entities.AddManualProductParams;
import com.cyterix.ikea.entities.Categories;
import com.cyterix.ikea.entities.Category;
import com.cyterix.ikea.entities.ListProduct;
import com.cyterix.ikea.entities.ManualAddObject;
import com.cyterix.ikea.entities.MarkedAsBought;
import com.cyterix.ikea.entities.MyList;
import com.cyterix.ikea.entities.ProductSKU;
import com.cyterix.ikea.entities.ProductsSKU;
import com.cyterix.ikea.entities.ProvinceLC;
import com.cyterix.ikea.entities.RegionLC;
import com.cyterix.ikea.entities.SkuProductFather;
import com.cyterix.ikea.entities.StoreDataLC;
import com.cyterix.ikea.entities.StoreLC;
import com.cyterix.ikea.network.requests.ProductRequest;
import com.cyterix.ikea.utils.Defines;

import java.net.URLEncoder;
import java.util.ArrayList;

public class ProductLogic extends BaseLogic {
    private static ProductLogic _instance;
    /**
     * The SKU product slots are never filled by this class itself; outside callers write and read
     * them through their setters and getters.
     */
    private ProductsSKU productSKUs;
    private ProductsSKU productSKUsTEMP;

    /**
     * The user's list. getInstance seeds it empty, add replies append to it, and OP_GET_MY_LIST
     * replies replace it; the list helpers below read it.
     */
    private MyList myList;


    /**
     * In this class it is assigned only from the OP_GET_CATEGORIES reply, so it stays null until
     * that reply arrives.
     */
    private Categories categories;
    /**
     * Full, unfiltered set from OP_GET_INSPIRATION_CATEGORIES; getInspirationCategories filters it
     * by the user's list type on each call.
     */
    private Categories inspirationCategories;
    private Categories categoriesFromSku;
    private ProductsSKU productSKUsFilletered;

    /**
     * Province, store and region lists are only held here via setters; no request in this class
     * fills them.
     */
    private ArrayList<ProvinceLC> provinces = null;
    private ArrayList<StoreLC> stores = null;
    private ArrayList<RegionLC> regions;

    public ProductsSKU getProductSKUsTEMP() {
        return productSKUsTEMP;
    }

    public void setProductSKUsTEMP(ProductsSKU productSKUsTEMP) {
        this.productSKUsTEMP = productSKUsTEMP;
    }

    public ProductsSKU getProductSKUs() {
        return productSKUs;
    }

    public void setProductSKUs(ProductsSKU productSKUs) {
        this.productSKUs = productSKUs;
    }

    public ProductsSKU getProductSKUsFilletered() {
        return productSKUsFilletered;
    }

    public void setProductSKUsFilletered(ProductsSKU productSKUs) {
        this.productSKUsFilletered = productSKUs;
    }

    public Categories getCategoriesFromSku()
    {
        return categoriesFromSku;
    }

    public void setCategoriesFromSku(Categories mCategories)
    {
        this.categoriesFromSku = mCategories;
    }

    private ProductLogic() {
    }

    /**
     * Lazily builds the single instance and gives it an empty MyList, so add replies and the list
     * helpers have a list before any OP_GET_MY_LIST reply arrives.
     */
    public static ProductLogic getInstance() {
        if (_instance == null) {
            _instance = new ProductLogic();
            _instance.myList = new MyList();
        }

        return _instance;
    }

    @Override
    public void clearData() {
        // Dropping the reference discards all cached state at once. The next getInstance builds a
        // new object with an empty list, while holders of the old reference still see the old
        // data.
        _instance = null;
        super.clearData();
    }

    public ArrayList<ProvinceLC> getProvinces() {
        return provinces;
    }

    public void setProvinces(ArrayList<ProvinceLC> provinces) {
        this.provinces = provinces;
    }

    public ArrayList<StoreLC> getStores() {
        return stores;
    }

    public void setStores(ArrayList<StoreLC> stores) {
        this.stores = stores;
    }

    public ArrayList<RegionLC> getRegions() {
        return regions;
    }

    public void setRegions(ArrayList<RegionLC> regions) {
        this.regions = regions;
    }

    /**
     * Each request method builds a request with ProductRequest and hands it to sendRequest.
     * Nothing is returned here; the reply is handled by its type in onNetDataDone.
     */
    public void getProductsBySKU(Callbacks cbHandler, String sku, int mode, String categoryId) {
        sendRequest(ProductRequest.getProductBySKU(cbHandler, sku, mode, categoryId));
    }

    public void getProductsByArticleNumber(Callbacks cbHandler, String articleNumber, int mode, String categoryId) {
        sendRequest(ProductRequest.getProductByArticleNumber(cbHandler, articleNumber, mode, categoryId));
    }

    public void getStoresData(Callbacks cbHandler, String lat, String lon) {
        sendRequest(ProductRequest.getStoresData(cbHandler, lat, lon));
    }

    public void getProductById(Callbacks cbHandler, String productId, int mode, String categoryId) {
        sendRequest(ProductRequest.getProductById(cbHandler, productId, mode, categoryId));
    }

    public void getMyList(Callbacks cbHandler, String listId) {
        sendRequest(ProductRequest.getMyListRequest(cbHandler, listId));
    }

    public void deleteListItem(Callbacks cbHandler, int listProductID, String listId) {
        sendRequest(ProductRequest.getDeleteListItemRequest(cbHandler, listProductID, listId));
    }

    public void AddManualProduct(Callbacks cbHandler, AddManualProductParams addHandMadeProductParamsModel) {
        // The Source field of the caller's object is overwritten with the SNAP origin on every
        // call, so any value the caller set there is replaced.
        addHandMadeProductParamsModel.Source = Defines.cameFrom.SNAP.getId();
        Log.d("AddExistingProduct ", " cameFrom = [ " + Defines.cameFrom.SNAP.getId() + " ]");
        sendRequest(ProductRequest.getAddManualProductRequest(cbHandler, addHandMadeProductParamsModel));
    }

    public void AddExistingProduct(Callbacks cbHandler, AddExistProductParams addExistingProductParamsModel, int cameFrom) {
        Log.d("AddExistingProduct ", " cameFrom = [ " + cameFrom + " ]");
        // Unlike the manual path, the origin comes from the caller's cameFrom value, written into
        // the params object before it is sent.
        addExistingProductParamsModel.Source = cameFrom;
        sendRequest(ProductRequest.getAddExistingProductRequest(cbHandler, addExistingProductParamsModel));
    }

    public void UpdateListProductQuantity(Callbacks cbHandler, ListProduct item, String text) {
        sendRequest(ProductRequest.updateListProductQuantityRequest(cbHandler, item, text));
    }

    public void getCategoriesFromServer(Callbacks cbHandler) {
        sendRequest(ProductRequest.getCategoriesRequest(cbHandler));
    }

    public Categories getCategories() {
        return categories;
    }

    public void getInspirationCategoriesFromServer(Callbacks cbHandler) {
        sendRequest(ProductRequest.getInspirationCategoriesRequest(cbHandler));
    }

    public Categories getInspirationCategories() {
        // Returns a new filtered Categories on every call rather than the cached set, so changes
        // to the result leave the cache untouched.
        return getCurrentInspiration();
    }

    private Categories getCurrentInspiration() {
        Categories categories = new Categories();

        // Keeps each category whose ListTypeId equals the current user's list type. For example,
        // with types 1, 2, 1 and user type 1, two categories are returned. It needs the
        // inspiration reply to have filled the cache and a user with a list.
        for (Category category : inspirationCategories) {
            if (category.ListTypeId == UserLogic.getInstance().getUser().List.ListType) {
                categories.add(category);
            }
        }

        return categories;
    }

    public void getInspirationCategoriesProducts(Callbacks cbHandler, String listType, String categoryId) {
        sendRequest(ProductRequest.getInspirationCategoriesProductsRequest(cbHandler, listType, categoryId));
    }

    public void getCatalogProducts(Callbacks cbHandler, String query, String categoryId) {
        sendRequest(ProductRequest.getCatalogProductsRequest(cbHandler, query, categoryId));
    }

    public void getListProductByListProductId(Callbacks cbHandler, int listProductId, String listId) {
        sendRequest(ProductRequest.getListProductByListProductId(cbHandler, listProductId, listId));
    }

    public void getMarkAsBought(Callbacks cbHandler, MarkedAsBought markedAsBought) {
        sendRequest(ProductRequest.getMarkedAsBought(cbHandler, markedAsBought));
    }

    public void updateMarkedBuyer(Callbacks cbHandler, MarkedAsBought updateMarkAsBuyerParamsModel) {
        sendRequest(ProductRequest.updateMarkedBuyer(cbHandler, updateMarkAsBuyerParamsModel));
    }

    public void sayThanks(Callbacks cbHandler, int gifterId, String text, int listproductid) {
        // The thanks text is URL-encoded with the platform default charset first, so a space
        // becomes '+' and '&' becomes '%26' before it goes into the request.
        sendRequest(ProductRequest.getSayThanksRequest(cbHandler, gifterId, URLEncoder.encode(text),listproductid));
    }

    public void getMarkAsRedeem(Callbacks cbHandler, int listProductId) {
        sendRequest(ProductRequest.getMarkedAsRedeem(cbHandler, listProductId));
    }

    /**
     * Linear scan for the highest Price, starting from 0. Prices 12.5, 40 and 7 give 40, while an
     * empty list or only non-positive prices give 0.
     */
    public float mostExpensiveItem(){
        float mostExpensive = 0;
        if(myList!=null) {
            for (int i = 0; i < myList.size(); i++) {
                if (myList.get(i).Price > mostExpensive) {
                    mostExpensive = myList.get(i).Price;
                }
            }
        }
        return mostExpensive;
    }


    public boolean getIfHaveBoughtItem(){
        // True if any item has the BOUGHT status id. The loop keeps going after a match, so every
        // item is visited even though the result cannot change.
        boolean ifhave = false;
        if(myList!=null) {
            for (int i = 0; i < myList.size(); i++) {
                if (myList.get(i).ListProductStatus == Defines.ListProductStatus.BOUGHT.getId()) {
                    ifhave = true;
                }
            }
        }
        return ifhave;
    }
    public MyList getMyList(){
        // Rebuilds an empty list if an OP_GET_MY_LIST reply left it null, so callers never get
        // null from here.
        if(myList == null)
            myList = new MyList();

        return myList;
    }

    public void updateProductAsMarkedAsBought(int listProductId, int quantity){

        // Adds the quantity to QuantityBought of every entry with a matching ListProductId; for
        // example, 1 bought plus 2 gives 3. No match leaves the list unchanged. It reads myList
        // directly, so the list must already exist.
        for(int i = 0 ; i < myList.size() ; ++i) {

            if(myList.get(i).ListProductId == listProductId) {
                myList.get(i).QuantityBought += quantity;
            }
        }
    }

    // Hands each network response to its waiting caller, by operation key
    @Override
    public void onNetDataDone(RESTResponse res, int type) {
        // Each branch pops the request's target once and passes it the decoded payload; a type not
        // listed reaches only the super call.
        switch (type) {
            case Defines.OP_GET_PRODUCT_BY_BARCODE: {
                ProductSKU product = (ProductSKU) res.getJsonObj();
                notifyCaller(res.getRequest().popTarget(), product, type);
                break;
            }

            case Defines.OP_ADD_EXISTING_PRODUCT: {
                ManualAddObject product = (ManualAddObject) res.getJsonObj();
                // The new entry is appended locally before the caller hears of it, so the list is
                // current without a refetch; the manual-add branch below does the same.
                getMyList().add(product.ListProduct);
                notifyCaller(res.getRequest().popTarget(), product, type);
                break;
            }

            case Defines.OP_GET_LISTPRODUCT_BY_ID: {
                ListProduct product = (ListProduct) res.getJsonObj();
                notifyCaller(res.getRequest().popTarget(), product, type);
                break;
            }

            case Defines.OP_MARK_AS_BOUGHT: {
                ListProduct product = (ListProduct) res.getJsonObj();
                notifyCaller(res.getRequest().popTarget(), product, type);
                break;
            }

            case Defines.OP_SAY_THANKS: {
                // No payload is decoded for thanks; the caller only learns that the call
                // completed.
                notifyCaller(res.getRequest().popTarget(), null, type);
                break;
            }

            case Defines.OP_UPDATE_LIST_PRODUCT_QUANTITY: {
                ListProduct product = (ListProduct) res.getJsonObj();
                notifyCaller(res.getRequest().popTarget(), product, type);
                break;
            }

            case Defines.OP_GET_CATEGORIES: {
                // The cache is assigned before notifyCaller, so a callback running inside
                // notifyCaller that reads getCategories gets this set.
                categories = (Categories) res.getJsonObj();
                notifyCaller(res.getRequest().popTarget(), categories, type);
                Log.d("CATEGORY", "RESPONSE\n" + categories.toString());
                break;
            }

            case Defines.OP_SEARCH_CATALOG: {
                notifyCaller(res.getRequest().popTarget(), (ProductsSKU) res.getJsonObj(), type);
                break;
            }

            case Defines.OP_ADD_MANUAL_PRODUCT: {
                ManualAddObject product = (ManualAddObject) res.getJsonObj();
                getMyList().add(product.ListProduct);
                notifyCaller(res.getRequest().popTarget(), product, type);
                break;
            }

            case Defines.OP_GET_MY_LIST:
                // Replaces the whole local list with the server's copy, dropping any entries
                // appended by earlier add replies.
                myList = (MyList) res.getJsonObj();
                notifyCaller(res.getRequest().popTarget(), myList, type);
                break;

            case Defines.OP_DELETE_LISTPRODUCT: {
                // The raw response object is passed on without a cast, and the deleted entry stays
                // in myList until the list is fetched again.
                notifyCaller(res.getRequest().popTarget(), res.getJsonObj(), type);
                break;
            }

            case Defines.OP_MARKED_AS_REDEEM: {
                ListProduct product = (ListProduct) res.getJsonObj();
                notifyCaller(res.getRequest().popTarget(), product, type);
                break;
            }

            case Defines.OP_GET_PRODUCT_BY_ID: {
                ProductSKU product = (ProductSKU) res.getJsonObj();
                notifyCaller(res.getRequest().popTarget(), product, type);
                break;
            }

            case Defines.OP_UPDATE_MARK_AS_BOUGHT: {
                ListProduct product = (ListProduct) res.getJsonObj();
                notifyCaller(res.getRequest().popTarget(), product, type);
                break;
            }

            case Defines.OP_GET_DATA_STORES: {
                StoreDataLC storesData = (StoreDataLC) res.getJsonObj();
                notifyCaller(res.getRequest().popTarget(), storesData, type);
                break;
            }

            case Defines.OP_GET_PRODUCT_BY_SKU: {
                // The SKU reply is a wrapper, and only its Products list is forwarded. An empty
                // reply still notifies the caller, with null.
                if (res.getJsonObj() != null) {
                    ProductsSKU products = ((SkuProductFather) res.getJsonObj()).Products;
                    notifyCaller(res.getRequest().popTarget(), products, type);
                } else {
                    notifyCaller(res.getRequest().popTarget(), null, type);
                }
                break;
            }

            case Defines.OP_GET_PRODUCT_BY_ARTICLE_NUMBER: {
                ProductSKU product = (ProductSKU) res.getJsonObj();
                notifyCaller(res.getRequest().popTarget(), product, type);
                break;
            }

            case Defines.OP_GET_INSPIRATION_CATEGORIES: {
                // Stored before the caller is notified, so a callback calling
                // getInspirationCategories during notifyCaller filters this set.
                inspirationCategories = (Categories) res.getJsonObj();
                notifyCaller(res.getRequest().popTarget(), inspirationCategories, type);
                Log.d("INSPIRATION_CATEGORIES", "RESPONSE\n" + inspirationCategories.toString());
                break;
            }

            case Defines.OP_GET_INSPIRATION_CATEGORIES_PRODUCTS: {
                notifyCaller(res.getRequest().popTarget(), (ProductsSKU) res.getJsonObj(), type);
                break;
            }
        }

        // Runs after the switch for every type, handled or not, so the base class also sees each
        // response.
        super.onNetDataDone(res, type);
    }
}
