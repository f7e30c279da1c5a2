/*
 * Shows a copy of the picture from EffectSelectionActivity under a frame layer and lets the user
 * swap frames from three horizontal strips (effects, 3D, shapes) and tint that layer from a
 * palette or a color picker. The tab buttons switch which strip is open, and the strips and
 * palette all change only frame_image. Done draws main_rel into the static bitmap and opens
 * EditPhotoActivity. When that screen returns OK, saveBitmap writes the image on a worker thread,
 * and the dialog's dismiss listener then opens ShareImageActivity. The worker and the listener
 * share the filename and bitmap fields: a null filename means the save failed.
 */
package com.ixlarel.pixeleffects;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.chrisbanes.photoview.PhotoView;
import com.msl.textmodule.ColorListAdapter;
import com.msl.textmodule.HorizontalListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Handles all tab, back and done taps in onClick. initUI and initRecyclerView bind every view
 * field, so they must run before anything else touches those fields.
 */
public class PixelEffect extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code for EditPhotoActivity; onActivityResult saves only when a reply carries this
     * code together with RESULT_OK.
     */
    public static int ACTION_PIXEL_EFFECT = 444;
    private static final int STICKER_EDIT = 555;
    private static final int TEXT_ACTIVITY = 666;
    private static final int NONE = 0;
    /**
     * The composite drawn on Done. It is static so it survives the round trip through
     * EditPhotoActivity. A successful save recycles it and sets it to null, so each save needs a
     * fresh render from Done.
     */
    public static Bitmap bitmap;
    /**
     * A mutable copy of the incoming picture, shown in bg_image; setscalebitmap reads its size.
     */
    private Bitmap orgBit;
    private PhotoView bg_image;
    private RecyclerView effect_recyclerview, three_d_recyclerview, shape_recyclerview;
    private RelativeLayout effect_container, res_container_layout, threed_container, color_container, shape_container, main_rel;
    private ImageButton btn_effect, btn_threed, btn_color, btn_shape;
    private ImageView frame_image, overlay_image;
    private TextView txt_effect;
    private RecyclerResAdapter effect_adapter;
    private RecyclerResAdapter three_d_adapter;
    private RecyclerResAdapter overlay_adapter;
    private RecyclerResAdapter shape_adapter;
    private LinearLayout logo_ll;
    /**
     * Frame drawable ids for the effect strip; the adapter hands the tapped id back through
     * onImageClick in set_effect_adapter.
     */
    private final int[] effectArr = {
            R.drawable.effect1,
            R.drawable.effect2,
            R.drawable.effect3,
            R.drawable.effect4,
            R.drawable.effect5,
            R.drawable.effect6,
            R.drawable.effect7,
            R.drawable.effect8,
            R.drawable.effect9,
            R.drawable.effect11,
            R.drawable.effect12,
            R.drawable.effect13,
            R.drawable.effect14,
            R.drawable.effect15,
            R.drawable.effect16,
            R.drawable.effect17,
            R.drawable.effect18,
            R.drawable.effect19,
            R.drawable.effect20,
            R.drawable.effect21,
            R.drawable.effect22,
            R.drawable.effect23,
            R.drawable.effect24,
            R.drawable.effect25,
            R.drawable.effect26,
            R.drawable.effect27,
            R.drawable.effect28,
            R.drawable.effect29,
            R.drawable.effect30,
            R.drawable.effect31,
            R.drawable.effect32,
            R.drawable.effect33,
            R.drawable.effect34,
            R.drawable.effect35,
            R.drawable.effect36,
            R.drawable.effect37,
            R.drawable.effect38,
            R.drawable.effect39,
            R.drawable.effect40,
            R.drawable.effect41,
            R.drawable.effect42,
            R.drawable.effect43,
            R.drawable.effect44,
            R.drawable.effect45,
            R.drawable.effect46,
            R.drawable.effect47,
            R.drawable.effect48,
            R.drawable.effect49,
            R.drawable.effect50,
            R.drawable.effect51,
            R.drawable.effect52,
            R.drawable.effect53,
            R.drawable.effect54,
            R.drawable.effect55,
            R.drawable.effect56,
            R.drawable.effect57,
            R.drawable.effect58,
            R.drawable.effect59,
            R.drawable.effect60,
            R.drawable.effect61,
            R.drawable.effect62,
            R.drawable.effect63,
            R.drawable.effect64,
            R.drawable.effect65,
            R.drawable.effect66,
            R.drawable.effect67,
            R.drawable.effect68,
            R.drawable.effect69,
            R.drawable.effect70,
            R.drawable.effect71,
            R.drawable.effect72,
            R.drawable.effect73,
            R.drawable.effect74,
            R.drawable.effect75,
            R.drawable.effect76,
            R.drawable.effect77,
            R.drawable.effect78,
            R.drawable.effect79,
            R.drawable.effect80,
            R.drawable.effect81,
            R.drawable.effect82,
            R.drawable.effect83,
            R.drawable.effect84,
            R.drawable.effect85,
            R.drawable.effect86,
            R.drawable.effect87,
            R.drawable.effect88,
            R.drawable.effect89,
            R.drawable.effect90,
            R.drawable.effect91,
            R.drawable.effect92,
            R.drawable.effect93,
            R.drawable.effect94,
            R.drawable.effect95,
            R.drawable.effect96,
            R.drawable.effect97,
            R.drawable.effect98,
            R.drawable.effect99,
            R.drawable.effect100,
            R.drawable.effect101,
            R.drawable.effect102,
            R.drawable.effect103,
            R.drawable.effect104,
            R.drawable.effect105,
            R.drawable.effect106,
            R.drawable.effect107,
            R.drawable.effect108,
    };
    /**
     * Hex strings for the tint strip. updateColor casts the adapter's item to Integer, so
     * ColorListAdapter serves them as color ints.
     */
    String[] palette = new String[]{"#4182b6", "#4149b6", "#7641b6", "#b741a7", "#c54657", "#d1694a", "#24352a", "#b8c847", "#67bb43", "#41b691", "#293b2f", "#1c0101", "#420a09", "#b4794b", "#4b86b4", "#93b6d2", "#72aa52", "#67aa59", "#fa7916", "#16a1fa", "#165efa", "#1697fa"};
    /**
     * The last tint chosen, which is also the color the picker dialog opens with.
     */
    private int tColor = Color.parseColor("#4149b6");
    /**
     * Frame drawables for the 3D strip, handled by setthree_d_adapter.
     */
    private
    final int[] threedArr = {
            R.drawable.bg_3d_1,
            R.drawable.bg_3d_2,
            R.drawable.bg_3d_3,
            R.drawable.bg_3d_4,
            R.drawable.bg_3d_5,
            R.drawable.bg_3d_6,

    };
    /**
     * Frame drawables for the shape strip, handled by set_shape_adapter.
     */
    private
    final int[] shapeArr = {
            R.drawable.shape1,
            R.drawable.shape2,
            R.drawable.shape3,
            R.drawable.shape4,
            R.drawable.shape5,
            R.drawable.shape6,
            R.drawable.shape7,
            R.drawable.shape8,
            R.drawable.shape9,
            R.drawable.shape10,
            R.drawable.shape11,
            R.drawable.shape13,
            R.drawable.shape14,
            R.drawable.shape15,


    };

    /**
     * Zoom for bg_image, set in setscalebitmap and clamped to between 1 and 3 before it is
     * applied.
     */
    float scale = 0;
    /**
     * Full path of the last saved file, or null. The save thread writes it and the dismiss
     * listener reads it, treating null as a failed save.
     */
    private String filename;
    /**
     * Screen width in pixels. It is the side length of the square main_rel and the width every
     * frame bitmap is resized to.
     */
    private int centerRelWidth;
    /**
     * Screen height minus 100dp, used as the height every frame bitmap is resized to.
     */
    private int centerRelHeight;
    /**
     * Hex form of the last tint, written by updateColor.
     */
    String hex = "";
    String hex1 = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pixel_effect);
        // Views must be bound before the strips are built and before anything is shown in them.
        initUI();
        initRecyclerView();
        // The frame sizes must be known before any frame bitmap below is resized.
        initHeightWidth();
        // copy with true gives a mutable bitmap, so nothing done here draws into the one
        // EffectSelectionActivity holds.
        orgBit = EffectSelectionActivity.orgBit.copy(EffectSelectionActivity.orgBit.getConfig(), true);
        // Acts as a tap on the effect tab; the toggle in onClick opens the effect strip if it is
        // hidden.
        txt_effect.performClick();
        bg_image.setImageBitmap(orgBit);
        // Makes main_rel a square as wide as the screen. Done renders this view, so this also sets
        // the size of the saved image.
        main_rel.getLayoutParams().width = centerRelWidth;
        main_rel.getLayoutParams().height = centerRelWidth;
        // (int)(Math.random()*10) is 0 to 9, and adding one gives 1 to 10. For example, 0.37 gives
        // 3, then 4, then "effect4", which is looked up by name as the first frame.
        String mDrawableName = "effect" + String.valueOf((int) (Math.random() * 10) + 1);
        int resID = getResources().getIdentifier(mDrawableName, "drawable", getPackageName());
        Bitmap frame_bit = BitmapFactory.decodeResource(getResources(), resID);
        frame_bit = ImageUtils.resizeBitmap(frame_bit, centerRelWidth, centerRelHeight);
        // Removing the background leaves only the bitmap visible in the frame layer.
        frame_image.setBackgroundResource(0);
        frame_image.setImageBitmap(frame_bit);
        Bitmap overlay_bit = BitmapFactory.decodeResource(getResources(), R.drawable.transprent);
        // The overlay is resized exactly like the frames, so both layers cover the same area.
        overlay_bit = ImageUtils.resizeBitmap(overlay_bit, centerRelWidth, centerRelHeight);
        overlay_image.setBackgroundResource(0);
        overlay_image.setImageBitmap(overlay_bit);
        // Must run after orgBit is set on bg_image, because the zoom it posts applies to whatever
        // picture bg_image holds.
        setscalebitmap();


        // Touches on the frame go to MultiTouchListener with rotation turned off. Every strip pick
        // below resets the view's scale, rotation and position.
        frame_image.setOnTouchListener(new MultiTouchListener().enableRotation(false));
        TextView text_view = (TextView) findViewById(R.id.headertext);
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "CoralinesCat.ttf");
        text_view.setTypeface(custom_font);
    }

    @Override
    protected void onResume() {
        super.onResume();





    }

    /**
     * Zoom equals the long side divided by the short side, e.g. 1200x800 gives 1.5. A square
     * picture leaves scale unchanged (0 at first), which the clamp then raises to 1.
     */
    private void setscalebitmap() {
        int w = orgBit.getWidth();
        int h = orgBit.getHeight();


        if (w > h) {
            scale = (float) w / (float) h;
            Log.i("scale", "" + scale);
        } else if (h > w) {
            scale = (float) h / (float) w;
        }
        // The Handler is created on the main thread, so the zoom is applied there 500 ms later;
        // the scale3 log below therefore prints the zoom from before the change.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Keep the zoom between 1x and 3x
                if (scale > 3) {
                    scale = 3;
                } else if (scale < 1) {
                    scale = 1;
                }
                // After the clamp, e.g. a 4000x1000 picture gives 4, which is cut down to 3.
                bg_image.setScale(scale);
                Log.i("scale2", "" + bg_image.getScale());
            }
        }, 500);
        Log.i("scale3", "" + bg_image.getScale());
    }


    private void initHeightWidth() {

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Pixel width of the default display, from its current metrics.
        centerRelWidth = displaymetrics.widthPixels;


        // 100dp is converted to pixels by ImageUtils.dpToPx before being taken off the height.
        centerRelHeight = displaymetrics.heightPixels - ImageUtils.dpToPx(this, 100);


    }

    private void initUI() {
        logo_ll = (LinearLayout) findViewById(R.id.logo_ll);
        main_rel = (RelativeLayout) findViewById(R.id.main_rel);
        res_container_layout = (RelativeLayout) findViewById(R.id.res_container_layout);
        effect_container = (RelativeLayout) findViewById(R.id.effect_container);
        threed_container = (RelativeLayout) findViewById(R.id.threed_container);
        color_container = (RelativeLayout) findViewById(R.id.color_container);
        shape_container = (RelativeLayout) findViewById(R.id.shape_container);

        bg_image = (PhotoView) findViewById(R.id.bg_image);
        frame_image = (ImageView) findViewById(R.id.frame_image);
        overlay_image = (ImageView) findViewById(R.id.overlay_image);
        txt_effect = (TextView) findViewById(R.id.txt_effect);
        btn_effect = (ImageButton) findViewById(R.id.btn_effect);
        btn_threed = (ImageButton) findViewById(R.id.btn_threed);
        btn_color = (ImageButton) findViewById(R.id.btn_color);
        btn_shape = (ImageButton) findViewById(R.id.btn_shape);
        // Tint strip: a tap passes the item's color int to updateColor in mode 1.
        HorizontalListView colorListview1 = (HorizontalListView) findViewById(R.id.color_listview1);

        final ColorListAdapter colorListAdapter1 = new ColorListAdapter(this, palette);
        colorListview1.setAdapter(colorListAdapter1);


        colorListview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                updateColor((Integer) colorListAdapter1.getItem(position), 1);
            }
        });
        // The picker opens at tColor. Cancel leaves everything as it is, and OK applies the color
        // exactly like a strip tap.
        findViewById(R.id.color_picker1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AmbilWarnaDialog dialog = new AmbilWarnaDialog(PixelEffect.this, tColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {
                    }

                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        updateColor(color, 1);
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Only mode 1 does anything. The color goes through hex and back: 0xFF4149B6 becomes
     * "ff4149b6", then "#ff4149b6", then the same int. SRC_ATOP colors only the frame's
     * non-transparent pixels and leaves its clear areas clear. The filter belongs to the view, so
     * it stays on through later frame picks.
     */
    private void updateColor(int color, int i) {
        Log.i("aaaa", "" + color);
        Log.i("aaaa", "" + i);
        if (i == 1) {
            tColor = color;
            hex = Integer.toHexString(color);
            frame_image.setColorFilter(Color.parseColor("#" + hex), PorterDuff.Mode.SRC_ATOP);
            frame_image.getBackground();


        }

    }

    private void initRecyclerView() {

        // All three strips are set up the same way. Each listener is attached after its adapter
        // exists, because the set_* methods call setListener on the adapter fields.
        effect_recyclerview = (RecyclerView) findViewById(R.id.effect_recyclerview);
        effect_recyclerview.setHasFixedSize(true);
        effect_recyclerview.setLayoutManager(getLayoutParam());
        effect_adapter = new RecyclerResAdapter(this, effectArr);
        effect_recyclerview.setAdapter(effect_adapter);
        set_effect_adapter();
        three_d_recyclerview = (RecyclerView) findViewById(R.id.threed_recyclerview);
        three_d_recyclerview.setHasFixedSize(true);
        three_d_recyclerview.setLayoutManager(getLayoutParam());
        three_d_adapter = new RecyclerResAdapter(this, threedArr);
        three_d_recyclerview.setAdapter(three_d_adapter);
        setthree_d_adapter();
        shape_recyclerview = (RecyclerView) findViewById(R.id.shapes_recyclerview);
        shape_recyclerview.setHasFixedSize(true);
        shape_recyclerview.setLayoutManager(getLayoutParam());
        shape_adapter = new RecyclerResAdapter(this, shapeArr);
        shape_recyclerview.setAdapter(shape_adapter);
        set_shape_adapter();
    }

    /**
     * Decodes the tapped drawable, resizes it to the frame area and swaps it in. It then resets
     * scale, rotation and offset, so the new frame starts unmoved.
     */
    private void setthree_d_adapter() {
        three_d_adapter.setListener(new RecyclerResAdapter.OnItemClickListener() {
            @Override
            public void onImageClick(int pos, int resId) {


                Bitmap frame_bit = BitmapFactory.decodeResource(getResources(), resId);
                frame_bit = ImageUtils.resizeBitmap(frame_bit, centerRelWidth, centerRelHeight);
                frame_image.setBackgroundResource(0);
                frame_image.setImageBitmap(frame_bit);
                frame_image.setScaleX(1);
                frame_image.setScaleY(1);
                frame_image.setRotation(0);
                frame_image.setX(0);
                frame_image.setY(0);

            }
        });

    }

    /**
     * Works the same as the 3D handler: decode, resize, clear the background, then reset the
     * view's transform.
     */
    private void set_shape_adapter() {
        shape_adapter.setListener(new RecyclerResAdapter.OnItemClickListener() {
            @Override
            public void onImageClick(int pos, int resId) {


                Bitmap frame_bit = BitmapFactory.decodeResource(getResources(), resId);
                frame_bit = ImageUtils.resizeBitmap(frame_bit, centerRelWidth, centerRelHeight);
                frame_image.setBackgroundResource(0);
                frame_image.setImageBitmap(frame_bit);
                frame_image.setScaleX(1);
                frame_image.setScaleY(1);
                frame_image.setRotation(0);
                frame_image.setX(0);
                frame_image.setY(0);

            }
        });

    }


    /**
     * Like the other two handlers, except it leaves frame_image's background as it is.
     */
    private void set_effect_adapter() {
        effect_adapter.setListener(new RecyclerResAdapter.OnItemClickListener() {
            @Override
            public void onImageClick(int pos, int resId) {
                Bitmap frame_bit = BitmapFactory.decodeResource(getResources(), resId);
                frame_bit = ImageUtils.resizeBitmap(frame_bit, centerRelWidth, centerRelHeight);
                frame_image.setImageBitmap(frame_bit);

                frame_image.setScaleX(1);
                frame_image.setScaleY(1);
                frame_image.setRotation(0);
                frame_image.setX(0);
                frame_image.setY(0);
            }
        });
    }


    /**
     * Returns a new manager on every call, because a LayoutManager can be attached to only one
     * RecyclerView.
     */
    private LinearLayoutManager getLayoutParam() {
        LinearLayoutManager llm = new LinearLayoutManager(PixelEffect.this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        return llm;
    }

    @Override
    public void onClick(View view) {
        // Each button and its label toggle one panel. If that panel is already open, unselectAll
        // closes everything. Otherwise only that panel is shown and its button's container is
        // tinted translucent black while the others are cleared. res_container_layout is made
        // visible in every case.
        switch (view.getId()) {

            case R.id.btn_effect:
            case R.id.txt_effect:
                res_container_layout.setVisibility(View.VISIBLE);
                if (effect_container.getVisibility() == View.VISIBLE) {
                    unselectAll();
                } else {
                    effect_container.setVisibility(View.GONE);
                    effect_container.setVisibility(View.VISIBLE);
                    threed_container.setVisibility(View.GONE);
                    color_container.setVisibility(View.GONE);
                    shape_container.setVisibility(View.GONE);
                    // The cast assumes each button sits two levels inside a RelativeLayout; a
                    // different nesting in the layout throws ClassCastException here.
                    RelativeLayout btn_layout = (RelativeLayout) btn_shape.getParent().getParent();
                    btn_layout.setBackgroundColor(Color.TRANSPARENT);
                    btn_layout = (RelativeLayout) btn_color.getParent().getParent();
                    btn_layout.setBackgroundColor(Color.TRANSPARENT);
                    btn_layout = (RelativeLayout) btn_threed.getParent().getParent();
                    btn_layout.setBackgroundColor(Color.TRANSPARENT);
                    btn_layout = (RelativeLayout) btn_effect.getParent().getParent();
                    btn_layout.setBackgroundColor(Color.parseColor("#64000000"));
                }
                break;
            case R.id.btn_threed:
            case R.id.txt_threed:
                res_container_layout.setVisibility(View.VISIBLE);
                if (threed_container.getVisibility() == View.VISIBLE) {
                    unselectAll();
                } else {
                    effect_container.setVisibility(View.GONE);
                    threed_container.setVisibility(View.VISIBLE);
                    effect_container.setVisibility(View.GONE);
                    color_container.setVisibility(View.GONE);
                    shape_container.setVisibility(View.GONE);
                    RelativeLayout btn_layout = (RelativeLayout) btn_shape.getParent().getParent();
                    btn_layout.setBackgroundColor(Color.TRANSPARENT);
                    btn_layout = (RelativeLayout) btn_color.getParent().getParent();
                    btn_layout.setBackgroundColor(Color.TRANSPARENT);
                    btn_layout = (RelativeLayout) btn_threed.getParent().getParent();
                    btn_layout.setBackgroundColor(Color.parseColor("#64000000"));
                    btn_layout = (RelativeLayout) btn_effect.getParent().getParent();
                    btn_layout.setBackgroundColor(Color.TRANSPARENT);
                }
                break;

            case R.id.btn_shape:
            case R.id.txt_shape:
                res_container_layout.setVisibility(View.VISIBLE);
                if (shape_container.getVisibility() == View.VISIBLE) {
                    unselectAll();
                } else {
                    effect_container.setVisibility(View.GONE);
                    color_container.setVisibility(View.GONE);
                    effect_container.setVisibility(View.GONE);
                    threed_container.setVisibility(View.GONE);
                    shape_container.setVisibility(View.VISIBLE);
                    RelativeLayout btn_layout = (RelativeLayout) btn_shape.getParent().getParent();
                    btn_layout.setBackgroundColor(Color.parseColor("#64000000"));
                    btn_layout = (RelativeLayout) btn_color.getParent().getParent();
                    btn_layout.setBackgroundColor(Color.TRANSPARENT);
                    btn_layout = (RelativeLayout) btn_threed.getParent().getParent();
                    btn_layout.setBackgroundColor(Color.TRANSPARENT);
                    btn_layout = (RelativeLayout) btn_effect.getParent().getParent();
                    btn_layout.setBackgroundColor(Color.TRANSPARENT);
                }
                break;

            case R.id.btn_color:
            case R.id.txt_color:
                res_container_layout.setVisibility(View.VISIBLE);
                if (color_container.getVisibility() == View.VISIBLE) {
                    unselectAll();
                } else {
                    effect_container.setVisibility(View.GONE);
                    color_container.setVisibility(View.VISIBLE);
                    effect_container.setVisibility(View.GONE);
                    threed_container.setVisibility(View.GONE);
                    shape_container.setVisibility(View.GONE);
                    RelativeLayout btn_layout = (RelativeLayout) btn_shape.getParent().getParent();
                    btn_layout.setBackgroundColor(Color.TRANSPARENT);
                    btn_layout = (RelativeLayout) btn_color.getParent().getParent();
                    btn_layout.setBackgroundColor(Color.parseColor("#64000000"));
                    btn_layout = (RelativeLayout) btn_threed.getParent().getParent();
                    btn_layout.setBackgroundColor(Color.TRANSPARENT);
                    btn_layout = (RelativeLayout) btn_effect.getParent().getParent();
                    btn_layout.setBackgroundColor(Color.TRANSPARENT);
                }
                break;

            case R.id.btn_back:
                // Leaves without rendering or saving anything.
                finish();
                break;
            case R.id.btn_done:

                // Renders main_rel at its laid-out size; the result is null if drawing fails.
                bitmap = viewToBitmap(main_rel);
                Intent intent = new Intent(PixelEffect.this, EditPhotoActivity.class);
                intent.putExtra("isPixelEffect", true);
                // The reply is handled in onActivityResult, which starts the save.
                startActivityForResult(intent, ACTION_PIXEL_EFFECT);
                break;

        }
    }

    /**
     * EditPhotoActivity hands back the chosen format; Back leaves RESULT_CANCELED and saves
     * nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the reply has no isPng extra, the image is saved as PNG.
        if (requestCode == ACTION_PIXEL_EFFECT && resultCode == RESULT_OK) {
            saveBitmap(data.getBooleanExtra("isPng", true));
        }
    }

    /**
     * Hides all four panels and clears every tab highlight, but leaves res_container_layout
     * visible.
     */
    private void unselectAll() {
        effect_container.setVisibility(View.GONE);
        threed_container.setVisibility(View.GONE);
        shape_container.setVisibility(View.GONE);
        color_container.setVisibility(View.GONE);


        RelativeLayout btn_layout = (RelativeLayout) btn_shape.getParent().getParent();
        btn_layout.setBackgroundColor(Color.TRANSPARENT);
        btn_layout = (RelativeLayout) btn_color.getParent().getParent();
        btn_layout.setBackgroundColor(Color.TRANSPARENT);
        btn_layout = (RelativeLayout) btn_threed.getParent().getParent();
        btn_layout.setBackgroundColor(Color.TRANSPARENT);
        btn_layout = (RelativeLayout) btn_effect.getParent().getParent();
        btn_layout.setBackgroundColor(Color.TRANSPARENT);


    }

    /**
     * Draws the view at its current size into an ARGB_8888 bitmap. Before layout the size is 0, so
     * createBitmap throws. That error, or running out of memory, is caught and gives null.
     */
    private Bitmap viewToBitmap(RelativeLayout layout) {
        Bitmap b = null;
        try {
            b = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            layout.draw(c);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            b = null;
        }
        return b;
    }

    private void saveBitmap(final boolean isPng) {

        // Cannot be cancelled, so the user stays on this screen while the worker uses bitmap.
        final ProgressDialog ringProgressDialog = ProgressDialog.show(PixelEffect.this, "", getResources().getString(R.string.save_image_), true);
        ringProgressDialog.setCancelable(false);
        // Saving runs off the UI thread. It shares filename and the static bitmap with the rest of
        // the activity.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null unless the image is written, so the dismiss listener reports only a
                // real save.
                filename = null;
                try {

                    // Saves into a "Pixel Effect" folder under the public DCIM directory. If the
                    // folder cannot be made, the thrown IOException falls to the outer catch and
                    // filename stays null.
                    File sdDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    File pictureFileDir = new File(sdDir, "/Pixel Effect");

                    if (!pictureFileDir.exists() && !pictureFileDir.mkdirs()) {
                        Log.d("", "Can't create directory to save image.");
                        throw new IOException("Can't create directory to save image.");
                    }
                    // This local shadows the field and holds only the bare name, Photo_<millis>
                    // with .png or .jpg; the field gets the full path.
                    String filename = "Photo_" + System.currentTimeMillis();
                    if (isPng)
                        filename = filename + ".png";
                    else
                        filename = filename + ".jpg";
                    PixelEffect.this.filename = pictureFileDir.getPath() + File.separator + filename;
                    File pictureFile = new File(PixelEffect.this.filename);

                    try {
                        if (!pictureFile.exists()) {
                            pictureFile.createNewFile();
                        }
                        boolean written;
                        // Quality 100 matters only for JPEG, since PNG is lossless and ignores it.
                        // try-with-resources closes the stream before written is checked.
                        try (FileOutputStream oStream = new FileOutputStream(pictureFile)) {
                            if (isPng)
                                written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, oStream);
                            else
                                written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, oStream);
                            oStream.flush();
                        }
                        if (!written)
                            throw new IOException("Can't write " + pictureFile);
                        // The bitmap is recycled only after a confirmed write, then the static
                        // field is cleared.
                        bitmap.recycle();
                        bitmap = null;
                        // Asks the media scanner to index the new file so gallery apps can list
                        // it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(pictureFile)));
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure in the create-and-write steps clears the path, so the
                        // dismiss listener reports an error.
                        PixelEffect.this.filename = null;
                    }
                    // Keeps the dialog up for at least a second; an interrupt is swallowed by the
                    // outer catch.
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
                // Called from the worker thread; Dialog.dismiss hands the work to the dialog's own
                // thread, where the dismiss listener runs.
                ringProgressDialog.dismiss();
            }
        }).start();
        // Runs after the save, then opens ShareImageActivity with the saved path, or tells of a
        // failed save.
        ringProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            // On the UI thread, a null filename means the save failed. Otherwise the full path is
            // passed as the "uri" extra.
            @Override
            public void onDismiss(DialogInterface arg0) {
                if (filename == null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.save_err), Toast.LENGTH_LONG).show();
                    return;
                }
                Toast.makeText(getApplicationContext(), getString(R.string.saved) + " " + filename, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(PixelEffect.this, ShareImageActivity.class);
                intent.putExtra("uri", filename);
                intent.putExtra("fromEditor", true);
                startActivity(intent);
            }
        });
    }
}
