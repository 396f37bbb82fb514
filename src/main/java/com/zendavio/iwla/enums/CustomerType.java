/*
 * Whether a customer is a private person or a business.
 */
package com.zendavio.iwla.enums;

public enum CustomerType {
	Private,
	Business;
}
