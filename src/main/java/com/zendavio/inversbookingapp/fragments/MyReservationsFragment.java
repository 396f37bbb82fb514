/*
 * Shows the reservations held in the session cache in a list with sticky headers, and loads more
 * from the API in pages of 15 as the user scrolls near the end. Each page that arrives is added
 * both to the session cache and to the adapter, so onResume can rebuild the list from the cache
 * alone. The loading flag of EndlessScrollListener allows one request at a time, and the request's
 * response and error callbacks clear it. Tapping a reservation opens the drive screen if it is
 * currently in use, otherwise the information screen. The host activity must be a MainActivity.
 */
package com.zendavio.inversbookingapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zendavio.inversbookingapp.R;
import com.zendavio.inversbookingapp.activities.DriveActivity;
import com.zendavio.inversbookingapp.activities.InformationActivity;
import com.zendavio.inversbookingapp.activities.MainActivity;
import com.zendavio.inversbookingapp.adapter.ReservationListAdapter;
import com.zendavio.iwla.entities.ListResponse;
import com.zendavio.iwla.entities.Reservation;
import com.zendavio.iwla.entities.RestResponse;
import com.zendavio.iwla.enums.UsageStateType;
import com.zendavio.iwla.requests.GetReservations;
import com.zendavio.iwla.session.Session;
import com.zendavio.iwla.session.VolleySingleton;

import org.holoeverywhere.LayoutInflater;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Fragment to show a list of the apps reservations
 */
public class MyReservationsFragment extends WebserviceFragment {

    private StickyListHeadersListView listView;
    private ReservationListAdapter listAdapter;
    private EndlessScrollListener scrollListener;

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.my_reservations, container, false);
        listView = (StickyListHeadersListView) view.findViewById(R.id.my_reservations_listView);
        // The listener is kept in a field because the request callbacks reset its loading flag. It
        // starts here with a threshold of 3; clear() puts in a new listener with 5.
        listView.setOnScrollListener(scrollListener = new EndlessScrollListener(3));

        listAdapter = new ReservationListAdapter(getActivity(), -1);
        listAdapter.addAll(Session.getInstance().getCache().getReservations());
        listView.setAdapter(listAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openReservationInfo(position);
            }
        });

        return view;
    }

    /**
     * Open activity to show the reservation state and handle reservation states
     * @param reservationPosition The reservations position in the list
     */
    public void openReservationInfo(int reservationPosition) {
        Reservation res = listAdapter.getItem(reservationPosition);

        Intent i;
        // Only a reservation in use goes to DriveActivity; every other usage state opens
        // InformationActivity. Both get the reservation as the "reservation" extra.
        if (res.getUsageState().equals(UsageStateType.CurrentlyInUse)){
            i = new Intent(getActivity(), DriveActivity.class);
            i.putExtra("reservation", res);
        }
        else {
            i = new Intent(getActivity(), InformationActivity.class);
            i.putExtra("reservation", res);
        }
        startActivity(i);
        ((MainActivity)getActivity()).useNextTransition();
    }

    /**
     * The loading indicator belongs to the host activity, so this cast throws if the fragment is
     * hosted by anything other than MainActivity.
     */
    @Override
    public void setLoading(boolean loading) {
        ((MainActivity)getActivity()).setLoading(loading);
    }

    private class EndlessScrollListener implements AbsListView.OnScrollListener {

        /**
         * visibleThreshold is the number of rows before the end that triggers the next load.
         * previousTotal is the item count when loading was last cleared by the list growing.
         */
        private int visibleThreshold = 5;
        private int previousTotal = 0;
        private boolean loading = true;

        public EndlessScrollListener(int visibleThreshold) {
            this.visibleThreshold = visibleThreshold;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // The flag clears once the list has grown past the count seen at the last request,
            // i.e. after a page has arrived, or when the request failed. This allows one request
            // per page.
            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }
            // Example with threshold 3: for 30 items, 10 visible and the first visible at 17, 30 -
            // 10 = 20 <= 17 + 3 = 20, so the next page is requested starting at 30.
            if (!loading && (totalItemCount - visibleItemCount)<=(firstVisibleItem + visibleThreshold)) {
                setLoading(true);
                // The current item count is used as the start offset, so the new page begins right
                // after the last loaded row.
                startGetReservationsTask(totalItemCount);

                // Setting the flag stops later scroll events from sending the same request again
                // until the list grows or the request fails.
                loading = true;
            }
        }


        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }
    }

    public void clear(){
        listAdapter.clear();
        // A new listener starts over with previousTotal 0 and loading true, forgetting the page
        // counts of the cleared list.
        listView.setOnScrollListener(scrollListener = new EndlessScrollListener(5));
    }

    @Override
    public void onResume() {
        // The list is rebuilt from the cache on resume, so it also shows pages that were cached
        // while the fragment was not visible.
        listAdapter.clear();
        listAdapter.addAll(Session.getInstance().getCache().getReservations());
        super.onResume();
    }

    /**
     * Method to load more reservations from the API
     * @param startAt Start position in the complete list of reservations
     */
    public void startGetReservationsTask(int startAt) {
        setLoading(true);

        GetReservations getReservations;
        // With a selected customer, the request is limited to that customer's id; otherwise the
        // overload without an id is used. The page size is 15 in both cases.
        if (Session.getInstance().getCache().getSelectedCustomer() != null){
            getReservations = new GetReservations(Session.getInstance().getCache().getSelectedCustomer().getId(), 15, startAt, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Both error paths switch the loading indicator off and let the next scroll
                    // ask for the page again; API errors are also passed to onError.
                    setLoading(false);
                    scrollListener.loading = false;
                }
            }) {
                @Override
                protected void deliverResponse(ListResponse<Reservation> response) {
                    // Adding to the cache as well as the adapter keeps the pages loaded so far for
                    // the next time onResume rebuilds the list.
                    Session.getInstance().getCache().getReservations().addAll(response.getListData());
                    listAdapter.addAll(response.getListData());
                    MyReservationsFragment.this.setLoading(false);
                }

                @Override
                public void deliverError(RestResponse response) {
                    MyReservationsFragment.this.onError(response);
                    MyReservationsFragment.this.setLoading(false);
                    scrollListener.loading = false;
                }
            };
        }
        else{
            // This branch uses the same callbacks as the customer branch; only the request has no
            // customer id.
            getReservations = new GetReservations(15, startAt, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    setLoading(false);
                    scrollListener.loading = false;
                }
            }) {
                @Override
                protected void deliverResponse(ListResponse<Reservation> response) {
                    Session.getInstance().getCache().getReservations().addAll(response.getListData());
                    listAdapter.addAll(response.getListData());
                    MyReservationsFragment.this.setLoading(false);
                }

                @Override
                public void deliverError(RestResponse response) {
                    MyReservationsFragment.this.onError(response);
                    MyReservationsFragment.this.setLoading(false);
                    scrollListener.loading = false;
                }
            };
        }


        // Add request to queue
        VolleySingleton.getInstance().addRequestToQueue(getReservations, this);
    }
}
