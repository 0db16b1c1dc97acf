/*
 * Builds each sport's feed URLs from a ScheduledFeed key and compares them with the expected list.
 * Schedule-level URLs come from the current date: the year is today shifted back by a number of
 * months that differs by sport, computed through year. Per-game, per-race and per-tournament URLs
 * come from documents that a schedule, summary, leaderboard or pbp feed has just stored, so each
 * test first writes and parses those files. assertEquals compares whole lists in order, while
 * contains checks only one URL of several.
 */
package jalvozo.parsing;

import static jalvozo.TestHosts.API;
import static jalvozo.TestHosts.feed;
import static jalvozo.TestHosts.hoursAgo;
import static jalvozo.TestHosts.parse;
import static jalvozo.TestHosts.scheduled;
import static jalvozo.TestHosts.urls;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jalvozo.TestHosts;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The URLs each sport builds for its schedule feed and for one per-game or per-tournament feed. */
class SportFeedsTest {

	@BeforeAll
	static void hosts() throws Exception {
		TestHosts.start();
	}

	/**
	 * Returns the year of today shifted by the given number of months. For example, -7 from any
	 * month from January through July lands in the previous year, while from August it stays in
	 * the current year.
	 */
	private static int year(int monthsOffset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, monthsOffset);
		return c.get(Calendar.YEAR);
	}

	/** Stores a schedule feed that holds one game element per id, scheduled an hour ago. */
	private static void games(String sport, String feedName, String element, String... ids) throws Exception {
		// Each id becomes one element. Ids ending in closed get status closed, others get
		// inprogress, and each element holds pbp and summary links under /x/ followed by its id.
		String xml = "";
		for (String id : ids) {
			xml += String.format("<%s id=\"%s\" status=\"%s\" scheduled=\"%s\">%s</%s>", element, id, id.endsWith("closed") ? "closed" : "inprogress",
					hoursAgo(1), "<links><link rel=\"pbp\" href=\"/x/" + id + "/pbp.xml\"/><link rel=\"summary\" href=\"/x/" + id + "/summary.xml\"/></links>", element);
		}
		// The file path need not match the sport's real feed URL, because parse is handed this
		// path directly.
		feed(sport + "/schedule.xml", "<season id=\"" + sport + "-season\"><list>" + xml + "</list></season>");
		parse(sport, sport + "/schedule.xml", feedName);
	}

	@Test
	void nhl() throws Exception {
		// H2-closed is closed, so only H1 is expected to yield a boxscore.
		games("nhl", "schedule", "game", "H1", "H2-closed");
		NHL nhl = new NHL();

		// Three season types, PRE, REG and PST, appear in that order, all for the year seven
		// months back.
		assertEquals(Arrays.asList(API + "nhl-t3/games/" + year(-7) + "/PRE/schedule.xml?api_key=key-nhl", API + "nhl-t3/games/" + year(-7)
				+ "/REG/schedule.xml?api_key=key-nhl", API + "nhl-t3/games/" + year(-7) + "/PST/schedule.xml?api_key=key-nhl"),
				urls(nhl.getFeeds(scheduled("nhl", "schedule"))));
		assertEquals(Arrays.asList(API + "nhl-t3/games/H1/boxscore.xml?api_key=key-nhl"), urls(nhl.getFeeds(scheduled("nhl", "boxscores"))));
	}

	@Test
	void mlb() throws Exception {
		// MLB is initialized before its feeds are built, unlike the other sports in this class.
		new MLB().init();
		// The schedule is stored under the feed name MLB.SCHEDULE_REG rather than schedule.
		games("mlb", MLB.SCHEDULE_REG, "game", "M1", "M2-closed");
		MLB mlb = new MLB();

		assertEquals(Arrays.asList(API + "mlb-t3/games/" + year(-1) + "/REG/schedule.xml?api_key=key-mlb"),
				urls(mlb.getFeeds(scheduled("mlb", MLB.SCHEDULE_REG))));
		// the game's summary, then the schedule of its season type
		assertEquals(Arrays.asList(API + "mlb-t3/games/M1/summary.xml?api_key=key-mlb", API + "mlb-t3/games/" + year(-1) + "/REG/schedule.xml?api_key=key-mlb"),
				urls(mlb.getFeeds(scheduled("mlb", MLB.SUMMARY))));
		// one daily summary for today and each of the five days before it
		List<String> days = new ArrayList<String>();
		// i runs from 0 to 5, giving six days in yyyy/MM/dd form, today first.
		for (int i = 0; i < 6; i++) {
			days.add(API + "mlb-t3/games/" + LocalDate.now().minusDays(i).format(DateTimeFormatter.ofPattern("yyyy/MM/dd")) + "/summary.xml?api_key=key-mlb");
		}
		assertEquals(days, urls(mlb.getFeeds(scheduled("mlb", MLB.DAILY_SUMMARY))));
	}

	@Test
	void nfl() throws Exception {
		games("nfl", "schedule", "game", "F1");
		NFL nfl = new NFL();

		// Only one NFL schedule URL is checked, for the year five months back.
		assertTrue(urls(nfl.getFeeds(scheduled("nfl", NFL.SCHEDULE))).contains(API + "nfl-t3/" + year(-5) + "/REG/schedule.xml?api_key=key-nfl"));
		// The summary URL is the game's summary link href, /x/F1/summary.xml, appended to the
		// nfl-t3 base. The pbp link is not used for this feed.
		assertEquals(Arrays.asList(API + "nfl-t3/x/F1/summary.xml?api_key=key-nfl"), urls(nfl.getFeeds(scheduled("nfl", NFL.SUMMARY))));
		// a play without links, such as a timeout, has no summary to fetch
		feed("nfl/pbp.xml", "<game id=\"F1\"><quarter id=\"Q1\"><play id=\"PL1\"><links><link rel=\"summary\" href=\"/x/PL1/summary.xml\"/></links></play>"
				+ "<play id=\"PL2\"/></quarter></game>");
		// The play-by-play is stored under the feed name NFL.PBP before the play summaries are
		// built.
		parse("nfl", "nfl/pbp.xml", NFL.PBP);
		// PL1's summary href, appended to the nfl-t3 base, is the only URL.
		assertEquals(Arrays.asList(API + "nfl-t3/x/PL1/summary.xml?api_key=key-nfl"), urls(nfl.getFeeds(scheduled("nfl", NFL.PLAY_SUMMARY))));
	}

	@Test
	void ncaafb() throws Exception {
		games("ncaafb", "schedule", "game", "CF1");
		NCAAFB ncaafb = new NCAAFB();

		assertTrue(urls(ncaafb.getFeeds(scheduled("ncaafb", NCAAFB.SCHEDULE))).contains(API + "ncaafb-t3/" + year(-8) + "/REG/schedule.xml?api_key=key-ncaafb"));
		// The pbp URL follows the game's pbp link href, /x/CF1/pbp.xml.
		assertEquals(Arrays.asList(API + "ncaafb-t3/x/CF1/pbp.xml?api_key=key-ncaafb"), urls(ncaafb.getFeeds(scheduled("ncaafb", NCAAFB.PBP))));
	}

	@Test
	void collegeBasketball() throws Exception {
		games("ncaamb", "schedule", "game", "B1", "B2-closed");
		NCAAMB ncaamb = new NCAAMB();

		assertTrue(urls(ncaamb.getFeeds(scheduled("ncaamb", NCAAMB.SCHEDULE))).contains(API + "ncaamb-t3/games/" + year(-7) + "/REG/schedule.xml?api_key=key-ncaamb"));
		// Both B1 and the closed B2 get a boxscore, whereas NHL leaves its closed game out.
		assertEquals(Arrays.asList(API + "ncaamb-t3/games/B1/boxscore.xml?api_key=key-ncaamb", API + "ncaamb-t3/games/B2-closed/boxscore.xml?api_key=key-ncaamb"),
				urls(ncaamb.getFeeds(scheduled("ncaamb", NCAAMB.BOXSCORES))));
		// NCAAWB is built with NCAAMB's feed names but under its own sport key, path and API key.
		assertTrue(urls(new NCAAWB().getFeeds(scheduled("ncaawb", NCAAMB.SCHEDULE))).contains(API + "ncaawb-t3/games/" + year(-7) + "/REG/schedule.xml?api_key=key-ncaawb"));
	}

	@Test
	void pgaWithPlayoff() throws Exception {
		// TR1 started three days ago and ends tomorrow, so today falls inside it.
		feed("pga/schedule.xml", String.format("<season id=\"S1\"><tournament id=\"TR1\" start_date=\"%s\" end_date=\"%s\"/></season>",
				LocalDate.now().minusDays(3), LocalDate.now().plusDays(1)));
		parse("pga", "pga/schedule.xml", PGA.SCHEDULE);
		// The summary has round 4 closed.
		feed("pga/summary.xml", "<tournament id=\"TR1\"><rounds><round id=\"R4\" number=\"4\" status=\"closed\"/></rounds></tournament>");
		parse("pga", "pga/summary.xml", PGA.SUMMARY);
		// P1 has two playoff rounds, numbered 1 and 2.
		feed("pga/leaderboard.xml", "<tournament id=\"TR1\"><leaderboard><player id=\"P1\" position=\"1\"/><player id=\"P2\" position=\"2\"/>"
				+ "<playoff><player id=\"P1\" position=\"1\"><rounds><round number=\"1\"/><round number=\"2\"/></rounds></player></playoff></leaderboard></tournament>");
		parse("pga", "pga/leaderboard.xml", PGA.LEADERBOARD);
		PGA pga = new PGA();

		// Golf URLs use the golf-t3 base and the year two months back.
		String base = API + "golf-t3/teetimes/pga/" + year(-2) + "/tournaments/TR1/";
		assertEquals(Arrays.asList(API + "golf-t3/schedule/pga/" + year(-2) + "/tournaments/schedule.xml?api_key=key-pga"),
				urls(pga.getFeeds(scheduled("pga", PGA.SCHEDULE))));
		// One tee-times URL comes from closed round 4 in the summary, then one per playoff round
		// number from the leaderboard, 1 and 2.
		assertEquals(Arrays.asList(base + "rounds/4/teetimes.xml?api_key=key-pga", base + "playoff/1/teetimes.xml?api_key=key-pga",
				base + "playoff/2/teetimes.xml?api_key=key-pga"), urls(pga.getFeeds(scheduled("pga", PGA.TEETIMES))));
	}

	@Test
	void nascar() throws Exception {
		// RC1 is in progress from an hour ago.
		feed("nascar/schedule.xml", String.format("<series id=\"SC1\" alias=\"CUP\"><season id=\"S1\"><race id=\"RC1\" status=\"inprogress\" scheduled=\"%s\"/></season></series>", hoursAgo(1)));
		parse("nascar", "nascar/schedule.xml", NASCAR.SCHEDULE);
		NASCAR nascar = new NASCAR();

		assertTrue(urls(nascar.getFeeds(scheduled("nascar", NASCAR.SCHEDULE))).contains(API + "nascar-t3/sc/" + year(0) + "/races/schedule.xml?api_key=key-nascar"));
		// The live leaderboard of RC1 is read from the race's results.xml.
		assertEquals(Arrays.asList(API + "nascar-t3/sc/races/RC1/results.xml?api_key=key-nascar"), urls(nascar.getFeeds(scheduled("nascar", NASCAR.LIVE_LEADERBOARD))));
	}

	@Test
	void soccerRegions() throws Exception {
		// A wc schedule is stored before the soccer regions are checked.
		games("wc", "schedule", "match", "X1");

		assertEquals(Arrays.asList(API + "soccer-t3/eu/matches/schedule.xml?api_key=key-eu"), urls(new EU().getFeeds(scheduled("eu", EU.SCHEDULE))));
		// NA reads the US title's settings, so its key is key-us while its path uses na.
		assertEquals(Arrays.asList(API + "soccer-t3/na/matches/schedule.xml?api_key=key-us"), urls(new NA().getFeeds(scheduled("na", EU.SCHEDULE))));
		assertEquals(0, new EU().getFeeds(scheduled("eu", EU.DAILY_SUMMARY)).size());
		// WC reads its own settings and its own database
		List<String> days = new ArrayList<String>();
		// i is 0 and then -1, giving today and yesterday. The month is shifted up from Calendar's
		// 0-based count, and month and day are formatted without leading zeros.
		for (int i = 0; i > -2; i--) {
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DAY_OF_MONTH, i);
			days.add(String.format("%ssoccer-t3/wc/matches/%s/%s/%s/summary.xml?api_key=key-wc", API, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)));
		}
		assertEquals(days, urls(new WC().getFeeds(scheduled("wc", EU.DAILY_SUMMARY))));
	}

	@Test
	void mma() throws Exception {
		games("mma", "schedule", "event", "E1");
		MMA mma = new MMA();

		// MMA's schedule URL has no year in its path.
		assertEquals(Arrays.asList(API + "mma-t3/schedule.xml?api_key=key-mma"), urls(mma.getFeeds(scheduled("mma", MMA.SCHEDULE))));
		// E1's summary URL is built from the stored event id.
		assertEquals(Arrays.asList(API + "mma-t3/events/E1/summary.xml?api_key=key-mma"), urls(mma.getFeeds(scheduled("mma", MMA.SUMMARY))));
	}
}
