package com.brirarix.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Bet implements Parcelable {
    public String   userId;
    public long     matchId;
    /** 0 tie, 1 home, 2 away; null while there is no bet. */
    public Integer  prediction;
    public float    stake;

    public Bet() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeLong(matchId);
        dest.writeSerializable(prediction);
        dest.writeFloat(stake);
    }

    public static final Parcelable.Creator<Bet> CREATOR = new Parcelable.Creator<Bet>() {

        public Bet createFromParcel(Parcel source) {
            return new Bet(source);
        }

        public Bet[] newArray(int size) {
            return new Bet[size];
        }
    };

    private Bet(Parcel in) {
        userId = in.readString();
        matchId = in.readLong();
        prediction = (Integer) in.readSerializable();
        stake = in.readFloat();
    }
}
