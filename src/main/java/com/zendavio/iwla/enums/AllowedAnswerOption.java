/*
 * Kinds of answer a question accepts: a yes/no choice or a digit.
 */
package com.zendavio.iwla.enums;

public enum AllowedAnswerOption {
	YesNo,
	Digit,
}
