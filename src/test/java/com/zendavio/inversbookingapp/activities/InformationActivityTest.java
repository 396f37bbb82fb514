/*
 * Covers the reservation details screen: which data, buttons and menu items each reservation state
 * shows, opening the car with the usage question, route intents, extending, changing and
 * cancelling. The helpers open the screen for a cached reservation and wait until its fields and
 * question definitions are loaded. They build the options menu on a RoboMenu so items can be found
 * and selected, and walk view trees to find shown texts or the input after a label.
 */
package com.zendavio.inversbookingapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zendavio.inversbookingapp.AppTestSupport;
import com.zendavio.inversbookingapp.R;
import com.zendavio.inversbookingapp.fragments.CallcenterCommentDialogFragment;
import com.zendavio.inversbookingapp.fragments.ChangeReservationDialogFragment;
import com.zendavio.inversbookingapp.fragments.ExtendDialogFragment;
import com.zendavio.inversbookingapp.fragments.QuestionCallcenterDialogFragment;
import com.zendavio.inversbookingapp.fragments.QuestionDialogFragment;
import com.zendavio.inversbookingapp.fragments.VCSDialogFragment;
import com.zendavio.inversbookingapp.fragments.VCSTroubleDialogFragment;
import com.zendavio.inversbookingapp.fragments.VCSWaitingDialogFragment;
import com.zendavio.inversbookingapp.tools.PrivateCache;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.DialogFragment;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.ListView;
import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InformationActivityTest extends AppTestSupport {

	/**
	 * Reads the reservation from the session cache, so login must have finished first.
	 */
	private InformationActivity info(int id) throws Exception {
		final InformationActivity info = Robolectric.buildActivity(InformationActivity.class,
				new Intent().putExtra("reservation", cached(id))).setup().get();
		// The field list and the question definitions both load asynchronously, and actions that
		// ask questions need the definitions.
		waitFor(() -> info.getFieldsBeforeCustomFields() != null && PrivateCache.getInstance().containsQuestionDefinitions(id));
		return info;
	}

	static List<String> texts(View view, List<String> out) {
		// Only views actually shown count, so hidden texts such as a suppressed driver name are
		// left out.
		if (view instanceof TextView && view.isShown()) {
			out.add(((TextView) view).getText().toString());
		}
		// The loop condition also guards the cast, so leaf views skip the loop.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts(((ViewGroup) view).getChildAt(i), out);
		}
		return out;
	}

	private static boolean shownById(InformationActivity info, int id) {
		// isShown is false if the view or any of its parents is not visible.
		return info.findViewById(id).isShown();
	}

	private static Menu menu(InformationActivity info) {
		Menu menu = new RoboMenu(info);
		// Creating and then preparing the menu follows the framework's order, so visibility set in
		// prepare is applied.
		info.onCreateOptionsMenu(menu);
		info.onPrepareOptionsMenu(menu);
		return menu;
	}

	/** The first EditText after the text label in the view tree. */
	static EditText editAfter(View view, String label, boolean[] seen) {
		// seen is shared by the whole recursion, so the first EditText after the label in
		// depth-first order is returned, even from another branch. A one-element array lets the
		// recursive calls set it.
		seen[0] |= view instanceof TextView && ((TextView) view).getText().toString().equals(label);
		if (seen[0] && view instanceof EditText) {
			return (EditText) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			EditText found = editAfter(((ViewGroup) view).getChildAt(i), label, seen);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private void select(InformationActivity info, int item) {
		// Selecting through the menu built above runs the activity's own handling of that item.
		info.onOptionsItemSelected(menu(info).findItem(item));
	}

	/** Chooses Revoke and confirms. */
	private void revoke(InformationActivity info) throws Exception {
		select(info, R.id.reservation_info_menu_item_revoke);
		// The confirmation is the newest added DialogFragment.
		DialogFragment confirm = shown(info.getSupportFragmentManager(), DialogFragment.class);
		((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Taps Open and answers the question with yes (10) or no (12); returns the waiting dialog. */
	private VCSWaitingDialogFragment open(InformationActivity info, boolean yes) throws Exception {
		FragmentManager fm = info.getSupportFragmentManager();
		// The Open button is shown only while the reservation's state allows opening.
		assertTrue(shownById(info, R.id.reservation_info_button_open_close));
		info.findViewById(R.id.reservation_info_button_open_close).performClick();
		QuestionDialogFragment question = shown(fm, QuestionDialogFragment.class);
		question.getView().findViewById(yes ? R.id.question_button_yes : R.id.question_button_no).performClick();
		// Answering no brings a follow-up about the call centre; answering it no lets opening
		// continue.
		if (!yes) {
			shown(question.getChildFragmentManager(), QuestionCallcenterDialogFragment.class).getView()
					.findViewById(R.id.question_callcenter_button_no).performClick();
		}
		// Tapping the open image sends the open command, and the waiting dialog shows until the
		// reply.
		shown(fm, VCSDialogFragment.class).getView().findViewById(R.id.vcs_imageViewOpen).performClick();
		return shown(fm, VCSWaitingDialogFragment.class);
	}

	@Test
	public void detailsShowTheReservationAndTheActionsItsStateAllows() throws Exception {
		// Hides the driver's name on the details, which the text check below relies on.
		server.data.getAsJsonObject("runtime").getAsJsonObject("reservation").addProperty("reservationShowDriver", false);
		nextStarted(login("demo"));
		InformationActivity info = info(1001);
		assertEquals("VW Transporter\nB-ZD 102", ((TextView) info.findViewById(R.id.reservation_info_textView_car_title)).getText().toString());
		assertEquals("Potsdamer Platz\nBerlin", ((TextView) info.findViewById(R.id.reservation_info_textView_place_title)).getText().toString());
		assertFalse(texts(info.getWindow().getDecorView(), new ArrayList<String>()).contains("Max Muster"));
		assertTrue(shownById(info, R.id.reservation_info_button_expand));
		// Without moving 1001 to start now, the open button stays hidden.
		assertFalse(shownById(info, R.id.reservation_info_button_open_close));
		Menu menu = menu(info);
		// Change, revoke and route are all offered for this reservation.
		for (int id : new int[] { R.id.reservation_info_menu_item_change, R.id.reservation_info_menu_item_revoke, R.id.reservation_info_menu_item_route }) {
			assertTrue(menu.findItem(id).isVisible());
		}

		// Reservation 1000 has ended: its price appears among the texts, and neither extending nor
		// opening is offered.
		InformationActivity ended = info(1000);
		assertTrue(texts(ended.getWindow().getDecorView(), new ArrayList<String>()).contains("€10.00"));
		assertFalse(shownById(ended, R.id.reservation_info_button_expand));
		assertFalse(shownById(ended, R.id.reservation_info_button_open_close));
	}

	@Test
	public void openingAsksTheQuestionSwipesOnlyOpenAndStartsTheTrip() throws Exception {
		// Started 5 minutes ago, so opening is allowed.
		final JsonObject stored = move(1001, -5, 120);
		nextStarted(login("demo"));
		InformationActivity info = info(1001);
		VCSWaitingDialogFragment waiting = open(info, true);
		// Waits for both the swipe and the answer, since they are stored by separate requests.
		waitFor(() -> stored.getAsJsonArray("swipes").size() == 1 && stored.getAsJsonObject("answers").has("1"));
		assertEquals("OnlyOpen", stored.getAsJsonArray("swipes").get(0).getAsJsonObject().get("vscAction").getAsString());
		assertEquals(10, stored.getAsJsonObject("answers").get("1").getAsInt());
		waiting.getView().findViewById(R.id.open_close_waiting_buttonOk).performClick();
		assertEquals(DriveActivity.class.getName(), nextStarted(info).getComponent().getClassName());
		// The details screen finishes after handing over to DriveActivity.
		assertTrue(info.isFinishing());
	}

	@Test
	public void carWithoutOnlyOpenGetsDefaultAndSilenceBringsTheTroubleDialog() throws Exception {
		final JsonObject stored = move(1001, -5, 120);
		// On item 101 the swipe uses the Default action instead of OnlyOpen, as the assertion
		// below shows.
		stored.addProperty("itemId", 101);
		// A short VCS timeout makes the missing reply end quickly in the trouble dialog.
		server.data.getAsJsonObject("runtime").getAsJsonObject("general").addProperty("vcsTimeout", 1);
		nextStarted(login("demo"));
		InformationActivity info = info(1001);
		open(info, false);
		waitFor(() -> stored.getAsJsonArray("swipes").size() == 1 && stored.getAsJsonObject("answers").has("1"));
		assertEquals("Default", stored.getAsJsonArray("swipes").get(0).getAsJsonObject().get("vscAction").getAsString());
		assertEquals(12, stored.getAsJsonObject("answers").get("1").getAsInt());
		VCSTroubleDialogFragment trouble = shown(info.getSupportFragmentManager(), VCSTroubleDialogFragment.class);
		// The trouble dialog's button reads as the short open text and still leads to the drive
		// screen.
		assertEquals(info.getString(R.string.open_short), ((TextView) trouble.getView().findViewById(R.id.vcs_trouble_button_ok)).getText().toString());
		trouble.getView().findViewById(R.id.vcs_trouble_button_ok).performClick();
		assertEquals(DriveActivity.class.getName(), nextStarted(info).getComponent().getClassName());
	}

	@Test
	public void routeFromMenuAndMapMarkerLeadsToTheStation() throws Exception {
		nextStarted(login("demo"));
		InformationActivity info = info(1001);
		select(info, R.id.reservation_info_menu_item_route);
		Intent route = nextStarted(info);
		assertEquals(Intent.ACTION_VIEW, route.getAction());
		// The route goes to maps with the station's coordinates as destination.
		assertEquals("http://maps.google.com/maps?daddr=52.5096,13.3759", route.getDataString());
		final ViewGroup map = (ViewGroup) info.getSupportFragmentManager().findFragmentById(R.id.reservation_info_map_fragment).getView();
		waitFor(() -> map.getChildCount() > 0);
		// Clicking the map's marker view starts the same route intent.
		map.getChildAt(0).performClick();
		assertEquals(route.getDataString(), nextStarted(info).getDataString());
	}

	@Test
	public void extendingMarksARefusedValueAndReloadsAfterAnAcceptedOne() throws Exception {
		final JsonObject stored = stored(1001);
		final long until = stored.get("until").getAsLong();
		JsonObject next = stored(1002);
		// 1002 is put on item 102 and starts 45 minutes after 1001 ends, which limits how far 1001
		// can be extended.
		next.addProperty("itemId", 102);
		next.addProperty("from", until + 45 * 60000L);
		next.addProperty("until", until + 180 * 60000L);
		nextStarted(login("demo"));
		final InformationActivity info = info(1001);
		info.findViewById(R.id.reservation_info_button_expand).performClick();
		final ExtendDialogFragment extend = shown(info.getSupportFragmentManager(), ExtendDialogFragment.class);
		final ListView list = (ListView) extend.getView().findViewById(R.id.extend_listView);
		// Three extension choices are offered.
		assertEquals(3, list.getAdapter().getCount());
		// The server refuses the choice at position 2; errorShown waits for its error toast.
		list.performItemClick(null, 2, 2);
		errorShown();
		// After the refusal that row is marked not available and disabled, while row 1 stays
		// enabled.
		assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.extension_item_textView_not_available).getVisibility());
		assertTrue(list.getAdapter().getView(1, null, list).isEnabled() && list.getAdapter().isEnabled(1));
		assertFalse(list.getAdapter().getView(2, null, list).isEnabled() || list.getAdapter().isEnabled(2));
		list.performItemClick(null, 1, 1);
		// Row 1 extends by 30 minutes; the dialog closes and the details reload with the new end.
		waitFor(() -> !extend.isAdded() && info.getReservation().getUntilUtc().getTime() == until + 30 * 60000L);
		assertEquals(until + 30 * 60000L, stored.get("until").getAsLong());
	}

	@Test
	public void changingToOverADayAsksForTheMissingFieldAndACommentThenUpdates() throws Exception {
		final JsonObject stored = stored(1001);
		// 25 hours after the start, over the one-day mark named in the test.
		final long until = stored.get("from").getAsLong() + 25 * 3600000L;
		nextStarted(login("demo"));
		final InformationActivity info = info(1001);
		select(info, R.id.reservation_info_menu_item_change);
		final ChangeReservationDialogFragment change = shown(info.getSupportFragmentManager(), ChangeReservationDialogFragment.class);
		change.setDateTimeUntil(new DateTime(until), true);
		View ok = change.getView().findViewById(R.id.change_reservation_buttonOk);
		// The first OK loads the extra fields a long change needs, Purpose among them.
		ok.performClick();
		EditText purpose = editAfter(change.getView(), "Purpose", new boolean[1]);
		// Purpose is filled only once loading has ended, before the second OK.
		waitFor(() -> change.getView().findViewById(R.id.change_reservation_progressBarLoading).getVisibility() != View.VISIBLE);
		purpose.setText("Fair");
		ok.performClick();
		// The second OK asks for a call-centre comment in a child dialog.
		CallcenterCommentDialogFragment comment = shown(change.getChildFragmentManager(), CallcenterCommentDialogFragment.class);
		((EditText) comment.getView().findViewById(R.id.callcenter_comment_editTextComment)).setText("Long fair");
		comment.getView().findViewById(R.id.callcenter_comment_button_ok).performClick();
		// The change is done when the dialog is gone and the details hold the new end.
		waitFor(() -> !change.isAdded() && info.getReservation().getUntilUtc().getTime() == until);
		assertEquals(until, stored.get("until").getAsLong());
		assertEquals("Long fair", stored.get("callcenterComment").getAsString());
		assertEquals("Fair", stored.getAsJsonObject("customFieldValues").getAsJsonObject("1").get("valueString").getAsString());
	}

	@Test
	public void refusedChangeShowsTheFailedCheck() throws Exception {
		final JsonObject stored = stored(1001);
		nextStarted(login("demo"));
		InformationActivity info = info(1001);
		select(info, R.id.reservation_info_menu_item_change);
		ChangeReservationDialogFragment change = shown(info.getSupportFragmentManager(), ChangeReservationDialogFragment.class);
		// A start two hours in the past fails the minimum-begin check, so the server changes
		// nothing.
		change.setDateTimeFrom(DateTime.now().minusHours(2), true);
		change.getView().findViewById(R.id.change_reservation_buttonOk).performClick();
		assertEquals(info.getString(R.string.beginminimum), errorShown());
		// The state is still New, so nothing was changed on the server.
		assertEquals("New", stored.get("reservationState").getAsString());
	}

	@Test
	public void cancellingAsksThenDeletesAndShowsTheList() throws Exception {
		nextStarted(login("demo"));
		InformationActivity info = info(1001);
		revoke(info);
		Intent start = nextStarted(info);
		assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
		// StartActivity is told through navigateTo which view to show.
		assertEquals(2, start.getIntExtra("navigateTo", -1));
		assertEquals("Cancelled", stored(1001).get("reservationState").getAsString());
		// The cancelled reservation is dropped from the session cache.
		assertEquals(null, cached(1001));
	}

	@Test
	public void cancellingSoonBeforeTheStartNeedsACallCentreComment() throws Exception {
		// Starting in 30 minutes puts the cancellation close to the start, which requires a
		// call-centre comment.
		move(1001, 30, 120);
		nextStarted(login("demo"));
		final InformationActivity info = info(1001);
		final String message = info.getString(R.string.revoke_callcentercomment_message);
		revoke(info);
		// Waits for an AlertDialog that holds an input after the comment message.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& editAfter(ShadowDialog.getLatestDialog().getWindow().getDecorView(), message, new boolean[1]) != null);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Confirming with an empty comment shows an error toast and keeps the dialog open.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(info.getString(R.string.revoke_callcenter_error_message), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		editAfter(dialog.getWindow().getDecorView(), message, new boolean[1]).setText("Customer called");
		// With a comment the cancellation goes through and the comment is stored as revokeComment.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(StartActivity.class.getName(), nextStarted(info).getComponent().getClassName());
		assertEquals("Customer called", stored(1001).get("revokeComment").getAsString());
	}
}
