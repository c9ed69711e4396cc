/*
 * Holds two strings that can be passed through an Android Parcel. The constructors that take
 * strings or another pair, and both setters, swap null or empty text for EMPTY. The no-argument
 * and Parcel constructors assign their values without that step.
 */
package com.obraren.sceneadsdk.base.common.text;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.strings.StringDecoder;

/**
 * 文字对
 */
public class TextPair implements Parcelable {
    /**
     * Replacement used whenever a value is null or empty, so after normalization the getters
     * return it instead of null.
     */
    public static final String EMPTY = StringDecoder.decode("");
    public static final Creator<TextPair> CREATOR = new Creator<TextPair>() {
        @Override
        public TextPair createFromParcel(Parcel in) {
            return new TextPair(in);
        }

        @Override
        public TextPair[] newArray(int size) {
            return new TextPair[size];
        }
    };
    private String first;
    private String second;

    public TextPair() {
        first = StringDecoder.decode("");
        second = StringDecoder.decode("");
    }

    /**
     * 标准化处理，文本为空时替换为 EMPTY
     */
    private void normalize() {
        if(TextUtils.isEmpty(first)){
            first = EMPTY;
        }

        if(TextUtils.isEmpty(second)){
            second = EMPTY;
        }
    }

    public TextPair(String first, String second) {
        this.first = first;
        this.second = second;
        normalize();
    }

    /**
     * A null argument throws NullPointerException, since getFirst is called on it directly.
     */
    public TextPair(TextPair textPair) {
        this.first = textPair.getFirst();
        this.second = textPair.getSecond();
        normalize();
    }


    /**
     * Read order must match writeToParcel, first then second; values are taken as written, with no
     * normalize call.
     */
    protected TextPair(Parcel in) {
        first = in.readString();
        second = in.readString();
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }


    public void setFirst(String first) {
        this.first = first;
        if(TextUtils.isEmpty(first)){
            this.first = EMPTY;
        }
    }

    public void setSecond(String second) {
        this.second = second;
        if(TextUtils.isEmpty(second)){
            this.second = EMPTY;
        }
    }


    @NonNull
    @Override
    public String toString() {
        return StringDecoder.decode("") + first + StringDecoder.decode("") + second;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes first before second, the order in which the Parcel constructor reads them back.
        dest.writeString(first);
        dest.writeString(second);
    }
}
