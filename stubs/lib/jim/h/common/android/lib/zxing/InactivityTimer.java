/*
 * Stand-in for the device side of the zxing capture helper: its InactivityTimer
 * (jim.h.common.android.lib.zxing), a helper library no package registry serves. Written from the
 * app's calls: finishes the activity after 5 minutes (wall-clock time) without a read. onActivity
 * starts the wait again, onPause stops it, onResume starts it again, shutdown stops it for good
 * (later calls do nothing).
 */
package jim.h.common.android.lib.zxing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public final class InactivityTimer {

    private static final long INACTIVITY_SECONDS = 5 * 60;

    private final Activity activity;
    private final ScheduledExecutorService executor;
    private ScheduledFuture<?> pending;
    private boolean shutDown;

    public InactivityTimer(Activity activity) {
        this.activity = activity;
        executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "InactivityTimer");
                thread.setDaemon(true);
                return thread;
            }
        });
        onActivity();
    }

    public synchronized void onActivity() {
        cancel();
        if (shutDown) {
            return;
        }
        pending = executor.schedule(new Runnable() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        activity.finish();
                    }
                });
            }
        }, INACTIVITY_SECONDS, TimeUnit.SECONDS);
    }

    public synchronized void onPause() {
        cancel();
    }

    public synchronized void onResume() {
        onActivity();
    }

    public synchronized void shutdown() {
        cancel();
        shutDown = true;
        executor.shutdownNow();
    }

    private void cancel() {
        if (pending != null) {
            pending.cancel(true);
            pending = null;
        }
    }
}
