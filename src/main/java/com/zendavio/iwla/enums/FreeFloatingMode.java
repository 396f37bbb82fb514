/*
 * Two modes: only free-floating entries, or no free-floating entries at all.
 */
package com.zendavio.iwla.enums;

public enum FreeFloatingMode {
	FreeFloatingOnly,
	NoFreeFloating
}
