/*
 * Robolectric tests of the start screen's pick flow: a generated solid-colour PNG answers the
 * gallery through Screens.pick, and the tests check which screen opens, the size and colour of
 * orgBit, and that a cancelled pick opens nothing.
 */
package com.ixlarel.pixeleffects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class EffectSelectionActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Taps the named button, answers the gallery with a 600x400 photo and returns the opened screen. */
    private Intent pick(int button, int result) throws Exception {
        // A new temporary file on each call, so the two picks in one test don't write to the same
        // file.
        File photo = folder.newFile();
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Screens.pick(button, photo, result);
    }

    @Test
    public void picksPhotoAndOpensEachScreen() throws Exception {
        Intent frames = pick(R.id.btn_frames, Activity.RESULT_OK);
        assertEquals(PixelEffect.class.getName(), frames.getComponent().getClassName());
        // Fitted to the 320 px wide screen, the aspect ratio kept.
        assertEquals(320, EffectSelectionActivity.orgBit.getWidth());
        // The ratio is set by the width here: 320 / 600 ≈ 0.533, and 400 × 0.533 = 213.3 rounds to
        // 213.
        assertEquals(213, EffectSelectionActivity.orgBit.getHeight());
        assertEquals(0xFF3366CC, EffectSelectionActivity.orgBit.getPixel(100, 100));
        // Starting each screen checks that it opens on the orgBit just left.
        Robolectric.buildActivity(PixelEffect.class, frames).setup();

        Intent pixels = pick(R.id.btn_pixels, Activity.RESULT_OK);
        assertEquals(PixelEffectActivity.class.getName(), pixels.getComponent().getClassName());
        Robolectric.buildActivity(PixelEffectActivity.class, pixels).setup();
    }

    @Test
    public void cancelledPickOpensNothing() throws Exception {
        // A null result means no screen was started after the cancel.
        assertNull(pick(R.id.btn_pixels, Activity.RESULT_CANCELED));
    }
}
