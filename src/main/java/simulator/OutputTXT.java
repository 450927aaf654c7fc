/*
 * Singleton text exporter that writes each result map as a block: a separator line, then one line
 * per entry. Every getInstance and export call opens the file in append mode, writes, and closes
 * it. The file name is fixed on first use from a random id and the local time, and is then shared
 * through a static field.
 */
package simulator;

import MainLibrary.Manager;
import MainLibrary.OutputStrategy;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.Random;

public class OutputTXT extends OutputStrategy
	{

	private static OutputTXT instance = null;
	private static String fileName = null;
	private static FileOutputStream file;
	private static PrintStream Output;

	//classe nascosta
	private OutputTXT()
		{
		}

	/**
	 * Funzione di acquisizione dell'istanza in Singleton
	 * @return instance 
	 */
	public static OutputTXT getInstance()
		{
		if (instance == null)
			{
			instance = new OutputTXT();
			}
		try
			{
			file = new FileOutputStream(instance.getFileName(), true);
			Output = new PrintStream(file);
			// The header is written on every getInstance call, not only the first, so each lookup
			// adds another "Textual Export" line.
			Output.println("Textual Export");
			Output.close();
			}
		catch (IOException e)
			{
			System.out.println("Output Error: " + e);
			}
		return instance;
		}

	@Override
	public synchronized void export(Map<Object, Object> results)
		{
		// The entries are copied to an array and printed one per line through their own toString.
		Object[] o = results.entrySet().toArray();

		try
			{
			file = new FileOutputStream(getFileName(), true);
			Output = new PrintStream(file);

			Output.println("===============");
			for (int i = 0; i < o.length; i++)
				{
				Output.println(o[i]);

				}
			Output.close();
			}
		catch (IOException e)
			{
			System.out.println("Output Error: " + e);
			}
		}

	public String getFileName()
		{
		// The name is built once and kept in the static field, so later calls reuse it.
		Random r = new Random();
		if (fileName == null)
			{
			GregorianCalendar gc = new GregorianCalendar();
			int day = gc.get(gc.DATE);
			// Calendar months count from zero, hence the +1. None of the date or time fields are
			// zero-padded.
			int month = gc.get(gc.MONTH) + 1;
			int year = gc.get(gc.YEAR);
			int hour = gc.get(gc.HOUR_OF_DAY);
			int minute = gc.get(gc.MINUTE);
			int second = gc.get(gc.SECOND);

			// The random id from 0 to 999 lowers the chance that two runs started in the same
			// second share a name.
			fileName = "export" + "_id" + r.nextInt(1000) + " [" + year + "-" + month + "-" + day + "] @ " + hour + "-"
					+ minute + "-" + second + ".txt";

			}
		return fileName;
		}

	public void initialize(Manager m)
		{

		}

	public void update(String text)
		{

		}

	public void close()
		{

		}

	}
