/*
 * Serializable id and name pair with no setters, read through its two getters.
 */
package com.zendavio.iwla.entities;

import java.io.Serializable;

public class City implements Serializable {

	private static final long serialVersionUID = -5279478354144159720L;

	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

}
