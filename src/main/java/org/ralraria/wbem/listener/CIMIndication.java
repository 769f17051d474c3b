package org.ralraria.wbem.listener;

import java.util.EventObject;

import org.ralraria.wbem.cim.CIMInstance;

/**
 * This class is an encapsulation of the CIMInstance that is sent from a CIMMO.
 */
public class CIMIndication extends EventObject {

    /**
     * Creates an indication.
     *
     * @param  instance  the CIMInstance the indication carries.
     */
    public CIMIndication(CIMInstance instance) {
        // EventObject rejects a null source, so an indication always wraps a non-null instance.
        super(instance);
    }

    /**
     * Return this indication as a CIMInstance.
     *
     * @return the CIM Instance version of this indication.
     */
    public CIMInstance getIndication() {
        // The cast cannot fail, since the constructor only accepts a CIMInstance.
        return (CIMInstance) source;
    }
}
