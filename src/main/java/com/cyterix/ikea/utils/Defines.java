/*
 * Shared constants and small lookups for the app: keys for intents and preferences, enums that
 * pair each value with a numeric id, server URL settings, numeric operation and result codes,
 * request codes and font ids. Nearly everything is static and final. The exception is SERVER and
 * the URL fields, which are mutable. Field initializers give the URLs their first values when the
 * class loads. configureURLs later rebuilds them from SERVER, so SERVER must be set before that
 * call. In both places a JVM system property with the matching key replaces the computed value.
 */
package com.cyterix.ikea.utils;

public class Defines {

    public static final String EXTRA_URL_LINK = "url_link";
    public static final String FRIEND_SEARCH_INDICATOR = "friend_search_indicator";

    /**
     * Converts a numeric event id to its enum constant. The local starts as WEDDING and the switch
     * has no default, so any id outside 1–5 (0, negatives, 9) also yields WEDDING. For example,
     * getEventType(3) returns NEW_BABY and getEventType(9) returns WEDDING.
     */
    public static EventType getEventType(int eventId){
        EventType eventType = EventType.WEDDING;
        switch (eventId){
            case 1:
                eventType = EventType.WEDDING;
                break;
            case 2:
                eventType = EventType.ANNIVERSARY;
                break;
            case 3:
                eventType = EventType.NEW_BABY;
                break;
            case 4:
                eventType = EventType.HOUSE_WARMING;
                break;
            case 5:
                eventType = EventType.EVENT;
                break;
        }
        return eventType;
    }

    /**
     * Inverse of getEventType, giving the same numbers that EventType.getId() returns. Every
     * constant has a case, so the starting value 1 is just the WEDDING id. A switch on a null enum
     * throws NullPointerException before any case runs.
     */
    public static int getEventTypeId(EventType eventType){
        int eventTypeId = 1;
        switch (eventType){
            case WEDDING:
                eventTypeId = 1;
                break;
            case ANNIVERSARY:
                eventTypeId = 2;
                break;
            case NEW_BABY:
                eventTypeId = 3;
                break;
            case HOUSE_WARMING:
                eventTypeId = 4;
                break;
            case EVENT:
                eventTypeId = 5;
                break;
        }
        return eventTypeId;
    }

    /**
     * These ids must stay in step with the two switch methods above. Adding a constant here needs
     * a matching case in both.
     */
    public enum EventType{
        WEDDING(1),
        ANNIVERSARY(2),
        NEW_BABY(3),
        HOUSE_WARMING(4),
        EVENT(5);

        private int _id;

        EventType(int id){
            _id = id;
        }

        public int getId(){
            return _id;
        }
    }


    /**
     * Each kind of deep link or push message carries a fixed id from 0 to 7. getId() returns that
     * id and parseDeepLink maps ids back to constants.
     */
    public enum DeepLinkAndPushTypes {
        OPEN_APP(0), LIST_PRODUCT(1), PRODUCT(2), DEFUALT(3), VOUCHER(4), GENERAL_CATALOG(5), SPESIFIC_CATEGORY(6),REGISTRY_AFFILIATES(7);

        private int _id;

        DeepLinkAndPushTypes(int id) {
            _id = id;
        }

        /**
         * Tests the ids in the order 1, 4, 2, 5, 6, 7 and returns the first match. Every other id
         * maps to DEFUALT, including 0 and 3, so parseDeepLink(0) gives DEFUALT rather than
         * OPEN_APP.
         */
        public static DeepLinkAndPushTypes parseDeepLink(int id){
            return id == LIST_PRODUCT.getId() ? LIST_PRODUCT : id == VOUCHER.getId() ? VOUCHER : id == PRODUCT.getId()  ? PRODUCT : (id == GENERAL_CATALOG.getId() ? GENERAL_CATALOG : (id == SPESIFIC_CATEGORY.getId() ? SPESIFIC_CATEGORY: (id == REGISTRY_AFFILIATES.getId() ? REGISTRY_AFFILIATES : DEFUALT)));
        }

        public int getId() {
            return _id;
        }

    }

    public static final String PREF_DASHBOARD_POP_UP = "is_pop_up_again";

    //-------------------------------------
    // Languages
    //-------------------------------------
    public static final String PREF_LANGUAGE = "pref_lang";
    /**
     * Language codes stored as the value under the PREF_LANGUAGE key.
     */
    public static final String PREF_ENGLISH = "en";
    public static final String PREF_FRENCH = "fr";

    /**
     * Identifies which screen an action started from, with ids 1–5.
     */
    public enum LogType {
        FROM_HOME_SCREEN(1), FROM_ITEM_MANAGEMENT(2), FROM_CHECKLIST(3), FROM_MY_LIST(4), FROM_SNAP(5);

        private int _id;

        LogType(int id) {
            _id = id;
        }

        public int getId() {
            return _id;
        }
    }

