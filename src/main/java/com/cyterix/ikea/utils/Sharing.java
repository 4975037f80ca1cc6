/*
 * Shows a list dialog of the apps that accept a plain-text share and sends the given subject and
 * body to the one the user picks. Entries whose activity class name contains "Clipboard" are left
 * out, and the pick becomes an explicit intent. Package names containing "sms" first load the
 * image with the shared ImageLoader, save it as a PNG under the public Pictures folder and attach
 * it. Names containing "gm" or "mail" get a subject and text, and all others get text only. The
 * intent field carries the chosen intent from the click handler into the asynchronous image
 * callback. Each pick is also recorded as an AppLog and as an analytics event.
 */
package com.cyterix.ikea.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.cyterix.ikea.R;
import com.cyterix.ikea.entities.AppLog;
import com.cyterix.ikea.logic.GoogleAnalyticsIkea;
import com.cyterix.ikea.logic.UserLogic;
import com.cyterix.ikea.ui.activities.IkeaMainActivity;
import com.cyterix.ikea.ui.adapters.ShareIntentListAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Sharing {

	/**
	 * Kept so cancelSharingDialog can close the dialog that the last showSharing call opened.
	 */
	private AlertDialog                 alert;
	private IkeaMainActivity            mContext;
	private String mFB_Title;
	private String mFB_Link;
	private ImageLoader mImageLoader;
	private Intent intent;

	
    /**
     * ImageLoader is a process-wide singleton, so it is set up only on first use, with the default
     * configuration and slow-network handling turned on.
     */
    public Sharing(IkeaMainActivity context) {
        super();
        mContext = context;
        mImageLoader = ImageLoader.getInstance();
        if (!mImageLoader.isInited()) {
            mImageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
            mImageLoader.handleSlowNetwork(true);
        }
    }

    /**
     * logType chooses the saved image name and the analytics label. listProductId and
     * listProductStatus only go into the AppLog. Any exception while building the dialog is
     * logged, and no dialog is shown.
     */
    public void showSharing(final String subject, final String body,String justLinkForFB,final String image,
    		final int logType,final int listProductId, final int listProductStatus) 
    {
        try {
            final Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            final List<ResolveInfo> activities = mContext.getPackageManager().queryIntentActivities(sendIntent, 0);

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            // Returning false leaves back-key handling to the dialog. Checking ACTION_UP sends one
            // event per press rather than one for the down and one for the up.
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK)
                    {
                        if(event.getAction() == KeyEvent.ACTION_UP)
                        {
                            GoogleAnalyticsIkea.getInstance().sendEvent(mContext
                                            .getString(R.string.category_share_popup),
                                    mContext.getString(R.string.action_button_click),
                                    mContext.getString(R.string.label_device_back));
                        }
                    }

                    return false;
                }
            });

            builder.setTitle("Share with...");

            List<ResolveInfo> activitiesAfterRemove = new ArrayList<ResolveInfo>();
            int j=0;
            for (int i = 0; i < activities.size(); i++) {
                // Builds a filtered copy, so adapter positions refer to activitiesAfterRemove and
                // not to the raw query result.
                if(!((ResolveInfo)activities.toArray()[i]).activityInfo.name.contains("Clipboard"))
                {
                    activitiesAfterRemove.add(activities.get(i));
                    j++;
                }
            }
            final ShareIntentListAdapter adapter = new ShareIntentListAdapter(mContext,
                    R.layout.share_list_item,activitiesAfterRemove.toArray());

            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    ResolveInfo info = (ResolveInfo) adapter.getItem(item);
                    intent = new Intent(android.content.Intent.ACTION_SEND);
                    // An explicit class name sends the intent straight to the picked activity,
                    // with no system chooser.
                    intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    intent.setType("text/plain");

                    // The checks are substring matches tried in order, so a package name
                    // containing both "sms" and "mail" takes the SMS route.
                    if(info.activityInfo.packageName.contains("sms")) {
                        if (mContext != null) {
                            mContext.showProgressDialog();
                        }
                        // For SMS nothing is sent until the image finishes loading. If loading
                        // or saving it fails, only the progress dialog is dismissed and no message
                        // is sent.
                        mImageLoader.loadImage(image, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                if (mContext != null) {
                                    mContext.dismissProgressDialog();
                                }
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                if (mContext != null) {
                                    mContext.dismissProgressDialog();
                                }
                                // logType picks registry.png or gift.png. A null file means the
                                // write failed, and then nothing is started.
                                File file = savebitmap(loadedImage,logType);
                                if (file == null) {
                                    return;
                                }
                                Uri u = Uri.fromFile(file);
                                intent.putExtra(Intent.EXTRA_STREAM, u);
                                intent.putExtra("sms_body", subject+"\n"+body);
                                intent.putExtra("compose_mode", true);
                                // The type changes to image/png only once the attachment exists,
                                // so the text/plain type set earlier applies only when nothing is
                                // attached.
                                intent.setType("image/png");
                                mContext.startActivity(intent);
                            }


                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });
                    }

                    else if(info.activityInfo.packageName.contains("gm") || info.activityInfo.packageName.contains("mail")){

                        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        intent.putExtra(Intent.EXTRA_TEXT, subject+"\n"+body);
                        mContext.startActivity(intent);
                    }
                  else {
                        // No start here: the check below starts this intent once, for every
                        // package that is neither mail nor SMS.
                        intent.putExtra(Intent.EXTRA_TEXT, subject+"\n"+body);
                    }

                    // These conditions mirror the branches above, so a mail app is started only in
                    // its branch and SMS only from the image callback.
                    if(!info.activityInfo.packageName.contains("gm") && !info.activityInfo.packageName.contains("mail")
                            && !info.activityInfo.packageName.contains("sms")) {
                        mContext.startActivity(intent);
                    }

                    // The log is written right after the pick, even when the SMS image later fails
                    // to load. The chosen package name goes in AdditionalInfo.
                    AppLog log = new AppLog();
                    log.LogType= logType;
                    log.ListProductId = listProductId;
                    log.ListProductStatus = listProductStatus;
                    log.AdditionalInfo = info.activityInfo.packageName;
                    UserLogic.getInstance().createAppLog(null, log);
                                /*
                                 * Sending data to GA
								 */
                    String itemOrList;
                    // For example, a home-screen share sends the picked-app label followed by the
                    // package name and "all list"; any other logType sends "item".
                    if(logType == Defines.LogType.FROM_HOME_SCREEN.getId()) {
                        itemOrList = "all list";
                    }
                    else
                        itemOrList ="item";

                    GoogleAnalyticsIkea.getInstance().sendEvent(mContext.getString(R.string.category_share_popup),
                            mContext.getString(R.string.action_button_click), mContext.getString(R.string.label_picked_sharing_app)+" "
                                    +info.activityInfo.packageName+" " + itemOrList);
								/*
								 * end sending data to GA
								 */
                }
            });

            alert = builder.create();
            alert.show();

        } catch (Exception e) {
            Log.d("sharing", e.getMessage());
        }

    }

    /**
     * Does nothing if showSharing has not yet built a dialog.
     */
    public void cancelSharingDialog(){
        if (alert!=null)
            alert.cancel();
    }

    /**
     * Uses the same folder rule as savebitmap: the sub folder if it exists, otherwise the Pictures
     * root. It deletes both image names there, and any exception is swallowed.
     */
    public void eraseImageFromSdCard(){
        try{
            File file;
            String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
            File dir = new File(root + "/Ikea_images");
            String fileName = "";
            if (dir.exists()) {
                fileName = "/Ikea_images/";
            }

            file = new File(root, fileName + "registry.png");
            if (file.exists()){
                file.delete();
            }
            file = new File(root, fileName + "gift.png");
            if (file.exists()){
                file.delete();
            }
        }
        catch (Exception e){

        }
    }

    /**
     * Writes the bitmap as a PNG and returns the file, or null if the write throws. It needs
     * permission to write to shared storage.
     */
    private File savebitmap(Bitmap bmp, int logType) {


        File file;
        String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        File dir = new File(root + "/Ikea_images");
        // falls back to the pictures root when the sub folder can't be created
        String path = "/";
        if (!dir.exists()) {

            boolean success = dir.mkdirs();
            if (success) {
                path = "/Ikea_images/";
            }
        } else
            path = "/Ikea_images/";

        // Home-screen and my-list shares share registry.png. Every other logType writes gift.png,
        // so each new share replaces the previous image of that kind.
        if(logType == Defines.LogType.FROM_HOME_SCREEN.getId() || logType == Defines.LogType.FROM_MY_LIST.getId()) {
            file = new File(root, path + "registry.png");
            if (file.exists()){
                file.delete();
                file = new File(root, path + "registry.png");
            }
        }
        else{
            file = new File(root, path + "gift.png");
            if (file.exists()){
                file.delete();
                file = new File(root, path + "gift.png");
            }
        }

        try {
            OutputStream outStream = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.flush();
            outStream.close();

        } catch (Exception e) {
            file = null;
            e.printStackTrace();
        }

        return file;
    }

}
