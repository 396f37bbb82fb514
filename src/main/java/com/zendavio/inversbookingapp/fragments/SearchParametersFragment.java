/*
 * Lets the user pick a rental period with separate date and time pickers for its start and end,
 * and starts a search for that period. The two DateTime fields are kept ordered: setting one end
 * on or past the other moves the other end by the standard booking length, and four edit texts are
 * refreshed to match. A search loads booking data, and also cost estimates when no free floating
 * is used and prices are enabled. The results go to the parent NewReservationFragment, and the
 * searched period is saved as the last period. A search also runs once as soon as the view is
 * created, so the parent must be a NewReservationFragment and the activity a MainActivity.
 */
package com.zendavio.inversbookingapp.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zendavio.inversbookingapp.R;
import com.zendavio.inversbookingapp.activities.MainActivity;
import com.zendavio.inversbookingapp.tools.PrivateCache;
import com.zendavio.inversbookingapp.tools.Tools;
import com.zendavio.iwla.entities.BookingData;
import com.zendavio.iwla.entities.Category;
import com.zendavio.iwla.entities.EstimateResult;
import com.zendavio.iwla.entities.RestResponse;
import com.zendavio.iwla.enums.FreeFloatingMode;
import com.zendavio.iwla.requests.GetBookingData;
import com.zendavio.iwla.requests.GetCostEstimates;
import com.zendavio.iwla.session.Session;
import com.zendavio.iwla.session.VolleySingleton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.DialogFragment;
import org.holoeverywhere.preference.PreferenceManager;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.datetimepicker.date.DatePickerDialog;
import org.joda.time.DateTime;

public class SearchParametersFragment extends WebserviceFragment {

	/**
	 * These tags are more than labels: DatePickerFragment reads its own tag to decide which end of
	 * the period it edits.
	 */
	public static final String DATE_FROM_TAG = "datePickerFrom";
	public static final String DATE_UNTIL_TAG = "datePickerUntil";
	public static final String TIME_FROM_TAG = "timePickerFrom";
	public static final String TIME_UNTIL_TAG = "timePickerUntil";

	private View view;

	private EditText editTextFromDate;
	private EditText editTextFromTime;
	private EditText editTextUntilDate;
	private EditText editTextUntilTime;

	/**
	 * Period of the last search whose results reached the parent; set only on success, so it can
	 * differ from the current fields after the user edits them.
	 */
	private DateTime lastDateTimeFrom;
	private DateTime lastDateTimeUntil;

	private DateTime dateTimeFrom;

	private DateTime dateTimeUntil;

	/**
	 * One DatePickerFragment class serves both ends; the DATE_FROM_TAG passed to show() makes it
	 * edit the start.
	 */
	public void onFromDateClicked(View v) {
		DialogFragment newFragment = new DatePickerFragment();
		newFragment.show(getActivity().getSupportFragmentManager(),
				SearchParametersFragment.DATE_FROM_TAG);
	}

	public void onFromTimeClicked(View v) {

		// The time picker is subclassed per end, reading and writing the start directly.
		DialogFragment newFragment = new TimePickerFragment() {
			@Override
			public DateTime getDateTime() {
				return getDateTimeFrom();
			}

			@Override
			public void onDateTimeSelected(DateTime dateTime) {
				setDateTimeFrom(dateTime, true);
			}
		};
		newFragment.show(getActivity().getSupportFragmentManager(),
				SearchParametersFragment.TIME_FROM_TAG);
	}

	public void onUntilDateClicked(View v) {
		DialogFragment newFragment = new DatePickerFragment();
		newFragment.show(getActivity().getSupportFragmentManager(),
				SearchParametersFragment.DATE_UNTIL_TAG);
	}

	public void onUntilTimeClicked(View v) {
		DialogFragment newFragment = new TimePickerFragment() {
			@Override
			public DateTime getDateTime() {
				return getDateTimeUntil();
			}

			@Override
			public void onDateTimeSelected(DateTime dateTime) {
				setDateTimeUntil(dateTime, true);
			}
		};
		newFragment.show(getActivity().getSupportFragmentManager(),
				SearchParametersFragment.TIME_UNTIL_TAG);
	}

	public DateTime getDateTimeFrom() {
		return dateTimeFrom;
	}

	public DateTime getDateTimeUntil() {
		return dateTimeUntil;
	}

	/**
	 * Example with a standard length of 2 hours: start 10:00, end set to 09:00 (or 10:00) moves
	 * the start to 07:00. dt must not be null once a start exists.
	 */
	public void setDateTimeUntil(DateTime dt, boolean update) {
		this.dateTimeUntil = dt;

		if (this.dateTimeFrom != null
				&& (dateTimeUntil.isBefore(dateTimeFrom) || dateTimeUntil
						.isEqual(dateTimeFrom))) {
			// Wenn bis vor von oder gleich von -> setze von = bis - Standard-Buchungslaenge
			dateTimeFrom = dateTimeUntil.minusHours(getStdBookingLength());
		}
		// The start is redrawn as well because it may have just moved; it is skipped while still
		// unset.
		if (update) {
			updateUntil();
			if (dateTimeFrom != null)
				updateFrom();
		}
	}

