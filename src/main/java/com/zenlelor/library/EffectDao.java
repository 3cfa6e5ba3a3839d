/*
 * Stores named five-band effects in an SQLite table in effect.db, through a static helper that
 * init must set before any other call. On first creation the table is filled from DEFAULTS in
 * order, so the autoincrement ids follow that order. getAllList, sorted by _id, therefore lists
 * Custom at index 0, then the other 22 built-ins, then effects added later. update and delete
 * match rows by the Effect's id, while insert ignores the id and lets the database assign one.
 */
package com.zenlelor.library;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The effect store: table effect, made with the built-in effects, item 0 "Custom" first.
 */
public class EffectDao {
  private static final String INSERT =
      "INSERT INTO effect (name, b1, b2, b3, b4, b5) VALUES (?, ?, ?, ?, ?, ?)";
  /**
   * Each row follows the INSERT's parameter order: the name, then b1..b5.
   */
  private static final Object[][] DEFAULTS = new Object[][] {
      {"Custom", 0, 0, 0, 0, 0}, {"Normal", 300, 0, 0, 0, 300},
      {"Classical", 500, 300, -200, 400, 400}, {"Dance", 600, 0, 200, 400, 100},
      {"Flat", 0, 0, 0, 0, 0}, {"Folk", 300, 0, 0, 200, -100},
      {"Heavy Metal", 400, 100, 900, 300, 0}, {"Hip Hop", 500, 300, 0, 100, 300},
      {"Jazz", 400, 200, -200, 200, 500}, {"Pop", -100, 200, 500, 100, -200},
      {"Rock", 500, 300, -100, 300, 500}, {"Acoustic", 450, 200, 100, 300, 250},
      {"Bass Boost", 600, 400, 0, 0, 0}, {"Bass Reduce", -600, -400, 0, 0, 0},
      {"Treble Boost", 0, 0, 0, 400, 600}, {"Treble Reduce", 0, 0, 0, -400, -600},
      {"Vocal", -200, 0, 400, 300, -100}, {"Electronic", 450, 100, -100, 200, 450},
      {"Latin", 200, 0, -100, -100, 400}, {"Lounge", -200, 100, 400, 100, 0},
      {"Piano", 200, 100, 200, 300, 200}, {"R&B", 600, 500, -200, 200, 300},
      {"Spoken Word", -300, 0, 400, 300, -200}
  };
  private static SQLiteOpenHelper helper;

  public static void init(Context context) {
    helper = new SQLiteOpenHelper(context, "effect.db", null, 1) {
      @Override
      public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE effect (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
            + " b1 INTEGER, b2 INTEGER, b3 INTEGER, b4 INTEGER, b5 INTEGER)");
        for (Object[] row : DEFAULTS) {
          // These inserts run only when the database file is first created, so edits to DEFAULTS
          // do not reach an existing store; onUpgrade does nothing because the version stays 1.
          db.execSQL(INSERT, row);
        }
      }

      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      }
    };
  }

  public List<Effect> getAllList() {
    List<Effect> list = new ArrayList<Effect>();
    Cursor c = helper.getReadableDatabase()
        .rawQuery("SELECT _id, name, b1, b2, b3, b4, b5 FROM effect ORDER BY _id", null);
    while (c.moveToNext()) {
      Effect e = new Effect();
      e.id = c.getInt(0);
      e.name = c.getString(1);
      e.b1 = c.getInt(2);
      e.b2 = c.getInt(3);
      e.b3 = c.getInt(4);
      e.b4 = c.getInt(5);
      e.b5 = c.getInt(6);
      list.add(e);
    }
    c.close();
    return list;
  }

  /**
   * All effects but item 0 ("Custom").
   */
  public List<Effect> getEditList() {
    List<Effect> list = getAllList();
    // Drops index 0, the lowest _id, which is Custom in a store made by onCreate; on an empty
    // table this throws.
    list.remove(0);
    return list;
  }

  public void insert(Effect e) {
    helper.getWritableDatabase().execSQL(INSERT,
        new Object[] {e.name, e.b1, e.b2, e.b3, e.b4, e.b5});
  }

  public void update(Effect e) {
    helper.getWritableDatabase().execSQL(
        "UPDATE effect SET name = ?, b1 = ?, b2 = ?, b3 = ?, b4 = ?, b5 = ? WHERE _id = ?",
        new Object[] {e.name, e.b1, e.b2, e.b3, e.b4, e.b5, e.id});
  }

  public void delete(Effect e) {
    helper.getWritableDatabase().execSQL("DELETE FROM effect WHERE _id = ?", new Object[] {e.id});
  }
}
