/*
 * Wraps one SQLite database holding NPC, character, encounter and character-to-encounter tables,
 * and exposes queries and edits mostly for NPCs and encounters. Callers construct it with a
 * Context, call open before any query, and call close when done; open creates the helper and the
 * writable handle that every other method uses. On first creation the helper builds all four
 * tables, seeds the NPC table from DATA and adds one starter encounter. Single-row NPC lookups
 * return plain values and close their cursors, while list queries and fetchEncounter return
 * cursors the caller must close.
 */
package com.torretec.pfnpc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

public class DbAdapter 
{
    // The index (key) column name for use in where clauses.
    public static final String KEY_ROWID = "_id";
 
    // The name and column index of each column in your NPC table.
    public static final String KEY_NAME = "name";
 
    /**
     * CR, XP and environment are the npcs column names; each DATA row supplies them in this order
     * after the name.
     */
    public static final String KEY_CR = "cr";
    public static final String KEY_XP = "xp";
    public static final String KEY_ENV = "environment";

    private static final String TAG = "PFNPC";
    
    // The 81 default NPCs: name, CR, XP, environment
    public static final String[][] DATA = {
    	{"Cavalry", "5", "1600", "Military"},
    	{"Watch Captain", "6", "2400", "City Watch"},
    	{"Burglar", "2", "600", "Criminals I"},
    	{"Wanderer", "2", "600", "Road"},
    	{"Street Thug", "1", "400", "Criminals I"},
    	{"Acolyte", ".5", "200", "Temple"},
    	{"Squire", ".3", "100", "Crusaders"},
    	{"Storyteller", "1", "400", "Entertainers"},
    	{"Cannibal", "1", "400", "Tribe"},
    	{"Dealer", "3", "800", "Street"},
    	{"Master", "14", "38400", "Fighting School"},
    	{"Traveling Merchant", "5", "1600", "Merchants"},
    	{"Saint", "11", "12800", "Crusaders"},
    	{"First Mate", "8", "4800", "Sailors"},
    	{"Drunkard", "1", "400", "Tavern"},
    	{"General", "10", "9600", "Military"},
    	{"Archaeologist", "6", "2400", "Scholars"},
    	{"Barkeep", "3", "800", "Tavern"},
    	{"Viking", "7", "3200", "Marauders"},
    	{"Holy Warrior", "6", "2400", "Crusaders"},
    	{"Medium", "4", "1200", "Seers"},
    	{"Champion", "9", "6400", "Coliseum"},
    	{"Monster Hunter", "5", "1600", "Adventurers"},
    	{"Shopkeep", "1", "400", "Merchants"},
    	{"Bandit Lord", "11", "12800", "Brigands"},
    	{"Foot Soldier", ".3", "135", "Military"},
    	{"Guide", "7", "3200", "Frontier"},
    	{"Conjurist", "6", "2400", "Heretics"},
    	{"Trapper", "3", "800", "Frontier"},
    	{"Battle Mage", "5", "1600", "Adventurers"},
    	{"Beast Master", "6", "2400", "Coliseum"},
    	{"Guild Master", "10", "9600", "Criminals II"},
    	{"Shaman", "5", "1600", "Tribe"},
    	{"Hermit", "6", "2400", "Frontier"},
    	{"Princess", "6", "2400", "Royalty"},
    	{"Minstrel", "5", "1600", "Entertainers"},
    	{"Turnkey", "3", "800", "Dungeons"},
    	{"King", "14", "38400", "Royalty"},
    	{"Torturer", "5", "1600", "Dungeons"},
    	{"Fortune Teller", "5", "1600", "Seers"},
    	{"Cult Leader", "11", "12800", "Heretics"},
    	{"Pilgrim", "3", "800", "Road"},
    	{"Noble", "8", "4800", "Nobles"},
    	{"Knight", "7", "3200", "Nobles"},
    	{"Pickpocket", ".5", "200", "Criminals I"},
    	{"Sellsword", "7", "3200", "Mercenaries"},
    	{"Bandit", ".5", "200", "Brigands"},
    	{"Prisoner", "2", "600", "Dungeons"},
    	{"Priest", "8", "4800", "Temple"},
    	{"Hedge Wizard", "4", "1200", "Scholars"},
    	{"Village Idiot", ".3", "135", "Villagers"},
    	{"Slaver", "3", "800", "Criminals II"},
    	{"Cultist", "2", "600", "Heretics"},
    	{"Chieftain", "10", "9600", "Tribe"},
    	{"Merchant Prince", "9", "6400", "Merchants"},
    	{"Highwayman", "6", "2400", "Brigands"},
    	{"Pirate Captain", "11", "12800", "Marauders"},
    	{"Initiate", "1", "400", "Fighting School"},
    	{"Caravan Guard", "1", "400", "Mercenaries"},
    	{"Slayer", "8", "4800", "Criminals II"},
    	{"Raider", "5", "1600", "Marauders"},
    	{"Shipmate", ".5", "200", "Sailors"},
    	{"Beggar", "1", "400", "Street"},
    	{"Prostitute", "1", "400", "Street"},
    	{"Tomb Raider", "5", "1600", "Adventurers"},
    	{"High Priest", "12", "19200", "Temple"},
    	{"Queen", "10", "9600", "Royalty"},
    	{"Sage", "11", "12800", "Scholars"},
    	{"Celebrity Bard", "10", "9600", "Entertainers"},
    	{"Farmer", ".5", "200", "Villagers"},
    	{"Bounty Hunter", "11", "12800", "Mercenaries"},
    	{"Guard", "1", "400", "City Watch"},
    	{"Battle Monk", "4", "1200", "Fighting School"},
    	{"Barmaid", ".5", "200", "Tavern"},
    	{"Guard Officer", "3", "800", "City Watch"},
    	{"Vagabond", "1", "400", "Road"},
    	{"Captain", "11", "12800", "Sailors"},
    	{"Doomsayer", "1", "400", "Seers"},
    	{"Mayor", "8", "4800", "Villagers"},
    	{"Gladiator", "5", "1600", "Coliseum"},
    	{"Noble Scion", "2", "600", "Nobles"}
    };
    
