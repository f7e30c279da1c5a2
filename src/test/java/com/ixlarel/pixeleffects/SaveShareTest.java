/*
 * Robolectric tests of the save and share end of the flow. Done on either effect screen starts
 * EditPhotoActivity for a result, showing the flattened image held in that screen's static bitmap.
 * A PNG or JPG tap returns to the screen, which writes the file under DCIM/Pixel Effect and opens
 * ShareImageActivity with its path. Back from the edit screen saves nothing, and the share screen
 * sends the file as a FileProvider content Uri.
 */
package com.ixlarel.pixeleffects;

import static com.ixlarel.pixeleffects.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class SaveShareTest {

    private static Activity openScreen(Class<? extends Activity> screen) {
        // A 320 x 200 photo in solid red.
        return Screens.open(screen, 320, 200, 0xFFC62828);
    }

    /** Taps Done and opens the EditPhotoActivity it asked for; checks that it shows the result. */
    private static EditPhotoActivity done(Activity screen, Bitmap[] result) {
        screen.findViewById(R.id.btn_done).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // Both screens must start the edit screen with startActivityForResult and this request
        // code.
        assertEquals(PixelEffect.ACTION_PIXEL_EFFECT, request.requestCode);
        assertEquals(EditPhotoActivity.class.getName(), request.intent.getComponent().getClassName());
        // The request intent is passed on, so its isPixelEffect extra picks which static bitmap
        // the edit screen shows.
        EditPhotoActivity edit = Robolectric.buildActivity(EditPhotoActivity.class, request.intent).setup().get();
        result[0] = Screens.bitmapOf(edit.findViewById(R.id.image));
        return edit;
    }

    /** Hands EditPhotoActivity's answer back to the screen and waits for what it starts. */
    private static Intent answer(Activity screen, EditPhotoActivity edit) throws InterruptedException {
        // Delivers the edit screen's result code and intent to the screen as if it had returned to
        // it.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // Polls up to 50 times, 100 ms apart and about 5 s in all, running the main looper each
        // time, until the screen starts something after saving.
        for (int i = 0; i < 50 && shadowOf(screen).peekNextStartedActivity() == null; i++) {
            Thread.sleep(100);
            idle(0);
        }
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void doneOnEachScreenShowsTheFlattenedResult() {
        Bitmap[] result = new Bitmap[1];
        Activity frames = openScreen(PixelEffect.class);
        done(frames, result);
        // The edit screen shows the static bitmap itself, not a copy.
        assertSame(PixelEffect.bitmap, result[0]);
        // The frame screen's result takes main_rel's size; the pixel screen's result keeps the
        // photo's 320 x 200 and its colour.
        assertEquals(frames.findViewById(R.id.main_rel).getWidth(), result[0].getWidth());
        assertEquals(frames.findViewById(R.id.main_rel).getHeight(), result[0].getHeight());

        Activity pixels = openScreen(PixelEffectActivity.class);
        done(pixels, result);
        assertSame(PixelEffectActivity.bitmap, result[0]);
        assertEquals(320, result[0].getWidth());
        assertEquals(200, result[0].getHeight());
        assertEquals(0xFFC62828, result[0].getPixel(160, 100));
    }

    @Test
    public void pngAndJpgSavesWriteTheResultAndOpenShare() throws Exception {
        // Each case gives the screen, the format button and the expected file extension, so both
        // screens and both formats are covered once.
        Object[][] cases = {{PixelEffect.class, R.id.btn_png, ".png"}, {PixelEffectActivity.class, R.id.btn_jpg, ".jpg"}};
        for (Object[] c : cases) {
            @SuppressWarnings("unchecked")
            Activity screen = openScreen((Class<? extends Activity>) c[0]);
            Bitmap[] result = new Bitmap[1];
            EditPhotoActivity edit = done(screen, result);
            // The size is read before the save, to compare with the decoded file.
            int width = result[0].getWidth(), height = result[0].getHeight();
            edit.findViewById((Integer) c[1]).performClick();
            Intent share = answer(screen, edit);
            assertEquals(ShareImageActivity.class.getName(), share.getComponent().getClassName());
            // The "uri" extra carries a plain file path, which decodeFile reads directly.
            String path = share.getStringExtra("uri");
            assertTrue(path, path.contains("/DCIM/Pixel Effect/Photo_") && path.endsWith((String) c[2]));
            Bitmap saved = BitmapFactory.decodeFile(path);
            assertEquals(width, saved.getWidth());
            assertEquals(height, saved.getHeight());
        }
    }

    @Test
    public void backFromEditSavesNothing() throws Exception {
        Activity screen = openScreen(PixelEffectActivity.class);
        EditPhotoActivity edit = done(screen, new Bitmap[1]);
        edit.onBackPressed();
        // No result was set, so back leaves RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // Waits 1.5 s of looper time, then checks that nothing started and that the static bitmap
        // was not recycled.
        idle(1500);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(PixelEffectActivity.bitmap.isRecycled());
    }

    @Test
    public void shareSendsTheImageAsContentUri() throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // As on a device, DCIM lies in the external storage root that the FileProvider path names.
        ShadowEnvironment.setExternalStorageDirectory(dcim.getParentFile().toPath());
        File dir = new File(dcim, "Pixel Effect");
        dir.mkdirs();
        File image = new File(dir, "Photo_1.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A file path in the "uri" extra, as the save step sends.
        Intent open = new Intent().putExtra("uri", image.getPath());
        ShareImageActivity share = Robolectric.buildActivity(ShareImageActivity.class, open).setup().get();
        Bitmap shownImage = Screens.bitmapOf(share.findViewById(R.id.image));
        assertEquals(40, shownImage.getWidth());
        share.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The authority is the package name plus ".provider".
        assertEquals("com.ixlarel.pixeleffects.provider", uri.getAuthority());
        // Reading through the content resolver shows the provider maps this file.
        try (InputStream in = share.getContentResolver().openInputStream(uri)) {
            assertEquals(40, BitmapFactory.decodeStream(in).getWidth());
        }
    }
}
