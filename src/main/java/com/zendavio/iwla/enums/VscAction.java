/*
 * Action of a virtual card swipe: default behaviour, open only, or close only.
 */
package com.zendavio.iwla.enums;

public enum VscAction {
	Default,
	OnlyOpen,
	OnlyClose
}
