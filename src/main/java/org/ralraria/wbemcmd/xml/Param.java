/*
 * Holds one named parameter and renders its value for a request. The value is either wrapped in a
 * VALUE element or returned as already-formed markup, depending on the mode.
 */
package org.ralraria.wbemcmd.xml;

/**
 * Utility class to help construct the parameter block.
 */

class Param {
    static final int VALUENOTSET = 0;
    static final int VALUESET = 1;

    String argName;  // parameter name
    String argValue; // parameter value
    int argMode;

    Param (String argname, int mode, String value) {
        argName = argname;
        argValue = value;
        argMode = mode;
    }

    Param (String argname, String value) {
        argName = argname;
        argValue = value;
        argMode = VALUENOTSET;
    }

    /**
     * Booleans become the text TRUE or FALSE and are wrapped later, so true renders as
     * <VALUE>TRUE</VALUE>.
     */
    Param (String argname, boolean value) {
        argName = argname;
        if (value)
            argValue = "TRUE";
        else
            argValue = "FALSE";

        argMode = VALUENOTSET;
    }

    String getArgName () { return argName; }
    String getArgValue () {
        if (argValue != null) {
            if (argMode == VALUENOTSET) {
                return "<VALUE>" + argValue + "</VALUE>";
            }
            else {
                return argValue;
            }
        }
        // A null value renders as an empty string in either mode.
        return "";
    }
}
