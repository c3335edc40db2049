/*
 * Holds one entry pairing a name with a score and survival value under an id; the constructor sets
 * every field, and getters return them unchanged.
 */
package com.bratavo.BubbleTapLite;

public class Survivor {

	
	private int _iID;
	private int _iScore;
	private String _sName;
	private int _iSurvival;
	
public Survivor(int id, int score, String name, int survival){
		
	_iID = id;
	_iScore = score;
	_sName = name;
	_iSurvival = survival;
		
	}

public int get_iID() {
	return _iID;
}

public int get_iScore() {
	return _iScore;
}

public int get_iSurvival() {
	return _iSurvival;
}

public String get_sName() {
	return _sName;
}
	
	
}
