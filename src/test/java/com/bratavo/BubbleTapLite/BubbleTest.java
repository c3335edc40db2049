/*
 * Runs one Bubble or OrangeBubble thread on its own, with no activity created, and checks the
 * static game state it changes. Before each test the level has 3 lives, a streak of 4, one bubble
 * on screen and a stop of 2; after it, the run count is set to -1 and the thread is interrupted
 * and joined, so none outlives its test.
 */
package com.bratavo.BubbleTapLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.Button;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

// The rules of the bubble threads, with short rises and sleeps.
@RunWith(RobolectricTestRunner.class)
public class BubbleTest {

	/**
	 * Made with new, so onCreate never runs; it serves only to reach the static state through its
	 * setters.
	 */
	BubbleTapLite game = new BubbleTapLite();
	Button button = new Button(RuntimeEnvironment.getApplication());
	Bubble bubble;
	OrangeBubble orange;

	@Before
	public void level()
	{
		game.setLife(3);
		game.setStreak(4);
		game.setCurrentBubbleCount(0);
		game.setBubblesOnScreen(1);
		// Set directly, as there is no setter for it.
		BubbleTapLite._iCurrentLevelStop = 2;
		game.setBoolNextLevel(false);
		game.setBoolGameOver(false);
	}

	@After
	public void end() throws InterruptedException
	{
		Thread thread = bubble != null ? bubble.t1 : orange.t1;
		if (bubble != null) {bubble.setMaxruncount(-1);} else {orange.setMaxruncount(-1);}
		thread.interrupt();
		thread.join();
	}

	static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException
	{
		// Neither runs the looper nor asserts; on timeout, the assertions that follow fail
		// instead.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {Thread.sleep(10);}
	}

	@Test
	public void escapesCostLivesAndTheLastOneRaisesTheNextLevelAndGameOver() throws Exception
	{
		game.setLife(2);
		Bubble b = bubble = new Bubble(button, 1, 10, 100, 3, 0, 5);
		b.t1.start();
		// With 2 lives the test expects two escapes, each costing a life and resetting the streak;
		// the second brings the count to the stop of 2, raising both next level and game over.
		waitFor(() -> BubbleTapLite._bNextLevel);
		assertEquals(0, game.getLife());
		assertEquals(0, game.getStreak());
		assertEquals(2, game.getCurrentBubbleCount());
		assertEquals(0, game.getCurrentBubblesOnScreen());
		assertTrue(BubbleTapLite._bGameOver);
	}

	@Test
	public void aParkedBubbleCostsNoLife() throws Exception
	{
		Bubble b = bubble = new Bubble(button, 1, 10, 100, 3, 0, 5);
		// Marked not to run before it starts, the bubble must be parked without costing a life or
		// being counted.
		b.setBoolShouldRun(false);
		b.t1.start();
		waitFor(() -> b.getSleep() == BubbleTapLite.PARKED);
		assertEquals(3, game.getLife());
		assertEquals(0, game.getCurrentBubbleCount());
		assertFalse(BubbleTapLite._bNextLevel);
	}

	@Test
	public void aTappedOrangeBubbleCountsWithAStreakPointWhenItIsBack() throws Exception
	{
		BubbleTapLite._iCurrentLevelStop = 1;
		// Views may only be changed on the main thread.
		boolean[] offMain = new boolean[1];
		Button button = new Button(RuntimeEnvironment.getApplication()) {
			@Override
			public void setClickable(boolean clickable)
			{
				offMain[0] |= Looper.myLooper() != Looper.getMainLooper();
				super.setClickable(clickable);
			}
		};
		// The fourth argument is 40 here, not 3, so the bubble is still rising when it is sent
		// back after 10 steps.
		OrangeBubble o = orange = new OrangeBubble(button, 7, 10, 100, 40, 0, 5);
		o.t1.start();
		waitFor(() -> o.getCurrentRunCount() >= 10);
		o.setRunBack(true);
		o.setMyClickable(false);
		// Back at the bottom it counts as a pop: the streak goes from 4 to 5, the count reaches
		// the stop of 1, and no life is lost.
		waitFor(() -> BubbleTapLite._bNextLevel);
		assertEquals(3, game.getLife());
		assertEquals(5, game.getStreak());
		assertEquals(1, game.getCurrentBubbleCount());
		assertFalse(o._bRunBack);
		// Clickable is restored only once the main looper runs what the thread posted, and never
		// off the main thread.
		ShadowLooper.idleMainLooper();
		assertTrue(button.isClickable());
		assertFalse(offMain[0]);
	}
}
