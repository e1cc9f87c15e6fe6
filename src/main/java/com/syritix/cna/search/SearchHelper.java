/*
 * Fills search suggestion rows from a cursor and sends taps back to ActivityHome, either as a new
 * query or as an opened word. SearchHit is a parcelable snapshot of a word's id, text and mastered
 * status.
 */
package com.syritix.cna.search;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syritix.cna.ActivityHome;
import com.syritix.cna.cache.WordItem;
import com.syritix.cna.practice.R;

public class SearchHelper extends CursorAdapter {

	private ActivityHome activity;

	public SearchHelper(ActivityHome activity, Cursor c, int flags) {
		super(activity, c, flags);
		this.activity = activity;
	}

	@Override
	public void bindView(View v, Context context, final Cursor c) {
		TextView textView = (TextView) v.findViewById(R.id.wordTitle);

		final String word = c.getString(c.getColumnIndexOrThrow("SearchWord"));
		final int wordId = c.getInt(c.getColumnIndexOrThrow("SearchWordid"));
		textView.setText(word);

		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (wordId == -1) {
					activity.applySearchQuery(word);
				} else {
					activity.openSearchResult(wordId, true);
				}
			}
		});
	}

	@Override
	public View newView(Context context, Cursor c, ViewGroup viewgroup) {
		// With attachToRoot false, the adapter adds the row to the list itself, while the parent
		// still supplies the layout params.
		return LayoutInflater.from(context).inflate(R.layout.search_row, viewgroup, false);
	}

	public static class SearchHit implements Parcelable {

		private int id;
		private String word;
		private byte status;

		/**
		 * Fields are read in the order writeToParcel writes them: int, string, then byte; changing
		 * one side alone corrupts every hit.
		 */
		protected SearchHit(Parcel in) {
			id = in.readInt();
			word = in.readString();
			status = in.readByte();
		}

		/**
		 * Builds a hit from a word row; the status is the word's mastered value.
		 */
		public SearchHit(WordItem wordItem) {
			id = wordItem.getId();
			word = wordItem.getWord();
			status = wordItem.getMastered();
		}

		public String getWord() {
			return word;
		}

		public int getWordId() {
			return id;
		}

		/**
		 * Returns the mastered byte widened to int.
		 */
		public int getWordDisplayed() {
			return status;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(id);
			dest.writeString(word);
			dest.writeByte(status);
		}

		public static final Creator<SearchHit> CREATOR = new Creator<SearchHit>() {
			@Override
			public SearchHit createFromParcel(Parcel in) {
				return new SearchHit(in);
			}

			@Override
			public SearchHit[] newArray(int size) {
				return new SearchHit[size];
			}
		};

	}

}
