/*
 * Receives Google Cloud Messaging pushes and registration events, and turns each message into one
 * system notification that opens the main activity. onMessage copies the message extras into a
 * launch intent, optionally downloads an image through the shared image loader, and then calls
 * sendNotification, which fills a custom layout with the message text and the bitmap in
 * notification_image. That field carries state between the two steps: onMessage clears it, the
 * loader's completion callback sets it, and sendNotification falls back to the launcher icon. A
 * new registration id is posted to the backend through the network manager.
 */
package com.cyterix.ikea;

import REST.RESTResponse;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.torrino.network.NetworkCallbacks;
import com.torrino.network.NetworkManager;
import com.google.android.gcm.GCMBaseIntentService;
import com.cyterix.ikea.network.requests.GCMRequest;
import com.cyterix.ikea.ui.activities.IkeaMainActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.net.URLDecoder;

public class GCMIntentService extends GCMBaseIntentService {
	
	/**
	 * Every notification is posted under this one id, so a new message replaces the one already
	 * shown instead of stacking.
	 */
	public static final int CYTERIX_INBOX_NOTIFICATION_ID = 778;
	
	private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private Bitmap notification_image = null;
    
	public GCMIntentService() {
		super("");
	} 
	
	protected GCMIntentService(String senderId) {
		super(senderId);
	}


	@Override
	protected void onError(Context context, String error) {
		// Logging is wrapped so that a null error string, which would throw on toString, cannot
		// escape the callback.
		try {
			Log.i("gcm",error.toString());
		}
		catch(Exception ex) {
			
		}
		
	}
	
	
	
	@Override
	protected void onMessage(final Context context, Intent intent) {

		final String title = intent.getExtras().getString("Title");
		final String type = intent.getExtras().getString("Type");
		final String message = intent.getExtras().getString("Message");
		final String id = intent.getExtras().getString("Id");
		final String image = intent.getExtras().getString("Image");
		
		final String notificationTitle = (TextUtils.isEmpty(title))? "Ikea Registry Notification" : title;
		

	    // The activity receives these extras under the same keys; SINGLE_TOP lets an already
	    // visible main activity take the intent through onNewIntent rather than stacking a new
	    // instance.
	    final Intent notificationIntent = new Intent(context, IkeaMainActivity.class);
	    notificationIntent.setAction("PUSHNOTIFICATION");
	    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    notificationIntent.putExtra("Type", type);
	    notificationIntent.putExtra("Message", message);
	    notificationIntent.putExtra("Id", id);
	    notification_image = null;
	    
	    // With no image URL the notification goes out at once; otherwise it is sent from the
	    // loader callback, so it appears only after the download finishes, fails or is cancelled.
	    if(!TextUtils.isEmpty(image)){
    		options = new DisplayImageOptions.Builder()
		      .cacheInMemory()
		      .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		      .bitmapConfig(Bitmap.Config.RGB_565)
		      .displayer(new SimpleBitmapDisplayer()) 
		      .build();

    		// Defaults are applied only if nothing has initialised the shared loader yet, so an
    		// existing global configuration is kept.
    		imageLoader = ImageLoader.getInstance();
    		if (imageLoader.isInited() == false) {
    			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    			imageLoader.handleSlowNetwork(true);
    		}
	    	// The Image extra is URL-decoded before loading, so %2F in it becomes a slash.
	    	imageLoader.loadImage(URLDecoder.decode(image), options, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
	
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					sendNotification(context, notificationIntent, message, notificationTitle);
				}
	
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// Must be set before sendNotification, which reads the field rather than
					// taking the bitmap as an argument.
					notification_image = loadedImage;
					sendNotification(context, notificationIntent, message, notificationTitle);
								   
				}
	
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					sendNotification(context, notificationIntent, message, notificationTitle);
				}
	    	}); 
	    }
	    else{
	    	sendNotification(context, notificationIntent, message, notificationTitle);
	    }
	    	

	}
	
	public void sendNotification(Context context,Intent notificationIntent, String message, String title){

	    // Request code 0 is reused for every notification, and FLAG_CANCEL_CURRENT replaces the
	    // earlier pending intent so a tap opens the activity with this message's extras.
	    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
	    
	    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		RemoteViews notificationLayout = new RemoteViews(getPackageName(),
				R.layout.notification_layout);
		Notification n = new NotificationCompat.Builder(this)
        .setContent(notificationLayout)
        .setSmallIcon(R.drawable.ic_launcher)
        .setContentIntent(contentIntent)
        .setTicker(title)
        .setContentTitle(title).build();
		n.contentView = notificationLayout;

		n.flags |= Notification.FLAG_AUTO_CANCEL; // to cancel the notification when clicked
		
		n.defaults |= Notification.DEFAULT_LIGHTS; // to enable LED
		n.defaults |= Notification.DEFAULT_VIBRATE; // to enable vibration
		n.defaults |= Notification.DEFAULT_SOUND; // for sound 
		
		notificationLayout.setTextViewText(R.id.text, message);
		
		// With no downloaded image the launcher icon is decoded instead, so the image view is
		// never left empty.
		if(notification_image == null){
			notification_image = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_launcher);
		}
		notificationLayout.setImageViewBitmap(R.id.image, notification_image);
		
		
		nm.notify(CYTERIX_INBOX_NOTIFICATION_ID, n);
	}

	
	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i("gcm",registrationId);
		// Null or empty ids are not sent to the backend.
		if (registrationId != null && !registrationId.equals("")) 
			sendUpdateTokenRequest(registrationId);
	}
	
	private void sendUpdateTokenRequest(String token) {
		
		NetworkCallbacks callbacks = new NetworkCallbacks() {

			@Override
			public void onNetError(int errType, RESTResponse resObj,
					int operationKey) {
				Log.i("gcm","failed to send token");
			}

			@Override
			public void onNetDataDone(RESTResponse restRes, int operationKey) {
				Log.i("gcm","Token sent successfully");
			}

			
		};
		
		// The network manager sends this on its own thread; the callbacks only log the outcome, so
		// a failure is not retried.
		NetworkManager.getInstance().getData(
				GCMRequest.getRegisterTokenReq(callbacks,
						token));
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		
	}

}
