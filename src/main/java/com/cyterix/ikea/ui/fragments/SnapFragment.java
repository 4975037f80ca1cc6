/*
 * Ties the device camera to the fragment lifecycle: onResume opens it and onPause releases it,
 * while the surface callbacks set and clear surfaceHolder. startPreview acts only when both a
 * camera and a surface exist. The shutter sets isInTakingPic, takes a JPEG, shrinks and turns it,
 * and hands the bitmap to showDetailsPopup; a null bitmap starts the camera app instead, whose
 * result returns through onActivityResult. While isInTakingPic is set, neither reopening the
 * camera nor a new surface restarts the preview. The flag is cleared by onFinishPopup, the
 * add-another button, resetIsInTakingPic, or a camera app that returns nothing.
 */
package com.cyterix.ikea.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyterix.ikea.R;
import com.cyterix.ikea.logic.GoogleAnalyticsIkea;
import com.cyterix.ikea.ui.activities.IkeaMainActivity;
import com.cyterix.ikea.ui.popups.AddItemDetailsPopup;
import com.cyterix.ikea.ui.popups.AddItemPopUp;
import com.cyterix.ikea.utils.Defines;
import com.cyterix.ikea.utils.UiUtils;

/**
 * The full-screen camera screen: a photo of an item, taken with the host's camera, goes to
 * AddItemDetailsPopup, which asks for its name, price and quantity and adds it to the list. When
 * the host's camera gives no picture, the camera app takes it instead.
 */
