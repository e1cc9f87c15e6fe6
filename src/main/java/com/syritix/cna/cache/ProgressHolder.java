/*
 * Holds one level's progress row and carries it between Android components as a Parcelable. A
 * holder is filled from the current row of a Cursor by column name, from a Parcel, or through
 * setters; writeToParcel and the Parcel constructor must keep the same ten-int order. testDone and
 * levelOpen are exposed both as raw ints and as booleans true only for 1, while isCompleted and
 * hasProgress derive state from several counts. ProgressSummary searches lists of these holders by
 * level type and level.
 */
package com.syritix.cna.cache;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class ProgressHolder implements Parcelable {

    private int id;
    private int levels;
    private int score;
    private int maxScore;
    private int levelType = 0;
    private int completed = 0;
    private int testDone;
    private int levelOpen;
    private int wordsCount;
    private int masterCount;

    public ProgressHolder() {
    }

    /**
     * Reads the cursor's current row without moving it, so the cursor must already be on a row. If
     * any read throws, the error is logged, fields set before it keep their values and the rest
     * stay at their default of 0.
     */
    public ProgressHolder(Cursor cursor) {
        try {
            setId(cursor.getInt(cursor.getColumnIndex("id")));
            setLevel(cursor.getInt(cursor.getColumnIndex("levels")));
            setScore(cursor.getInt(cursor.getColumnIndex("score")));
            setMaxScore(cursor.getInt(cursor.getColumnIndex("maxscore")));
            setLevelType(cursor.getInt(cursor.getColumnIndex("leveltype")));
            setCompleted(cursor.getInt(cursor.getColumnIndex("completed")));
            setTestDone(cursor.getInt(cursor.getColumnIndex("testdone")));
            setLevelOpen(cursor.getInt(cursor.getColumnIndex("levelopen")));
            setWordsCount(cursor.getInt(cursor.getColumnIndex("wordscount")));
            setMasterCount(cursor.getInt(cursor.getColumnIndex("mastercount")));

        } catch (Exception e) {
            AppUtils.logError(e, "ProgressHolder", "Exception in ProgressHolder");
            AppUtils.logErrorMessage
                    ("ProgressHolder", e.getMessage());
        }
    }

    /**
     * Reads the ten ints in writeToParcel's order; changing either order alone would shift every
     * later field.
     */
    public ProgressHolder(Parcel in) {
        id = in.readInt();
        levels = in.readInt();
        score = in.readInt();
        maxScore = in.readInt();
        levelType = in.readInt();
        completed = in.readInt();
        testDone = in.readInt();
        levelOpen = in.readInt();
        wordsCount = in.readInt();
        masterCount = in.readInt();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Backed by the levels field, which the Cursor constructor fills from the levels column.
     */
    public int getLevel() {
        return levels;
    }

    public void setLevel(int levels) {
        this.levels = levels;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getMaxScore() {
        return maxScore;
    }

    public void setMaxScore(int maxScore) {
        this.maxScore = maxScore;
    }

    /**
     * Rebuilds holders through the Parcel constructor; Android finds this field by its name
     * CREATOR.
     */
    public static final Creator<ProgressHolder> CREATOR = new Creator<ProgressHolder>() {
        @Override
        public ProgressHolder createFromParcel(Parcel in) {
            return new ProgressHolder(in);
        }

        @Override
        public ProgressHolder[] newArray(int size) {
            return new ProgressHolder[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public int getLevelType() {
        return levelType;
    }

    public void setLevelType(int levelType) {
        this.levelType = levelType;
    }

    public int getCompleted() {
        return completed;
    }

    public void setCompleted(int completed) {
        this.completed = completed;
    }

    public void setTestDone(int testDone) {
        this.testDone = testDone;
    }

    /**
     * True when learned words equal the word count, e.g. 12 of 12; a level with 0 words and 0
     * completed also counts as completed.
     */
    public boolean isCompleted() {
        return (completed == wordsCount);
    }

    public int getTestDone() {
        return testDone;
    }

    public void setLevelOpen(int levelOpen) {
        this.levelOpen = levelOpen;
    }

    public void setWordsCount(int wordsCount) {
        this.wordsCount = wordsCount;
    }

    /**
     * Only 1 counts; a value such as 2 is false here, though hasProgress still sees it as
     * progress.
     */
    public boolean isTestDone() {
        return (testDone == 1);
    }

    /**
     * True once the level was learned, scored or tested; open alone does not count.
     */
    public boolean hasProgress() {
        return completed > 0 || score > 0 || testDone > 0;
    }

    public int getLevelOpen() {
        return levelOpen;
    }

    public void setMasterCount(int masterCount) {
        this.masterCount = masterCount;
    }

    /**
     * Only the value 1 means open.
     */
    public boolean isLevelOpen() {
        return (levelOpen == 1);
    }

    public int getWordsCount() {
        return wordsCount;
    }

    public int getMasterCount() {
        return masterCount;
    }

    /**
     * Labels differ from field names: testDone prints as done, levelOpen as open and wordsCount as
     * count.
     */
    @Override
    public String toString() {
        return "ProgressHolder{" +
                "id=" + id +
                ", level=" + levels +
                ", score=" + score +
                ", maxScore=" + maxScore +
                ", levelType=" + levelType +
                ", completed=" + completed +
                ", done=" + testDone +
                ", open=" + levelOpen +
                ", count=" + wordsCount +
                ", masterCount=" + masterCount +
                '}';
    }

    /**
     * The order here defines the parcel format that the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(levels);
        dest.writeInt(score);
        dest.writeInt(maxScore);
        dest.writeInt(levelType);
        dest.writeInt(completed);
        dest.writeInt(testDone);
        dest.writeInt(levelOpen);
        dest.writeInt(wordsCount);
        dest.writeInt(masterCount);
    }
}
