package com.bratavo.BubbleTapLite;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

/**
 * The game's only activity: it shows one screen of main.xml at a time. Every Bubble and
 * OrangeBubble makes its own instance to reach the game state, so that state is static.
 */
public class BubbleTapLite extends Activity {

	static int _iLife;
	static int _iStreak;
	static int _iCurrentBubbleCount;
	static int _iBubblesOnScreen;
	static int _iCurrentLevelStop;
	static int _iWidth;
	static boolean _bNextLevel;
	static boolean _bGameOver;

	BubbleDB _db;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		_iWidth = getResources().getDisplayMetrics().widthPixels;

		// The first start finds no stats row: the tables are rebuilt and seeded.
		_db = new BubbleDB(this).open();
		if (!_db.isDB())
		{
			_db.Erase();
			_db.createStartDB();
		}
	}

	@Override
	protected void onDestroy() {
		_db.close();
		super.onDestroy();
	}

	// Shows the screen with this id and hides the others.
	void showLayout(int id)
	{
		ViewGroup screens = (ViewGroup) findViewById(R.id.Topdoginner);
		for (int i = 0; i < screens.getChildCount(); i++)
		{
			View screen = screens.getChildAt(i);
			screen.setVisibility(screen.getId() == id ? View.VISIBLE : View.GONE);
		}
	}

	public int getLife(){ return _iLife;}
	public void setLife(int tmpLife){ _iLife = tmpLife;}
	public int getStreak(){ return _iStreak;}
	public void setStreak(int tmpStreak){ _iStreak = tmpStreak;}
	public int getCurrentBubbleCount(){ return _iCurrentBubbleCount;}
	public void setCurrentBubbleCount(int tmpCount){ _iCurrentBubbleCount = tmpCount;}
	public int getCurrentBubblesOnScreen(){ return _iBubblesOnScreen;}
	public void setBubblesOnScreen(int tmpOnScreen){ _iBubblesOnScreen = tmpOnScreen;}
	public int getCurrentLevelStop(){ return _iCurrentLevelStop;}
	public void setBoolNextLevel(Boolean tmpNextLevel){ _bNextLevel = tmpNextLevel;}
	public void setBoolGameOver(Boolean tmpGameOver){ _bGameOver = tmpGameOver;}
	/** The screen width in pixels. */
	public int getWidth(){ return _iWidth;}
}
