/*
 * Five settings that combine whether ridesharing is offered with whether the destination field is
 * hidden, optional or mandatory. Two methods derive what is visible from the setting.
 */
package com.zendavio.iwla.enums;

public enum RidesharingDestinationFieldBehaviour {
	NoRidesharingNoDestinationField,
	NoRidesharingDestinationFieldOptional,
	NoRidesharingDestinationFieldMandatory,
	RidesharingDestinationFieldOptionalOnlyWhenNotShared,
	RidesharingDestinationFieldAlwaysMandatory;
	
	public boolean isDestinationFieldVisible(){
		// Only NoRidesharingNoDestinationField hides the field; the other four settings show it.
		return !equals(RidesharingDestinationFieldBehaviour.NoRidesharingNoDestinationField);
	}
	
	public boolean isRideSharingVisible(){
		// Only the two constants whose names begin with Ridesharing show the ridesharing option.
		return equals(RidesharingDestinationFieldAlwaysMandatory) || equals(RidesharingDestinationFieldOptionalOnlyWhenNotShared);
	}
}
