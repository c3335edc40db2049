package com.bratavo.BubbleTapLite;

import android.os.Handler;
import android.widget.Button;
import android.widget.RelativeLayout;

public class OrangeBubble {

	private BubbleTapLite mybubbletap = new BubbleTapLite();
	
	Handler _handler = new Handler();
	
	Boolean _bRunBack = false;
	Boolean _bShouldBubbleRun = true;
	
	int _iX;
	int _iY;
	
	int _iDefaultY;
	
	int _iMaxruncount;
	Button _btnBubble;
	int _iCurrentRunCount;
	int _iSleep;
	int _iDefaultSleep;
	
	int _iBubbleNumber;

    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
	
	public OrangeBubble(Button tmpBubble, int tmpBubbleNumber, int tmpX, int tmpY, int tmpMaxRunCount, int tmpCurrentRunCount, int tmpsleep){
		
		_iX = tmpX;
		_iY = tmpY;
		_iDefaultY = _iY;
		_iMaxruncount = tmpMaxRunCount;
		_btnBubble = tmpBubble;
		_iCurrentRunCount = tmpCurrentRunCount;
		_iSleep = tmpsleep;
		_iDefaultSleep = tmpsleep;
		_iBubbleNumber = tmpBubbleNumber;
		
		}
	
public void generateNewX() {
		
		
		
		// The first two branches move a bubble near either edge a third of the width inward; the
		// /5 test below never matches because the first test already covers it. E.g.
		// width 480: x 100 becomes 260.
		if (_iX < mybubbletap.getWidth()/4)
		{
			_iX = _iX + (mybubbletap.getWidth()/3);
		}
		else if (_iX > mybubbletap.getWidth()*0.75)
		{
			_iX = _iX - (mybubbletap.getWidth()/3);
		}
		else if (_iX < mybubbletap.getWidth()/5)
		{
			_iX = _iX + (mybubbletap.getWidth()/3);
		}
		else if (_iX > mybubbletap.getWidth()*0.66)
		{
			_iX = _iX - (mybubbletap.getWidth()/3);
		}
		else if(_iX < mybubbletap.getWidth()/2)
		{
			setX(_iX + (mybubbletap.getWidth()/6));
		}
		else
		{
			setX(_iX - (mybubbletap.getWidth()/4));
		}
		
	}
	
	public void setX(int tmpx){
		_iX = tmpx;
	}
	
	public void setY(int tmpy){
		_iY = tmpy;
	}
	
	
	public void setMaxruncount(int tmpMaxRun){
		_iMaxruncount = tmpMaxRun;
	}
	
	public void setCurrentRunCount(int tmpCurrentRunCount){
		_iCurrentRunCount = tmpCurrentRunCount;
	}
	
	// The tap and the mover thread both change the run count, so they take turns.
	public synchronized void setRunBack (Boolean tmpRunBack){
		_bRunBack = tmpRunBack;
		if(tmpRunBack){
			// Turning back mid-trip reverses the remaining steps: at count 30 of 100 the bubble
			// needs 70 more steps down, so the count restarts at 70.
			_iCurrentRunCount  = _iMaxruncount - _iCurrentRunCount;
		
		}
	}
	
	public void setBoolShouldRun(Boolean ShouldRun){
		_bShouldBubbleRun = ShouldRun;
		
	}
	
	public void setSleep(int tmpSleep){
		_iSleep = tmpSleep;
		}
	
	public void setMyClickable(Boolean clickable)
	{
		_btnBubble.setClickable(clickable);
	}
	
	public int getX(){
		return _iX;
	}

	public int getY(){
		return _iY;
	}
	
	public int getCurrentRunCount(){
		return _iCurrentRunCount;
	}
	
	public int getSleep(){
		return _iSleep;
	}
		
	
	
