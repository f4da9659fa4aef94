/*
 * Manages the app's local SQLite database of lines, directions, stops, a catalog version and user
 * favorites through SQLiteOpenHelper. The four catalog tables are dropped and rebuilt on create,
 * on upgrade and by updateTables. The favorites table is only created if missing, so saved
 * favorites persist across those rebuilds. Set methods insert batches inside a transaction. Get
 * and search methods first run a COUNT query and then read rows by column index, returning null
 * when nothing matches. The column order in the create statements at the end therefore fixes the
 * indices used by every reader.
 */
package pt.lorrerel.nextbus_porto.adapt;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import pt.lorrerel.nextbus_porto.objs.Obj_Favorito;
import pt.lorrerel.nextbus_porto.objs.Obj_Linha;
import pt.lorrerel.nextbus_porto.objs.Obj_Paragem;
import pt.lorrerel.nextbus_porto.objs.Obj_Sentido;
import pt.lorrerel.nextbus_porto.objs.Obj_Version;

public class SqlAdapter extends SQLiteOpenHelper {
	// DB info
	private static final String DATABASE_NAME = "nextbus_porto.db";
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on existing installs, which
	 * rebuilds the catalog tables through onCreate.
	 */
	private static final int DATABASE_VERSION = 3;
	
	// Linhas table
	public static final String TABLE_LINHAS = "linhas";
	/**
	 * Readers access columns by position, so the order of these columns in the create statements
	 * below defines the cursor indices.
	 */
	public static final String TABLE_LINHAS_ID = "id";
	public static final String TABLE_LINHAS_ACCESSIBILITY = "accessibility";
	public static final String TABLE_LINHAS_CODE = "code";
	public static final String TABLE_LINHAS_PUBCODE = "pubcode";
	public static final String TABLE_LINHAS_DESCRIPTION = "description";

	// Sentidos table
	public static final String TABLE_SENTIDOS = "sentidos";
	public static final String TABLE_SENTIDOS_ID = "id";
	public static final String TABLE_SENTIDOS_CODE = "code";
	public static final String TABLE_SENTIDOS_DESCR_DIR = "descr_dir";
	public static final String TABLE_SENTIDOS_DESCR = "descr";
	public static final String TABLE_SENTIDOS_DIR = "dir";

	// Paragens table
	public static final String TABLE_PARAGENS = "paragens";
	public static final String TABLE_PARAGENS_ID = "id";
	public static final String TABLE_PARAGENS_CODELINE = "codeLine";
	public static final String TABLE_PARAGENS_DIRLINE = "dirLine";
	public static final String TABLE_PARAGENS_ZONE = "zone";
	public static final String TABLE_PARAGENS_CODE = "code";
	public static final String TABLE_PARAGENS_NAME = "name";
	public static final String TABLE_PARAGENS_ADDRESS = "address";
	public static final String TABLE_PARAGENS_SEQUENCE = "sequence";

	// Versions table
	public static final String TABLE_VERSIONS = "version";
	/**
	 * The version table has only this text column and no id, so getVersions reads it at index 0.
	 */
	public static final String TABLE_VERSIONS_LINHAS = "linhasVersion";

	// Favoritos table
	public static final String TABLE_FAVORITOS = "favoritos";
	public static final String TABLE_FAVORITOS_ID = "id";
	public static final String TABLE_FAVORITOS_CODE = "code";
	public static final String TABLE_FAVORITOS_DESCR = "descr";

