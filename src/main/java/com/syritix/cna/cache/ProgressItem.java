/*
 * Carries the data for one progress card and passes it between Android components as a Parcelable.
 * The adapter reads type to pick a layout; title, subtitle, footer text, progress, max and
 * finished to fill the card; and the locked and open flags to find the first open item. Writing
 * and reading a parcel must keep the same field order.
 */
package com.syritix.cna.cache;

import android.os.Parcel;
import android.os.Parcelable;

public class ProgressItem implements Parcelable {
    private int id;
    private int level;
    private int type;
    private String title;
    private String subtitle;
    private int progress;
    private int max;
    private String footerText;
    /**
     * enabled and finished are assigned only by the Parcel constructor; an item built with the
     * default constructor keeps both false.
     */
    private boolean enabled;
    /**
     * Stored as an int; isLocked treats only 1 as locked.
     */
    private int locked;
    /**
     * Likewise, isOpen treats only 1 as open.
     */
    private int open;
    private boolean finished;


    public ProgressItem() {

    }

    /**
     * Reads fields in writeToParcel's order; each boolean comes from a single byte, where any
     * nonzero value is true.
     */
    protected ProgressItem(Parcel in) {
        id = in.readInt();
        level = in.readInt();
        type = in.readInt();
        title = in.readString();
        subtitle = in.readString();
        progress = in.readInt();
        max = in.readInt();
        footerText = in.readString();
        enabled = in.readByte() != 0;
        locked = in.readInt();
        open = in.readInt();
        finished = in.readByte() != 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setLocked(int locked) {
        this.locked = locked;
    }

    public void setFooterText(String footerText) {
        this.footerText = footerText;
    }

    public boolean isLocked() {
        return (this.locked == 1);
    }

    public void setOpen(int open) {
        this.open = open;
    }

    public boolean isOpen() {
        return (this.open == 1);
    }

    public static final Creator<ProgressItem> CREATOR = new Creator<ProgressItem>() {
        @Override
        public ProgressItem createFromParcel(Parcel in) {
            return new ProgressItem(in);
        }

        @Override
        public ProgressItem[] newArray(int size) {
            return new ProgressItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getProgress() {
        return progress;
    }

    public int getMax() {
        return max;
    }

    public String getFooterText() {
        return footerText;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Strings may be null, which Parcel.writeString accepts; booleans are written as one byte, 1
     * or 0, matching the constructor's reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(level);
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeInt(progress);
        dest.writeInt(max);
        dest.writeString(footerText);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeInt(locked);
        dest.writeInt(open);
        dest.writeByte((byte) (finished ? 1 : 0));
    }
}
