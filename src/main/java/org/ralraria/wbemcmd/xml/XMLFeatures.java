package org.ralraria.wbemcmd.xml;

import java.util.Hashtable;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbemcmd.cimom.CIMFeatures;

/**
 * The features a CIM-XML server reports (DSP0200 OPTIONS headers such as
 * CIMSupportedFunctionalGroups or CIMProtocolVersion).
 */
public class XMLFeatures implements CIMFeatures {
	// feature name in lower case -> value
	private Hashtable features = new Hashtable();

	public XMLFeatures() {
	}

	/**
	 * Fills this object from the server through the output. Each "Name: value" line of the
	 * output's features text becomes one feature; lines without ':' are ignored.
	 *
	 * @param output transport to ask
	 */
	public void getFeatures(HTTPOutput output) throws CIMException {
		// Cleared first so a repeated call keeps no features from before; with null text the
		// object stays empty.
		features.clear();
		String text = output.getFeatures();
		if (text == null)
			return;
		// Accepts both CRLF and LF line ends.
		String[] lines = text.split("\r?\n");
		for (int i = 0; i < lines.length; i++) {
			int colon = lines[i].indexOf(':');
			// colon > 0 also skips lines starting with ':'; a repeated name keeps the last value.
			if (colon > 0)
				features.put(lines[i].substring(0, colon).trim().toLowerCase(),
						lines[i].substring(colon + 1).trim());
		}
	}

	/**
	 * Value of a feature, the name compared ignoring case
	 *
	 * @return the value, or null if the server did not report it
	 */
	public String getFeature(String name) {
		// Lowered to match the stored keys; a null name throws NullPointerException.
		return (String) features.get(name.toLowerCase());
	}
}
