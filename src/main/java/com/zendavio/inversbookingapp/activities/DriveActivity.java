/*
 * Shows an ongoing trip for one reservation, which arrives as an intent extra, on a map, and leads
 * the user through ending it. The layout, and which views and buttons exist, depend on whether the
 * provider runs free-floating only. The map shows the reservation's location marker, its geo fence
 * polygon, and optional layers from a raw XML definition whose GeoJSON is taken from a cache or
 * downloaded in the background. Ending a trip runs a chain: optional end-of-trip question dialogs,
 * then a close-only VCS dialog, then a waiting dialog, and finally InformationActivity. A
 * minute-tick receiver, registered in onStart and unregistered in onStop, keeps the time text
 * current.
 */
package com.zendavio.inversbookingapp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.zendavio.inversbookingapp.R;
import com.zendavio.inversbookingapp.fragments.ExtendDialogFragment;
import com.zendavio.inversbookingapp.fragments.QuestionDialogFragment;
import com.zendavio.inversbookingapp.fragments.VCSDialogFragment;
import com.zendavio.inversbookingapp.fragments.VCSTroubleDialogFragment;
import com.zendavio.inversbookingapp.fragments.VCSWaitingDialogFragment;
import com.zendavio.inversbookingapp.geojson.Layer;
import com.zendavio.inversbookingapp.geojson.LayersXmlParser;
import com.zendavio.inversbookingapp.interfaces.MapUser;
import com.zendavio.inversbookingapp.tools.MyClusterOptionsProvider;
import com.zendavio.inversbookingapp.tools.PrivateCache;
import com.zendavio.inversbookingapp.tools.Tools;
import com.zendavio.iwla.entities.ListResponse;
import com.zendavio.iwla.entities.QuestionAnswer;
import com.zendavio.iwla.entities.QuestionDefinition;
import com.zendavio.iwla.entities.Reservation;
import com.zendavio.iwla.entities.RestResponse;
import com.zendavio.iwla.enums.FreeFloatingMode;
import com.zendavio.iwla.enums.QuestionAskTime;
import com.zendavio.iwla.enums.UsageStateType;
import com.zendavio.iwla.enums.VscAction;
import com.zendavio.iwla.geojson.Feature;
import com.zendavio.iwla.geojson.FeatureCollection;
import com.zendavio.iwla.geojson.Geometry;
import com.zendavio.iwla.geojson.GeometryType;
import com.zendavio.iwla.requests.GetGeoFences;
import com.zendavio.iwla.requests.GetQuestionDefinitions;
import com.zendavio.iwla.requests.GetReservation;
import com.zendavio.iwla.requests.PostQuestionAnswer;
import com.zendavio.iwla.session.Session;
import com.zendavio.iwla.session.VolleySingleton;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.TextView;

import pl.mg6.android.maps.extensions.ClusteringSettings;
import pl.mg6.android.maps.extensions.GoogleMap;
import pl.mg6.android.maps.extensions.Marker;
import pl.mg6.android.maps.extensions.MarkerOptions;
import pl.mg6.android.maps.extensions.Polygon;
import pl.mg6.android.maps.extensions.PolygonOptions;
import pl.mg6.android.maps.extensions.SupportMapFragment;

