/*
 * Holds a smartcard's name, serial numbers, user number and extension, and owning organisation,
 * all readable only through getters. Two cards count as the same card when their ids match, and
 * equals and hashCode both follow that rule.
 */
package com.zendavio.iwla.entities;

import java.io.Serializable;

public class Smartcard implements Serializable{
	private static final long serialVersionUID = 7841307410095452582L;
	private int id;
	private String name;
	private long cocosSerialnumber;
	private long electronicalSerialnumber;
	private long userNumber;
	private char userExtension;
	private int organisationId;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public long getCocosSerialnumber() {
		return cocosSerialnumber;
	}

	public long getElectronicalSerialnumber() {
		return electronicalSerialnumber;
	}

	public long getUserNumber() {
		return userNumber;
	}

	public char getUserExtension() {
		return userExtension;
	}

	public int getOrganisationId() {
		return organisationId;
	}

	@Override
	public int hashCode() {
		// The hash depends on id alone, which keeps it consistent with equals; adding 31 only
		// shifts the value, so id 5 hashes to 36.
		return id + 31;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Because of this getClass check, an instance of a subclass never equals a plain Smartcard
		// with the same id.
		if (getClass() != obj.getClass())
			return false;
		Smartcard other = (Smartcard) obj;
		// Name, serial numbers and organisation are ignored here, so two cards with the same id
		// but different serials are equal.
		if (id != other.id)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "Smartcard [id=" + id + ", name=" + name
				+ ", cocosSerialnumber=" + cocosSerialnumber
				+ ", electronicalSerialnumber=" + electronicalSerialnumber
				+ ", userNumber=" + userNumber + ", userExtension="
				+ userExtension + ", organisationId=" + organisationId + "]";
	}
}
