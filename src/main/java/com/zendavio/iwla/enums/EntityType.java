/*
 * Kinds of entity that are told apart: location, item or category.
 */
package com.zendavio.iwla.enums;

public enum EntityType {
	Location,
	Item,
	Category
}
