package com.zendavio.inversbookingapp.enums;

/**
 * This enumeration contains the types of fields operations can request
 * parameters for.
 */
public enum ParameterFieldType {

    /**
     * Constant names are lower camel case, and valueOf() matches these exact spellings.
     */
    availableForRideSharing, 
    destination, 
    driver, 
    externalRemark, 
    insuranceType,
    callcenterComment
}
