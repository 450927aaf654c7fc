package simulator;

import MainLibrary.NodeObserver;

/**
 * This is the CTCObserver; it was used to receive notification of ligand
 * arrivals to some node.
 * 
 */
public class CTCObserver extends NodeObserver
{
    /**
     * Singleton
     */
    private static CTCObserver instance = null;

    private CTCObserver()
    {
	// The ID "CTCCell" names this node observer; creation goes only through getInstance.
	super();
	ID = "CTCCell";
    }

    public static CTCObserver getInstance()
    {
	// Lazy, unsynchronized singleton shared by every CTC.
	if(instance == null)
	    instance = new CTCObserver();
	return instance;
    }
}
