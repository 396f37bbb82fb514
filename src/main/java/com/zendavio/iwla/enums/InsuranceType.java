/*
 * Insurance choices: none, insurance for one trip, or a customer insurance package.
 */
package com.zendavio.iwla.enums;

public enum InsuranceType {
	NoInsurance,
	TripInsurance,
	CustomerInsurancePackage
}
