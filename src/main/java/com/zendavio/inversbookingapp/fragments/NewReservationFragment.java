/*
 * Builds the new-reservation screen: a two-page pager holding a map and a list of map elements,
 * plus, unless the provider runs free-floating only, a sliding panel with search parameters. In
 * free-floating-only mode initialize loads booking data and then map elements itself; otherwise
 * onGetBookingDataAndCostEstimatesCompleted receives booking data and estimates and then fetches
 * map elements for the last chosen time span. Both paths end in onLoadReady, which stores the
 * elements and tells both child fragments to refresh. Tapping an element posts a reservation
 * request, fetches the offers for the returned request id and opens a booking or selection screen.
 * A time-tick receiver, registered between onStart and onStop, reruns initialize every minute.
 */
package com.zendavio.inversbookingapp.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.zendavio.inversbookingapp.R;
import com.zendavio.inversbookingapp.activities.BookActivity;
import com.zendavio.inversbookingapp.activities.MainActivity;
import com.zendavio.inversbookingapp.activities.SelectionActivity;
import com.zendavio.inversbookingapp.adapter.PlacesAutoCompleteAdapter;
import com.zendavio.inversbookingapp.tools.ArrayAdapterSearchView;
import com.zendavio.inversbookingapp.tools.PlacesQueryResult;
import com.zendavio.inversbookingapp.tools.PrivateCache;
import com.zendavio.inversbookingapp.tools.Tools;
import com.zendavio.iwla.entities.BookingData;
import com.zendavio.iwla.entities.EstimateResult;
import com.zendavio.iwla.entities.ListResponse;
import com.zendavio.iwla.entities.MapElement;
import com.zendavio.iwla.entities.ReservationOffer;
import com.zendavio.iwla.entities.ReservationRequest;
import com.zendavio.iwla.entities.RestResponse;
import com.zendavio.iwla.enums.CheckResult;
import com.zendavio.iwla.enums.CheckResultType;
import com.zendavio.iwla.enums.FreeFloatingMode;
import com.zendavio.iwla.enums.MapElementType;
import com.zendavio.iwla.requests.GetBookingData;
import com.zendavio.iwla.requests.GetMapElements;
import com.zendavio.iwla.requests.GetReservationOffers;
import com.zendavio.iwla.requests.PostReservationRequest;
import com.zendavio.iwla.session.Session;
import com.zendavio.iwla.session.VolleySingleton;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.ProgressDialog;
import org.holoeverywhere.widget.TextView;
import org.joda.time.DateTime;

public class NewReservationFragment extends WebserviceFragment {

    /**
     * Created anew in each onStart and unregistered in onStop.
     */
    BroadcastReceiver _broadcastReceiver;

    /**
     * Root view kept across onCreateView calls, so the pager, child fragments and menu are built
     * only on the first call and the same view is returned afterwards.
     */
    private android.view.View view;

    private MapFragment mapFragment;
    private MapElementListFragment mapElementListFragment;
    private ViewPager viewPager;
    private StartFragmentPagerAdapter adapter;
    private SearchParametersFragment searchParametersFragment;

    /**
     * Latest map elements; null until the first load or clear, then replaced by reference in
     * onLoadReady.
     */
    private ArrayList<MapElement> mapElements;

    private SlidingUpPanelLayout panelLayout;
    private View dragView;

    private PlacesAutoCompleteAdapter placesAutoCompleteAdapter;

    /**
     * Modal dialog shown while a reservation request runs; setLoading cancels it.
     */
    private ProgressDialog progressDialog;

    /**
     * Both click handlers read its default booking type, so it must be set before any element can
     * be clicked.
     */
    private BookingData bookingData;
    /**
     * Only onGetBookingDataAndCostEstimatesCompleted sets this, so in free-floating-only mode it
     * stays null; onMakeReservationSuccessful checks for null before reading a per-category
     * estimate.
     */
    private EstimateResult estimateResult;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Loading is flagged before anything is built; onLoadReady or an error callback clears it.
        setLoading(true);

