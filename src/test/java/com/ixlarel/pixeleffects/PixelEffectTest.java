/*
 * Robolectric tests of PixelEffect, the frame screen, on a solid green photo. They cover the zoom
 * set shortly after opening, the frame and the transparent overlay, and the four tabs that each
 * toggle one panel and highlight its container. They also cover list items that replace the frame
 * and reset its transform, swatch and picker tinting, and dragging and pinching through main_rel
 * with rotation held off.
 */
package com.ixlarel.pixeleffects;

import static com.ixlarel.pixeleffects.Screens.idle;
import static com.ixlarel.pixeleffects.Screens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.github.chrisbanes.photoview.PhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PixelEffectTest {

    private static final int PHOTO = 0xFF2E7D32;
    private static final int HIGHLIGHT = Color.parseColor("#64000000");
    /**
     * TABS, TEXTS and PANELS are parallel: index i names one tab's button, its label and its
     * panel, in the same order.
     */
    private static final int[] TABS = {R.id.btn_effect, R.id.btn_threed, R.id.btn_shape, R.id.btn_color};
    private static final int[] TEXTS = {R.id.txt_effect, R.id.txt_threed, R.id.txt_shape, R.id.txt_color};
    private static final int[] PANELS = {R.id.effect_container, R.id.threed_container, R.id.shape_container, R.id.color_container};

    private PixelEffect open(int width, int height) {
        return Screens.open(PixelEffect.class, width, height, PHOTO);
    }

    /** The open panel's index, -1 for none, after checking that only its tab is highlighted. */
    private static int openPanel(PixelEffect screen) {
        int open = -1;
        for (int i = 0; i < PANELS.length; i++) {
            if (screen.findViewById(PANELS[i]).getVisibility() == View.VISIBLE) {
                // Fails on a second visible panel, so at most one is open.
                assertEquals(-1, open);
                open = i;
            }
        }
        for (int i = 0; i < TABS.length; i++) {
            // The highlight is checked on the tab button's grandparent view.
            assertEquals(i == open ? HIGHLIGHT : Color.TRANSPARENT, Screens.colourOf((View) screen.findViewById(TABS[i]).getParent().getParent()));
        }
        return open;
    }

    @Test
    public void opensOnPhotoWithFrameAndEffectPanel() {
        PixelEffect screen = open(300, 200);
        PhotoView bg = screen.findViewById(R.id.bg_image);
        Bitmap shownPhoto = Screens.bitmapOf(bg);
        // The screen shows an equal copy of orgBit, not orgBit itself.
        assertNotSame(EffectSelectionActivity.orgBit, shownPhoto);
        assertTrue(EffectSelectionActivity.orgBit.sameAs(shownPhoto));
        // Fitted into the square, the photo leaves the top band empty until the zoom of 1.5.
        assertEquals(0, shown(bg).getPixel(160, 10));
        // The zoom is applied after a delay, so the looper is run 500 ms ahead first.
        idle(500);
        // The expected zooms match the photo's longer side over its shorter: 300 / 200 = 1.5 here,
        // 200 / 200 = 1, and 200 / 50 = 4 held at 3 in the next test.
        assertEquals(1.5f, bg.getScale(), 0.001f);
        assertEquals(PHOTO, shown(bg).getPixel(160, 10));
        // A frame ring over it, the middle left clear; the overlay fully transparent.
        Bitmap frame = shown(screen.findViewById(R.id.frame_image));
        assertEquals(255, Color.alpha(frame.getPixel(2, 160)));
        assertEquals(0, frame.getPixel(160, 160));
        assertEquals(0, Color.alpha(shown(screen.findViewById(R.id.overlay_image)).getPixel(160, 160)));
        // The effect panel, index 0, is open at start.
        assertEquals(0, openPanel(screen));
    }

    @Test
    public void zoomIsKeptBetweenOneAndThree() {
        PixelEffect square = open(200, 200);
        idle(500);
        assertEquals(1f, ((PhotoView) square.findViewById(R.id.bg_image)).getScale(), 0.001f);
        PixelEffect narrow = open(50, 200);
        idle(500);
        assertEquals(3f, ((PhotoView) narrow.findViewById(R.id.bg_image)).getScale(), 0.001f);
    }

    @Test
    public void eachTabShowsOnlyItsPanelAndTogglesClosed() {
        PixelEffect screen = open(300, 200);
        // The effect panel is already open, so tapping its label closes it.
        screen.findViewById(R.id.txt_effect).performClick();
        assertEquals(-1, openPanel(screen));
        for (int i = 0; i < TABS.length; i++) {
            screen.findViewById(TABS[i]).performClick();
            assertEquals(i, openPanel(screen));
            // A second tap on the same tab closes its panel, and its label reopens it.
            screen.findViewById(TABS[i]).performClick();
            assertEquals(-1, openPanel(screen));
            screen.findViewById(TEXTS[i]).performClick();
            assertEquals(i, openPanel(screen));
        }
    }

    @Test
    public void listItemReplacesFrameAndResetsItsTransform() {
        PixelEffect screen = open(300, 200);
        ImageView frame = screen.findViewById(R.id.frame_image);
        // Each row holds the label that opens the panel, its list, the position to tap and the
        // drawable expected at that position.
        int[][] lists = {{R.id.txt_effect, R.id.effect_recyclerview, 9, R.drawable.effect11},
                {R.id.txt_threed, R.id.threed_recyclerview, 2, R.drawable.bg_3d_3},
                {R.id.txt_shape, R.id.shapes_recyclerview, 3, R.drawable.shape4}};
        for (int[] list : lists) {
            // The effect panel is open from the start, and tapping its label would close it.
            if (list[0] != R.id.txt_effect) {
                screen.findViewById(list[0]).performClick();
            }
            idle(0);
            RecyclerView recycler = screen.findViewById(list[1]);
            // Idling before and after the scroll lets the list lay out, so a holder exists for the
            // position when it is looked up.
            recycler.scrollToPosition(list[2]);
            idle(0);
            // A transform set beforehand makes the reset on tap observable.
            frame.setScaleX(2);
            frame.setScaleY(2);
            frame.setRotation(30);
            frame.setX(40);
            frame.setY(25);
            recycler.findViewHolderForAdapterPosition(list[2]).itemView.performClick();
            assertEquals(1, frame.getScaleX(), 0);
            assertEquals(0, frame.getRotation(), 0);
            assertEquals(0, frame.getX(), 0);
            assertEquals(0, frame.getY(), 0);
            Bitmap art = BitmapFactory.decodeResource(screen.getResources(), list[3]);
            Bitmap shownFrame = shown(frame);
            // Edge and centre pixels of the shown frame are compared with a point near the left
            // edge and one at the centre of the drawable itself.
            assertEquals(art.getPixel(1, 32), shownFrame.getPixel(2, 160));
            assertEquals(art.getPixel(32, 32), shownFrame.getPixel(160, 160));
        }
    }

    @Test
    public void swatchAndPickerTintTheFrame() {
        PixelEffect screen = open(300, 200);
        View frame = screen.findViewById(R.id.frame_image);
        screen.findViewById(R.id.txt_color).performClick();
        idle(0);
        AdapterView<?> swatches = screen.findViewById(R.id.color_listview1);
        // Taps the fourth swatch; the assert below gives its colour.
        swatches.performItemClick(null, 3, 3);
        assertEquals(Color.parseColor("#b741a7"), shown(frame).getPixel(2, 160));
        assertEquals(0, shown(frame).getPixel(160, 160));

        screen.findViewById(R.id.color_picker1).performClick();
        // Unlike PixelEffectActivity's picker, this one opens on the frame's current colour.
        assertEquals(Color.parseColor("#b741a7"), Screens.dialogStartColour());
        int picked = Screens.pickColour(true);
        // The picked colour must differ, or the tint change would not show.
        assertNotEquals(Color.parseColor("#b741a7"), picked);
        assertEquals(picked, shown(frame).getPixel(2, 160));

        screen.findViewById(R.id.color_picker1).performClick();
        assertEquals(picked, Screens.dialogStartColour());
        // Cancelling leaves the last picked tint.
        Screens.pickColour(false);
        assertEquals(picked, shown(frame).getPixel(2, 160));
    }

    @Test
    public void frameDragsAndPinchesWithoutRotating() {
        PixelEffect screen = open(300, 200);
        View mainRel = screen.findViewById(R.id.main_rel);
        View frame = screen.findViewById(R.id.frame_image);
        // Touches go to main_rel, not to the frame; a 30, 40 drag moves the frame by the same
        // amount.
        Screens.touch(mainRel, MotionEvent.ACTION_DOWN, 100, 100);
        Screens.touch(mainRel, MotionEvent.ACTION_MOVE, 130, 140);
        Screens.touch(mainRel, MotionEvent.ACTION_UP, 130, 140);
        assertEquals(30, frame.getX(), 0.01);
        assertEquals(40, frame.getY(), 0.01);

        // Two fingers 100 px apart move to 150 px apart and twist by 45 degrees.
        pinch(mainRel, MotionEvent.ACTION_DOWN, 1, 100, 100, 0, 0);
        // Pointer index 1 is packed into the action bits, marking the second finger as the one
        // landing.
        pinch(mainRel, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 100, 100, 200, 100);
        // The second finger moves from (200, 100) to (206.07, 206.07), which is 106.07 × √2 ≈ 150
        // px from the first at 45 degrees. So scale is 150 / 100 = 1.5, while rotation stays 0.
        pinch(mainRel, MotionEvent.ACTION_MOVE, 2, 100, 100, 206.07f, 206.07f);
        assertEquals(1.5f, frame.getScaleX(), 0.01);
        assertEquals(1.5f, frame.getScaleY(), 0.01);
        assertEquals(0, frame.getRotation(), 0);
    }

    private static void pinch(View view, int action, int count, float x0, float y0, float x1, float y1) {
        // count is 1 or 2 and sets how many of the two points go into the event, with pointer ids
        // 0 and 1.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        float[][] points = {{x0, y0}, {x1, y1}};
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        // Both times are 0 and the x and y precision are 1; the remaining fields are 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void backClosesTheScreen() {
        PixelEffect screen = open(300, 200);
        screen.findViewById(R.id.btn_back).performClick();
        assertTrue(screen.isFinishing());
    }
}
