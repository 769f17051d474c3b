package org.ralraria.wbemcmd.cimom;

/**
 * The features of a CIMOM, as a handle's getServerFeatures returns them.
 */
public interface CIMFeatures {
}
