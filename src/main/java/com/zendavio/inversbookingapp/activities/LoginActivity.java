/*
 * Signs the user in and loads the data the start screen needs, then hands over to StartActivity. A
 * tap on login, the Go key or auto-login first fetches the runtime configuration, then
 * onInitialized sets up the shared Session and asks for the profile, onLoginSuccessful stores the
 * credentials and picks a customer, and startRequests fires two more requests whose completion is
 * tracked by startedRequests. Every step is asynchronous and continues only from the previous
 * step's success callback. Any server error goes to onError, which shows it and re-enables the
 * form.
 */
package com.zendavio.inversbookingapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zendavio.inversbookingapp.R;
import com.zendavio.inversbookingapp.constants.Preferences;
import com.zendavio.inversbookingapp.tools.PrivateCache;
import com.zendavio.inversbookingapp.tools.SmoothProgressBar;
import com.zendavio.inversbookingapp.tools.Tools;
import com.zendavio.inversbookingapp.tools.configuration.GetRuntimeConfigurationRequest;
import com.zendavio.inversbookingapp.tools.configuration.RuntimeConfiguration;
import com.zendavio.iwla.entities.Customer;
import com.zendavio.iwla.entities.ListResponse;
import com.zendavio.iwla.entities.Profile;
import com.zendavio.iwla.entities.ProviderConfiguration;
import com.zendavio.iwla.entities.Reservation;
import com.zendavio.iwla.entities.RestResponse;
import com.zendavio.iwla.requests.GetProfile;
import com.zendavio.iwla.requests.GetProviderConfiguration;
import com.zendavio.iwla.requests.GetReservations;
import com.zendavio.iwla.session.Login;
import com.zendavio.iwla.session.Session;

import java.util.List;
import java.util.Locale;

