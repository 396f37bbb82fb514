/*
 * When a question is asked: before PIN input, before key withdrawal, or after the trip.
 */
package com.zendavio.iwla.enums;

public enum QuestionAskTime {
	BeforeInputOfPin,
	BeforeKeyWithdrawal,
	AfterEndOfTrip
}
