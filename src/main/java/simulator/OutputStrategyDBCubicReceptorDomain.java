/*
 * Singleton that gathers simulation records in memory instead of writing them out. export reads
 * the "Type" or "Typev" entry of a result map and picks the matching keys for that record kind. It
 * turns their values into strings and appends an OutputWrapperBloodVessel to wrapperList. Maps of
 * any other type are ignored. searchForCubicReceptorsDomain walks a domain tree and gathers the
 * CubicReceptorDomain instances it finds.
 */
package simulator;

import MainLibrary.AbstractDomain;
import MainLibrary.Manager;
import MainLibrary.OutputStrategy;

import Wrappers.OutputWrapperBloodVessel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class OutputStrategyDBCubicReceptorDomain extends OutputStrategy
	{
	/**
	 * The list is synchronized so export calls from several threads can add to it. Code that
	 * iterates over it still has to lock the list itself.
	 */
	public List<OutputWrapperBloodVessel> wrapperList = Collections.synchronizedList(new ArrayList<OutputWrapperBloodVessel>());

	private static OutputStrategyDBCubicReceptorDomain instance = null;

	public static OutputStrategyDBCubicReceptorDomain getInstance()
		{
		if (instance == null)
			instance = new OutputStrategyDBCubicReceptorDomain();

		return instance;
		}

	private OutputStrategyDBCubicReceptorDomain()
		{
		super();
		}

	public void initialize(Manager m)
		{

		}

	public void update(String text)
		{

		}

	@Override
	public void export(Map<Object, Object> results)
		{

		// Type values are compared by reference, so a record matches only when it holds the same
		// String instance, such as another "CubeReceptorVessel" literal, which Java interns.
		if (results.get("Type") == "CubeReceptorVessel")
			{
			// Every listed key must be present: toString on a missing value throws
			// NullPointerException, and the ID value must be a String for the cast to succeed.
			String ID = (String) results.get("ID");
			String x = results.get("X").toString();
			String y = results.get("Y").toString();
			String z = results.get("Z").toString();
			String timeStep = results.get("TimeStep").toString();
			String assimilations = results.get("Assimilations").toString();
			// The last field gets the text "null", not a null reference.
			OutputWrapperBloodVessel o = new OutputWrapperBloodVessel(ID, x, y, z, timeStep, assimilations, "null");
			wrapperList.add(o);

			}
		else
			{
			// Platelet and macrophage records use keys ending in "v".
			if (results.get("Typev") == "Platelet")
				{
				String ID = results.get("IDv").toString();
				String timeStep = results.get("TimeStepv").toString();
				String x = results.get("Xv").toString();
				String y = results.get("Yv").toString();
				String z = results.get("Zv").toString();
				// Platelet records carry no assimilation count, so that slot also gets the text
				// "null".
				OutputWrapperBloodVessel o = new OutputWrapperBloodVessel(ID, x, y, z, timeStep, "null", "null");
				wrapperList.add(o);

				}
			else
				{
				if (results.get("Typev") == "MacrophageVessel")
					{
					String ID = results.get("IDv").toString();
					String x = results.get("Xv").toString();
					String y = results.get("Yv").toString();
					String z = results.get("Zv").toString();
					String timeStep = results.get("TimeStepv").toString();
					String assimilations = results.get("Assimilationsv").toString();
					OutputWrapperBloodVessel o = new OutputWrapperBloodVessel(ID, x, y, z, timeStep, assimilations,
							"null");
					wrapperList.add(o);
					}
				}
			}
		}

	public void close()
		{

		}

	/**
	 * Collects every CubicReceptorDomain in the subtree rooted at d, including d itself,
	 * depth-first with each parent before its children. For example, a cubic root with one cubic
	 * child gives [root, child].
	 */
	public Collection<? extends CubicReceptorDomain> searchForCubicReceptorsDomain(AbstractDomain d)
		{
		List<CubicReceptorDomain> list = new ArrayList<CubicReceptorDomain>();
		if (d instanceof CubicReceptorDomain)
			list.add((CubicReceptorDomain) d);

		for (AbstractDomain domain : d.getAllChildDomains())
			list.addAll(searchForCubicReceptorsDomain(domain));
		return list;
		}

	}
