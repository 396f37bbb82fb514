/*
 * Runs the start screen: a navigation drawer beside a content frame that shows either a
 * new-reservation form, a no-customer notice or the reservations list. onCreate picks the first
 * content from intent extras or a resource integer, then builds the drawer with initial true;
 * onResume rebuilds it with initial false, reusing the adapter, click listener and toggle made on
 * the first build. The drawer is filled from the session's profile and cached reservations and
 * from the runtime configuration's additional links, and item clicks dispatch by id to fragments,
 * activities, dialogs or a browser. Changing customer empties the cached reservations, reloads
 * them and rebuilds the drawer.
 */
package com.zendavio.inversbookingapp.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zendavio.inversbookingapp.R;
import com.zendavio.inversbookingapp.adapter.NavigationDrawerAdapter;
import com.zendavio.inversbookingapp.constants.Preferences;
import com.zendavio.inversbookingapp.entities.NavigationDrawerListItem;
import com.zendavio.inversbookingapp.entities.NavigationDrawerListSection;
import com.zendavio.inversbookingapp.fragments.AboutDialogFragment;
import com.zendavio.inversbookingapp.fragments.CustomerSelectionDialogFragment;
import com.zendavio.inversbookingapp.fragments.LicensesDialogFragment;
import com.zendavio.inversbookingapp.fragments.MyReservationsFragment;
import com.zendavio.inversbookingapp.fragments.NewReservationFragment;
import com.zendavio.inversbookingapp.fragments.NoActiveCustomerFragment;
import com.zendavio.inversbookingapp.tools.PrivateCache;
import com.zendavio.inversbookingapp.tools.SocialIntentOpener;
import com.zendavio.inversbookingapp.tools.configuration.AdditionalLink;
import com.zendavio.iwla.entities.Customer;
import com.zendavio.iwla.entities.ListResponse;
import com.zendavio.iwla.entities.Reservation;
import com.zendavio.iwla.entities.RestResponse;
import com.zendavio.iwla.enums.FreeFloatingMode;
import com.zendavio.iwla.enums.UsageStateType;
import com.zendavio.iwla.requests.GetReservations;
import com.zendavio.iwla.session.Session;

import java.util.ArrayList;

