/*
 * Serializable user profile: a system user, a list of customers, a count of available customers,
 * string-keyed user settings, and a person.
 */
package com.zendavio.iwla.entities;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class Profile implements Serializable {

	private static final long serialVersionUID = -1918157733640964251L;

	private Systemuser systemuser;
	private List<Customer> customers;
	private Integer availableCustomers;
	private Map<String, String> userSettings;
	private Person person;
	
	public Profile() {};
	
	public Systemuser getSystemuser() {
		return systemuser;
	}

	public List<Customer> getCustomers() {
		return customers;
	}

	public Integer getAvailableCustomers() {
		return availableCustomers;
	}
	
	/**
	 * True when fewer customers are listed than availableCustomers reports; for example, 20 listed
	 * of 35 gives true. A null list or a null count throws NullPointerException.
	 */
	public boolean hasMoreCustomers()
	{
		return this.getCustomers().size() < availableCustomers.intValue();
	}

	public Map<String, String> getUserSettings() {
		return userSettings;
	}

	public Person getPerson() {
		return person;
	}
	
	
	
	
	
}