	Thread t1 = new Thread(){
        @Override
        public void run(){
        	// One loop pass is one movement step; the count rises after each sleep, so a trip
        	// lasts about _iMaxruncount steps of _iSleep ms each.
        	while(_iCurrentRunCount <= _iMaxruncount){
        		
        	if (_iCurrentRunCount == _iMaxruncount){
        		// The lives and counts are shared by every bubble thread and the activity, so
        		// one changes them at a time; else two escapes at once can take the lives past 0.
        		synchronized (BubbleTapLite.class) {
                	if (mybubbletap.getLife() > 0){
                	// Reaching the end while rising means the bubble escaped, so it costs a life
                	// and resets the streak and speed.
                	if(_bRunBack == false && _bShouldBubbleRun){
                		mybubbletap.setLife(mybubbletap.getLife() -1);
                		mybubbletap.setStreak(0);
                		setSleep(_iDefaultSleep);
                		mybubbletap.setCurrentBubbleCount(mybubbletap.getCurrentBubbleCount() +1);
                		mybubbletap.setBubblesOnScreen(mybubbletap.getCurrentBubblesOnScreen() - 1);
                	}
                	else if (_bRunBack == true){
                		setRunBack(false);
                		_handler.post(clickableBubble);
                		mybubbletap.setStreak(mybubbletap.getStreak()+1);
                		mybubbletap.setCurrentBubbleCount(mybubbletap.getCurrentBubbleCount() +1);
                		mybubbletap.setBubblesOnScreen(mybubbletap.getCurrentBubblesOnScreen() - 1);
                	}
                	
                	setCurrentRunCount(0);
                	
	    			// Moves still queued on the main thread run before the reset.
	    			_handler.post(resetBubble);
	    			generateNewX();
	    			
	    			// Relaunch while the level still needs bubbles, otherwise park this one
	    			if(mybubbletap.getCurrentBubbleCount() + mybubbletap.getCurrentBubblesOnScreen() < mybubbletap.getCurrentLevelStop()) {	    			
		    			mybubbletap.setBubblesOnScreen(mybubbletap.getCurrentBubblesOnScreen() +1);
	    			}
	    			else {
	    			
	    				if (mybubbletap.getCurrentBubbleCount() < mybubbletap.getCurrentLevelStop()){
	    				_bShouldBubbleRun = false;
	    				// Parking sets a twelve-hour sleep instead of ending the loop, so the
	    				// thread stays alive until it is woken or the count runs past the maximum.
	    				_iSleep = BubbleTapLite.PARKED;
		    			
	    				}
	    				else {
	    					_bShouldBubbleRun = false;
		    				_iSleep = BubbleTapLite.PARKED;
		    				// Only when every bubble of the level is counted does the next level
		    				// start.
		    				mybubbletap.setBoolNextLevel(true);
	    				}
	    			}
	    		

	    			
                	}
                	if (mybubbletap.getLife() == 0) {
                		mybubbletap.setBoolGameOver(true);
                		
                	}
        		}
            		
            		
        	}
        	else{
        		if(_bShouldBubbleRun){
	        		if(_bRunBack == false){
	        			
	        			// Views may only be changed on the thread that created the handler, so the
	        			// layout change is posted.
	        			_handler.post(moveBubble);
	        			}
	        		else {
	        		
	        			_handler.post(moveBubbleBack);
	        			
	        		}
        		}
        	}
        		try {
					Thread.sleep(_iSleep);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		        
        	synchronized (OrangeBubble.this) {setCurrentRunCount(getCurrentRunCount() +1);}
        	}
	        }
	    };
	    public Runnable moveBubble = new Runnable() {
			public void run() {
			
			lp.setMargins(_iX, _iY, 0, 0);
			// Screen y grows downward, so subtracting 2 moves the bubble up by 2 px per step.
			_iY = _iY - 2;
			_btnBubble.setLayoutParams(lp);
			}
			
	    };
	    
	    public Runnable moveBubbleBack = new Runnable() {
			public void run() {
			
			lp.setMargins(_iX, _iY, 0, 0);
			_iY = _iY + 2;
			_btnBubble.setLayoutParams(lp);
			}
			
	    };
	    
	    public Runnable resetBubble = new Runnable() {
			public void run() {
			_iY = _iDefaultY;
			}
			
	    };
	    
	    // The button may only be changed on the main thread, so a bubble that is back is made
	    // clickable there.
	    public Runnable clickableBubble = new Runnable() {
			public void run() {
			setMyClickable(true);
			}
			
	    };

}