import org.holoeverywhere.widget.AdapterView;
import org.holoeverywhere.widget.ArrayAdapter;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.Spinner;
import org.holoeverywhere.widget.TextView;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class StartActivity extends MainActivity {

	public static final String EXTRA_LAST_ACTION = "lastAction";

	public static final String EXTRA_DONT_AUTO_LOGIN = "dont auto login";

	public static final String EXTRA_RESERVATION = "reservation";

	/**
	 * Read as an int in onCreate: ID_NEW_RESERVATION opens the new-reservation form, any other
	 * value of zero or more opens the list, and an absent extra (-1) falls back to a resource
	 * setting.
	 */
	public static final String EXTRA_NAVIGATE_TO = "navigateTo";

	/**
	 * Drawer item ids matched in the click handler; configured links get ids from 100 upward, so
	 * ids that must not be treated as links stay below 100.
	 */
	public static final int ID_NEW_RESERVATION = 1;
	public static final int ID_ALL_RESERVATIONS = 2;
	public static final int ID_SETTINGS = 8;
	public static final int ID_CALLCENTER = 9;
	public static final int ID_LICENSES = 10;
	public static final int ID_LOGOUT = 11;
	public static final int ID_ABOUT = 12;

	public static final int REQUEST_CODE = 110;

	private DrawerLayout mDrawerLayout;
	private StickyListHeadersListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;

	private MyReservationsFragment myReservationsFragment;

	protected NewReservationFragment newReservationFragment;

	private ArrayAdapter<Customer> customerAdapter;

	private LinearLayout mDrawerLinearLayout;

	private NavigationDrawerAdapter navigationDrawerAdapter;

	/**
	 * Rebuilt on every createNavigationDrawer call; the click listener reads this field by
	 * position, so clicks always map onto the newest list.
	 */
	private ArrayList<NavigationDrawerListItem> listItems;

	/**
	 * Only ever set to ID_NEW_RESERVATION or ID_ALL_RESERVATIONS, or -1 before either is chosen;
	 * lets a click on the item already shown skip replacing the fragment.
	 */
	private int actualFragmentId = -1;

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the drawer so changes made in other activities show up; onResume runs after
		// onCreate, so the adapter used by the non-initial path already exists.
		createNavigationDrawer(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.start);

		// When a reservation is passed in, its detail screen is opened and the list is loaded
		// beneath it, because onReservationClicked gets true.
		Reservation reservation = (Reservation) getIntent().getSerializableExtra(EXTRA_RESERVATION);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.start_drawer_layout);
		mDrawerLinearLayout = (LinearLayout) findViewById(R.id.start_left_drawer);

		if (reservation != null) {
			onReservationClicked(reservation, true);
		} else {
			int navigateTo = getIntent().getIntExtra(EXTRA_NAVIGATE_TO, -1);
			if (navigateTo >= 0) {
				if (navigateTo == ID_NEW_RESERVATION) {
					newReservationClicked();
				} else {
					allReservationsClicked();
				}
			} else {
				// A value of 1 opens the new-reservation form; any other value opens the
				// reservations list.
				if (getResources().getInteger(R.integer.startup_action_for_empty_reservation_list) == 1) {
					newReservationClicked();
				} else {
					allReservationsClicked();
				}
			}
		}
		// Must run here: onPostCreate, onConfigurationChanged and onOptionsItemSelected use
		// mDrawerToggle, which only the initial build creates.
		createNavigationDrawer(true);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	/**
	 * Sets the subtitle, configures the customer picker, builds listItems in section order
	 * (search, reservations, settings, infos), then either wires a new adapter, click listener and
	 * toggle (initial) or hands the list to the existing adapter, and finally sets up the social
	 * icons.
	 */
	private void createNavigationDrawer(final boolean initial) {
		setSubtitle();

		// The customer picker is shown only for profiles with more than one customer, listed or
		// not; otherwise the whole customer area is hidden.
		if (Session.getInstance().getProfile().getCustomers().size() > 1 || Session.getInstance().getProfile().hasMoreCustomers()) {
			final Spinner spinnerCustomer = (Spinner) findViewById(R.id.start_spinnerCustomer);
			final EditText buttonCustomer = (EditText) findViewById(R.id.start_buttonCustomer);

			// Here a dialog picker replaces the spinner, and the button text shows the currently
			// selected customer, or the hint while none is selected.
			if (Session.getInstance().getProfile().hasMoreCustomers()) {
				spinnerCustomer.setVisibility(View.GONE);
				buttonCustomer.setVisibility(View.VISIBLE);
				buttonCustomer.setText(Session.getInstance().getCache().getSelectedCustomer() == null ? null : Session.getInstance().getCache().getSelectedCustomer().getName());
				buttonCustomer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDrawerLayout.closeDrawer(mDrawerLinearLayout);
						@SuppressWarnings("serial")
						CustomerSelectionDialogFragment customerSelectionDialogFragment = new CustomerSelectionDialogFragment() {
							@Override
							public void onCustomerSelected(Customer customer) {
								Session.getInstance().getCache().setSelectedCustomer(customer);
								customerSelected(customer);
								dismiss();
							}
						};
						customerSelectionDialogFragment.show(getSupportFragmentManager());
					}
				});
			} else {
				buttonCustomer.setVisibility(View.GONE);
				spinnerCustomer.setVisibility(View.VISIBLE);
				// Both the closed spinner and its dropdown show each customer's name in
				// simple_list_item_1, since getDropDownView delegates to getView.
				customerAdapter = new ArrayAdapter<Customer>(this, R.layout.simple_spinner_dropdown_item) {
					@Override
					public View getDropDownView(int position, View convertView, ViewGroup parent) {
						return getView(position, convertView, parent);
					}

					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						View view = convertView;
						if (view == null) {
							view = getLayoutInflater().inflate(android.R.layout.simple_list_item_1, null);
						}

						TextView tv = (TextView) view.findViewById(android.R.id.text1);
						tv.setText(getItem(position).getName());

						return view;
					}
				};
				customerAdapter.addAll(Session.getInstance().getProfile().getCustomers());
				// The listener is removed before the adapter and the stored selection are set, and
				// attached again afterwards.
				spinnerCustomer.setOnItemSelectedListener(null);
				spinnerCustomer.setAdapter(customerAdapter);
				spinnerCustomer.setSelection(customerAdapter.getPosition(Session.getInstance().getCache().getSelectedCustomer()));
				spinnerCustomer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

						Customer customer = customerAdapter.getItem(position);

						// The reload and the stored default customer depend on setSelectedCustomer
						// returning true; the drawer closes and the subtitle refreshes either way.
						if (Session.getInstance().getCache().setSelectedCustomer(customer)) {
							customerSelected(customer);
						}
						mDrawerLayout.closeDrawer(mDrawerLinearLayout);
						setSubtitle();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parentView) {
					}

				});
			}
		} else {
			findViewById(R.id.start_customer_layout).setVisibility(View.GONE);
		}

		if (listItems != null) {
			listItems.clear();
		}
		listItems = new ArrayList<NavigationDrawerListItem>();

		// NEW RESERVATION
		NavigationDrawerListSection sectionSearch = new NavigationDrawerListSection(getString(R.string.search_nav_category), 101);
		listItems.add(new NavigationDrawerListItem(getString(R.string.new_reservation_nav_item), ID_NEW_RESERVATION, sectionSearch, null, null));

		NavigationDrawerListSection sectionReservations = new NavigationDrawerListSection(getString(R.string.reservations_nav_category), 102);

		// only reservations from near past to future are showed
		int index = 0;

		// Scans from the start for the first reservation whose end is not after now; index then
		// points one before it, and only the entries before that point are added, in reverse
		// order. Example: [future A, ongoing B, ended C, D] stops at C with index 1 and adds B
		// then A; if the first entry has ended, index becomes -1 and none are added; if none have
		// ended among three entries, index ends at 3, is cut to 2 and all three are added.
		ArrayList<Reservation> allReservations = Session.getInstance().getCache().getReservations();

		if (allReservations.size() != 0) {

			for (; index < allReservations.size(); index++) {
				Reservation reservation = allReservations.get(index);
				DateTime reservationStart = new DateTime(reservation.getFromUtc(), DateTimeZone.UTC);
				DateTime reservationEnd = new DateTime(reservation.getUntilUtc(), DateTimeZone.UTC);
				if (reservationStart.isAfterNow()) {
					// future reservation, keep searching
				} else if (!reservationEnd.isAfterNow()) {
					index--;
					break;
				}
			}
			if (index == allReservations.size())
				index--;

			for (; index >= 0; index--) {
				Reservation reservation = allReservations.get(index);

				// Reservation rows carry an empty label and id -1; the click handler routes them
				// by their reservation before looking at ids.
				listItems.add(new NavigationDrawerListItem("", -1, sectionReservations, reservation, null));
			}
		}
		// The All reservations entry always follows whatever reservation rows were added, even
		// when the cache is empty.
		listItems.add(new NavigationDrawerListItem(getString(R.string.all_reservations_nav_item), ID_ALL_RESERVATIONS, sectionReservations, null, null));

		// SETTINGS
		NavigationDrawerListSection sectionSettings = new NavigationDrawerListSection(getString(R.string.settings_nav_category), 103);

		listItems.add(new NavigationDrawerListItem(getString(R.string.settings_nav_item), ID_SETTINGS, sectionSettings, null, null));
		listItems.add(new NavigationDrawerListItem(getString(R.string.callcenter_nav_item), ID_CALLCENTER, sectionSettings, null, null));
		listItems.add(new NavigationDrawerListItem(getString(R.string.about_nav_item), ID_ABOUT, sectionSettings, null, null));
		listItems.add(new NavigationDrawerListItem(getString(R.string.licenses_nav_item), ID_LICENSES, sectionSettings, null, null));
		listItems.add(new NavigationDrawerListItem(getString(R.string.logout_nav_item), ID_LOGOUT, sectionSettings, null, null));

		// INFOS
		NavigationDrawerListSection sectionInfos = new NavigationDrawerListSection(getString(R.string.info_nav_category), 104);

		ArrayList<AdditionalLink> additionalLinks = PrivateCache.getInstance().getRuntimeConfiguration().getNavigationMenuConfiguration()
				.getAdditionalLinks();

		for (int i = 0; i < additionalLinks.size(); i++) {
			// Link ids are i + 100, so the first link gets 100 and the second 101; they fall
			// through to the click handler's last branch, which opens the URL only when it is not
			// null.
			listItems.add(new NavigationDrawerListItem(additionalLinks.get(i).getTitle(), i + 100, sectionInfos, null, additionalLinks.get(i).getLink()));
		}

		if (initial) {
			navigationDrawerAdapter = new NavigationDrawerAdapter(this, listItems);

			mDrawerList = (StickyListHeadersListView) findViewById(R.id.start_drawer_list);
			mDrawerList.setAdapter(navigationDrawerAdapter);
			mDrawerList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
					// Assumes adapter positions match indices in listItems.
					NavigationDrawerListItem listItem = listItems.get(position);

					if (listItem.getReservation() != null) {
						Reservation reservation = listItem.getReservation();
						onReservationClicked(reservation, false);
					} else {
						// Since actualFragmentId only holds 1, 2 or -1, the settings, callcenter,
						// about, licenses, logout and link items always run their action.
						if (actualFragmentId != listItem.getId()) {
							if (listItem.getId() == ID_NEW_RESERVATION) {
								actualFragmentId = listItem.getId();
								newReservationClicked();
							} else if (listItem.getId() == ID_ALL_RESERVATIONS) {
								actualFragmentId = listItem.getId();
								allReservationsClicked();
							} else if (listItem.getId() == ID_LOGOUT) {
								onLogoutClicked();
								// Returns early so the checked state, subtitle and drawer close
								// are skipped while the activity hands over to the login screen.
								return;
							} else if (listItem.getId() == ID_CALLCENTER) {
								onCallcenterClicked();
							} else if (listItem.getId() == ID_SETTINGS) {
								onSettingsClicked();
							} else if (listItem.getId() == ID_LICENSES) {
								onLicensesClicked();
							} else if (listItem.getId() == ID_ABOUT) {
								onAboutClicked();
							} else {
								// listItem.getId() is in [100, ..[
								if (listItem.getUrl() != null) {
									Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(listItem.getUrl()));
									startActivity(browserIntent);
								}
							}
						}
					}

					mDrawerList.setItemChecked(position, true);

					setSubtitle();
					mDrawerLayout.closeDrawer(mDrawerLinearLayout);
				}

			});

			mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.apptheme_ic_navigation_drawer, R.string.drawer_open,
					R.string.drawer_close);
			mDrawerLayout.setDrawerListener(mDrawerToggle);
		} else {
			// Later builds keep the adapter, listener and toggle from the initial build and only
			// swap in the new list.
			navigationDrawerAdapter.setListItems(listItems);
		}

		initializeSocialMenu();
	}

	/**
	 * Resets a visible new-reservation form, empties the cached reservations, then reloads through
	 * the visible list fragment (restarted with 0) or through startGetReservationRequest, which
	 * also rebuilds the drawer; finally the customer id is saved as the default.
	 */
	private void customerSelected(Customer customer) {
		if (newReservationFragment != null && newReservationFragment.isVisible()) {
			newReservationFragment.initialize();
			newReservationFragment.clear();
		}
		Session.getInstance().getCache().getReservations().clear();
		if (myReservationsFragment != null && myReservationsFragment.isVisible()) {
			myReservationsFragment.clear();
			myReservationsFragment.startGetReservationsTask(0);
		} else {
			startGetReservationRequest();
		}
		Preferences.setDefaultCustomerId(getDefaultSharedPreferences(), customer.getId());
	}

	/**
	 * Requires a selected customer, since its id is read without a null check. The success
	 * callback stores the returned list in the cache, rebuilds the drawer and ends the loading
	 * state set after queuing; failures go to onError through deliverError.
	 */
	private void startGetReservationRequest() {
		GetReservations getReservations = new GetReservations(Session.getInstance().getCache().getSelectedCustomer().getId(), 20, 0,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}) {

			@Override
			protected void deliverResponse(ListResponse<Reservation> response) {
				Session.getInstance().getCache().setReservations(response.getListData());
				// Rebuilds with initial false, so the existing adapter, click listener and toggle
				// get the fresh list.
				createNavigationDrawer(false);
				setLoading(false);
			}

			@Override
			public void deliverError(RestResponse response) {
				onError(response);
			}
		};
		getVolleySingleton().addRequestToQueue(getReservations, this);
		setLoading(true);
	}

	/**
	 * Shows the social strip only when the configuration asks for it; each icon is made visible
	 * only when its configured value is non-empty, and this method never hides an icon again. The
	 * configured strings must not be null, since isEmpty is called on them.
	 */
	private void initializeSocialMenu() {
		final View socialView = findViewById(R.id.start_drawer_icon_links);

		if (PrivateCache.getInstance().getRuntimeConfiguration().getNavigationMenuConfiguration().getStartShowSocialLinks(this)) {
			socialView.setVisibility(View.VISIBLE);

			if (PrivateCache.getInstance().getRuntimeConfiguration().getNavigationMenuConfiguration().getStartShowRateButton(this)) {
				ImageView iv = (ImageView) findViewById(R.id.start_rate_view);
				iv.setVisibility(View.VISIBLE);
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final Intent intent = new Intent(Intent.ACTION_VIEW);
						// Opens the app store page for this app through a market URI built from
						// the package name.
						intent.setData(Uri.parse("market://details?id=" + getPackageName()));
						startActivity(intent);
					}
				});
			}

			final String facebookId = PrivateCache.getInstance().getRuntimeConfiguration().getNavigationMenuConfiguration()
					.getStartFacebookPageId(this);
			if (!facebookId.isEmpty()) {
				ImageView iv = (ImageView) findViewById(R.id.start_facebook_view);
				iv.setVisibility(View.VISIBLE);
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SocialIntentOpener.openFacebook(facebookId, StartActivity.this);
					}
				});
			}

			final String twitterName = PrivateCache.getInstance().getRuntimeConfiguration().getNavigationMenuConfiguration()
					.getStartTwitterName(this);
			if (!twitterName.isEmpty()) {
				ImageView iv = (ImageView) findViewById(R.id.start_twitter_view);
				iv.setVisibility(View.VISIBLE);
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SocialIntentOpener.openTwitter(twitterName, StartActivity.this);
					}
				});
			}

			final String googlePlusId = PrivateCache.getInstance().getRuntimeConfiguration().getNavigationMenuConfiguration()
					.getStartGooglePlusId(this);
			if (!googlePlusId.isEmpty()) {
				ImageView iv = (ImageView) findViewById(R.id.start_google_plus_view);
				iv.setVisibility(View.VISIBLE);
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SocialIntentOpener.openGPlus(googlePlusId, StartActivity.this);
					}
				});
			}

			final String emailAddress = PrivateCache.getInstance().getRuntimeConfiguration().getNavigationMenuConfiguration()
					.getStartEmailAddress(this);
			if (!emailAddress.isEmpty()) {
				ImageView iv = (ImageView) findViewById(R.id.start_mail_view);
				iv.setVisibility(View.VISIBLE);
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Subject and body are read from the configuration at click time, and the
						// mail is offered through a chooser.
						Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
						emailIntent.setType("text/plain");
						emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { emailAddress });
						emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
								PrivateCache.getInstance().getRuntimeConfiguration().getNavigationMenuConfiguration()
										.getStartEmailSubject(StartActivity.this));
						emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
								PrivateCache.getInstance().getRuntimeConfiguration().getNavigationMenuConfiguration()
										.getStartEmailContent(StartActivity.this));
						startActivity(Intent.createChooser(emailIntent, getString(R.string.send_mail)));
					}
				});
			}

		} else {
			socialView.setVisibility(View.GONE);
		}
	}

	/**
	 * When no customer is selected the subtitle is not touched, so any earlier value stays; a
	 * customer with a null name gets an empty subtitle.
	 */
	public void setSubtitle() {
		// set subtitle to the customer name if it is available, else leave it
		// empty
		if (Session.getInstance().getCache().getSelectedCustomer() != null) {
			String name = Session.getInstance().getCache().getSelectedCustomer().getName();
			if (name == null) {
				name = "";
			}
			getSupportActionBar().setSubtitle(name);
		}
	}

	protected void onLicensesClicked() {
		LicensesDialogFragment fragment = new LicensesDialogFragment();
		fragment.show(this);
	}

	protected void onAboutClicked() {
		AboutDialogFragment fragment = new AboutDialogFragment();
		fragment.show(this);
	}

	protected void onCallcenterClicked() {
		Intent i = new Intent(this, CallcenterActivity.class);
		startActivity(i);

		// The transition helper is called after startActivity so it applies to the activity just
		// started.
		useNextTransition();
	}

	protected void onSettingsClicked() {
		Intent i = new Intent(this, SettingsActivity.class);
		startActivity(i);

		useNextTransition();
	}

	/**
	 * Always replaces the content with a fresh list fragment, clearing the old one first; it does
	 * not change actualFragmentId, which the drawer handler sets itself.
	 */
	public void allReservationsClicked() {
		if (myReservationsFragment != null) {
			myReservationsFragment.clear();
		}
		myReservationsFragment = new MyReservationsFragment();

		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction()
				.replace(R.id.start_content_frame, myReservationsFragment)
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				.commit();
	}

	/**
	 * Opens DriveActivity only when the usage state equals CurrentlyInUse; any other state, null
	 * included, opens InformationActivity. With overAllReservations true the list is also shown
	 * underneath.
	 */
	private void onReservationClicked(Reservation reservation, boolean overAllReservations) {
		Intent i;
		if (UsageStateType.CurrentlyInUse.equals(reservation.getUsageState())) {
			i = new Intent(this, DriveActivity.class);
			i.putExtra(StartActivity.EXTRA_RESERVATION, reservation);
		} else {
			i = new Intent(this, InformationActivity.class);
			i.putExtra(StartActivity.EXTRA_RESERVATION, reservation);
		}
		startActivity(i);

		useNextTransition();

		if (overAllReservations) {
			allReservationsClicked();
		}
	}

	/**
	 * Without a selected customer the no-customer notice is shown and newReservationFragment keeps
	 * its previous value, possibly null.
	 */
	public void newReservationClicked() {
		actualFragmentId = ID_NEW_RESERVATION;
		if (Session.getInstance().getCache().getSelectedCustomer() != null) {
			newReservationFragment = new NewReservationFragment();

			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction()
					.replace(R.id.start_content_frame, newReservationFragment)
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
					.commit();
		} else {
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction()
					.replace(R.id.start_content_frame, new NoActiveCustomerFragment())
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
					.commit();
		}
	}

	/**
	 * Clears the session and blanks the stored password before opening login;
	 * FLAG_ACTIVITY_CLEAR_TOP finishes activities above an existing login activity in the task.
	 */
	public void onLogoutClicked() {
		Session.getInstance().clear();
		Preferences.setDefaultPassword(getDefaultSharedPreferences(), "");

		Intent i = new Intent(this, LoginActivity.class);
		i.putExtra("dont_auto_login", true);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivity(i);

		useBackTransition();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forwarded so the drawer toggle updates for the new configuration.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back first collapses an expanded panel in a visible new-reservation form, except in
		// FreeFloatingOnly mode; otherwise it empties the image cache and goes back as usual.
		if (Session.getInstance().getProviderConfiguration().getFreeFloatingMode() != FreeFloatingMode.FreeFloatingOnly
				&& newReservationFragment != null && newReservationFragment.isVisible()
				&& newReservationFragment.getPanelLayout().isExpanded()) {
			newReservationFragment.getPanelLayout().collapsePane();
		} else {
			getVolleySingleton().clearImageCache();
			super.onBackPressed();
		}
	}

}
