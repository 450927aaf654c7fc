package simulator;

import MainLibrary.Manager;
import MainLibrary.OutputStrategy;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.Random;

/**
 * Collects data about the execution time of the simulation:
 * - number of time steps
 * - CPU time from start to end of the simulation
 * - CPU time per time step 
 * @see AbstractDomain
 * 
 **/
public class OutputTXTExecutionTime extends OutputStrategy {
	/**
	 * A single shared instance whose file name is fixed on the first getFileName call.
	 */
	private static OutputTXTExecutionTime instance = null;
	private static String fileName = null;
	private static FileOutputStream file;
	private static PrintStream Output;
	
	private OutputTXTExecutionTime() {
	}
	
	public static OutputTXTExecutionTime getInstance() {
		if (instance == null) {
			instance = new OutputTXTExecutionTime();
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
		
		try {			
			// Opens in append mode and writes only the header line, then closes; later exports
			// append rows under it.
			file = new FileOutputStream(getFileName(), true);
			Output = new PrintStream(file);
        	
        	// add head line
			Output.println("TimeStep[cycles] CPUTime[ms] StepDuration[ms]");

	   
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
	 * Exports the passed execution time results providing that both the time step
	 * and the CPU time are available.
	 * 
	 * @param results 
	 * The results holding the current time step and the cumulative CPU time.
	 */
	@Override
	public synchronized void export(Map<Object, Object> results) {
		
		try {
			file = new FileOutputStream(getFileName(), true);
			Output = new PrintStream(file);
        	
			long timeStep = 0;
			long cpuTime = 0;
        	// Rows are written only when both keys are present; otherwise an empty append leaves
        	// the file unchanged.
        	if (results.containsKey("CurrentTime") && results.containsKey("CPUTime")) {
        		
    			// Both values may be any Number; a non-numeric value makes the cast throw, which
    			// is not an IOException.
    			timeStep = ((Number)results.get("CurrentTime")).longValue();
    			cpuTime = ((Number)results.get("CPUTime")).longValue();
        		//print the results
    			Output.print(timeStep + " " + cpuTime);
    			// The per-step duration is skipped when either value is zero or below, which also
    			// avoids dividing by zero.
    			if (timeStep>0 && cpuTime>0) 
    				Output.print(" " + (cpuTime/timeStep));
        		Output.println("");
        				        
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
	 * Returns the name of the execution time output file, created once per run.
	 * 
	 * @return the filename of the TXT file for the execution time export.
	 */
	public String getFileName() {
		// Random is only used the first time, to build the name.
		Random r = new Random();
		if (fileName==null) {
			GregorianCalendar gc = new GregorianCalendar();
			int day = gc.get(GregorianCalendar.DAY_OF_MONTH);
			int month = gc.get(GregorianCalendar.MONTH)+1;
			int year = gc.get(GregorianCalendar.YEAR);
			int hour = gc.get(GregorianCalendar.HOUR_OF_DAY);
			int minute = gc.get(GregorianCalendar.MINUTE);
			int second = gc.get(GregorianCalendar.SECOND);
			// The three-digit random id keeps two runs started in the same second from sharing a
			// name, unless both draw the same id.
			fileName = "ExecutionTime_export_id" + r.nextInt(1000) + "[" + year + "-" + month + "-" + day + "]@" + 
					hour + "-" + minute + "-" + second + ".txt";
		}
		return fileName;
			
	}

}
