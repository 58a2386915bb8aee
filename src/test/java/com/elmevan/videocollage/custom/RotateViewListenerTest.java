/*
 * Checks that the orientation listener reports only changes of the quarter the phone is held at,
 * and turns its view to match.
 */
package com.elmevan.videocollage.custom;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.elmevan.videocollage.PhoneTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class RotateViewListenerTest extends PhoneTest {

    @Test
    public void viewsTurnUprightWhenThePhoneTurnsToAnotherQuarter() {
        View view = new View(app);
        final List<Integer> told = new ArrayList<>();
        RotateViewListener listener = new RotateViewListener(app);
        listener.setView(view);
        listener.addRotateListener(new RotateViewListener.RotateListener() {
            @Override
            public void onRotate(int degrees) {
                told.add(degrees);
            }
        });
        // 30 gives no call, 80 and 100 both count as 90 so only the first of them reports, 280
        // gives 270, 350 gives 0, and ORIENTATION_UNKNOWN is ignored.
        for (int orientation : new int[]{30, 80, 100, 280, 350, RotateViewListener.ORIENTATION_UNKNOWN}) {
            listener.onOrientationChanged(orientation);
        }
        assertEquals(asList(90, 270, 0), told);
        assertEquals(0f, view.getRotation(), 0);
        listener.onOrientationChanged(190);
        // The view turns the opposite way to the phone: 190 counts as 180 and gives a rotation of
        // -180.
        assertEquals(-180f, view.getRotation(), 0);
    }
}