	//SQLiteOpenHelper
	public SqlAdapter(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	//SQLiteOpenHelper
	@Override
	public void onCreate(SQLiteDatabase database) {
		// The favorites table is not dropped here and its create statement uses IF NOT EXISTS, so
		// favorites survive onUpgrade and updateTables while the other four tables come back
		// empty.
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_LINHAS);
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_SENTIDOS);
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_PARAGENS);
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_VERSIONS);
		database.execSQL(DATABASE_CREATE_LINHAS);
		database.execSQL(DATABASE_CREATE_SENTIDOS);
		database.execSQL(DATABASE_CREATE_PARAGENS);
		database.execSQL(DATABASE_CREATE_VERSIONS);
		database.execSQL(DATABASE_CREATE_FAVORITOS);
	}
	//SQLiteOpenHelper
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(SQLiteOpenHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		// An upgrade is a full rebuild with no migration: line, direction, stop and version data
		// are lost and must be inserted again.
		onCreate(db);
	}
	
	//DB functions

	// drop tables (if exists) and recreate
	public boolean updateTables() {
		// Drops the four catalog tables and recreates them through onCreate, which drops them once
		// more harmlessly thanks to IF EXISTS. Returns false if any statement throws.
		boolean result;
		SQLiteDatabase db = this.getReadableDatabase();
		try {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_LINHAS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_SENTIDOS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_PARAGENS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_VERSIONS);
			this.onCreate(db);
			result = true;
		} catch (Exception e) {
			Log.e("Erro SQL: ", e.toString());
			result = false;
		}
		return result;
	}

	// get ALL versions records (normaly only 1 should exist)
	public Obj_Version getVersions() {
		// The returned Obj_Version is never null. Its version is 0 unless the table holds exactly
		// one row, and also when a cursor is null or any exception occurs.
		Obj_Version versions = new Obj_Version();
		SQLiteDatabase db;
		Cursor mCursor;
		try {
			db = this.getReadableDatabase();
			//test if table contains a record
			mCursor = db.rawQuery( "SELECT COUNT(*) FROM " + TABLE_VERSIONS, null);
			if ( mCursor == null ){
				versions.setVersion((long) 0);
			} else {
				mCursor.moveToFirst();
				// Example: two setVersions calls without updateTables in between leave COUNT at 2,
				// so the version reads as 0.
				if( 1!=mCursor.getInt(0) ){
					versions.setVersion((long) 0);
				} else {
					Cursor cursor = db.rawQuery( "SELECT * FROM " + TABLE_VERSIONS, null);
					if ( cursor == null ){
						versions.setVersion((long) 0);
					} else {
						cursor.moveToFirst();
						// The column is text, so the value is parsed back with Long.valueOf. A
						// value that is not a whole number throws, and the catch above turns that
						// into 0.
						versions.setVersion(Long.valueOf(cursor.getString(0)));
						cursor.close();
					}
				}
				mCursor.close();
			}
		} catch (Exception e) {
			Log.e("Erro SQL: ", e.toString());
			versions.setVersion((long) 0);
		}
		return versions;
	}
	
	// get all "linhas" records
	public ArrayList<Obj_Linha> getLinhas() {
		// Returns null rather than an empty list when the table is empty. Rows come in whatever
		// order SQLite returns, since no ORDER BY is given.
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<Obj_Linha> linhas = new ArrayList<Obj_Linha>();
		Obj_Linha tmpLinha;
		Cursor mCursor;
		//test if table contains a record
		mCursor = db.rawQuery( "SELECT COUNT(*) FROM " + TABLE_LINHAS, null);
		if ( mCursor == null ){
			linhas = null;
		} else {
			mCursor.moveToFirst();
			// if the table has records (=rows)
			if( mCursor.getInt(0)<=0 ){
				linhas = null;
			} else {
				Cursor cursor = db.rawQuery( "SELECT * FROM " + TABLE_LINHAS, null);
				if ( cursor == null ){
					linhas = null;
				} else {
					cursor.moveToFirst();
					while( !cursor.isAfterLast() ){
						tmpLinha = new Obj_Linha();
						// Indices 0 to 4 follow the create order: id, accessibility, code,
						// pubcode, description.
						tmpLinha.setId( cursor.getInt(0) );
						tmpLinha.setAccessibility( cursor.getInt(1) );
						tmpLinha.setCode( cursor.getString(2) );
						tmpLinha.setPubCode( cursor.getString(3) );
						tmpLinha.setDescricao( cursor.getString(4) );
						linhas.add(tmpLinha);
						cursor.moveToNext();
					}
					cursor.close();
				}
			}
			mCursor.close();
		}
		return linhas;
	}
	
	/**
	 * Same count-then-read pattern as getLinhas: null when there are no favorites, with indices 0
	 * to 2 read as id, code and descr.
	 */
	public ArrayList<Obj_Favorito> getFav() {
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<Obj_Favorito> favoritos = new ArrayList<Obj_Favorito>();
		Obj_Favorito tmpFavorito;
		Cursor mCursor;
		//test if table contains a record
		mCursor = db.rawQuery( "SELECT COUNT(*) FROM " + TABLE_FAVORITOS, null);
		if ( mCursor == null ){
			favoritos = null;
		} else {
			mCursor.moveToFirst();
			// if the table has records (=rows)
			if( mCursor.getInt(0)<=0 ){
				favoritos = null;
			} else {
				Cursor cursor = db.rawQuery( "SELECT * FROM " + TABLE_FAVORITOS, null);
				if ( cursor == null ){
					favoritos = null;
				} else {
					cursor.moveToFirst();
					while( !cursor.isAfterLast() ){
						tmpFavorito = new Obj_Favorito();
						tmpFavorito.setId( cursor.getInt(0) );
						tmpFavorito.setCode( cursor.getString(1) );
						tmpFavorito.setDescr( cursor.getString(2) );
						favoritos.add(tmpFavorito);
						cursor.moveToNext();
					}
					cursor.close();
				}
			}
			mCursor.close();
		}
		return favoritos;
	}
	
	//insert a set of "linhas" records
	public boolean setLinhas( ArrayList<Obj_Linha> linhas ) {
		// Inserts every line in one transaction, leaving out id so SQLite assigns it. An empty
		// list only logs and returns false, but a null list throws on size().
		SQLiteDatabase db = this.getReadableDatabase();
		if( linhas.size()>0 ){
			boolean result = false;
			db.beginTransaction();
			for (Iterator<Obj_Linha> iterator = linhas.iterator(); iterator.hasNext();) {
				Obj_Linha localLinha = iterator.next();
				ContentValues values = new ContentValues();
				values.put(TABLE_LINHAS_ACCESSIBILITY, localLinha.getAccessibility());
				values.put(TABLE_LINHAS_CODE, localLinha.getCode());
				values.put(TABLE_LINHAS_PUBCODE, localLinha.getPubCode());
				values.put(TABLE_LINHAS_DESCRIPTION, localLinha.getDescricao());
				try {
					db.insertOrThrow(TABLE_LINHAS, null, values);
					result = true;
				} catch (Exception e) {
					Log.e("Erro setLinhas: ", e.toString());
					result = false;
				}
				// The first failed insert stops the loop and makes the method return false. The
				// transaction is still marked successful, so rows inserted before the failure stay
				// committed.
				if( !result ){
					break;
				}
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			return result;
		}
		Log.e("Erro setLinhas: ", "size <=0");
		return false;
	}

	//insert a set of "sentidos" records
	public boolean setSentidos( ArrayList<Obj_Sentido> sentidos ) {
		// Like setLinhas, but each Obj_Sentido's own id is inserted. A duplicate id breaks the
		// primary key, so the loop stops at that row.
		SQLiteDatabase db = this.getReadableDatabase();
		if( sentidos.size()>0 ){
			boolean result = false;
			db.beginTransaction();
			for (Iterator<Obj_Sentido> iterator = sentidos.iterator(); iterator.hasNext();) {
				Obj_Sentido localSentido = iterator.next();
				ContentValues values = new ContentValues();
				values.put(TABLE_SENTIDOS_ID, localSentido.getId());
				values.put(TABLE_SENTIDOS_CODE, localSentido.getCode());
				values.put(TABLE_SENTIDOS_DESCR_DIR, localSentido.getDescr_dir());
				values.put(TABLE_SENTIDOS_DESCR, localSentido.getDescr());
				values.put(TABLE_SENTIDOS_DIR, localSentido.getDir());
				try {
					db.insertOrThrow(TABLE_SENTIDOS, null, values);
					result = true;
				} catch (Exception e) {
					Log.e("Erro setSentidos: ", e.toString());
					result = false;
				}
				if( !result ){
					break;
				}
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			return result;
		}
		Log.e("Erro setSentidos: ", "size <=0");
		return false;
	}

	//insert a set of "paragens" records
	public boolean setParagens( ArrayList<Obj_Paragem> paragens ) {
		// Same pattern as setSentidos for stops, with an explicit id and eight columns; dirLine
		// and sequence are stored as integers.
		SQLiteDatabase db = this.getReadableDatabase();
		if( paragens.size()>0 ){
			boolean result = false;
			db.beginTransaction();
			for (Iterator<Obj_Paragem> iterator = paragens.iterator(); iterator.hasNext();) {
				Obj_Paragem localParagem = iterator.next();
				ContentValues values = new ContentValues();
				values.put(TABLE_PARAGENS_ID, localParagem.getId());
				values.put(TABLE_PARAGENS_CODELINE, localParagem.getCodeLine());
				values.put(TABLE_PARAGENS_DIRLINE, localParagem.getDirLine());
				values.put(TABLE_PARAGENS_ZONE, localParagem.getZone());
				values.put(TABLE_PARAGENS_CODE, localParagem.getCode());
				values.put(TABLE_PARAGENS_NAME, localParagem.getName());
				values.put(TABLE_PARAGENS_ADDRESS, localParagem.getAddress());
				values.put(TABLE_PARAGENS_SEQUENCE, localParagem.getSequence());
				try {
					db.insertOrThrow(TABLE_PARAGENS, null, values);
					result = true;
				} catch (Exception e) {
					Log.e("Erro setParagens: ", e.toString());
					result = false;
				}
				if( !result ){
					break;
				}
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			return result;
		}
		Log.e("Erro setParagens: ", "size <=0");
		return false;
	}

	//insert a single "versions" record
	public boolean setVersions( Obj_Version versions ) {
		// Adds one row without removing existing ones. Because getVersions reports a value only
		// when exactly one row exists, a second insert without updateTables first makes it read 0.
		boolean result;
		SQLiteDatabase db = this.getReadableDatabase();
		if( versions==null ){
			Log.e("Erro setVersions: ", "null");
			result = false;
		} else {
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put(TABLE_VERSIONS_LINHAS, versions.getVersion());
			try {
				db.insertOrThrow(TABLE_VERSIONS, null, values);
				result = true;
			} catch (Exception e) {
				Log.e("Erro setVersion: ", e.toString());
				result = false;
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		return result;
	}
	
	//insert a single "favoritos" record
	public boolean setFavorito( Obj_Favorito favoritos ) {
		// No uniqueness is enforced on code, so saving the same code twice stores two rows. A null
		// argument logs and returns false without opening a transaction.
		boolean result;
		SQLiteDatabase db = this.getReadableDatabase();
		if( favoritos==null ){
			Log.e("Erro setFavoritos: ", "null");
			result = false;
		} else {
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put(TABLE_FAVORITOS_CODE, favoritos.getCode());
			values.put(TABLE_FAVORITOS_DESCR, favoritos.getDescr());
			try {
				db.insertOrThrow(TABLE_FAVORITOS, null, values);
				result = true;
			} catch (Exception e) {
				Log.e("Erro setVersion: ", e.toString());
				result = false;
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		return result;
	}
	
	/**
	 * Returns 1 when at least one favorite has this code, 0 when none does, and -1 for the empty
	 * string or when the query throws.
	 */
	public int searchFav( String code ) {
		SQLiteDatabase db = this.getReadableDatabase();
		int result;
		if( "".equals(code) ){
			Log.e("Erro searchFav: ", "null");
			result =-1;
		} else {
			try {
				Cursor cursor = db.query(TABLE_FAVORITOS, null, " code = ?", new String[] { code }, null, null, null, null);
				//result = 0 (not), 1 (yes)
				result = cursor.getCount() == 0 ? 0 : (1 <= cursor.getCount() ? 1 : -1);
				cursor.close();
			} catch (Exception e) {
				Log.e("Erro searchFav: ", e.toString());
				result =-1;
			}
		}
		return result;
	}
	
	/**
	 * Deletes every favorite row with this code, so duplicates from setFavorito go together.
	 * Returns true even when nothing matched, since the delete count is not checked.
	 */
	public boolean delFavorito( String favoritoCode ) {
		boolean result;
		SQLiteDatabase db = this.getWritableDatabase();
		if( favoritoCode==null || "".equals(favoritoCode) ){
			Log.e("Erro delFavorito: ", "null");
			result =false;
		} else {
			db.beginTransaction();
			try{
				db.delete(TABLE_FAVORITOS, "code = ?",
					new String[] { favoritoCode });
				result = true;
			} catch (Exception e) {
				Log.e("Erro delFavorito: ", e.toString());
				result = false;
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		return result;
	}
	
	// get all "sentidos" records
	public ArrayList<Obj_Sentido> searchSentidos( String code ) {
		// Returns the directions stored for one line code, or null when none match.
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<Obj_Sentido> sentidos = new ArrayList<Obj_Sentido>();
		Obj_Sentido tmpSentido;
		Cursor mCursor;
		// String.valueOf turns a null code into the text "null", which is then bound as an
		// ordinary value.
		String[] args = new String[] { String.valueOf(code) };
		//test if table contains a record
		mCursor = db.rawQuery( "SELECT COUNT(*) FROM " + TABLE_SENTIDOS + " WHERE code=?", args);
		if ( mCursor == null ){
			sentidos = null;
		} else {
			mCursor.moveToFirst();
			// if the table has records (=rows)
			if( mCursor.getInt(0)<=0 ){
				sentidos = null;
			} else {
				Cursor cursor = db.rawQuery( "SELECT * FROM " + TABLE_SENTIDOS + " WHERE code=?", args);
				if ( cursor == null ){
					sentidos = null;
				} else {
					cursor.moveToFirst();
					// Cursor from "sentidos"
					while( !cursor.isAfterLast() ){
						tmpSentido = new Obj_Sentido();
						tmpSentido.setId( cursor.getInt(0) );
						tmpSentido.setCode( cursor.getString(1) );
						tmpSentido.setDescr_dir( cursor.getString(2) );
						tmpSentido.setDescr( cursor.getString(3) );
						tmpSentido.setDir( cursor.getInt(4) );
						sentidos.add(tmpSentido);
						cursor.moveToNext();
					}
					cursor.close();
				}
			}
			mCursor.close();
		}
		return sentidos;
	}
	
	// get all "paragens" records for a "linha" and a "sentido"
	public ArrayList<Obj_Paragem> searchParagens( String codeLinha, int direction ) {
		// Returns the stops for one line and direction, or null when none match. There is no ORDER
		// BY, so the rows are not guaranteed to come back in sequence order.
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<Obj_Paragem> paragens = new ArrayList<Obj_Paragem>();
		Obj_Paragem tmpParagem;
		Cursor mCursor;
		// Both values are bound as text. SQLite applies dirLine's integer affinity when comparing,
		// so the argument "1" matches a stored 1.
		String[] args = new String[] { String.valueOf(codeLinha), String.valueOf(direction) };
		//test if table contains a record
		mCursor = db.rawQuery( "SELECT COUNT(*) FROM " + TABLE_PARAGENS + " WHERE codeLine=? AND dirLine=?",
				args);
		if ( mCursor == null ){
			paragens = null;
		} else {
			mCursor.moveToFirst();
			// if the table has records (=rows)
			if( mCursor.getInt(0)<=0 ){
				paragens = null;
			} else {
				Cursor cursor = db.rawQuery(
						"SELECT * FROM " + TABLE_PARAGENS + " WHERE codeLine=? AND dirLine=?",
						args);
				if ( cursor == null ){
					paragens = null;
				} else {
					cursor.moveToFirst();
					// Cursor from "paragens"
					while( !cursor.isAfterLast() ){
						tmpParagem = new Obj_Paragem();
						// Indices 0 to 7 follow the create order: id, codeLine, dirLine, zone,
						// code, name, address, sequence.
						tmpParagem.setId( cursor.getInt(0) );
						tmpParagem.setCodeLine( cursor.getString(1) );
						tmpParagem.setDirLine( cursor.getInt(2) );
						tmpParagem.setZone( cursor.getString(3) );
						tmpParagem.setCode( cursor.getString(4) );
						tmpParagem.setName( cursor.getString(5) );
						tmpParagem.setAddress( cursor.getString(6) );
						tmpParagem.setSequence( cursor.getInt(7) );
						paragens.add(tmpParagem);
						cursor.moveToNext();
					}
					cursor.close();
				}
			}
			mCursor.close();
		}
		return paragens;
	}

	//SQL tables
	//Linhas
	private static final String DATABASE_CREATE_LINHAS =
		"create table " +
		TABLE_LINHAS +
		"(" +
		TABLE_LINHAS_ID + " integer primary key autoincrement, " +
		TABLE_LINHAS_ACCESSIBILITY + " integer not null, " +
		TABLE_LINHAS_CODE + " text not null, " +
		TABLE_LINHAS_PUBCODE + " text not null, " +
		TABLE_LINHAS_DESCRIPTION + " text not null" +
		");";
	//Sentidos
	private static final String DATABASE_CREATE_SENTIDOS =
		"create table " +
		TABLE_SENTIDOS +
		"(" +
		TABLE_SENTIDOS_ID + " integer primary key autoincrement, " +
		TABLE_SENTIDOS_CODE + " text not null, " +
		TABLE_SENTIDOS_DESCR_DIR + " text not null, " +
		TABLE_SENTIDOS_DESCR + " text not null, " +
		TABLE_SENTIDOS_DIR + " integer not null" +
		");";
	//Paragens
	private static final String DATABASE_CREATE_PARAGENS =
		"create table " +
		TABLE_PARAGENS +
		"(" +
		TABLE_PARAGENS_ID + " integer primary key autoincrement, " +
		TABLE_PARAGENS_CODELINE + " text not null, " +
		TABLE_PARAGENS_DIRLINE + " integer not null, " +
		TABLE_PARAGENS_ZONE + " text not null, " +
		TABLE_PARAGENS_CODE + " text not null, " +
		TABLE_PARAGENS_NAME + " text not null, " +
		TABLE_PARAGENS_ADDRESS + " text not null, " +
		TABLE_PARAGENS_SEQUENCE + " integer not null" +
		");";
	//Versions
	private static final String DATABASE_CREATE_VERSIONS =
		"create table " +
		TABLE_VERSIONS +
		"(" +
		TABLE_VERSIONS_LINHAS + " text not null" +
		");";
	//Favoritos
	private static final String DATABASE_CREATE_FAVORITOS =
		"CREATE TABLE IF NOT EXISTS " +
		TABLE_FAVORITOS +
		"(" +
		TABLE_FAVORITOS_ID + " integer primary key autoincrement, " +
		TABLE_FAVORITOS_CODE + " text not null, " +
		TABLE_FAVORITOS_DESCR + " text not null" +
		");";
}