	/**
	 * Example with a standard length of 2 hours: end 11:00, start set to 11:00 pushes the end to
	 * 13:00.
	 */
	public void setDateTimeFrom(DateTime dt, boolean update) {
		this.dateTimeFrom = dt;

		if (dateTimeUntil != null
				&& (dateTimeFrom.isAfter(dateTimeUntil) || dateTimeFrom
						.isEqual(dateTimeUntil))) {
			// Wenn von nach bis oder gleich bis -> setze bis = von + Standard-Buchungslaenge
			dateTimeUntil = dateTimeFrom.plusHours(getStdBookingLength());
		}
		if (update) {
			updateFrom();
			if (dateTimeUntil != null) {
				updateUntil();
			}
		}
	}

	/**
	 * Needs a non-null start and the edit texts from onCreateView; the date uses the app's format
	 * and the time uses the locale's short format.
	 */
	public void updateFrom() {
		String dateString = Tools.getDateString(
				dateTimeFrom.toGregorianCalendar(), getActivity());
		String timeString = SimpleDateFormat.getTimeInstance(
				SimpleDateFormat.SHORT).format(dateTimeFrom.toDate());
		editTextFromDate.setText(dateString);
		editTextFromTime.setText(timeString);

	}

	public void updateUntil() {
		String dateString = Tools.getDateString(
				dateTimeUntil.toGregorianCalendar(), getActivity());
		String timeString = SimpleDateFormat.getTimeInstance(
				SimpleDateFormat.SHORT).format(dateTimeUntil.toDate());
		editTextUntilDate.setText(dateString);
		editTextUntilTime.setText(timeString);
	}

	/**
	 * 
	 * Datepickerdialog fuer Datenauswahl
	 *
	 */
	public class DatePickerFragment extends DatePickerDialog implements
			DatePickerDialog.OnDateSetListener {
		/**
		 * Copy of the edited end; onDateSet replaces only its date, so the time of day is kept.
		 */
		private DateTime dt;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// Any tag other than DATE_FROM_TAG edits the end of the period.
			if (DATE_FROM_TAG.equals(getTag())) {
				dt = getDateTimeFrom();
			} else {
				dt = getDateTimeUntil();
			}

			final int year = dt.getYear();
			// Joda months run 1 to 12 and the picker uses 0 to 11, so March is passed as 2;
			// onDateSet adds the one back.
			final int month = dt.getMonthOfYear() - 1;
			final int day = dt.getDayOfMonth();

			initialize(this, year, month, day);
		}

