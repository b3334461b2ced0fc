package com.brirarix.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class League implements Parcelable {
    public int      id;
    public String   name;
    public int      relevance;

    public League() {
    }

    public League(int id, String name, int relevance) {
        this.id = id;
        this.name = name;
        this.relevance = relevance;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(relevance);
    }

    public static final Parcelable.Creator<League> CREATOR = new Parcelable.Creator<League>() {

        public League createFromParcel(Parcel source) {
            return new League(source);
        }

        public League[] newArray(int size) {
            return new League[size];
        }
    };

    private League(Parcel in) {
        id = in.readInt();
        name = in.readString();
        relevance = in.readInt();
    }
}