    /**
     * Status ids 1–5 for a list product. getId() exposes the number and nothing here maps a number
     * back to a constant.
     */
    public enum ListProductStatus {
        WATTING(1),CHIPPEDIN(2),BOUGHT(3),REDEEMED(4),MARKED_AS_BOUGHT(5);

        private int _id;
        ListProductStatus(int id){
            _id = id;
        }
        public int getId(){
            return _id;
        }

    }
    public enum VoucherType {
        REGULAR(1), PENDING(2);
        private int _id;
        VoucherType(int id){
            _id = id;
        }
        public int getId(){
            return _id;
        }
    }

    /**
     * SCAN, KEYPAD, SNAP and CATALOG use the same ids 1–4 as AddProductMethod, and INSPIRATION
     * adds 6. The constants are declared out of id order, so ordinal() differs from getId(); for
     * example INSPIRATION.ordinal() is 0 while its id is 6.
     */
    public enum cameFrom{
        INSPIRATION(6) , CATALOG(4) , SNAP(3) , SCAN(1) , KEYPAD(2) ;
        private int _id;

        cameFrom(int id) {

            _id = id;
        }

        public int getId() {
            return _id;
        }
    }
    public enum AddProductMethod {
        SCAN(1), KEYPAD(2) , SNAP(3) , CATALOG(4);

        private int _id;

        AddProductMethod(int id) {
            _id = id;
        }

        public int getId() {
            return _id;
        }
    }


    /**
     * Name of the shared-preferences file. DEVICE_ID below is a key inside it.
     */
    public static final String SHARED_PREFS = "com.cyterix.gifting.sharedprefs";

    public static final String DEVICE_ID = "DeviceId";

    /**
     * Chooses the server environment. It is left non-final so configureURLs can read it and
     * replace it.
     */
    public static String SERVER = "live";
    /**
     * These initializers run once at class load with SERVER as "live", filling the host patterns
     * with that word. Unless a system property overrides them, the URLs keep those values until
     * configureURLs replaces them.
     */
    public static String BASE_URL = System.getProperty("registry.base.url", "https://regapi"+ SERVER +"s.registry.example/api/Registry/");
    public static String BASE_SERVER_URL = System.getProperty("registry.server.url", "http://" + SERVER + ".registry.example/");
    public static String BASE_SERVER_URL_MOBILE = System.getProperty("registry.mobile.url", "http://" + SERVER + "m.registry.example/");

    /** The image-fetch service's prefix; NewBrowseCatalogAdapter appends h_<height>/<picture URL>. */
    public static String IMAGE_FETCH_URL = System.getProperty("image.fetch.url", "http://res.cloudinary.com/YOUR_CLOUD_NAME/image/fetch/");

    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";


    /**
     * Keys for passing the list id and the logged-in flag. They are declared as non-final statics.
     */
    public static String LIST_ID = "listId";
    public static String IS_LOGGED_IN = "isLogin";


    public static void configureURLs(){

        if (SERVER.equals("ikealive") || SERVER.equals("live")){
            SERVER = "ikealive";
            BASE_URL = "https://liveservices.registry.example/api/Registry/";
            BASE_SERVER_URL = "https://www.registry.example/";
            BASE_SERVER_URL_MOBILE = "http://m.registry.example/";
        }else{
            BASE_URL = "https://regapi"+SERVER+"s.registry.example/api/Registry/";
            BASE_SERVER_URL = "http://"+SERVER+".registry.example/";
            BASE_SERVER_URL_MOBILE = "http://"+SERVER+"m.registry.example/";
        }
        // The properties are applied after the branch, so a property always wins over both
        // computed variants.
        BASE_URL = System.getProperty("registry.base.url", BASE_URL);
        BASE_SERVER_URL = System.getProperty("registry.server.url", BASE_SERVER_URL);
        BASE_SERVER_URL_MOBILE = System.getProperty("registry.mobile.url", BASE_SERVER_URL_MOBILE);
        IMAGE_FETCH_URL = System.getProperty("image.fetch.url", IMAGE_FETCH_URL);
    }

    /**
     * A negative value, kept apart from the positive operation and result codes below.
     */
    public static final int NO_INTERNET = -10;


