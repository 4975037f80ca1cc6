/*
 * Builds BaseReq objects for the account, list, voucher, image, settings and login calls, one
 * static factory per server call, and keeps no state of its own. Each factory takes a path from
 * the constants below and formats any query values into it. It picks GET, POST or PUT, uses an
 * entity's toJson() as the body where there is one, and pairs the request with a Defines operation
 * code and an entity class. Several factories read the current list id from the UserLogic
 * singleton, so they need a loaded user with a List.
 */
package com.cyterix.ikea.network.requests;

import REST.RESTRequest;

import android.content.Context;
import android.os.Build;

import com.torrino.network.Callbacks;
import com.cyterix.ikea.entities.Accounts;
import com.cyterix.ikea.entities.AffiliateResponse;
import com.cyterix.ikea.entities.AppLog;
import com.cyterix.ikea.entities.ArrayListDetailsWelcomeData;
import com.cyterix.ikea.entities.CoRegisterCreate;
import com.cyterix.ikea.entities.CountryState;
import com.cyterix.ikea.entities.CreateNewList;
import com.cyterix.ikea.entities.DashBoardDetails;
import com.cyterix.ikea.entities.FamilyAccountObj;
import com.cyterix.ikea.entities.GlobalParams;
import com.cyterix.ikea.entities.LinkObj;
import com.cyterix.ikea.entities.List;
import com.cyterix.ikea.entities.ListOwner;
import com.cyterix.ikea.entities.UploadImage;
import com.cyterix.ikea.entities.UploadImageB;
import com.cyterix.ikea.entities.User;
import com.cyterix.ikea.entities.UserAccounts;
import com.cyterix.ikea.entities.UserCreate;
import com.cyterix.ikea.entities.UserImage;
import com.cyterix.ikea.entities.UserVouchers;
import com.cyterix.ikea.logic.UserLogic;
import com.cyterix.ikea.utils.Defines;
import com.cyterix.ikea.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UserRequest {

    /**
     * Six %s slots are filled in this order: source, AppVersion, DeviceId, type, DeviceName,
     * DeviceOS. Both login factories fill them in that order, and %s also accepts the int
     * arguments they pass.
     */
    private final static String LOGIN_USER_URL   = "Login?Language=en&source=%s&AppVersion=%s&DeviceId=%s&type=%s&DeviceName=%s&DeviceOS=%s";
    private final static String CREATE_USER_URL  = "CreateUser";
    private final static String UPDATE_USER_URL  = "UpdateUser";
    private final static String CREATE_LIST_URL  = "CreateList";
    /**
     * Only appVersion is a slot here; source is fixed at 3 inside the template, so String.format
     * takes a single argument.
     */
    private final static String GET_GLOBAL_PARAMETERS = "GetGlobalParameters?source=3&appVersion=%s";
    private final static String GET_DASHBOARD_DETAILS = "GetDashboardDetails";
    private final static String CREATE_CO_REGISTER = "CreateCoRegister";
    private final static String ACTIVE_CO_REGISTER = "ActiveCoRegister?Active=";
    private final static String UPLOAD_IMAGE = "CreateImage";
    private final static String UPLOAD_IMAGE_B = "CreateImageBinary";
    private static final String RESET_PASS = "ResetPassword?email=";
    private static final String IS_URL_AVAILABLE = "IsUrlAvailable?uniqueUrl=%s&listType=%s";
    private static final String GET_REQUEST_VOUCHER = "RequestVoucher?listId=%s";
    private static final String CREATE_APP_LOG = "CreateAppLog";
    private static final String REGISTRY_AFFILIATE = "ActivateAffiliate?guid=%s";
    private static final String UPDATE_LIST = "UpdateList";
    private static final String GET_USER_VOUCHERS = "GetUserVouchers";
    private static final String ADD_ACCOUNTS = "AddAccounts";
    private static final String GEOCODE_ZIP_CODE = "GetCityAndState?country=%s&zipCode=%s";
    private static final String GET_FAMILY_ACCOUNT = "GetFamilyAccountDetails?userGuid=%s";
    private static final String UPDATE_USER_SETTINGS = "UpdateUserSettings";
    private static final String SAVE_SETTINGS = "SaveSettings";
    private static final String GET_LIST_DETAILS = "GetListDetails";
    private static final String REMOVE_LIST = "RemoveList";
    private static final String GET_VOUCHER = "GetVoucher?voucherId=%s";
    
	/**
	 * Sent as PUT with the list serialized as JSON, and paired with the List class.
	 */
	public static BaseReq getUpdateListRequest(Callbacks cbHandler, List updateList){
    	return new BaseReq(UPDATE_LIST,cbHandler,RESTRequest.PUT,updateList.toJson(),Defines.OP_UPDATE_LIST, List.class);
    }
	
    public static BaseReq getListDetailsWelcomeData(Callbacks cbHandler){
    	return new BaseReq(GET_LIST_DETAILS,cbHandler,RESTRequest.GET,"",Defines.OP_GET_LIST_DETAILS_WELCOME_DATA, ArrayListDetailsWelcomeData.class);
    }
    
    public static BaseReq getVoucherRequest(Callbacks cbHandler,int voucherId){
    	// The int is concatenated to a String to fit the %s slot, so 42 gives
    	// GetVoucher?voucherId=42.
    	String resUrl  = String.format(GET_VOUCHER,"" + voucherId);
    	return new BaseReq(resUrl,cbHandler,RESTRequest.GET,"",Defines.OP_GET_VOUCHER, LinkObj.class);
    }
    
    public static BaseReq getFamilyAccountRequest(Callbacks cbHandler,String guidId){
    	String resUrl  = String.format(GET_FAMILY_ACCOUNT,guidId);
    	return new BaseReq(resUrl,cbHandler,RESTRequest.GET,"",Defines.OP_GET_FAMILY_ACCOUNT, FamilyAccountObj.class);
    }
    
    public static BaseReq updateSaveSettings(Callbacks cbHandler,User user){
    	return new BaseReq(UPDATE_USER_SETTINGS, cbHandler,RESTRequest.POST,user.toJson(),Defines.OP_UPDATE_SAVE_SETTINGS,User.class);
    }
    
    public static BaseReq getRequestVoucherRequest(Callbacks cbHandler,String listId){
    	String url = String.format(GET_REQUEST_VOUCHER,listId);
    	return new BaseReq(url,cbHandler,RESTRequest.GET,"",Defines.OP_REQUEST_VOUCHER,null);
    }
    
    public static BaseReq getUserVouchersListRequest(Callbacks cbHandler,String listId){
    	// The query is built by concatenation rather than from a template, so listId abc gives
    	// GetUserVouchers?listId=abc&source=3.
    	String url = "?listId="+listId+"&source=3";
    	return new BaseReq(GET_USER_VOUCHERS+url, cbHandler, RESTRequest.GET,"", Defines.OP_GET_USER_VOUCHERS, UserVouchers.class);
    }
    
    public static BaseReq getAddAccounts(Callbacks cbHandler,UserAccounts accounts){
    	// The UserAccounts are wrapped in an Accounts object under AccountsList, so the JSON body
    	// is that wrapper rather than the bare accounts.
    	Accounts accountsToSend = new Accounts();
    	accountsToSend.AccountsList = accounts;
    	
    	return new BaseReq(ADD_ACCOUNTS, cbHandler, RESTRequest.POST, accountsToSend.toJson(), Defines.OP_GET_ADD_ACCOUNTS, null);
    }
    
    public static BaseReq getUserCreateRequest(Callbacks cbHandler,UserCreate newUser){
    	// Besides the JSON body, the new user's UserName and Password go to BaseReq as two extra
    	// trailing arguments, the same shape the password login uses.
    	return new BaseReq(CREATE_USER_URL,cbHandler,RESTRequest.POST,newUser.toJson(),Defines.OP_REGISTER_USER, User.class,
    			newUser.UserName, newUser.Password);
    }
    
    public static BaseReq getDashboardRequest(Callbacks cbHandler){
    	// Reads the current list id from the UserLogic singleton; if no user is loaded, or the
    	// user has no List, the field access throws NullPointerException.
    	String listId = "?listId="+UserLogic.getInstance().getUser().List.ListId;
    	return new BaseReq(GET_DASHBOARD_DETAILS+listId,cbHandler,RESTRequest.GET,"",Defines.OP_GET_DASHBOARD_DETAILS, DashBoardDetails.class);
    }
    
    public static BaseReq getUserLoginRequest(Context context, Callbacks cbHandler, String UserName,String Password,int UserTypeId){
    	// Fills the login template with source 3, the app version, the device id, UserTypeId as
    	// type, the device description and the SDK string. DEVICE, MODEL and PRODUCT are joined
    	// with commas and URL-encoded, so a,b c,d becomes a%2Cb+c%2Cd.
    	String resUrl = String.format(LOGIN_USER_URL, 3,Utils.getAppVersion(context),UserLogic.getInstance().getDeviceId(),UserTypeId,
    			URLEncoder.encode(Build.DEVICE + "," + Build.MODEL + "," + Build.PRODUCT),Build.VERSION.SDK);
    	// Sent as GET with an empty body; the credentials go to BaseReq as the two trailing
    	// arguments, not in the URL.
    	return new BaseReq(resUrl,cbHandler,RESTRequest.GET,"",Defines.OP_LOGIN_USER, User.class, UserName,Password);
    }
    
    public static BaseReq createAppLogRequest(Callbacks cbHandler,AppLog appLog){
    	return new BaseReq(CREATE_APP_LOG, cbHandler, RESTRequest.POST, appLog.toJson(), Defines.OP_CREATE_APP_LOG, null);
    }
    
    public static BaseReq uploadImageFile(Callbacks cbHandler,UploadImage upload){
    	// RegistryGuid is set on the caller's upload object before toJson() so the id ends up in
    	// the body. The caller's object keeps this change, and the same user-with-List
    	// precondition as the dashboard request applies.
    	upload.RegistryGuid = UserLogic.getInstance().getUser().List.ListId;
    	BaseReq baseReq = new BaseReq(UPLOAD_IMAGE,cbHandler,RESTRequest.POST,upload.toJson(),Defines.OP_UPLOAD_IMAGE, UserImage.class);
    	// The base URL is set explicitly on the built request, as in the binary upload and the
    	// token login.
    	baseReq.setBaseUrl(Defines.BASE_URL);
    	return baseReq;
    }
    
    public static BaseReq uploadBImageFile(Callbacks cbHandler,UploadImageB upload){
    	String resUrl  = "?registryGuid="+UserLogic.getInstance().getUser().List.ListId;
    	// Uses the BaseReq constructor that takes raw bytes instead of a method and a JSON string;
    	// the registry id travels in the query string here.
    	BaseReq baseReq = new BaseReq(UPLOAD_IMAGE_B+resUrl,cbHandler,upload.imageBytes,Defines.OP_UPLOAD_IMAGE, UserImage.class);
    	baseReq.setBaseUrl(Defines.BASE_URL);
    	return baseReq;
    }
    
    public static BaseReq getUserUpdateRequest(Callbacks cbHandler,User user){
    	// The template has no format specifiers, so String.format returns UPDATE_USER_URL
    	// unchanged.
    	String resUrl  = String.format(UPDATE_USER_URL);
    	return new BaseReq(resUrl,cbHandler,RESTRequest.PUT, user.toJson(), Defines.OP_UPDATE_USER, User.class);
    }
    
    public static BaseReq RemoveList(Callbacks cbHandler,String listID) {
		// Builds its own path with lowercase listid instead of using a template, so list id 7
		// gives RemoveList?listid=7.
		String url = "RemoveList?listid=" + listID;
		return new BaseReq(url, cbHandler,
				RESTRequest.GET, "", Defines.OP_REMOVE_LIST, null);
	}
    
    public static BaseReq saveSettingsRequest(Callbacks cbHandler,User user){
    	return new BaseReq(SAVE_SETTINGS,cbHandler,RESTRequest.POST,user.toJson(),Defines.OP_SAVE_SETTINGS,User.class);
    }
    
    public static BaseReq isUrlAvailableRequest(Callbacks cbHandler,String uniqueUrl,int listType){
    	// listType is turned into a String for its slot, so my-list with type 1 gives
    	// IsUrlAvailable?uniqueUrl=my-list&listType=1. The body is null here, not an empty string.
    	String resUrl = String.format(IS_URL_AVAILABLE,uniqueUrl,listType+"");
    	return new BaseReq(resUrl,cbHandler,RESTRequest.GET,null,Defines.OP_IS_URL_AVAILABLE,null);
    }
    
    public static BaseReq getActivateAffiliate(Callbacks cbHandler,String guid){
    	String resUrl = String.format(REGISTRY_AFFILIATE,guid);
    	return new BaseReq(resUrl,cbHandler,RESTRequest.GET,null,Defines.OP_GET_ACTIVATE_AFFILIATE,AffiliateResponse.class);
    }
    
    public static BaseReq getUserCreateListRequest(Callbacks cbHandler,CreateNewList create){
    	return new BaseReq(CREATE_LIST_URL,cbHandler,RESTRequest.POST,create.toJson(),Defines.OP_CREATE_USER_LIST, List.class);
    }
    
    public static BaseReq getGlobalParams(Callbacks cbHandler,String appVersion){
    	String resUrl =String.format(GET_GLOBAL_PARAMETERS,appVersion);
    	return new BaseReq(resUrl,cbHandler,RESTRequest.GET,"",Defines.OP_GET_GLOBAL_PARAMS, GlobalParams.class);
    }
    
    public static BaseReq getCoRegisterCreate(Callbacks cbHandler,CoRegisterCreate coRegisterCreate){
    	return new BaseReq(CREATE_CO_REGISTER,cbHandler,RESTRequest.POST,coRegisterCreate.toJson(),Defines.OP_CREATE_CO_REGISTER, ListOwner.class);
    }
    
    public static BaseReq getCoRegisterActive(Callbacks cbHandler,boolean active){
    	// String.valueOf appends true or false straight after Active=, since that constant ends at
    	// the equals sign.
    	return new BaseReq(ACTIVE_CO_REGISTER + String.valueOf(active),cbHandler,RESTRequest.GET,null,Defines.OP_ACTIVE_CO_REGISTER, User.class);
    }
    
    public static BaseReq getResetPasswordRequest(Callbacks cbHandler,String email){
        return new BaseReq(RESET_PASS+URLEncoder.encode(email),cbHandler,RESTRequest.GET, "",Defines.OP_RESET_PASS, User.class);
    }
    
    public static BaseReq getLoginUsingFBRequestNew(Context context, Callbacks cbHandler, String accessToken){
    	// Uses the same URL as the password login, but the type slot is fixed at 2. The access
    	// token and true take the place of the username and password pair.
    	final String resUrl = String.format(LOGIN_USER_URL, 3,Utils.getAppVersion(context),UserLogic.getInstance().getDeviceId(),2,
    			URLEncoder.encode(Build.DEVICE + "," + Build.MODEL + "," + Build.PRODUCT),Build.VERSION.SDK);    
    	BaseReq baseReq = new BaseReq(resUrl,cbHandler,RESTRequest.GET,"",Defines.OP_LOGIN_FB_USER,User.class,accessToken,true);
    	baseReq.setBaseUrl(Defines.BASE_URL);
    	return baseReq;
    }
    
  public static BaseReq getUserCountryStateByZipCode(Callbacks cbHandler,String zipCode,String identity){
    	// Stays null if encoding throws, and that null is then handed to BaseReq; every Java
    	// platform must support UTF-8, so the catch is not expected to run.
    	String resUrl = null;
		try {
			// Only the zip code is URL-encoded, so A B becomes A+B; the country identity goes into
			// its slot as given.
			resUrl = String.format(GEOCODE_ZIP_CODE,identity,URLEncoder.encode(zipCode, "UTF-8"));
		} catch (UnsupportedEncodingException e) {			
			e.printStackTrace();
		}
    	return new BaseReq(resUrl, cbHandler, RESTRequest.GET, "", Defines.OP_GET_COUNTRY_STATE, CountryState.class);
    }
    
}
