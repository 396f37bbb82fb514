package com.zendavio.inversbookingapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zendavio.inversbookingapp.AppTestSupport;
import com.zendavio.inversbookingapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestSupport {

	@Test
	public void launcherShowsTheLoginForm() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		for (int id : new int[] { R.id.login_editTextLogin, R.id.login_editTextPassword, R.id.login_buttonLogin }) {
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
			assertTrue(activity.findViewById(id).isShown());
		}
	}
}
