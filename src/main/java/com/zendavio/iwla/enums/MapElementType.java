/*
 * Kinds of element shown on a map: an item or a location.
 */
package com.zendavio.iwla.enums;

public enum MapElementType {
	Item,
	Location
}
