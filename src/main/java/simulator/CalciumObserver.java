/*
 * Provides one lazily created observer identified as "Ca++". getInstance builds it on the first
 * call and returns that same object on every later call, so all cells share it.
 */
package simulator;

import MainLibrary.LigandObserver;

public class CalciumObserver extends LigandObserver
{
	private static CalciumObserver instance = null;
	
	private CalciumObserver()
	{
		ID = "Ca++";
	}
	
	public static CalciumObserver getInstance()
	{
		if ( instance == null )
			instance = new CalciumObserver();
		
		return instance;
	}
}
