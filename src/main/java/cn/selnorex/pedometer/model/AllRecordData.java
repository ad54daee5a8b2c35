/*
 * Holds one record's step count, date text and distance; the shorter constructors leave dist at
 * 0.0, and toString omits it.
 */
package cn.selnorex.pedometer.model;

public class AllRecordData {
	
	public int steps;
	public String date;
	public double dist;
	public AllRecordData(){
		
	}
	public AllRecordData(int steps,String date){
		this.steps = steps;
		this.date = date;
	}
	
	public AllRecordData(int steps,String date,double distAll ){
		this.steps = steps;
		this.date = date;
		this.dist = distAll;
	}
	
	public String toString(){
		return "steps:"+steps+" date:"+date;
	}
}
