/*
 * Holds one result record as public strings: id, coordinates, time step, action and value.
 */
package simulator;

public class OutputWrapperResults 
{
public String id;
public String action = "assimilation";
public String x;
public String y;
public String z;
public String timestep;
public String value;


/**
 * Action comes before value here, and always replaces the "assimilation" default, even when null.
 */
public OutputWrapperResults(String id,String x, String y, String z, String timestep,String action, String value)
{
	this.id = id;
	this.x = x;
	this.y = y;
	this.z = z;
	this.timestep = timestep;
	this.value = value;
	this.action = action;
}

}