import org.holoeverywhere.preference.PreferenceManager;
import org.holoeverywhere.preference.SharedPreferences;
import org.holoeverywhere.widget.CheckBox;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.TextView;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class LoginActivity extends MainActivity {
	
	/**
	 * Intent extra key used both to receive a reservation from the caller and to pass one on to
	 * StartActivity.
	 */
	public static final String EXTRA_RESERVATION = "reservation";
	/**
	 * When this boolean extra is true, stored credentials are not submitted automatically even if
	 * auto-login is on.
	 */
	public static final String DONT_AUTO_LOGIN = "dont_auto_login";
	
	private EditText loginView, passwordView;
	private CheckBox autoLoginBox, showPasswordBox;
	private SmoothProgressBar loadingBar;
	
	/**
	 * Number of requests from startRequests that have not yet delivered a result; start() runs
	 * only when it falls back to zero.
	 */
	private int startedRequests = 0;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The action bar is hidden, which is why setLoading is overridden to use loadingBar
		// instead of the action bar spinner.
		getSupportActionBar().hide();
		
		setContentView(R.layout.login);
		setTitle(R.string.login_title);
		
		String forgotPwdLink = getString(R.string.forgot_pwd_link);		
		TextView tvForgotPassword = (TextView) findViewById(R.id.login_textView_link_forgot_pwd);
		// When the link resource is empty the view is hidden rather than showing a link with no
		// target; the register link below follows the same rule.
		if (!forgotPwdLink.isEmpty()) {
			tvForgotPassword.setText(Html.fromHtml("<a href=\"" + forgotPwdLink + "\">" + getString(R.string.forgot_pwd) + "</a>"));
			tvForgotPassword.setMovementMethod(LinkMovementMethod.getInstance());
			tvForgotPassword.setVisibility(View.VISIBLE);
		} else {
			tvForgotPassword.setVisibility(View.GONE);
		}		

		String registerLink = getString(R.string.register_link);		
		TextView tvRegister = (TextView) findViewById(R.id.login_textView_link_register);
		if (!registerLink.isEmpty()) {
			tvRegister.setText(Html.fromHtml("<a href=\"" + registerLink + "\">" + getString(R.string.register) + "</a>"));
			tvRegister.setMovementMethod(LinkMovementMethod.getInstance());
			tvRegister.setVisibility(View.VISIBLE);
		} else {
			tvRegister.setVisibility(View.GONE);
		}
		
		
		loginView = (EditText) findViewById(R.id.login_editTextLogin);
		passwordView = (EditText) findViewById(R.id.login_editTextPassword);
		autoLoginBox = (CheckBox) findViewById(R.id.login_checkBoxAutoLogin);
		showPasswordBox = (CheckBox) findViewById(R.id.login_checkBoxShowPassword);
		loadingBar = (SmoothProgressBar) findViewById(R.id.login_progressBarLoading);
		
		// These views are disabled together by setLoading while a login is in progress, so the
		// user cannot submit twice.
		addEditableView(loginView);
		addEditableView(passwordView);
		addEditableView(autoLoginBox);
		addEditableView(showPasswordBox);
		addEditableView(findViewById(R.id.login_buttonLogin));
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		
		passwordView.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
		    public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {
		        boolean handled = false;
		        if (actionId == EditorInfo.IME_ACTION_GO) {
		            onLoginClicked(null);
		            handled = true;
		        }
		        return handled;
		    }
		});

		// The checkbox is set before its listener is attached further down, so restoring the saved
		// value does not write it back.
		autoLoginBox.setChecked(Preferences.getDefaultLogin(sp));
		loginView.setText(Preferences.getDefaultName(sp));
		
		// With a remembered name the cursor goes straight to the password field.
		if (!loginView.getText().toString().isEmpty()) {
			passwordView.requestFocus();
		}
				
		showPasswordBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);					
				}
			}
		});
		
		autoLoginBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {				
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);

				Preferences.setDefaultLogin(sp, isChecked);
			}
		});
		
		// Auto-login needs the preference on, no DONT_AUTO_LOGIN extra, and a stored password that
		// is not empty; otherwise the form just waits for input.
		if (Preferences.getDefaultLogin(sp) && !getIntent().getBooleanExtra(DONT_AUTO_LOGIN, false)) {
			passwordView.setText(Preferences.getDefaultPassword(sp));
			if (!passwordView.getText().toString().isEmpty()) {
				onLoginClicked(null);
			}
		}
		
	}
	
	private void onInitialized() {
		
		// The Session is initialized only once, with the base URL from the runtime configuration;
		// later logins in the same process keep that URL and only replace the credentials.
		if (!Session.getInstance().isInitialized()) {
			Session.getInstance().initialize(PrivateCache.getInstance().getRuntimeConfiguration().getGeneralConfiguration().getBaseUrl(this));
			Session.getInstance().setDebug(true);
		}

		Session.getInstance().setLogin(new Login(loginView.getText().toString(), passwordView.getText().toString()));
		
		int defaultCustomerId = Preferences.getDefaultCustomerId(getDefaultSharedPreferences());
		
		GetProfile getProfile;
		// A stored customer id of zero or more is passed to the profile request; a negative value
		// means none is remembered, so the id-less variant is used.
		if (defaultCustomerId >= 0) {	
			 getProfile = new GetProfile(defaultCustomerId, new Response.ErrorListener() {
				
				@Override
				public void onErrorResponse(VolleyError error) { }
			}) {
			
				@Override
				protected void deliverResponse(Profile response) {
					super.deliverResponse(response);
					// Login counts as successful only once the profile is delivered, which is why
					// onLoginSuccessful can read it from the Session.
					onLoginSuccessful();
				}
				
				@Override
				public void deliverError(RestResponse restResponse) {
					onError(restResponse);
				}			
			
			};
		} else {
			getProfile = new GetProfile(new Response.ErrorListener() {
				
				@Override
				public void onErrorResponse(VolleyError error) {					
				}
			}) {
			
				@Override
				protected void deliverResponse(Profile response) {
					super.deliverResponse(response);
					onLoginSuccessful();
				}
				
				@Override
				public void deliverError(RestResponse restResponse) {
					onError(restResponse);
				}			
			
			};
		}
			
		
		getVolleySingleton().addRequestToQueue(getProfile, this);
		
	}

	public void onLoginClicked(View v) {
		// Disables the form and shows the progress bar; every failure path must call
		// setLoading(false) or onError to enable it again.
		setLoading(true);
		
		if (!Tools.isOnline(this)) {
			Tools.showError(this, getString(R.string.error_message_not_connected), true);
			setLoading(false);
		} else {
		
			GetRuntimeConfigurationRequest request = new GetRuntimeConfigurationRequest(getString(R.string.runtime_config_url), new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// A failed configuration fetch does not stop the login; it carries on with
					// whatever configuration the PrivateCache already holds.
					onInitialized();
				}
			}) {

				@Override
				protected void deliverResponse(RuntimeConfiguration response) {
					PrivateCache.getInstance().setRuntimeConfiguration(response);
					LoginActivity.this.onInitialized();
				}
				
			};

			// The cache is cleared before queueing so the configuration and the later requests are
			// fetched again rather than reused from a previous login.
			getVolleySingleton().clearCache();
			getVolleySingleton().addRequestToQueue(request, this);
		
		}
			
	}

	public void onLoginSuccessful() {
				
		List<Customer> customers = Session.getInstance().getProfile().getCustomers();		
        
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		
		Preferences.setDefaultName(sp, loginView.getText().toString());
		
		// The password is stored only when auto-login is checked; otherwise any stored one is
		// overwritten with an empty string, which also stops later auto-login.
		if (autoLoginBox.isChecked()) {
			Preferences.setDefaultLogin(sp, true);
			Preferences.setDefaultPassword(sp, passwordView.getText().toString());
		} else {
			Preferences.setDefaultLogin(sp, false);
			Preferences.setDefaultPassword(sp, "");
		}
		
		int defaultCustomerId = Preferences.getDefaultCustomerId(getDefaultSharedPreferences());

		Customer defaultCustomer = null;
		// The loop does not break, so with duplicate ids the last match wins. Example: stored id 7
		// and customers with ids 3 and 7 select 7; stored id 5 matches nothing, so the first
		// customer, id 3, is chosen and 5 is replaced by 3.
		for(Customer c : customers) {
			if (c.getId() == defaultCustomerId) {
				defaultCustomer = c;
			}
		}
		
		if (defaultCustomer == null && customers.size() > 0) {
			defaultCustomer = customers.get(0);
			Preferences.setDefaultCustomerId(getDefaultSharedPreferences(), defaultCustomer.getId());
		}
		// With an empty customer list this stores null, which makes startRequests use the
		// reservation request without a customer id.
		Session.getInstance().getCache().setSelectedCustomer(defaultCustomer);

		startRequests();
		
	}

	private void startRequests() {
		// Counts only this login's requests; one that failed at an earlier login never returns.
		startedRequests = 0;

		GetProviderConfiguration getProviderConfiguration = new GetProviderConfiguration(Locale.getDefault(), new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) { }
		}) {
			@Override
			protected void deliverResponse(ProviderConfiguration response) {
				super.deliverResponse(response);
				// Example: both requests are queued, so the count is 2; the configuration arrives
				// and it drops to 1, the reservations arrive and it drops to 0 and start() runs. A
				// request that fails calls onError instead and never decrements, so start() is not
				// reached.
				startedRequests--;
				checkIfReadyAndGoOn();
			}
			
			@Override
			public void deliverError(RestResponse restResponse) {
				onError(restResponse);
			}
			
		};
		startedRequests++;
		getVolleySingleton().addRequestToQueue(getProviderConfiguration, this);
		
		if (Session.getInstance().getCache().getSelectedCustomer() != null) {		
			GetReservations getReservations = new GetReservations(Session.getInstance().getCache().getSelectedCustomer().getId(), 10, 0, new Response.ErrorListener() {
				
				@Override
				public void onErrorResponse(VolleyError error) { }
			}) {
				@Override
				protected void deliverResponse(ListResponse<Reservation> response) {
					startedRequests--;
					Session.getInstance().getCache().setReservations(response.getListData());					
					checkIfReadyAndGoOn();
				}
				
				@Override
				public void deliverError(RestResponse restResponse) {
					onError(restResponse);
				}
				
			};
			startedRequests++;
			getVolleySingleton().addRequestToQueue(getReservations, this);
		} else {
			GetReservations getReservations = new GetReservations(10, 0, new Response.ErrorListener() {
				
				@Override
				public void onErrorResponse(VolleyError error) { }
			}) {
				@Override
				protected void deliverResponse(ListResponse<Reservation> response) {
					startedRequests--;
					Session.getInstance().getCache().setReservations(response.getListData());					
					checkIfReadyAndGoOn();
				}
				
				@Override
				public void deliverError(RestResponse restResponse) {
					onError(restResponse);
				}
				
			};
			startedRequests++;
			getVolleySingleton().addRequestToQueue(getReservations, this);
		}

	}

	public void checkIfReadyAndGoOn() {
		// Called after each delivery; only the last of the outstanding requests gets past this
		// check.
		if (startedRequests == 0) {
			start();
		}
	}

	@Override
	public void setLoading(boolean isLoading) {
	
		if (isLoading) {
			loadingBar.setVisibility(View.VISIBLE);
		} else {
			loadingBar.setVisibility(View.INVISIBLE);			
		}
		
		// Unlike the base class, this shows loadingBar instead of the action bar spinner, since
		// the action bar is hidden on this screen.
		enableEditableViews(!isLoading ? true : false);
		
	}

	private void start() {
		
		Intent i = new Intent(this, StartActivity.class);
		// A reservation handed to this activity takes precedence over one found in the cache.
		Reservation reservation = (Reservation) getIntent().getSerializableExtra(EXTRA_RESERVATION);
		
		if (reservation == null) {
			// Pass on the first reservation that is currently running
			for(Reservation res : Session.getInstance().getCache().getReservations()) {
				if (isRunning(res)) {
					i.putExtra(EXTRA_RESERVATION, res);
					break;
				}
			}
		} else {
			i.putExtra(EXTRA_RESERVATION, reservation);
		}
    	
    	// Any result from StartActivity, whatever the request code, finishes this activity in
    	// onActivityResult.
    	startActivityForResult(i, 42);
		useNextTransition();
	}
	
	private boolean isRunning(Reservation res) {
		// Example: a reservation from 10:00 to 11:00 UTC counts as running from just after 09:45
		// up to just before 11:00; at exactly 09:45 it is too early and at exactly 11:00 too late.
		return !isTooEarly(res) && !isTooLate(res);
	}
	
	private boolean isTooLate(Reservation res) {
		DateTime vcsEndTime = new DateTime(res.getUntilUtc(), DateTimeZone.UTC).plusMinutes(0);
    			
    	return !DateTime.now(DateTimeZone.UTC).isBefore(vcsEndTime);
	}
	
	private boolean isTooEarly(Reservation res) {
		DateTime vcsBeginTime = new DateTime(res.getFromUtc(), DateTimeZone.UTC).minusMinutes(15);
		
    	return !DateTime.now(DateTimeZone.UTC).isAfter(vcsBeginTime);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		finish();
	}

	@Override
	protected boolean mustSessionBeInitialized() {
		// The login screen runs before any Session exists, so it must not send itself back to the
		// login screen.
		return false;
	}
	
}
