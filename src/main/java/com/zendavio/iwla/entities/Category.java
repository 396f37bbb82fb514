/*
 * Serializable category whose identity is its id alone; two copies with different names or remarks
 * count as the same category in sets and maps.
 */
package com.zendavio.iwla.entities;

import java.io.Serializable;

public class Category implements Serializable {

	private static final long serialVersionUID = 1932716476574514116L;

	private int id;
	private String name;
	private String remark;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getRemark() {
		return remark;
	}

	@Override
	public int hashCode() {
		// Uses only id, as equals does.
		return id + 31;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The class must match exactly, so a subclass instance never equals a Category.
		if (getClass() != obj.getClass())
			return false;
		Category other = (Category) obj;
		// Only id decides equality.
		if (id != other.id)
			return false;
		return true;
	}

}
