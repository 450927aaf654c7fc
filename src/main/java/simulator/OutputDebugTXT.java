/*
 * Singleton debug writer that appends to a file in the working directory. Each export call writes
 * the value stored under the "export" key of the result map. Every getInstance and export call
 * opens the file in append mode and closes it again, so no stream stays open between calls.
 * getInstance writes nothing itself; opening the file in append mode just creates it if it is
 * absent.
 */
package simulator;

import MainLibrary.Manager;
import MainLibrary.OutputStrategy;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Map;

public class OutputDebugTXT extends OutputStrategy
	{

	private static OutputDebugTXT instance = null;
	private static String fileName = null;
	private static FileOutputStream file;
	private static PrintStream Output;

	//classe nascosta
	private OutputDebugTXT()
		{
		}

	/**
	 * Funzione di acquisizione dell'istanza in Singleton
	 * @return instance 
	 */
	public static OutputDebugTXT getInstance()
		{
		if (instance == null)
			{
			instance = new OutputDebugTXT();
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

	@Override
	public synchronized void export(Map<Object, Object> results)
		{
		Object[] o = results.entrySet().toArray();

		try
			{
			// export is synchronized because the open and write steps go through static stream
			// fields shared by all callers.
			file = new FileOutputStream(getFileName(), true);
			Output = new PrintStream(file);
			for (int i = 0; i < o.length; i++)
				{
				Output.println(results.get("export"));
				}
			Output.close();
			}
		catch (IOException e)
			{
			System.out.println("Output Error: " + e);
			}
		}

	/**
	 * The name is cached in a static field, so every call resolves to the same file.
	 */
	public String getFileName()
		{
		if (fileName == null)
			{
			// The name is fixed, so each run adds to the same file.
			fileName = "DEBUG_BLOOD.txt";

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
