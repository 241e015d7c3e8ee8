/*
 * Checks how a point on the screen is placed against the delete bin at the bottom centre:
 * getBucketState takes x, y, the screen width and height and the bin size, and gives LEFT or RIGHT
 * inside the bin area on either side of the centre and CLOSE outside it.
 */
package com.hihonor.uikit.hnfloatingcapsule.anim;

import static org.junit.Assert.assertEquals;

import com.hihonor.uikit.hnfloatingcapsule.anim.CapsuleDeleteAnimatorManager.BucketLidState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CapsuleDeleteAnimatorManagerTest {
    @Test
    public void binHitAreaReachesAsFarRightAsLeftOfTheCentre() {
        CapsuleDeleteAnimatorManager manager = new CapsuleDeleteAnimatorManager(RuntimeEnvironment.getApplication());
        // On a 1080 x 2340 screen with a 100 px bin the area spans 540 -/+ 162 px, from y 2040 down.
        int y = 2300;

        assertEquals(BucketLidState.LEFT, manager.getBucketState(400, y, 1080, 2340, 100));
        assertEquals(BucketLidState.RIGHT, manager.getBucketState(680, y, 1080, 2340, 100));
        // 360 and 720 lie 180 px from the centre, beyond the 162 px half-width, while 400 and 680
        // lie only 140 px off.
        assertEquals(BucketLidState.CLOSE, manager.getBucketState(360, y, 1080, 2340, 100));
        assertEquals(BucketLidState.CLOSE, manager.getBucketState(720, y, 1080, 2340, 100));
        // y 2000 is above the area's top at 2040, so an x that gives RIGHT lower down gives CLOSE
        // here.
        assertEquals(BucketLidState.CLOSE, manager.getBucketState(680, 2000, 1080, 2340, 100));
    }
}
