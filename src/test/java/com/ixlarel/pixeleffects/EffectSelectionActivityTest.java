package com.ixlarel.pixeleffects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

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
    private Intent pick(int button) throws Exception {
        File photo = folder.newFile();
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        EffectSelectionActivity start = Robolectric.setupActivity(EffectSelectionActivity.class);
        start.findViewById(button).performClick();
        Intent gallery = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        shadowOf(start).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return shadowOf(start).getNextStartedActivity();
    }

    @Test
    public void picksPhotoAndOpensEachScreen() throws Exception {
        Intent frames = pick(R.id.btn_frames);
        assertEquals(PixelEffect.class.getName(), frames.getComponent().getClassName());
        // Fitted to the 320 px wide screen, the aspect ratio kept.
        assertEquals(320, EffectSelectionActivity.orgBit.getWidth());
        assertEquals(213, EffectSelectionActivity.orgBit.getHeight());
        assertEquals(0xFF3366CC, EffectSelectionActivity.orgBit.getPixel(100, 100));
        Robolectric.buildActivity(PixelEffect.class, frames).setup();

        Intent pixels = pick(R.id.btn_pixels);
        assertEquals(PixelEffectActivity.class.getName(), pixels.getComponent().getClassName());
        Robolectric.buildActivity(PixelEffectActivity.class, pixels).setup();
    }

    @Test
    public void cancelledPickOpensNothing() {
        EffectSelectionActivity start = Robolectric.setupActivity(EffectSelectionActivity.class);
        start.findViewById(R.id.btn_pixels).performClick();
        Intent gallery = shadowOf(start).getNextStartedActivity();
        shadowOf(start).receiveResult(gallery, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(start).getNextStartedActivity());
    }
}
