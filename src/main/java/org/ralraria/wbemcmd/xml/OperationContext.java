/*
 * Keeps an ordered list of context containers and looks one up by name. Callers insert containers,
 * then call get with a name; the first container whose name matches is returned, and a lookup with
 * no match raises a CIMException.
 */
package org.ralraria.wbemcmd.xml;

import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbemcfg.GlobalConfig;
import org.ralraria.wbemcmd.utils.Log;

/**
 * The Operation Context class.
 */
public class OperationContext
{
	/**
	 * Held in insertion order; duplicate names are allowed, but get only ever returns the earliest
	 * one.
	 */
	Vector containers = null;

	/**
	 * Basic constructor.
	 */
	public OperationContext()
	{
		containers = new Vector();
	}

	/**
	 *  Insert a Container
	 */
	public void insert(OperationContextContainer container)
	{
		containers.addElement(container);
	}

	/**
	 *  Get a Container
	 */
	public OperationContextContainer get(String name) throws CIMException
	{
		int csize = containers.size();

		for (int i = 0; i < csize; i++)
		{
			OperationContextContainer cont =
				(OperationContextContainer)containers.elementAt(i);
			// The match is exact and case-sensitive, and the scan stops at the first hit.
			if (cont.getName().equals(name))
			{
				return cont;
			}
		}
		if (GlobalConfig.DEBUG_XML)
			Log.println("specfied container not found");
		// Reached when the list is empty or no container's name matches.
		throw new CIMException ("specfied container not found");
	}

	/**
	 *  Main method for test and example.
	 */
	public static void main(String[] args)
	{
		try {
			OperationContext myContext = new OperationContext();
			ExampleContextContainer myContainer =
				new ExampleContextContainer();
			myContext.insert(myContainer);
			ExampleContextContainer clCont =
				(ExampleContextContainer)myContext.get(
					"ExampleContextContainer");
			System.out.println("Got back :" + clCont.getName());
		}
		catch (CIMException ce)
		{
			System.out.println ("Main: Exception - " + ce.toString());
		}
	}

} // OperationContext
