/*
 * Writes receptor positions to a text file whose name is fixed on first use and shared through the
 * single instance. getInstance creates the instance lazily and touches the file, initialize
 * appends a header line, and export appends one line per receptor. Each write opens the file in
 * append mode and closes it afterwards, so output from separate calls builds up in call order.
 */
package simulator;

import MainLibrary.OutputStrategy;
import MainLibrary.UniversalReceptor;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

public class WriteReceptorsFile{

	/**
	 * Single instance of the class
	 */
	private static WriteReceptorsFile instance = null;

	/**
	 * Name of the File
	 */
	private static String fileName = null;

	/**
	 * Output file
	 */
	private static FileOutputStream file;	
	
	/**
	 * Stream to write to the file
	 */
	private static PrintStream Output;
	
	private WriteReceptorsFile(){
		super();
	}

	/**
	 * Every call opens the file in append mode, which creates it, and closes it again.
	 */
	public static WriteReceptorsFile getInstance(){
		if(instance== null){
			instance = new WriteReceptorsFile();
		}
		try{
			file = new FileOutputStream(instance.getFileName(),true);
			Output = new PrintStream(file);
			Output.close();
		}catch (IOException e) {
			System.out.println("Output Error: "+e);
		}
		return instance;
	}
	
	
	/**
	 * Call this before export so the header comes ahead of the data, since both methods append to
	 * the same file.
	 */
	public void initialize(){
		
		try{
			file = new FileOutputStream(getFileName(),true);
			Output = new PrintStream(file);	
			Output.println("ID x y z");
		}
		catch (IOException e) {
			System.out.println("Initialize Output Error: "+e);
		}
		finally{
			try{
				if(file!=null)
					file.close();
			}
			catch(IOException e){
				System.out.println("Output Error [closing file]: "+e);
			}
		}
	}
	
	/**
	 * A receptor with ID 7 at relative coordinates (1.0, 2.0, 3.0) gives the line "7 1.0 2.0 3.0";
	 * an empty list appends nothing.
	 */
	public void export(ArrayList<UniversalReceptor> receptorList){
		
		try{
			file = new FileOutputStream(getFileName(),true);
			Output = new PrintStream(file);	

			int size=receptorList.size();
        	for (int j=0; j < size; j++){
    			Output.print(receptorList.get(j).getID() + " ");
    			Output.println(receptorList.get(j).getRelativeCoords()[0] + " " +
    					receptorList.get(j).getRelativeCoords()[1] + " " + receptorList.get(j).getRelativeCoords()[2]);
        	}
		}catch (IOException e) {
			System.out.println("Output Error: "+e); 
		}
		finally{
			try{
				if(file!=null)
					file.close();
			}
			catch(IOException e){
				System.out.println("Output Error [closing file]: "+e);
			}
		}
	}
	
	public void close(){
	}
	
	/**
	 * The name is built once from OutputStrategy.getRandomFileName and kept in a static field, so
	 * every later call writes to the same file.
	 */
	public String getFileName(){
		if (fileName == null)
			fileName = "Receptors"+OutputStrategy.getRandomFileName()+".txt";
		return fileName;
	}
}