    /**
     * Column names of the characters and charEncounters tables; KEY_NAME and KEY_ROWID are shared
     * by every table.
     */
    public static final String KEY_NPC = "npc";
    public static final String KEY_CHAR = "character";
    public static final String KEY_ENCOUNTER = "encounter";
    public static final String KEY_HP = "hp";
    
    // Database creation sql statement
    private static final String NPC_TABLE = "npcs";
    /**
     * cr is a real column, so fractional CRs such as ".5" from DATA are stored as numbers, letting
     * queries sort on them and read them with getDouble.
     */
    private static final String NPC_CREATE =
    	    "create table npcs (_id integer primary key autoincrement, name text not null, " +
    	    "cr real not null, xp integer not null, environment text not null);";
    private static final String CHAR_TABLE = "characters";
    private static final String CHAR_CREATE =
    	    "create table characters (_id integer primary key autoincrement, npc integer not null, " +
    	    "name text not null, hp integer);";
    private static final String ENCOUNTER_TABLE = "encounters";
    private static final String ENCOUNTER_CREATE =
    	    "create table encounters (_id integer primary key autoincrement, name text not null );";
    private static final String CHAR_ENC_TABLE = "charEncounters";
    private static final String CHAR_ENC_CREATE =
    	    "create table charEncounters (_id integer primary key autoincrement, character integer not null, " +
    	    "encounter integer not null);";
    
    // Database file name and schema version
    private static final String DATABASE_NAME = "data";
    /**
     * Passed to SQLiteOpenHelper, which calls onUpgrade when the stored version is lower than this
     * value.
     */
    private static final int DATABASE_VERSION = 1;
 
    /**
     * Both stay null until open runs; every query and close depend on them.
     */
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;
 
    /**
     * Database helper class, private within the adapter.
     * Defined with access to the Context to open or create the database.
     * This creates the database using the constants above.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper 
    {
        DatabaseHelper(Context context) 
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
 
        @Override
        public void onCreate(SQLiteDatabase db) 
        {
            // SQLiteOpenHelper runs onCreate once, when the database file does not yet exist, so
            // the seed data below is inserted only into a fresh database.
            db.execSQL(NPC_CREATE);
            db.execSQL(CHAR_CREATE);
            db.execSQL(ENCOUNTER_CREATE);
            db.execSQL(CHAR_ENC_CREATE);
            // One ContentValues is reused and cleared per row so no column from the previous NPC
            // carries over. String CR and XP values are converted by the column types, e.g. ".3"
            // becomes 0.3 and "135" becomes 135.
            ContentValues initialValues = new ContentValues();
            for(String[] npc:DATA) {
	            initialValues.clear();
	            initialValues.put(KEY_NAME, npc[0]);
	            initialValues.put(KEY_CR, npc[1]);
	            initialValues.put(KEY_XP, npc[2]);
	            initialValues.put(KEY_ENV, npc[3]);
	            db.insert(NPC_TABLE, null, initialValues);
            }
            // A starter encounter means the encounter list is not empty on first launch.
            initialValues.clear();
            initialValues.put(KEY_NAME, "First Encounter");
            db.insert(ENCOUNTER_TABLE, null, initialValues);
        }
 
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
        {
        }
    }

    /**
     * Constructor - takes the context used to open the database.
     * @param appContext the context to open or create the database in
     */
    public DbAdapter(Context appContext)
    {
    	mCtx = appContext;
    }
 
    /**
     * Field initializers run before the constructor body whatever their position, so this null is
     * overwritten by the constructor's assignment.
     */
    private Context mCtx = null;
   
    /**
     * open the database.
     * If it cannot be opened, try to create a new instance of the database.
     * If it cannot be created, throw an exception to signal the failure.
     *  
     * @return this (self reference, allowing this to be chained in an initialization call)
     * @throws SQLException if the database could be neither opened or created
     */
    public DbAdapter open() throws SQLException 
    {
    	// getWritableDatabase opens the file, creating it and running onCreate if needed, and
    	// throws if it cannot.
    	mDbHelper = new DatabaseHelper(mCtx);
    	mDb = mDbHelper.getWritableDatabase();
        return this;
    }
 
