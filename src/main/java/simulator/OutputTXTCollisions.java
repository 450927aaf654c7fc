/*
 * Singleton writer of a space-separated collision log. initialize writes a header with the number
 * of live nodes and how many of them are Platelet. After that, each export call either starts a
 * new line with the current time or appends a collision count and an information-object count to
 * the current line. Every call reopens the file in append mode and closes the file stream in a
 * finally block. The file name, with its random id and start time, is fixed on first use and
 * shared through a static field.
 */
package simulator;

import MainLibrary.LivingObjObserver;
import MainLibrary.Manager;
import MainLibrary.NodeObj;
import MainLibrary.OutputStrategy;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class OutputTXTCollisions extends OutputStrategy
	{

	private static OutputTXTCollisions instance = null;
	private static String fileName = null;
	private static FileOutputStream file;
	private static PrintStream Output;

	private OutputTXTCollisions()
		{

		}

	public static OutputTXTCollisions getInstance()
		{
		if (instance == null)
			{
			instance = new OutputTXTCollisions();
			}
		try
			{
			file = new FileOutputStream(instance.getFileName(), true);
			Output = new PrintStream(file);
			Output.close();
			}
		catch (IOException e)
			{
			System.out.println("Output Error: " + e);
			}
		return instance;
		}

	public void initialize(Manager m)
		{
		try
			{
			List<NodeObj> nodeList = new ArrayList<NodeObj>();
			List<NodeObj> allNodeList = new ArrayList<NodeObj>();
			int j, size;

			// Nodes from every observer the manager holds are pooled before filtering.
			List<LivingObjObserver> obsList = m.getAllLivingObjObserver();
			for (j = 0, size = obsList.size(); j < size; j++)
				{
				allNodeList.addAll(obsList.get(j).getLivingNodes());
				}

			file = new FileOutputStream(getFileName(), true);
			Output = new PrintStream(file);

			// Nodes whose timeToLive is 0 or less are left out of both counts.
			for (int i = 0; i < allNodeList.size(); i++)
				{
				if (allNodeList.get(i).getTimeToLive() > 0) //non considero gli eliminati
					nodeList.add(allNodeList.get(i));
				}
			// The header holds the live node count and, after a space, the Platelet count, e.g.
			// "120 30". No newline follows, so the first time step starts the next line.
			Output.print(nodeList.size() + " ");
			int count = 0;
			for (int i = 0; i < nodeList.size(); i++)
				{
				if (nodeList.get(i) instanceof Platelet)
					{
					count++;
					}
				}
			Output.print(count);

			}
		catch (IOException e)
			{
			System.out.println("Initialize Output Error: " + e);
			}
		finally
			{
			//Using finally to ensure the resource is closed no matter what
			if (file != null)
				try
					{
					// Closing the file stream in finally releases it even when a write fails.
					file.close();
					}
				catch (IOException e)
					{
					System.out.println("Output Error [closing file]: " + e);
					}
			}
		}

	public String getFileName()
		{
		Random r = new Random();
		if (fileName == null)
			{
			GregorianCalendar gc = new GregorianCalendar();
			int day = gc.get(gc.DATE);
			int month = gc.get(gc.MONTH) + 1;
			int year = gc.get(gc.YEAR);
			int hour = gc.get(gc.HOUR_OF_DAY);
			int minute = gc.get(gc.MINUTE);
			int second = gc.get(gc.SECOND);

			// The name uses the same random-id and local-time scheme as the text exporter, with
			// unpadded fields and months counted from 1.
			fileName = "Collisions_" + "exportID" + r.nextInt(1000) + "[" + year + "-" + month + "-" + day + "]@" + hour
					+ "-" + minute + "-" + second + ".txt";

			}
		return fileName;
		}

	@Override
	public synchronized void export(Map<Object, Object> results)
		{

		try
			{
			file = new FileOutputStream(getFileName(), true);
			Output = new PrintStream(file);
			// A record with "CurrentTime" begins a new line headed by that time. Any other record
			// appends its two counts to the current line, so a step at time 12 with one record of
			// 3 collisions and 5 information objects reads "12 3 5 ".
			if (results.containsKey("CurrentTime")) //timeStep
				{
				Output.println();
				Output.print(results.get("CurrentTime") + " ");
				}
			else
				{
				Output.print(results.get("Collision Count") + " ");
				Output.print(results.get("Number of Information object") + " ");

				}

			}
		catch (IOException e)
			{
			System.out.println("Output Error: " + e);
			}
		finally
			{
			//Using finally to ensure the resource is closed no matter what
			if (file != null)
				try
					{
					file.close();
					}
				catch (IOException e)
					{
					System.out.println("Output Error [closing file]: " + e);
					}
			}
		}

	public void update(String text)
		{

		}

	public void close()
		{

		}

	}
