/*
 * Builds CallActivity through its whole lifecycle with Robolectric and checks the picture it shows
 * and that its back button finishes it.
 */
package com.brarolia.shb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.brarolia.wecare.indonesia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The call screen (no screen opens it): it shows the default baby picture; its back button leaves. */
@RunWith(RobolectricTestRunner.class)
public class CallActivityTest {

	@Test
	public void showsTheBabyPictureAndBackLeaves() {
		CallActivity call = Robolectric.buildActivity(CallActivity.class).setup().get();
		ImageView photo = call.findViewById(R.id.babyPhopo);
		// getCreatedFromResId gives the resource the drawable was loaded from, so no bitmaps need
		// comparing.
		assertEquals(R.drawable.baby_head_default, shadowOf(photo.getDrawable()).getCreatedFromResId());
		call.findViewById(R.id.navbar_back_btn).performClick();
		assertTrue(call.isFinishing());
	}
}