		@Override
		public void onDateSet(DatePickerDialog dialog, int year,
				int monthOfYear, int dayOfMonth) {

			// Joda clamps the day when the month changes, e.g. January 31 with month 2 becomes
			// February 28 or 29 before the chosen day is set, so the chain does not fail midway.
			dt = dt.withYear(year).withMonthOfYear(monthOfYear + 1)
					.withDayOfMonth(dayOfMonth);

			if (DATE_FROM_TAG.equals(getTag())) {
				setDateTimeFrom(dt, true);
			} else {
				setDateTimeUntil(dt, true);
			}
		}

	}

	public MainActivity getMainActivity() {
		return (MainActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.search_parameter);
		((Button) view.findViewById(R.id.search_buttonShow))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						onShowClicked(v);
					}
				});

		editTextFromDate = (EditText) view
				.findViewById(R.id.search_editTextFromDate);
		editTextFromDate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onFromDateClicked(v);
			}
		});

		editTextFromTime = (EditText) view
				.findViewById(R.id.search_editTextFromTime);
		editTextFromTime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onFromTimeClicked(v);
			}
		});

		editTextUntilDate = (EditText) view
				.findViewById(R.id.search_editTextUntilDate);
		editTextUntilDate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onUntilDateClicked(v);
			}
		});

		editTextUntilTime = (EditText) view
				.findViewById(R.id.search_editTextUntilTime);
		editTextUntilTime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onUntilTimeClicked(v);
			}
		});

		// Wenn keine Preise gewünscht sind -> Textfeld für km ausblenden (ist
		// sowieso egal)
		if (!PrivateCache.getInstance().getRuntimeConfiguration()
				.getGeneralConfiguration().getUsePrices()) {
			// The km field is only read when prices are used, so its row is hidden otherwise.
			view.findViewById(R.id.search_tableRowKM).setVisibility(View.GONE);
		}

		getMainActivity().addEditableView(editTextFromDate);
		getMainActivity().addEditableView(editTextFromTime);
		getMainActivity().addEditableView(editTextUntilDate);
		getMainActivity().addEditableView(editTextUntilTime);
		getMainActivity().addEditableView(view.findViewById(R.id.search_buttonShow));

		// The start is set first while the end is still null, so no adjustment happens; the end
		// then lies one standard length later.
		setDateTimeFrom(Tools.getActualIntervaledTime(0, 0), true);
		setDateTimeUntil(Tools.getActualIntervaledTime(getStdBookingLength(), 0),
				true);

		// Runs the first search at once, so results appear without a tap.
		onShowClicked(null);

		return view;
	}

	/**
	 * The length is in hours, since it is used with plusHours and minusHours; a saved preference
	 * wins over the runtime configuration's default.
	 */
	private int getStdBookingLength() {
		return PreferenceManager.getDefaultSharedPreferences(getMainActivity())
				.getInt(
						R.id.std_booking_length,
						PrivateCache.getInstance().getRuntimeConfiguration()
								.getReservationConfiguration()
								.getDefaultStandardBookingLength(getActivity()));
	}

	/**
	 * Wird ausgeloest wenn im Fragment die Suche gestartet wird, indem das sich
	 * an den Server gewandt wird.
	 * 
	 * @param v
	 */
	public void onShowClicked(View v) {

		// The loading state is cleared here only in the error paths below.
		getMainActivity().setLoading(true);

		// Searches for the selected customer's booking data over the current period; success goes
		// to onGetBookingDataCompleted.
		GetBookingData getBookingData = new GetBookingData(Session
				.getInstance().getCache().getSelectedCustomer().getId(),
				getDateTimeFrom().toDate(), getDateTimeUntil().toDate(), new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {}
				}) {

			@Override
			protected void deliverResponse(BookingData response) {
				onGetBookingDataCompleted(response);

			}

			@Override
			public void deliverError(RestResponse response) {
				onError(response);
				SearchParametersFragment.this.setLoading(false);
			}

		};

		VolleySingleton.getInstance().addRequestToQueue(getBookingData,
				getActivity());
	}

	/**
	 * The cost-estimate request is added only when free floating is off and prices are used;
	 * otherwise the booking data is passed on with a null estimate.
	 */
	public void onGetBookingDataCompleted(final BookingData bookingData) {

		if (Session.getInstance().getProviderConfiguration()
				.getFreeFloatingMode()
				.equals(FreeFloatingMode.NoFreeFloating)
				&& PrivateCache.getInstance().getRuntimeConfiguration()
						.getGeneralConfiguration().getUsePrices()) {

			EditText editTextKM = (EditText) getView().findViewById(
					R.id.search_editTextKM);

			// Empty or non-numeric input leaves km at 0.
			int km = 0;
			try {
				km = Integer.valueOf(editTextKM.getText().toString());
			} catch (NumberFormatException e) {

			}

			ArrayList<Integer> categoryIds = new ArrayList<Integer>();
			for (Category c : bookingData.getCategories()) {
				categoryIds.add(c.getId());
			}

			// Category ids are sent as one comma list, e.g. 3, 7 and 9 become "3,7,9".
			String categoriesString = TextUtils.join(",", categoryIds);

			GetCostEstimates getCostEstimates = new GetCostEstimates(Session
					.getInstance().getCache().getSelectedCustomer(),
					categoriesString, getDateTimeFrom().toDate(),
					getDateTimeUntil().toDate(), km, false, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {}
					}) {

				@Override
				protected void deliverResponse(EstimateResult estimateResult) {
					// The period is saved before the results are passed on, so the parent can read
					// it while handling them.
					lastDateTimeFrom = getDateTimeFrom();
					lastDateTimeUntil = getDateTimeUntil();

					((NewReservationFragment) getParentFragment())
							.onGetBookingDataAndCostEstimatesCompleted(
									bookingData, estimateResult);
				}

				@Override
				public void deliverError(RestResponse response) {
					onError(response);
					SearchParametersFragment.this.setLoading(false);
				}

			};

			VolleySingleton.getInstance().addRequestToQueue(getCostEstimates,
					getActivity());
		}

		else {

			lastDateTimeFrom = getDateTimeFrom();
			lastDateTimeUntil = getDateTimeUntil();

			((NewReservationFragment) getParentFragment())
					.onGetBookingDataAndCostEstimatesCompleted(bookingData, null);
		}

	}

	/**
	 * Runs the search again with the current period.
	 */
	public void startMakeReservation() {
		onShowClicked(null);
	}

	public DateTime getLastDateTimeFrom() {
		return lastDateTimeFrom;
	}

	public DateTime getLastDateTimeUntil() {
		return lastDateTimeUntil;
	}
}
