package com.zendavio.inversbookingapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zendavio.inversbookingapp.AppTestSupport;
import com.zendavio.inversbookingapp.R;
import com.zendavio.inversbookingapp.fragments.QuestionCallcenterDialogFragment;
import com.zendavio.inversbookingapp.fragments.QuestionDialogFragment;
import com.zendavio.inversbookingapp.fragments.VCSDialogFragment;
import com.zendavio.inversbookingapp.fragments.VCSTroubleDialogFragment;
import com.zendavio.inversbookingapp.fragments.VCSWaitingDialogFragment;
import com.zendavio.inversbookingapp.tools.PrivateCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InformationActivityTest extends AppTestSupport {

	private InformationActivity info(int id) throws Exception {
		final InformationActivity info = Robolectric.buildActivity(InformationActivity.class,
				new Intent().putExtra("reservation", cached(id))).setup().get();
		waitFor(() -> info.getFieldsBeforeCustomFields() != null && PrivateCache.getInstance().containsQuestionDefinitions(id));
		return info;
	}

	static List<String> texts(View view, List<String> out) {
		if (view instanceof TextView && view.isShown()) {
			out.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts(((ViewGroup) view).getChildAt(i), out);
		}
		return out;
	}

	private static boolean shownById(InformationActivity info, int id) {
		return info.findViewById(id).isShown();
	}

	private static Menu menu(InformationActivity info) {
		Menu menu = new RoboMenu(info);
		info.onCreateOptionsMenu(menu);
		info.onPrepareOptionsMenu(menu);
		return menu;
	}

	/** Taps Open and answers the question with yes (10) or no (12); returns the waiting dialog. */
	private VCSWaitingDialogFragment open(InformationActivity info, boolean yes) throws Exception {
		FragmentManager fm = info.getSupportFragmentManager();
		info.findViewById(R.id.reservation_info_button_open_close).performClick();
		QuestionDialogFragment question = shown(fm, QuestionDialogFragment.class);
		question.getView().findViewById(yes ? R.id.question_button_yes : R.id.question_button_no).performClick();
		if (!yes) {
			shown(question.getChildFragmentManager(), QuestionCallcenterDialogFragment.class).getView()
					.findViewById(R.id.question_callcenter_button_no).performClick();
		}
		shown(fm, VCSDialogFragment.class).getView().findViewById(R.id.vcs_imageViewOpen).performClick();
		return shown(fm, VCSWaitingDialogFragment.class);
	}

	@Test
	public void detailsShowTheReservationAndTheActionsItsStateAllows() throws Exception {
		nextStarted(login("demo"));
		InformationActivity info = info(1001);
		assertEquals("VW Transporter\nB-ZD 102", ((TextView) info.findViewById(R.id.reservation_info_textView_car_title)).getText().toString());
		assertEquals("Potsdamer Platz\nBerlin", ((TextView) info.findViewById(R.id.reservation_info_textView_place_title)).getText().toString());
		assertTrue(texts(info.getWindow().getDecorView(), new ArrayList<String>()).contains("Max Muster"));
		assertTrue(shownById(info, R.id.reservation_info_button_expand));
		assertFalse(shownById(info, R.id.reservation_info_button_open_close));
		Menu menu = menu(info);
		for (int id : new int[] { R.id.reservation_info_menu_item_change, R.id.reservation_info_menu_item_revoke, R.id.reservation_info_menu_item_route }) {
			assertTrue(menu.findItem(id).isVisible());
		}

		InformationActivity ended = info(1000);
		assertTrue(texts(ended.getWindow().getDecorView(), new ArrayList<String>()).contains("€10.00"));
		assertFalse(shownById(ended, R.id.reservation_info_button_expand));
		assertFalse(shownById(ended, R.id.reservation_info_button_open_close));
	}

	@Test
	public void openingAsksTheQuestionSwipesOnlyOpenAndStartsTheTrip() throws Exception {
		final JsonObject stored = move(1001, -5, 120);
		nextStarted(login("demo"));
		InformationActivity info = info(1001);
		VCSWaitingDialogFragment waiting = open(info, true);
		waitFor(() -> stored.getAsJsonArray("swipes").size() == 1 && stored.getAsJsonObject("answers").has("1"));
		assertEquals("OnlyOpen", stored.getAsJsonArray("swipes").get(0).getAsJsonObject().get("vscAction").getAsString());
		assertEquals(10, stored.getAsJsonObject("answers").get("1").getAsInt());
		waiting.getView().findViewById(R.id.open_close_waiting_buttonOk).performClick();
		assertEquals(DriveActivity.class.getName(), nextStarted(info).getComponent().getClassName());
		assertTrue(info.isFinishing());
	}

	@Test
	public void carWithoutOnlyOpenGetsDefaultAndSilenceBringsTheTroubleDialog() throws Exception {
		final JsonObject stored = move(1001, -5, 120);
		stored.addProperty("itemId", 101);
		server.data.getAsJsonObject("runtime").getAsJsonObject("general").addProperty("vcsTimeout", 1);
		nextStarted(login("demo"));
		InformationActivity info = info(1001);
		open(info, false);
		waitFor(() -> stored.getAsJsonArray("swipes").size() == 1 && stored.getAsJsonObject("answers").has("1"));
		assertEquals("Default", stored.getAsJsonArray("swipes").get(0).getAsJsonObject().get("vscAction").getAsString());
		assertEquals(12, stored.getAsJsonObject("answers").get("1").getAsInt());
		VCSTroubleDialogFragment trouble = shown(info.getSupportFragmentManager(), VCSTroubleDialogFragment.class);
		System.out.println("TROUBLE " + texts(trouble.getView(), new ArrayList<String>()));
		trouble.getView().findViewById(R.id.vcs_trouble_button_ok).performClick();
		assertEquals(DriveActivity.class.getName(), nextStarted(info).getComponent().getClassName());
	}
}