public class DriveActivity extends MainActivity implements GoogleMap.OnInfoWindowClickListener,
		GoogleMap.InfoWindowAdapter, GoogleMap.OnMarkerClickListener, MapUser {

	/**
	 * Intent extra key. onCreate reads the reservation under it, and the same key passes the
	 * reservation to the extend and waiting dialogs and to InformationActivity.
	 */
	public static final String RESERVATION = "reservation";

	/**
	 * Null until isFreeFloating first runs. After that it holds the mode for the rest of the
	 * activity's life.
	 */
	private Boolean freeFloating = null;

	private Reservation reservation;

	// View elements
	private TextView endValueView;
	/**
	 * Bound only in free-floating mode, while endValueView and placeTitleView are bound only in
	 * normal mode. updateTimeText and loadData branch on the same flag, so they only touch views
	 * that were bound.
	 */
	private TextView startValueView;
	private TextView placeTitleView;
	private Button endTripButton;
	private Button expandButton;
	private Button navigateToLocationButton;

	/**
	 * Collects answers across the whole question chain. showOpenCloseWaitingDialog posts them all.
	 * Answers that are equal under QuestionAnswer's equals are kept once.
	 */
	private HashSet<QuestionAnswer> answers = new HashSet<>();
	/**
	 * Filled from the cache in onEndClicked. showQuestionDialog indexes into it by position.
	 */
	private ArrayList<QuestionDefinition> questions;
	/**
	 * Menu source for the layer submenu. It stays an empty list if parsing throws, so
	 * onPrepareOptionsMenu can still call size().
	 */
	private ArrayList<Layer> layerList;
	/**
	 * Ids of the layers that should be on the map. It starts with the layers marked default-active
	 * in drive and changes when the user toggles menu items.
	 */
	private ArrayList<Integer> activeLayers = new ArrayList<>();

	/**
	 * Layers keyed by id, used by onResume to resolve activeLayers and exposed through getLayers.
	 */
	private SparseArray<Layer> layers;

	// Set once onResume has drawn the active layers. The map keeps them while the activity lives.
	private boolean layersDrawn;

	private GoogleMap map;

	private ClusteringSettings clusteringSettings;

	/**
	 * Only FreeFloatingOnly counts as free-floating; every other mode gives false. The result is
	 * computed once and then cached.
	 */
	private boolean isFreeFloating() {
		if (freeFloating == null) {
			freeFloating = Session.getInstance().getProviderConfiguration().getFreeFloatingMode() == FreeFloatingMode.FreeFloatingOnly;
		}
		return freeFloating;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Later code dereferences the reservation without a null check, so callers must put it
		// under RESERVATION.
		reservation = (Reservation) getIntent().getSerializableExtra(RESERVATION);

		if (!isFreeFloating()) {
			// Set the view for normal current drives
			setContentView(R.layout.drive, true);
			endValueView = (TextView) findViewById(R.id.drive_textView_end_value);
			placeTitleView = (TextView) findViewById(R.id.drive_textView_place_title);
		} else {
			// Set the view for freefloating current drives
			setContentView(R.layout.drive_free, true);
			startValueView = (TextView) findViewById(R.id.drive_textView_start_value);
		}

		// This order matters. The buttons and the map fragment are looked up in the layout set
		// just above, and loadData writes into the text views bound there.
		initializeButtons();
		initializeMap();
		loadData();

		// parsing the layer definition xml
		layerList = new ArrayList<>();
		try {
			layerList = LayersXmlParser.parse(getResources().openRawResource(R.raw.layers));
			layers = new SparseArray<>();
			for (Layer l : layerList) {
				layers.put(l.getId(), l);
				if (l.isDefaultActiveInDrive()) {
					activeLayers.add(l.getId());
				}
			}
		} catch (Exception e) {
			// Parsing can fail after some ids were already added to activeLayers. onResume skips
			// those because layers.get returns null for them.
			layers = new SparseArray<>();
		}
	}

	/**
	 * Initializes the google map for the current usage: start position, marker of the reservation's location,
	 * clustering and the geo fence of the location.
	 */
	private void initializeMap() {
		// Called from onCreate and from every onResume. The null check makes the setup run once,
		// but if getExtendedMap returned null it is tried again on the next resume.
		if (map == null) {
			SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(
					R.id.drive_map_fragment);
			map = fragment.getExtendedMap();

			if (map != null) {
				map.setMyLocationEnabled(true);
				map.setInfoWindowAdapter(this);
				map.setOnInfoWindowClickListener(this);
				map.setMyLocationEnabled(true);
				map.setOnMarkerClickListener(this);
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(PrivateCache.getInstance().getRuntimeConfiguration()
						.getMapConfiguration().getMapStartLatLngCenter(this), getResources().getInteger(R.integer.map_start_zoom)));

				// first, center at users location
				map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
					@Override
					public void onMyLocationChange(Location location) {
						map.setOnMyLocationChangeListener(null);
						map.animateCamera(CameraUpdateFactory.newLatLngZoom(
								new LatLng(location.getLatitude(), location.getLongitude()), 14));
					}
				});

				// The marker carries the Location as its data, which selects the second branch of
				// getInfoContents.
				if (!isFreeFloating()) {
					// add location as marker
					com.zendavio.iwla.entities.Location location = reservation.getLocation();
					map.addMarker(new MarkerOptions()
							.data(location)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_action_map_location))

							.position(
									new LatLng(location.getPosition().getLatitude(), location.getPosition().getLongitude())));
				}

				// Clustering
				clusteringSettings = new ClusteringSettings();
				clusteringSettings.clusterOptionsProvider(new MyClusterOptionsProvider(this));
				map.setClustering(clusteringSettings);

				// The fence is cached per location id. On a miss it is fetched, and failures are
				// ignored, so the map then shows no fence.
				if (PrivateCache.getInstance().containsGeoFence(reservation.getLocation().getId())) {
					addGeoFenceToMap();
				} else {
					// load the geo fence
					GetGeoFences request = new GetGeoFences(String.valueOf(reservation.getLocation().getId()),
							new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError volleyError) {}
							}) {
						@Override
						protected void deliverResponse(ListResponse<FeatureCollection> response) {
							// Each returned collection is cached under the location id of its
							// first feature. Afterwards addGeoFenceToMap draws only the
							// reservation's own location, and only if it was among the results.
							for (FeatureCollection fc : response.getListData()) {
								PrivateCache.getInstance().addGeoFence(
										fc.getFeatures().get(0).getProperties().getLocationId(),
										fc);
							}

							addGeoFenceToMap();
						}

						@Override
						public void deliverError(RestResponse response) {}
					};

					VolleySingleton.getInstance().addRequestToQueue(request, this);

				}
			}
		}
	}

	/**
	 * Draws only the first feature of the cached collection: its outer ring plus its inner rings
	 * as holes. The polygon's data is the location id. If nothing is cached for the reservation's
	 * location, nothing is drawn.
	 */
	public void addGeoFenceToMap() {
		FeatureCollection fc = PrivateCache.getInstance().getGeoFence(reservation.getLocation().getId());

		if (fc != null) {
			Feature f = fc.getFeatures().get(0);
			ArrayList<LatLng> polygonPoints = f.getGeometry().getPolygonOuterPoints();
			PolygonOptions po = new PolygonOptions().addAll(polygonPoints).strokeColor(
					PrivateCache.getInstance().getRuntimeConfiguration().getMapConfiguration()
					.getGeoFenceStrokeColor(this)).strokeWidth(4).fillColor(
							PrivateCache.getInstance().getRuntimeConfiguration().getMapConfiguration()
							.getGeoFenceFillColor(this))
							.data(reservation.getLocation().getId());
			for (ArrayList<LatLng> hole : f.getGeometry().getPolygonInnerPoints()) {
				// An empty inner ring would be an invalid hole, so it is skipped.
				if (!hole.isEmpty()) {
					po.addHole(hole);
				}
			}

			map.addPolygon(po);
		}
	}

	/**
	 * Initializes the buttons on this view and registers the receiver updating the time.
	 */
	private void initializeButtons() {

		// The expand and navigate buttons exist only in the normal layout. Binding them in
		// free-floating mode would hit ids missing from drive_free.
		if (!isFreeFloating()) {
			// Bind listeners and options for the "expand" button
			expandButton = (Button) findViewById(R.id.drive_button_expand);
			expandButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Bundle bundle = new Bundle();
					bundle.putSerializable(RESERVATION, reservation);
					ExtendDialogFragment extendFragment = new ExtendDialogFragment() {
						@Override
						public void onExtendSuccessful() {
							// After a successful extension the reservation is fetched again, so
							// the end time shown by loadData reflects the new end.
							dismiss();

							startGetReservationsByIdTask();
						}
					};
					extendFragment.setArguments(bundle);
					extendFragment.show(DriveActivity.this);
				}
			});
			addEditableView(expandButton);

			// Bind listeners and options for the "navigate" button
			navigateToLocationButton = (Button) findViewById(R.id.drive_button_navigate_to_location);
			navigateToLocationButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Opens a maps URL with the location as destination, for example
					// daddr=52.5,13.4. The system picks the app that handles it.
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
							Uri.parse("http://maps.google.com/maps?daddr="
									+ reservation.getLocation().getPosition().getLatitude() + ","
									+ reservation.getLocation().getPosition().getLongitude()));
					startActivity(intent);
				}
			});
			addEditableView(navigateToLocationButton);
		}

		// Bind listeners and options for the "end" button
		endTripButton = (Button) findViewById(R.id.drive_button_end_trip);
		endTripButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				onEndClicked();
			}
		});

		// init broadcast receiver for updating the time
		_broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				if (intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0) {
					updateTimeText();
				}
			}
		};

	}

	BroadcastReceiver _broadcastReceiver;

	// EVENT ACTIONS
	protected void onEndClicked() {

		// The definitions come from the cache that loadData fills. If that request has not
		// finished or failed, this is null and the flow goes straight to the VCS dialog.
		questions = PrivateCache.getInstance().getQuestionDefinitions(reservation.getId(),
				QuestionAskTime.AfterEndOfTrip);

		if (questions == null || questions.isEmpty()) {
			showVCSFragment();
		} else {
			showQuestionDialog(0);
		}
	}

	/**
	 * Shows question i. Answering it opens question i+1, or the VCS dialog after the last one.
	 * With three questions the dialogs are for indices 0, 1 and 2, and the answer at 2 (equal to
	 * size - 1) leads to VCS.
	 */
	private void showQuestionDialog(final int i) {

		QuestionDialogFragment frag = new QuestionDialogFragment() {
			@Override
			public void onQuestionAnswered(QuestionAnswer answer) {
				this.dismiss();

				answers.add(answer);
				if (i == questions.size() - 1) {
					// last question was answered
					showVCSFragment();
				} else {
					showQuestionDialog(i + 1);
				}
			}
		};
		Bundle bundle = new Bundle();
		bundle.putSerializable(QuestionDialogFragment.QUESTION_DEFINITION, questions.get(i));
		bundle.putSerializable(QuestionDialogFragment.RESERVATION_ID, reservation.getId());
		frag.setArguments(bundle);

		frag.show(DriveActivity.this);

	}

	private void showVCSFragment() {

		// Only closing is offered: possibleAction reports OnlyClose, the open callback does
		// nothing, and close moves on to the waiting dialog.
		VCSDialogFragment frag = new VCSDialogFragment() {
			@Override
			public void onOpenClicked() {}

			@Override
			public void onCloseClicked() {
				this.dismiss();
				showOpenCloseWaitingDialog(VscAction.OnlyClose);
			}

			@Override
			public VscAction possibleAction() {
				return VscAction.OnlyClose;
			}
		};
		frag.show(DriveActivity.this);

	}

	public void showOpenCloseWaitingDialog(final VscAction action) {

		// Each collected answer is posted as its own request before the waiting dialog appears.
		// Responses and errors are ignored, so a failed post does not stop the flow.
		for (QuestionAnswer a : answers) {
			PostQuestionAnswer request = new PostQuestionAnswer(a, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError e) {}
			}) {
				@Override
				protected void deliverResponse(String response) {}

				@Override
				public void deliverError(RestResponse response) {}
			};
			getVolleySingleton().addRequestToQueue(request, DriveActivity.this);
		}

		Bundle bundle = new Bundle();
		// OnlyOpen maps to TYPE_OPEN and every other action to TYPE_CLOSE. From showVCSFragment
		// this is always OnlyClose, giving TYPE_CLOSE.
		bundle.putInt("type", action.equals(VscAction.OnlyOpen) ? VCSWaitingDialogFragment.TYPE_OPEN : VCSWaitingDialogFragment.TYPE_CLOSE);
		bundle.putSerializable(RESERVATION, reservation);
		VCSWaitingDialogFragment frag = new VCSWaitingDialogFragment() {
			public void onOkClicked(VscAction type) {
				// End current reservation
				reservation.setUsageState(UsageStateType.CurrentlyNotUsedButHasAlreadyBeenUsedBefore);
				startInformationActivity();
				this.dismiss();
			}

			@Override
			public void onTimerStopped(VscAction type) {
				// When the waiting timer stops, a trouble dialog replaces it. Its OK ends the
				// reservation the same way as a successful close.
				this.dismiss();
				// Shows up a dialog for trying the VCS later again
				Bundle troubleBundle = new Bundle();
				troubleBundle.putInt("type", type.equals(VscAction.OnlyOpen) ? VCSTroubleDialogFragment.TYPE_OPEN : VCSTroubleDialogFragment.TYPE_CLOSE);
				VCSTroubleDialogFragment VCSTroubleFrag = new VCSTroubleDialogFragment() {
					public void onOkClicked() {
						// End current reservation
						reservation.setUsageState(UsageStateType.CurrentlyNotUsedButHasAlreadyBeenUsedBefore);
						startInformationActivity();
						this.dismiss();
					}
				};
				VCSTroubleFrag.setArguments(troubleBundle);
				VCSTroubleFrag.show(DriveActivity.this);
			}

		};
		frag.setArguments(bundle);
		frag.show(DriveActivity.this);

	}

	/**
	 * Hands the updated reservation and a reload flag to InformationActivity, then finishes, so
	 * this drive screen is not returned to with Back.
	 */
	public void startInformationActivity() {
		Intent i = new Intent(DriveActivity.this, InformationActivity.class);
		i.putExtra(RESERVATION, reservation);
		i.putExtra("reload", true);
		startActivity(i);
		useBackTransition();
		finish();
	}

	/**
	 * Reloads the reservation and refreshes the displayed data.
	 */
	public void startGetReservationsByIdTask() {
		// On success the new reservation replaces the field, and loadData refreshes the views and
		// clears loading. Server errors go to onError, and Volley errors are ignored.
		setLoading(true);
		GetReservation request = new GetReservation(reservation.getId(), new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {}
		}) {

			@Override
			protected void deliverResponse(Reservation response) {
				reservation = response;
				loadData();
			}

			@Override
			public void deliverError(RestResponse response) {
				DriveActivity.this.onError(response);
			}
		};

		getVolleySingleton().addRequestToQueue(request, DriveActivity.this);
	}

	private void loadData() {
		// Question definitions are fetched at most once per reservation id while cached. The
		// response is sorted by ascending order before caching: orders 3, 1, 2 become 1, 2, 3.
		if (!PrivateCache.getInstance().containsQuestionDefinitions(reservation.getId())) {
			setLoading(true);
			GetQuestionDefinitions getQuestionDefinitions = new GetQuestionDefinitions(reservation.getId(),
					Locale.getDefault(), new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {}
			}) {

				@Override
				protected void deliverResponse(ArrayList<QuestionDefinition> result) {
					// Order the definitions correctly
					Collections.sort(result, new Comparator<QuestionDefinition>() {
						@Override
						public int compare(QuestionDefinition lhs, QuestionDefinition rhs) {
							return lhs.getOrder() - rhs.getOrder();
						}
					});

					PrivateCache.getInstance().addQuestionDefinitions(reservation.getId(), result);
					setLoading(false);
				}

				@Override
				public void deliverError(RestResponse response) {}
			};

			getVolleySingleton().addRequestToQueue(getQuestionDefinitions, this);

		}

		if (!isFreeFloating()) {
			// Two lines: the location name, then the city name.
			placeTitleView.setText(reservation.getLocation().getName() + "\n" + reservation.getCity().getName());
		}

		updateTimeText();

		setLoading(false);
	}

	private void updateTimeText() {
		// Free-floating shows the time measured from the reservation's start calendar; otherwise
		// it uses the end calendar.
		if (isFreeFloating()) {
			startValueView
			.setText(Tools.getTimeBetweenString(reservation.getFromCalendar(), true, null, this));
		} else {
			endValueView
			.setText(Tools.getTimeBetweenString(reservation.getUntilCalendar(), true, null, this));
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with the unregister in onStop, so the time keeps moving after a stop and start.
		registerReceiver(_broadcastReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
	}

	@Override
	public void onStop() {
		super.onStop();

		if (_broadcastReceiver != null) {
			try {
				// unregisterReceiver throws IllegalArgumentException for a receiver that is not
				// registered. Catching it lets onStop run safely in that case.
				unregisterReceiver(_broadcastReceiver);
			} catch (IllegalArgumentException e) {
				// ignore
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/*
	 * Map stuff
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		// A cluster click zooms to fit all its member markers with 100 px padding. Returning true
		// consumes the click, while a single marker returns false and gets the default info
		// window.
		if (marker.isCluster()) {

			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (Marker m : marker.getMarkers()) {
				builder.include(m.getPosition());
			}

			map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));

			return true;
		}
		return false;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// A null view tells the map to use its default contents. That happens for a Feature
		// without a title and for unknown data.
		View view = null;
		if (marker.getData() instanceof Feature) {
			Feature f = (Feature) marker.getData();
			String title = f.getProperties().getTitle();
			String desc = f.getProperties().getDesc();
			if (title != null) {
				view = LayoutInflater.inflate(this, R.layout.map_poi);
				TextView tvTitle = (TextView) view.findViewById(R.id.map_poi_textViewTitle);
				TextView tvDesc = (TextView) view.findViewById(R.id.map_poi_textViewDesc);
				tvTitle.setText(title);
				if (desc != null) {
					tvDesc.setText(desc);
				} else {
					// Without a description the second text line is hidden instead of left blank.
					tvDesc.setVisibility(View.GONE);
				}
			}
		} else if (marker.getData() instanceof com.zendavio.iwla.entities.Location) {
			com.zendavio.iwla.entities.Location loc = (com.zendavio.iwla.entities.Location) marker.getData();
			String title = loc.getName();
			String desc = loc.getRemark();

			view = LayoutInflater.inflate(this, R.layout.map_poi);
			TextView tvTitle = (TextView) view.findViewById(R.id.map_poi_textViewTitle);
			TextView tvDesc = (TextView) view.findViewById(R.id.map_poi_textViewDesc);
			tvTitle.setText(title);
			tvDesc.setText(desc);
		}

		return view;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Returning null keeps the default window frame, filled by getInfoContents.
		return null;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Any info window, whether a layer point or the reservation's location, starts navigation
		// to the marker's position.
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
				Uri.parse("http://maps.google.com/maps?daddr=" + marker.getPosition().latitude + ","
						+ marker.getPosition().longitude));
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.map, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// The layers item is only made visible when at least one layer was parsed.
		if (layerList.size() > 0) {

			MenuItem m = menu.findItem(R.id.map_menu_layers);
			m.setVisible(true);

			final SubMenu sm = m.getSubMenu();

			// The submenu is built only on the first call, while it has no visible items. Later
			// calls keep the existing items and their check states.
			if (!sm.hasVisibleItems()) {
				for (int i = 0; i < layerList.size(); i++) {
					final Layer layer = layerList.get(i);
					// The layer id serves as both item id and order, so the click listener can use
					// getItemId as the layer id. The title is looked up by resource name.
					MenuItem item = sm.add(0, layer.getId(), layer.getId(),
							getResources().getIdentifier(layer.getTitleName(), "string", getPackageName()));
					item.setCheckable(true);

					if (layer.getIconName() != null) {
						item.setIcon(getResources().getDrawable(
								getResources()
								.getIdentifier(layer.getIconName(), "drawable", getPackageName())));
					} else if (layer.getFillColor() != null) {

						// A layer without an icon gets a 100 x 100 rounded swatch (radius 15) in
						// its fill color as its menu icon.
						ShapeDrawable rndrect = new ShapeDrawable(new RoundRectShape(new float[] { 15, 15, 15, 15,
								15, 15, 15, 15 }, null, null));
						rndrect.setIntrinsicHeight(100);
						rndrect.setIntrinsicWidth(100);
						rndrect.getPaint().setColor(Color.parseColor(layer.getFillColor()));

						item.setIcon(rndrect);
					}

					if (activeLayers.contains(layer.getId())) {
						item.setChecked(true);
					}

					item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

						@Override
						public boolean onMenuItemClick(MenuItem item) {
							// An unchecked item activates its layer from the cache or by download.
							// A checked item removes the layer's markers, matched by cluster
							// group, and its polygons, matched by a Layer data id.
							if (!item.isChecked()) {

								FeatureCollection collection = PrivateCache.getInstance().getCollection(item.getItemId());

								if (collection == null) {
									DownloadTask task = new DownloadTask(layer);
									task.execute();
								} else {
									addMapElementsFromFeatureCollection(layer, collection);
								}

								// The id is added before any download finishes, so onPostExecute
								// sees the layer as active and draws it. If the user turns the
								// layer off first, the result is cached but not drawn.
								activeLayers.add(item.getItemId());
								item.setChecked(true);
							} else {

								for (Marker marker : map.getMarkers()) {
									if (marker.getClusterGroup() == item.getItemId()) {
										marker.remove();
									}
								}

								for (Polygon p : map.getPolygons()) {
									if (p.getData() instanceof Layer) {
										Layer l = (Layer) p.getData();
										if (l.getId() == item.getItemId()) {
											p.remove();
										}
									}
								}

								activeLayers.remove((Integer) item.getItemId());
								item.setChecked(false);
							}

							// Returning false leaves the click unconsumed here.
							return false;
						}
					});
				}
			}
		}

		return true;
	}

	/**
	 * The fetch and parse run off the main thread. onPostExecute runs on the main thread, caches
	 * the result and draws it while the layer is still active. A null result is not cached, so the
	 * next activation tries again.
	 */
	protected class DownloadTask extends AsyncTask<Void, Void, FeatureCollection> {

		private Layer layer;

		public DownloadTask(Layer layer) {
			this.layer = layer;
		}

		@Override
		protected FeatureCollection doInBackground(Void... params) {
			// retrieveStream returns null on failure. new InputStreamReader(null) then throws
			// NullPointerException, which the catch below turns into a null result.
			InputStream is = retrieveStream(layer.getUrl());

			FeatureCollection result = null;

			GsonBuilder builder = new GsonBuilder();

			// Register an adapter reading the geometry type and its raw coordinates
			builder.registerTypeAdapter(Geometry.class, new JsonDeserializer<Geometry>() {
				@Override
				public Geometry deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
						throws JsonParseException {

					Geometry result = new Geometry();
					// toString on the JSON primitive keeps its quotes, so they are stripped first:
					// "\"Polygon\"" becomes Polygon. valueOf throws for names not in GeometryType.
					result.setType(GeometryType
							.valueOf(json.getAsJsonObject().get("type").toString().replaceAll("\"", "")));
					JsonArray coordinates = json.getAsJsonObject().getAsJsonArray("coordinates");
					// The coordinates are kept as raw JSON. getCoordinatesAsPoint and the polygon
					// point getters convert them when drawing.
					result.setCoordinates(coordinates);

					return result;
				}
			});

			Reader reader;
			try {
				reader = new InputStreamReader(is);
			} catch (RuntimeException e) {
				return result;
			}

			Gson gson = builder.create();
			try {
				result = gson.fromJson(reader, FeatureCollection.class);
			} catch (RuntimeException e) {
				// An unsupported geometry type or malformed JSON also yields a null result.
			} finally {
				try {
					reader.close();
				} catch (IOException e) {
					// ignore
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(FeatureCollection result) {
			if (result != null) {
				// A successful result is cached even when the layer was turned off meanwhile, so a
				// later activation draws it without downloading.
				PrivateCache.getInstance().addFeatureCollection(layer.getId(), result);
				if (activeLayers.contains(layer.getId())) {
					addMapElementsFromFeatureCollection(layer, result);
				}
			}
		}
	}

	/**
	 * Point features become markers in the layer's cluster group, with the Feature as data for the
	 * info window. Polygon features take the layer's colors and stroke width and carry the Layer
	 * as data so deactivation can find them. Other geometry types fall through the switch and are
	 * not drawn.
	 */
	public void addMapElementsFromFeatureCollection(Layer layer, FeatureCollection result) {
		for (Feature feature : result.getFeatures()) {
			switch (feature.getGeometry().getType()) {
			case Point:
				int icon = getResources().getIdentifier(layer.getIconName(), "drawable", getPackageName());
				map.addMarker(new MarkerOptions().clusterGroup(layer.getId()).data(feature)
						.position(feature.getGeometry().getCoordinatesAsPoint())
						.icon(BitmapDescriptorFactory.fromResource(icon)));
				break;
			case Polygon:
				PolygonOptions po = new PolygonOptions().addAll(feature.getGeometry().getPolygonOuterPoints())
						.strokeColor(Color.parseColor(layer.getStrokeColor()))
						.strokeWidth(layer.getStrokeWidth()).data(layer).fillColor(Color.parseColor(layer.getFillColor()));
				for (ArrayList<LatLng> hole : feature.getGeometry().getPolygonInnerPoints()) {
					if (!hole.isEmpty()) {
						po.addHole(hole);
					}
				}
				map.addPolygon(po);
				break;
			}
		}
	}

	/**
	 * Returns the open response body on HTTP 200, or null on any other status or an IOException.
	 * The caller owns the stream; DownloadTask closes it through its reader.
	 */
	private InputStream retrieveStream(String url) {

		DefaultHttpClient client = new DefaultHttpClient();
		HttpGet getRequest = new HttpGet(url);

		try {
			HttpResponse getResponse = client.execute(getRequest);
			final int statusCode = getResponse.getStatusLine().getStatusCode();

			if (statusCode != HttpStatus.SC_OK) {
				Log.w(getClass().getSimpleName(), "Error " + statusCode + " for URL " + url);
				return null;
			}

			HttpEntity getResponseEntity = getResponse.getEntity();
			return getResponseEntity.getContent();

		} catch (IOException e) {
			// Aborting the request releases its connection before the failure is logged.
			getRequest.abort();
			Log.w(getClass().getSimpleName(), "Error for URL " + url, e);
		}

		return null;

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Repeats map setup in case the map was not available during onCreate.
		initializeMap();

		// On the first resume every active layer is drawn, either from the cached collection or
		// through a new download. Ids without a parsed Layer are skipped.
		for (Integer i : activeLayers) {
			Layer layer = layers.get(i);
			// Layers are drawn only on the first resume. The map keeps its drawn elements across
			// later resumes, so drawing again would add duplicates.
			if (layer != null && !layersDrawn) {
				FeatureCollection collection = PrivateCache.getInstance().getCollection(layer.getId());
				if (collection != null) {
					addMapElementsFromFeatureCollection(layer, collection);
				} else {
					DownloadTask task = new DownloadTask(layer);
					task.execute();
				}
			}
		}
		// Set even when no layer was active, so later toggles happen only through the menu.
		layersDrawn = true;
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public SparseArray<Layer> getLayers() {
		return layers;
	}
}
