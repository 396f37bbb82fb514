/*
 * When a condition holds: never, on yes, on no, or on a listed digit.
 */
package com.zendavio.iwla.enums;

public enum AnswerCondition {
	Never,
	WhenAnswerIsYes,
	WhenAnswerIsNo,
	WhenAnswerIsDigitInAssociatedDigitList	
}
