package com.selnorex.bleutils;

/**
 * Figures decoded from a sport total or sport detail frame by ProtocolParser. steps and cal are
 * ints because they travel as int extras of the UPDATE_DATA broadcast; time_stamp is in the
 * seconds of ProtocolParser.timeStamp2format.
 */
public class SportsData {
	public int steps;
	public int cal;
	public int time_stamp;
}
