/*
 * Shows one reservation passed in through the intent: car, times, place, a map marker and its
 * editable reservation fields. It also lets the user open the car by virtual card swipe, extend,
 * change or revoke the reservation, or route to it. onCreate either reloads the reservation
 * through GetReservation or calls loadData directly. loadData fills the views and then calls
 * startGetDriversRequest, whose result reaches initializeParameterViews, which clears the loading
 * state. Opening runs onOpenClicked, then a chain of question dialogs that fills answers, then the
 * VCS dialog, then showOpenCloseWaitingDialog, which posts the answers and leads to DriveActivity.
 * A time-tick receiver, live between onStart and onStop, reloads the reservation every minute.
 */
package com.zendavio.inversbookingapp.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zendavio.inversbookingapp.R;
import com.zendavio.inversbookingapp.custom_fields.CheckParameterFieldView;
import com.zendavio.inversbookingapp.custom_fields.FieldViewHolder;
import com.zendavio.inversbookingapp.custom_fields.ListParameterFieldView;
import com.zendavio.inversbookingapp.custom_fields.ParameterFieldView;
import com.zendavio.inversbookingapp.custom_fields.TextParameterFieldView;
import com.zendavio.inversbookingapp.enums.ParameterFieldType;
import com.zendavio.inversbookingapp.fragments.ChangeReservationDialogFragment;
import com.zendavio.inversbookingapp.fragments.ExtendDialogFragment;
import com.zendavio.inversbookingapp.fragments.QuestionDialogFragment;
import com.zendavio.inversbookingapp.fragments.VCSDialogFragment;
import com.zendavio.inversbookingapp.fragments.VCSTroubleDialogFragment;
import com.zendavio.inversbookingapp.fragments.VCSWaitingDialogFragment;
import com.zendavio.inversbookingapp.tools.PrivateCache;
import com.zendavio.inversbookingapp.tools.Tools;
import com.zendavio.iwla.entities.Driver;
import com.zendavio.iwla.entities.ListResponse;
import com.zendavio.iwla.entities.QuestionAnswer;
import com.zendavio.iwla.entities.QuestionDefinition;
import com.zendavio.iwla.entities.Reservation;
import com.zendavio.iwla.entities.RestResponse;
import com.zendavio.iwla.enums.EntityType;
import com.zendavio.iwla.enums.FreeFloatingMode;
import com.zendavio.iwla.enums.InsuranceType;
import com.zendavio.iwla.enums.QuestionAskTime;
import com.zendavio.iwla.enums.VscAction;
import com.zendavio.iwla.requests.DeleteReservation;
import com.zendavio.iwla.requests.GetDrivers;
import com.zendavio.iwla.requests.GetQuestionDefinitions;
import com.zendavio.iwla.requests.GetReservation;
import com.zendavio.iwla.requests.PostQuestionAnswer;
import com.zendavio.iwla.session.Session;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.DialogFragment;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.TextView;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * The deprecation warnings come from calls such as SupportMapFragment.getMap used in onCreate.
 */
@SuppressWarnings("deprecation")
public class InformationActivity extends MainActivity {

	/**
	 * Intent key for the Reservation to show. onCreate casts and dereferences it without a null
	 * check, so every launching intent must carry it.
	 */
	public static final String EXTRA_RESERVATION = "reservation";
	/**
	 * Intent key for a boolean. When true, the reservation is fetched again from the server before
	 * any view is filled; otherwise the passed copy is shown as is.
	 */
	public static final String EXTRA_RELOAD = "reload";

	/**
	 * A new receiver is created in each onStart and unregistered in onStop.
	 */
	BroadcastReceiver _broadcastReceiver;

