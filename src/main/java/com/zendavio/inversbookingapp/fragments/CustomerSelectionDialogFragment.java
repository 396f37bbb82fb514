/*
 * Builds a dialog with a query field above a customer list, and refills the list from the server
 * whenever the query text changes, starting with an empty query when the view is created. Each
 * load first cancels every request this fragment has queued, so only the newest query's reply
 * reaches the adapter, which is cleared and refilled on delivery. Tapping a row hands that
 * customer to onCustomerSelected, which subclasses implement. Server errors are passed to onError.
 */
package com.zendavio.inversbookingapp.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zendavio.inversbookingapp.R;
import com.zendavio.iwla.entities.Customer;
import com.zendavio.iwla.entities.ListResponse;
import com.zendavio.iwla.entities.RestResponse;
import com.zendavio.iwla.requests.GetCustomers;
import com.zendavio.iwla.session.VolleySingleton;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.ArrayAdapter;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.ListView;

/**
 * Lets the user search the customers of the profile, which may be more than the profile lists, and
 * pick one.
 */
public abstract class CustomerSelectionDialogFragment extends StyledDialogFragment {

	/**
	 * This is passed as the limit of every GetCustomers request that loadCustomers builds.
	 */
	private static final int LIMIT = 20;

	/**
	 * Created in onCreateView and shared by the list, the click listener and each request's
	 * delivery, so loadCustomers must not run before the view exists.
	 */
	private ArrayAdapter<Customer> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setTitle(R.string.customer_selection_title);
		View view = inflater.inflate(R.layout.customer_selection);

		// Rows use the platform one-line layout, and getView overwrites the text with getName, so
		// rows never depend on Customer.toString.
		adapter = new ArrayAdapter<Customer>(getActivity(), android.R.layout.simple_list_item_1) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				((android.widget.TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).getName());
				return row;
			}
		};
		ListView list = (ListView) view.findViewById(R.id.customer_selection_listView);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// position indexes the adapter directly, because no header rows are added to this
				// list.
				onCustomerSelected(adapter.getItem(position));
			}
		});

		EditText query = (EditText) view.findViewById(R.id.customer_selection_editTextQuery);
		query.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// This runs on every keystroke. Each call cancels the one before, so fast typing
				// starts many requests but only the last one delivers.
				loadCustomers(s.toString());
			}
		});
		// The initial fill uses an empty query, before the user types anything.
		loadCustomers("");
		return view;
	}

	private void loadCustomers(String query) {
		// Requests are tagged with this fragment when queued, so this drops any earlier query
		// still in flight before the new one starts.
		VolleySingleton.getInstance().cancelRequests(this);
		GetCustomers request = new GetCustomers(query, LIMIT, 0, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}) {
			@Override
			protected void deliverResponse(ListResponse<Customer> response) {
				// The list is cleared before adding, so it shows only this reply's customers
				// rather than a merge with the previous query's results.
				adapter.clear();
				adapter.addAll(response.getListData());
			}

			@Override
			public void deliverError(RestResponse response) {
				onError(response);
			}
		};
		VolleySingleton.getInstance().addRequestToQueue(request, this);
	}

	public abstract void onCustomerSelected(Customer customer);
}
