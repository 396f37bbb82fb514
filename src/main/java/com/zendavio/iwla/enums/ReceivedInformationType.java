package com.zendavio.iwla.enums;

/**
 * This enum has no constants, so only null can be stored in a variable of this type.
 */
public enum ReceivedInformationType {

}
