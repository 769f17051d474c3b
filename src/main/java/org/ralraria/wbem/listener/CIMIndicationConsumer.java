package org.ralraria.wbem.listener;

import org.ralraria.wbemcmd.xml.OperationContext;

/**
 * Receives the indications a CIMHTTPListener gets. Register it with CIMHTTPListener.addConsumer.
 */
public interface CIMIndicationConsumer {

    /**
     * Called once for each indication, after the sender has been answered.
     * @param context     the operation context of the request
     * @param destination the URL the indication was posted to
     * @param indication  the indication, wrapping its CIMInstance
     */
    void consumeIndication(OperationContext context, String destination, CIMIndication indication);
}
