/*
 * Holds one set of totals (score, time, bubble count and best streak) under an id; the constructor
 * sets each private field once, and the getters only read them back, since nothing here changes
 * them.
 */
package com.bratavo.BubbleTapLite;

public class Stats {

	
	private int _iID;
	private int _iTotalScore;
	private int _iTotalTime;
	private int _iTotalBubble;
	private int _iMaxStreak;
	
	public Stats(int id, int score, int time, int bubblecount, int streak){
		_iID = id;
		_iTotalScore = score;
		_iTotalTime = time;
		_iTotalBubble = bubblecount;
		_iMaxStreak = streak;
	}


	public int get_iID() {
		return _iID;
	}


	public int get_iMaxStreak() {
		return _iMaxStreak;
	}


	public int get_iTotalBubble() {
		return _iTotalBubble;
	}


	public int get_iTotalScore() {
		return _iTotalScore;
	}


	public int get_iTotalTime() {
		return _iTotalTime;
	}
	
	
}
