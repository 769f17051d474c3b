package org.ralraria.wbemcmd.cimom;

import java.util.Vector;

import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMValue;

/**
 * Converts CIM values between types.
 */
public class CIMOMCast {
    /**
     * The value converted to the type through its text, element by element for arrays (a scalar
     * becomes a one-element array). A value already of the type, a null value and a null type
     * return the value as it is. References convert only to references; text that does not fit
     * the type gives CIM_ERR_TYPE_MISMATCH.
     */
    public static CIMValue castDataType(CIMValue value, CIMDataType type) throws CIMException {
        // A null value or a null type stops the conversion before any check is made.
        if ((value == null) || (type == null)) return value;
        Object v = value.getValue();
        CIMDataType vt = value.getType();
        // Comparing the type numbers keeps a value of the same type as the same object.
        if ((vt != null) && (vt.getType() == type.getType())) return value;
        // A null payload becomes a null value typed with the target, so the caller still sees the
        // new type.
        if (v == null) return new CIMValue((String) null, type);
        // A null vt counts as not a reference, so a reference target with an untyped value is
        // refused.
        if (type.isReferenceType() != ((vt != null) && vt.isReferenceType())) {
            throw new CIMException(CIMException.CIM_ERR_TYPE_MISMATCH,
                                   "Cannot convert " + vt + " to " + type);
        }
        if (!type.isArrayType()) {
            if (v instanceof Vector) {
                throw new CIMException(CIMException.CIM_ERR_TYPE_MISMATCH,
                                       "Cannot convert an array to " + type);
            }
            // The conversion goes through the text: an Integer 5 becomes "5" and is then parsed as
            // the target type.
            return new CIMValue(String.valueOf(v), type);
        }
        Vector in = new Vector();
        // A scalar becomes a one-element array, e.g. 7 gives [7].
        if (v instanceof Vector) in.addAll((Vector) v);
        else in.addElement(v);
        // Reference arrays keep their elements as they are, with no per-element conversion.
        if (type.isReferenceType()) return new CIMValue(in, type);
        CIMDataType et = CIMDataType.getDataType(CIMDataType.convertTypeEnumToString(type.getType()));
        Vector out = new Vector();
        for (int i = 0; i < in.size(); i++) {
            Object e = in.elementAt(i);
            // Only the parsed raw value is stored, not a CIMValue; null elements stay null.
            out.addElement((e == null) ? null : new CIMValue(String.valueOf(e), et).getValue());
        }
        return new CIMValue(out, type);
    }
}
