/*
 * Robolectric tests that drive the activity through its buttons, seek bar and options menu, and
 * check the screens, texts and database rows that result. The helpers count rows straight from the
 * database file, poll a condition while running the main looper, and slide SeekBarStart to its
 * end. The game tests use a short screen so that rises end quickly. Some tests set the activity's
 * fields directly, such as _iScore, _iLevel or _bNextLevel, to reach an end state without playing
 * it out.
 */
package com.bratavo.BubbleTapLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BubbleTapLiteTest {

	static long rows(String table)
	{
		// Opens its own read-only connection to the BUBBLETAP file and closes it in the finally
		// block, so a count leaves no handle open.
		String path = RuntimeEnvironment.getApplication().getDatabasePath("BUBBLETAP").getPath();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
		try { return DatabaseUtils.queryNumEntries(db, table); } finally { db.close(); }
	}

	static void assertSeedRows()
	{
		// The seeded rows are ten high-score entries, three missions and one stats row; a later
		// start, or an erase followed by a reseed, must leave exactly these counts.
		assertEquals(10, rows("SURVIVOR"));
		assertEquals(3, rows("MISSION"));
		assertEquals(1, rows("STATS"));
	}

	// Lets the bubble threads run while the main looper handles what they post.
	static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		// Each round sleeps 10 ms so the bubble threads get real time, then moves the main looper
		// on 10 ms so that what they posted runs, along with _watch, which reposts itself every 50
		// ms; 1000 rounds give up after at least 10 s.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++)
		{
			Thread.sleep(10);
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
		}
		// Fails the test if the condition never came true.
		assertTrue(done.getAsBoolean());
	}

	static boolean shows(BubbleTapLite a, int id)
	{
		// INVISIBLE and GONE both count as not shown.
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	// Slides SeekBarStart to its end.
	static void startLevel(BubbleTapLite a)
	{
		SeekBar seekBar = a.findViewById(R.id.SeekBarStart);
		// onProgressChanged acts only at the bar's maximum; at level 1 it starts min(1 + 2, 8) = 3
		// threads, START_ORDER 0, 6 and 3, and then the clock.
		seekBar.setProgress(seekBar.getMax());
	}

	@Test
	public void startsOnTheMainMenuWithASeededDatabaseThatTheNextStartKeeps()
	{
		BubbleTapLite first = Robolectric.setupActivity(BubbleTapLite.class);
		assertEquals(View.VISIBLE, first.findViewById(R.id.LayoutFirst).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.TopGameDog).getVisibility());
		assertSeedRows();
		// The second start's onCreate finds this stats row and must not reseed, so the 50 points
		// stay and the row counts do not change.
		first._db.gameDone(50, 2000, 10, 4);

		BubbleTapLite second = Robolectric.setupActivity(BubbleTapLite.class);
		assertEquals(50, second._db.getStats().get_iTotalScore());
		assertSeedRows();
	}

	@Test
	public void eraseThenSeedLeavesOnlyTheSeedRows()
	{
		BubbleDB db = Robolectric.setupActivity(BubbleTapLite.class)._db;
		db.survivalDone(500, "Zulu", 30);
		db.gameDone(50, 2000, 10, 4);
		// Erase and createStartDB are the pair that onCreate runs on a first start; they must drop
		// both the added entry and the stats.
		db.Erase();
		db.createStartDB();
		assertSeedRows();
		assertEquals("Alpha", db.getSurvivor(1).get_sName());
		assertEquals(0, db.getStats().get_iTotalScore());
	}

	// A short screen makes short rises.
	@Test
	@Config(qualifiers = "h200dp")
	public void aSurvivalGamePopsHoldsAndEndsWhenTheBubblesTakeTheLives() throws Exception
	{
		ActivityController<BubbleTapLite> controller = Robolectric.buildActivity(BubbleTapLite.class).setup();
		BubbleTapLite a = controller.get();
		// startGame(0) gives 5 lives at level 1 and shows the level text while the bubbles wait
		// for the seek bar.
		a.findViewById(R.id.btnSurvival).performClick();
		assertTrue(shows(a, R.id.TopGameDog) && shows(a, R.id.imgStartLevelText));
		startLevel(a);
		waitFor(() -> shows(a, R.id.btnBubble1));
		a.findViewById(R.id.btnBubble1).performClick();
		// One pop with streak 1 gives a multiplier of min(1 + 1 / 5, 10) = 1, so the score is 5;
		// the level stop is 5 + 5 * 1 = 10, so 9 are left.
		assertEquals("5", text(a, R.id.txtScore));
		assertEquals("9", text(a, R.id.txtBubblesLeft));

		// onPause saves each bubble's sleep and parks it with PARKED, so no life may be lost
		// during the 1.5 s wait.
		controller.pause();
		int lifes = a.getLife();
		Thread.sleep(1500);
		assertEquals(lifes, a.getLife());
		controller.resume();
		// Resuming the activity does not wake the bubbles; only btnResume restores the saved
		// sleeps and restarts the clock.
		a.findViewById(R.id.btnResume).performClick();

		// The unpopped bubbles escape until no lives remain; _watch then calls gameDone, which
		// records the single pop as 5 points, 1 bubble and a best streak of 1.
		waitFor(() -> shows(a, R.id.LayoutGameOver));
		assertEquals(0, a.getLife());
		Stats stats = a._db.getStats();
		assertEquals(5, stats.get_iTotalScore());
		assertEquals(1, stats.get_iTotalBubble());
		assertEquals(1, stats.get_iMaxStreak());
	}

	static String text(BubbleTapLite a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void aNewHighScoreGetsANameAndItsPlaceOnTheListButOneEqualToTheTenthDoesNot()
	{
		BubbleTapLite a = Robolectric.setupActivity(BubbleTapLite.class);
		a._iScore = 85;
		a._iPopped = 17;
		// Mission 0, so gameDone asks isNewHighScore; 85 beats Delta's 80 and opens the name
		// screen.
		a.gameDone();
		assertEquals("85", text(a, R.id.txtHighScore));
		((TextView) a.findViewById(R.id.edittxtName)).setText("Mike");
		// survivalDone stores the score, the name from edittxtName and the pop count; the list is
		// then reopened from the main menu and rebuilt from the database.
		a.findViewById(R.id.btnNewHighScoreOk).performClick();
		a.findViewById(R.id.btnBackToMainHighScore).performClick();
		a.findViewById(R.id.btnHighScore).performClick();
		assertTrue(shows(a, R.id.LayoutHighScore));
		assertEquals("Charlie", text(a, R.id.txtHighScoreName3));
		assertEquals("Mike 85 17", text(a, R.id.txtHighScoreName4) + " " + text(a, R.id.txtHighScoreScore4) + " " + text(a, R.id.txtHighScoreBubble4));
		assertEquals("Delta 80 16", text(a, R.id.txtHighScoreName5) + " " + text(a, R.id.txtHighScoreScore5) + " " + text(a, R.id.txtHighScoreBubble5));
		assertEquals("Kilo", text(a, R.id.txtHighScoreName10));

		// 30 equals the tenth entry after Mike's insertion; an equal score does not place, so the
		// game over screen shows and row 10 keeps 30.
		a._iScore = 30;
		a.gameDone();
		assertTrue(shows(a, R.id.LayoutGameOver));
		assertEquals(30, a._db.getSurvivor(10).get_iScore());
	}

	@Test
	@Config(qualifiers = "h200dp")
	public void aMissionRunSavesItsBestAndTheMissionScreenShowsIt() throws Exception
	{
		BubbleTapLite a = Robolectric.setupActivity(BubbleTapLite.class);
		a.findViewById(R.id.btnCampaign).performClick();
		a.findViewById(R.id.btnM1).performClick();
		ImageView levelText = a.findViewById(R.id.imgStartLevelText);
		// getCreatedFromResId compares the shown image by its resource id; level 1 of mission 1
		// uses m11.
		assertEquals(R.drawable.m11, shadowOf(levelText.getDrawable()).getCreatedFromResId());
		startLevel(a);
		waitFor(() -> shows(a, R.id.btnBubble1));
		a.findViewById(R.id.btnBubble1).performClick();
		// The first run ends with all 3 lives lost, yet missionDone still records it as the best,
		// so the new-best screen shows 5 points and 0 lives, and the campaign screen then reads
		// the same from the mission row.
		waitFor(() -> shows(a, R.id.LayoutNewBestMission));
		assertEquals("5 0", text(a, R.id.txtNewBestMissionScore) + " " + text(a, R.id.txtNewBestMissionLifes));
		a.findViewById(R.id.btnBackToMainNewBestMission).performClick();
		a.findViewById(R.id.btnCampaign).performClick();
		assertEquals("5 0", text(a, R.id.txtM1Score) + " " + text(a, R.id.txtM1Life));

		// The end of the third level ends the mission with the lives left.
		a.findViewById(R.id.btnM1).performClick();
		// Setting the level before sliding starts min(3 + 2, 8) = 5 bubbles; raising _bNextLevel
		// by hand makes _watch end the level, and since 3 equals MISSION_TEXT.length it calls
		// gameDone rather than starting level 4.
		a._iLevel = 3;
		startLevel(a);
		BubbleTapLite._bNextLevel = true;
		waitFor(() -> shows(a, R.id.LayoutNewBestMission));
		assertEquals("0 3", text(a, R.id.txtNewBestMissionScore) + " " + text(a, R.id.txtNewBestMissionLifes));
	}

	@Test
	public void missionDoneKeepsTheBestRun()
	{
		BubbleDB db = Robolectric.setupActivity(BubbleTapLite.class)._db;
		// The checks expect more lives to beat any score, a higher score to win only at equal
		// lives, and an equal run to be refused: (5, 2) is refused a second time, and (6, 2) then
		// replaces it.
		assertTrue(db.missionDone(1, 50, 0));
		assertFalse(db.missionDone(1, 40, 0));
		assertTrue(db.missionDone(1, 10, 1));
		assertFalse(db.missionDone(1, 90, 0));
		assertTrue(db.missionDone(1, 5, 2));
		assertFalse(db.missionDone(1, 90, 1));
		assertFalse(db.missionDone(1, 5, 2));
		assertTrue(db.missionDone(1, 6, 2));
		Mission m = db.getMission(1);
		assertEquals("6 2 1", m.get_iBestScore() + " " + m.get_iLifes() + " " + m.get_iCompleted());
	}

	static int image(BubbleTapLite a, int id)
	{
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static String progress(BubbleTapLite a, int id)
	{
		ProgressBar bar = a.findViewById(id);
		return bar.getProgress() + " of " + bar.getMax();
	}

	@Test
	public void theAcademyShowsTheRankAndBadgesThatTheStatsReach()
	{
		BubbleTapLite a = Robolectric.setupActivity(BubbleTapLite.class);
		// Rank: 1200 passes 250 and 1000 but not 2500, so step 2, rank3 with rank4 next, and a bar
		// of 1200 - 1000 = 200 of 1500. Bubbles: 150 passes only 100, giving 50 of 900. A streak
		// of 20 just reaches bronze.
		a._db.gameDone(1200, 700000, 150, 20);
		a.findViewById(R.id.btnAcademy).performClick();
		assertTrue(shows(a, R.id.LayoutAcademy));
		assertEquals(R.drawable.rank3, image(a, R.id.ImageViewAcademyCurrentRank));
		assertEquals(R.drawable.rank4, image(a, R.id.ImageViewAcademyNextRank));
		assertEquals("200 of 1500", progress(a, R.id.ProgressAcademyRank));
		assertEquals(R.drawable.bubbleslayerbronze, image(a, R.id.ImageViewAcademyCurrentBubbleSlayer));
		assertEquals(R.drawable.bubbleslayersilver, image(a, R.id.ImageViewAcademyNextBubbleSlayer));
		assertEquals("50 of 900", progress(a, R.id.ProgressAcademyBubbleSlayer));
		assertEquals(R.drawable.streakbronze, image(a, R.id.ImageViewAcademyCurrentStreaker));
		assertEquals(R.drawable.timebronze, image(a, R.id.ImageViewAcademyCurrentTime));
		assertEquals(R.drawable.survivorno, image(a, R.id.ImageViewAcademyCurrentSurvivor));
		// Survivor reads the highest bubble count on the list; step 0 gives a bar from 0 to 30, so
		// 20 of 30 means that count is 20.
		assertEquals("20 of 30", progress(a, R.id.ProgressAcademySurvivor));
	}

	@Test
	public void theHelpPagesWrapRoundBothWays()
	{
		BubbleTapLite a = Robolectric.setupActivity(BubbleTapLite.class);
		a.findViewById(R.id.btnHelp).performClick();
		View help = a.findViewById(R.id.LayoutHelp);
		assertEquals(R.drawable.helpgamemode, shadowOf(help.getBackground()).getCreatedFromResId());
		// Left from page 0 gives (0 + 4 - 1) % 4 = 3, helpother; two presses of right give 0 and
		// then 1, helpbubbles.
		a.findViewById(R.id.btnHelpLeft).performClick();
		assertEquals(R.drawable.helpother, shadowOf(help.getBackground()).getCreatedFromResId());
		a.findViewById(R.id.btnHelpRight).performClick();
		a.findViewById(R.id.btnHelpRight).performClick();
		assertEquals(R.drawable.helpbubbles, shadowOf(help.getBackground()).getCreatedFromResId());
	}

	@Test
	public void theAboutScreenFromTheOptionsMenuOpensThePages()
	{
		BubbleTapLite a = Robolectric.setupActivity(BubbleTapLite.class);
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		// onOptionsItemSelected shows LayoutAbout whatever the item is.
		a.onOptionsItemSelected(menu.getItem(0));
		assertTrue(shows(a, R.id.LayoutAbout));
		int[] buttons = {R.id.btnfacebookBubble, R.id.btnfacebookBratavo, R.id.btnBuyFullAbout, R.id.btnBuyFull};
		String[] pages = {"http://www.facebook.com/BubbleTap", "http://www.facebook.com/Bratavo",
			"market://details?id=com.bratavo.BubbleTap", "market://details?id=com.bratavo.BubbleTap"};
		for (int i = 0; i < buttons.length; i++)
		{
			a.findViewById(buttons[i]).performClick();
			// Each click records exactly one ACTION_VIEW intent; both buy buttons open the same
			// store page.
			Intent intent = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW + " " + pages[i], intent.getAction() + " " + intent.getDataString());
		}
	}
}
