/*
 * Manages a prebuilt SQLite database that ships in the app's assets and is copied into the app's
 * databases directory, then read and updated for words (cna table) and per-level progress
 * (progress table). prepareDatabase must run before the other methods. It copies the asset when no
 * file exists. When the stored dbversion is below 1, or the saved preference flag says an earlier
 * copy never finished, it saves opened levels and favourite words, replaces the file and writes
 * them back. Most methods open their own connection to databasePath and close it before returning.
 * Those taking a SQLiteDatabase use the caller's connection and leave closing to the caller.
 */
package com.syritix.cna.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.syritix.cna.search.SearchHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {

    public final Context context;
    /**
     * Absolute path of the copied file, built from the app data directory and the same file name
     * passed to the superclass.
     */
    public String databasePath;
    /**
     * Cached result of checkDatabase or copyDatabase for this instance; once true, prepareDatabase
     * skips the file check.
     */
    public boolean databaseExists;

    public DBHelper(Context context) {
        super(context, "cna.db", null, 1);
        this.context = context;
        databasePath = context.getApplicationInfo().dataDir + "/databases/" + "cna.db";
    }

    /**
     * The preference flag and field are set only after copyFromAssets returns. If copying throws,
     * the flag that prepareDatabase set to false stays false, so the next prepareDatabase call
     * copies again.
     */
    private void copyDatabase() throws IOException {
        copyFromAssets();
        AppUtils.logDebug("DBHelper", "copying Database complete");
        AppUtils.setDbExist(this.context, true);
        databaseExists = true;
    }

    /**
     * Only logs, because the schema and rows come from the copied asset file, not from statements
     * run here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        AppUtils.logDebug("DBHelper", "onCreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppUtils.logErrorMessage("DBHelper", "oldVersion " + oldVersion + ", newVersion " + newVersion);
    }

    /**
     * Checks only whether the file is present, not whether its copy is complete; prepareDatabase
     * checks that separately through the preference flag.
     */
    private void checkDatabase() {
        try {
            databaseExists = new File(databasePath).exists();
        } catch (SQLiteException e) {
            AppUtils.logDebug("DBHelper", e.getMessage());
            databaseExists = false;
        }
        AppUtils.logDebug("DBHelper", "checkDataBase " + databaseExists);
    }

    private void copyFromAssets() throws IOException {

        final String dbpath = "databases/" + "cna.db";

        // The databases directory is created first. Any existing file at this path is overwritten.
        new File(this.databasePath).getParentFile().mkdirs();
        final FileOutputStream target = new FileOutputStream(this.databasePath);

        final InputStream input;

        input = this.context.getAssets().open(dbpath);

        // InputStream.read returns -1 at end of stream, so the loop writes each chunk of up to
        // 1024 bytes until the asset is exhausted.
        int read = 0;
        final byte[] buf = new byte[1024];
        while ((read = input.read(buf)) > 0) {
            target.write(buf, 0, read);
        }
        input.close();
        target.flush();
        target.close();
    }

    /**
     * Reads the id column of the first dbversion row, which prepareDatabase compares with 1; the
     * table is expected to hold at least one row.
     */
    private int getDbVersion() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(this.databasePath, null,
                SQLiteDatabase.OPEN_READONLY);
        Cursor dbversion = db.rawQuery("SELECT id FROM dbversion", null);
        dbversion.moveToFirst();
        int version = dbversion.getInt(0);
        db.close();
        return version;
    }

    /**
     * Loads every row with this levels value and returns the cursor's row count, 0 when none
     * match.
     */
    public int getWordsCountForLevel(int level, SQLiteDatabase db) {
        Cursor cursor = db.rawQuery(
                "SELECT * FROM cna  WHERE levels = " + level, null);
        int size = 0;
        if (cursor != null && cursor.getCount() > 0)
            size = cursor.getCount();
        cursor.close();
        AppUtils.logDebug("DBHelper", "getWordsCountFor size " + size);
        return size;
    }

    /**
     * There are three cases. With mastered false, it counts every word of the level. With mastered
     * true and level -1, it counts words whose mastered value is 3 across all levels. Otherwise it
     * counts words of that level whose mastered value is 1, for example (3, true) gives "WHERE
     * levels = 3 AND mastered = '1'".
     */
    public int getWordsCount(int level, boolean mastered, SQLiteDatabase db) {
        AppUtils.logDebug("DBHelper", "getWordsCountFor level " + level + ", levelType , mastered " + mastered);
        String sql;
        if (!mastered) {
            sql = "SELECT * FROM cna  WHERE levels = " + level;
        } else {
            if (level == -1) {
                sql = "SELECT * FROM cna  WHERE  mastered = '3'";
            } else {
                sql = "SELECT * FROM cna  WHERE levels = " + level + " AND mastered = '1'";
            }
        }
        Cursor cursor = db.rawQuery(sql, null);
        int size = 0;
        if (cursor != null && cursor.getCount() > 0)
            size = cursor.getCount();
        cursor.close();
        AppUtils.logDebug("DBHelper", "getWordsCountFor size " + size);
        return size;
    }

    /**
     * The status is bound as a parameter and the id is written into the WHERE text; returns rows
     * changed, 0 when no word has this id.
     */
    public long updateWordStatus(int mastered, int id) {
        AppUtils.logDebug("DBHelper", "updateMasteredWord START");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(this.databasePath,
                null, SQLiteDatabase.OPEN_READWRITE);
        SQLiteStatement stmt = db.compileStatement("UPDATE cna set mastered = ? WHERE id = '" + id + "'");
        stmt.bindLong(1, mastered);
        long rows = stmt.executeUpdateDelete();
        db.close();
        AppUtils.logDebug("DBHelper", "updateMasteredWord END");
        return rows;
    }

    /**
     * Sets the mastered status of every word of this level and level type in one statement.
     */
    public long updateMasteredWordsByLevel(int level, int levelType, int mastered) {
        // All three values are written straight into the SQL text; the return is the number of
        // rows changed.
        AppUtils.logDebug("DBHelper", "updateMasteredWordsByLevel START level " + level
                + ", levelType " + levelType + ", masterStatus " + mastered);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(this.databasePath,
                null, SQLiteDatabase.OPEN_READWRITE);
        SQLiteStatement stmt = db.compileStatement("UPDATE cna SET mastered = "
                + mastered + " WHERE levels = " + level + " AND leveltype = " + levelType);
        long rows = stmt.executeUpdateDelete();
        db.close();
        AppUtils.logDebug("DBHelper", "updateMasteredWordsByLevel END " + rows);
        return rows;
    }

    /**
     * Expects a word with this id: the constructor reads the row right after moveToFirst, whose
     * result is not checked.
     */
    public WordItem getWord(int wordId) {
        SQLiteDatabase database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = database.rawQuery("SELECT * FROM cna where id = "+ wordId, null);
        cursor.moveToFirst();
        WordItem wordItem = new WordItem(cursor);
        database.close();
        return wordItem;
    }

    /**
     * Finds the progress row with holder's level and level type on the caller's connection, or
     * returns null when there is none.
     */
    public ProgressHolder getProgress(SQLiteDatabase db, ProgressHolder holder, int progress) {
        AppUtils.logDebug("DBHelper", "getProgress");
        String sql = "select * from progress where levels = '" + holder.getLevel() + "' AND leveltype = '" + holder.getLevelType() + "'";
        Cursor cursor = db.rawQuery(sql, null);
        ProgressHolder found = null;
        if (cursor != null && cursor.moveToFirst()) {
            found = new ProgressHolder(cursor);
        }
        cursor.close();
        return found;
    }

    /**
     * Builds a query from parallel arrays of column names and values, so both must have the same
     * length. For {"levelopen"} and {1} the text is "select * from progress where levelopen = 1
     * and", and cutting three characters leaves "... levelopen = 1 ". Returns every matching row,
     * an empty list when none match.
     */
    public ArrayList<ProgressHolder> getProgressByFields(String[] fields, int[] vals) {
        AppUtils.logDebug("DBHelper", "getProgress");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(this.databasePath,
                null, SQLiteDatabase.OPEN_READWRITE);
        StringBuilder builder = new StringBuilder();
        builder.append("select * from progress where");
        if (fields != null) {
            for (int i = 0; i < fields.length; i++) {
                builder.append(" " + fields[i] + " = " + vals[i] + " and");
            }
        }
        // drop the trailing " and"
        String sql = builder.toString().substring(0, builder.length() - 3);
        Cursor cursor = db.rawQuery(sql, null);
        ArrayList<ProgressHolder> progressList = new ArrayList<ProgressHolder>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                ProgressHolder holder = new ProgressHolder(cursor);
                progressList.add(holder);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return progressList;
    }

    public void prepareDatabase() throws IOException {

        // A new helper starts with databaseExists false, so the first call always checks the file.
        if (!this.databaseExists) {
            checkDatabase();
        }

        // get database version from existing db
        if (this.databaseExists) {
            AppUtils.logDebug("DBHelper", "Database exists.");
            int dbVersion = this.getDbVersion();

            int dbNewVersion = 1;
            // The saved rows are read before deleteDatabase because afterwards only the asset's
            // fresh rows exist. They are then written back by level and type, and by word id. The
            // flag is set false before the copy so this branch is taken again if the copy throws.
            if (dbNewVersion > dbVersion || !AppUtils.isDbExist(context)) {
                AppUtils.logDebug("DBHelper",  AppUtils.isDbExist(context) ? "Database version is higher than old but before this, add save progress functionality" : "Database wasn't copied properly, copy it again");
                AppUtils.setDbExist(context, false);
                // keep opened levels and favourite words across the fresh copy
                ArrayList<ProgressHolder> progressHolderList = getProgressByFields(new String[]{"levelopen"}, new int[]{1});
                ArrayList<WordItem> favouriteWordList = getFavouriteWords();
                deleteDatabase();
                copyDatabase();
                updateProgressAfterDbUpdate(progressHolderList);
                updateStarWordsList(favouriteWordList);
            }
        } else {
            // With no file, the flag is marked not-copied, and copyDatabase sets it back to true
            // only on success.
            AppUtils.setDbExist(context, false);
            AppUtils.logDebug("DBHelper", "Database doesn't exists, copying data");
            copyDatabase();
        }
    }

    /**
     * Builds "UPDATE progress set f1 =?, f2 =?" and binds vals in the same order, so fields and
     * vals must match in length. For {"score", "testdone"} the builder ends "score =?, testdone
     * =?, " and cutting two characters removes the last ", ". Level and type are written as quoted
     * text into the WHERE.
     */
    public void updateProgressByLevelAndType(int level, int levelType, String[] fields, int[] vals) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(this.databasePath,
                null, SQLiteDatabase.OPEN_READWRITE);
        StringBuilder builder = new StringBuilder();
        builder.append("UPDATE progress set ");
        for (String field : fields) {
            builder.append(field + " =?, ");
        }
        String sql = builder.substring(0, builder.length() - 2);
        sql = sql + " where levels = '" + level + "' AND leveltype = '" + levelType + "'";
        SQLiteStatement stmt = db.compileStatement(sql);
        for (int i = 0; i < fields.length; i++) {
            stmt.bindLong((i + 1), vals[i]);
        }
        long rows = stmt.executeUpdateDelete();
        AppUtils.logDebug("DBHelper", "row updateProgressByLevelAndType " + rows);
        db.close();
    }

    /**
     * Same statement as updateProgressByLevelAndType but on the caller's connection, which it
     * leaves open so a loop can reuse one connection.
     */
    public void updateProgressByLevelAndTypeWith(int level, int levelType, String[] fields, int[] vals, SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("UPDATE progress set ");
        for (String field : fields) {
            builder.append(field + " =?, ");
        }
        String sql = builder.substring(0, builder.length() - 2);
        sql = sql + " where levels = '" + level + "' AND leveltype = '" + levelType + "'";
        SQLiteStatement stmt = db.compileStatement(sql);
        for (int i = 0; i < fields.length; i++) {
            stmt.bindLong((i + 1), vals[i]);
        }
        long rows = stmt.executeUpdateDelete();
        AppUtils.logDebug("DBHelper", "row updateProgressByLevelAndType " + rows);
    }

    /**
     * Uses one connection for both counts. Progress is the number of words with mastered 3 over
     * all levels, and max is the number of rows whose levels value is -1.
     */
    public void setMasteredCounts(ProgressItem item) {
        AppUtils.logDebug("DBHelper", "setMasteredCounts ");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(this.databasePath,
                null, SQLiteDatabase.OPEN_READWRITE);
        item.setProgress(getWordsCount(-1, true, db));
        item.setMax(getWordsCountForLevel(-1, db));
        db.close();
        AppUtils.logDebug("DBHelper", "END no " + item.getProgress() + ", max " + item.getMax());
    }

    /**
     * Writes back only holders whose levelopen is 1, copying their six counters onto the matching
     * row of the fresh copy; rows with no saved holder keep the asset's values.
     */
    public void updateProgressAfterDbUpdate(List<ProgressHolder> progressList) {
        AppUtils.logDebug("DBHelper", "updateProgressAfterDBUpdate " + progressList.size());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(this.databasePath,
                null, SQLiteDatabase.OPEN_READWRITE);
        for (ProgressHolder progressHolder : progressList) {
            if(progressHolder.getLevelOpen() == 1){
                AppUtils.logDebug("DBHelper", "progressHolder " + progressHolder.getMaxScore() + ", open "
                        + progressHolder.getLevelOpen()  + ", done " + progressHolder.getTestDone()
                        + ", level " + progressHolder.getLevel() + ", leveltype " + progressHolder.getLevelType());
                updateProgressByLevelAndTypeWith(progressHolder.getLevel(), progressHolder.getLevelType(),
                        new String[]{"score", "maxscore", "completed", "mastercount", "testdone", "levelopen"},
                        new int[] {progressHolder.getScore() , progressHolder.getMaxScore(), progressHolder.getCompleted(), progressHolder.getMasterCount(), progressHolder.getTestDone(),
                                progressHolder.getLevelOpen()}, db);
            }
        }
        db.close();
    }

    /**
     * Writes only this word's heart value, matched by id; returns true when a row changed.
     */
    public boolean updateStarWord(WordItem wordItem) {
        AppUtils.logDebug("DBHelper", "updateStarWord START");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(this.databasePath,
                null, SQLiteDatabase.OPEN_READWRITE);
        String sql = "UPDATE cna set heart = ? WHERE id = '" + wordItem.getId() + "'";
        SQLiteStatement stmt = db.compileStatement(sql);
        stmt.bindLong(1, wordItem.getHeart());
        long rows = stmt.executeUpdateDelete();
        db.close();
        if (rows > 0) {
            AppUtils.logDebug("DBHelper", "row updated " + rows);
            return true;
        }
        AppUtils.logDebug("DBHelper", "updateStarWord END");
        return false;
    }

    /**
     * Returns the words with this levels value in table order, an empty list when none match.
     */
    public ArrayList<WordItem> getWordsByLevel(int level) {

        SQLiteDatabase database = SQLiteDatabase.openDatabase(this.databasePath,
                null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = database.rawQuery(
                "SELECT * FROM cna  WHERE levels = " + level, null);
        ArrayList<WordItem> list = new ArrayList<WordItem>();
        if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
            do {
                list.add(new WordItem(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return list;
    }

    /**
     * Removes only the file; databaseExists and the preference flag are left as they are, so
     * callers such as prepareDatabase copy right after.
     */
    public void deleteDatabase() {

        File file = new File(this.databasePath);
        if (file.exists()) {
            file.delete();
            AppUtils.logDebug("DBHelper", "Database deleted.");
        }
    }

    /**
     * Each holder updates an existing row matched by level and level type, and no row is ever
     * added; a holder with no row changes nothing and is logged.
     */
    public void insertProgressItems(List<ProgressHolder> holders) {
        AppUtils.logDebug("DBHelper", "updateProgress START " + holders.size());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(this.databasePath,
                null, SQLiteDatabase.OPEN_READWRITE);
        for (ProgressHolder holder : holders) {
            String sql = "UPDATE progress set score = ?, maxscore = ?, completed = ?, testdone = ?, levelopen = ?, mastercount = ?  WHERE levels = '" + holder.getLevel() + "'" + " AND leveltype = '" + holder.getLevelType() + "'";
            SQLiteStatement stmt = db.compileStatement(sql);
            long rows = 0;
            // Read on the same open connection before the update. With a saved row, a saved score
            // of 7 and a new one of 5 keeps 7, while a saved testdone of 0 and a new one of 1
            // writes 1.
            ProgressHolder prevHolder = getProgress(db, holder, -1);
            if (prevHolder != null) {
                AppUtils.logDebug("DBHelper", "updateProgress savedProgressHolder level = " + prevHolder.getLevel() + ", levelType = " + prevHolder.getLevelType());
            }
            if (prevHolder == null) {
                stmt.bindLong(1, holder.getScore());
                stmt.bindLong(2, holder.getMaxScore());
                stmt.bindLong(3, holder.getCompleted());
                stmt.bindLong(4, holder.getTestDone());
                stmt.bindLong(5, holder.getLevelOpen());
                stmt.bindLong(6, holder.getMasterCount());
            } else {
                // keep the higher of the saved and the new values
                stmt.bindLong(1, prevHolder.getScore() < holder.getScore() ? holder.getScore() : prevHolder.getScore());
                stmt.bindLong(2, prevHolder.getMaxScore() < holder.getMaxScore() ? holder.getMaxScore() : prevHolder.getMaxScore());
                stmt.bindLong(3, prevHolder.getCompleted() < holder.getCompleted() ? holder.getCompleted() : prevHolder.getCompleted());
                stmt.bindLong(4, prevHolder.getTestDone() < holder.getTestDone() ? holder.getTestDone() : prevHolder.getTestDone());
                stmt.bindLong(5, prevHolder.getLevelOpen() < holder.getLevelOpen() ? holder.getLevelOpen() : prevHolder.getLevelOpen());
                stmt.bindLong(6, prevHolder.getMasterCount() < holder.getMasterCount() ? holder.getMasterCount() : prevHolder.getMasterCount());
            }
            rows = stmt.executeUpdateDelete();
            if (rows == 0) {
                AppUtils.logDebug("DBHelper", "Unable to update row " + holder.toString());
            }
        }
        db.close();
        AppUtils.logDebug("DBHelper", "updateProgress END ");
    }

    /**
     * Every level ends with all counters at 0. Level 1 stays open and the others are locked, as
     * on a fresh install.
     */
    public void clearProgress() {
        AppUtils.logDebug("DBHelper", "resetProgress ");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(this.databasePath,
                null, SQLiteDatabase.OPEN_READWRITE);
        // Two statements are needed because level 1 gets levelopen 1 while every other level gets
        // 0.
        String sql = "UPDATE progress set score = ?, maxscore = ?, completed = ?, testdone = ?, levelopen = ?, mastercount = ?  WHERE levels != '1'";
        SQLiteStatement stmt = db.compileStatement(sql);
        stmt.bindLong(1, 0);
        stmt.bindLong(2, 0);
        stmt.bindLong(3, 0);
        stmt.bindLong(4, 0);
        stmt.bindLong(5, 0);
        stmt.bindLong(6, 0);
        long rows = stmt.executeUpdateDelete();
        AppUtils.logDebug("DBHelper", "resetProgress rows " + rows);
        sql = "UPDATE progress set score = ?, maxscore = ?, completed = ?, testdone = ?, levelopen = ?, mastercount = ?  WHERE levels = '1'";
        stmt = db.compileStatement(sql);
        stmt.bindLong(1, 0);
        stmt.bindLong(2, 0);
        stmt.bindLong(3, 0);
        stmt.bindLong(4, 0);
        stmt.bindLong(5, 1);
        stmt.bindLong(6, 0);
        rows = stmt.executeUpdateDelete();
        AppUtils.logDebug("DBHelper", "resetProgress rows " + rows);
        db.close();
    }

    public void insertStarWords(List<String> favouriteWordList) {
        AppUtils.logDebug("DBHelper", "updateStarWords favouriteWordList " + favouriteWordList.size());
        // An empty list stars nothing, and its statement would have no condition to trim.
        if (favouriteWordList.isEmpty()) {
            return;
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(this.databasePath,
                null, SQLiteDatabase.OPEN_READWRITE);
        StringBuilder builder = new StringBuilder();
        builder.append("UPDATE cna SET heart = 1 where ");
        // Each word is escaped with sqlEscapeString and joined with " or ", so {"cat", "dog"}
        // becomes "... where word = 'cat' or word = 'dog'" once the last four characters are cut.
        // Words are matched by text, not id.
        for (String word : favouriteWordList) {
            builder.append("word = " + DatabaseUtils.sqlEscapeString(String.valueOf(word)) + " or ");
        }
        // drop the trailing " or "
        String sql = builder.substring(0, builder.length() - 4);
        SQLiteStatement stmt = db.compileStatement(sql);
        long rows = stmt.executeUpdateDelete();
        db.close();
        AppUtils.logDebug("DBHelper", "updateStarWords rows " + rows);
    }

    public void clearStarWords() {
        AppUtils.logDebug("DBHelper", "resetStarWords");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(this.databasePath,
                null, SQLiteDatabase.OPEN_READWRITE);
        // Unstars every starred word in one statement, without touching any other column.
        String sql = "UPDATE cna SET heart = 0 where heart = 1";
        SQLiteStatement stmt = db.compileStatement(sql);
        long rows = stmt.executeUpdateDelete();
        db.close();
        AppUtils.logDebug("DBHelper", "resetStarWords rows " + rows);
    }

    /**
     * Reapplies each item's heart value by id on one shared connection; returns true if at least
     * one row changed, false for an empty list.
     */
    public boolean updateStarWordsList(List<WordItem> wordItems) {
        AppUtils.logDebug("DBHelper", "updateStarWords START");
        long rows;
        boolean updated = false;
        SQLiteDatabase db = SQLiteDatabase.openDatabase(this.databasePath,
                null, SQLiteDatabase.OPEN_READWRITE);
        for(WordItem wordItem : wordItems){
            String sql = "UPDATE cna set heart = ? WHERE id = '" + wordItem.getId() + "'";
            SQLiteStatement stmt = db.compileStatement(sql);
            stmt.bindLong(1, wordItem.getHeart());
            rows = stmt.executeUpdateDelete();
            if (rows > 0) {
                AppUtils.logDebug("DBHelper", "row updated " + rows);
                updated = true;
            }
        }
        db.close();
        AppUtils.logDebug("DBHelper", "updateStarWords END");
        return updated;
    }

    /**
     * Returns the words whose mastered value is 3, the same set that getWordsCount(-1, true, db)
     * counts.
     */
    public ArrayList<WordItem> getMasteredWords() {

        SQLiteDatabase db = SQLiteDatabase.openDatabase(this.databasePath,
                null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery(
                "SELECT * FROM cna  WHERE mastered = '3'", null);
        ArrayList<WordItem> list = new ArrayList<WordItem>();
        if (cursor != null && cursor.moveToFirst()
                && cursor.getCount() > 0) {

            do {
                WordItem wordItem = new WordItem(cursor);
                list.add(wordItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * Returns the words with heart 1; prepareDatabase saves these before replacing the file.
     */
    public ArrayList<WordItem> getFavouriteWords() {

        SQLiteDatabase db = SQLiteDatabase.openDatabase(this.databasePath,
                null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery(
                "SELECT * FROM cna  WHERE heart = '1'", null);
        ArrayList<WordItem> list = new ArrayList<WordItem>();
        if (cursor != null && cursor.moveToFirst()
                && cursor.getCount() > 0) {

            do {
                WordItem wordItem = new WordItem(cursor);
                list.add(wordItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * Returns every word of the cna table, an empty list when it has none.
     */
    public ArrayList<WordItem> getAllWords() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(this.databasePath,
                null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("SELECT * FROM cna", null);
        ArrayList<WordItem> list = new ArrayList<WordItem>();
        // A new cursor starts before the first row, so moveToNext alone visits each row in turn.
        while (cursor.moveToNext()) {
            list.add(new WordItem(cursor));
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * One search hit per word, in table order.
     */
    public List<SearchHelper.SearchHit> getSearchHits() {
        // Loads every word through getAllWords, which opens and closes its own connection.
        List<SearchHelper.SearchHit> hits = new ArrayList<>();
        for (WordItem wordItem : getAllWords()) {
            hits.add(new SearchHelper.SearchHit(wordItem));
        }
        return hits;
    }
}
