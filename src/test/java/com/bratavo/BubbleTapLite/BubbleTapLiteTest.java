package com.bratavo.BubbleTapLite;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BubbleTapLiteTest {

	static long rows(String table)
	{
		String path = RuntimeEnvironment.getApplication().getDatabasePath("BUBBLETAP").getPath();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
		try { return DatabaseUtils.queryNumEntries(db, table); } finally { db.close(); }
	}

	static void assertSeedRows()
	{
		assertEquals(10, rows("SURVIVOR"));
		assertEquals(3, rows("MISSION"));
		assertEquals(1, rows("STATS"));
	}

	@Test
	public void startsOnTheMainMenuWithASeededDatabaseThatTheNextStartKeeps()
	{
		BubbleTapLite first = Robolectric.setupActivity(BubbleTapLite.class);
		assertEquals(View.VISIBLE, first.findViewById(R.id.LayoutFirst).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.TopGameDog).getVisibility());
		assertSeedRows();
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
		db.Erase();
		db.createStartDB();
		assertSeedRows();
		assertEquals("Alpha", db.getSurvivor(1).get_sName());
		assertEquals(0, db.getStats().get_iTotalScore());
	}
}