    /**
     * close the database. 
     */
    public void close()
    {
        // Requires a prior open, since mDbHelper is null before it.
        mDbHelper.close();
    }
 
    public Cursor fetchNpcsByCr()
    { 
    	// Orders by CR times ten as a numeric expression, so 0.3 (3) sorts before 0.5 (5), and 1
    	// (10) before 14 (140).
    	return mDb.query(NPC_TABLE, new String[] { KEY_ROWID, KEY_NAME, 
    			KEY_CR }, null, null, null, null, KEY_CR + "*10 ASC");
    }
    
    /**
     * index is a row _id, not an array position; since seeding inserts DATA in order into a fresh
     * autoincrement table, _id 1 is Cavalry and _id 2 is Watch Captain.
     */
    public String getNpcName(int index) 
    { 
    	Cursor mCursor = mDb.query(NPC_TABLE, new String[] { KEY_ROWID, KEY_NAME }, 
    			KEY_ROWID + "=" + index, null, null, null, null);
    	// The cursor is read at its first row, so the id is expected to exist.
    	mCursor.moveToFirst();
    	String title = mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_NAME));
    	mCursor.close();
    	return title;
    }

    public double getNpcCr(int index) 
    { 
    	Cursor mCursor = mDb.query(NPC_TABLE, new String[] { KEY_CR }, 
    			KEY_ROWID + "=" + index, null, null, null, null);
    	mCursor.moveToFirst();
    	// getDouble returns the stored real, e.g. 0.5 for the Acolyte row seeded as ".5".
    	double cr = mCursor.getDouble(mCursor.getColumnIndexOrThrow(KEY_CR));
    	mCursor.close();
    	return cr;
    }
    
    public int getNpcXp(int index) 
    { 
    	Cursor mCursor = mDb.query(NPC_TABLE, new String[] { KEY_XP }, 
    			KEY_ROWID + "=" + index, null, null, null, null);
    	mCursor.moveToFirst();
    	int xp = mCursor.getInt(mCursor.getColumnIndexOrThrow(KEY_XP));
    	mCursor.close();
    	return xp;
    }
 
    public Cursor fetchLocations() { 	
    	// Distinct over the single environment column yields each environment once, sorted
    	// alphabetically, e.g. Adventurers, Brigands, City Watch.
    	SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
    	sqLiteQueryBuilder.setTables(NPC_TABLE);
    	sqLiteQueryBuilder.setDistinct(true);
    	return sqLiteQueryBuilder.query(mDb, 
    	        new String[] {KEY_ENV},
    	        null, null, null, null, KEY_ENV + " ASC");
    }

    /**
     * String.valueOf turns a null env into the text "null", which matches no seeded environment,
     * so the cursor is then empty. Results sort on cr directly.
     */
    public Cursor fetchNpcByEnv(String env) {
    	
    	// Bound as an argument so quotes in the environment name cannot alter the query
    	return mDb.query(NPC_TABLE, new String[] { KEY_ROWID, KEY_NAME, 
    			KEY_CR }, KEY_ENV + "=?", new String[] { String.valueOf(env) }, null, null, KEY_CR + " ASC");
    }
    

    public Cursor fetchEncounters()
    { 
    	// Returns every encounter in unspecified order, as no orderBy is given.
    	return mDb.query(ENCOUNTER_TABLE, new String[] { KEY_ROWID, KEY_NAME }, 
    			null, null, null, null, null);
    }
    
    public Cursor fetchEncounter(int id)
    { 
    	// The id is an int, so concatenating it into the where clause yields only digits and a
    	// sign.
    	Cursor mCursor = mDb.query(ENCOUNTER_TABLE, new String[] { KEY_ROWID, KEY_NAME }, 
    			KEY_ROWID + "=" + id, null, null, null, null);
    	// The cursor is positioned on its first row before return; the caller reads it directly
    	// and must close it. With no matching id the cursor is empty.
    	mCursor.moveToFirst();
    	
    	return mCursor;
    }
    
    public void addEncounter(String titleText)
    {
    	ContentValues args = new ContentValues();
        args.put(KEY_NAME, titleText);

        // insert returns the new row id, which is discarded here.
        mDb.insert(ENCOUNTER_TABLE, null, args);
    }
    
    public void updateEncounter(String titleText, int id) {
    	ContentValues args = new ContentValues();
        args.put(KEY_NAME, titleText);

        // Renames only the row whose _id equals id; an unknown id updates nothing.
        mDb.update(ENCOUNTER_TABLE, args, KEY_ROWID + "=" + id, null);
    }
    
    public void deleteEncounter(int id) {
    	// Removes only the encounters row; charEncounters rows referring to it are left in place.
    	mDb.delete(ENCOUNTER_TABLE, KEY_ROWID + "=" + id, null);
    }
}
