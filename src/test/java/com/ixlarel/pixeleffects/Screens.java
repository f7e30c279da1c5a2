package com.ixlarel.pixeleffects;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

/** Helpers shared by the screen tests. */
class Screens {

    /** Leaves a solid photo where EffectSelectionActivity leaves the picked one and opens the screen. */
    static <T extends Activity> T open(Class<T> screen, int width, int height, int color) {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        // Set before setupActivity, which runs the screen from onCreate through onResume, so the
        // photo is in place from the first lifecycle call.
        EffectSelectionActivity.orgBit = photo;
        T activity = Robolectric.setupActivity(screen);
        // Runs main-looper tasks already due without moving the clock, so work posted while the
        // screen started has run on return.
        idle(0);
        return activity;
    }

    /**
     * Starts the app, taps the button, answers the gallery with the photo file and returns the
     * intent of the screen it opens, or null.
     */
    static Intent pick(int button, File photo, int result) {
        EffectSelectionActivity start = Robolectric.setupActivity(EffectSelectionActivity.class);
        start.findViewById(button).performClick();
        // Null when the tap started nothing, and then the assertion below fails with a
        // NullPointerException.
        Intent gallery = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        // The photo comes back as a file URI in the result's data.
        shadowOf(start).receiveResult(gallery, result, new Intent().setData(Uri.fromFile(photo)));
        // Null when handling the result starts no screen.
        return shadowOf(start).getNextStartedActivity();
    }

    /** The colour of the view's background, transparent when it has none. */
    static int colourOf(View view) {
        // A null background passes the cast; a drawable other than a ColorDrawable throws
        // ClassCastException.
        ColorDrawable background = (ColorDrawable) view.getBackground();
        return background == null ? Color.TRANSPARENT : background.getColor();
    }

    /** The bitmap an ImageView was given. */
    static Bitmap bitmapOf(View image) {
        // Throws when the drawable is null or not a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
    }

    /** What the view shows: it drawn, with its colour filter, into a bitmap of its size. */
    static Bitmap shown(View view) {
        // createBitmap throws for a zero width or height, so the view must already be laid out.
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }

    static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    static void idle(long millis) {
        // Moves the paused main looper's clock on by millis and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Drags in the open AmbilWarna dialog's saturation square, then presses OK or Cancel. Returns
     * the colour the dialog showed as new.
     */
    static int pickColour(boolean ok) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Lets the dialog lay out first, so the square has the size the touch points are taken
        // from.
        idle(0);
        View square = dialog.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
        // One third across and one quarter down, e.g. (80, 60) on a 240 by 240 square.
        touch(square, MotionEvent.ACTION_DOWN, square.getWidth() / 3f, square.getHeight() / 4f);
        touch(square, MotionEvent.ACTION_UP, square.getWidth() / 3f, square.getHeight() / 4f);
        // Read before the button is pressed, because pressing either button dismisses the dialog.
        int picked = colourOf(dialog.findViewById(yuku.ambilwarna.R.id.ambilwarna_newColor));
        dialog.getButton(ok ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        return picked;
    }

    /** The colour the open AmbilWarna dialog started at. */
    static int dialogStartColour() {
        return colourOf(ShadowAlertDialog.getLatestAlertDialog().findViewById(yuku.ambilwarna.R.id.ambilwarna_oldColor));
    }
}
