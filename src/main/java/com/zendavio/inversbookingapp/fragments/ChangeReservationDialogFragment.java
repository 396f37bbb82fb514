/*
 * Lets the user pick new start and end times for the host activity's reservation, edit its
 * editable parameter fields and custom fields, and submit the change as a chain of asynchronous
 * requests. Pressing OK posts a change request, fetches offers for the returned request id,
 * rejects the first offer if it has NotOk check results, validates the fields, and gathers their
 * values. It then asks for a call-center comment when Warning results exist, and finally puts the
 * reservation. The two DateTime fields are shared by the setters, the pickers and the view
 * updaters. The setters keep the end after the start by moving the other bound by the standard
 * booking length. setLoading disables the registered views while a request chain runs, and each
 * failure or cancel path enables them again.
 */
package com.zendavio.inversbookingapp.fragments;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zendavio.inversbookingapp.R;
import com.zendavio.inversbookingapp.activities.InformationActivity;
import com.zendavio.inversbookingapp.custom_fields.AbstractFieldView;
import com.zendavio.inversbookingapp.custom_fields.CustomFieldView;
import com.zendavio.inversbookingapp.custom_fields.FieldViewHolder;
import com.zendavio.inversbookingapp.custom_fields.ParameterFieldView;
import com.zendavio.inversbookingapp.enums.ParameterFieldType;
import com.zendavio.inversbookingapp.tools.SmoothProgressBar;
import com.zendavio.inversbookingapp.tools.Tools;
import com.zendavio.iwla.entities.CustomField;
import com.zendavio.iwla.entities.CustomFieldValue;
import com.zendavio.iwla.entities.Driver;
import com.zendavio.iwla.entities.ListResponse;
import com.zendavio.iwla.entities.PostReservationData;
import com.zendavio.iwla.entities.Reservation;
import com.zendavio.iwla.entities.ReservationOffer;
import com.zendavio.iwla.entities.ReservationRequest;
import com.zendavio.iwla.entities.RestResponse;
import com.zendavio.iwla.enums.CheckResult;
import com.zendavio.iwla.enums.CheckResultType;
import com.zendavio.iwla.enums.InsuranceType;
import com.zendavio.iwla.requests.GetReservationOffers;
import com.zendavio.iwla.requests.PostReservationRequest;
import com.zendavio.iwla.requests.PutReservation;
import com.zendavio.iwla.session.Session;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.holoeverywhere.app.DialogFragment;
import org.holoeverywhere.preference.PreferenceManager;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.TextView;
import org.holoeverywhere.widget.datetimepicker.date.DatePickerDialog;
import org.joda.time.DateTime;

/**
 * Dialog for changing a reservations start and end times.
 * 
 * 
 */
public abstract class ChangeReservationDialogFragment extends StyledDialogFragment {

	/** Constant for giving fragments the same tags like in original date pickers. */
	public static final String DATE_FROM_TAG = "datePickerFrom";
	/** Constant for giving fragments the same tags like in original date pickers. */
	public static final String DATE_UNTIL_TAG = "datePickerUntil";
	/** Constant for giving fragments the same tags like in original time pickers. */
	public static final String TIME_FROM_TAG = "timePickerFrom";
	/** Constant for giving fragments the same tags like in original time pickers. */
	public static final String TIME_UNTIL_TAG = "timePickerUntil";

	/**
	 * Scrolled to the first field that fails validation.
	 */
	private ScrollView scrollView;
	/**
	 * Text colors of the "from" label, taken at view creation; every shown field label is reset to
	 * these before validation, so red highlighting from an earlier attempt disappears.
	 */
	private ColorStateList labelColor;

	/**
	 * Number of hours by which the setters move the other bound when start and end would cross or
	 * meet; read from the default shared preferences with a default of 1.
	 */
	private int std_booking_length;

	/**
	 * Currently chosen bounds; null only until onCreateView seeds them from the reservation. The
	 * setters null-check the other bound for that seeding phase.
	 */
	private DateTime dateTimeFrom;
	private DateTime dateTimeUntil;

