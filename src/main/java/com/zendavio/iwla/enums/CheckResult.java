/*
 * Names of the checks run on reservations. They cover begin and duration limits, quota, start and
 * stop date changes, revocation, termination and a summary.
 */
package com.zendavio.iwla.enums;

public enum CheckResult {
	beginMaximum,
	beginMinimum,
	bookingQuotaCheck,
	changeReservationData,
	changeStartDatebackBeforeBegin,
	changeStartPostponeBeforeBegin,
	changeStopDatebackAfterEnd,
	changeStopDatebackBeforeBegin,
	changeStopPostponeAfterEnd,
	changeStopPostponeBeforeBegin,
	durationMaximum,
	durationMinimum,
	nonMovableReservationsWillBeCancelled,
	revokeReservation,
	summary,
	terminationDate
}
