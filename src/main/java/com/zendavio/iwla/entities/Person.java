/*
 * Carries no fields beyond its serialization version, so instances hold no data.
 */
package com.zendavio.iwla.entities;

import java.io.Serializable;

/**
 * The app reads none of its members.
 */
public class Person implements Serializable {

	private static final long serialVersionUID = -5858419956325529633L;

}
