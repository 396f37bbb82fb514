package com.zendavio.iwla.enums;

/**
 * Outcome of one check: not checked yet, ok, warning or not ok.
 */
public enum CheckResultType {
	NotChecked,
	Ok,
	Warning,
	NotOk
}
