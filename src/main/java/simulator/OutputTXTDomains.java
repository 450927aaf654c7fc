package simulator;

import MainLibrary.Manager;
import MainLibrary.OutputStrategy;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Collects all export domain parameters and writes them to a TXT file.
 * The file name is made on the first call of getFileName and kept for the run.
 * @see AbstractDomain
 * 
 **/
public class OutputTXTDomains extends OutputStrategy {
	/**
	 * A single shared instance; the constructor is private, so this accessor is the only way to
	 * get one.
	 */
	private static OutputTXTDomains instance = null;
	private static String fileName = null;
	private static FileOutputStream file;
	private static PrintStream Output;
	private static Map<Object, Object> standByExportMap = new HashMap<>();
	private boolean hasHeader = false;
	
	private OutputTXTDomains() {
	}
	
	/**
	 * Every call opens the file in append mode, which creates it, and closes it again.
	 */
	public static OutputTXTDomains getInstance() {
		if (instance == null) {
			instance = new OutputTXTDomains();
		}
			//open file
			try {
				file = new FileOutputStream(instance.getFileName(), true);
				Output = new PrintStream(file);
				Output.close();
			} catch(IOException e) {
				System.out.println("Output Error: " + e);
			}
		return instance;
	}

	public void initialize(Manager m) {
		
		try {			
			// The file is opened only to create it and is closed again in the finally block;
			// nothing is written here.
			file = new FileOutputStream(getFileName(), true);
			Output = new PrintStream(file);

	   
		} catch(IOException e) {
			System.out.println("Initialize Output Error: " + e);	
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (IOException e) {
					System.out.println("Output Error [closing file]: " + e);
				}
			}
    	}
    }
	
	/**
	 * Exports the passed results. A result set carrying the current time is cached
	 * and its time is written in front of the assimilation values of the next result set.
	 * The header line is written once, before the first assimilation values.
	 * 
	 * @param results The simulator domain properties to write onto the TXT file.
	 */
	@Override
	public void export(Map<Object, Object> results) {
			
		if (results!=null) {
			try {
				file = new FileOutputStream(getFileName(), true);
				Output = new PrintStream(file);
				// A result set with a CurrentTime key is only cached; anything else is treated as
				// assimilation values.
				if (!results.containsKey("CurrentTime")) {
	        		
	        		// hasHeader is per instance, so the header is written once per instance and
	        		// never repeated.
	        		if(hasHeader == false) {
		        		Output.println();
		        		Output.print("CurrentTime ");
		        		// Keys come in pairs Receptor-j and Assimilations-j, so a map of 6 entries
		        		// gives indices 0 to 2; an odd size drops the last index.
		        		int mapSize = results.size()/2; //2 records per asset: ID and number of assimilations
		        		for(int j = 0; j < mapSize; j++)
		        	    {
		        			Output.print(results.get("Receptor-"+j) + " ");
		        	    }
		        		
		        		
		        		hasHeader = true;
	        		}
	        		
		        	// write the cached time stamp and drop the cache
		        	if (standByExportMap.containsKey("CurrentTime")) {
		        		// Each cached time stamp starts a new row, so a row only begins when a
		        		// time result arrived before the values.
		        		Output.println();
		        		Output.print(standByExportMap.get("CurrentTime") + " ");
		        		// Replacing the map drops the cached time, so two value sets in a row
		        		// write the second one with no time in front.
		        		standByExportMap = new HashMap<>(); 
		        	}
		        	
		        	int mapSize = results.size()/2; //2 records per asset: ID and number of assimilations
	        		for(int j = 0; j < mapSize; j++)
	        	    {
	        			Output.print(results.get("Assimilations-"+j) + " ");
	        	    }
		        			        
				} else {
					// Merging keeps the latest CurrentTime; a new time result before any values
					// overwrites the earlier one.
					standByExportMap.putAll(results);
				}
	        				
				} catch(IOException e) {
					System.out.println("Output Error: " + e);
				} finally {
					if (file != null) {
						try {
							file.close();
						} catch (IOException e) {
							System.out.println("Output Error [closing file]: " + e);
						}
					}
		    	}
	    		
	    	}
		    

		
	}

	/**
	 * Does nothing; the file is closed after every write.
	 */
	public void close() {
	}

	public void update(String text) {
	}

	/**
	 * Returns the name of the domain data output file, made once per run.
	 * 
	 * @return the filename of the TXT file for the domain data export.
	 */
	public String getFileName() {
		if (fileName == null)
			fileName = "Domains" + getRandomFileName() + ".txt";
		return fileName;
			
	}

}
