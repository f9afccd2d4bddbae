/*
 * Stores ProgramInfo records in one SQLite table and reads them back through an inner
 * SQLiteOpenHelper that creates the table. A caller builds the object with a Context and calls
 * open to get a writable database. It then uses saveProgram, the count methods or the find
 * methods, and ends with close; any method that touches database before open fails because the
 * field is still null. saveProgram checks for an existing row through count2 before inserting, and
 * the find methods build a where clause that queryPrograms runs.
 */
package com.solmevia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solmevia.file.ProgramInfo;

import java.util.ArrayList;
import java.util.List;

public class ProgramPlayDb
{
	public static final String DB_NAME = "Ikan.db";
	public static final String TABLE_NAME = "Table_ProgramPlay";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_PROGRAM_ID = "_program_id";
	public static final String COLUMN_CHANNEL_ID = "_channel_id";
	public static final String COLUMN_CHANNEL_ENNAME = "_channel_enname";
	public static final String COLUMN_CHANNEL_NAME = "_channel_name";
	public static final String COLUMN_END_TIME = "_end_time";
	public static final String COLUMN_EPISODE = "_episode";
	public static final String COLUMN_PLAY_TIME = "_play_time";
	public static final String COLUMN_PROGRAM_NAME = "_program_name";
	public static final String COLUMN_PROGRAM_PIC = "_program_pic";
	public static final String COLUMN_PROGRAM_TYPE = "_program_type";
	public static final String COLUMN_START_TIME = "_start_time";
	public static final String COLUMN_STAR_LEVEL = "_star_level";
	public static final String COLUMN_VIEWERS = "_viewers";
	public static final String COLUMN_PERCENT = "_percent";
	/**
	 * Every data column is text not null, so an insert with a null value in any of them fails. The
	 * autoincrement _id gives the insertion order that queryPrograms sorts by.
	 */
	public static final String CREATE_TABLE_SQL = "create table " 
		+ TABLE_NAME 
		+ " ("+ COLUMN_ID +" integer primary key autoincrement," 
		+ COLUMN_PROGRAM_ID + " text not null," 
		+ COLUMN_CHANNEL_ID + " text not null," 
		+ COLUMN_CHANNEL_ENNAME + " text not null," 
		+ COLUMN_CHANNEL_NAME + " text not null," 
	    + COLUMN_END_TIME + " text not null,"
		+ COLUMN_EPISODE + " text not null," 
		+ COLUMN_PLAY_TIME + " text not null," 
		+ COLUMN_PROGRAM_NAME + " text not null," 
	    + COLUMN_PROGRAM_PIC + " text not null,"
		+ COLUMN_PROGRAM_TYPE + " text not null," 
		+ COLUMN_START_TIME + " text not null," 
		+ COLUMN_STAR_LEVEL + " text not null," 
	    + COLUMN_VIEWERS + " text not null,"
		+ COLUMN_PERCENT + " text not null"
		+")";
	/**
	 * Codes accepted by findByField and findByFieldLike; values outside
	 * MIN_QUERY_TYPE..MAX_QUERY_TYPE make both return null. Adding a code means raising
	 * MAX_QUERY_TYPE and adding a case to both switches.
	 */
	public static final int QUERY_BY_PROGRAM_ID = 0;
	public static final int QUERY_BY_CHANNEL_ENNAME = 1;
	public static final int QUERY_BY_CHANNEL_NAME = 2;
	public static final int QUERY_BY_PROGRAM_NAME = 3;
	public static final int MAX_QUERY_TYPE = 3;
	public static final int MIN_QUERY_TYPE = 0;
	public static final long RESULT_FAILED = -1;
	public static final long RESULT_EXISTS = 1;
	public static final long RESULT_INSERTED = 2;
	private Context context;
	private SQLiteDatabase database;
	private ProgramPlayDbHelper dbHelper;
	
	public ProgramPlayDb(Context context)
	{
		this.context = context;
	}
	
	public ProgramPlayDb open()
	{
		// The version is fixed at 1, so SQLiteOpenHelper runs onCreate when the database is first
		// created and never calls onUpgrade on its own.
		dbHelper = new ProgramPlayDbHelper(context, DB_NAME, null, 1);
		database = dbHelper.getWritableDatabase();
		return this;
	}
	
	public void recreate()
	{
		dbHelper = new ProgramPlayDbHelper(context, DB_NAME, null, 1);
		database = dbHelper.getWritableDatabase();
		// Calling onUpgrade directly drops the table and creates it empty, so every saved program
		// is lost. It also leaves this object open, as open would.
		dbHelper.onUpgrade(database, 0, 1);
	}
	
	public long deleteAll(String tablename)
	{
		return database.delete(tablename, "", null);
	}
	
