/*
 * Simulates rounds of the real-time loop. Each round asks a new Scheduler for the feeds that are
 * due, runs a Worker on each in turn on the test thread, and collects their URLs. The test stores
 * NBA hierarchy and schedule files and initializes NBA's schedule entries. It then checks two
 * things: the first round fetches the league-level feeds, and the second round, once games and
 * teams are stored, yields per-game and per-team feeds.
 */
package jalvozo;

import static jalvozo.TestHosts.feed;
import static jalvozo.TestHosts.hoursAgo;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mongodb.BasicDBObject;

import jalvozo.parsing.Feed;
import jalvozo.parsing.MongoData;
import jalvozo.parsing.NBA;
import jalvozo.parsing.Scheduler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Parsing rounds as main's loop runs them: due feeds from the Scheduler, each through a Worker. */
class RealTimeTest {
	/**
	 * This is the base of every NBA feed URL that the rounds are expected to build.
	 */
	private static final String NBA_API = TestHosts.API + "nba-t3/";

	@BeforeAll
	static void hosts() throws Exception {
		TestHosts.start();
	}

	/**
	 * Each call() returns before the next Worker starts, so the database holds every feed of the
	 * round once the method returns.
	 */
	private static List<String> round() throws Exception {
		List<String> urls = new ArrayList<String>();
		for (Feed feed : new Scheduler().getFeedsToParse()) {
			new Worker(feed, "test-key").call();
			urls.add(feed.getUrl());
		}
		return urls;
	}

	@Test
	void roundsStoreFeedsAndThenYieldTheirGamesAndTeams() throws Exception {
		Calendar season = Calendar.getInstance();
		// Going seven months back gives the year that the season's schedule URL is built with.
		season.add(Calendar.MONTH, -7);
		String schedule = String.format("games/%s/REG/schedule.xml", season.get(Calendar.YEAR));
		feed("nba-t3/league/hierarchy.xml", "<league id=\"NBA\"><team id=\"T1\" name=\"A\"/><team id=\"T2\" name=\"B\"/></league>");
		// G1 is in progress from an hour ago, G2 closed two hours ago, and G3 is scheduled from 20
		// hours ago. Only G1 is expected to yield per-game feeds in the second round.
		feed("nba-t3/" + schedule, String.format("<league id=\"NBA\"><games><game id=\"G1\" status=\"inprogress\" scheduled=\"%s\"/>"
				+ "<game id=\"G2\" status=\"closed\" scheduled=\"%s\"/><game id=\"G3\" status=\"scheduled\" scheduled=\"%s\"/></games></league>",
				hoursAgo(1), hoursAgo(2), hoursAgo(20)));
		new NBA().init();

		List<String> first = new ArrayList<String>();
		String log = TestHosts.output(() -> first.addAll(round()));

		assertTrue(first.contains(NBA_API + schedule + "?api_key=key-nba"));
		// No PRE schedule file is written, so its fetch is logged as not yet created instead of
		// stopping the round.
		assertTrue(log.contains("valid uncreated feed - cant parse yet. " + NBA_API + schedule.replace("REG", "PRE")));
		assertEquals(2, MongoData.dataDB("nba").getCollection("team").count(new BasicDBObject("parent_api__id", "hierarchy")));
		assertEquals(3, MongoData.dataDB("nba").getCollection("game").count(new BasicDBObject("parent_api__id", "schedule")));
		String nextParse = (String) MongoData.schedule().findOne(new BasicDBObject("sport", "nba").append("name", "schedule")).get("next_parse");
		// After parsing, the schedule entry's next_parse must be at least 28000 seconds past now.
		// ISO strings of one format sort as the moments they hold, so compareTo can order them.
		assertTrue(nextParse.compareTo(Scheduler.isoDate(new Date(System.currentTimeMillis() + 28000 * 1000L))) >= 0);

		List<String> second = round();

		// The schedule entry is no longer due, so the second round must not fetch it again.
		assertFalse(second.contains(NBA_API + schedule + "?api_key=key-nba"));
		assertTrue(second.contains(NBA_API + "games/G1/boxscore.xml?api_key=key-nba"));
		assertTrue(second.contains(NBA_API + "games/G1/summary.xml?api_key=key-nba"));
		assertTrue(second.contains(NBA_API + "games/G1/pbp.xml?api_key=key-nba"));
		assertTrue(second.contains(NBA_API + "teams/T2/profile.xml?api_key=key-nba"));
		// G2 is closed and G3 is only scheduled, so neither id may appear in any URL of the round.
		for (String url : second) {
			assertFalse(url.contains("G2") || url.contains("G3"), url);
		}
	}
}
