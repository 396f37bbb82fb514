package com.zendavio.iwla.entities;

import java.util.Date;

/**
 * A date in UTC, to tell it apart from dates that are already in the local time zone.
 *
 */
public class UTCDate extends Date{
	
	/**
	 * Adds no state; only the type tells callers the value is in UTC.
	 */
	private static final long serialVersionUID = 4187337700393559645L;

}
