/*
 * Opens the call-centre screen from the start screen's drawer and checks that its call button
 * starts a dial intent for the number in the app's strings.
 */
package com.zendavio.inversbookingapp.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zendavio.inversbookingapp.AppTestSupport;
import com.zendavio.inversbookingapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallcenterActivityTest extends AppTestSupport {

	@Test
	public void drawerEntryOpensTheCallCentreWhoseButtonDialsItsNumber() throws Exception {
		// startScreen waits for the first replies, so the drawer is filled before clickDrawer
		// searches it.
		StartActivity start = startScreen("demo");
		clickDrawer(start, StartActivity.ID_CALLCENTER);
		CallcenterActivity callcenter = Robolectric.buildActivity(CallcenterActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
		callcenter.findViewById(R.id.callcenter_buttonCall).performClick();
		// ACTION_DIAL only opens the dialer with the number filled in; nothing is called.
		Intent dial = shadowOf(callcenter).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + callcenter.getString(R.string.callcenter_number), dial.getDataString());
	}
}