        if (view == null) {
            // The layout follows the free-floating mode; initialize only looks up the search frame
            // and sliding panel in the other mode.
            if (Session.getInstance().getProviderConfiguration().getFreeFloatingMode() == FreeFloatingMode.FreeFloatingOnly) {
                view = inflater.inflate(R.layout.new_reservation_free, container, false);
            } else {
                view = inflater.inflate(R.layout.new_reservation, container, false);
            }


            mapFragment = new MapFragment();


            adapter = new StartFragmentPagerAdapter(getChildFragmentManager());

            viewPager = (ViewPager) view.findViewById(R.id.new_reservation_pager);
            viewPager.setAdapter(adapter);
            // With only two pages, a limit of 2 keeps both page fragments attached instead of
            // recreating them on swipes.
            viewPager.setOffscreenPageLimit(2);

            TabPageIndicator tabPageIndicator = (TabPageIndicator) view.findViewById(R.id.new_reservation_indicator);
            tabPageIndicator.setViewPager(viewPager);

            mapElementListFragment = new MapElementListFragment();
            // initialize looks up views in the inflated root, so it must run after inflation.
            initialize();
            setHasOptionsMenu(true);
        }
        return view;
    }

    /**
     * In free-floating-only mode, chains two requests: booking data first, then map elements
     * without a time window, so elements arrive only once bookingData is set. Otherwise, mounts a
     * fresh search-parameter panel, replacing any earlier one, and sets up the sliding panel; map
     * elements then wait for onGetBookingDataAndCostEstimatesCompleted.
     */
    public void initialize() {
        if (Session.getInstance().getProviderConfiguration().getFreeFloatingMode() == FreeFloatingMode.FreeFloatingOnly) {
            // The booking window runs from now to now plus the hands-on time; for example, a
            // 15-minute hands-on time at 10:00 asks for 10:00 to 10:15.
            GetBookingData getBookingData = new GetBookingData(Session.getInstance().getCache().getSelectedCustomer().getId(), new Date(), new DateTime().plusMinutes(Session.getInstance().getProviderConfiguration().getReservationParameter().getHandsOnTimeInMinutes()).toDate(), new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {

                @Override
                protected void deliverResponse(BookingData response) {
                    // Stored before map elements are requested, so clickable elements always have
                    // booking data to build a request with.
                    bookingData = response;
                    GetMapElements getMapElements = new GetMapElements(Session.getInstance().getCache().getSelectedCustomer().getId(), new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }) {

                        @Override
                        protected void deliverResponse(ListResponse<MapElement> response) {
                            onLoadReady(response.getListData());
                        }

                        @Override
                        public void deliverError(RestResponse response) {
                            // Reports the failure and clears loading, which also dismisses any
                            // progress dialog.
                            onError(response);
                            setLoading(false);
                        }

                    };
                    VolleySingleton.getInstance().addRequestToQueue(getMapElements, NewReservationFragment.this);

                }

                @Override
                public void deliverError(RestResponse response) {
                    onError(response);
                    setLoading(false);
                }
            };
            VolleySingleton.getInstance().addRequestToQueue(getBookingData, this);
        } else {
            // Runs again on every time tick, so the search panel is rebuilt each minute.
            searchParametersFragment = new SearchParametersFragment();

            FragmentManager fragmentManager = getChildFragmentManager();
            // Kept off the back stack, so pressing back does not undo the panel swap.
            fragmentManager.beginTransaction().replace(R.id.new_reservation_search_parameters_frame, searchParametersFragment).disallowAddToBackStack().commit();

            panelLayout = (SlidingUpPanelLayout) view.findViewById(R.id.new_reservation_sliding_layout);
            dragView = view.findViewById(R.id.new_reservation_search_drag_view);
            panelLayout.setDragView(dragView);
            // A transparent fade color leaves the content under the expanded panel undimmed.
            panelLayout.setCoveredFadeColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        _broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {


                String action = intent.getAction();
                // ACTION_TIME_TICK arrives once a minute, moving the free-floating booking window
                // forward or rebuilding the search panel.
                if(action.compareTo(Intent.ACTION_TIME_TICK) == 0) {
                    setLoading(true);
                    initialize();
                }
            }
        };
        // Time ticks are only delivered to receivers registered at runtime, which is why this
        // happens here rather than in a manifest.
        getActivity().registerReceiver(_broadcastReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    @Override
    public void onStop() {
        super.onStop();
        if(_broadcastReceiver != null) {
            getActivity().unregisterReceiver(_broadcastReceiver);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The place search is offered only when a non-empty Places key is configured; otherwise no
        // menu is inflated.
        String placesApiKey = PrivateCache.getInstance().getRuntimeConfiguration().getGeneralConfiguration().getPlacesApiKey(getActivity());
        if (placesApiKey != null && placesApiKey.length() > 0) {
            inflater.inflate(R.menu.start, menu);

            MenuItem item = menu.findItem(R.id.action_search);

            final ArrayAdapterSearchView searchView = (ArrayAdapterSearchView) MenuItemCompat.getActionView(item);


            // Kept in a field so onLocationChanged can hand the adapter the latest device
            // location.
            placesAutoCompleteAdapter = new PlacesAutoCompleteAdapter(getActivity(), android.R.layout.simple_list_item_1, placesApiKey);
            searchView.setAdapter(placesAutoCompleteAdapter);

            searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    final PlacesQueryResult result = placesAutoCompleteAdapter.getItem(position);

                    // The chosen suggestion's title replaces the typed text.
                    searchView.setText(result.getTitle());

                    // Resolving a suggestion to positions needs network access, so it runs in the
                    // background; onPostExecute then moves the camera on the main thread.
                    AsyncTask<String, Void, ArrayList<LatLng>> task = new AsyncTask<String, Void, ArrayList<LatLng>>() {
                        @Override
                        protected ArrayList<LatLng> doInBackground(String... params) {
                            return Tools.getPositionForQueryResult(getActivity(), result, placesApiKey);
                        }

                        @Override
                        protected void onPostExecute(ArrayList<LatLng> result) {

                            if (mapFragment.isPlayServicesAvailable()) {
                                // One position is centered at zoom 15; several are fitted into
                                // bounds, so two results show the smallest box spanning both.
                                if (result.size() == 1) {
                                    mapFragment.moveCameraToLatLngZoom(result.get(0), 15.0F);
                                } else {
                                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                    for (LatLng latLng : result) {
                                        builder.include(latLng);
                                    }
                                    mapFragment.moveCameraToLatLngBounds(builder.build());
                                }
                                // Switches to the map page so the camera move is visible.
                                viewPager.setCurrentItem(0);
                            }
                            // Focus is cleared even without Play Services, so the search box
                            // always lets go after a pick.
                            searchView.clearFocus();
                        }
                    };
                    task.execute();
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Empties the stored list in place and tells both children to clear their displays.
     */
    public void clear() {
        if (mapElements != null) {
            mapElements.clear();
        }

        mapFragment.clear();
        mapElementListFragment.clear();
    }

    /**
     * Stores the search results, then empties the element list before requesting map elements for
     * the last chosen time span. Until the reply reaches onLoadReady, getAllMapItems returns an
     * empty list.
     */
    public void onGetBookingDataAndCostEstimatesCompleted(BookingData bookingData, EstimateResult costEstimate) {
        this.bookingData = bookingData;
        this.estimateResult = costEstimate;

        if (mapElements == null) {
            this.mapElements = new ArrayList<MapElement>();
        } else {
            mapElements.clear();
        }

        GetMapElements getMapElements = new GetMapElements(Session.getInstance().getCache().getSelectedCustomer().getId(), searchParametersFragment.getLastDateTimeFrom().toDate(), searchParametersFragment.getLastDateTimeUntil().toDate(), new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            protected void deliverResponse(ListResponse<MapElement> response) {
                onLoadReady(response.getListData());
            }

            @Override
            public void deliverError(RestResponse response) {
                onError(response);
                setLoading(false);
            }

        };
        VolleySingleton.getInstance().addRequestToQueue(getMapElements, this);
    }

    /**
     * Builds a request for a location, using the last searched time span. It reads the search
     * panel, which exists only outside free-floating-only mode.
     */
    public void onLocationClicked(final MapElement mapElement) {
        // The dialog cannot be cancelled, so input stays blocked until setLoading closes it on
        // success or error.
        progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.loading));
        progressDialog.setCancelable(false);

        ReservationRequest reservationRequest = new ReservationRequest();
        reservationRequest.setCustomerId(Session.getInstance().getCache().getSelectedCustomer().getId());
        reservationRequest.setLocationId(mapElement.getId());
        reservationRequest.setCityId(mapElement.getCityId());
        reservationRequest.setFrom(searchParametersFragment.getLastDateTimeFrom().toDate());
        reservationRequest.setUntil(searchParametersFragment.getLastDateTimeUntil().toDate());
        reservationRequest.setReservationType(bookingData.getDefaultBookingType().getId());
        startReservationRequestRequest(reservationRequest, mapElement);


    }

    /**
     * The first of two steps: the server answers the posted request with a request id, which then
     * fetches the offers. The map element is carried through to the result screens.
     */
    private void startReservationRequestRequest(ReservationRequest reservationRequest, final MapElement mapElement) {
        PostReservationRequest postReservationRequest = new PostReservationRequest(reservationRequest, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            public void deliverRequestId(int id) {
                Log.e("ReservationOfferId", "" + id);
                startGetReservationOffersRequest(id, mapElement);
            }

            @Override
            public void deliverError(RestResponse response) {
                onError(response);
                setLoading(false);
            }

        };

        VolleySingleton.getInstance().addRequestToQueue(postReservationRequest, this);
    }


    /**
     * The second step: loads the offers computed for the request id and hands them, together with
     * the clicked element, to onMakeReservationSuccessful.
     */
    public void startGetReservationOffersRequest(int requestId, final MapElement mapElement) {
        GetReservationOffers getReservationOffers = new GetReservationOffers(requestId, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            protected void deliverResponse(ListResponse<ReservationOffer> response) {
                onMakeReservationSuccessful(response.getListData(), mapElement);
            }

            @Override
            public void deliverError(RestResponse response) {
                onError(response);
                setLoading(false);
            }

        };
        VolleySingleton.getInstance().addRequestToQueue(getReservationOffers, this);
    }


    /**
     * Items are booked by item id; elements of any other type are treated as locations.
     */
    public void onMapElementClicked(MapElement element) {
        if (element.getType() == MapElementType.Item) {
           onItemClicked(element);
        } else {
            onLocationClicked(element);
        }
    }

    /**
     * Like onLocationClicked but sends an item id, and adds the time span only outside
     * free-floating-only mode, where a search panel exists.
     */
    public void onItemClicked(final MapElement mapElement) {
        progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.loading));
        progressDialog.setCancelable(false);

        ReservationRequest reservationRequest = new ReservationRequest();
        reservationRequest.setCustomerId(Session.getInstance().getCache().getSelectedCustomer().getId());
        reservationRequest.setItemId(mapElement.getId());
        reservationRequest.setCityId(mapElement.getCityId());
        if (!Session.getInstance().getProviderConfiguration().getFreeFloatingMode().equals(FreeFloatingMode.FreeFloatingOnly)) {
            reservationRequest.setFrom(searchParametersFragment.getLastDateTimeFrom().toDate());
            reservationRequest.setUntil(searchParametersFragment.getLastDateTimeUntil().toDate());
        }
        reservationRequest.setReservationType(bookingData.getDefaultBookingType().getId());
        startReservationRequestRequest(reservationRequest, mapElement);

    }

    /**
     * Proceeds if at least one offer's summary is not NotOk. For example, offers [NotOk, Ok] open
     * SelectionActivity with both offers. If every offer is NotOk, the failing checks of the first
     * offer are shown instead; no offer at all shows that no car was found.
     */
    public void onMakeReservationSuccessful(ArrayList<ReservationOffer> reservationOffers, MapElement mapElement) {
        boolean allNotOk = true;
        Iterator<ReservationOffer> it = reservationOffers.iterator();
        while (it.hasNext()) {
            ReservationOffer reservationOffer = it.next();
            // One offer whose summary is not NotOk is enough to proceed, so the loop stops at the
            // first such offer.
            if (!reservationOffer.getCheckResult().get(CheckResult.summary).equals(CheckResultType.NotOk)) {
                allNotOk = false;
                break;
            }
        }
        if (!allNotOk) {
            // A single offer goes straight to booking with the estimate for its category; several
            // go to a selection screen with the whole estimate result.
            if (reservationOffers.size() == 1) {
                Intent intent = new Intent(getActivity(), BookActivity.class);
                ReservationOffer reservationOffer = reservationOffers.get(0);
                intent.putExtra("offer", reservationOffer);
                if (estimateResult != null) {
                    intent.putExtra("estimate", estimateResult.getEstimateForCategoryId(reservationOffer.getCategory().getId()));
                }
                intent.putExtra("map_element", mapElement);
                startActivity(intent);
                ((MainActivity) getActivity()).useNextTransition();
            } else {
                Intent intent = new Intent(getActivity(), SelectionActivity.class);
                intent.putExtra("offers", reservationOffers);
                intent.putExtra("map_element", mapElement);
                intent.putExtra("cost_estimates", estimateResult);
                startActivity(intent);
                ((MainActivity) getActivity()).useNextTransition();
            }
            setLoading(false);
        } else if (reservationOffers.isEmpty()) {
            setLoading(false);
            Tools.showError(getActivity(), getString(R.string.error_message_no_item_found), true);
        } else {
            setLoading(false);
            ReservationOffer reservationOffer = reservationOffers.get(0);
            String message = "";
            boolean newLine = false;
            // Only the first offer's failing checks are listed. The summary is dropped because it
            // is NotOk here anyway and carries no specific reason.
            ArrayList<CheckResult> checkResults = reservationOffer.getCheckResultsForCheckResultType(CheckResultType.NotOk);
            checkResults.remove(CheckResult.summary);
            Iterator<CheckResult> checkResultIterator = checkResults.iterator();
            while (checkResultIterator.hasNext()) {
                CheckResult cr = checkResultIterator.next();
                // Separators go only between messages, so failing checks A and B give "A\nB" with
                // no leading break.
                if (newLine) {
                    message += "\n";
                }
                message += getString(Tools.getErrorStringRessourceIdForCheckResult(cr));
                newLine = true;
            }
            Tools.showError(getActivity(), message, true);
        }
    }

    @Override
    public void setLoading(boolean isLoading) {
        // Every path that clears loading, success or error, also closes the reservation progress
        // dialog.
        super.setLoading(isLoading);
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

    /**
     * Null before the first load or clear; otherwise the list from the last reply.
     */
    public ArrayList<MapElement> getAllMapItems() {
        return mapElements;
    }

    /**
     * Does nothing without Play Services; otherwise centers the map on the element and shows the
     * map page.
     */
    public void changeToMapOnMarker(MapElement mapElement) {
        if (mapFragment.isPlayServicesAvailable()) {
            mapFragment.moveCameraToMapElement(mapElement);
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * Null in free-floating-only mode, where initialize never looks up the panel.
     */
    public SlidingUpPanelLayout getPanelLayout() {
        return panelLayout;
    }


    public void onLoadReady(ArrayList<MapElement> mapElements) {
        // Stored before the children are notified of the new data.
        this.mapElements = mapElements;
        if (Session.getInstance().getProviderConfiguration().getFreeFloatingMode() == FreeFloatingMode.FreeFloatingOnly) {
            mapFragment.onDataLoaded();
            mapElementListFragment.onDataLoaded();
            setLoading(false);
        } else {
            mapFragment.onDataLoaded();
            mapElementListFragment.onDataLoaded();

            // Collapses the search panel so the results show, and writes the searched time span
            // into the drag bar.
            panelLayout.collapsePane();

            TextView textView = (TextView) dragView.findViewById(R.id.new_reservation_search_textView_times);
            textView.setText(Tools.createTimeSpanString(searchParametersFragment.getDateTimeFrom().toCalendar(Locale.getDefault()), searchParametersFragment.getDateTimeUntil().toCalendar(Locale.getDefault()), true, true, getActivity()));
            textView.setVisibility(View.VISIBLE);

            setLoading(false);
        }
    }

    public void onLocationChanged(Location location) {
        // The adapter exists only once the search menu was created with a Places key.
        if (placesAutoCompleteAdapter != null) {
            placesAutoCompleteAdapter.setLocation(location);
        }
        mapElementListFragment.onLocationChanged(location);
    }

    public BookingData getBookingData() {
        return bookingData;
    }

    public EstimateResult getEstimateResult() {
        return estimateResult;
    }

    /**
     * Serves the map as page 0 and the list as page 1; since getCount is 2, getItem is only asked
     * for these two positions.
     */
    public class StartFragmentPagerAdapter extends FragmentPagerAdapter {
        public StartFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return mapFragment;
            } else if (position == 1) {
                return mapElementListFragment;
            }
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public String getPageTitle(int position) {
            // Any position other than 0 gets the list title.
            return position == 0 ? getString(R.string.map) : getString(R.string.list);
        }
    }

}