	public void close()
	{
		database.close();
		dbHelper.close();
	}
	
	/**
	 * 查询某个表中的记录数
	 * @param tableName
	 * @param sqlWhere
	 * @return 返回记录数,出错时为-1
	 */
	public int countWhere(String tableName, String sqlWhere)
	{
		return count2(tableName + " where " + sqlWhere);
	}
	
	public int count2(String sqlStr)
	{
		// -1 marks failure. It is returned for a null or empty argument, when rawQuery throws, or
		// when the cursor has no row.
		int counter = -1;
		if (sqlStr == null || sqlStr.length() == 0)
		{
			return counter;
		}
		// Example: countWhere(TABLE_NAME, "_channel_id = '3'") arrives here as "Table_ProgramPlay
		// where _channel_id = '3'" and runs with select count(*) from in front.
		StringBuilder sqlBuilder = new StringBuilder("select count(*) from ").append(sqlStr);
		Cursor cursor = null;
		try
		{
			cursor = database.rawQuery(sqlBuilder.toString(), null);
		}
		catch (Exception exception)
		{
			System.out.println(exception.toString());
		}
		if (cursor 	!= null && cursor.getCount() != 0)
		{
			cursor.moveToFirst();
			counter = cursor.getInt(0);
			cursor.close();
		}
		return counter;
	}
	
	public void execSql(String sqlStr)
	{
		database.execSQL(sqlStr);
	}
	
	// Doubles single quotes so a value can sit inside a quoted SQL literal
	private static String escapeQuotes(String value)
	{
		// Example: it's becomes it''s, which SQLite reads back as the original text; null stays
		// null.
		return value == null ? null : value.replace("'", "''");
	}
	
	public long saveProgram(ProgramInfo info)
	{
		long result = RESULT_FAILED;
		// The duplicate check looks at _program_id, which holds info.getCoverUrl(). A count of -1
		// ends the call with RESULT_FAILED before any insert.
		long count = count2(TABLE_NAME + " where "+ COLUMN_PROGRAM_ID 
				+" = '"+escapeQuotes(info.getCoverUrl())
				+"'");
		if(count == RESULT_FAILED)
		{
			return result;
		}
		if(count > 0)
		{
			return RESULT_EXISTS;
		}
		// saveProgram and queryPrograms pair each column with the same ProgramInfo property, so a
		// change to one mapping must be mirrored in the other or saved programs read back with
		// fields swapped.
		ContentValues values = new ContentValues();
		values.put(COLUMN_PROGRAM_ID, info.getCoverUrl());
		values.put(COLUMN_CHANNEL_ID, info.getProgramId());
		values.put(COLUMN_CHANNEL_ENNAME, info.getChannelLogo());
		values.put(COLUMN_CHANNEL_NAME, info.getStartTime());
		values.put(COLUMN_END_TIME, info.getCheckTime());
		values.put(COLUMN_EPISODE, info.getStarLevel());
		values.put(COLUMN_PLAY_TIME, info.getEpisodeId());
		values.put(COLUMN_PROGRAM_NAME, info.getPlayDate());
		values.put(COLUMN_PROGRAM_PIC, info.getChannelId());
		values.put(COLUMN_PROGRAM_TYPE, info.getImageUrl());
		values.put(COLUMN_START_TIME, info.getOrderCount());
		values.put(COLUMN_STAR_LEVEL, info.getVoteDown());
		values.put(COLUMN_VIEWERS, info.getNotMyTaste());
		values.put(COLUMN_PERCENT, info.getFeedCount());
		try
		{
			// count is reused for the returned row id. It is 0 here, so if insert throws it stays
			// 0 and the result is RESULT_FAILED; SQLiteDatabase.insert itself returns -1 when a
			// not-null column gets null.
			count = database.insert(TABLE_NAME, null, values);
		}
		catch (Exception exception)
		{
			System.out.println(exception.toString());
		}
		if(count > 0)
		{
			result = RESULT_INSERTED;
		}
		return result;
	}
	
