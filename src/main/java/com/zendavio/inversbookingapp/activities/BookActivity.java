/*
 * Shows one reservation offer (vehicle, cost, fuel, place, times and a fixed map preview) and
 * books it. In free-floating-only mode it uses a reduced layout with start and route buttons and
 * posts only the offer id. Otherwise it first loads the customer's drivers, builds parameter and
 * custom field views in a FieldViewHolder, and checks them before booking. A booking posts
 * PostReservationData, then fetches the created reservation by the returned number. It then either
 * returns to the start screen or, after the start button, runs an open dialog, a waiting dialog
 * and a trouble dialog, each ending back at the start screen with the reservation marked in use.
 */
package com.zendavio.inversbookingapp.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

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
import com.zendavio.inversbookingapp.custom_fields.AbstractFieldView;
import com.zendavio.inversbookingapp.custom_fields.CheckParameterFieldView;
import com.zendavio.inversbookingapp.custom_fields.CustomFieldView;
import com.zendavio.inversbookingapp.custom_fields.FieldViewHolder;
import com.zendavio.inversbookingapp.custom_fields.ListParameterFieldView;
import com.zendavio.inversbookingapp.custom_fields.ParameterFieldView;
import com.zendavio.inversbookingapp.custom_fields.TextParameterFieldView;
import com.zendavio.inversbookingapp.enums.ParameterFieldType;
import com.zendavio.inversbookingapp.fragments.VCSDialogFragment;
import com.zendavio.inversbookingapp.fragments.VCSTroubleDialogFragment;
import com.zendavio.inversbookingapp.fragments.VCSWaitingDialogFragment;
import com.zendavio.inversbookingapp.tools.PrivateCache;
import com.zendavio.inversbookingapp.tools.Tools;
import com.zendavio.iwla.entities.CustomFieldValue;
import com.zendavio.iwla.entities.Customer;
import com.zendavio.iwla.entities.Driver;
import com.zendavio.iwla.entities.Estimate;
import com.zendavio.iwla.entities.ListResponse;
import com.zendavio.iwla.entities.MapElement;
import com.zendavio.iwla.entities.PostReservationData;
import com.zendavio.iwla.entities.Reservation;
import com.zendavio.iwla.entities.ReservationOffer;
import com.zendavio.iwla.entities.RestResponse;
import com.zendavio.iwla.enums.CheckResult;
import com.zendavio.iwla.enums.CheckResultType;
import com.zendavio.iwla.enums.FreeFloatingMode;
import com.zendavio.iwla.enums.InsuranceType;
import com.zendavio.iwla.enums.UsageStateType;
import com.zendavio.iwla.enums.VscAction;
import com.zendavio.iwla.requests.GetDrivers;
import com.zendavio.iwla.requests.GetReservation;
import com.zendavio.iwla.requests.PostReservation;
import com.zendavio.iwla.session.Session;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.TextView;

/**
 * Uses helpers called on MainActivity (setContentView with a flag, addEditableView, setLoading,
 * getVolleySingleton, onError, useBackTransition). All screen state is built in onCreate and in
 * the driver callback.
 */
public class BookActivity extends MainActivity {

    /**
     * Intent extra keys. The offer extra is required, because it is dereferenced without a null
     * check. The map element and estimate extras may be absent, since both are null-checked before
     * use.
     */
    public static final String EXTRA_OFFER = "offer";
    public static final String EXTRA_MAP_ELEMENT = "map_element";
    public static final String EXTRA_ESTIMATE = "estimate";

    /**
     * Selected customer from the session cache. Its id drives the driver request, and its main
     * driver id picks the preselected driver.
     */
    private Customer customer;
    private ReservationOffer offer;
    private MapElement mapElement;
    private GoogleMap map;

    private ImageView car_image_view;
    private TextView car_title_view;
    private TextView car_desc_view;
    private TextView start_value_view;
    private TextView end_value_view;
    private TextView place_title_view;
    private TextView place_desc_view;

    private ScrollView scrollView;

