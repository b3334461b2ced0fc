/*
 * Maps integer ids to drawable resource ids for league logos, badges and team crests. Each method
 * is a pure lookup through a switch statement, so the same id always yields the same resource. An
 * unknown id falls back to a default image instead of failing. The three methods share no state
 * and can be called in any order.
 */
package com.brirarix.app.util;

import com.brirarix.app.R;

/**
 * Holds only static lookup methods and no fields, so nothing needs to be set up before use.
 */
public class Drawables {

    /**
     * Get a league image from a league id code. If not in the list, default to La Liga.
     */
    public static int getLeagueImage(int leagueId) {
        // The fallback is assigned before the switch, so any id not matched below, such as 1, 0 or
        // a negative number, returns la_liga; id 1 therefore gets the same image as an unknown id.
        int leagueImage = R.drawable.la_liga;
        // Only 2, 3 and 4 replace the fallback, and each case ends in break, so no later case
        // overwrites the choice. Example: getLeagueImage(3) sets champions_league, breaks, and
        // returns it.
        switch (leagueId) {
            case 2:
                leagueImage = R.drawable.premier_league;
                break;
            case 3:
                leagueImage = R.drawable.champions_league;
                break;
            case 4:
                leagueImage = R.drawable.liga_aguila;
                break;
        }
        return leagueImage;
    }

    /**
     * Get a badge image from a badge id code.
     */
    public static int getBadgeImage(int badgeId) {
        // Bronze footpaul is the fallback for every id without a case, which includes 3, 0 and
        // anything above 7. Example: getBadgeImage(3) matches nothing and returns
        // ic_footpaul_bronze.
        int badgeImage = R.drawable.ic_footpaul_bronze;
        // Cases are 1, 2 and 4 through 7; id 3 has no case of its own, so it shares the fallback
        // result. A new badge id needs its own case here, or it will show the bronze fallback
        // image.
        switch (badgeId) {
            case 1:  badgeImage = R.drawable.ic_footpaul_gold; break;
            case 2:  badgeImage = R.drawable.ic_footpaul_silver; break;
            case 4:  badgeImage = R.drawable.ic_coin_gold; break;
            case 5:  badgeImage = R.drawable.ic_coin_silver; break;
            case 6:  badgeImage = R.drawable.ic_coin_bronze; break;
            case 7:  badgeImage = R.drawable.ic_badge_first_bet; break;
        }
        return badgeImage;
    }

