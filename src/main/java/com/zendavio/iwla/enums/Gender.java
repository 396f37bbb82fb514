/*
 * Gender values, with Undefined for when none is given.
 */
package com.zendavio.iwla.enums;

public enum Gender {
	Undefined,
	Female,
	Male
}
