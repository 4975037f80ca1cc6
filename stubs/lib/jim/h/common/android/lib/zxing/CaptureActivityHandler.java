/*
 * Small working replacement of the decoding side of the zxing capture helper
 * (jim.h.common.android.lib.zxing.CaptureActivityHandler), a helper library no package registry
 * serves. Written from ScanFragment's calls. It runs on the main thread and owns a decode thread:
 * it starts the camera preview and asks CameraManager for a preview frame; the decode thread reads
 * the framing rectangle of the frame with the served zxing core (PlanarYUVLuminanceSource,
 * HybridBinarizer, MultiFormatReader). A miss asks for the next frame; a hit goes back to the main
 * thread as ScanFragment.handleDecode(Result, Bitmap of the scanned area), and no more frames are
 * asked for. Possible result points go to the fragment's ViewfinderView while decoding.
 */
package jim.h.common.android.lib.zxing;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.cyterix.ikea.ui.fragments.ScanFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

import jim.h.common.android.lib.zxing.camera.CameraManager;

public final class CaptureActivityHandler extends Handler {

    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;

    private enum State {
        PREVIEW,
        SUCCESS,
        DONE
    }

    private final ScanFragment fragment;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private State state;

    public CaptureActivityHandler(ScanFragment fragment, Vector<BarcodeFormat> decodeFormats,
            String characterSet) {
        super(Looper.getMainLooper());
        this.fragment = fragment;

        final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        Vector<BarcodeFormat> formats = decodeFormats;
        if (formats == null || formats.isEmpty()) {
            formats = new Vector<BarcodeFormat>();
            formats.addAll(DecodeFormatManager.ONE_D_FORMATS);
            formats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
            formats.addAll(DecodeFormatManager.DATA_MATRIX_FORMATS);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        final ViewfinderView viewfinderView = fragment.getViewfinderView();
        if (viewfinderView != null) {
            hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ResultPointCallback() {
                @Override
                public void foundPossibleResultPoint(ResultPoint point) {
                    viewfinderView.addPossibleResultPoint(point);
                }
            });
        }

        decodeThread = new HandlerThread("DecodeThread");
        decodeThread.start();
        decodeHandler = new DecodeHandler(decodeThread.getLooper(), this, hints);

        state = State.SUCCESS;
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case DECODE_SUCCEEDED:
                if (state == State.DONE) {
                    return;
                }
                state = State.SUCCESS;
                Object[] hit = (Object[]) message.obj;
                fragment.handleDecode((Result) hit[0], (Bitmap) hit[1]);
                break;
            case DECODE_FAILED:
                if (state == State.DONE) {
                    return;
                }
                // Try the next frame
                state = State.PREVIEW;
                CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
                break;
            default:
                break;
        }
    }

    /** Stops the preview and the decode thread, and drops results not yet delivered. */
    public void quitSynchronously() {
        state = State.DONE;
        CameraManager manager = CameraManager.get();
        if (manager != null) {
            manager.stopPreview();
        }
        decodeThread.quit();
        try {
            decodeThread.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }

    private void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
            fragment.drawViewfinder();
        }
    }

    /** Decodes frames on the decode thread. */
    private static final class DecodeHandler extends Handler {
        private final CaptureActivityHandler mainHandler;
        private final MultiFormatReader reader = new MultiFormatReader();

        DecodeHandler(Looper looper, CaptureActivityHandler mainHandler, Map<DecodeHintType, Object> hints) {
            super(looper);
            this.mainHandler = mainHandler;
            reader.setHints(hints);
        }

        @Override
        public void handleMessage(Message message) {
            if (message.what == DECODE) {
                decode((byte[]) message.obj, message.arg1, message.arg2);
            }
        }

        private void decode(byte[] data, int width, int height) {
            Result result = null;
            PlanarYUVLuminanceSource source = null;
            CameraManager manager = CameraManager.get();
            if (manager != null) {
                source = manager.buildLuminanceSource(data, width, height);
            }
            if (source != null) {
                try {
                    result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
                } catch (ReaderException e) {
                    // nothing readable in this frame
                } finally {
                    reader.reset();
                }
            }
            if (result != null) {
                Message.obtain(mainHandler, DECODE_SUCCEEDED, new Object[] {result, toBitmap(source)})
                        .sendToTarget();
            } else {
                Message.obtain(mainHandler, DECODE_FAILED).sendToTarget();
            }
        }

        /** The scanned area as a greyscale bitmap. */
        private static Bitmap toBitmap(PlanarYUVLuminanceSource source) {
            int width = source.getWidth();
            int height = source.getHeight();
            byte[] luminance = source.getMatrix();
            int[] pixels = new int[width * height];
            for (int i = 0; i < pixels.length; i++) {
                int grey = luminance[i] & 0xff;
                pixels[i] = 0xff000000 | (grey * 0x00010101);
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        }
    }
}
