/*
 * Stand-in for the camera side of the zxing capture helper
 * (jim.h.common.android.lib.zxing.camera.CameraManager), a helper library no package registry
 * serves; there is no camera here. The device's preview frames come from an image file named by
 * the Java system property stub.camera.image (PNG or JPEG). openDriver reads it (so a later open
 * sees a changed property); while the preview runs, each requestPreviewFrame hands the decoder
 * one frame of it in the camera's preview format (NV21: the luminance plane, then the colour
 * plane), at most one frame every 50 ms, as a camera's preview callback would.
 * Without the property (or with an unreadable file) openDriver fails with an IOException, as a
 * missing camera would.
 */
package jim.h.common.android.lib.zxing.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

import jim.h.common.android.lib.zxing.config.ZXingLibConfig;

public final class CameraManager {

    public static final String IMAGE_PROPERTY = "stub.camera.image";
    private static final long FRAME_INTERVAL_MS = 50;

    private static volatile CameraManager cameraManager;

    private final Context context;
    private byte[] frame;
    private int frameWidth;
    private int frameHeight;
    private volatile boolean previewing;
    private long lastFrameAt;
    private Rect manualFramingRect;

    private CameraManager(Context context) {
        this.context = context;
    }

    /** Makes the camera manager; must run before get(). The stand-in camera takes no options. */
    public static void init(Context context, ZXingLibConfig config) {
        CameraManager old = cameraManager;
        if (old != null) {
            old.closeDriver();
        }
        cameraManager = new CameraManager(context);
    }

    /** The camera manager made by init, or null before init. */
    public static CameraManager get() {
        return cameraManager;
    }

    /** Opens the "camera": reads the image named by stub.camera.image. */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        String path = System.getProperty(IMAGE_PROPERTY);
        if (path == null || path.length() == 0) {
            throw new IOException("No camera: the system property " + IMAGE_PROPERTY + " names no image");
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            throw new IOException("No camera: cannot read the image " + path);
        }
        frameWidth = bitmap.getWidth();
        frameHeight = bitmap.getHeight();
        frame = toNv21(bitmap);
        bitmap.recycle();
        previewing = false;
    }

    /** Stops the preview and releases the "camera". */
    public synchronized void closeDriver() {
        previewing = false;
        frame = null;
    }

    public synchronized void startPreview() {
        if (frame != null) {
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        previewing = false;
    }

    /**
     * Hands one preview frame to {@code handler} as message {@code message} (arg1 width, arg2
     * height, obj the NV21 bytes). The frame is sent from the handler's own thread.
     */
    public synchronized void requestPreviewFrame(final Handler handler, final int message) {
        if (!previewing || frame == null || handler == null) {
            return;
        }
        final byte[] data = frame;
        final int width = frameWidth;
        final int height = frameHeight;
        handler.post(new Runnable() {
            @Override
            public void run() {
                long wait;
                synchronized (CameraManager.this) {
                    long now = System.nanoTime() / 1000000L;
                    wait = lastFrameAt + FRAME_INTERVAL_MS - now;
                    lastFrameAt = Math.max(now, lastFrameAt + FRAME_INTERVAL_MS);
                }
                if (wait > 0) {
                    try {
                        Thread.sleep(wait);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
                if (previewing) {
                    handler.obtainMessage(message, width, height, data).sendToTarget();
                }
            }
        });
    }

    /**
     * Sets the scan rectangle, {@code width} x {@code height} screen pixels centred on the
     * screen. Without it the whole frame is scanned.
     */
    public synchronized void setManualFramingRect(int width, int height) {
        Point screen = screenSize();
        width = Math.min(width, screen.x);
        height = Math.min(height, screen.y);
        int left = (screen.x - width) / 2;
        int top = (screen.y - height) / 2;
        manualFramingRect = new Rect(left, top, left + width, top + height);
    }

    /** The scan rectangle in screen pixels, or null when the whole frame is scanned. */
    public synchronized Rect getFramingRect() {
        return manualFramingRect == null ? null : new Rect(manualFramingRect);
    }

    /** The part of a preview frame that is scanned, as a zxing luminance source. */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = framingRectInPreview(width, height);
        if (rect.width() <= 0 || rect.height() <= 0) {
            return null;
        }
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                rect.width(), rect.height(), false);
    }

    private synchronized Rect framingRectInPreview(int width, int height) {
        if (manualFramingRect == null) {
            return new Rect(0, 0, width, height);
        }
        Point screen = screenSize();
        Rect rect = new Rect(manualFramingRect.left * width / screen.x,
                manualFramingRect.top * height / screen.y,
                manualFramingRect.right * width / screen.x,
                manualFramingRect.bottom * height / screen.y);
        if (!rect.intersect(0, 0, width, height)) {
            return new Rect(0, 0, 0, 0);
        }
        return rect;
    }

    private Point screenSize() {
        Point size = new Point();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (manager != null) {
            Display display = manager.getDefaultDisplay();
            display.getSize(size);
        }
        if (size.x <= 0 || size.y <= 0) {
            size.set(Math.max(frameWidth, 1), Math.max(frameHeight, 1));
        }
        return size;
    }

    /** The bitmap as a camera preview frame in NV21: Y plane, then interleaved V/U at half size. */
    private static byte[] toNv21(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        int chromaWidth = (width + 1) / 2;
        int chromaHeight = (height + 1) / 2;
        byte[] out = new byte[width * height + chromaWidth * chromaHeight * 2];
        int uv = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = argb[y * width + x];
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                out[y * width + x] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((y & 1) == 0 && (x & 1) == 0) {
                    int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                    int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                    int i = uv + (y / 2) * chromaWidth * 2 + (x / 2) * 2;
                    out[i] = (byte) clamp(v);
                    out[i + 1] = (byte) clamp(u);
                }
            }
        }
        return out;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