@SuppressWarnings("deprecation")
public class SnapFragment extends BaseCyterixFragment implements SurfaceHolder.Callback,
        AddItemDetailsPopup.AddItemDetailsListener, View.OnClickListener {

    private static final String TAG = "SnapFragment";
    /**
     * onActivityResult matches this code to pick out the camera app's answer from any other
     * result.
     */
    private static final int CAPTURE_REQUEST = 7;
    // Longest side of the photo that is sent.
    private static final int MAX_PHOTO_SIDE = 800;

    /**
     * Null while no camera is held: before onResume, after onPause, and when Camera.open failed or
     * found no camera.
     */
    private Camera camera;
    // Set while the preview surface exists.
    private SurfaceHolder surfaceHolder;
    // Set from the shutter until the popup ends, so one photo is taken at a time.
    private boolean isInTakingPic = false;

    /**
     * These four layouts are passed to AddItemDetailsPopup. This class itself only changes their
     * visibility, on add-another and in onFinishPopup.
     */
    private FrameLayout snap_layout;
    private FrameLayout add_different_way_layout;
    private LinearLayout camera_sleep;
    private RelativeLayout details_box;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.snap_fragment, container, false);
        IkeaMainActivity activity = (IkeaMainActivity) getActivity();

        snap_layout = (FrameLayout) view.findViewById(R.id.snap_layout);
        add_different_way_layout = (FrameLayout) view.findViewById(R.id.add_different_way_layout);
        camera_sleep = (LinearLayout) view.findViewById(R.id.snap_camera_sleep);
        details_box = (RelativeLayout) view.findViewById(R.id.details_box);
        ((SurfaceView) view.findViewById(R.id.snap_preview_view)).getHolder().addCallback(this);

        // Each of the four gets the regular font and this fragment as its click listener. A
        // missing id, or a view that is not a TextView, fails here.
        int[] buttons = {R.id.snap_take_picture_button, R.id.add_different_way_button,
                R.id.snap_add_another_button, R.id.snap_back_button};
        for (int id : buttons) {
            TextView button = (TextView) view.findViewById(id);
            button.setTypeface(activity.getFont(Defines.VERDANA));
            button.setOnClickListener(this);
        }
        ((TextView) view.findViewById(R.id.snap_hint_text)).setTypeface(activity.getFont(Defines.VERDANA));
        ((TextView) view.findViewById(R.id.snap_camera_sleep_text)).setTypeface(activity.getFont(Defines.VERDANA));
        ((TextView) view.findViewById(R.id.details_text)).setTypeface(activity.getFont(Defines.VERDANA));
        ((TextView) view.findViewById(R.id.details_price)).setTypeface(activity.getFont(Defines.VERDANA));
        UiUtils.setPressStateBackground(view.findViewById(R.id.snap_add_another_button),
                view.findViewById(R.id.snap_add_another_button), UiUtils.PressStateColor.orange);
        UiUtils.setPressStateBackground(view.findViewById(R.id.snap_back_button),
                view.findViewById(R.id.snap_back_button), UiUtils.PressStateColor.gray);

        // Taps on the camera picture go nowhere.
        view.setClickable(true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((IkeaMainActivity) getActivity()).getIkeaActionBar().setActionBarVisible(false);
        ((IkeaMainActivity) getActivity()).setFullScreenMode();
        openCamera();
    }

    @Override
    public void onPause() {
        // The camera is held only between onResume and onPause, so other apps can open it while
        // this screen is in the background.
        releaseCamera();
        ((IkeaMainActivity) getActivity()).setScreenWithStatusBarMode();
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.snap_take_picture_button:
                takePicture();
                break;
            case R.id.add_different_way_button:
                new AddItemPopUp().openAddItemPopUp(getActivity(), AddItemPopUp.AddItemPopUpOptions.SNAP_OPTION, null);
                break;
            case R.id.snap_add_another_button:
                GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_after_gift_added_overlay),
                        getString(R.string.action_button_click), getString(R.string.label_add_another));
                // After takePicture the camera has stopped its preview, so the flag is cleared,
                // the shutter views return, and startPreview is needed before the next photo.
                isInTakingPic = false;
                camera_sleep.setVisibility(View.GONE);
                add_different_way_layout.setVisibility(View.VISIBLE);
                snap_layout.setVisibility(View.VISIBLE);
                startPreview();
                break;
            case R.id.snap_back_button:
                GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_after_gift_added_overlay),
                        getString(R.string.action_button_click), getString(R.string.label_back_home));
                getActivity().onBackPressed();
                break;
        }
    }

    private void openCamera() {
        // Runs on every onResume; a camera that is still held is kept.
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            if (camera != null) {
                // setDisplayOrientation turns only the preview, not the JPEG bytes, which is why
                // decodePhoto rotates the photo by the same angle.
                camera.setDisplayOrientation(getPhotoRotation());
                // While a photo is waiting in the popup, or the camera app is open, coming back to
                // this screen keeps the preview off.
                if (!isInTakingPic) {
                    startPreview();
                }
            }
        } catch (RuntimeException e) {
            // in use, missing or not allowed; the camera app is the way left
            Log.w(TAG, "camera not available", e);
            camera = null;
        }
    }

    private void startPreview() {
        // Needs both the camera (from openCamera) and the surface (from surfaceCreated). Whichever
        // of the two arrives second starts the preview.
        if (camera != null && surfaceHolder != null) {
            try {
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            } catch (Exception e) {
                // The failure is only logged, and the screen stays without a preview.
                Log.w(TAG, "no preview", e);
            }
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (Exception e) {
                // not previewing
            }
            // Released even when stopPreview failed, then nulled so the next openCamera opens a
            // new camera.
            camera.release();
            camera = null;
        }
    }

    /**
     * Back camera sensors lie landscape, so on a portrait screen the preview and the photo are
     * turned by 90 degrees.
     */
    private int getPhotoRotation() {
        // getRotation gives 0 to 3 quarter turns; multiplying by 90 gives degrees.
        int screenDegrees = getActivity().getWindowManager().getDefaultDisplay().getRotation() * 90;
        // Example: ROTATION_0 gives 90, ROTATION_90 gives (90 - 90 + 360) % 360 = 0, and
        // ROTATION_270 gives (90 - 270 + 360) % 360 = 180. Adding 360 keeps the value positive
        // before the modulo.
        return (90 - screenDegrees + 360) % 360;
    }

    private void takePicture() {
        // A second tap is ignored while a photo is being taken or is in the popup.
        if (isInTakingPic) {
            return;
        }
        isInTakingPic = true;
        GoogleAnalyticsIkea.getInstance().sendEvent(getString(R.string.category_snap),
                getString(R.string.action_button_click), getString(R.string.label_snap_item_photo));
        try {
            // Only the JPEG callback is given. When openCamera left camera null, this call throws,
            // and the catch sends null on to onPhoto.
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera c) {
                    onPhoto(decodePhoto(data));
                }
            });
        } catch (Exception e) {
            // no camera, or it is not ready
            onPhoto(null);
        }
    }

    private Bitmap decodePhoto(byte[] data) {
        // Returns null, and so leads to the camera app, when there is no data or the fragment has
        // left its activity; getPhotoRotation needs the activity.
        if (data == null || data.length == 0 || getActivity() == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sampleSize = 1;
        // Example: for 3264x2448, the sides compared are 3264, 1632 and 816, all above 800, so
        // sampleSize ends at 8 (408 px). If the size could not be read, outWidth is -1 and
        // sampleSize stays 1.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_PHOTO_SIDE) {
            sampleSize *= 2;
        }
        // New options, so inJustDecodeBounds is off and the real pixels are decoded.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap photo = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int rotation = getPhotoRotation();
        // Only a decoded photo with a non-zero angle is rotated. A failed decode returns null,
        // which sends onPhoto to the camera app.
        return (photo != null && rotation != 0) ? ProfileFragment.RotateBitmap(photo, rotation) : photo;
    }

    private void onPhoto(Bitmap photo) {
        if (getActivity() == null) {
            return;
        }
        if (photo != null) {
            showDetailsPopup(photo);
            return;
        }
        // The host's camera gave no picture: the camera app takes it.
        try {
            // The flag stays set while the camera app is open, so onResume on return reopens the
            // camera without starting the preview.
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAPTURE_REQUEST);
        } catch (Exception e) {
            // No app can take the picture: the flag is cleared so the shutter works again.
            isInTakingPic = false;
            UiUtils.showSimpleDialog(getActivity(), "", getString(R.string.snap_camera_unavailable),
                    getString(R.string.ok), "", false, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != CAPTURE_REQUEST) {
            return;
        }
        // Without EXTRA_OUTPUT the camera app hands back its picture in "data".
        Object photo = (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null)
                ? data.getExtras().get("data") : null;
        // A cancel, a missing extra or a value that is not a Bitmap only clears the flag; no popup
        // opens.
        if (photo instanceof Bitmap) {
            showDetailsPopup((Bitmap) photo);
        } else {
            isInTakingPic = false;
        }
    }

    private void showDetailsPopup(Bitmap photo) {
        new AddItemDetailsPopup().showPopup(getActivity(), this, photo, null, null, details_box,
                camera_sleep, snap_layout, add_different_way_layout, this);
    }

    /**
     * The popup was closed: the camera is ready for the next photo. When nothing was added the
     * overlay it showed while sending goes away again.
     */
    @Override
    public void onFinishPopup() {
        isInTakingPic = false;
        // The views are restored only while snap_layout is still visible; otherwise their
        // visibility, as set elsewhere, stays as it is.
        if (snap_layout.getVisibility() == View.VISIBLE) {
            camera_sleep.setVisibility(View.GONE);
            add_different_way_layout.setVisibility(View.VISIBLE);
        }
        // Restarts the preview that takePicture stopped; it does nothing without a camera or a
        // surface.
        startPreview();
    }

    /**
     * The added item was opened from the bottom box.
     */
    @Override
    public void resetIsInTakingPic() {
        isInTakingPic = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Kept so that a later startPreview, from openCamera, add-another or onFinishPopup, can
        // draw on it.
        surfaceHolder = holder;
        // Same rule as in openCamera: no preview while a photo is pending.
        if (!isInTakingPic) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared first, so no later startPreview uses the destroyed surface. The camera itself
        // stays open until onPause.
        surfaceHolder = null;
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (Exception e) {
                // not previewing
            }
        }
    }

    /**
     * Left empty: onCreateView sets the fonts, and onResume hides the action bar.
     */
    @Override
    protected void setFonts(View rootView) {
    }

    @Override
    protected void setActionBarRightButton() {
    }

    @Override
    protected void setActionBarTitle() {
    }

    @Override
    protected void setSharing() {
    }

    @Override
    public void closeBubble() {
        UiUtils.closeErrorBubble();
    }

    @Override
    public void closeDialogs() {
    }

    @Override
    public int getScreenNameRes() {
        // The same string is the analytics category of the shutter event in takePicture.
        return R.string.category_snap;
    }
}