	private Button expandButton;
	private Button openCloseButton;
	private Reservation reservation;
	private TextView car_title_view, car_desc_view;
	private TextView start_value_view, end_value_view;
	private TextView place_title_view, place_desc_view;
	private GoogleMap map;
	private ImageView car_image_view;
	private DialogFragment revokeDialog;
	private ArrayList<QuestionDefinition> questions;
	private ArrayList<ParameterFieldView> fieldsBeforeCustomFields;
	/**
	 * Null means not yet computed. isFreeFloating fills it on first use and keeps it for the
	 * activity's lifetime, so layout and view lookups stay consistent even if the configuration
	 * changes later.
	 */
	private Boolean freeFloating = null;
	/**
	 * Filled by the question dialog chain and emptied in showOpenCloseWaitingDialog after each
	 * answer has been queued for posting.
	 */
	private HashSet<QuestionAnswer> answers = new HashSet<>();
	/**
	 * Toggled by the car info icon; true keeps the description on one line.
	 */
	private boolean carInfoSingleLined = true;
	private boolean placeInfoSingleLined = true;

	/**
	 * Free floating only when the provider mode equals FreeFloatingOnly; every other mode is
	 * treated as station-based.
	 */
	private boolean isFreeFloating(){
		if (freeFloating == null)
			freeFloating = Session.getInstance().getProviderConfiguration().getFreeFloatingMode() == FreeFloatingMode.FreeFloatingOnly;
		return freeFloating;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.information);
		// The chosen layout decides which view IDs exist. The start, place and expand views are
		// looked up only in the station layout, so later code guards those lookups with the same
		// check.
		if (!isFreeFloating())
			setContentView(R.layout.information, true);
		else
			setContentView(R.layout.information_free, true);
		// The shared layout's book button is always hidden on this screen.
		findViewById(R.id.reservation_info_button_book).setVisibility(View.GONE);

		// Must be read before the lines below, which all dereference it.
		reservation = (Reservation) getIntent().getSerializableExtra(EXTRA_RESERVATION);

		car_title_view = (TextView) findViewById(R.id.reservation_info_textView_car_title);
		car_desc_view = (TextView) findViewById(R.id.reservation_info_textView_car_desc);
		end_value_view = (TextView) findViewById(R.id.reservation_info_textView_end_value);

		if (!isFreeFloating()) {
			start_value_view = (TextView) findViewById(R.id.reservation_info_textView_start_value);
			place_title_view = (TextView) findViewById(R.id.reservation_info_textView_place_title);
			place_desc_view = (TextView) findViewById(R.id.reservation_info_textView_place_desc);
		}
		car_image_view = (ImageView) findViewById(R.id.reservation_info_imageView_car);
		// The same dummy drawable is passed twice, once for the placeholder shown while loading
		// and once for the failure case.
		getVolleySingleton().loadImage(reservation.getItem().getId(), EntityType.Item, car_image_view,
				R.drawable.item_dummy, R.drawable.item_dummy, 500, 500);

