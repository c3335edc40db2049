/*
 * Moves one bubble button up the screen and settles the game's lives and counts when it escapes.
 * Thread t1 ticks once every _iSleep ms. On most ticks it posts moveBubble through _handler, which
 * lifts the bubble 2 px. On the tick where the run count reaches _iMaxruncount it updates the
 * BubbleTapLite counters, posts a reset of Y, picks a new X, and then either relaunches the bubble
 * or parks the thread.
 */
package com.bratavo.BubbleTapLite;

import android.os.Handler;
import android.widget.Button;
import android.widget.RelativeLayout;

public class Bubble {
	
	Button _btnBubble;
	
	int _iX;
	int _iY;
	int _iDefaultY;
	int _iMaxruncount;
	int _iCurrentRunCount;
	int _iSleep;
	int _iBubbleNumber;
	
	Boolean _bShouldBubbleRun = true;	
	/**
	 * One LayoutParams object is reused for every move, so each post only rewrites its margins and
	 * sets it again.
	 */
	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	private BubbleTapLite mybubbletap = new BubbleTapLite();
	
	Handler _handler = new Handler();
	
	Thread t1 = new Thread() {
		public void run() {	
	
			// The loop ends only when the run count goes past the max, which the reset to 0 below
			// normally prevents.
			while(_iCurrentRunCount <= _iMaxruncount)
			{			
							
				// This is the escape tick. With a max of 200 and a start count of 0, ticks 0 to
				// 199 each move the bubble 2 px, 400 px in all, and tick 200 lands here.
				if (_iCurrentRunCount == _iMaxruncount)
				{					
					// The lives and counts are shared by every bubble thread and the activity, so
					// one changes them at a time; else two escapes at once can take the lives past 0.
					synchronized (BubbleTapLite.class) {
					if(mybubbletap.getLife() > 0)
					{			
						// A bubble whose _bShouldBubbleRun is false costs no life here, but it
						// still resets and goes through the relaunch check.
						if (_bShouldBubbleRun)
						{							
							mybubbletap.setLife(mybubbletap.getLife() - 1);
							mybubbletap.setStreak(0);
							mybubbletap.setCurrentBubbleCount(mybubbletap.getCurrentBubbleCount() + 1);
							mybubbletap.setBubblesOnScreen(mybubbletap.getCurrentBubblesOnScreen() - 1);
						}					
						// Moves still queued on the main thread run before the reset.
						_handler.post(_RunResetBubble);
						generateNewX();
						setCurrentRunCount(0);							
						if(_iBubbleNumber == 5 || _iBubbleNumber == 6){redBubble();}
						
						// The bubble relaunches only while bubbles already counted plus those on
						// screen stay under the level stop. With stop 20, count 15 and 4 on screen
						// gives 19, so it relaunches and on screen becomes 5. Count 17 with 3 on
						// screen gives 20 and falls to the next branch.
						if(mybubbletap.getCurrentBubbleCount() + mybubbletap.getCurrentBubblesOnScreen() < mybubbletap.getCurrentLevelStop()){
							_handler.post(moveBubble);
							mybubbletap.setBubblesOnScreen(mybubbletap.getCurrentBubblesOnScreen() + 1);
						}
						else if(mybubbletap.getCurrentBubbleCount() < mybubbletap.getCurrentLevelStop()){
							// Other bubbles are still up, so this one stops and sleeps PARKED ms
							// while they finish.
							_bShouldBubbleRun = false;
							_iSleep = BubbleTapLite.PARKED;
						}
						else{
							_bShouldBubbleRun = false;
							_iSleep = BubbleTapLite.PARKED;	// park the thread for 12 hours
							mybubbletap.setBoolNextLevel(true);
						}
					}
					if(mybubbletap.getLife() == 0)
					{
						mybubbletap.setBoolGameOver(true);
					}
					}
				}
				else
					{
					if (_bShouldBubbleRun){_handler.post(moveBubble);}
					}					
				try 
				{	
					Thread.sleep(_iSleep);
				} 
				catch (InterruptedException e) 
				{	
					e.printStackTrace();
				}	

			// This runs after the sleep, so the 0 set on escape has become 1 by the next tick.
			setCurrentRunCount(getCurrentRunCount() + 1);
		}
    }
	};
	
	public Bubble(Button tmpBubble, int tmpBubbleNumber, int tmpX, int tmpY, int tmpMaxRunCount,
				  int tmpCurrentRunCount, int tmpsleep) {

		_iX = tmpX;
		_iY = tmpY;
		_iDefaultY = _iY;
		_iMaxruncount = tmpMaxRunCount;		
		_btnBubble = tmpBubble;
		_iCurrentRunCount = tmpCurrentRunCount;
		_iSleep = tmpsleep;
		_iBubbleNumber = tmpBubbleNumber;
	}
	public void redBubble(){ _handler.post(_RunBluetoRedBubble);}
	public void blueBubble(){ _handler.post(_RunRedtoBlueBubble);}

	public void generateNewX()
	{
		// Picks the next X from the current one by a share of the width, using integer division.
		// With width 1000, X 200 becomes 533, 800 becomes 467, 700 becomes 367, 400 becomes 566
		// and 600 becomes 350.
		if(_iX < mybubbletap.getWidth() / 4){_iX += (mybubbletap.getWidth() / 3);}
		else if(_iX > mybubbletap.getWidth() * 0.75){_iX -= (mybubbletap.getWidth() / 3);}
		else if(_iX < mybubbletap.getWidth() / 5){_iX += (mybubbletap.getWidth() / 3);}
		else if(_iX > mybubbletap.getWidth() * 0.66){_iX -= (mybubbletap.getWidth() / 3);}

		else if (_iX < mybubbletap.getWidth() / 2)
		{
			setX(_iX + mybubbletap.getWidth() / 6);
		}
		else
		{
			setX(_iX - mybubbletap.getWidth() / 4);
		}
	}
	
	public void setX(int tmpx){ _iX = tmpx;}
	public void setY(int tmpy){ _iY = tmpy;}
	public void setMaxruncount(int tmpMaxRun){ _iMaxruncount = tmpMaxRun;}
	public void setCurrentRunCount(int tmpCurrentRunCount){ _iCurrentRunCount = tmpCurrentRunCount;}
	public void setSleep(int tmpSleep){ _iSleep = tmpSleep;}
	public void setBoolShouldRun(Boolean ShouldRun){ _bShouldBubbleRun = ShouldRun;}
	
	public int getX(){ return _iX;}
	public int getY(){ return _iY;}
	public int getCurrentRunCount(){ return _iCurrentRunCount;}
	public int getSleep(){ return _iSleep;}
	
	
	public Runnable moveBubble = new Runnable() {		
		public void run() {			
		       // Margins are set before Y drops, so each post shows the height left by the
		       // previous one.
		       lp.setMargins(_iX , _iY  , 0, 0);			       
		       _iY -= 2;
		       _btnBubble.setLayoutParams(lp);	
		}
	};
	
	private Runnable _RunResetBubble = new Runnable()
	{		
		public void run()
		{						
			_iY = _iDefaultY;
		}
	};
	
	private Runnable _RunRedtoBlueBubble = new Runnable()
	{		
		public void run()
		{						
			_btnBubble.setBackgroundResource(R.drawable.bubble);
		}
	};
	
	private Runnable _RunBluetoRedBubble = new Runnable()
	{		
		public void run()
		{						
			_btnBubble.setBackgroundResource(R.drawable.redbubble);
		}
	};
}
