/*
 * Process-wide singleton holding the server base URL, the login, the profile and provider
 * configuration, and a Cache of the selected customer and loaded reservations. isInitialized
 * checks only baseUrl, so the session counts as ready as soon as initialize runs, even before a
 * login is set. clear resets everything except debug and swaps in a new Cache. Any Cache or
 * reservation list a caller kept from before is then detached from the session.
 */
package com.zendavio.iwla.session;

import com.zendavio.iwla.entities.Customer;
import com.zendavio.iwla.entities.Profile;
import com.zendavio.iwla.entities.ProviderConfiguration;
import com.zendavio.iwla.entities.Reservation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The state of the logged-in user, one per process. It is initialized once the base URL of the
 * booking server is known.
 */
public class Session {

	private static Session instance;

	private String baseUrl;
	private boolean debug;
	private Login login;
	private Profile profile;
	private ProviderConfiguration providerConfiguration;
	private Cache cache = new Cache();

	private Session() {
	}

	/**
	 * Synchronized so that two threads never create two instances.
	 */
	public static synchronized Session getInstance() {
		if (instance == null) {
			instance = new Session();
		}
		return instance;
	}

	public void initialize(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public boolean isInitialized() {
		return baseUrl != null;
	}

	/**
	 * The REST base URL, e.g. "http://host/api/"; null until initialized.
	 */
	public String getBaseUrl() {
		return baseUrl;
	}

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public Login getLogin() {
		return login;
	}

	public void setLogin(Login login) {
		this.login = login;
	}

	public Profile getProfile() {
		return profile;
	}

	public void setProfile(Profile profile) {
		this.profile = profile;
	}

	public ProviderConfiguration getProviderConfiguration() {
		return providerConfiguration;
	}

	public void setProviderConfiguration(ProviderConfiguration providerConfiguration) {
		this.providerConfiguration = providerConfiguration;
	}

	public Cache getCache() {
		return cache;
	}

	/**
	 * Forgets the user and everything loaded for them; the session is no longer initialized.
	 */
	public void clear() {
		baseUrl = null;
		login = null;
		profile = null;
		providerConfiguration = null;
		cache = new Cache();
	}

	/**
	 * The selected customer and the reservations loaded for it.
	 */
	public static class Cache {

		private ArrayList<Reservation> reservations = new ArrayList<Reservation>();
		private Customer selectedCustomer;

		/**
		 * The list itself, so callers add to and remove from it directly.
		 */
		public ArrayList<Reservation> getReservations() {
			return reservations;
		}

		/**
		 * Replaces the list, so a list obtained earlier from getReservations is no longer the
		 * cached one.
		 */
		public void setReservations(ArrayList<Reservation> reservations) {
			this.reservations = reservations;
		}

		/**
		 * Latest start first, the order the server lists them in.
		 */
		public void sortReservations() {
			Collections.sort(reservations, new Comparator<Reservation>() {
				@Override
				public int compare(Reservation lhs, Reservation rhs) {
					// Comparing rhs before lhs reverses the natural order, giving the latest start
					// first; a null fromUtc on any reservation makes the sort throw.
					return rhs.getFromUtc().compareTo(lhs.getFromUtc());
				}
			});
		}

		public Customer getSelectedCustomer() {
			return selectedCustomer;
		}

		/**
		 * @return whether the selection changed
		 */
		public boolean setSelectedCustomer(Customer customer) {
			// Compares with Customer.equals, that is by id. Null to null is no change. Null to a
			// customer, a customer to null, or a customer to one with another id is a change. A
			// reloaded copy with the same id is not a change.
			boolean changed = (customer == null) ? selectedCustomer != null : !customer.equals(selectedCustomer);
			selectedCustomer = customer;
			return changed;
		}
	}

}
