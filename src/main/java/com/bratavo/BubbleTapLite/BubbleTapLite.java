package com.bratavo.BubbleTapLite;

import java.util.Arrays;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The game's only activity: it shows one screen of main.xml at a time. Every Bubble and
 * OrangeBubble makes its own instance to reach the game state, so that state is static.
 */
public class BubbleTapLite extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	// btnBubble1..8 come first.
	static final int[] CLICK_IDS = {R.id.btnBubble1, R.id.btnBubble2, R.id.btnBubble3, R.id.btnBubble4,
		R.id.btnBubble5, R.id.btnBubble6, R.id.btnBubble7, R.id.btnBubble8, R.id.btnSurvival, R.id.btnResume,
		R.id.btnRetry, R.id.btnBackToMain, R.id.btnNewHighScoreOk, R.id.btnHighScore, R.id.btnBackToMainHighScore,
		R.id.btnCampaign, R.id.btnM1, R.id.btnBuyFull, R.id.btnBackToMainGameIntro, R.id.btnBackToMainWon,
		R.id.btnBackToMainNewBestMission, R.id.btnAcademy, R.id.btnBackToMainAcademy, R.id.btnHelp, R.id.btnHelpLeft,
		R.id.btnHelpRight, R.id.btnBackToMainHelp, R.id.btnfacebookBubble, R.id.btnfacebookBratavo, R.id.btnBuyFullAbout,
		R.id.btnBackToMainAbout};
	/**
	 * The help buttons wrap round this array: left from the first page shows the last, and right
	 * from the last shows the first.
	 */
	static final int[] HELP_PAGES = {R.drawable.helpgamemode, R.drawable.helpbubbles, R.drawable.helpstatusbar,
		R.drawable.helpother};
	// A level sets one bubble more going than the last, in this order, which spreads them across
	// the screen with an orange one among the first.
	static final int[] START_ORDER = {0, 6, 3, 7, 1, 4, 2, 5};
	/**
	 * The multiplier n uses XTIMES[n - 2], so x2 is at index 0 and x10, the cap in multiplier(),
	 * is the last of the 9 entries.
	 */
	static final int[] XTIMES = {R.drawable.x2, R.drawable.x3, R.drawable.x4, R.drawable.x5, R.drawable.x6,
		R.drawable.x7, R.drawable.x8, R.drawable.x9, R.drawable.x10};
	// The level texts of mission 1, one for each of its levels.
	static final int[] MISSION_TEXT = {R.drawable.m11, R.drawable.m12, R.drawable.m13};
	// The academy's thresholds: the total score of rank2 to rank9, and a badge's bronze, silver
	// and gold. No seeded row reaches a Survivor badge.
	static final int[] RANK_SCORES = {250, 1000, 2500, 5000, 10000, 20000, 40000, 80000};
	/**
	 * Each image array below has one entry more than its thresholds, because showProgress reads
	 * images[step] with step running up to thresholds.length.
	 */
	static final int[] BUBBLE_SLAYER_BUBBLES = {100, 1000, 5000};
	static final int[] STREAK_BUBBLES = {20, 50, 100};
	static final int[] SURVIVOR_BUBBLES = {30, 60, 100};
	static final int[] TIME_SECONDS = {600, 3600, 18000};
	static final int[] RANKS = {R.drawable.rank1, R.drawable.rank2, R.drawable.rank3, R.drawable.rank4,
		R.drawable.rank5, R.drawable.rank6, R.drawable.rank7, R.drawable.rank8, R.drawable.rank9};
	static final int[] BUBBLE_SLAYER = {R.drawable.bubbleslayerno, R.drawable.bubbleslayerbronze,
		R.drawable.bubbleslayersilver, R.drawable.bubbleslayergold};
	static final int[] STREAK = {R.drawable.streakno, R.drawable.streakbronze, R.drawable.streaksilver,
		R.drawable.streakgold};
	static final int[] SURVIVOR = {R.drawable.survivorno, R.drawable.survivorbronze, R.drawable.survivorsilver,
		R.drawable.survivorgold};
	static final int[] TIME = {R.drawable.timeno, R.drawable.timebronze, R.drawable.timesilver, R.drawable.timegold};
	static final int SURVIVAL_LIFES = 5;
	static final int MISSION_LIFES = 3;
	// The full edition's page in the store.
	static final String FULL_EDITION = "market://details?id=com.bratavo.BubbleTap";
	static final String FACEBOOK_GAME = "http://www.facebook.com/BubbleTap";
	static final String FACEBOOK_MAKER = "http://www.facebook.com/Bratavo";
	/**
	 * Points per pop before the multiplier: a pop at streak 5 earns 5 * 2 = 10.
	 */
	static final int POINTS = 5;
	// The sleep with which the bubble threads park a bubble: 12 hours.
	static final int PARKED = 43200000;

	/**
	 * The bubble threads change these too, off the main thread. popBubble changes them under the
	 * lock on BubbleTapLite.class.
	 */
	static int _iLife;
	static int _iStreak;
	static int _iCurrentBubbleCount;
	static int _iBubblesOnScreen;
	static int _iCurrentLevelStop;
	/**
	 * This is static like the rest, so any instance reads the width that onCreate set.
	 */
	static int _iWidth;
	static boolean _bNextLevel;
	static boolean _bGameOver;

	BubbleDB _db;

	// 0 for survival, else the mission being played.
	int _iMission;
	int _iHelpPage;

	// Bubbles 1 to 6 and 7 to 8; new ones each level, as a thread runs only once.
	Bubble[] _bubbles = new Bubble[6];
	OrangeBubble[] _orangeBubbles = new OrangeBubble[2];
	/**
	 * Set by a tap on an orange bubble, and cleared by _watch once that bubble is back at the
	 * bottom.
	 */
	boolean[] _bSentBack = new boolean[2];
	/**
	 * The sleeps saved by onPause, which btnResume gives back.
	 */
	int[] _iHeldSleep = new int[8];
	int _iLevel;
	int _iScore;
	int _iPopped;
	int _iMaxStreak;
	/**
	 * Milliseconds of uptime summed over each span from startClock to stopClock.
	 */
	long _lPlayTime;
	long _lStartTime;
	// True from the start of a level's bubbles to its end; held while the app is left.
	boolean _bRunning;
	/**
	 * Set while the app is left during a level. It blocks taps, and it tells endLevel that the
	 * clock is already stopped.
	 */
	boolean _bHeld;
	Handler _handler = new Handler();

	// Watches the flags that the bubble threads raise, on the main thread.
	Runnable _watch = new Runnable() {
		public void run() {
			for (int i = 0; i < 2; i++)
			{
				// An orange bubble counts once it is back at the bottom.
				if (_bSentBack[i] && !_orangeBubbles[i]._bRunBack)
				{
					_bSentBack[i] = false;
					// Only the score is added here; the streak of an orange bubble is counted by
					// its own thread.
					scorePop();
				}
			}
			updateStatus();
			// Game over is checked before the next level, because the last escape can raise both.
			if (_bGameOver)
			{
				// endLevel stops the clock first, so _lPlayTime is complete when gameDone stores
				// it.
				endLevel();
				gameDone();
			}
			else if (_bNextLevel)
			{
				endLevel();
				// A mission ends after its last level text; survival has no last level.
				if (_iMission > 0 && _iLevel == MISSION_TEXT.length)
				{
					gameDone();
				}
				else
				{
					_iLevel++;
					startLevel();
				}
			}
			else
			{
				// The poll stops once either flag is raised. startClock starts it again for the
				// next level.
				_handler.postDelayed(this, 50);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		_iWidth = getResources().getDisplayMetrics().widthPixels;

		// The first start finds no stats row: the tables are rebuilt and seeded.
		_db = new BubbleDB(this).open();
		// A second start finds the row and keeps the stored scores.
		if (!_db.isDB())
		{
			_db.Erase();
			_db.createStartDB();
		}
		for (int id : CLICK_IDS)
		{
			findViewById(id).setOnClickListener(this);
		}
		((SeekBar) findViewById(R.id.SeekBarStart)).setOnSeekBarChangeListener(this);
	}

	// Leaving the app holds the bubbles: their threads sleep until btnResume wakes them.
	@Override
	protected void onPause() {
		super.onPause();
		// Without _bHeld, a second pause would save PARKED over the real sleeps.
		if (_bRunning && !_bHeld)
		{
			_bHeld = true;
			stopClock();
			for (int i = 0; i < 8; i++)
			{
				// Save the sleep in use before parking it, so that btnResume can give it back.
				_iHeldSleep[i] = i < 6 ? _bubbles[i].getSleep() : _orangeBubbles[i - 6].getSleep();
				// The interrupt cuts the current sleep short, so the thread starts the 12-hour one
				// at once.
				wake(i, PARKED);
			}
			findViewById(R.id.btnResume).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		// The bubble threads are ended before the database closes.
		if (_bRunning) {endLevel();}
		_db.close();
		super.onDestroy();
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btnSurvival:
			startGame(0);
			break;
		case R.id.btnM1:
			startGame(1);
			break;
		case R.id.btnRetry:
			startGame(_iMission);
			break;
		case R.id.btnCampaign:
			Mission m = _db.getMission(1);
			setText(R.id.txtM1Score, m.get_iBestScore());
			setText(R.id.txtM1Life, m.get_iLifes());
			showLayout(R.id.LayoutGameIntro);
			break;
		case R.id.btnBuyFull:
		case R.id.btnBuyFullAbout:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(FULL_EDITION)));
			break;
		case R.id.btnfacebookBubble:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(FACEBOOK_GAME)));
			break;
		case R.id.btnfacebookBratavo:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(FACEBOOK_MAKER)));
			break;
		case R.id.btnHelp:
			showHelp(0);
			break;
		case R.id.btnHelpRight:
			// Example: (3 + 1) % 4 = 0.
			showHelp((_iHelpPage + 1) % HELP_PAGES.length);
			break;
		case R.id.btnHelpLeft:
			// Adding the length keeps the sum from going negative: from page 0, (0 + 4 - 1) % 4 =
			// 3.
			showHelp((_iHelpPage + HELP_PAGES.length - 1) % HELP_PAGES.length);
			break;
		case R.id.btnResume:
			_bHeld = false;
			for (int i = 0; i < 8; i++) {wake(i, _iHeldSleep[i]);}
			v.setVisibility(View.GONE);
			// This restarts both the play time and the _watch poll.
			startClock();
			break;
		case R.id.btnBackToMain:
		case R.id.btnBackToMainHighScore:
		case R.id.btnBackToMainGameIntro:
		case R.id.btnBackToMainWon:
		case R.id.btnBackToMainNewBestMission:
		case R.id.btnBackToMainAcademy:
		case R.id.btnBackToMainHelp:
		case R.id.btnBackToMainAbout:
			showLayout(R.id.LayoutFirst);
			break;
		case R.id.btnNewHighScoreOk:
			_db.survivalDone(_iScore, ((TextView) findViewById(R.id.edittxtName)).getText().toString(), _iPopped);
			showHighScore();
			break;
		case R.id.btnHighScore:
			showHighScore();
			break;
		case R.id.btnAcademy:
			showAcademy();
			break;
		default:
			// The first 8 CLICK_IDS are the bubbles, so the index is the bubble slot.
			for (int i = 0; i < 8; i++)
			{
				if (v.getId() == CLICK_IDS[i]) {tapBubble(i);}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("About");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// "About" is the only item, so any item opens that screen.
		showLayout(R.id.LayoutAbout);
		return true;
	}

	void showHelp(int page)
	{
		_iHelpPage = page;
		findViewById(R.id.LayoutHelp).setBackgroundResource(HELP_PAGES[page]);
		showLayout(R.id.LayoutHelp);
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Sliding the bar to its end sets the level's bubbles going.
		if (progress < seekBar.getMax()) {return;}
		findViewById(R.id.imgStartLevelText).clearAnimation();
		findViewById(R.id.imgStartLevelText).setVisibility(View.GONE);
		seekBar.setVisibility(View.GONE);
		_bRunning = true;
		// Level 1 starts 3 bubbles, one more per level, and all 8 from level 6 on.
		for (int i = 0; i < Math.min(_iLevel + 2, 8); i++)
		{
			// The count is raised before the thread starts, so the thread sees itself on screen.
			_iBubblesOnScreen++;
			thread(START_ORDER[i]).start();
		}
		startClock();
	}

	public void onStartTrackingTouch(SeekBar seekBar) {}
	public void onStopTrackingTouch(SeekBar seekBar) {}

	void showAcademy()
	{
		Stats stats = _db.getStats();
		int survival = 0;
		// The best survival count on the high-score list.
		for (int i = 1; i <= 10; i++) {survival = Math.max(survival, _db.getSurvivor(i).get_iSurvival());}
		int rank = showProgress(stats.get_iTotalScore(), RANK_SCORES, RANKS, R.id.ImageViewAcademyCurrentRank,
				R.id.ProgressAcademyRank, R.id.ImageViewAcademyNextRank);
		// Step 0 is rank1, so the rank is step + 1.
		setText(R.id.txtAcademyRank, "Rank " + (rank + 1) + " of " + RANKS.length + ": " + stats.get_iTotalScore() + " points");
		showProgress(stats.get_iTotalBubble(), BUBBLE_SLAYER_BUBBLES, BUBBLE_SLAYER, R.id.ImageViewAcademyCurrentBubbleSlayer,
				R.id.ProgressAcademyBubbleSlayer, R.id.ImageViewAcademyNextBubbleSlayer);
		setText(R.id.txtAcademyBubbleSlayer, "Bubble Slayer: " + stats.get_iTotalBubble() + " bubbles popped");
		showProgress(stats.get_iMaxStreak(), STREAK_BUBBLES, STREAK, R.id.ImageViewAcademyCurrentStreaker,
				R.id.ProgressAcademyStreak, R.id.ImageViewAcademyNextStreak);
		setText(R.id.txtAcademyStreak, "Streak: " + stats.get_iMaxStreak() + " in a row");
		showProgress(survival, SURVIVOR_BUBBLES, SURVIVOR, R.id.ImageViewAcademyCurrentSurvivor,
				R.id.ProgressAcademySurvivor, R.id.ImageViewAcademyNextSurvivor);
		setText(R.id.txtAcademySurvivor, "Survivor: " + survival + " bubbles in a game on the list");
		showProgress(stats.get_iTotalTime(), TIME_SECONDS, TIME, R.id.ImageViewAcademyCurrentTime,
				R.id.ProgressAcademyTime, R.id.ImageViewAcademyNextTime);
		setText(R.id.txtAcademyTime, "Time: " + stats.get_iTotalTime() / 60 + " minutes played");
		showLayout(R.id.LayoutAcademy);
	}

	// Shows the step of the thresholds that the value has reached, the next step and the progress
	// toward it, and returns the step: 0 below the first threshold.
	int showProgress(int value, int[] thresholds, int[] images, int current, int bar, int next)
	{
		int step = 0;
		while (step < thresholds.length && value >= thresholds[step]) {step++;}
		((ImageView) findViewById(current)).setImageResource(images[step]);
		((ImageView) findViewById(next)).setImageResource(images[Math.min(step + 1, thresholds.length)]);
		// Example: total score 1200 gives step 2 (rank3) and a range from 1000 to 2500, so the bar
		// shows 200 of 1500.
		int from = step == 0 ? 0 : thresholds[step - 1];
		// At the last step there is no next threshold. Using from + 1 keeps the maximum above 0.
		int to = step < thresholds.length ? thresholds[step] : from + 1;
		ProgressBar progress = findViewById(bar);
		progress.setMax(to - from);
		progress.setProgress(Math.min(value, to) - from);
		return step;
	}

	// A mission plays as survival does, with its own level texts, lives and end.
	void startGame(int mission)
	{
		_iMission = mission;
		_iLevel = 1;
		_iScore = 0;
		_iPopped = 0;
		_iMaxStreak = 0;
		_lPlayTime = 0;
		_iStreak = 0;
		_iLife = mission == 0 ? SURVIVAL_LIFES : MISSION_LIFES;
		startLevel();
	}

	// Each level sends more bubbles, and faster ones; they wait at the bottom for SeekBarStart.
	void startLevel()
	{
		_iCurrentBubbleCount = 0;
		_iBubblesOnScreen = 0;
		// 10 bubbles at level 1, then 5 more for each level.
		_iCurrentLevelStop = 5 + 5 * _iLevel;
		_bNextLevel = false;
		_bGameOver = false;
		Arrays.fill(_bSentBack, false);
		// 20 at level 1, falling by 2 per level down to the floor of 4 from level 9 on.
		int sleep = Math.max(4, 22 - 2 * _iLevel);
		for (int i = 0; i < 8; i++)
		{
			Button btn = findViewById(CLICK_IDS[i]);
			int size = btn.getBackground().getIntrinsicHeight();
			// 8 columns with 7 gaps, from x 0 to the width less one bubble.
			int x = i * (_iWidth - size) / 7;
			int y = getResources().getDisplayMetrics().heightPixels - 2 * size;
			// Speeds differ a little, so that bubbles started together do not all escape at once.
			if (i < 6) {_bubbles[i] = new Bubble(btn, i + 1, x, y, y / 2, 0, sleep + i % 3);}
			else {_orangeBubbles[i - 6] = new OrangeBubble(btn, i + 1, x, y, y / 2, 0, sleep + i % 3);}
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(x, y, 0, 0);
			btn.setLayoutParams(lp);
			btn.setClickable(true);
		}
		_bubbles[4].blueBubble();
		_bubbles[5].blueBubble();
		ImageView text = findViewById(R.id.imgStartLevelText);
		// This needs _iLevel <= MISSION_TEXT.length, which _watch keeps by ending the mission
		// there.
		if (_iMission > 0) {text.setImageResource(MISSION_TEXT[_iLevel - 1]);}
		else {text.setImageResource(_iLevel == 1 ? R.drawable.startsurvival : R.drawable.nextleveltext);}
		text.setVisibility(View.VISIBLE);
		text.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fadeinandout));
		SeekBar seekBar = findViewById(R.id.SeekBarStart);
		seekBar.setProgress(0);
		seekBar.setVisibility(View.VISIBLE);
		showLayout(R.id.TopGameDog);
		updateStatus();
	}

	// Ends every bubble thread: the loop condition fails and the sleep is cut short.
	void endLevel()
	{
		// After onPause the clock is already stopped; stopping it again would add the paused time.
		if (!_bHeld) {stopClock();}
		_bRunning = false;
		_bHeld = false;
		for (Bubble b : _bubbles) {b.setMaxruncount(-1); b.setBoolShouldRun(false);}
		for (OrangeBubble o : _orangeBubbles) {o.setMaxruncount(-1); o.setBoolShouldRun(false);}
		for (int i = 0; i < 8; i++)
		{
			// The interrupt also cuts a PARKED sleep. The join waits at most 500 ms per thread on
			// the main thread.
			thread(i).interrupt();
			try {thread(i).join(500);} catch (InterruptedException e) {e.printStackTrace();}
		}
		findViewById(R.id.btnResume).setVisibility(View.GONE);
	}

	void gameDone()
	{
		// The totals take every game, whether it is a mission or survival.
		_db.gameDone(_iScore, (int) _lPlayTime, _iPopped, _iMaxStreak);
		// missionDone reports whether this run beats the stored best.
		if (_iMission > 0 && _db.missionDone(_iMission, _iScore, _iLife))
		{
			setText(R.id.txtNewBestMissionScore, _iScore);
			setText(R.id.txtNewBestMissionLifes, _iLife);
			showLayout(R.id.LayoutNewBestMission);
		}
		else if (_iMission > 0)
		{
			showLayout(_iLife > 0 ? R.id.LayoutGameWon : R.id.LayoutGameOver);
		}
		else if (_db.isNewHighScore(_iScore))
		{
			// A score only equal to the tenth on the list makes no new entry.
			setText(R.id.txtHighScore, _iScore);
			showLayout(R.id.LayoutNewHighScore);
		}
		else
		{
			showLayout(R.id.LayoutGameOver);
		}
	}

	void showHighScore()
	{
		// The ids txtHighScoreName1..10 and the others are looked up by name, so the layout must
		// keep these names.
		for (int i = 1; i <= 10; i++)
		{
			Survivor s = _db.getSurvivor(i);
			setText(id("txtHighScoreName" + i), s.get_sName());
			setText(id("txtHighScoreScore" + i), s.get_iScore());
			setText(id("txtHighScoreBubble" + i), s.get_iSurvival());
		}
		showLayout(R.id.LayoutHighScore);
	}

	void tapBubble(int i)
	{
		// Taps are ignored between levels and while the bubbles are held.
		if (!_bRunning || _bHeld) {return;}
		// A parked bubble ignores taps.
		if (i < 6 && _bubbles[i]._bShouldBubbleRun)
		{
			popBubble(_bubbles[i]);
		}
		else if (i >= 6 && _orangeBubbles[i - 6]._bShouldBubbleRun)
		{
			// An orange bubble is not popped but sent back down; _watch counts it once it is at
			// the bottom.
			_orangeBubbles[i - 6].setRunBack(true);
			// Not clickable, so a second tap cannot send it back twice.
			_orangeBubbles[i - 6].setMyClickable(false);
			_bSentBack[i - 6] = true;
		}
		updateStatus();
	}

	// A tapped bubble rises again from the bottom at a new X, under the rule by which the
	// bubble threads relaunch a missed one, but without costing a life.
	void popBubble(Bubble b)
	{
		// This holds the same lock for the whole update, so the counts stay consistent with each
		// other.
		synchronized (BubbleTapLite.class) {
		_iStreak++;
		scorePop();
		_iCurrentBubbleCount++;
		_iBubblesOnScreen--;
		b.setY(b._iDefaultY);
		b.generateNewX();
		b.setCurrentRunCount(0);
		if (b._iBubbleNumber == 5 || b._iBubbleNumber == 6) {b.redBubble();}
		// Example: with stop 10, 8 done and 2 on screen, 10 is not below 10, so this bubble is
		// parked.
		if (_iCurrentBubbleCount + _iBubblesOnScreen < _iCurrentLevelStop)
		{
			_iBubblesOnScreen++;
		}
		else
		{
			b.setBoolShouldRun(false);
			b.setSleep(PARKED);
			// The count includes escaped bubbles as well, so the level ends when popped plus
			// escaped reach the stop.
			if (_iCurrentBubbleCount >= _iCurrentLevelStop) {_bNextLevel = true;}
		}
		}
	}

	// The streak sets the multiplier: x2 from 5 pops in a row, up to x10.
	int multiplier(){ return Math.min(1 + _iStreak / 5, 10);}

	void scorePop()
	{
		_iScore += POINTS * multiplier();
		_iPopped++;
	}

	void updateStatus()
	{
		_iMaxStreak = Math.max(_iMaxStreak, _iStreak);
		setText(R.id.txtBubblesLeft, _iCurrentLevelStop - _iCurrentBubbleCount);
		setText(R.id.txtLifes, _iLife);
		setText(R.id.txtStreak, _iStreak);
		setText(R.id.txtScore, _iScore);
		ImageView xTimes = findViewById(R.id.imgXTimes);
		xTimes.setVisibility(multiplier() > 1 ? View.VISIBLE : View.INVISIBLE);
		// The index is clamped because at x1 the image is hidden but still set.
		xTimes.setImageResource(XTIMES[Math.max(multiplier() - 2, 0)]);
		// No more bubbles will be sent this level.
		boolean sendsNoMore = _iCurrentBubbleCount + _iBubblesOnScreen >= _iCurrentLevelStop;
		findViewById(R.id.imgKillTheRest).setVisibility(sendsNoMore ? View.VISIBLE : View.INVISIBLE);
		// Only bubbles that rise show: parked ones and those not started stay hidden.
		for (int i = 0; i < 8; i++)
		{
			// The threads of bubbles not started this level are not alive.
			boolean rises = thread(i).isAlive() && (i < 6 ? _bubbles[i]._bShouldBubbleRun : _orangeBubbles[i - 6]._bShouldBubbleRun);
			findViewById(CLICK_IDS[i]).setVisibility(rises ? View.VISIBLE : View.INVISIBLE);
		}
	}

	void setText(int id, Object value){ ((TextView) findViewById(id)).setText(String.valueOf(value));}

	int id(String name){ return getResources().getIdentifier(name, "id", getPackageName());}

	/**
	 * A new thread each level, since the bubbles are rebuilt in startLevel.
	 */
	Thread thread(int i){ return i < 6 ? _bubbles[i].t1 : _orangeBubbles[i - 6].t1;}

	// Gives a bubble a new sleep and cuts its present one short.
	void wake(int i, int sleep)
	{
		if (i < 6) {_bubbles[i].setSleep(sleep);} else {_orangeBubbles[i - 6].setSleep(sleep);}
		thread(i).interrupt();
	}

	void startClock()
	{
		_lStartTime = SystemClock.uptimeMillis();
		_handler.post(_watch);
	}

	void stopClock()
	{
		_lPlayTime += SystemClock.uptimeMillis() - _lStartTime;
		_handler.removeCallbacks(_watch);
	}

	// Shows the screen with this id and hides the others; leaving the game ends its bubbles.
	void showLayout(int id)
	{
		// The level is ended before the game screen is hidden; only TopGameDog keeps it going.
		if (_bRunning && id != R.id.TopGameDog) {endLevel();}
		ViewGroup screens = findViewById(R.id.Topdoginner);
		for (int i = 0; i < screens.getChildCount(); i++)
		{
			View screen = screens.getChildAt(i);
			screen.setVisibility(screen.getId() == id ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * These reach the static state, so every instance sees the one game.
	 */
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
