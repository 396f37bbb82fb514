/*
 * Serializable driver that is compared and hashed by its boxed id; two drivers that both lack an
 * id are equal.
 */
package com.zendavio.iwla.entities;

import java.io.Serializable;

/**
 * Sent back whole when booking, so the server identifies it by id.
 */
public class Driver implements Serializable {

	private static final long serialVersionUID = -5162410020327020988L;

	private Integer id;
	private String name;

	public Integer getId() {
		return id;
	}

	/**
	 * The name, as lists show drivers through toString.
	 */
	@Override
	public String toString() {
		return name;
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0, consistent with equals treating two null ids as equal.
		return (id == null) ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Driver other = (Driver) obj;
		if (id == null)
			return other.id == null;
		return id.equals(other.id);
	}

}
