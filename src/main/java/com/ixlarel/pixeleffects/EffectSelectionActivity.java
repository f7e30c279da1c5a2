package com.ixlarel.pixeleffects;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * The start screen: each button asks the gallery for a photo and opens its screen on it. The
 * photo, fitted to the screen, is left in orgBit for that screen to copy.
 */
public class EffectSelectionActivity extends AppCompatActivity implements View.OnClickListener {

    public static Bitmap orgBit;
    private static final int PICK_FRAMES = 1;
    private static final int PICK_PIXELS = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effect_selection);
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Every button other than btn_frames opens the pixel screen once the photo is picked.
        startActivityForResult(intent, view.getId() == R.id.btn_frames ? PICK_FRAMES : PICK_PIXELS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves orgBit as it was and opens nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        Bitmap picked;
        // The stream is closed once decoding ends, before the photo is resized.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            picked = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return;
        }
        // Fits the area between the header and the tool bars of the two screens.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // On a 320 px wide screen, a 600x400 photo becomes 320x213, because the width is the
        // limit.
        orgBit = ImageUtils.resizeBitmap(picked, metrics.widthPixels, metrics.heightPixels - ImageUtils.dpToPx(this, 160));
        // The request code set in onClick decides which screen opens.
        startActivity(new Intent(this, requestCode == PICK_FRAMES ? PixelEffect.class : PixelEffectActivity.class));
    }
}
