package org.ralraria.wbemcmd.cimom;

/**
 * Features of a CIMOM reached in process through a CIMImplementation. Such a CIMOM is not asked
 * over the wire, so there is nothing to report.
 */
public class CIMOMFeatures implements CIMFeatures {

	/**
	 * Nothing to set, because the class holds no state.
	 */
	public CIMOMFeatures() {
	}
}
