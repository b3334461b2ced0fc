package com.brirarix.app.model;

import java.util.ArrayList;
import java.util.List;

public class LeagueAndMatches {
    public League        league;
    private List<Match>  matches = new ArrayList<>();

    public List<Match> getMatches() {
        return matches;
    }
}
