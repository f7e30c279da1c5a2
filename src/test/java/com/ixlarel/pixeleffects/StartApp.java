package com.ixlarel.pixeleffects;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as a user would: taps the button of the screen named by -Dscreen (frames or
 * pixels), answers the gallery with the photo file named by -Dphoto, and writes what the opened
 * screen shows to target/start-SCREEN.png. Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Any value other than "pixels" taps the frames button.
        String screen = System.getProperty("screen", "frames");
        // Without -Dphoto the property is null and new File throws NullPointerException.
        File photo = new File(System.getProperty("photo"));
        Intent opened = Screens.pick(screen.equals("pixels") ? R.id.btn_pixels : R.id.btn_frames, photo, Activity.RESULT_OK);
        // Built with the opened intent so the screen gets its extras; a null intent throws here.
        Activity activity = Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
        // Gives work the screen posts, delayed up to 600 ms, time to run before the shot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        View decor = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        // The target folder must exist, or FileOutputStream throws FileNotFoundException.
        File out = new File("target/start-" + screen + ".png").getAbsoluteFile();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Wrote " + out);
    }
}
