/*
 * Checks how a video view scales a 320x240 clip to cover its size and centres it.
 */
package com.elmevan.videocollage.custom;

import static org.junit.Assert.assertArrayEquals;

import com.elmevan.videocollage.PhoneTest;

import org.junit.Test;

public class TextureVideoViewTest extends PhoneTest {

    private static int[] fit(TextureVideoView view) {
        return new int[]{view.getmVideoWidth(), view.getmVideoHeight(), view.getVideoX(), view.getVideoY()};
    }

    @Test
    public void theClipCoversTheViewCentred() throws Exception {
        TextureVideoView view = new TextureVideoView(app);
        view.setDataSource(clip("Camera", "a.mp4", "320x240", 1, 1_000_000L).getPath());
        view.updateView(160, 160);
        // To cover 160x160 the height becomes 160 and the width 320*160/240 = 213 after
        // truncation, shifted by (213-160)/2 = 26 so the overflow is cut equally on both sides;
        // for 100x300 it is 400 wide, shifted by (400-100)/2 = 150.
        assertArrayEquals(new int[]{213, 160, 26, 0}, fit(view));
        view.updateView(100, 300);
        assertArrayEquals(new int[]{400, 300, 150, 0}, fit(view));
    }
}