    /**
     * Both flags start true and are flipped on each tap of their info icon, then applied with
     * setSingleLine. The description view toggles between one line and full text.
     */
    private boolean carInfoSingleLined = true;
    private boolean placeInfoSingleLined = true;

    /**
     * Stays null until the driver list has arrived and the fields are built. onBookClicked uses it
     * to restore label colours.
     */
    private ColorStateList labelColor;

    /**
     * Assigned only in initializeParameterViews, so in station mode booking depends on the driver
     * request having succeeded. In free-floating mode it is never set and never read.
     */
    private FieldViewHolder fieldsHolder;

    private Estimate estimate;

    BroadcastReceiver _broadcastReceiver;

    boolean directVCS = false;

    /**
     * True only for the FreeFloatingOnly mode; any other mode takes the station layout. Re-read
     * from the session config on every call.
     */
    private boolean isFreeFloating() {
        return Session.getInstance().getProviderConfiguration().getFreeFloatingMode() == FreeFloatingMode.FreeFloatingOnly;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The second setTitle call replaces this one, so the visible title is
        // new_reservation_title.
        setTitle(R.string.book_title);

        setTitle(R.string.new_reservation_title);

        mapElement = (MapElement) getIntent().getSerializableExtra(EXTRA_MAP_ELEMENT);
        // Free-floating mode uses the information_free layout, which has the start and route
        // buttons. The station branch uses the information layout.
        if (isFreeFloating()) {
            this.setContentView(R.layout.information_free, true);

            Button startButton = (Button) findViewById(R.id.reservation_info_button_start);

            // The start button is made visible only when all three conditions hold: the user's
            // virtual-card-swipe right, the VCS package setting and the start-directly setting.
            // Otherwise its visibility is left as the layout defines it.
            if (Session.getInstance().getProfile().getSystemuser().hasVirtualCardSwipeRight()
            		&& PrivateCache.getInstance().getRuntimeConfiguration().getGeneralConfiguration().getPackageVcs(this)
                    && PrivateCache.getInstance().getRuntimeConfiguration().getGeneralConfiguration().getEnableStartDirectly()) {
                startButton.setVisibility(View.VISIBLE);
            }

            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before booking so that, once the reservation has been fetched, the open
                    // dialog is shown instead of returning to the start screen. The book button
                    // sets it back to false.
                    directVCS = true;
                    onBookClicked();
                }
            });
            addEditableView(startButton);
            addEditableView(findViewById(R.id.reservation_info_button_book));
            addEditableView(findViewById(R.id.reservation_info_button_route));
        } else {
            this.setContentView(R.layout.information, true);
            addEditableView(findViewById(R.id.reservation_info_button_book));
        }

        // Read before initImage and before any view text is set, because both dereference the
        // offer.
        offer = (ReservationOffer) getIntent().getSerializableExtra(EXTRA_OFFER);
        estimate = (Estimate) getIntent().getSerializableExtra(EXTRA_ESTIMATE);

        initImage();

        customer = Session.getInstance().getCache().getSelectedCustomer();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // In free-floating mode this is cleared at the end of onCreate. In station mode it is
        // cleared only when initializeParameterViews runs after the driver list arrives.
        setLoading(true);

        scrollView = (ScrollView) findViewById(R.id.reservation_info_scrollView);

        car_title_view = (TextView) findViewById(R.id.reservation_info_textView_car_title);
        car_desc_view = (TextView) findViewById(R.id.reservation_info_textView_car_desc);
        end_value_view = (TextView) findViewById(R.id.reservation_info_textView_end_value);
        // Start, place title and place description views are looked up only in station mode and
        // stay null otherwise. Every later use is therefore guarded by the same isFreeFloating
        // check.
        if (!isFreeFloating()) {
            start_value_view = (TextView) findViewById(R.id.reservation_info_textView_start_value);
            place_title_view = (TextView) findViewById(R.id.reservation_info_textView_place_title);
            place_desc_view = (TextView) findViewById(R.id.reservation_info_textView_place_desc);
        }

        findViewById(R.id.reservation_info_imageView_car_info).setOnClickListener(new View.OnClickListener() {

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

        // Stays empty without an estimate, and the isEmpty checks below then leave the cost out of
        // the description.
        String costString = "";

        if (estimate != null) {
            costString = Tools.formatMoneyAmount(estimate.getTotal());
        }

        // Parts are collected in display order and joined with ", ". For an item offer with fuel
        // level 75, an estimate and an empty remark, the text is the fuel text then the formatted
        // total, e.g. "<fuel text>, <total>".
        ArrayList<String> descList = new ArrayList<>();

        // A class booking shows only the category name and remark. An item booking shows name and
        // licence plate on two lines, plus fuel level and the item remark.
        if (offer.isClassbooked()) {
            car_title_view.setText(offer.getCategory().getName());

            if (!costString.isEmpty()) {
                descList.add(costString);
            }

            if (!offer.getCategory().getRemark().isEmpty()) {
                descList.add(offer.getCategory().getRemark());
            }

        } else {
            car_title_view.setText(offer.getItem().getName() + "\n" + offer.getItem().getLicencePlate());

            // Takes the fuel level from the offer's item first, and falls back to the map
            // element's representative item when the level is null. A null anywhere in that chain
            // yields -1, which the range check below drops.
            Integer fuelLevel = offer.getItem().getFuelLevel();

            if (fuelLevel == null && mapElement != null) {
                try {
                    fuelLevel = mapElement.getRepresentativeItem().getFuelLevel();
                } catch (NullPointerException e) {
                    fuelLevel = -1;
                }
            }

            // Only levels from 0 to 100 inclusive are shown. For example, 100 is shown, while -1
            // or 101 is left out.
            if (fuelLevel != null && fuelLevel >= 0 && fuelLevel <= 100) {
                String fuelString = MessageFormat.format(getString(R.string.x_precent_fuelled), fuelLevel);

                if (!fuelString.isEmpty()) {
                    descList.add(fuelString);
                }
            }

            if (!costString.isEmpty()) {
                descList.add(costString);
            }

            if (!offer.getItem().getRemark().isEmpty()) {
                descList.add(offer.getItem().getRemark());
            }
        }
        car_desc_view.setText(TextUtils.join(", ", descList));

        // Station mode shows city and location on two lines, and start and end as a short date
        // line followed by a short time line in the device locale.
        if (!isFreeFloating()) {
            place_title_view.setText(offer.getCity().getName() + "\n" + offer.getLocation().getName());
            place_desc_view.setText(offer.getLocation().getRemark());

            Date endDate = offer.getUntilUtc();
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
            DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
            end_value_view.setText(dateFormat.format(endDate) + "\n" + timeFormat.format(endDate));

            Date startDate = offer.getFromUtc();
            start_value_view.setText(dateFormat.format(startDate) + "\n" + timeFormat.format(startDate));
        } else {
            // Free-floating offers have no fixed end to show, so the end label, value, icon and
            // separator are hidden.
            findViewById(R.id.reservation_info_textView_end_string).setVisibility(View.GONE);
            findViewById(R.id.reservation_info_textView_end_value).setVisibility(View.GONE);
            findViewById(R.id.reservation_info_imageView_end_icon).setVisibility(View.GONE);
            findViewById(R.id.reservation_info_sep_view3).setVisibility(View.GONE);
        }

        // The map fragment is part of both layouts and is read here after setContentView.
        map = ((SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.reservation_info_map_fragment))
                .getMap();

        // The map is centred on the item's latest trip end at zoom 13 with the item icon when
        // known. Otherwise it uses the offer location at zoom 12 with the free-spot icon.
        // routeToReservation makes the same choice, so the marker and the route always point to
        // one place.
        if (offer.getItem().getLatestTripEndPosition() != null) {
            LatLng center = new LatLng(offer.getItem().getLatestTripEndPosition().getLatitude(), offer.getItem().getLatestTripEndPosition().getLongitude());
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 13));
            map.addMarker(new MarkerOptions().position(center).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mapitem)));
        } else {
            LatLng center = new LatLng(offer.getLocation().getPosition().getLatitude(), offer.getLocation().getPosition().getLongitude());
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 12));
            map.addMarker(new MarkerOptions().position(center).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_single_free)));
        }

        // With gestures and zoom controls off the map is a fixed preview. Returning true from the
        // marker listener consumes the tap, so the map's default marker handling does not run and
        // only the route is opened.
        map.getUiSettings().setAllGesturesEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                routeToReservation();
                return true;
            }
        });

        // The open/close button is hidden on this screen in both modes. The expand button is
        // hidden only in station mode.
        findViewById(R.id.reservation_info_button_open_close).setVisibility(View.GONE);

        if (!isFreeFloating()) {
            findViewById(R.id.reservation_info_button_expand).setVisibility(View.GONE);
        }

        Button bookButton = (Button) findViewById(R.id.reservation_info_button_book);

        if (isFreeFloating()) {
            // Free-floating reservations last until the offer's end time, which is shown in short
            // time format inside the button text.
            String buttonText = MessageFormat.format(getString(R.string.reserve_until), DateFormat.getTimeInstance(DateFormat.SHORT).format(offer.getUntilUtc()));
            bookButton.setText(buttonText);
        }

        addEditableView(bookButton);
        // Clearing directVCS here means a plain booking always returns to the start screen, even
        // after an earlier start-button attempt.
        bookButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                directVCS = false;
                onBookClicked();
            }
        });

        // Free-floating mode has no driver or parameter fields to load, so loading ends right
        // after the route button is wired.
        if (isFreeFloating()) {
            Button routeButton = (Button) findViewById(R.id.reservation_info_button_route);
            routeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    routeToReservation();
                }
            });
            addEditableView(routeButton);

            setLoading(false);
        } else {
            // Station mode needs the customer's drivers before the field views can be built. The
            // book button is disabled if that request fails.
            GetDrivers getDrivers = new GetDrivers(customer.getId(), new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {

                @Override
                protected void deliverResponse(ListResponse<Driver> response) {
                    // The delivered list becomes the driver choices, and building the fields also
                    // ends the loading state.
                    initializeParameterViews(response.getListData());
                }

                public void deliverError(RestResponse response) {
                    BookActivity.this.onError(response);
                    // Without the driver list no fields are built, so there is nothing to book.
                    findViewById(R.id.reservation_info_button_book).setEnabled(false);
                }
            };

            getVolleySingleton().addRequestToQueue(getDrivers, this);
        }
    }

    /**
     * Loads the offer's image into the car view at 500 by 500, with item_dummy given for both
     * fallback drawables.
     */
    private void initImage() {
        car_image_view = (ImageView) findViewById(R.id.reservation_info_imageView_car);

        getVolleySingleton().loadImage(offer, car_image_view, R.drawable.item_dummy, R.drawable.item_dummy, 500, 500);
    }

    /**
     * Opens a maps directions URL with ACTION_VIEW, using the same position choice as the marker
     * in onCreate. Any app that handles the URL can take it.
     */
    private void routeToReservation() {
        if (offer.getItem().getLatestTripEndPosition() != null) {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + offer.getItem().getLatestTripEndPosition().getLatitude() + "," + offer.getItem().getLatestTripEndPosition().getLongitude()));
            startActivity(intent);
        } else {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + offer.getLocation().getPosition().getLatitude() + "," + offer.getLocation().getPosition().getLongitude()));
            startActivity(intent);
        }
    }

    /**
     * In station mode the fields are checked first, and the method returns without posting when
     * any check fails. Values are then copied into the request data. In free-floating mode only
     * the offer id is set. The post is chained to a fetch of the new reservation.
     */
    public void onBookClicked() {
        final PostReservationData data = new PostReservationData();

        if (!isFreeFloating()) {
            // Only shown fields are reset to the normal label colour, so hidden fields keep
            // whatever colour they had.
            for (AbstractFieldView afv : fieldsHolder.getAllFields()) {
                if (afv.isShown()) {
                    afv.getLabelView().setTextColor(labelColor);
                }
            }

            // checkFields returns the failing fields in holder order. Each one's label turns red
            // and adds a line "- " plus its checkValue text, so two failures give "- A\n- B". The
            // first failure decides where the view scrolls.
            ArrayList<AbstractFieldView> checkFields = fieldsHolder.checkFields();
            if (!checkFields.isEmpty()) {
                String errorMessage = "";
                boolean first = true;
                for (AbstractFieldView afv : checkFields) {
                    afv.getLabelView().setTextColor(getResources().getColor(R.color.holo_red_light));

                    if (!first) {
                        errorMessage += "\n";
                    }

                    first = false;

                    errorMessage += "- " + afv.checkValue();
                }
                scrollView.smoothScrollTo(0, checkFields.get(0).getRow(false, true).getBottom());

                Tools.showError(this, errorMessage, true);
                return;
            }
            // Custom values are keyed by field number. If two fields share a number, the later one
            // in getAllFields wins.
            HashMap<Integer, CustomFieldValue> customFieldValues = new HashMap<Integer, CustomFieldValue>();
            for (AbstractFieldView cfv : fieldsHolder.getAllFields()) {
                if (cfv instanceof CustomFieldView) {
                    customFieldValues.put(((CustomFieldView) cfv).getCustomField().getFieldNumber(), (((CustomFieldView) cfv).getValue()));
                }
                if (cfv instanceof ParameterFieldView) {
                    ParameterFieldType type = ((ParameterFieldView) cfv).getType();
                    // Each parameter type is copied to its matching data setter, and types not
                    // listed are ignored. The insurance checkbox maps true to TripInsurance and
                    // false to NoInsurance. Its value is unboxed, so a null value would throw.
                    switch (type) {
                        case availableForRideSharing : {
                            data.setAvailableForRideSharing((Boolean) cfv.getValue());
                            break;
                        }
                        case callcenterComment : {
                            data.setCallcenterComment((String) cfv.getValue());
                            break;
                        }
                        case destination : {
                            data.setDestination((String) cfv.getValue());
                            break;
                        }
                        case driver : {
                            data.setDriver((Driver) cfv.getValue());
                            break;
                        }
                        case externalRemark : {
                            data.setExternalRemark((String) cfv.getValue());
                            break;
                        }
                        case insuranceType : {
                            data.setInsuranceType(((Boolean) cfv.getValue()).booleanValue() ? InsuranceType.TripInsurance : InsuranceType.NoInsurance);
                            break;
                        }

                    }
                }
            }
            data.setCustomFieldValues(customFieldValues);
        }

        // Loading is not cleared on success here, because a successful booking leaves the screen
        // through backToStartWithReservation or the VCS dialogs.
        setLoading(true);

        data.setOfferId(offer.getId());
        // The post delivers an int. That number is used to fetch the full reservation before the
        // screen is left, so the start screen and cache get the complete object.
        PostReservation postReservation = new PostReservation(data, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // networkResponse is null when no response was received (e.g. timeout)
                Log.e("Test", "Post: " + (error.networkResponse != null ? String.valueOf(error.networkResponse.statusCode) : String.valueOf(error)));
            }
        }) {

            @Override
            protected void deliverResponse(int response) {
                GetReservation getReservation = new GetReservation(response, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Test", "Get: " + (error.networkResponse != null ? String.valueOf(error.networkResponse.statusCode) : String.valueOf(error)));
                    }
                }) {

                    @Override
                    protected void deliverResponse(Reservation reservation) {
                    	// directVCS is read only now, after the fetch. It keeps the value last set
                    	// by the start or book button.
                    	if(!directVCS){
                            backToStartWithReservation(reservation, false);
                    	}
                    	else{
                    		showVcsDialog(reservation);
                    	}
                    }

                    public void deliverError(RestResponse response) {
                        Log.e("Test", "Get: " + response.getMessage());
                        BookActivity.this.onError(response);
                    }
                };

                BookActivity.this.getVolleySingleton().addRequestToQueue(getReservation, BookActivity.this);
            }

            public void deliverError(RestResponse response) {
                Log.e("Test", "Post: " + response.getMessage());
                BookActivity.this.onError(response);
            }
        };

        getVolleySingleton().addRequestToQueue(postReservation, this);
    }

    /**
     * Adds the reservation to the session cache and re-sorts before going back. The in-use state
     * is set after sorting, so sorting sees the state the server returned. FLAG_ACTIVITY_CLEAR_TOP
     * brings an existing StartActivity forward and clears the activities above it.
     */
    private void backToStartWithReservation(Reservation reservation, boolean started) {
        Intent intent = new Intent(this, StartActivity.class);

        Session.getInstance().getCache().getReservations().add(reservation);
        Session.getInstance().getCache().sortReservations();
        if (started) {
            reservation.setUsageState(UsageStateType.CurrentlyInUse);
        }
        intent.putExtra("reservation", reservation);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);

        useBackTransition();
    }

    /**
     * Builds the fixed parameter fields with empty or false defaults, and sets each field's
     * visibility from the provider or runtime configuration. It then adds a callcenter comment
     * field after the custom fields, but only when the offer has warnings. All of these go into a
     * new FieldViewHolder.
     */
    private void initializeParameterViews(List<Driver> drivers) {

        ArrayList<ParameterFieldView> fieldsBeforeCustomFields = new ArrayList<>();

        boolean rideSharing = false;
        String destination = "";
        String remark = "";
        boolean insurance = false;

        Driver preSelectedDriver = null;

        // Preselects the customer's main driver. If several drivers share that id the last one
        // wins, and with no match or no main driver the preselection stays null.
        if (customer.getMainDriverId() != null) {
            for (Driver driver : drivers) {
                if (driver.getId().equals(customer.getMainDriverId())) {
                    preSelectedDriver = driver;
                }
            }
        }

        ListParameterFieldView<Driver> driverField = new ListParameterFieldView<>(drivers, this, preSelectedDriver, getString(R.string.driver_desc), ParameterFieldType.driver, PrivateCache.getInstance().getRuntimeConfiguration().getReservationConfiguration().getReservationShowDriver(this), true);
        fieldsBeforeCustomFields.add(driverField);

        CheckParameterFieldView rideSharingField = new CheckParameterFieldView(this, getString(R.string.rideshare_desc), getString(R.string.rideshare_value), ParameterFieldType.availableForRideSharing, rideSharing, Session.getInstance().getProviderConfiguration().getReservationDetails().getRidesharingDestinationFieldBehaviour().isRideSharingVisible(), true);
        fieldsBeforeCustomFields.add(rideSharingField);

        // The destination field is given the ride-sharing field and its own error text, so its
        // check can depend on that checkbox.
        TextParameterFieldView destinationField = new TextParameterFieldView(this, getString(R.string.destination_desc), rideSharingField, getString(R.string.destination_error), true, ParameterFieldType.destination, destination, "", true, Session.getInstance().getProviderConfiguration().getReservationDetails().getRidesharingDestinationFieldBehaviour().isDestinationFieldVisible(), true);
        fieldsBeforeCustomFields.add(destinationField);

        TextParameterFieldView remarkField = new TextParameterFieldView(this, getString(R.string.remark_desc), null, null, false, ParameterFieldType.externalRemark, remark, "", true, PrivateCache.getInstance().getRuntimeConfiguration().getReservationConfiguration().getReservationShowRemark(this), true);
        fieldsBeforeCustomFields.add(remarkField);

        CheckParameterFieldView insuranceField = new CheckParameterFieldView(this, getString(R.string.insurance_desc), getString(R.string.insurance_value), ParameterFieldType.insuranceType, insurance, Session.getInstance().getProviderConfiguration().getReservationDetails().isInsuranceFieldVisible(), true);
        fieldsBeforeCustomFields.add(insuranceField);

        ArrayList<ParameterFieldView> fieldsAfterCustomFields = new ArrayList<>();

        // The comment field exists only when the offer has Warning check results. The summary
        // entry is removed, and each remaining result adds "\n-" plus its text. Two warnings give
        // the title followed by "\n-<first>\n-<second>".
        ArrayList<CheckResult> checkResults = offer.getCheckResultsForCheckResultType(CheckResultType.Warning);
        if (!checkResults.isEmpty()) {
            String message = getString(R.string.reservation_callcentercomment_title);

            checkResults.remove(CheckResult.summary);

            for (CheckResult cr : checkResults) {
                message += "\n-";
                message += getString(Tools.getErrorStringRessourceIdForCheckResult(cr));
            }

            TextParameterFieldView callcenterCommentField = new TextParameterFieldView(this, message, null, getString(R.string.reservation_callcentercomment_error), false, ParameterFieldType.callcenterComment, "", getString(R.string.reservation_callcentercomment_hint), false, true, true);
            fieldsAfterCustomFields.add(callcenterCommentField);
        }

        // Earlier rows are removed before the holder fills the container, so the container holds
        // only the rows the new holder adds.
        LinearLayout ll = (LinearLayout) findViewById(R.id.reservation_info_additional_fields);
        ll.removeAllViews();
        // Fields appear in this order: the built parameter fields, then the provider's custom
        // fields, then the warning comment field.
        fieldsHolder = new FieldViewHolder(fieldsBeforeCustomFields,
                Session.getInstance().getProviderConfiguration().getCustomFields(),
                fieldsAfterCustomFields, null, this, ll,
                true);

        // Taken from the car title so that labels reset after a failed check match the title's
        // normal colour.
        labelColor = car_title_view.getTextColors();

        setLoading(false);
    }

    /**
     * Adds the base class's back transition after the default back handling.
     */
    @Override
    @SuppressLint("NewApi")
    public void onBackPressed() {
        super.onBackPressed();

        useBackTransition();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = true;
        switch (item.getItemId()) {
            // The action bar's up arrow is handled exactly like the back key.
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                success = super.onOptionsItemSelected(item);
                break;
        }
        return success;
    }
    
    /**
     * Offers only the open action, and cannot be dismissed without a choice. Opening goes to the
     * waiting dialog, and the close handler does nothing because close is never offered.
     */
    public void showVcsDialog(final Reservation reservation) {
        VCSDialogFragment vcsDialogFragment = new VCSDialogFragment() {
            
            @Override
            public VscAction possibleAction() {
                return VscAction.OnlyOpen;
            }
            
            @Override
            public void onOpenClicked() {
                dismiss();
                showOpenCloseWaitingDialog(reservation, VscAction.OnlyOpen);
            }
            
            @Override
            public void onCloseClicked() {
            }
        };
        vcsDialogFragment.setCancelable(false);
        vcsDialogFragment.show(this);
    }
    
    /**
     * Both outcomes end at the start screen with the reservation marked in use. OK on the waiting
     * dialog returns at once. A stopped timer shows the trouble dialog, whose OK returns the same
     * way.
     */
    public void showOpenCloseWaitingDialog(final Reservation reservation, VscAction action) {
        Bundle bundle = new Bundle();
        // The dialog type is chosen from the action, although this class only ever passes
        // OnlyOpen. The reservation is passed along in the arguments.
        bundle.putInt("type", action.equals(VscAction.OnlyOpen) ? VCSWaitingDialogFragment.TYPE_OPEN : VCSWaitingDialogFragment.TYPE_CLOSE);
        bundle.putSerializable("reservation", reservation);
        VCSWaitingDialogFragment fragment = new VCSWaitingDialogFragment() {
            
            @Override
            public void onOkClicked(VscAction action) {
                this.dismiss();
                backToStartWithReservation(reservation, true);
            }

            @Override
            public void onTimerStopped(VscAction action) {
                this.dismiss();
                Bundle bundle = new Bundle();
                // The trouble dialog is given the same open or close type as the waiting dialog it
                // replaces.
                bundle.putInt("type", action.equals(VscAction.OnlyOpen) ? VCSTroubleDialogFragment.TYPE_OPEN : VCSTroubleDialogFragment.TYPE_CLOSE);
                VCSTroubleDialogFragment fragment = new VCSTroubleDialogFragment() {
                    
                    @Override
                    public void onOkClicked() {
                        backToStartWithReservation(reservation, true);
                    }
                };
                fragment.setArguments(bundle);
                fragment.show(BookActivity.this);
            }
        };
        fragment.setArguments(bundle);
        fragment.show(this);
    }
}