	/**
	 * Used as buttons: each click opens a date or time picker, and the text is only written by
	 * updateFrom and updateUntil.
	 */
	private EditText editTextFromDate;
	private EditText editTextFromTime;
	private EditText editTextUntilDate;
	private EditText editTextUntilTime;

	/**
	 * Custom field definitions from the provider configuration of the current session.
	 */
	private ArrayList<CustomField> customFields;
	private FieldViewHolder fieldsHolder;
	/**
	 * Only the editable subset of the activity's parameter field views; filled in onCreateView.
	 */
	private ArrayList<ParameterFieldView> fieldsBeforeCustomFields;

	/**
	 * Reservation of the host activity; its id goes into the final data, and its change request is
	 * built from the chosen bounds.
	 */
	private Reservation reservation;

	/**
	 * Created lazily by addEditableView; setLoading loops over it, so setLoading needs
	 * onCreateView to have run first.
	 */
	private ArrayList<View> editableViews;

	/**
	 * Returns information activity.
	 * 
	 * @return Information activity.
	 */
	private InformationActivity getInformationActivity() {
		// The cast requires the hosting activity to be an InformationActivity; any other host
		// fails with a ClassCastException.
		return (InformationActivity) getActivity();
	}

	/**
	 * Adds view that has to be enabled if there is no loading working action.
	 * 
	 * @param view
	 *            View to be enabled.
	 */
	private void addEditableView(View view) {
		if (editableViews == null)
			editableViews = new ArrayList<View>();

		editableViews.add(view);
	}

