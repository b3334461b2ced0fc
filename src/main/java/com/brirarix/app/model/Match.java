/*
 * Holds one match with its teams, league, odds, result, scores and a bet, and can be passed
 * through a Parcel. The constructor and the getters fill missing teams and league with empty
 * objects, so writeToParcel never writes a null for them, while result and scores are written as
 * nullable serializables. The private Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, so adding a field means changing both in the same position.
 */
package com.brirarix.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Match implements Parcelable {
    public Long     id;
    public Team     homeTeam;
    public Team     awayTeam;
    public String   date;
    public League   league;
    public Integer  result;
    public float    homeTeamOdds;
    public float    awayTeamOdds;
    public float    tieOdds;
    public Bet      bet;
    public Integer  homeScore;
    public Integer  awayScore;

    public Match() {
        homeTeam = new Team();
        awayTeam = new Team();
        league = new League();
        bet = new Bet();
    }

    public Team getHomeTeam() {
        if (homeTeam == null) homeTeam = new Team();
        return homeTeam;
    }

    public Team getAwayTeam() {
        if (awayTeam == null) awayTeam = new Team();
        return awayTeam;
    }

    public League getLeague() {
        if (league == null) league = new League();
        return league;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeLong unboxes id, so id must be set before parceling or a NullPointerException is
        // thrown.
        dest.writeLong(id);
        dest.writeParcelable(getHomeTeam(), 0);
        dest.writeParcelable(getAwayTeam(), 0);
        dest.writeString(date);
        dest.writeParcelable(getLeague(), 0);
        // writeSerializable keeps null, unlike writeInt, so an undecided result comes back as
        // null.
        dest.writeSerializable(result);
        dest.writeFloat(homeTeamOdds);
        dest.writeFloat(awayTeamOdds);
        dest.writeFloat(tieOdds);
        // bet is written directly rather than through a getter, so a null bet is written and read
        // back as null.
        dest.writeParcelable(bet, 0);

        // Scores may be null for unplayed matches
        dest.writeSerializable(homeScore);
        dest.writeSerializable(awayScore);
    }

    public static final Parcelable.Creator<Match> CREATOR = new Parcelable.Creator<Match>() {

        public Match createFromParcel(Parcel source) {
            return new Match(source);
        }

        public Match[] newArray(int size) {
            return new Match[size];
        }
    };

    /**
     * Each read must match the write order; swapping the two odds reads, for example, would
     * silently swap home and away odds.
     */
    private Match(Parcel in) {
        id = in.readLong();
        homeTeam = in.readParcelable(Team.class.getClassLoader());
        awayTeam = in.readParcelable(Team.class.getClassLoader());
        date = in.readString();
        league = in.readParcelable(League.class.getClassLoader());
        result = (Integer) in.readSerializable();
        homeTeamOdds = in.readFloat();
        awayTeamOdds = in.readFloat();
        tieOdds = in.readFloat();
        bet = in.readParcelable(Bet.class.getClassLoader());
        homeScore = (Integer) in.readSerializable();
        awayScore = (Integer) in.readSerializable();
    }

    @Override
    public String toString() {
        return "Match{" +
                "id=" + id +
                ", homeTeam=" + homeTeam +
                ", awayTeam=" + awayTeam +
                ", date='" + date + '\'' +
                ", homeScore=" + homeScore +
                ", awayScore=" + awayScore +
                '}';
    }
}
