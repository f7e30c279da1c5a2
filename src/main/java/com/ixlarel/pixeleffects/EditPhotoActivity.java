package com.ixlarel.pixeleffects;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows the result that Done left and hands the chosen save format back to the screen that
 * opened it, which saves it. Back returns without a choice, so nothing is saved.
 */
public class EditPhotoActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_photo);
        ImageView image = (ImageView) findViewById(R.id.image);
        // Without the extra the screen shows PixelEffectActivity's bitmap. The extra has to be
        // true to show PixelEffect's.
        image.setImageBitmap(getIntent().getBooleanExtra("isPixelEffect", false) ? PixelEffect.bitmap : PixelEffectActivity.bitmap);
    }

    @Override
    public void onClick(View view) {
        // Only btn_png answers true. Every other button answers false.
        setResult(RESULT_OK, new Intent().putExtra("isPng", view.getId() == R.id.btn_png));
        finish();
    }
}
