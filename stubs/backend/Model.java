// Stand-in for the app's backend server, which can't be had here: the JSON shapes it reads and writes.
package backend;

import java.time.Instant;
import java.util.List;

/** Plain records shaped like the app's JSON. Gson leaves out null and transient fields. */
final class Model {
    private Model() {
    }

    static class AppUser {
        String id;
        int points;
        double credits;
        String name, profilePicUrl;
        Integer appVersion;
        String locale;
    }

    static class Team {
        int id;
        String name;
    }

    static class League {
        int id;
        String name;
        int relevance;
    }

    static class Match {
        long id;
        Team homeTeam, awayTeam;
        String date;
        League league;
        Integer result;
        double homeTeamOdds, awayTeamOdds, tieOdds;
        Integer homeScore, awayScore;
        transient Instant start;
    }

    /** Boxed fields, so that a request body missing one of them can be told apart. */
    static class Bet {
        String userId;
        Long matchId;
        Integer prediction;
        Double stake;

        Bet() {
        }

        Bet(String userId, Long matchId, Integer prediction, Double stake) {
            this.userId = userId;
            this.matchId = matchId;
            this.prediction = prediction;
            this.stake = stake;
        }
    }

    static class Badge {
        int id;
        String name, description, descriptionEs;
    }

    static class Profile {
        int points;
        double credits, creditsInPlay;
        int wonBets, lostBets;
        double wonCredits, lostCredits;
        int rankByPoints, rankByCredits;
    }

    /** The data file, backend/data.json ("account" is read only by the sign-in stand-ins). */
    static class DataFile {
        List<Person> users;
        List<Badge> badges;
        List<League> leagues;
        List<MatchEntry> matches;
        List<Bet> bets;
    }

    static class Person {
        String id, name, picture;
        int points;
        double credits;
    }

    /** A match as written in the data file: league by id, start relative to server start. */
    static class MatchEntry {
        long id;
        int league;
        Team homeTeam, awayTeam;
        double startsInHours;
        double homeTeamOdds, awayTeamOdds, tieOdds;
        Integer result, homeScore, awayScore;
    }
}
