package simulator;

import MainLibrary.Manager;
import MainLibrary.OutputStrategy;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

/**
 * <p>
 * Collects all export receptor parameters and writes their values to a TXT file,
 * one value per line.
 * 
 * @see MainLibrary.Receptor
 * 
 **/
public class OutputTXTReceptors extends OutputStrategy {
	/**
	 * A single shared instance whose file name is fixed on the first getFileName call.
	 */
	private static OutputTXTReceptors instance = null;
	private static String fileName = null;
	private static FileOutputStream file;
	private static PrintStream Output;
	
	private OutputTXTReceptors() {
	}
	
	public static OutputTXTReceptors getInstance() {
		if (instance == null) {
			instance = new OutputTXTReceptors();
		}
			//open file
			try {
				file = new FileOutputStream(instance.getFileName(), true);
				Output = new PrintStream(file);
				Output.close();
			} catch(IOException e) {
				System.out.println("Output Error 1: " + e);
			}
		return instance;
	}

	public void initialize(Manager m) {
    }
	
	/**
	 * Exports the passed results, overwriting the previous content of the file.
	 * 
	 * @param results
	 * Contains all external and internal chemical properties.
	 */
	@Override
	public void export(Map<Object, Object> results) {
		
		//open both file and print stream
		
		try {
			// Append is false, so each export replaces the whole file with only the latest
			// results.
			file = new FileOutputStream(getFileName(), false);
			Output = new PrintStream(file);
			
			// Values are written in the map's own iteration order; keys are not written, so a
			// HashMap gives no fixed line order.
			Iterator i = results.entrySet().iterator();
			
			while (i.hasNext()) {
				Map.Entry<Object, Object> me = (Map.Entry<Object,Object>)i.next(); 
				Output.println(me.getValue());
			}
		        	
		} catch(IOException e) {
			System.out.println("Output Error 2: " + e);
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
	 * Does nothing; the file is closed after every write.
	 */
	public void close() {
	}

	public void update(String text) {
	}

	/**
	 * <p>
	 * For each simulation a new export file is created for the receptor data.
	 * <p>
	 * The filename includes the time of creation marking each file uniquely.
	 * 
	 * @return the filename of the TXT file for the receptor data export.
	 */
	public String getFileName() {
		Random r = new Random();
		// The name is built once per run and reused, so all exports target the same file.
		if (fileName==null) {
			GregorianCalendar gc = new GregorianCalendar();
			int day = gc.get(GregorianCalendar.DAY_OF_MONTH);
			int month = gc.get(GregorianCalendar.MONTH)+1;
			int year = gc.get(GregorianCalendar.YEAR);
			int hour = gc.get(GregorianCalendar.HOUR_OF_DAY);
			int minute = gc.get(GregorianCalendar.MINUTE);
			int second = gc.get(GregorianCalendar.SECOND);
			fileName = "RX_Receptors_Map_ID" + r.nextInt(1000) + "[" + year + "-" + month + "-" + day + "]@" + 
					hour + "-" + minute + "-" + second + ".txt";
		}
		return fileName;
			
	}
	
}
