package com.example.earlylanguage.jdbc;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DBManager {
	private static DBManager instance;

	public static synchronized DBManager getInstance(Context context) {
		if (instance == null) {
			instance = new DBManager();
		}
		return instance;
	}

	public void execSql(SQLiteDatabase db, String sql) {
		db.execSQL(sql);
	}
}