    /**
     * Returns the crest drawable for a team id, or ic_generic_club when the id has no case, so
     * callers get a drawable for every input. Unlike the two methods above, the variable starts
     * unassigned and the default branch supplies the fallback; this compiles only because every
     * path through the switch assigns crestImage, so a new case without an assignment fails to
     * build.
     */
    public static int getTeamImage(int teamId) {
        int crestImage;
        // The ids form two groups: a consecutive run from 1 to 40, and sparse larger values from
        // 6671 to 16270 with gaps between them. Only exact values match, so an id in a gap, such
        // as 41 or 9003, gets the generic image. Java rejects duplicate case labels at compile
        // time, so adding an id that is already listed breaks the build instead of silently
        // shadowing the earlier mapping.
        switch (teamId) {
            // Example: getTeamImage(1) matches here and returns albania; getTeamImage(40) matches
            // the last entry of this consecutive run.
            case 1:     crestImage = R.drawable.albania; break;
            case 2:     crestImage = R.drawable.austria; break;
            case 3:     crestImage = R.drawable.belgium; break;
            case 4:     crestImage = R.drawable.croatia; break;
            case 5:     crestImage = R.drawable.czechia; break;
            case 6:     crestImage = R.drawable.england; break;
            case 7:     crestImage = R.drawable.france; break;
            case 8:     crestImage = R.drawable.germany; break;
            case 9:     crestImage = R.drawable.hungary; break;
            case 10:    crestImage = R.drawable.iceland; break;
            case 11:    crestImage = R.drawable.italy; break;
            case 12:    crestImage = R.drawable.northern_ireland; break;
            case 13:    crestImage = R.drawable.poland; break;
            case 14:    crestImage = R.drawable.portugal; break;
            case 15:    crestImage = R.drawable.ireland; break;
            case 16:    crestImage = R.drawable.romania; break;
            case 17:    crestImage = R.drawable.russia; break;
            case 18:    crestImage = R.drawable.slovakia; break;
            case 19:    crestImage = R.drawable.spain; break;
            case 20:    crestImage = R.drawable.sweden; break;
            case 21:    crestImage = R.drawable.switzerland; break;
            case 22:    crestImage = R.drawable.turkey; break;
            case 23:    crestImage = R.drawable.ukraine; break;
            case 24:    crestImage = R.drawable.wales; break;
            case 25:    crestImage = R.drawable.argentina; break;
            case 26:    crestImage = R.drawable.bolivia; break;
            case 27:    crestImage = R.drawable.brazil; break;
            case 28:    crestImage = R.drawable.chile; break;
            case 29:    crestImage = R.drawable.colombia; break;
            case 30:    crestImage = R.drawable.ecuador; break;
            case 31:    crestImage = R.drawable.paraguay; break;
            case 32:    crestImage = R.drawable.peru; break;
            case 33:    crestImage = R.drawable.uruguay; break;
            case 34:    crestImage = R.drawable.venezuela; break;
            case 35:    crestImage = R.drawable.united_states; break;
            case 36:    crestImage = R.drawable.mexico; break;
            case 37:    crestImage = R.drawable.costa_rica; break;
            case 38:    crestImage = R.drawable.jamaica; break;
            case 39:    crestImage = R.drawable.haiti; break;
            case 40:    crestImage = R.drawable.panama; break;
            // From here on the ids are not consecutive, so each must be copied exactly; a wrong
            // digit sends that team to the generic crest, or to another team's crest if the
            // mistyped value is already listed.
            case 6671:  crestImage = R.drawable.bielorussia_bate_borisov; break;
            case 6776:  crestImage = R.drawable.belgium_kaa_gent; break;
            case 8255:  crestImage = R.drawable.croatia_dinamo_zagreb; break;
            case 8618:  crestImage = R.drawable.sparta_praha; break;
            case 8649:  crestImage = R.drawable.viktoria_plzec; break;
            case 9002:  crestImage = R.drawable.premier_arsenal; break;
            case 9008:  crestImage = R.drawable.premier_aston_villa; break;
            case 9053:  crestImage = R.drawable.premier_bournemouth; break;
            case 9092:  crestImage = R.drawable.premier_chelsea; break;
            case 9127:  crestImage = R.drawable.premier_crystal_palace; break;
            case 9158:  crestImage = R.drawable.premier_everton; break;
            case 9240:  crestImage = R.drawable.premier_leicester; break;
            case 9249:  crestImage = R.drawable.premier_liverpool; break;
            case 9259:  crestImage = R.drawable.premier_manchester_city; break;
            case 9260:  crestImage = R.drawable.premier_manchester_united; break;
            case 9287:  crestImage = R.drawable.premier_newcastle; break;
            case 9296:  crestImage = R.drawable.premier_norwich; break;
            case 9363:  crestImage = R.drawable.premier_southampton; break;
            case 9378:  crestImage = R.drawable.premier_stoke_city; break;
            case 9384:  crestImage = R.drawable.premier_sunderland; break;
            case 9387:  crestImage = R.drawable.premier_swansea; break;
            case 9406:  crestImage = R.drawable.premier_tottenham; break;
            case 9423:  crestImage = R.drawable.premier_watford; break;
            case 9426:  crestImage = R.drawable.premier_west_bromwich; break;
            case 9427:  crestImage = R.drawable.premier_westham; break;
            case 10061: crestImage = R.drawable.ligue1_psg; break;
            case 10281: crestImage = R.drawable.bundesliga_leverkusen; break;
            case 10285: crestImage = R.drawable.bundesliga_bayern_munchen; break;
            case 10303: crestImage = R.drawable.bundesliga_borussia_dortmund; break;
            case 10307: crestImage = R.drawable.bundesliga_mc3b6nchengladbach; break;
            case 10329: crestImage = R.drawable.bundesliga_darmstadt_98; break;
            case 10347: crestImage = R.drawable.bundesliga_eintracht_frankfurt; break;
            case 10388: crestImage = R.drawable.bundesliga_mainz_05; break;
            case 10419: crestImage = R.drawable.bundesliga_hamburger_sv; break;
            case 10423: crestImage = R.drawable.bundesliga_hannover_96; break;
            case 10437: crestImage = R.drawable.bundesliga_hertha_berlin; break;
            case 10442: crestImage = R.drawable.bundesliga_hoffenheim; break;
            case 10453: crestImage = R.drawable.bundesliga_ingolstadt_04; break;
            case 10476: crestImage = R.drawable.bundesliga_koln; break;
            case 10576: crestImage = R.drawable.bundesliga_schalke_04; break;
            case 10646: crestImage = R.drawable.bundesliga_vfb_stuttgart; break;
            case 10653: crestImage = R.drawable.bundesliga_wolfsburg; break;
            case 10677: crestImage = R.drawable.bundesliga_werder_bremen; break;
            case 11811: crestImage = R.drawable.calcio_atalanta; break;
            case 11822: crestImage = R.drawable.calcio_bologna; break;
            case 11837: crestImage = R.drawable.calcio_carpi; break;
            case 11850: crestImage = R.drawable.calcio_chievo_verona; break;
            case 11867: crestImage = R.drawable.calcio_empoli_fc; break;
            case 11894: crestImage = R.drawable.calcio_fiorentina; break;
            case 11898: crestImage = R.drawable.calcio_frosinone; break;
            case 11903: crestImage = R.drawable.calcio_genoa; break;
            case 11914: crestImage = R.drawable.calcio_hellas_verona; break;
            case 11917: crestImage = R.drawable.calcio_inter_milan; break;
            case 11922: crestImage = R.drawable.calcio_juventus; break;
            case 11925: crestImage = R.drawable.calcio_lazio; break;
            case 11938: crestImage = R.drawable.calcio_milan; break;
            case 11947: crestImage = R.drawable.calcio_napoli; break;
            case 11958: crestImage = R.drawable.calcio_palermo; break;
            case 11998: crestImage = R.drawable.calcio_roma; break;
            case 12005: crestImage = R.drawable.calcio_sampdoria; break;
            case 12013: crestImage = R.drawable.calcio_us_sassuolo; break;
            case 12046: crestImage = R.drawable.calcio_torino; break;
            case 12051: crestImage = R.drawable.calcio_udinese; break;
            case 14267: crestImage = R.drawable.primeira_benfica; break;
            case 15679: crestImage = R.drawable.la_liga_athletic_club; break;
            case 15692: crestImage = R.drawable.la_liga_atletico_madrid; break;
            case 15702: crestImage = R.drawable.la_liga_barcelona; break;
            case 15934: crestImage = R.drawable.la_liga_celta; break;
            case 15999: crestImage = R.drawable.la_liga_deportivo; break;
            case 16006: crestImage = R.drawable.la_liga_eibar; break;
            case 16009: crestImage = R.drawable.la_liga_espanyol; break;
            case 16017: crestImage = R.drawable.la_liga_getafe; break;
            case 16025: crestImage = R.drawable.la_liga_granada; break;
            case 16040: crestImage = R.drawable.la_liga_las_palmas; break;
            case 16043: crestImage = R.drawable.la_liga_levante; break;
            case 16050: crestImage = R.drawable.la_liga_malaga; break;
            case 16098: crestImage = R.drawable.la_liga_rayo; break;
            case 16107: crestImage = R.drawable.la_liga_betis; break;
            case 16110: crestImage = R.drawable.la_liga_real_madrid; break;
            case 16117: crestImage = R.drawable.la_liga_real_sociedad; break;
            case 16175: crestImage = R.drawable.la_liga_sevilla; break;
            case 16180: crestImage = R.drawable.la_liga_sporting_gijon; break;
            case 16261: crestImage = R.drawable.la_liga_valencia; break;
            case 16270: crestImage = R.drawable.la_liga_villareal; break;
            // Any id without a case, including 0 and negatives, lands here; no break is needed
            // because this is the last branch.
            default:    crestImage = R.drawable.ic_generic_club;
        }

        // Single return point: every case above only assigns crestImage and breaks out of the
        // switch to reach this line.
        return crestImage;
    }
}
