// Stand-in for SwipeBack's Position (com.hannesdorfmann.swipeback): the edge the swipe-back view sits at; only the left one is used.
package com.hannesdorfmann.swipeback;

public enum Position {
	/**
	 * The library's Position also has other edges.
	 */
	LEFT
}
