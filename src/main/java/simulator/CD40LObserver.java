/*
 * Lazily creates one shared ligand observer with the ID "CD40L", which CD40L carriers and CD40
 * receptors return.
 */
package simulator;

import MainLibrary.LigandObserver;

/**
 * The CD40L Observer
 * 
 */
public class CD40LObserver extends LigandObserver
{
    // Singleton pattern
    private static CD40LObserver instance = null;

    private CD40LObserver()
    {
	super();
	ID = "CD40L";
    }

    public static CD40LObserver getInstance()
    {
	if(instance == null)
	    instance = new CD40LObserver();
	return instance;
    }
}
