/*
 * Holds a system user's login and display names, favourite location and the virtual card swipe
 * right, read through getters. Equality and hashing use the id alone.
 */
package com.zendavio.iwla.entities;

import java.io.Serializable;

public class Systemuser implements Serializable {
	private static final long serialVersionUID = 6663336298487838165L;
	private int id;
	private String loginName;
	private String displayName;
	private int favoriteLocationId;
	private boolean hasVirtualCardSwipeRight;

	public int getId() {
		return id;
	}

	public String getLoginName() {
		return loginName;
	}
	
	public String getDisplayName() {
		return displayName;
	}

	public int getFavoriteLocationId() {
		return favoriteLocationId;
	}

	/**
	 * This method does not use the get or is prefix, so JavaBeans introspection will not treat it
	 * as a property accessor.
	 */
	public boolean hasVirtualCardSwipeRight() {
		return hasVirtualCardSwipeRight;
	}


	@Override
	public String toString() {
		return "Systemuser [id=" + id + ", loginName=" + loginName
				+ ", displayName=" + displayName + ", favoriteLocationId="
				+ favoriteLocationId + ", hasVirtualCardSwipeRight="
				+ hasVirtualCardSwipeRight + "]";
	}
	

	@Override
	public int hashCode() {
		// This uses only the id, to match equals; for example, id 0 hashes to 31.
		return id + 31;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Systemuser other = (Systemuser) obj;
		// Only the id is compared, so instances with different names but the same id act as one
		// user in sets and maps.
		if (id != other.id)
			return false;
		return true;
	}
		
}