		map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.reservation_info_map_fragment))
				.getMap();

		openCloseButton = (Button) findViewById(R.id.reservation_info_button_open_close);

		// In the reload path, loadData runs only after the server response arrives, so the views
		// stay empty until then.
		if (getIntent().getBooleanExtra(EXTRA_RELOAD, false))
			startGetReservationsByIdTask();
		else
			loadData();

		// Each tap flips between one line and the full car description.
		findViewById(R.id.reservation_info_imageView_car_info).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				carInfoSingleLined = !carInfoSingleLined;
				car_desc_view.setSingleLine(carInfoSingleLined);
			}
		});

		if (!isFreeFloating()) {
			findViewById(R.id.reservation_info_imageView_place_info).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					placeInfoSingleLined = !placeInfoSingleLined;
					place_desc_view.setSingleLine(placeInfoSingleLined);
				}
			});
		}

		// Question definitions are fetched at most once per reservation id while the cache holds
		// them. Later openings read the cache, and onOpenClicked filters them by ask time.
		if (!PrivateCache.getInstance().containsQuestionDefinitions(reservation.getId())) {
			setLoading(true);
			GetQuestionDefinitions getQuestionDefinitions = new GetQuestionDefinitions(reservation.getId(),
					Locale.getDefault(), new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {

				}
			}) {

				@Override
				protected void deliverResponse(ArrayList<QuestionDefinition> response) {
					// Sorted ascending by order so the dialogs ask in that order; for example
					// orders 3, 1, 2 become 1, 2, 3.
					Collections.sort(response, new Comparator<QuestionDefinition>() {
						@Override
						public int compare(QuestionDefinition o1, QuestionDefinition o2) {
							return o1.getOrder().intValue() - o2.getOrder().intValue();
						}
					});
					PrivateCache.getInstance().addQuestionDefinitions(reservation.getId(), response);
					setLoading(false);
				}

				@Override
				public void deliverError(RestResponse response) {
					onError(response);
				}
			};
			getVolleySingleton().addRequestToQueue(getQuestionDefinitions, this);
		}

		openCloseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onOpenClicked();
			}
		});

		// Hidden when the user lacks the virtual card swipe right or the VCS package is off.
		// showOrHideButtons only ever hides this button and never shows it again, so it stays
		// hidden after reloads.
		if (!Session.getInstance().getProfile().getSystemuser().hasVirtualCardSwipeRight()
				|| !PrivateCache.getInstance().getRuntimeConfiguration().getGeneralConfiguration()
						.getPackageVcs(this))
			openCloseButton.setVisibility(View.GONE);

		if (!isFreeFloating()) {
			expandButton = (Button) findViewById(R.id.reservation_info_button_expand);
			expandButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle arguments = new Bundle();
					arguments.putSerializable("reservation", reservation);
					// On a successful extension the reservation is reloaded, so the new end time
					// is shown and the buttons are evaluated again.
					ExtendDialogFragment dialog = new ExtendDialogFragment() {

						@Override
						public void onExtendSuccessful() {
							dismiss();
							startGetReservationsByIdTask();
						}
					};
					dialog.setArguments(arguments);
					dialog.show(InformationActivity.this);
				}
			});
			addEditableView(expandButton);
		}

		if (isFreeFloating()) {
			Button button_route = (Button) findViewById(R.id.reservation_info_button_route);
			button_route.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					routeToReservation();
				}
			});
			addEditableView(button_route);
		}


		addEditableView(openCloseButton);

		// Also runs at the end of every loadData, so the time checks are repeated on each reload.
		showOrHideButtons();
	}

	/**
	 * Null or empty means no questions for the BeforeInputOfPin time, so the VCS dialog opens at
	 * once. Otherwise the chain starts at index 0.
	 */
	protected void onOpenClicked() {
		questions = PrivateCache.getInstance().getQuestionDefinitions(reservation.getId(),
				QuestionAskTime.BeforeInputOfPin);
		if (questions == null || questions.isEmpty())
			showVCSFragment();
		else
			showQuestionDialog(0);
	}

	/**
	 * Each answered dialog dismisses itself, stores the answer and shows the next question. After
	 * the last one (index size minus one), the VCS dialog opens. With three questions, answering
	 * index 2 opens it. If a dialog closes without an answer, the chain stops and the answers
	 * collected so far stay in the set.
	 */
	private void showQuestionDialog(final int index) {
		QuestionDialogFragment dialog = new QuestionDialogFragment() {

			@Override
			public void onQuestionAnswered(QuestionAnswer answer) {
				dismiss();
				// Answers go into a set that is emptied once they are posted, and equal answers
				// collapse into one entry.
				answers.add(answer);
				if (index == questions.size() - 1)
					showVCSFragment();
				else
					showQuestionDialog(index + 1);
			}
		};
		Bundle arguments = new Bundle();
		arguments.putSerializable(QuestionDialogFragment.QUESTION_DEFINITION, questions.get(index));
		arguments.putSerializable(QuestionDialogFragment.RESERVATION_ID, reservation.getId());
		dialog.setArguments(arguments);
		dialog.show(this);
	}

	private void showVCSFragment() {
		// Only opening is offered here, so onCloseClicked is left empty and possibleAction reports
		// OnlyOpen.
		VCSDialogFragment dialog = new VCSDialogFragment() {

			@Override
			public void onOpenClicked() {
				dismiss();
				showOpenCloseWaitingDialog(VscAction.OnlyOpen);
			}

			@Override
			public void onCloseClicked() {

			}

			@Override
			public VscAction possibleAction() {
				return VscAction.OnlyOpen;
			}
		};
		dialog.show(this);
	}

	private void showOrHideButtons() {
		// Computed once so all three checks below use the same instant.
		boolean tooLate = isTooLate();
		if (tooLate && !isFreeFloating()) {
			// Looked up again because the field is only assigned for the station layout in
			// onCreate.
			expandButton = (Button) findViewById(R.id.reservation_info_button_expand);
			expandButton.setVisibility(View.GONE);
		}
		if (tooLate || isTooEarly())
			openCloseButton.setVisibility(View.GONE);
		// In free floating mode, a past reservation replaces the end label and value with the span
		// between its start and end calendars.
		if (tooLate && isFreeFloating()) {
			TextView end_string_view = (TextView) findViewById(R.id.reservation_info_textView_end_string);
			end_string_view.setText(getString(R.string.time));
			end_value_view.setText(Tools.createTimeSpanString(reservation.getFromCalendar(), reservation.getUntilCalendar(), true, false, this));
		}

	}

	/**
	 * Reloads the shown reservation from the server
	 */
	public void startGetReservationsByIdTask() {
		setLoading(true);
		// On success, the new copy replaces both this activity's field and the matching entry in
		// the session's cached reservation list, then the views are redrawn.
		final GetReservation request = new GetReservation(reservation.getId(), new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}) {
			@Override
			protected void deliverResponse(Reservation response) {
				InformationActivity.this.reservation = response;
				// indexOf receives the field, which already holds the fresh response at this
				// point.
				Session.getInstance().getCache().getReservations()
						.set(Session.getInstance().getCache().getReservations().indexOf(reservation), response);
				loadData();
			}

			@Override
			public void deliverError(RestResponse error) {
				onError(error);
			}
		};
		getVolleySingleton().addRequestToQueue(request, this);

	}

	/**
	 * Runs on the first display, after each reload and so on each minute tick. It ends by starting
	 * the driver request, whose result rebuilds the parameter fields.
	 */
	private void loadData() {
		setLoading(true);

		// Shows the item name and licence plate on two lines.
		car_title_view.setText(reservation.getItem().getName() + "\n" + reservation.getItem().getLicencePlate());

		String desc = "";
		int fuelLevel = reservation.getItem().getFuelLevel();
		// The fuel sentence is added only for levels from 0 to 100. For example, a level of -1 is
		// left out, while 75 is formatted into the resource text and followed by a full stop and a
		// newline.
		if (fuelLevel >= 0 && fuelLevel <= 100)
			desc += MessageFormat.format(getString(R.string.x_precent_fuelled), fuelLevel) + ".\n";
		desc += reservation.getItem().getRemark();
		car_desc_view.setText(desc);

		Date fromTime = reservation.getFromUtc();
		Date untilTime = reservation.getUntilUtc();

		// Both formats use the device's default locale and time zone, so the UTC dates appear in
		// local time.
		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
		DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

		String endTimeString = timeFormat.format(untilTime);
		// Reads the field directly; by then onCreate has already called isFreeFloating, so it is
		// set. Station mode adds a date line above the time, while free floating shows the end
		// time only.
		if (!freeFloating)
			endTimeString = dateFormat.format(untilTime) + "\n" + endTimeString;

		end_value_view.setText(endTimeString);
		if (!isFreeFloating()) {
			start_value_view.setText(dateFormat.format(fromTime) + "\n" + timeFormat.format(fromTime));
			place_title_view.setText(reservation.getLocation().getName() + "\n"
					+ reservation.getCity().getName());
			place_desc_view.setText(reservation.getLocation().getRemark());
		}
		// Centres on the car's last trip end at zoom 13 with the item icon when that position is
		// known. Otherwise it uses the station position at zoom 12 with the station icon.
		if (reservation.getItem().getLatestTripEndPosition() != null) {
			LatLng pos = new LatLng(reservation.getItem().getLatestTripEndPosition().getLatitude(), reservation
					.getItem().getLatestTripEndPosition().getLongitude());
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 13.0f));
			map.addMarker(new MarkerOptions().position(pos).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mapitem)));
		} else {
			LatLng pos = new LatLng(reservation.getLocation().getPosition().getLatitude(), reservation.getLocation()
					.getPosition().getLongitude());
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 12.0f));
			map.addMarker(new MarkerOptions().position(pos).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_single_free)));
		}

		startGetDriversRequest();

		// Gestures and zoom controls are turned off so the map works as a static preview; a marker
		// tap opens the route instead.
		map.getUiSettings().setAllGesturesEnabled(false);
		map.getUiSettings().setZoomControlsEnabled(false);

		map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
				routeToReservation();
                // Returning true consumes the tap, so the map does not run its default marker
                // behaviour, such as the info window and camera move.
                return true;
            }
        });

		showOrHideButtons();

	}

	/**
	 * True once now is no longer before the end time. For a reservation ending at 10:00, this
	 * returns true at exactly 10:00.
	 */
	private boolean isTooLate() {
		DateTime untilTime = new DateTime(reservation.getUntilUtc(), DateTimeZone.UTC);
		return !DateTime.now(DateTimeZone.UTC).isBefore(untilTime);
	}

	/**
	 * The VCS window opens 15 minutes before the start. For a start at 10:00, this is true up to
	 * and including 9:45 and false after it.
	 */
	private boolean isTooEarly() {
		DateTime fromTime = new DateTime(reservation.getFromUtc(), DateTimeZone.UTC);
		DateTime vcsBeginTime = fromTime.minusMinutes(15);
		DateTime now = DateTime.now(DateTimeZone.UTC);
		return !now.isAfter(vcsBeginTime);
	}

	/**
	 * Each collected answer is queued as a request whose callbacks all do nothing, and the set is
	 * then cleared so later openings do not post the same answers again. The waiting dialog type
	 * is TYPE_OPEN for OnlyOpen and TYPE_CLOSE for any other action.
	 */
	public void showOpenCloseWaitingDialog(VscAction action) {
		for (QuestionAnswer qa : answers) {
			PostQuestionAnswer postQuestionAnswer = new PostQuestionAnswer(qa, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// do nothing here
				}
			}) {

				@Override
				protected void deliverResponse(String response) {
					// do nothing here
				}

				@Override
				public void deliverError(RestResponse error) {
					// do nothing here
				}
			};
			getVolleySingleton().addRequestToQueue(postQuestionAnswer, this);
		}
		answers.clear();
		final Bundle arguments = new Bundle();
		arguments.putInt("type", action.equals(VscAction.OnlyOpen) ? VCSWaitingDialogFragment.TYPE_OPEN : VCSWaitingDialogFragment.TYPE_CLOSE);
		arguments.putSerializable("reservation", reservation);
		// Both endings lead to DriveActivity: OK in the waiting dialog, or OK in the trouble
		// dialog shown when the timer stops.
		VCSWaitingDialogFragment dialog = new VCSWaitingDialogFragment() {

			@Override
			public void onOkClicked(VscAction action) {
				startDriveActivity();
				dismiss();
			}

			@Override
			public void onTimerStopped(VscAction action) {

				dismiss();
				final Bundle arguments = new Bundle();
				arguments.putInt("type", action.equals(VscAction.OnlyOpen) ? VCSTroubleDialogFragment.TYPE_OPEN : VCSTroubleDialogFragment.TYPE_CLOSE);
				VCSTroubleDialogFragment dialog = new VCSTroubleDialogFragment() {

					@Override
					public void onOkClicked() {
						startDriveActivity();
						dismiss();
					}
				};
				dialog.setArguments(arguments);
				dialog.show(InformationActivity.this);

			}
		};
		dialog.setArguments(arguments);
		dialog.show(this);
	}

	/**
	 * Passes the current reservation under the key "reservation". finish removes this screen, so
	 * going back from the drive screen does not return here.
	 */
	public void startDriveActivity() {
		Intent intent = new Intent(InformationActivity.this, DriveActivity.class);
		intent.putExtra("reservation", reservation);
		startActivity(intent);
		useNextTransition();
		finish();
	}

	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		useBackTransition();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.reservation_info, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Change and revoke are hidden when the profile has no further customers and the
		// reservation has ended or is free floating. They are also hidden whenever no customer is
		// selected.
		if (!Session.getInstance().getProfile().hasMoreCustomers() && (isTooLate() || isFreeFloating())) {
			menu.findItem(R.id.reservation_info_menu_item_change).setVisible(false);
			menu.findItem(R.id.reservation_info_menu_item_revoke).setVisible(false);
		}
		// Free floating hides the route menu item; that layout has its own route button instead.
		if (isFreeFloating())
			menu.findItem(R.id.reservation_info_menu_item_route).setVisible(false);
		if (Session.getInstance().getCache().getSelectedCustomer() == null) {
			menu.findItem(R.id.reservation_info_menu_item_change).setVisible(false);
			menu.findItem(R.id.reservation_info_menu_item_revoke).setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items return true; unknown items defer to the superclass result.
		boolean success = true;
		if (item.getItemId() == R.id.reservation_info_menu_item_change) {
			ChangeReservationDialogFragment dialog = new ChangeReservationDialogFragment() {

				@Override
				public void onReservationChanged() {
					dismiss();
					startGetReservationsByIdTask();
				}
			};
			dialog.show(this);
		} else if (item.getItemId() == R.id.reservation_info_menu_item_revoke) {
			revokeReservationClicked();
		} else if (item.getItemId() == R.id.reservation_info_menu_item_route) {
			routeToReservation();
		} else if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		} else {
			success = super.onOptionsItemSelected(item);
		}
		return success;
	}

	/**
	 * Asks for confirmation first. Yes starts the delete request, and no only closes the dialog.
	 * The dialog is kept in a field so the delete error path can dismiss it.
	 */
	private void revokeReservationClicked() {
		revokeDialog = new DialogFragment() {

			@Override
			public Dialog onCreateDialog(Bundle savedInstanceState) {

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
				alertDialogBuilder.setTitle(R.string.revoke);
				alertDialogBuilder.setMessage(R.string.revoke_message);
				alertDialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						startRevokeReservationRequest();
					}
				});
				alertDialogBuilder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				return alertDialogBuilder.create();
			}
		};
		revokeDialog.show(getSupportFragmentManager());

	}

	private void startRevokeReservationRequest() {
		// The reservation id is narrowed to int for this request.
		DeleteReservation request = new DeleteReservation(reservation.getId().intValue(), new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}) {

			@Override
			protected void deliverResponse(String response) {

				// On success the reservation is dropped from the cache and the start screen opens.
				backToStartWithoutReservation();

			}

			@Override
			public void deliverError(RestResponse error) {
				// This one server code makes the app ask for a comment and retry with
				// deleteWithCallcenterComment; any other error goes to onError.
				if (error.getSuccessCode() == -10205053) {
					AlertDialog.Builder alert = new AlertDialog.Builder(InformationActivity.this);

					alert.setTitle(R.string.revoke);
					alert.setMessage(R.string.revoke_callcentercomment_message);

					// Set an EditText view to get user input
					// and add this to the dialog:
					final EditText input = new EditText(InformationActivity.this);
					alert.setView(input);

					// Passing null here and setting the listener in onShow replaces the default
					// auto-dismiss. This lets an empty comment show a toast while the dialog stays
					// open.
					alert.setPositiveButton(android.R.string.ok, null);

					alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					});

					final AlertDialog alertDialog = alert.create();
					alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

						@Override
						public void onShow(DialogInterface dialog) {
							Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
							b.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View view) {
									String comment = input.getText().toString();
									if (comment.isEmpty()) {
										Toast.makeText(InformationActivity.this, R.string.revoke_callcenter_error_message,
												Toast.LENGTH_SHORT).show();
									} else {
										deleteWithCallcenterComment(comment);
										alertDialog.dismiss();
									}
								}
							});
						}
					});

					alertDialog.show();

				} else {
					onError(error);
				}
				// Runs for both error branches. The success path leaves the screen instead.
				revokeDialog.dismiss();
			}
		};
		getVolleySingleton().addRequestToQueue(request, this);

	}

	/**
	 * Repeats the delete with the user's comment. Success returns to the start screen, and any
	 * error goes to onError.
	 */
	private void deleteWithCallcenterComment(String comment) {
		DeleteReservation request = new DeleteReservation(reservation.getId().intValue(), comment, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}) {

			@Override
			protected void deliverResponse(String response) {

				backToStartWithoutReservation();

			}

			@Override
			public void deliverError(RestResponse error) {
				onError(error);
			}
		};
		getVolleySingleton().addRequestToQueue(request, this);

	}

	/**
	 * Removes the reservation from the session cache so the list no longer shows it. It then opens
	 * the all-reservations page, and CLEAR_TOP finishes the activities above StartActivity when it
	 * is already in the back stack.
	 */
	private void backToStartWithoutReservation() {
		Intent intent = new Intent(InformationActivity.this, StartActivity.class);
		Session.getInstance().getCache().getReservations().remove(reservation);
		intent.putExtra(StartActivity.EXTRA_NAVIGATE_TO, StartActivity.ID_ALL_RESERVATIONS);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		useBackTransition();
	}

	/**
	 * Uses the same position choice as the map marker: the car's last trip end when known,
	 * otherwise the station, passed as the destination of a maps URL.
	 */
	private void routeToReservation() {
		if (reservation.getItem().getLatestTripEndPosition() != null) {
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr="
					+ reservation.getItem().getLatestTripEndPosition().getLatitude() + ","
					+ reservation.getItem().getLatestTripEndPosition().getLongitude()));
			startActivity(intent);
		} else {
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr="
					+ reservation.getLocation().getPosition().getLatitude() + ","
					+ reservation.getLocation().getPosition().getLongitude()));
			startActivity(intent);
		}
	}

	/**
	 * Builds the fixed fields in this order: price if present, driver, ride sharing, destination,
	 * remark, insurance, and TAN if present. FieldViewHolder then puts these and the provider's
	 * custom fields into the container.
	 */
	public void initializeParameterViews(ArrayList<Driver> drivers) {
		fieldsBeforeCustomFields = new ArrayList<ParameterFieldView>();
		boolean rideSharing = reservation.getAvailableForRideSharing();
		String destination = reservation.getDestination();
		String remark = reservation.getExternalRemark();
		// Checked only for TripInsurance; every other insurance type shows unchecked.
		boolean insurance = reservation.getInsuranceType().equals(InsuranceType.TripInsurance) ? true : false;
		Double actualPrice = reservation.getActualPrice();

		if (actualPrice != null) {
			TextParameterFieldView field = new TextParameterFieldView(this, getString(R.string.price), null, "", true, null,
					Tools.formatMoneyAmount(actualPrice), "", false, true, false);
			fieldsBeforeCustomFields.add(field);
		}

		ListParameterFieldView<Driver> driverField = new ListParameterFieldView<>(drivers, this, reservation.getDriver(),
				getString(R.string.driver_desc), ParameterFieldType.driver,
				PrivateCache.getInstance().getRuntimeConfiguration().getReservationConfiguration().getReservationShowDriver(this), true);

		fieldsBeforeCustomFields.add(driverField);

		CheckParameterFieldView rideSharingField;
		rideSharingField = new CheckParameterFieldView(this, getString(R.string.rideshare_desc),
				getString(R.string.rideshare_value), ParameterFieldType.availableForRideSharing, rideSharing,
				Session.getInstance().getProviderConfiguration().getReservationDetails().getRidesharingDestinationFieldBehaviour()
						.isRideSharingVisible(), true);
		fieldsBeforeCustomFields.add(rideSharingField);
		// The destination field receives rideSharingField as its second argument.
		TextParameterFieldView destinationField = new TextParameterFieldView(this, getString(R.string.destination_desc),
				rideSharingField, getString(R.string.destination_error), true, ParameterFieldType.destination, destination, "",
				true, Session.getInstance().getProviderConfiguration().getReservationDetails().getRidesharingDestinationFieldBehaviour()
						.isDestinationFieldVisible(), true);
		fieldsBeforeCustomFields.add(destinationField);

		TextParameterFieldView remarkField = new TextParameterFieldView(this, getString(R.string.remark_desc), null, null, false,
				ParameterFieldType.externalRemark, remark, "", true, PrivateCache.getInstance().getRuntimeConfiguration()
						.getReservationConfiguration().getReservationShowRemark(this), true);

		fieldsBeforeCustomFields.add(remarkField);

		CheckParameterFieldView insuranceField;
		insuranceField = new CheckParameterFieldView(this, getString(R.string.insurance_desc),
				getString(R.string.insurance_value), ParameterFieldType.insuranceType, insurance, Session.getInstance()
						.getProviderConfiguration().getReservationDetails().isInsuranceFieldVisible(), true);
		fieldsBeforeCustomFields.add(insuranceField);

		if (reservation.getTan() != null) {
			TextParameterFieldView field = new TextParameterFieldView(this, "TAN", null, "", true, null, reservation.getTan(), "",
					false, true, false);
			fieldsBeforeCustomFields.add(field);
		}

		LinearLayout ll = (LinearLayout) findViewById(R.id.reservation_info_additional_fields);
		// Cleared first because this runs after every reload; without it the fields would repeat.
		ll.removeAllViews();
		new FieldViewHolder(fieldsBeforeCustomFields, Session.getInstance().getProviderConfiguration().getCustomFields(), null,
				reservation.getCustomFieldValues(), this, ll, false);
		// Ends the loading state begun in loadData.
		setLoading(false);
	}

	/**
	 * Drivers are requested only when a customer is selected. Otherwise an empty list is used, so
	 * the fields are still built and loading is still cleared.
	 */
	private void startGetDriversRequest() {

		if (Session.getInstance().getCache().getSelectedCustomer() != null) {

			GetDrivers request = new GetDrivers(Session.getInstance().getCache().getSelectedCustomer().getId(),
					new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
						}
					}) {

				@Override
				protected void deliverResponse(ListResponse<Driver> response) {
					initializeParameterViews(response.getListData());

				}

				@Override
				public void deliverError(RestResponse error) {
					onError(error);
				}

			};
			getVolleySingleton().addRequestToQueue(request, this);
		} else {
			initializeParameterViews(new ArrayList<Driver>());
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// ACTION_TIME_TICK is broadcast by the system once a minute and must be registered in
		// code. Each tick reloads the reservation, which repeats the time checks for the buttons.
		_broadcastReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0) {
					// reload the reservation every minute
					startGetReservationsByIdTask();
				}
			}
		};
		registerReceiver(_broadcastReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
	}
	@Override
	public void onStop(){
		super.onStop();
		// Guards against onStop running before any receiver has been created.
		if (_broadcastReceiver != null)
			unregisterReceiver(_broadcastReceiver);
	}

	public Reservation getReservation(){
		return reservation;
	}

	/**
	 * Null until initializeParameterViews has run for the first time.
	 */
	public ArrayList<ParameterFieldView> getFieldsBeforeCustomFields() {
		return fieldsBeforeCustomFields;
	}
}
