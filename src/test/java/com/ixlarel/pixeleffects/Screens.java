package com.ixlarel.pixeleffects;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Helpers shared by the screen tests. */
class Screens {

    /** Leaves a solid photo where EffectSelectionActivity leaves the picked one. */
    static void pickPhoto(int width, int height, int color) {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        EffectSelectionActivity.orgBit = photo;
    }

    /** What the view shows: it drawn, with its colour filter, into a bitmap of its size. */
    static Bitmap shown(View view) {
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }

    static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Drags in the open AmbilWarna dialog's saturation square, then presses OK or Cancel. Returns
     * the colour the dialog showed as new.
     */
    static int pickColour(boolean ok) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        idle(0);
        View square = dialog.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
        touch(square, MotionEvent.ACTION_DOWN, square.getWidth() / 3f, square.getHeight() / 4f);
        touch(square, MotionEvent.ACTION_UP, square.getWidth() / 3f, square.getHeight() / 4f);
        int picked = ((ColorDrawable) dialog.findViewById(yuku.ambilwarna.R.id.ambilwarna_newColor).getBackground()).getColor();
        dialog.getButton(ok ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        return picked;
    }

    /** The colour the open AmbilWarna dialog started at. */
    static int dialogStartColour() {
        View old = ShadowAlertDialog.getLatestAlertDialog().findViewById(yuku.ambilwarna.R.id.ambilwarna_oldColor);
        return ((ColorDrawable) old.getBackground()).getColor();
    }
}
