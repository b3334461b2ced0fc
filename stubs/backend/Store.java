// Stand-in for the app's backend server, which can't be had here: its in-memory state and rules.
package backend;

import backend.Model.AppUser;
import backend.Model.Badge;
import backend.Model.Bet;
import backend.Model.DataFile;
import backend.Model.League;
import backend.Model.Match;
import backend.Model.MatchEntry;
import backend.Model.Person;
import backend.Model.Profile;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Users, registrations, leagues, matches and bets, loaded fresh from backend/data.json.
 * Not thread-safe by itself: the server calls it while holding its lock.
 */
final class Store {

    static final double START_CREDITS = 500;

    private static final DateTimeFormatter DATE =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    /** An error status for the caller, with a short reason. */
    static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Failure(int status, String reason) {
            super(reason);
            this.status = status;
        }
    }

    private final Map<String, AppUser> users = new LinkedHashMap<>();
    private final Map<String, String> registrations = new HashMap<>();
    private final Map<Integer, League> leagues = new LinkedHashMap<>();
    private final Map<Long, Match> matches = new LinkedHashMap<>();
    private final List<Bet> bets = new ArrayList<>();
    private final List<Badge> badges = new ArrayList<>();

    static Store load(Gson gson) {
        InputStream in = Store.class.getClassLoader().getResourceAsStream("backend/data.json");
        if (in == null) {
            throw new IllegalStateException("class-path resource backend/data.json not found");
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Store(gson.fromJson(reader, DataFile.class), Instant.now());
        } catch (IOException e) {
            throw new IllegalStateException("cannot read backend/data.json", e);
        }
    }

    private Store(DataFile data, Instant now) {
        for (Person p : data.users) {
            AppUser u = new AppUser();
            u.id = p.id;
            u.name = p.name;
            u.profilePicUrl = p.picture;
            u.points = p.points;
            u.credits = p.credits;
            users.put(u.id, u);
        }
        data.leagues.forEach(l -> leagues.put(l.id, l));
        for (MatchEntry e : data.matches) {
            Match m = new Match();
            m.id = e.id;
            m.league = leagues.get(e.league);
            if (m.league == null) {
                throw new IllegalStateException("match " + e.id + " has unknown league " + e.league);
            }
            m.homeTeam = e.homeTeam;
            m.awayTeam = e.awayTeam;
            m.start = now.plusSeconds(Math.round(e.startsInHours * 3600)).truncatedTo(ChronoUnit.MINUTES);
            m.date = DATE.format(m.start);
            m.homeTeamOdds = e.homeTeamOdds;
            m.awayTeamOdds = e.awayTeamOdds;
            m.tieOdds = e.tieOdds;
            m.result = e.result;
            m.homeScore = e.homeScore;
            m.awayScore = e.awayScore;
            matches.put(m.id, m);
        }
        data.bets.forEach(b -> bets.add(new Bet(b.userId, b.matchId, b.prediction, b.stake)));
        badges.addAll(data.badges);
        badges.sort(Comparator.comparingInt(b -> b.id));
    }

    AppUser user(String id) {
        AppUser u = users.get(id);
        if (u == null) throw new Failure(404, "no user " + id);
        return u;
    }

    void register(String userId, String registrationId) {
        if (registrationId.isEmpty()) throw new Failure(400, "empty registration id");
        registrations.put(userId, registrationId);
    }

    /** Creates the user on first sight, else updates the fields that were sent. */
    void saveUser(AppUser sent) {
        if (sent.id == null || sent.id.isEmpty()) throw new Failure(400, "user without id");
        AppUser u = users.get(sent.id);
        if (u == null) {
            u = new AppUser();
            u.id = sent.id;
            u.points = 0;
            u.credits = START_CREDITS;
            users.put(u.id, u);
        }
        if (sent.name != null) u.name = sent.name;
        if (sent.profilePicUrl != null) u.profilePicUrl = sent.profilePicUrl;
        if (sent.appVersion != null) u.appVersion = sent.appVersion;
        if (sent.locale != null) u.locale = sent.locale;
    }

    void deleteUser(String token, String id) {
        checkToken(id, token);
        users.remove(user(id).id);
        bets.removeIf(b -> b.userId.equals(id));
        registrations.remove(id);
    }

    void giveCredits(String token, String id, double amount) {
        checkToken(id, token);
        AppUser u = user(id);
        if (!(amount > 0) || Double.isInfinite(amount)) throw new Failure(400, "credits must be a positive number");
        u.credits = cents(u.credits + amount);
    }

    private void checkToken(String userId, String token) {
        String expected = registrations.get(userId);
        if (expected == null || !expected.equals(token)) {
            throw new Failure(401, "wrong or missing X-Auth-Token for user " + userId);
        }
    }

    List<League> leagues() {
        return new ArrayList<>(leagues.values());
    }

    /** The league's matches by start time; with onlyBet, only those not started yet. */
    List<Match> matches(int leagueId, boolean onlyBet) {
        if (!leagues.containsKey(leagueId)) throw new Failure(404, "no league " + leagueId);
        return matches.values().stream()
                .filter(m -> m.league.id == leagueId && (!onlyBet || !started(m)))
                .sorted(Comparator.comparing(m -> m.start))
                .collect(Collectors.toList());
    }

    private static boolean started(Match m) {
        return !Instant.now().isBefore(m.start);
    }

    List<Bet> bets(String userId) {
        return bets.stream().filter(b -> b.userId.equals(userId)).collect(Collectors.toList());
    }

    Bet bet(String userId, long matchId) {
        Bet b = findBet(userId, matchId);
        if (b == null) throw new Failure(404, "no bet of user " + userId + " on match " + matchId);
        return b;
    }

    private Bet findBet(String userId, long matchId) {
        return bets.stream().filter(b -> b.userId.equals(userId) && b.matchId == matchId).findFirst().orElse(null);
    }

    /** Places a bet, replacing (and refunding) an earlier one on the same match. */
    void placeBet(String token, Bet sent) {
        if (sent.userId == null || sent.matchId == null) throw new Failure(400, "bet needs userId and matchId");
        checkToken(sent.userId, token);
        AppUser u = user(sent.userId);
        Match m = matches.get(sent.matchId);
        if (m == null) throw new Failure(404, "no match " + sent.matchId);
        if (started(m)) throw new Failure(409, "match " + m.id + " has already started");
        if (sent.prediction == null || sent.prediction < 0 || sent.prediction > 2) {
            throw new Failure(400, "prediction must be 0 (tie), 1 (home) or 2 (away)");
        }
        if (sent.stake == null || !(sent.stake > 0)) throw new Failure(400, "stake must be more than 0");
        Bet earlier = findBet(u.id, m.id);
        double available = u.credits + (earlier == null ? 0 : earlier.stake);
        if (sent.stake > available) {
            throw new Failure(409, "stake " + sent.stake + " is more than the " + available + " credits available");
        }
        bets.remove(earlier);
        u.credits = cents(available - sent.stake);
        bets.add(new Bet(u.id, m.id, sent.prediction, sent.stake));
    }

    /** Takes a bet back and refunds its stake, while its match has not started. */
    void undoBet(String token, long matchId, String userId) {
        checkToken(userId, token);
        Bet b = bet(userId, matchId);
        Match m = matches.get(matchId);
        if (m != null && started(m)) throw new Failure(409, "match " + matchId + " has already started");
        bets.remove(b);
        AppUser u = users.get(userId);
        if (u != null) u.credits = cents(u.credits + b.stake);
    }

    /** Points and credits as stored; the bet figures computed from the bets and match results. */
    Profile profile(String id) {
        AppUser u = user(id);
        Profile p = new Profile();
        p.points = u.points;
        p.credits = u.credits;
        for (Bet b : bets(id)) {
            Match m = matches.get(b.matchId);
            if (m == null) continue;
            if (m.result == null) {
                p.creditsInPlay += b.stake;
            } else if (m.result.equals(b.prediction)) {
                p.wonBets++;
                p.wonCredits += b.stake * (b.prediction == 0 ? m.tieOdds : b.prediction == 1 ? m.homeTeamOdds : m.awayTeamOdds);
            } else {
                p.lostBets++;
                p.lostCredits += b.stake;
            }
        }
        p.creditsInPlay = cents(p.creditsInPlay);
        p.wonCredits = cents(p.wonCredits);
        p.lostCredits = cents(p.lostCredits);
        p.rankByPoints = 1 + (int) users.values().stream().filter(o -> o.points > u.points).count();
        p.rankByCredits = 1 + (int) users.values().stream().filter(o -> o.credits > u.credits).count();
        return p;
    }

    /** Badges 1-3: rank 1-3 by points; 4-6: rank 1-3 by credits; 7: has a bet. */
    List<Badge> badges(String id) {
        Profile p = profile(id);
        boolean hasBet = !bets(id).isEmpty();
        return badges.stream()
                .filter(b -> (p.rankByPoints <= 3 && b.id == p.rankByPoints)
                        || (p.rankByCredits <= 3 && b.id == 3 + p.rankByCredits)
                        || (hasBet && b.id == 7))
                .collect(Collectors.toList());
    }

    /** Rounds to hundredths, so that sums of credits don't drift. */
    private static double cents(double amount) {
        return Math.round(amount * 100) / 100.0;
    }
}
