/*
 * Shows the reservation offers for one location. It reads the offers, optional cost estimates and
 * the location from the launching intent. It then fills the header, image and a fixed map preview,
 * and lists the offers. Tapping an offer either shows why its checks failed or opens BookActivity
 * with the offer and any matching estimate. Tapping the map marker hands the coordinates to an
 * external map viewer.
 */
package com.zendavio.inversbookingapp.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zendavio.inversbookingapp.R;
import com.zendavio.inversbookingapp.adapter.OfferAdapter;
import com.zendavio.inversbookingapp.tools.Tools;
import com.zendavio.iwla.entities.EstimateResult;
import com.zendavio.iwla.entities.MapElement;
import com.zendavio.iwla.entities.ReservationOffer;
import com.zendavio.iwla.enums.CheckResult;
import com.zendavio.iwla.enums.CheckResultType;
import com.zendavio.iwla.enums.EntityType;

import java.util.ArrayList;

import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.TextView;

public class SelectionActivity extends MainActivity {

	/**
	 * Intent extra keys a caller fills before starting this screen: an ArrayList of offers, an
	 * optional EstimateResult and the location's MapElement.
	 */
	public static final String EXTRA_OFFERS = "offers";
	public static final String EXTRA_COST_ESTIMATES = "cost_estimates";
	public static final String EXTRA_MAP_ELEMENT = "map_element";

	private ArrayList<ReservationOffer> offers;
	/**
	 * May be null when no estimates were passed; every use checks for null first.
	 */
	private EstimateResult estimateResult;
	/**
	 * Must be non-null: onCreate reads its name, description, id and position without checks.
	 */
	private MapElement mapElementLocation;

	private ListView listViewOffers;
	private OfferAdapter adapter;
	private TextView placeTitleView;
	private TextView place_desc_view;
	private GoogleMap map;

	/**
	 * True means the description shows on one line; each tap on the info button flips it.
	 */
	protected boolean placeInfoSingleLined = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selection, true);

		// ------ EXTRACT DATA FROM INTENT ------
		offers = (ArrayList<ReservationOffer>) getIntent().getSerializableExtra(EXTRA_OFFERS);
		estimateResult = (EstimateResult) getIntent().getSerializableExtra(EXTRA_COST_ESTIMATES);
		mapElementLocation = (MapElement) getIntent().getSerializableExtra(EXTRA_MAP_ELEMENT);

		// TITLE
		setTitle(mapElementLocation.getName());

		// ------ ITEM CONTENT -------- //
		placeTitleView = (TextView) findViewById(R.id.selection_textView_place_title);
		placeTitleView.setText(mapElementLocation.getName() + "\n");
		place_desc_view = (TextView) findViewById(R.id.selection_textView_place_desc);
		place_desc_view.setText(mapElementLocation.getDescription());

		// LOCATION IMAGE
		ImageView ivLocation = (ImageView) findViewById(R.id.selection_imageView_location);
		getVolleySingleton().loadImage(mapElementLocation.getId(), EntityType.Location, ivLocation,
				R.drawable.location_dummy, R.drawable.location_dummy, 500, 500);

		// ------ SHOW PROGRESS -------- //
		setLoading(true);

		// ------ INFO BUTTON -------- //
		findViewById(R.id.selection_imageView_place_info).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				placeInfoSingleLined = !placeInfoSingleLined;
				place_desc_view.setSingleLine(placeInfoSingleLined);
			}
		});

		// ------ LIST VIEW OFFERS -------- //
		listViewOffers = (ListView) findViewById(android.R.id.list);
		// A tapped row sends the adapter's offer to BookActivity, plus the estimate for its
		// category when one exists, unless the offer's summary check is NotOk.
		listViewOffers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

				// build intent for BookActivity
				Intent intent = new Intent(SelectionActivity.this, BookActivity.class);
				ReservationOffer offer = adapter.getItem(position);
				intent.putExtra("offer", offer);
				if (estimateResult != null
						&& estimateResult.getEstimateForCategoryId(offer.getCategory().getId()) != null) {
					intent.putExtra("estimate", estimateResult
							.getEstimateForCategoryId(offer.getCategory().getId()));
				}

				// check given offer
				CheckResultType crType = offer.getCheckResult().get(CheckResult.summary);

				// if NotOk, show error message. else show BookActivity
				if (crType.equals(CheckResultType.NotOk)) {
					setLoading(false);
					String error = "";
					boolean newLine = false;
					ArrayList<CheckResult> crList = offer.getCheckResultsForCheckResultType(CheckResultType.NotOk);
					// Drops the summary entry so only specific failed checks produce messages;
					// with failing checks A and B the text is A's message, a line break, then B's.
					crList.remove(CheckResult.summary);
					for (CheckResult cr : crList) {
						// newLine is false only before the first message, so the text never starts
						// with a line break.
						if (newLine) {
							error += "\n";
						}
						error += getString(Tools.getErrorStringRessourceIdForCheckResult(cr));
						newLine = true;
					}

					Tools.showError(SelectionActivity.this, error, true);
				} else {
					startActivity(intent);
					useNextTransition();
				}
			}
		});

		// ------ GOOGLE MAPS - INIT -------- //
		map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.selection_map_fragment)).getMap();
		LatLng ll = new LatLng(mapElementLocation.getPosition().getLatitude(), mapElementLocation.getPosition()
				.getLongitude());
		// Zoom 12 is centred on the location, with gestures and zoom controls off so the map stays
		// a fixed preview.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, 12));
		map.getUiSettings().setAllGesturesEnabled(false);
		map.getUiSettings().setZoomControlsEnabled(false);

		// ------ GOOGLE MAPS - MARKER -------- //
		if (offers.size() == 2) {
			map.addMarker(new MarkerOptions().position(ll).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_two_free)));
		} else {
			map.addMarker(new MarkerOptions().position(ll).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_multi_free)));
		}
		map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				routeTo();
				// Returning true consumes the click, so the map's default marker behaviour does
				// not run.
				return true;
			}
		});

		// ------ PROCESS LISTVIEW ------
		onListReady();
	}

	/**
	 * Display listView-content
	 */
	private void onListReady() {
		// setup adapter
		adapter = new OfferAdapter(this, offers, estimateResult != null ? estimateResult.getEstimatesPerCategory()
				: null);
		// The adapter gets the per-category estimates, or null when none were passed; clearing
		// loading here ends the progress shown since onCreate.
		listViewOffers.setAdapter(adapter);

		// finish progress
		setLoading(false);
	}

	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		// The back transition is applied after super.onBackPressed() has started finishing the
		// activity.
		super.onBackPressed();
		useBackTransition();
	};

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The action bar's home button behaves like Back, including the back transition.
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Builds an ACTION_VIEW intent on a Google Maps URL with the location's latitude,longitude as
	 * destination, leaving routing to whichever app handles it.
	 */
	private void routeTo() {
		Intent navigation = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr="
				+ mapElementLocation.getPosition().getLatitude() + "," + mapElementLocation.getPosition().getLongitude()));
		startActivity(navigation);
	}
}
