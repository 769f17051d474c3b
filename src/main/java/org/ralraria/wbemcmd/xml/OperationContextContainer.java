package org.ralraria.wbemcmd.xml;

/**
 * A named piece of context carried in an OperationContext.
 */
public interface OperationContextContainer {

	/**
	 * The name the container is looked up by in OperationContext.get
	 */
	String getName();
}
