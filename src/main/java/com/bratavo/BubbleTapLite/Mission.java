/*
 * Holds one row of the MISSION table as read by BubbleDB.getMission: row id, mission number, best
 * score, lives left and a completed flag of 0 or 1.
 */
package com.bratavo.BubbleTapLite;

public class Mission {

	private int _iID;
	private int _iMissionNr;
	private int _iBestScore;
	private int _iLifes;
	private int _iCompleted;
	
	public Mission(int id, int missionnr, int bestscore, int lifes, int completed)
	{
		_iID = id;
		_iMissionNr = missionnr;
		_iBestScore = bestscore;
		_iLifes = lifes;
		_iCompleted = completed;
		}
	
	public int get_iBestScore() {return _iBestScore;}
	public int get_iCompleted() {return _iCompleted;}
	public int get_iID() {return _iID;}
	public int get_iLifes() {return _iLifes;}
	public int get_iMissionNr() {return _iMissionNr;}
	
}
