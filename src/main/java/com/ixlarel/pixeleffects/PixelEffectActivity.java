/*
 * Lets the user break pieces out of a photo by touch. A press on overlay_img0 cuts eight
 * mask-shaped blocks in a checkerboard around the press point and paints their shapes on one
 * overlay. The release scatters scaled copies of those blocks around the release point on a second
 * overlay. Each stroke is kept as a TouchInfo in touchInfoList, with curIndx marking how many are
 * applied; undo, redo, block-size and shape changes rebuild both overlays through reDrawPixels,
 * which replays cutBlocks then scatterBlocks per stroke, with bitArr as the hand-off between the
 * two. Done renders the stacked views into the static bitmap and opens EditPhotoActivity, and an
 * OK result saves that bitmap to DCIM on a worker thread before opening ShareImageActivity.
 */
package com.ixlarel.pixeleffects;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import yuku.ambilwarna.AmbilWarnaDialog;

public class PixelEffectActivity extends AppCompatActivity implements  View.OnClickListener, View.OnTouchListener{
    /**
     * Static so the rendered result set by Done stays reachable after EditPhotoActivity starts;
     * saveBitmap compresses it and then recycles it and sets it to null, so each save needs a
     * fresh Done.
     */
    public static Bitmap bitmap;
    private HorizontalScrollView shape_lay, color_lay;
    private ImageView main_img, overlay_img0, overlay_img1;
    private ImageButton undo_btn, redo_btn;
    private TextView txt_undo, txt_redo;
    /**
     * Mutable copy of EffectSelectionActivity.orgBit; every cut and crop reads from it and this
     * class never draws onto it, so each stroke takes pixels from the untouched photo, not from
     * earlier strokes.
     */
    private Bitmap orgBit;
    /**
     * Slots 0 to 7 hold the eight blocks cut by the latest cutBlocks call and read by
     * scatterBlocks. The last two slots are never written here.
     */
    private Bitmap[] bitArr = new Bitmap[10];
    /**
     * blockSize is the block side in pixels, seekbar progress plus 20, so it is at least 20. curId
     * is the drawable used as the mask shape, and curFilterColor tints the mask overlay.
     */
    int curId = R.drawable.sh1, curFilterColor = Color.WHITE, blockSize = 30;
    private RelativeLayout main_rel;
    private LinearLayout logo_ll;
    private SeekBar seekBar;
    /**
     * The stroke in progress: created on ACTION_DOWN and completed and stored on ACTION_UP.
     */
    private TouchInfo touchInfo = null;
    private ArrayList<TouchInfo> touchInfoList = new ArrayList<>();
    /**
     * Index of the last applied stroke in touchInfoList, -1 when none is applied; entries after it
     * are the redo stack. For example, with 4 stored strokes and curIndx 1, two are shown and two
     * can be redone.
     */
    private int curIndx = -1;
    /**
     * Written by the save thread and read by the dismiss listener; null means the save did not
     * complete.
     */
    private String filename;
    private int centerRelWidth;
    private int centerRelHeight;
    /**
     * Press and release points of the current stroke, in overlay_img0 view coordinates, which are
     * used directly as bitmap pixels.
     */
    private float initX;
    private float initY;
    private float lastX;
    private float lastY;
    /**
     * mBitmap holds the mask shapes shown on overlay_img0, and oBitmap holds the scattered blocks
     * shown on overlay_img1; both match orgBit's size and are replaced by reDrawPixels and created
     * lazily by the drawing methods while still null.
     */
    private Bitmap mBitmap, oBitmap;
    /**
     * Rebuilt over mBitmap on every cutBlocks call, so it always points at the current mask layer.
     */
    private Canvas mCanvas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pixel_effect2);
        initUI();

        // The copy is made mutable, so later code can rely on orgBit whatever the source's
        // mutability.
        orgBit = EffectSelectionActivity.orgBit.copy(EffectSelectionActivity.orgBit.getConfig(), true);
        main_img.setImageBitmap(orgBit);

        // The container takes the bitmap's pixel size, which keeps touch coordinates on
        // overlay_img0 in step with the bitmap pixels that cutBlocks and cropPixelBit index.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(orgBit.getWidth(), orgBit.getHeight());
        main_rel.setLayoutParams(lp);

        // Only the upper overlay receives touches; the colour filter set here tints the mask
        // shapes drawn on it.
        overlay_img0.setOnTouchListener(this);

        overlay_img0.setColorFilter(curFilterColor);

        TextView txt=(TextView)findViewById(R.id.headertext);
        txt.setTypeface(Typeface.createFromAsset(this.getAssets(), "CoralinesCat.ttf"));

    }

    private void initUI() {
        main_img = (ImageView) findViewById(R.id.main_img);
        overlay_img0 = (ImageView) findViewById(R.id.overlay_img0);
        overlay_img1 = (ImageView) findViewById(R.id.overlay_img1);
        undo_btn = (ImageButton) findViewById(R.id.btn_undo);
        redo_btn = (ImageButton) findViewById(R.id.btn_redo);
        txt_undo = (TextView) findViewById(R.id.txt_undo);
        txt_redo = (TextView) findViewById(R.id.txt_redo);
        logo_ll = (LinearLayout) findViewById(R.id.logo_ll);
        shape_lay = (HorizontalScrollView) findViewById(R.id.shape_lay);
        color_lay = (HorizontalScrollView) findViewById(R.id.color_lay);
        main_rel = (RelativeLayout) findViewById(R.id.main_rel);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        // Dragging only updates blockSize, and the replay runs once in onStopTrackingTouch, so the
        // costly redraw does not happen on each progress step.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // For example, progress 10 gives a block side of 30 pixels, and progress 0 gives
                // the minimum of 20.
                blockSize = i + 20;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                reDrawPixels();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_done:
                // Captures main_rel with its children, that is, the photo and both overlays, as
                // one flat bitmap; it may be null if rendering failed.
                bitmap = viewToBitmap(main_rel);
                Intent editintent = new Intent(PixelEffectActivity.this, EditPhotoActivity.class);
                startActivityForResult(editintent, PixelEffect.ACTION_PIXEL_EFFECT);
                break;
            case R.id.btn_undo:
            case R.id.txt_undo:
                Log.i("testings", "Undo " + curIndx + " Size " + touchInfoList.size());
                // Nothing left to undo: the counter is reset and the list and curIndx stay
                // unchanged.
                if (curIndx < 0) {
                    txt_undo.setText(String.valueOf(0));
                    return;
                }
                // Undo only moves the index and replays; the stroke stays in touchInfoList so redo
                // can bring it back. For example, with 3 strokes and curIndx 2, undo gives curIndx
                // 1, replays strokes 0 and 1, and shows 2 to undo and 1 to redo.
                curIndx--;
                reDrawPixels();
                txt_undo.setText(String.valueOf(curIndx + 1));
                txt_redo.setText(String.valueOf(touchInfoList.size() - (curIndx + 1)));
                undo_btn.setBackgroundResource(R.drawable.ic_undo);
                redo_btn.setBackgroundResource(R.drawable.ic_redo);
                // The greyed undo icon is shown once no stroke is applied.
                if (curIndx < 0) {
                    undo_btn.setBackgroundResource(R.drawable.ic_undo_1);
                }
                break;
            case R.id.btn_redo:
            case R.id.txt_redo:
                Log.i("testings", "Redo " + curIndx + " Size " + touchInfoList.size());
                // curIndx is already on the newest stroke, so there is nothing to redo; the
                // counter and icon show the empty state.
                if (curIndx + 1 >= touchInfoList.size()) {
                    txt_redo.setText(String.valueOf(0));
                    redo_btn.setBackgroundResource(R.drawable.ic_redo_1);
                    return;
                }
                // Moves one stroke forward and replays from scratch, so the redone stroke uses the
                // current block size and shape.
                curIndx++;
                reDrawPixels();
                txt_undo.setText(String.valueOf(curIndx + 1));
                txt_redo.setText(String.valueOf(touchInfoList.size() - (curIndx + 1)));
                undo_btn.setBackgroundResource(R.drawable.ic_undo);
                redo_btn.setBackgroundResource(R.drawable.ic_redo);
                // The greyed redo icon is shown once the newest stroke is applied again.
                if (curIndx + 1 >= touchInfoList.size()) {
                    redo_btn.setBackgroundResource(R.drawable.ic_redo_1);
                }
                break;
            case R.id.shapes:
                // The two tabs switch which scrolling row is visible and highlight the chosen
                // tab's background.
                shape_lay.setVisibility(View.VISIBLE);
                color_lay.setVisibility(View.GONE);
                findViewById(R.id.shape_rel).setBackgroundColor(Color.parseColor("#64000000"));
                findViewById(R.id.color_rel).setBackgroundColor(Color.TRANSPARENT);
                break;
            case R.id.color:
                shape_lay.setVisibility(View.GONE);
                color_lay.setVisibility(View.VISIBLE);
                findViewById(R.id.shape_rel).setBackgroundColor(Color.TRANSPARENT);
                findViewById(R.id.color_rel).setBackgroundColor(Color.parseColor("#64000000"));
                break;
            // Changing shape replays all strokes, because cutBlocks decodes curId on every call.
            case R.id.sh1:
                curId = R.drawable.sh1;
                reDrawPixels();
                break;
            case R.id.sh2:
                curId = R.drawable.sh2;
                reDrawPixels();
                break;
            case R.id.sh3:
                curId = R.drawable.sh3;
                reDrawPixels();
                break;
            case R.id.sh4:
                curId = R.drawable.sh4;
                reDrawPixels();
                break;
            case R.id.sh5:
                curId = R.drawable.sh5;
                reDrawPixels();
                break;
            case R.id.sh6:
                curId = R.drawable.sh6;
                reDrawPixels();
                break;
            case R.id.sh7:
                curId = R.drawable.sh7;
                reDrawPixels();
                break;
            case R.id.sh8:
                curId = R.drawable.sh8;
                reDrawPixels();
                break;
            case R.id.sh9:
                curId = R.drawable.sh9;
                reDrawPixels();
                break;
            case R.id.sh10:
                curId = R.drawable.sh10;
                reDrawPixels();
                break;
            case R.id.sh11:
                curId = R.drawable.sh11;
                reDrawPixels();
                break;
            case R.id.sh12:
                curId = R.drawable.sh12;
                reDrawPixels();
                break;
            case R.id.sh13:
                curId = R.drawable.sh13;
                reDrawPixels();
                break;
            case R.id.sh14:
                curId = R.drawable.sh14;
                reDrawPixels();
                break;
            case R.id.sh15:
                curId = R.drawable.sh15;
                reDrawPixels();
                break;
            case R.id.sh16:
                curId = R.drawable.sh16;
                reDrawPixels();
                break;
            case R.id.sh17:
                curId = R.drawable.sh17;
                reDrawPixels();
                break;
            case R.id.sh18:
                curId = R.drawable.sh18;
                reDrawPixels();
                break;
            case R.id.sh19:
                curId = R.drawable.sh19;
                reDrawPixels();
                break;
            case R.id.sh20:
                curId = R.drawable.sh20;
                reDrawPixels();
                break;
            case R.id.colo:
                // The picker opens on the current tint; cancel leaves it as is, and OK tints the
                // mask overlay without a replay.
                AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, curFilterColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {

                    }

                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        curFilterColor = color;
                        overlay_img0.setColorFilter(curFilterColor);
                    }
                });
                dialog.show();
                break;
            // Each preset only changes the tint of overlay_img0; strokes and blocks stay as they
            // are.
            case R.id.cl1:
                curFilterColor = Color.parseColor("#ffffff");
                overlay_img0.setColorFilter(curFilterColor);
                break;
            case R.id.cl2:
                curFilterColor = Color.parseColor("#4182b6");
                overlay_img0.setColorFilter(curFilterColor);
                break;
            case R.id.cl3:
                curFilterColor = Color.parseColor("#4149b6");
                overlay_img0.setColorFilter(curFilterColor);
                break;
            case R.id.cl4:
                curFilterColor = Color.parseColor("#7641b6");
                overlay_img0.setColorFilter(curFilterColor);
                break;
            case R.id.cl5:
                curFilterColor = Color.parseColor("#b741a7");
                overlay_img0.setColorFilter(curFilterColor);
                break;
            case R.id.cl6:
                curFilterColor = Color.parseColor("#c54657");
                overlay_img0.setColorFilter(curFilterColor);
                break;
            case R.id.cl7:
                curFilterColor = Color.parseColor("#d1694a");
                overlay_img0.setColorFilter(curFilterColor);
                break;
            case R.id.cl8:
                curFilterColor = Color.parseColor("#24352a");
                overlay_img0.setColorFilter(curFilterColor);
                break;
            case R.id.cl9:
                curFilterColor = Color.parseColor("#b8c847");
                overlay_img0.setColorFilter(curFilterColor);
                break;
            case R.id.cl10:
                curFilterColor = Color.parseColor("#67bb43");
                overlay_img0.setColorFilter(curFilterColor);
                break;
            case R.id.cl11:
                curFilterColor = Color.parseColor("#41b691");
                overlay_img0.setColorFilter(curFilterColor);
                break;
            case R.id.cl12:
                curFilterColor = Color.parseColor("#293b2f");
                overlay_img0.setColorFilter(curFilterColor);
                break;
            case R.id.cl13:
                curFilterColor = Color.parseColor("#1c0101");
                overlay_img0.setColorFilter(curFilterColor);
                break;
            case R.id.cl14:
                curFilterColor = Color.parseColor("#420a09");
                overlay_img0.setColorFilter(curFilterColor);
                break;
            case R.id.cl15:
                curFilterColor = Color.parseColor("#b4794b");
                overlay_img0.setColorFilter(curFilterColor);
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
        // Other request codes and results are passed on without saving; the format flag defaults
        // to PNG when the extra is absent.
        if (requestCode == PixelEffect.ACTION_PIXEL_EFFECT && resultCode == RESULT_OK) {
            saveBitmap(data.getBooleanExtra("isPng", true));
        }
    }

    /**
     * Draws the layout at its current laid-out width and height into an ARGB_8888 bitmap; any
     * exception, including a zero size before layout, or an out-of-memory error yields null
     * instead.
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


    /**
     * Writes the static bitmap to DCIM/Pixel Effect on a worker thread behind a non-cancelable
     * progress dialog. The dialog is dismissed whether or not the write succeeded, and its dismiss
     * listener opens ShareImageActivity with the file path, or tells of a failed save.
     */
    private void saveBitmap(final boolean save_png) {
        // The dialog is indeterminate and cannot be cancelled, so it stays up until the worker
        // thread dismisses it.
        final ProgressDialog ringProgressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.save_image_), true);
        ringProgressDialog.setCancelable(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null unless the image is written, so the dismiss listener reports only a
                // real save.
                filename = null;
                try {
                    // Prepare Directory to save image
                    File sdDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    File pictureFileDir = new File(sdDir, "/Pixel Effect");
                    // A missing directory that cannot be created ends the save through the outer
                    // catch, leaving filename null and producing the error toast.
                    if (!pictureFileDir.exists() && !pictureFileDir.mkdirs()) {
                        Log.d("", "Can't create directory to save image.");
                        throw new IOException("Can't create directory to save image.");
                    }

                    // Prepare file name
                    String photoFile;
                    // The name is the current time in milliseconds with .png or .jpg, so saves
                    // made in different milliseconds do not overwrite each other.
                    photoFile = "Photo_" + System.currentTimeMillis();
                    if (save_png) {
                        photoFile += ".png";
                    } else {
                        photoFile += ".jpg";
                    }
                    filename = pictureFileDir.getPath() + File.separator + photoFile;
                    File pictureFile = new File(filename);

                    // Write to SD card
                    try {
                        if (!pictureFile.exists()) {
                            pictureFile.createNewFile();
                        }
                        boolean written;
                        // Quality 100 is passed for both formats; the stream is closed by
                        // try-with-resources even when compress fails.
                        try (FileOutputStream ostream = new FileOutputStream(pictureFile)) {
                            if (save_png) {
                                written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
                            } else {
                                written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
                            }
                            ostream.flush();
                        }
                        // compress returning false is turned into an exception, so the inner catch
                        // clears filename and the user sees the error toast.
                        if (!written) {
                            throw new IOException("Can't write " + pictureFile);
                        }
                        // The bitmap is released only after a successful write; on failure it is
                        // kept.
                        bitmap.recycle();
                        bitmap = null;
                        // Asks the media scanner to index the new file so it appears in the
                        // gallery.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(pictureFile)));
                    } catch (Exception e) {
                        e.printStackTrace();
                        filename = null;
                    }
                    // Keeps the progress dialog visible for at least a second after the write.
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
                // Dismissal happens on every path, since both try blocks catch their exceptions;
                // the listener set below then decides between the error toast and
                // ShareImageActivity.
                ringProgressDialog.dismiss();
            }
        }).start();
        ringProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (filename == null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.save_err), Toast.LENGTH_LONG).show();
                    return;
                }
                Toast.makeText(getApplicationContext(), getString(R.string.saved) + " " + filename, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(PixelEffectActivity.this, ShareImageActivity.class);
                intent.putExtra("uri", filename);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // A stroke is ACTION_DOWN, cuts and shows the masks at once, then ACTION_UP, which stores
        // the stroke and scatters the blocks. Only the last reported point is used as the release
        // point.
        switch (motionEvent.getAction()) {
            // blockSize is read here and passed to cutBlocks, so a size change mid-drag affects
            // only later strokes until a replay.
            case MotionEvent.ACTION_DOWN:
                initX = motionEvent.getX();
                initY = motionEvent.getY();
                touchInfo = new TouchInfo();
                touchInfo.setiX(initX);
                touchInfo.setiY(initY);
                touchInfo.setSize(blockSize);
                cutBlocks(blockSize, initX, initY);

                break;
            case MotionEvent.ACTION_UP:
                lastX = motionEvent.getX();
                lastY = motionEvent.getY();
                touchInfo.setlX(lastX);
                touchInfo.setlY(lastY);
                // Committing a stroke discards every entry after curIndx, then appends the stroke
                // and moves curIndx onto it, which is why the redo count is reset to 0.
                clearNextChanges();
                touchInfoList.add(touchInfo);
                scatterBlocks(blockSize, lastX, lastY);
                curIndx++;
                txt_undo.setText(String.valueOf(curIndx + 1));
                txt_redo.setText(String.valueOf(0));
                undo_btn.setBackgroundResource(R.drawable.ic_undo);
                redo_btn.setBackgroundResource(R.drawable.ic_redo_1);
                break;
            // Movement only updates the last point; nothing is drawn until release.
            case MotionEvent.ACTION_MOVE:
                lastX = motionEvent.getX();
                lastY = motionEvent.getY();
                break;
        }
        // Returning true consumes ACTION_DOWN, which is needed for the view to keep delivering the
        // MOVE and UP events of the same gesture.
        return true;
    }


    /**
     * Record of one stroke: press point, release point and the block size at press time. The
     * default size of 50 is replaced by setSize in onTouch.
     */
    class TouchInfo {
        private float iX, iY, lX, lY;
        private int size = 50;

        public float getiX() {
            return iX;
        }

        public void setiX(float iX) {
            this.iX = iX;
        }

        public float getiY() {
            return iY;
        }

        public void setiY(float iY) {
            this.iY = iY;
        }

        public float getlX() {
            return lX;
        }

        public void setlX(float lX) {
            this.lX = lX;
        }

        public float getlY() {
            return lY;
        }

        public void setlY(float lY) {
            this.lY = lY;
        }

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }

    }


    // Replays all touches up to the current undo position with the current block size
    private void reDrawPixels() {
        // Both overlays start from new empty bitmaps, so undone strokes vanish, and with curIndx
        // at -1 the overlays stay blank. Every stroke is replayed with the current blockSize and
        // curId, not the size stored in its TouchInfo.
        oBitmap = Bitmap.createBitmap(orgBit.getWidth(), orgBit.getHeight(), orgBit.getConfig());
        mBitmap = Bitmap.createBitmap(orgBit.getWidth(), orgBit.getHeight(), orgBit.getConfig());
        overlay_img1.setImageBitmap(oBitmap);
        overlay_img0.setImageBitmap(mBitmap);
        // Strokes 0 to curIndx are replayed in order, so later strokes draw over earlier ones just
        // as when they were first made.
        for (int i = 0; i <= curIndx; i++) {
            TouchInfo ti = touchInfoList.get(i);
            // cutBlocks must run before scatterBlocks for each stroke, since it refills bitArr
            // with that stroke's blocks.
            cutBlocks(blockSize, ti.getiX(), ti.getiY());
            scatterBlocks(blockSize, ti.getlX(), ti.getlY());
        }
    }

    /**
     * Cuts touchInfoList back to curIndx + 1 entries. For example, with 5 entries and curIndx 1,
     * index 2 is removed three times and 2 entries remain; with curIndx -1 the list is emptied.
     */
    private void clearNextChanges() {
        int ls = touchInfoList.size();
        Log.i("testings", "ClearNextChange Curindx " + curIndx + " Size " + ls);
        int ls2 = curIndx + 1;
        // Removing the same index each time works because the later entries shift down after each
        // removal.
        while (ls > ls2) {
            Log.i("testings", " indx " + ls2);
            touchInfoList.remove(ls2);
            ls = touchInfoList.size();
        }
    }


    // Draws the cut-out blocks, scaled, scattered around the release point
    private void scatterBlocks(int size, float lastX, float lastY) {
        // Offsets derive from size. With size 30, ps is 60, ps1 is 3, ps2 is 6 and ps3 is 12, so
        // the scaled blocks are 42, 36 or 33 pixels square.
        int ps = size * 2;
        int ps1 = (int) (size * 0.1);
        int ps2 = (int) (size * 0.2);
        int ps3 = (int) (size * 0.4);
        float nsx, nsy;


        // Worked example, size 30, release at (200, 200): block 0 lands at (110, 98), block 1 at
        // (200, 104), block 2 at (152, 140), block 3 at (230, 152), block 4 at (122, 176), block 5
        // at (200, 176), block 6 at (164, 230) and block 7 at (230, 230), spreading the pieces
        // around and below the release point.
        nsx = lastX - ps;
        nsy = lastY - ps;

        if (oBitmap == null) {
            oBitmap = Bitmap.createBitmap(orgBit.getWidth(), orgBit.getHeight(), orgBit.getConfig());
        }


        Canvas oCanvas = new Canvas(oBitmap);
        Bitmap tempb;


        // bitArr[0] to bitArr[7] must already hold the blocks from cutBlocks for the same
        // stroke; a null entry makes the scaling call fail.
        tempb = Bitmap.createScaledBitmap(bitArr[0], size + ps3, size + ps3, true);
        oCanvas.drawBitmap(tempb, nsx - size, nsy - (size + ps3), null);
        tempb = Bitmap.createScaledBitmap(bitArr[1], size + ps2, size + ps2, true);
        oCanvas.drawBitmap(tempb, nsx + ps, nsy - (size + ps2), null);


        nsx = lastX - size;
        nsy = lastY - size;

        tempb = Bitmap.createScaledBitmap(bitArr[2], size + ps2, size + ps2, true);
        oCanvas.drawBitmap(tempb, nsx - (ps2 * 3), nsy - size, null);
        tempb = Bitmap.createScaledBitmap(bitArr[3], size + ps1, size + ps1, true);
        oCanvas.drawBitmap(tempb, nsx + ps, nsy - (ps2 * 3), null);


        nsx = lastX - ps;
        nsy = lastY;

        tempb = Bitmap.createScaledBitmap(bitArr[4], size + ps3, size + ps3, true);
        oCanvas.drawBitmap(tempb, nsx - (ps2 * 3), nsy - (ps3 * 2), null);
        tempb = Bitmap.createScaledBitmap(bitArr[5], size + ps2, size + ps2, true);
        oCanvas.drawBitmap(tempb, nsx + ps, nsy - (ps3 * 2), null);


        nsx = lastX - size;
        nsy = lastY + size;

        tempb = Bitmap.createScaledBitmap(bitArr[6], size + ps2, size + ps2, true);
        oCanvas.drawBitmap(tempb, nsx - ps2, nsy, null);
        // The last block is drawn at its cut size without scaling.
        oCanvas.drawBitmap(bitArr[7], nsx + ps, nsy, null);
        // oBitmap is drawn onto, not replaced, so blocks from earlier strokes remain until
        // reDrawPixels makes a new bitmap.
        overlay_img1.setImageBitmap(oBitmap);
    }

    /**
     * Places the same eight blocks in pairs along the drag line instead of around the release
     * point, but draws only for a drag to the right with no vertical change; in every other case
     * it only re-sets the overlay image.
     */
    private void scatterBlocksAlongDrag(int size, float lastX, float lastY, float initX, float initY) {
        float nsx, nsy, xm, ym;

        // xm and ym are the drag vector from press to release.
        xm = lastX - initX;
        ym = lastY - initY;

        int ps = size * 2;
        int ps1 = (int) (size * 0.1);
        int ps2 = (int) (size * 0.2);
        int ps3 = (int) (size * 0.4);


        // The pairs sit at 10%, 30%, 60% and 100% of the drag. For example, press at (100, 200)
        // and release at (300, 200) give x positions 120, 160, 220 and 300.
        nsx = initX + (float) (xm * 0.1);
        nsy = initY + (float) (ym * 0.1);

        if (oBitmap == null) {
            oBitmap = Bitmap.createBitmap(orgBit.getWidth(), orgBit.getHeight(), orgBit.getConfig());
        }
        Canvas oCanvas = new Canvas(oBitmap);
        Bitmap tempb;
        // The guard requires ym to be exactly zero, which holds only when the press and release y
        // values are equal as floats.
        if (xm > 0 && ym == 0) {

            // Block 0 is scaled to size plus ps1 here, smaller than the size plus ps3 used by
            // scatterBlocks.
            tempb = Bitmap.createScaledBitmap(bitArr[0], size + Math.abs(ps1), size + ps1, true);
            oCanvas.drawBitmap(tempb, nsx - size, nsy - (size + ps3), null);
            tempb = Bitmap.createScaledBitmap(bitArr[1], size + ps2, size + ps2, true);
            oCanvas.drawBitmap(tempb, nsx + ps, nsy - (size + ps2), null);


            nsx = initX + (float) (xm * 0.3);
            nsy = initY + (float) (ym * 0.3);


            tempb = Bitmap.createScaledBitmap(bitArr[2], size + ps2, size + ps2, true);
            oCanvas.drawBitmap(tempb, nsx - (ps2 * 3), nsy - size, null);
            tempb = Bitmap.createScaledBitmap(bitArr[3], size + ps1, size + ps1, true);
            oCanvas.drawBitmap(tempb, nsx + ps, nsy - (ps2 * 3), null);


            nsx = initX + (float) (xm * 0.6);
            nsy = initY + (float) (ym * 0.6);

            tempb = Bitmap.createScaledBitmap(bitArr[4], size + ps3, size + ps3, true);
            oCanvas.drawBitmap(tempb, nsx - (ps2 * 3), nsy - (ps3 * 2), null);
            tempb = Bitmap.createScaledBitmap(bitArr[5], size + ps2, size + ps2, true);
            oCanvas.drawBitmap(tempb, nsx + ps, nsy - (ps3 * 2), null);


            nsx = initX + xm;
            nsy = initY + ym;

            tempb = Bitmap.createScaledBitmap(bitArr[6], size + ps2, size + ps2, true);
            oCanvas.drawBitmap(tempb, nsx - ps2, nsy, null);
            oCanvas.drawBitmap(bitArr[7], nsx + ps, nsy, null);

        }
        overlay_img1.setImageBitmap(oBitmap);
    }


    // Masks eight blocks around the touch point and keeps their image content in bitArr
    private void cutBlocks(int size, float initX, float initY) {
        // Decodes the current shape, builds a copy of the photo holding pixels only inside the
        // eight cells, draws the shapes on the mask layer and crops each cell into bitArr.
        int ps = size * 2;
        Paint wPaint = new Paint();
        wPaint.setColor(Color.WHITE);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The resource is decoded with density scaling and then rescaled to exactly size by size,
        // so the decoded size does not affect the cells.
        options.inScaled = true;

        Bitmap maskBit;
        maskBit = BitmapFactory.decodeResource(getResources(), curId, options);
        maskBit = Bitmap.createScaledBitmap(maskBit, size, size, true);

        float nsx, nsy;


        // The cells form a checkerboard over a square 4 size wide centred on the press point. With
        // size 30 and a press at (100, 100), the cells start at (40, 40), (100, 40), (70, 70),
        // (130, 70), (40, 100), (100, 100), (70, 130) and (130, 130).
        nsx = initX - ps;
        nsy = initY - (size * 2);
        // punchMasks punches the eight mask shapes out of a copy of orgBit. maskOut
        // then cuts that copy out of orgBit again. So tempBi keeps image pixels only inside the
        // eight shapes and is transparent elsewhere. The offsets in punchMasks must stay the
        // same as the block positions below.
        Bitmap tempBi = punchMasks(orgBit, maskBit, size, initX, initY);
        tempBi = maskOut(orgBit, tempBi);


        if (mBitmap == null) {
            mBitmap = Bitmap.createBitmap(orgBit.getWidth(), orgBit.getHeight(), orgBit.getConfig());
        }

        mCanvas = new Canvas(mBitmap);
        // The white mask shapes land on overlay_img0, whose colour filter tints them, so a colour
        // change needs no redraw. The blocks are cropped from tempBi at the same corners, in the
        // index order scatterBlocks expects.
        mCanvas.drawBitmap(maskBit, nsx, nsy, wPaint);
        mCanvas.drawBitmap(maskBit, (nsx + ps), nsy, wPaint);
        bitArr[0] = cropPixelBit(tempBi, ((int) (nsx)), ((int) (nsy)), size, size);
        bitArr[1] = cropPixelBit(tempBi, ((int) (nsx)) + ps, ((int) (nsy)), size, size);


        nsx = size + initX - ps;
        nsy = size + initY - ps;
        mCanvas.drawBitmap(maskBit, nsx, nsy, wPaint);
        mCanvas.drawBitmap(maskBit, (nsx + ps), nsy, wPaint);
        bitArr[2] = cropPixelBit(tempBi, ((int) (nsx)), ((int) (nsy)), size, size);
        bitArr[3] = cropPixelBit(tempBi, ((int) (nsx)) + ps, ((int) (nsy)), size, size);


        nsx = initX - ps;
        nsy = ps + initY - ps;
        mCanvas.drawBitmap(maskBit, nsx, nsy, wPaint);
        mCanvas.drawBitmap(maskBit, (nsx + ps), nsy, wPaint);
        bitArr[4] = cropPixelBit(tempBi, ((int) (nsx)), ((int) (nsy)), size, size);
        bitArr[5] = cropPixelBit(tempBi, ((int) (nsx)) + ps, ((int) (nsy)), size, size);


        nsx = size + initX - ps;
        nsy = initY + size;
        mCanvas.drawBitmap(maskBit, nsx, nsy, wPaint);
        mCanvas.drawBitmap(maskBit, (nsx + ps), nsy, wPaint);
        bitArr[6] = cropPixelBit(tempBi, ((int) (nsx)), ((int) (nsy)), size, size);
        bitArr[7] = cropPixelBit(tempBi, ((int) (nsx)) + ps, ((int) (nsy)), size, size);


        // mBitmap keeps the shapes of earlier strokes, since drawing adds to it; only reDrawPixels
        // starts it empty.
        overlay_img0.setImageBitmap(mBitmap);
    }

    /**
     * DST_OUT keeps the destination only where the source is transparent, so the result is
     * originalBit with maskBit's opaque area removed.
     */
    private Bitmap maskOut(Bitmap originalBit, Bitmap maskBit) {

        // The result is always ARGB_8888 and the size of originalBit, so the transparent areas
        // survive whatever the source format.
        Bitmap result = Bitmap.createBitmap(originalBit.getWidth(), originalBit.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        // The source is drawn first as the destination, then maskBit clears it wherever maskBit is
        // opaque, with partial alpha giving partial clearing.
        canvas.drawBitmap(originalBit, 0, 0, null);
        canvas.drawBitmap(maskBit, 0, 0, paint);
        paint.setXfermode(null);

        return result;
    }

    /**
     * Punches holes at the same eight cells cutBlocks uses: (x-2s, y-2s), (x, y-2s), (x-s, y-s),
     * (x+s, y-s), (x-2s, y), (x, y), (x-s, y+s) and (x+s, y+s), where s is size.
     */
    private Bitmap punchMasks(Bitmap originalBit, Bitmap maskBit, int size, float x, float y) {
        int ps = size * 2;
        // Starts from a full copy of originalBit, and each of the eight DST_OUT draws clears the
        // mask shape's opaque area at one cell.
        Bitmap result = Bitmap.createBitmap(originalBit.getWidth(), originalBit.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        canvas.drawBitmap(originalBit, 0, 0, null);

        canvas.drawBitmap(maskBit, x - ps, y - ps, paint);
        canvas.drawBitmap(maskBit, (x - ps) + ps, y - ps, paint);


        canvas.drawBitmap(maskBit, x - (size), y - (size), paint);
        canvas.drawBitmap(maskBit, (x - (size)) + ps, y - (size), paint);


        canvas.drawBitmap(maskBit, x - ps, y, paint);
        canvas.drawBitmap(maskBit, (x - ps) + ps, y, paint);


        canvas.drawBitmap(maskBit, x - (size), y + size, paint);
        canvas.drawBitmap(maskBit, (x - (size)) + ps, y + size, paint);

        paint.setXfermode(null);
        return result;
    }

    /**
     * Clamps the crop into orgBit and keeps it width by height. Bounds are taken from orgBit, so
     * source must be the same size as orgBit.
     */
    private Bitmap cropPixelBit(Bitmap source, int cropstartX, int cropstartY, int width, int height) {
        // cropstartX and cropstartY arrive as truncated ints from cutBlocks, so cells near an edge
        // can start below zero or past the image.
        int cropEndX, cropEndY, cropWidth, cropHeight;

        if (cropstartX < 0) {
            cropstartX = 0;
        }
        // A start exactly equal to the width passes this check, but is then moved back by the end
        // check below.
        if (cropstartX > orgBit.getWidth()) {
            cropstartX = orgBit.getWidth() - 1;
        }


        if (cropstartY < 0) {
            cropstartY = 0;
        }
        if (cropstartY > orgBit.getHeight()) {
            cropstartY = orgBit.getHeight() - 1;
        }

        // The output size is always width by height; only the start point moves.
        cropEndX = cropstartX + width;
        cropEndY = cropstartY + height;
        cropWidth = width;
        cropHeight = height;

        // Shift the crop back inside the image when it runs past the edge
        if (cropEndX > orgBit.getWidth()) {
            cropstartX = orgBit.getWidth() - cropWidth;
        }
        if (cropEndY > orgBit.getHeight()) {
            cropstartY = orgBit.getHeight() - cropHeight;
        }
        // For example, an image 500 wide with start 480 and width 30 ends at 510, so the start
        // becomes 470. The crop fits only while width and height are no larger than orgBit,
        // otherwise the start turns negative and Bitmap.createBitmap throws.
        return Bitmap.createBitmap(source, cropstartX, cropstartY, cropWidth, cropHeight);
    }
}