	/**
	 * Disables loading resources.
	 * 
	 * @param loading
	 *            If true, resources will be disabled.
	 */
	private void setLoading(boolean loading) {
		// loading true disables every registered view and the field holder and shows the progress
		// bar; false does the reverse.
		boolean enabled = !loading;
		
		for (View view : editableViews) {
			view.setEnabled(enabled);
		}

		fieldsHolder.setEnabled(!loading);
		// The progress bar is looked up through getView on each call, so this only works while the
		// fragment's view exists.
		final SmoothProgressBar progressBar = (SmoothProgressBar) this.getView().findViewById(
				R.id.change_reservation_progressBarLoading);
		if (loading) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public View onCreateView(org.holoeverywhere.LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.change_reservation);

		setTitle(R.string.change_reservation);

		reservation = getInformationActivity().getReservation();

		customFields = Session.getInstance().getProviderConfiguration().getCustomFields();

		fieldsBeforeCustomFields = new ArrayList<ParameterFieldView>();
		// Only fields reporting isEditable are copied, so a non-editable parameter field from the
		// activity never appears in this dialog.
		final ArrayList<ParameterFieldView> origFieldsBeforeCustomFields = getInformationActivity()
				.getFieldsBeforeCustomFields();
		for (ParameterFieldView f : origFieldsBeforeCustomFields) {
			if (f.isEditable()) {
				fieldsBeforeCustomFields.add(f);
			}
		}

		scrollView = (ScrollView) view.findViewById(R.id.change_reservation_scrollview);

		LinearLayout ll = (LinearLayout) view.findViewById(R.id.change_reservation_additional_fields);
		// Field rows for the editable parameter fields and the custom fields are built into the
		// additional-fields layout, prefilled with the reservation's current custom field values.
		fieldsHolder = new FieldViewHolder(fieldsBeforeCustomFields, customFields, null, reservation
				.getCustomFieldValues(), getActivity(), ll, true);

		labelColor = ((TextView) view.findViewById(R.id.change_reservation_textViewFrom)).getTextColors();

		editTextFromDate = (EditText) view.findViewById(R.id.change_reservation_editTextFromDate);
		editTextFromDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFromDateClicked(v);
			}
		});
		editTextFromTime = (EditText) view.findViewById(R.id.change_reservation_editTextFromTime);
		editTextFromTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFromTimeClicked(v);
			}
		});

		editTextUntilDate = (EditText) view.findViewById(R.id.change_reservation_editTextUntilDate);
		editTextUntilDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onUntilDateClicked(v);
			}
		});

		editTextUntilTime = (EditText) view.findViewById(R.id.change_reservation_editTextUntilTime);
		editTextUntilTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onUntilTimeClicked(v);
			}
		});

		// Read before the bounds are seeded below, so the crossing rule in the setters already
		// uses this length.
		std_booking_length = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt(
				R.id.std_booking_length, 1);

		// The start is set while the end is still null, so it is taken unchanged; setting the end
		// then applies the crossing rule. Example: a stored start and end of both 10:00 with
		// length 1 leaves the end at 10:00 and moves the start to 09:00.
		setDateTimeFrom(new DateTime(reservation.getFrom()), true);
		setDateTimeUntil(new DateTime(reservation.getUntil()), true);

		Button buttonOk = (Button) view.findViewById(R.id.change_reservation_buttonOk);

		// These views are disabled and re-enabled together by setLoading.
		addEditableView(buttonOk);
		addEditableView(editTextFromDate);
		addEditableView(editTextFromTime);
		addEditableView(editTextUntilDate);
		addEditableView(editTextUntilTime);

		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startChangeReservationTask();
			}
		});

		return view;
	}

	private void startChangeReservationTask() {
		// Views are disabled before the first request; each deliverError below, an empty offer
		// list, failed checks, invalid fields and a cancelled comment dialog enable them again.
		setLoading(true);

		// The change request carries the chosen start and end as java.util.Date values.
		ReservationRequest chr = reservation.createChangeRequest(dateTimeFrom.toDate(), dateTimeUntil.toDate());
		PostReservationRequest prr = new PostReservationRequest(chr, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		}) {
			@Override
			public void deliverRequestId(int requestId) {
				// Second step: the request id returned by the server is used to fetch the offers
				// for the changed times.
				GetReservationOffers getReservationOffers = new GetReservationOffers(requestId,
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
							}
						}) {
					@Override
					protected void deliverResponse(ListResponse<ReservationOffer> response) {
						// Only the first offer is considered. No offer at all means no car for the
						// new times.
						if (response.getListData().isEmpty()) {
							Tools.showError(getActivity(), getString(R.string.error_message_no_item_found), true);
							setLoading(false);
							return;
						}
						ReservationOffer reservationOffer = response.getListData().get(0);
						checkFieldsAndMoveOn(reservationOffer);
					}

					@Override
					public void deliverError(RestResponse error) {
						onError(error);
						setLoading(false);
					}
				};
				// The offer request is only queued once the change request has answered, so the
				// steps run strictly one after another.
				getInformationActivity().getVolleySingleton().addRequestToQueue(getReservationOffers,
						getInformationActivity());
			}

			@Override
			public void deliverError(RestResponse error) {
				// Failure of the change request: the error is handed to onError and the dialog
				// becomes editable again.
				onError(error);
				setLoading(false);
			}
		};

		getInformationActivity().getVolleySingleton().addRequestToQueue(prr, getInformationActivity());
	}

	/**
	 * Third step: stops with an error dialog if the offer has NotOk check results, otherwise
	 * validates the field views and collects their values into PostReservationData.
	 */
	private void checkFieldsAndMoveOn(ReservationOffer reservationOffer) {
		// Messages are joined with line breaks; addNewLine stays false for the first one, so two
		// results give "first\nsecond" with no leading break.
		String error = "";
		boolean addNewLine = false;
		// Only results of type NotOk are looked at here; Warning results are handled in
		// checkNotOkChecksAndSendConfirm.
		ArrayList<CheckResult> results = reservationOffer.getCheckResultsForCheckResultType(CheckResultType.NotOk);

		if (!results.isEmpty()) {
			// ignore summary
			results.remove(CheckResult.summary);

			for (CheckResult cr : results) {
				if (addNewLine)
					error += "\n";
				error += getString(Tools.getErrorStringRessourceIdForCheckResult(cr));
				addNewLine = true;
			}

			Tools.showError(getActivity(), error, true);
			// The chain stops here; the user may change the times and press OK again.
			setLoading(false);
		} else {
			// checks are ok, now check if fields are ok
			// first reset all labels to previous state
			ArrayList<AbstractFieldView> fields = fieldsHolder.getAllFields();
			for (AbstractFieldView f : fields) {
				// Only labels of fields that are currently shown are reset.
				if (f.isShown()) {
					f.getLabelView().setTextColor(labelColor);
				}
			}

			// The returned list decides the branch: empty means every field is valid.
			ArrayList<AbstractFieldView> fieldsWithErrors = fieldsHolder.checkFields();
			if (!fieldsWithErrors.isEmpty()) {
				// set color of labels of error fields and disable loading
				for (AbstractFieldView f : fieldsWithErrors) {
					f.getLabelView().setTextColor(getResources().getColor(R.color.holo_red_dark));
				}

				// scroll to first field with error
				AbstractFieldView firstErrorField = fieldsWithErrors.get(0);

				// Scrolls so that the bottom of the first invalid field's row is reached.
				scrollView.smoothScrollTo(0, firstErrorField.getRow(false, true).getBottom());

				setLoading(false);
			} else {
				// collect all data and continue

				final PostReservationData postReservationData = new PostReservationData();

				// put in reservation and offer id
				postReservationData.setReservationId(reservation.getId());
				postReservationData.setOfferId(reservationOffer.getId());
				// Custom field values keyed by field number; a second field with the same number
				// would replace the first value.
				HashMap<Integer, CustomFieldValue> customFieldValued = new HashMap<Integer, CustomFieldValue>();

				// Custom field views go into the map; parameter field views are written through
				// the setter matching their type, and types without a case are skipped.
				for (AbstractFieldView f : fields) {
					if (f instanceof CustomFieldView) {
						customFieldValued.put(((CustomFieldView) f).getCustomField().getFieldNumber(),
								((CustomFieldView) f).getValue());
					}

					if (f instanceof ParameterFieldView) {
						ParameterFieldView pfv = (ParameterFieldView) f;
						ParameterFieldType type = pfv.getType();
						switch (type) {
						case driver:
							postReservationData.setDriver((Driver) pfv.getValue());
							break;
						case destination:
							postReservationData.setDestination((String) pfv.getValue());
							break;
						case externalRemark:
							postReservationData.setExternalRemark((String) pfv.getValue());
							break;
						case callcenterComment:
							postReservationData.setCallcenterComment((String) pfv.getValue());
							break;
						case availableForRideSharing:
							postReservationData.setAvailableForRideSharing((Boolean) pfv.getValue());
							break;
						case insuranceType:
							// The checkbox value is turned into an insurance type: true gives
							// TripInsurance, false gives NoInsurance.
							boolean hasInsurance = (Boolean) pfv.getValue();
							InsuranceType insuranceType = hasInsurance ? InsuranceType.TripInsurance
									: InsuranceType.NoInsurance;
							postReservationData.setInsuranceType(insuranceType);
							break;
						default:
						}
					}
				}
				postReservationData.setCustomFieldValues(customFieldValued);

				// Continues with the warning check and the final confirmation, using the data
				// gathered here.
				checkNotOkChecksAndSendConfirm(reservationOffer, postReservationData);
			}
		}
	}

	/**
	 * Fourth step: looks at the offer's Warning results; with none it confirms at once, otherwise
	 * the user is asked for a call-center comment first.
	 */
	private void checkNotOkChecksAndSendConfirm(ReservationOffer reservationOffer, final PostReservationData postReservationData) {
		ArrayList<CheckResult> results = reservationOffer.getCheckResultsForCheckResultType(CheckResultType.Warning);

		// set offer id
		postReservationData.setOfferId(reservationOffer.getId());
		if (results.isEmpty()) {
			// collect data and send confirm

			sendConfirm(postReservationData);
		} else {
			// OK replaces any call-center comment taken from the fields with the text typed in
			// this dialog and then confirms; cancel only re-enables the views, so nothing is sent.
			CallcenterCommentDialogFragment fragment = new CallcenterCommentDialogFragment() {
				@Override
				public void onOkClicked(String callcenterComment) {
					postReservationData.setCallcenterComment(callcenterComment);
					sendConfirm(postReservationData);
				}

				@Override
				public void onCancelClicked() {
					setLoading(false);
				}
			};

			Bundle args = new Bundle();
			// The warnings are passed as a serializable HashSet under the key "notOkChecks";
			// duplicate results collapse to one entry.
			HashSet<CheckResult> hashSet = new HashSet<CheckResult>(results);
			args.putSerializable("notOkChecks", hashSet);

			fragment.setArguments(args);

			// Shown through the child fragment manager, so it belongs to this dialog fragment.
			fragment.show(getChildFragmentManager());
		}
	}

	/**
	 * Last step: puts the gathered data; success calls onReservationChanged, while failure reports
	 * the error and enables the views again.
	 */
	private void sendConfirm(PostReservationData postReservationData) {
		PutReservation putReservation = new PutReservation(postReservationData, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}) {
			@Override
			protected void deliverResponse(String response) {
				onReservationChanged();
			}

			@Override
			public void deliverError(RestResponse error) {
				onError(error);
				setLoading(false);
			}
		};

		getInformationActivity().getVolleySingleton().addRequestToQueue(putReservation, getInformationActivity());
	}

	/**
	 * Invoked when the from date button was clicked.
	 * 
	 * @param v
	 *            Clicked view.
	 */
	public void onFromDateClicked(View v) {
		// DatePickerFragment reads its tag to choose the bound it edits, so the tag passed to show
		// decides whether the start or the end is changed.
		DialogFragment newFragment = new DatePickerFragment();
		newFragment.show(getActivity().getSupportFragmentManager(), DATE_FROM_TAG);
	}

	/**
	 * Invoked when the from time button was clicked.
	 * 
	 * @param v
	 *            Clicked view.
	 */
	public void onFromTimeClicked(View v) {
		// The anonymous picker reads the current start and writes the result through
		// setDateTimeFrom, so the crossing rule applies.
		DialogFragment newFragment = new TimePickerFragment() {

			@Override
			public DateTime getDateTime() {
				return getDateTimeFrom();
			}

			@Override
			public void onDateTimeSelected(DateTime dt) {
				setDateTimeFrom(dt, true);
			}
		};
		newFragment.show(getActivity().getSupportFragmentManager(), TIME_FROM_TAG);
	}

	/**
	 * Invoked when the until date button was clicked.
	 * 
	 * @param v
	 *            Clicked view.
	 */
	public void onUntilDateClicked(View v) {
		DialogFragment newFragment = new DatePickerFragment();
		// Any tag other than DATE_FROM_TAG makes DatePickerFragment edit the end.
		newFragment.show(getActivity().getSupportFragmentManager(), DATE_UNTIL_TAG);
	}

	/**
	 * Invoked when the until time button was clicked.
	 * 
	 * @param v
	 *            Clicked view.
	 */
	public void onUntilTimeClicked(View v) {
		// Same pattern as the start time picker, but reads and writes the end.
		DialogFragment newFragment = new TimePickerFragment() {

			@Override
			public DateTime getDateTime() {
				return getDateTimeUntil();
			}

			@Override
			public void onDateTimeSelected(DateTime dt) {
				setDateTimeUntil(dt, true);
			}
		};
		newFragment.show(getActivity().getSupportFragmentManager(), TIME_UNTIL_TAG);
	}

	/**
	 * Returns start date.
	 * 
	 * @return Start date.
	 */
	public DateTime getDateTimeFrom() {
		return dateTimeFrom;
	}

	/**
	 * Returns end date.
	 * 
	 * @return End date.
	 */
	public DateTime getDateTimeUntil() {
		return dateTimeUntil;
	}

	/**
	 * Sets until date.
	 * 
	 * @param dt
	 *            Until date.
	 * @param update
	 *            If true views are going to be updated.
	 */
	public void setDateTimeUntil(DateTime dt, boolean update) {
		// If the new end is not after the start, the start is pulled back. Example: start 14:00,
		// new end 13:00, length 1 gives start 12:00. Both text pairs are refreshed when update is
		// true and the start is set.
		dateTimeUntil = dt;

		if (dateTimeFrom != null && (dateTimeUntil.isBefore(dateTimeFrom) || dateTimeUntil.isEqual(dateTimeFrom))) {
			dateTimeFrom = dateTimeUntil.minusHours(std_booking_length);
		}

		if (update) {
			updateUntil();
			if (dateTimeFrom != null)
				updateFrom();
		}

	}

	/**
	 * Sets start date.
	 * 
	 * @param dt
	 *            Start date.
	 * @param update
	 *            If true views are going to be updated.
	 */
	public void setDateTimeFrom(DateTime dt, boolean update) {
		// If the new start is not before the end, the end is pushed forward. Example: end 12:00,
		// new start 12:00, length 1 gives end 13:00.
		dateTimeFrom = dt;

		if (dateTimeUntil != null && (dateTimeFrom.isAfter(dateTimeUntil) || dateTimeFrom.isEqual(dateTimeUntil))) {
			dateTimeUntil = dateTimeFrom.plusHours(std_booking_length);
		}

		if (update) {
			updateFrom();
			if (dateTimeUntil != null)
				updateUntil();
		}
	}

	/**
	 * Updates start date views to fit {@link #dateTimeFrom}.
	 */
	public void updateFrom() {
		// The date text comes from Tools.getDateString, and the time text comes from the default
		// locale's short time format.
		String tempDate = Tools.getDateString(dateTimeFrom.toGregorianCalendar(), getActivity());
		DateFormat df = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);
		String tempTime = df.format(dateTimeFrom.toDate());

		editTextFromDate.setText(tempDate);
		editTextFromTime.setText(tempTime);
	}

	/**
	 * Updates end date views to fit {@link #dateTimeUntil}.
	 */
	public void updateUntil() {
		// Same formatting as updateFrom, applied to the end.
		String tempDate = Tools.getDateString(dateTimeUntil.toGregorianCalendar(), getActivity());
		DateFormat df = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);
		String tempTime = df.format(dateTimeUntil.toDate());

		editTextUntilDate.setText(tempDate);
		editTextUntilTime.setText(tempTime);
	}

	/**
	 * 
	 * Date picker fragment. Edits the start date if shown with {@link #DATE_FROM_TAG}, otherwise the end date.
	 * 
	 */
	public class DatePickerFragment extends DatePickerDialog implements DatePickerDialog.OnDateSetListener {

		/**
		 * Working copy of the bound being edited; keeping it lets a date change preserve the time
		 * of day.
		 */
		private DateTime dt;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// The tag set in onFromDateClicked or onUntilDateClicked chooses the bound.
			if (DATE_FROM_TAG.equals(getTag())) {
				dt = getDateTimeFrom();
			} else {
				dt = getDateTimeUntil();
			}

			int year = dt.getYear();
			// Joda months run 1 to 12 while the picker expects 0 to 11, so March (3) is passed as
			// 2.
			int month = dt.getMonthOfYear() - 1;
			int day = dt.getDayOfMonth();

			initialize(this, year, month, day);

		}

		public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

			// The picker month is shifted back to Joda numbering (2 becomes March); hour and
			// minute of dt are kept.
			dt = dt.withYear(year).withMonthOfYear(monthOfYear + 1).withDayOfMonth(dayOfMonth);

			// The result goes through the setter, so the other bound moves if the two would cross.
			if (DATE_FROM_TAG.equals(getTag())) {
				setDateTimeFrom(dt, true);
			} else {
				setDateTimeUntil(dt, true);
			}
		}
	}

	/**
	 * Invoked when the reservation has successfully been changed.
	 */
	public abstract void onReservationChanged();
}
