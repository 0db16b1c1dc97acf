/*
 * Runs Parser's two historical timer tasks directly, each on a one-thread pool and a fresh Timer.
 * It checks what they print and what they store in the sport's MongoDB database. Feeds are written
 * as files that the proxy serves. For the data history, a schedule feed is parsed first so the
 * task has games to pick from. NCAAMB is initialized once, before any test runs.
 */
package jalvozo;

import static jalvozo.TestHosts.feed;
import static jalvozo.TestHosts.hoursAgo;
import static jalvozo.TestHosts.output;
import static jalvozo.TestHosts.parse;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;

import jalvozo.parsing.MongoData;
import jalvozo.parsing.NCAAMB;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The history modes as main schedules them: -hN <sport> and -contentN <sport>. */
class HistoryTest {

	@BeforeAll
	static void hosts() throws Exception {
		TestHosts.start();
		new NCAAMB().init();
	}

	@Test
	void historyFetchesTheFeedsOfTheGamesInTheWindow() throws Exception {
		// OLD lies 30 hours back and OUTSIDE lies 100 hours back. With the count of 2 passed
		// below, the test expects only OLD's feeds to be fetched, so only OLD gets boxscore and
		// pbp files.
		feed("ncaamb.xml", String.format("<league id=\"L\"><game id=\"OLD\" status=\"closed\" scheduled=\"%s\"/>"
				+ "<game id=\"OUTSIDE\" status=\"closed\" scheduled=\"%s\"/></league>", hoursAgo(30), hoursAgo(100)));
		parse("ncaamb", "ncaamb.xml", "schedule");
		feed("ncaamb-t3/games/OLD/boxscore.xml", "<game id=\"OLD\" status=\"closed\"/>");
		feed("ncaamb-t3/games/OLD/pbp.xml", "<game id=\"OLD\"><period id=\"P1\" number=\"1\"/></game>");

		ExecutorService executor = Executors.newFixedThreadPool(1);
		Timer timer = new Timer();
		// The task is an inner class and needs a Parser instance. Its run() is called on the test
		// thread rather than by the timer.
		String printed = output(() -> new Parser().new ParseHistoricalDataTimerTask("ncaamb", executor, timer, "test-key", 2).run());

		// The two feeds are OLD's boxscore and OLD's pbp.
		assertTrue(printed.contains("2 of 2 feeds parsed"), printed);
		// once all is parsed, the workers and the timer are released, so the process can exit
		assertTrue(executor.isShutdown());
		// A cancelled Timer rejects any new task with IllegalStateException, which is how the test
		// sees that the task cancelled it.
		assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() { public void run() {} }, 0));
		assertFalse(printed.contains("OUTSIDE/"));
		DB db = MongoData.dataDB("ncaamb");
		// The boxscore's game is stored under the feed name boxscores. The pbp's periods are
		// stored under pbp and point back to the game through game__id.
		assertEquals(1, db.getCollection("game").count(new BasicDBObject("parent_api__id", "boxscores").append("id", "OLD")));
		assertEquals(1, db.getCollection("period").count(new BasicDBObject("parent_api__id", "pbp").append("game__id", "OLD")));
	}

	@Test
	void historyOfASportWithoutScheduleFetchesNothing() throws Exception {
		// No mma schedule feed is written here, so the task is expected to report an error and
		// count no parsed feeds.
		String printed = output(() -> new Parser().new ParseHistoricalDataTimerTask("mma", Executors.newFixedThreadPool(1), new Timer(), "test-key", 2).run());

		assertTrue(printed.contains("Error - Could not parse historical feeds!"));
		assertFalse(printed.contains("feeds parsed"));
	}

	@Test
	void contentFetchesNewsAndInjuriesForEachDay() throws Exception {
		// Only the injury file exists. Each day's news URL therefore has no file behind it and is
		// expected to be logged as not yet created.
		feed("content-ncaamb-t2/news/injury", "<injuries><player id=\"IP1\" status=\"out\"/></injuries>");
		String[] days = new String[2];
		for (int i = 0; i < 2; i++) {
			// Days run from today backwards, formatted as MMddyyyy, the form the content URLs
			// carry in their date parameter.
			days[i] = LocalDate.now().minusDays(i).format(DateTimeFormatter.ofPattern("MMddyyyy"));
		}

		// A count of 1 still covers two days, today and yesterday, as the days array above
		// expects.
		String printed = output(() -> new Parser().new ParseHistoricalContentTimerTask("ncaamb", Executors.newFixedThreadPool(1), new Timer(), "test-key", 1).run());

		String content = TestHosts.API + "content-ncaamb-t2/news";
		for (String day : days) {
			// Content URLs carry the account's content key, ckey in TestHosts.settings, not the
			// key passed to the task.
			assertTrue(printed.contains("valid uncreated feed - cant parse yet. " + content + "?date=" + day + "&api_key=ckey"));
		}
		// The proxy ignores the query, so both days get the same injury file. Because the root
		// element has no id, each day is stored as its own document whose id is its request URL.
		assertEquals(new HashSet<Object>(Arrays.asList(content + "/injury?date=" + days[0] + "&api_key=ckey", content + "/injury?date=" + days[1] + "&api_key=ckey")),
				new HashSet<Object>(MongoData.dataDB("ncaamb").getCollection("injuries").distinct("id")));
	}
}