    /**
     * One id per server operation, numbered consecutively from 100 to 153. A new operation needs
     * an unused number.
     */
    public static final int OP_REGISTER_USER = 100;
    public static final int OP_LOGIN_USER = 101;
    public static final int OP_UPDATE_USER = 102;
    public static final int OP_CREATE_USER_LIST = 103;
    public static final int OP_GET_GLOBAL_PARAMS = 104;
    public static final int OP_CREATE_CO_REGISTER = 105;
    public static final int OP_ACTIVE_CO_REGISTER = 106;
    public static final int OP_GET_PRODUCT_BY_BARCODE = 107;
    public static final int OP_ADD_EXISTING_PRODUCT = 108;
    public static final int OP_CREATE_APP_LOG = 109;
    public static final int OP_GET_DASHBOARD_DETAILS = 110;
    public static final int OP_GET_LISTPRODUCT_BY_ID = 111;
    public static final int OP_MARK_AS_BOUGHT = 112;
    public static final int OP_SAY_THANKS = 113;
    public static final int OP_UPDATE_LIST_PRODUCT_QUANTITY = 114;
    public static final int OP_GET_CATEGORIES = 115;
    public static final int OP_SEARCH_CATALOG = 116;
    public static final int OP_ADD_MANUAL_PRODUCT = 117;
    public static final int OP_SAVE_SETTINGS = 118;
    public static final int OP_IS_URL_AVAILABLE = 119;
    public static final int OP_RESET_PASS = 120;
    public static final int OP_GET_MY_LIST = 121;
    public static final int OP_DELETE_LISTPRODUCT = 122;
    public static final int OP_LOGIN_FB_USER = 123;
    public static final int OP_UPLOAD_IMAGE = 124;
    public static final int OP_REG_TOKEN = 125;
    public static final int OP_GET_GENERIC_MESSAGE_BY_ID = 126;
    public static final int OP_GET_DELETE_TOKEN = 127;
    public static final int OP_LOGIN_LOCAL_USER = 128;
    public static final int OP_REGISTER_LOCAL_USER = 129;
    public static final int OP_GET_USER_FRIENDS_AND_FETCH_SPECIFIC_FRIEND = 130;
    public static final int OP_GET_USER_FRIENDS = 131;
    public static final int OP_MARKED_AS_REDEEM = 132;
    public static final int OP_GET_PRODUCT_BY_ID = 133;
    public static final int OP_GET_USER_VOUCHERS = 134;
    public static final int OP_REQUEST_VOUCHER = 135;
    public static final int OP_GET_VOUCHER = 136;
    public static final int OP_UPDATE_LIST = 137;
    public static final int OP_GET_ACTIVATE_AFFILIATE = 138;
    public static final int OP_GET_ACTIVATE_AFFILIATE_FLAG = 139;
    public static final int OP_GET_ADD_ACCOUNTS = 140;
    public static final int OP_UPDATE_USER_STATES = 141;
    public static final int OP_GET_USER_STATES = 142;
    public static final int OP_UPDATE_MARK_AS_BOUGHT = 143;
    public static final int OP_GET_DATA_STORES = 144;
    public static final int OP_REMOVE_LIST = 145;
    public static final int OP_GET_PRODUCT_BY_SKU = 146;
    public static final int OP_GET_LIST_DETAILS_WELCOME_DATA = 147;
    public static final int OP_GET_PRODUCT_BY_ARTICLE_NUMBER = 148;
    public static final int OP_GET_INSPIRATION_CATEGORIES = 149;
    public static final int OP_GET_INSPIRATION_CATEGORIES_PRODUCTS = 150;
    public static final int OP_GET_COUNTRY_STATE = 151;
    public static final int OP_GET_FAMILY_ACCOUNT = 152;
    public static final int OP_UPDATE_SAVE_SETTINGS = 153;




    /**
     * Result codes in the 530s, separate from the user and login codes 521–526 further down.
     */
    public static final int COREGISTER_EXISTS = 532;
    public static final int IS_URL_AVAILABLE = 533;
    public static final int ACTIVATED_AFFILIATE_ON_COREGISTER = 534;


    /**
     * Base height as a float; ERROR_HEIGHT_X2 works out to 48f.
     */
    public static final float ERROR_HEIGHT = 24f;
    public static final float ERROR_HEIGHT_X2 = ERROR_HEIGHT * 2;



    /**
     * Result codes for registration and login outcomes. Their values are 521–524 and 526.
     */
    public static final int USER_EXISTS = 521;
    public static final int USER_EXISTS_AS_FACEBOOK_USER = 522;
    public static final int USER_TRY_LOGIN_WITH_FACEBOOK_USER_AS_REGULAR = 523;
    public static final int EMAIL_DOESNT_EXIST = 524;
    public static final int ERROR_IKEA_FAMILY_REGISTER = 526;

    /**
     * Request codes 0, 1 and 2 are distinct so one result handler can tell camera, gallery and SMS
     * results apart.
     */
    public static final int CAMERA_PIC_REQUEST = 0;

    public static final int GALLERY_PIC_REQUEST = 1;

    public static final int SEND_SMS = 2;

    // Fonts
    public static final int VERDANA = 10017;
    /**
     * Font ids run consecutively from 10017 to 10027. LoginUtil passes VERDANA to
     * BaseIkeaActivity.getFont.
     */
    public static final int VERDANA_BOLD = 10018;
    public static final int VERDANA_ITALIC = 10019;
    public static final int VERDANA_BOLD_ITALIC = 10020;
    public static final int PROXIMA_REGULAR = 10021;
    public static final int PROXIMA_MEDIUM = 10022;
    public static final int PROXIMA_BOLD = 10023;
    public static final int FREIGHT_ITALY= 10024;
    public static final int FREIGHT_ITALY_SC= 10025;
    public static final int FREIGHTDISPBOOKITALIC= 10026;
    public static final int FREIGHTDISPBOLD= 10027;

    /**
     * Numeric gender codes.
     */
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;


}
