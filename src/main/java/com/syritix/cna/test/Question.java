/*
 * Holds one multiple-choice item, namely its prompt, options, answer, difficulty and word id, and
 * makes it Parcelable so that lists of questions can travel in Intent extras and saved state.
 * writeToParcel and the Parcel constructor must handle the fields in the same order. The answered
 * flag is not written to the parcel, so it comes back false after a round trip.
 */
package com.syritix.cna.test;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.List;

/**
 * 题库Question
 */
public class Question implements Parcelable {
    private String questionText;
    private List<String> options;
    private String answer;
    private int difficulty;
    /**
     * Set by the quiz screen after a wrong answer; it is lost when the object is parcelled.
     */
    private boolean answered;
    private int wordId;

    /**
     * Creator<Question>
     */
    public static final Creator<Question> CREATOR = new Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel in) {
            return new Question(in);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };

    public Question() {
    }

    public Question(Parcel in) {
        // The read order must match writeToParcel exactly: options, answer, questionText,
        // difficulty, wordId.
        options = in.readArrayList(String.class.getClassLoader());
        answer = in.readString();
        questionText = in.readString();
        difficulty = in.readInt();
        wordId = in.readInt();
    }

    /**
     * 获取选项
     */
    public List<String> getOptions() {
        return options;
    }

    /**
     * 设置难度
     */
    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    /**
     * 设置答案
     */
    public void setAnswer(String answer) {
        this.answer = answer;
    }

    /**
     * 设置选择项
     */
    public void setOptions(List<String> options) {
        // Shuffles the given list in place, so the caller's list is reordered and the answer's
        // position changes from one build to the next.
        this.options = options;
        Collections.shuffle(this.options);
    }

    /**
     * 设置已答标志
     */
    public void setAnswered(boolean answered) {
        this.answered = answered;
    }

    /**
     * 获取答案
     */
    public String getAnswer() {
        return answer;
    }

    /**
     * 设置单词ID
     */
    public void setWordId(int wordId) {
        this.wordId = wordId;
    }

    /**
     * 设置题干
     */
    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    /**
     * 获取题干
     */
    public String getQuestionText() {
        return questionText;
    }

    /**
     * 获取难度
     */
    public int getDifficulty() {
        return difficulty;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags apply.
        return 0;
    }

    /**
     * 获取单词ID
     */
    public int getWordId() {
        return wordId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(options);
        dest.writeString(answer);
        dest.writeString(questionText);
        dest.writeInt(difficulty);
        dest.writeInt(wordId);
    }
}
