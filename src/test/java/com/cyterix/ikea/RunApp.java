package com.cyterix.ikea;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app (not a test): the launcher under Robolectric, pointed by the setting
 * registry.base.url at a running server stand-in (or at one started here), optionally signed in
 * with -Drun.email and -Drun.password. It prints the texts of the screen it reaches and saves a
 * picture of it to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp extends AppTest {

    @Test
    public void run() throws Exception {
        startApp();
        waitFor("the first screen", new Callable<Boolean>() {
            public Boolean call() {
                return activity.getCurrentFragment() != null && activity.getCurrentFragment().isResumed()
                        || !dialogText().isEmpty();
            }
        });
        if (System.getProperty("run.email") != null) {
            signIn(System.getProperty("run.email"), System.getProperty("run.password", ""));
            final Object login = activity.getCurrentFragment();
            waitFor("the next screen", new Callable<Boolean>() {
                public Boolean call() {
                    return activity.getCurrentFragment() != login || !dialogText().isEmpty();
                }
            });
        }
        Thread.sleep(1500);
        idle();
        View root = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        FileOutputStream out = new FileOutputStream(new File("target", "screen.png"));
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen: " + activity.getCurrentFragment().getClass().getSimpleName());
        System.out.println(texts(root));
        System.out.println(dialogText());
    }
}
