package MainLibrary;

import java.util.GregorianCalendar;
import java.util.Map;
import java.util.Random;

/**
 * Where the results of a run go: each step the manager exports a map for the step and one for
 * each object and domain that has something to export.
 */
public abstract class OutputStrategy {

	public abstract void export(Map<Object, Object> results);

	public abstract void close();

	public abstract void initialize(Manager m);

	public abstract void update(String s);

	/**
	 * A random id and the current date and time, to make a file name.
	 */
	public static String getRandomFileName() {
		GregorianCalendar gc = new GregorianCalendar();
		// GregorianCalendar.MONTH counts from 0, hence the + 1. The id 0 to 999 and a time to the
		// second can still repeat.
		return "_ID" + new Random().nextInt(1000) + "[" + gc.get(GregorianCalendar.YEAR) + "-" + (gc.get(GregorianCalendar.MONTH) + 1) + "-"
				+ gc.get(GregorianCalendar.DATE) + "]@" + gc.get(GregorianCalendar.HOUR_OF_DAY) + "-" + gc.get(GregorianCalendar.MINUTE) + "-"
				+ gc.get(GregorianCalendar.SECOND);
	}
}
