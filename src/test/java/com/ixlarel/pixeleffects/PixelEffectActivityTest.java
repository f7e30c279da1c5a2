/*
 * Robolectric tests of PixelEffectActivity on a 320 x 200 solid photo. Strokes sent to the masks
 * overlay lay a checkerboard of cells starting two cells left of and above the press point. Each
 * test reads the overlays back through Screens.shown and checks pixels picked from that grid.
 * Other tests cover block size from the seek bar, mask shapes and tints, undo and redo with their
 * counters and icons, cropping at the photo edge, the panel tabs and back.
 */
package com.ixlarel.pixeleffects;

import static com.ixlarel.pixeleffects.Screens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PixelEffectActivityTest {

    /**
     * A solid colour, so any pixel of a cut block equals it.
     */
    private static final int PHOTO = 0xFF1565C0;
    private PixelEffectActivity screen;
    private View masks, blocks;

    @Before
    public void open() {
        screen = Screens.open(PixelEffectActivity.class, 320, 200, PHOTO);
        masks = screen.findViewById(R.id.overlay_img0);
        blocks = screen.findViewById(R.id.overlay_img1);
    }

    /**
     * A stroke is a press, one move to the release point and a lift, all sent to the masks view.
     */
    private void stroke(float pressX, float pressY, float releaseX, float releaseY) {
        Screens.touch(masks, MotionEvent.ACTION_DOWN, pressX, pressY);
        Screens.touch(masks, MotionEvent.ACTION_MOVE, releaseX, releaseY);
        Screens.touch(masks, MotionEvent.ACTION_UP, releaseX, releaseY);
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
    }

    /** The undo and redo counters and the drawables their buttons show. */
    private void assertCounters(int undo, int redo, int undoIcon, int redoIcon) {
        assertEquals(String.valueOf(undo), ((TextView) screen.findViewById(R.id.txt_undo)).getText().toString());
        assertEquals(String.valueOf(redo), ((TextView) screen.findViewById(R.id.txt_redo)).getText().toString());
        // Icons are compared by the drawable resource each background was created from; the _1
        // variant appears when its stack is empty.
        assertEquals(undoIcon, shadowOf(screen.findViewById(R.id.btn_undo).getBackground()).getCreatedFromResId());
        assertEquals(redoIcon, shadowOf(screen.findViewById(R.id.btn_redo).getBackground()).getCreatedFromResId());
    }

    @Test
    public void strokeCutsMaskedBlocksAndScattersThemAtRelease() {
        stroke(100, 100, 200, 150);
        // With the press at 100 the cells start at 40. (55, 55) lies in cell (0, 0) and (115, 115)
        // in cell (2, 2), both of even parity and filled, while (85, 55) lies in cell (1, 0) and
        // stays transparent.
        Bitmap shownMasks = shown(masks);
        // 30 px cells in a checkerboard two cells either side of the press point.
        assertEquals(Color.WHITE, shownMasks.getPixel(55, 55));
        assertEquals(Color.WHITE, shownMasks.getPixel(115, 115));
        assertEquals(0, shownMasks.getPixel(85, 55));
        // The last block, cut from the photo, lands unscaled below and right of the release.
        Bitmap shownBlocks = shown(blocks);
        assertEquals(PHOTO, shownBlocks.getPixel(245, 190));
        assertEquals(0, shownBlocks.getPixel(5, 5));
        assertCounters(1, 0, R.drawable.ic_undo, R.drawable.ic_redo_1);
    }

    @Test
    public void seekBarSetsBlockSizeAndReplaysOnRelease() {
        stroke(100, 100, 100, 100);
        // (115, 55) is cell (2, 0) of the 30 px grid, of even parity, so it is filled before the
        // size changes.
        assertEquals(Color.WHITE, shown(masks).getPixel(115, 55));
        SeekBar seekBar = screen.findViewById(R.id.seekbar);
        float track = seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight();
        // The x of progress 30: left padding plus 30/max of the track width, whatever max is.
        float x = seekBar.getPaddingLeft() + track * 30 / seekBar.getMax();
        Screens.touch(seekBar, MotionEvent.ACTION_DOWN, x, seekBar.getHeight() / 2f);
        // The size applies and the strokes replay on release, so the lift is sent as well as the
        // press.
        Screens.touch(seekBar, MotionEvent.ACTION_UP, x, seekBar.getHeight() / 2f);
        // 50 px cells now: (25, 25) lies in the first, (115, 55) between cells.
        Bitmap shownMasks = shown(masks);
        assertEquals(Color.WHITE, shownMasks.getPixel(25, 25));
        assertEquals(0, shownMasks.getPixel(115, 55));
    }

    @Test
    public void eachMaskButtonReplaysWithItsShape() {
        stroke(100, 100, 100, 100);
        for (int i = 20; i >= 1; i--) {
            // Button ids and mask drawables share the name shN, so each button pairs with its
            // drawable by number.
            View button = screen.findViewById(screen.getResources().getIdentifier("sh" + i, "id", screen.getPackageName()));
            int mask = screen.getResources().getIdentifier("sh" + i, "drawable", screen.getPackageName());
            button.performClick();
            // The mask is scaled to one 30 px cell; only alpha is compared, since the tint is set
            // apart from the shape.
            Bitmap expected = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(screen.getResources(), mask), 30, 30, true);
            // The cell at (40, 40) is the grid's first, filled one for a press at 100.
            Bitmap cell = Bitmap.createBitmap(shown(masks), 40, 40, 30, 30);
            assertTrue("sh" + i, expected.extractAlpha().sameAs(cell.extractAlpha()));
        }
    }

    @Test
    public void swatchesAndPickerTintTheMasks() {
        stroke(100, 100, 100, 100);
        click(R.id.color);
        for (int i = 15; i >= 1; i--) {
            View swatch = screen.findViewById(screen.getResources().getIdentifier("cl" + i, "id", screen.getPackageName()));
            swatch.performClick();
            // Each swatch tints the filled cells with its own background colour at once.
            assertEquals("cl" + i, Screens.colourOf(swatch), shown(masks).getPixel(55, 55));
        }
        click(R.id.colo);
        // The picker opens on white even after the swatch taps.
        assertEquals(Color.WHITE, Screens.dialogStartColour());
        // pickColour(true) confirms a choice and returns it; pickColour(false) below cancels, and
        // the tint stays.
        int picked = Screens.pickColour(true);
        assertEquals(picked, shown(masks).getPixel(55, 55));
        click(R.id.colo);
        Screens.pickColour(false);
        assertEquals(picked, shown(masks).getPixel(55, 55));
    }

    @Test
    public void undoAndRedoStepThroughStrokes() {
        stroke(100, 100, 100, 100);
        // The second grid starts at (190, 40), so (265, 115) is its cell (2, 2), filled while that
        // stroke is present.
        stroke(250, 100, 250, 100);
        assertCounters(2, 0, R.drawable.ic_undo, R.drawable.ic_redo_1);
        click(R.id.btn_undo);
        assertCounters(1, 1, R.drawable.ic_undo, R.drawable.ic_redo);
        assertEquals(Color.WHITE, shown(masks).getPixel(115, 115));
        assertEquals(0, shown(masks).getPixel(265, 115));
        // The counter texts undo and redo just as their buttons do.
        click(R.id.txt_undo);
        assertCounters(0, 2, R.drawable.ic_undo_1, R.drawable.ic_redo);
        assertEquals(0, shown(masks).getPixel(115, 115));
        click(R.id.btn_undo);
        // Undo with nothing left changes neither the counters nor the icons; redo past the end
        // below does the same.
        assertCounters(0, 2, R.drawable.ic_undo_1, R.drawable.ic_redo);
        click(R.id.txt_redo);
        assertCounters(1, 1, R.drawable.ic_undo, R.drawable.ic_redo);
        assertEquals(Color.WHITE, shown(masks).getPixel(115, 115));
        click(R.id.btn_redo);
        assertCounters(2, 0, R.drawable.ic_undo, R.drawable.ic_redo_1);
        assertEquals(Color.WHITE, shown(masks).getPixel(265, 115));
        click(R.id.btn_redo);
        assertCounters(2, 0, R.drawable.ic_undo, R.drawable.ic_redo_1);
    }

    @Test
    public void strokeAfterUndoReplacesTheUndoneOne() {
        stroke(100, 100, 100, 100);
        stroke(250, 100, 250, 100);
        click(R.id.btn_undo);
        // A stroke after an undo drops the undone one, so redo falls back to 0 while undo reaches
        // 2 again.
        stroke(160, 60, 160, 60);
        assertCounters(2, 0, R.drawable.ic_undo, R.drawable.ic_redo_1);
        // Choosing a shape replays the kept strokes, so the masks show the stored history. The
        // stroke at (160, 60) starts its grid at (100, 0), which puts (175, 75) in its cell (2,
        // 2).
        click(R.id.sh1);
        Bitmap shownMasks = shown(masks);
        assertEquals(Color.WHITE, shownMasks.getPixel(115, 115));
        assertEquals(Color.WHITE, shownMasks.getPixel(175, 75));
        assertEquals(0, shownMasks.getPixel(265, 115));
    }

    @Test
    public void blockPastThePhotoEdgeIsCutShiftedInside() {
        // The last cell starts at x 340, past the 320 px photo: its crop moves back to 290..320,
        // which holds the inside 2/3 of the cell at 280 and nothing beyond it.
        stroke(310, 100, 100, 50);
        Bitmap shownBlocks = shown(blocks);
        assertEquals(PHOTO, shownBlocks.getPixel(135, 95));
        assertEquals(0, shownBlocks.getPixel(155, 95));
    }

    @Test
    public void panelTabsSwitchShapesAndColours() {
        click(R.id.color);
        assertEquals(View.GONE, screen.findViewById(R.id.shape_lay).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.color_lay).getVisibility());
        // The open tab's container takes the semi-transparent black highlight; the other turns
        // transparent.
        assertEquals(Color.TRANSPARENT, Screens.colourOf(screen.findViewById(R.id.shape_rel)));
        assertEquals(Color.parseColor("#64000000"), Screens.colourOf(screen.findViewById(R.id.color_rel)));
        click(R.id.shapes);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.shape_lay).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.color_lay).getVisibility());
        assertEquals(Color.parseColor("#64000000"), Screens.colourOf(screen.findViewById(R.id.shape_rel)));
        assertEquals(Color.TRANSPARENT, Screens.colourOf(screen.findViewById(R.id.color_rel)));
    }

    @Test
    public void backClosesTheScreen() {
        click(R.id.btn_back);
        assertTrue(screen.isFinishing());
    }
}
