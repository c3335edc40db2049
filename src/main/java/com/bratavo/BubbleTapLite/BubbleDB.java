/*
 * Keeps the game's saved data in an SQLite database with three tables: a ten-row survivor high
 * score list, one row per mission, and a single stats row. The constructor only stores the
 * context; open must run before the query and update methods, since they use mDb. Erase drops and
 * rebuilds the tables empty, and createStartDB fills them with starting rows. The high score list
 * relies on row ids 1 to 10 being ranks 1 to 10, which the seeding order and the row shifting in
 * survivalDone keep. Reads are turned into Survivor, Mission and Stats objects, and each update
 * rewrites a whole row by id.
 */
package com.bratavo.BubbleTapLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class BubbleDB {		
	
	public static final String KEY1_Id = "Id1";
    public static final String KEY1_Score = "Score";
    public static final String KEY1_Name = "Name";
    public static final String KEY1_SurvivalCount = "SurvivalCount";

    public static final String KEY2_Id = "Id2";
    public static final String KEY2_MissionNr = "MissionNr";
    public static final String KEY2_BestScore = "BestScore";
    public static final String KEY2_LifesLeft = "LifesLeft";
    public static final String KEY2_Completed = "Completed";
    
    public static final String KEY3_Id = "Id3";
    public static final String KEY3_TotalScore = "TotalScore";
    public static final String KEY3_TotalTime = "TotalTime";
    public static final String KEY3_TotalBubble = "TotalBubble";
    public static final String KEY3_MaxStreak = "MaxStreak";    

    private static final String TAG = "BubbleDB";
    
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    private static final String DATABASE_CREATE1 =
        "CREATE TABLE IF NOT EXISTS SURVIVOR(" + KEY1_Id + " integer primary key autoincrement, "
        + KEY1_Score + " int not null, "
        + KEY1_Name + " String not null, "
        + KEY1_SurvivalCount + " int not null);";
    
    private static final String DATABASE_CREATE2 =
	    "CREATE TABLE IF NOT EXISTS MISSION(" + KEY2_Id + " integer primary key autoincrement, "
	    + KEY2_MissionNr + " int not null, "
	    + KEY2_BestScore + " int not null, "
	    + KEY2_LifesLeft + " int not null, "
	    + KEY2_Completed + " int not null);";
    
    private static final String DATABASE_CREATE3 =
	    "CREATE TABLE IF NOT EXISTS STATS(" + KEY3_Id + " integer primary key autoincrement, "
	    + KEY3_TotalScore + " int not null, "
	    + KEY3_TotalTime + " int not null, "
	    + KEY3_TotalBubble + " int not null, "
	    + KEY3_MaxStreak + " int not null);";
    
    private static final String DATABASE_NAME = "BUBBLETAP";
    private static final String DATABASE_TABLE1 = "SURVIVOR";
    private static final String DATABASE_TABLE2 = "MISSION";
    private static final String DATABASE_TABLE3 = "STATS";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on an existing database, which here wipes
     * every saved score.
     */
    private static final int DATABASE_VERSION = 2;

    private final Context mCtx;
    
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        
        /**
         * This is called by SQLiteOpenHelper when the database has no tables yet, and also
         * directly by onUpgrade after the drops.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

            db.execSQL(DATABASE_CREATE1);
            db.execSQL(DATABASE_CREATE2);
            db.execSQL(DATABASE_CREATE3);
        }

        
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE1);
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE2);
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE3);
            // The tables are dropped, so onCreate builds them again empty.
            onCreate(db);
        }
    }
    
    
    
    public BubbleDB(Context ctx) 
    {
        mCtx = ctx;
    }

    
    /**
     * Returns this so the call can be chained onto the constructor. getWritableDatabase creates
     * the file, or upgrades it, on first use.
     */
    public BubbleDB open() 
    {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    
    /**
     * After this, mDb must not be used until open is called again.
     */
    public void close() 
    {
    	mDbHelper.close();
    }

  
    /**
     * Wipes all data by calling onUpgrade directly with a version one above the stored one. The
     * stored version is not changed by this call. The tables come back empty, so createStartDB is
     * needed to refill them.
     */
    public void Erase()
    {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();    	
        int oldVer;
        int newVer;
        oldVer = mDb.getVersion();
        newVer = oldVer +1;
    	mDbHelper.onUpgrade(mDb, oldVer, newVer);
    }
    
   
    // Seeds the survivor high score list, the three missions and the stats row
    public void createStartDB()
    {
	    // The ten survivor rows go in highest score first, so on a fresh table ids 1 to 10 match
	    // ranks 1 to 10.
	    for (int i=0;i<10; i++)
	    {
	    	if (i==0){ ContentValues initialValues = new ContentValues();
		        initialValues.put(KEY1_Score, 100);
		        initialValues.put(KEY1_Name, "Alpha");
		        initialValues.put(KEY1_SurvivalCount, 20);
		        mDb.insert(DATABASE_TABLE1, null, initialValues);}
	    	else if (i==1){	ContentValues initialValues = new ContentValues();
		        initialValues.put(KEY1_Score, 100);
		        initialValues.put(KEY1_Name, "Bravo");
		        initialValues.put(KEY1_SurvivalCount, 20);
		        mDb.insert(DATABASE_TABLE1, null, initialValues);}
	    	else if (i==2){	ContentValues initialValues = new ContentValues();
	        initialValues.put(KEY1_Score, 90);
	        initialValues.put(KEY1_Name, "Charlie");
	        initialValues.put(KEY1_SurvivalCount, 18);
	        mDb.insert(DATABASE_TABLE1, null, initialValues);}
	    	else if (i==3){	ContentValues initialValues = new ContentValues();
		        initialValues.put(KEY1_Score, 80);
		        initialValues.put(KEY1_Name, "Delta");
		        initialValues.put(KEY1_SurvivalCount, 16);
		        mDb.insert(DATABASE_TABLE1, null, initialValues);}
	    	else if (i==4){	ContentValues initialValues = new ContentValues();
		        initialValues.put(KEY1_Score, 70);
		        initialValues.put(KEY1_Name, "Echo");
		        initialValues.put(KEY1_SurvivalCount, 14);
		        mDb.insert(DATABASE_TABLE1, null, initialValues);}
	    	else if (i==5){	ContentValues initialValues = new ContentValues();
		        initialValues.put(KEY1_Score, 60);
		        initialValues.put(KEY1_Name, "Foxtrot");
		        initialValues.put(KEY1_SurvivalCount, 12);
		        mDb.insert(DATABASE_TABLE1, null, initialValues);}
	    	else if (i==6){	ContentValues initialValues = new ContentValues();
		        initialValues.put(KEY1_Score, 50);
		        initialValues.put(KEY1_Name, "Golf");
		        initialValues.put(KEY1_SurvivalCount, 10);
		        mDb.insert(DATABASE_TABLE1, null, initialValues);}
	    	if (i==7){	ContentValues initialValues = new ContentValues();
		        initialValues.put(KEY1_Score, 40);
		        initialValues.put(KEY1_Name, "Hotel");
		        initialValues.put(KEY1_SurvivalCount, 8);
		        mDb.insert(DATABASE_TABLE1, null, initialValues);}
	    	else if (i==8){	ContentValues initialValues = new ContentValues();
		        initialValues.put(KEY1_Score, 30);
		        initialValues.put(KEY1_Name, "Kilo");
		        initialValues.put(KEY1_SurvivalCount, 6);
		        mDb.insert(DATABASE_TABLE1, null, initialValues);}
	    	else if (i==9){	ContentValues initialValues = new ContentValues();
		        initialValues.put(KEY1_Score, 20);
		        initialValues.put(KEY1_Name, "Lima");
		        initialValues.put(KEY1_SurvivalCount, 4);
		        mDb.insert(DATABASE_TABLE1, null, initialValues);}
	    	
	    }
	    // Each mission row starts with best score 0, no lives and not completed. MissionNr 1 to 3
	    // is the key getMission searches by.
	    for (int i=1;i<=3; i++)
	    {
 			ContentValues initialValues = new ContentValues();
	        initialValues.put(KEY2_MissionNr, i);
	        initialValues.put(KEY2_BestScore, 0);
	        initialValues.put(KEY2_LifesLeft, 0);
	        initialValues.put(KEY2_Completed, 0);
	        mDb.insert(DATABASE_TABLE2, null, initialValues);
	    }
	    
	    // This is the only stats row. gameDone always updates id 1, so on a fresh table this
	    // insert gets that id.
	    ContentValues initialValues = new ContentValues();
        initialValues.put(KEY3_TotalScore, 0);
        initialValues.put(KEY3_TotalTime, 0);
        initialValues.put(KEY3_TotalBubble, 0);
        initialValues.put(KEY3_MaxStreak, 0);
        mDb.insert(DATABASE_TABLE3, null, initialValues);
    }
    
        
    // Finds the place of the new score and shifts the lower entries one row down
    public boolean survivalDone(int score, String name, int survivalcount)
    {
    	// Starting at 11 makes the first check rank 10. If the score beats nothing, _iHigherThan
    	// stays 11 and the shift loop below runs zero times.
    	int _iTjekPlace = 11;
    	int _iHigherThan = 11;
    	boolean _bIsHigher;
    	boolean _bNewHighScore = false;
    	
    	// Walks up from rank 10 for as long as the score is strictly higher. With seeded scores
    	// 100, 100, 90 … 20, a new 95 beats ranks 10 down to 3 and fails at 2, so _iHigherThan is
    	// 3. A tie does not beat an entry, so the older entry keeps the higher place.
    	do
    	{
    	_bIsHigher = false;
    	
    	// The walk stops at rank 1, so a score above every entry ends with _iHigherThan at 1.
    	if (_iTjekPlace > 1)
    	{
	    	_iTjekPlace--;
	    	
		    if (score > getSurvivor(_iTjekPlace).get_iScore())
		    {
		    	_bNewHighScore = true;
		    	_bIsHigher = true;
		    	_iHigherThan = _iTjekPlace;
		    }
    	}
    	}while(_bIsHigher);
    	
    	// Works from rank 10 upward so each row is copied down before it is overwritten. For place
    	// 3, row 10 takes row 9 and so on until row 4 takes row 3; then row 3 gets the new entry
    	// and the old rank 10 drops off.
    	for (int i=10;i >= _iHigherThan ;i--)
    	{    
    		if (i == _iHigherThan)
    		{    	
    			updateRowSurvivor(i, score, name, survivalcount);
    		}
    		else
    		{
    			Survivor s = getSurvivor(i-1);    		
    			updateRowSurvivor(i, s.get_iScore(),s.get_sName(), s.get_iSurvival());
    		}
    	}
    	return _bNewHighScore;
    }
    
    
    /**
     * Uses the same strict comparison with rank 10 as survivalDone, so it returns true exactly
     * when survivalDone would insert the score.
     */
    public boolean isNewHighScore(int score)
    {
    	boolean _bNewHighScore = false;
    	   	
	    if (score > getSurvivor(10).get_iScore())
	    {
	    	_bNewHighScore = true;	    	
	    }
		return _bNewHighScore;	    	
    }
    
    
    /**
     * Adds this game's totals into the stats row with id 1. Time arrives in milliseconds and is
     * cut to whole seconds by integer division, so 65432 ms adds 65. The max streak is replaced
     * only by a strictly larger streak.
     */
    public void gameDone(int score, int time, int bubblecount , int streak)
    {
    	Stats _stats;
    	int i=1;
    	
    	_stats = getStats();	
	    time = time / 1000;
    	if (streak > _stats.get_iMaxStreak())
	    	{
	    		updateRowStats(i, _stats.get_iTotalScore() + score, _stats.get_iTotalTime() + time, _stats.get_iTotalBubble() + bubblecount, streak);
	    	}
	    else
	    	{
	    		updateRowStats(i, _stats.get_iTotalScore() + score, _stats.get_iTotalTime() + time, _stats.get_iTotalBubble() + bubblecount, _stats.get_iMaxStreak());
	    	}
    }
        
    
    /**
     * Writes a mission result only when it beats the stored one, and returns true when it did. A
     * run with 0 lives is a failure: it can only raise the best score of a mission never
     * completed, and leaves completed at 0. A run with lives left always wins over an uncompleted
     * record; otherwise it wins with more lives, or with equal lives and a higher score. For
     * example, stored 2 lives and 300 against new 2 lives and 250 writes nothing.
     */
    public boolean missionDone(int missionnr, int score, int life)
    {
    	Mission _mission;
    	boolean _bNewBest = false;
    	
    	// missionnr must match a seeded MissionNr, or getMission returns null.
    	_mission = getMission(missionnr);
    	
    	if (life == 0)
	    {
	    	if(_mission.get_iCompleted() == 0)
	    	{
		    	if (score > _mission.get_iBestScore())
		    	{
		    		updateRowMission(_mission.get_iID(), missionnr, score, life, 0);	
		    		_bNewBest = true;
		    	}
	    	}
	    }
	    else
	    {
	    	if (_mission.get_iCompleted() == 0)
	    	{
	    		updateRowMission(_mission.get_iID(), missionnr, score, life, 1);
	    		_bNewBest = true;
	    	}
	    	else if (life > _mission.get_iLifes())
	    	{
				updateRowMission(_mission.get_iID(), missionnr, score, life, 1);
				_bNewBest = true;
	    	}
	    	else if (life == _mission.get_iLifes())
	    	{
	    		if (score > _mission.get_iBestScore())
	    		{
	    			updateRowMission(_mission.get_iID(), missionnr, score, life, 1);
	    			_bNewBest = true;
	    		}
	    	}	    		
	    }
	    return _bNewBest;
    }
    
   
    /**
     * Overwrites every column of the row with this id, which is also the rank. An id with no row
     * updates nothing.
     */
    private void updateRowSurvivor(long rowId, int score, String name, int survivalCount)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY1_Score, score);
        initialValues.put(KEY1_Name, name);
        initialValues.put(KEY1_SurvivalCount, survivalCount);
        mDb.update(DATABASE_TABLE1, initialValues, KEY1_Id + "=" + rowId, null);
    }
    
   
    /**
     * rowId is the row's own id, not the mission number, and completed is written as 0 or 1.
     */
    private void updateRowMission(long rowId, int missionnr, int bestScore, int lifesLeft, int completed)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY2_MissionNr, missionnr);
        initialValues.put(KEY2_BestScore, bestScore);
        initialValues.put(KEY2_LifesLeft, lifesLeft);
        initialValues.put(KEY2_Completed, completed);
        mDb.update(DATABASE_TABLE2, initialValues, KEY2_Id + "=" + rowId, null);
    }
      
    
    /**
     * Replaces the totals outright, so callers pass the already summed values.
     */
    private void updateRowStats(long rowId, int totalscore, int totaltime, int totalbubble, int maxStreak)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY3_TotalScore, totalscore);
        initialValues.put(KEY3_TotalTime, totaltime);
        initialValues.put(KEY3_TotalBubble, totalbubble);
        initialValues.put(KEY3_MaxStreak, maxStreak);
        mDb.update(DATABASE_TABLE3, initialValues, KEY3_Id + "=" + rowId, null);
    }
    
    
    /**
     * Searches by MissionNr, not by row id, and returns null when nothing matches. Columns are
     * read by position, following the CREATE order: id, number, best score, lives, completed.
     */
    public Mission getMission(int mission)
    {
    	Mission m = null;
    	String Arguments = KEY2_MissionNr + "=" + mission;
    	Cursor c = mDb.query(true, DATABASE_TABLE2, null, Arguments, null,
    						null, null, null, null);
        if (c != null && c.moveToFirst())
        {
        	m = new Mission(c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3), c.getInt(4));
        }
    	if (c != null) c.close();
    	return m;
    }
    
  
    /**
     * id is the row id, which doubles as the rank from 1 to 10. Columns are read by position: id,
     * score, name, survival count.
     */
    public Survivor getSurvivor(int id)
    {
    	Survivor v = null;
    	String Arguments = KEY1_Id + "=" + id;
        Cursor c = mDb.query(true, DATABASE_TABLE1, null, Arguments, null ,
        					 null, null, null, null);
        if (c != null && c.moveToFirst())
        {
            v = new Survivor(c.getInt(0), c.getInt(1), c.getString(2), c.getInt(3));
        }
        if (c != null) c.close();
        return v;
    }
    /**
     * Returns the first row the query gives back, or null if the table is empty.
     */
    public Stats getStats()
    {
    	Stats s = null;
        Cursor c = mDb.query(true, DATABASE_TABLE3, null, null , null,
    						null, null, null, null);      
        if (c != null && c.moveToFirst())
        {
            s = new Stats(c.getInt(0),c.getInt(1), c.getInt(2), c.getInt(3), c.getInt(4));
        }
        if (c != null) c.close();
        return s;
    }
    
    /**
     * Returns true once any stats row exists, which createStartDB inserts.
     */
    public boolean isDB()
    {	
    	boolean _isDB = false;
    	
        Cursor c = mDb.query(true, DATABASE_TABLE3, null, null , null,
    						null, null, null, null);
        if (c != null && c.moveToFirst())
        {
           _isDB = true;
        }
    	if (c != null) c.close();
    	return _isDB;
    }
    
}
