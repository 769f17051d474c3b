package org.ralraria.wbemcmd.xml;

/**
 * The container used by the OperationContext example.
 */
public class ExampleContextContainer implements OperationContextContainer {

	public ExampleContextContainer() {
	}

	public String getName() {
		// A fixed name, the same for every instance.
		return "ExampleContextContainer";
	}
}