	public List<ProgramInfo> queryPrograms(String sqlWhere)
	{
		List<ProgramInfo> infos = null;
		try
		{
			Cursor cursor = database.query(TABLE_NAME, new String[]
			{ COLUMN_PROGRAM_ID, COLUMN_CHANNEL_ID, COLUMN_CHANNEL_ENNAME,
			  COLUMN_CHANNEL_NAME, COLUMN_END_TIME, COLUMN_EPISODE,
			  COLUMN_PLAY_TIME, COLUMN_PROGRAM_NAME, COLUMN_PROGRAM_PIC,
			  COLUMN_PROGRAM_TYPE, COLUMN_START_TIME, COLUMN_STAR_LEVEL,
			  COLUMN_VIEWERS, COLUMN_PERCENT}, sqlWhere, null, null, null, COLUMN_ID);
			// Returns null, not an empty list, when no row matches or the query throws. A null
			// sqlWhere selects every row, ordered by _id.
			if (cursor.moveToFirst())
				infos = new ArrayList<ProgramInfo>();
			else
			{
				cursor.close();
				return infos;
			}
			
			do
			{
				ProgramInfo info = new ProgramInfo();
				// Cursor indices 0..13 follow the order of the projection array above, so
				// reordering that array means renumbering these reads.
				info.setCoverUrl(cursor.getString(0));
				info.setProgramId(cursor.getString(1));
				info.setChannelLogo(cursor.getString(2));
				info.setStartTime(cursor.getString(3));
				info.setCheckTime(cursor.getString(4));
				info.setStarLevel(cursor.getString(5));
				info.setEpisodeId(cursor.getString(6));
				info.setPlayDate(cursor.getString(7));
				info.setChannelId(cursor.getString(8));
				info.setImageUrl(cursor.getString(9));
				info.setOrderCount(cursor.getString(10));
				info.setVoteDown(cursor.getString(11));
				info.setNotMyTaste(cursor.getString(12));
				info.setFeedCount(cursor.getString(13));
				infos.add(info);
			} while (cursor.moveToNext());
			cursor.close();
		}
		catch (Exception exception)
		{
			System.out.println(exception.toString());
		}
		return infos;
	}
	
	public List<ProgramInfo> findByField(int fieldName, String value)
	{
		List<ProgramInfo> infos = null;
		// The range check runs before the switch, so every value reaching the switch matches one
		// case and the builder always starts with a column name.
		if (fieldName > MAX_QUERY_TYPE || fieldName < MIN_QUERY_TYPE)
			return infos;
		StringBuilder builder = new StringBuilder();
		switch (fieldName)
		{
			case QUERY_BY_PROGRAM_ID:
				builder.append(COLUMN_PROGRAM_ID);
				break;
			case QUERY_BY_CHANNEL_ENNAME:
				builder.append(COLUMN_CHANNEL_ENNAME);
				break;
			case QUERY_BY_CHANNEL_NAME:
				builder.append(COLUMN_CHANNEL_NAME);
				break;
			case QUERY_BY_PROGRAM_NAME:
				builder.append(COLUMN_PROGRAM_NAME);
				break;
		}
		// Example: QUERY_BY_CHANNEL_NAME with a'b gives _channel_name = 'a''b'. StringBuilder
		// appends a null value as the text null, so the match is against that word.
		builder.append(" = '").append(escapeQuotes(value)).append("'");
		infos = queryPrograms(builder.toString());
		return infos;
	}
	
	public List<ProgramInfo> findByFieldLike(int fieldName, String value)
	{
		List<ProgramInfo> infos = null;
		if (fieldName > MAX_QUERY_TYPE || fieldName < MIN_QUERY_TYPE)
			return infos;
		StringBuilder builder = new StringBuilder();
		switch (fieldName)
		{
			case QUERY_BY_PROGRAM_ID:
				builder.append(COLUMN_PROGRAM_ID);
				break;
			case QUERY_BY_CHANNEL_ENNAME:
				builder.append(COLUMN_CHANNEL_ENNAME);
				break;
			case QUERY_BY_CHANNEL_NAME:
				builder.append(COLUMN_CHANNEL_NAME);
				break;
			case QUERY_BY_PROGRAM_NAME:
				builder.append(COLUMN_PROGRAM_NAME);
				break;
		}
		// Prefix match: QUERY_BY_PROGRAM_NAME with News gives _program_name like 'News%'. Percent
		// signs and underscores in value are not escaped, so they act as LIKE wildcards.
		builder.append(" like '").append(escapeQuotes(value)).append("%'");
		infos = queryPrograms(builder.toString());
		return infos;
	}
	
	public class ProgramPlayDbHelper extends SQLiteOpenHelper
	{

		public ProgramPlayDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
		{
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			try
			{
				// Errors are printed and swallowed, so a failed create leaves no table and later
				// calls on it fail instead.
				db.execSQL(CREATE_TABLE_SQL);
			}
			catch (Exception exception)
			{
				System.out.println(exception.toString());
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion)
		{
			try
			{
				// Ignores oldVersion and newVersion: any call drops the table with all its rows
				// and rebuilds it through onCreate.
				db.execSQL("drop table if exists " + TABLE_NAME);
				onCreate(db);
			}
			catch (Exception exception)
			{
				System.out.println(exception.toString());
			}
		}
		
	}
}
