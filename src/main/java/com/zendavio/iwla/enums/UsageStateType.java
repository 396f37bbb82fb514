/*
 * Usage states that run from not yet in use, through in use or delayed, to ended, whether it was
 * used or not.
 */
package com.zendavio.iwla.enums;

public enum UsageStateType {
	NotInUseYet,
	CurrentlyInUse,
	CurrentlyInUseAndDelayed,
	CurrentlyNotUsedButHasAlreadyBeenUsedBefore,
	HasNeverBeenUsedAndUsageTimeIsOver,
	HasBeenUsedAndUsageIsEnded
}
