/*
 * Holds one row of the cna word table and passes it between components as a Parcelable or
 * Serializable. The Cursor constructor reads columns by position, so the table's column order must
 * be id, word, pronunciation, example, heart, leveltype, levels, mastered. The Parcel constructor
 * must read fields in exactly the order writeToParcel writes them.
 */
package com.syritix.cna.cache;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class WordItem implements Parcelable, Serializable {
    private int id;
    /**
     * setLevel and the Parcel constructor narrow this to a byte, so a stored level above 127
     * wraps, for example 200 becomes -56.
     */
    private byte level;
    private short levelType;
    private String word;
    private String example;
    private String pronunciation;
    private byte heart;
    private byte mastered;

    public WordItem(Cursor cursor) {
        this.setId(cursor.getInt(0));
        this.setWord(cursor.getString(1));
        this.setPronunciation(cursor.getString(2));
        this.setExample(cursor.getString(3));
        this.setHeart(cursor.getInt(4));
        this.setLevelType(cursor.getInt(5));
        this.setLevel(cursor.getInt(6));
        this.setMastered(cursor.getInt(7));
    }

    public WordItem(){

    }

    /**
     * Reads id, levelType, level, the three strings, heart and mastered, the order writeToParcel
     * uses; changing one order without the other shifts every later field.
     */
    public WordItem(Parcel parcel){
        id = parcel.readInt();
        levelType = (short) parcel.readInt();
        level = (byte) parcel.readInt();
        word = parcel.readString();
        example = parcel.readString();
        pronunciation = parcel.readString();
        heart = (byte) parcel.readInt();
        mastered = (byte) parcel.readInt();
    }

    public byte getHeart() {
        return heart;
    }

    public void setHeart(int heart) {
        this.heart = (byte) heart;
    }

    public void setWord(String word) {
        this.word = word;
    }

    /**
     * A null word, as left by a NULL column or the empty constructor, comes back as "" so callers
     * need no null check.
     */
    public String getWord(){
        return word == null ? "" : word;
    }

    public void setPronunciation(String pronunciation) {
        this.pronunciation = pronunciation;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPronunciation(){
        return pronunciation == null ? "" : pronunciation;
    }

    public void setLevelType(int levelType) {
        this.levelType = (short) levelType;
    }

    public void setExample(String example) {
        this.example = example;
    }

    public int getId() {
        return id;
    }

    public void setLevel(int level) {
        this.level = (byte) level;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getExample(){
        return example == null ? "" : example;
    }

    public void setMastered(int mastered) {
        this.mastered = (byte) mastered;
    }

    public byte getMastered(){
        return mastered;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        // levelType and level widen back to int here and are narrowed again when read.
        dest.writeInt(levelType);
        dest.writeInt(level);
        dest.writeString(word);
        dest.writeString(example);
        dest.writeString(pronunciation);
        dest.writeInt(heart);
        dest.writeInt(mastered);
    }

    public static final Creator CREATOR = new Creator () {
        @Override
        public WordItem createFromParcel(Parcel parcel) {
            return new WordItem(parcel);
        }

        @Override
        public WordItem[] newArray(int size) {
            return new WordItem[size];
        }
    };
}
