/*
 * Declares only its serialization version, so instances carry no data.
 */
package com.zendavio.iwla.entities;

import java.io.Serializable;

/**
 * The app reads none of its members.
 */
public class Kind implements Serializable {

	private static final long serialVersionUID = 3562480206912913011L;

}
