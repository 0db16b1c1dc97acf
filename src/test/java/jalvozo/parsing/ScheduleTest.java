/*
 * Checks the schedule collection that sports' init writes and Scheduler reads. There should be one
 * entry per feed, each due now, and entries are cleared for sports dropped from the settings.
 */
package jalvozo.parsing;

import static jalvozo.TestHosts.load;
import static jalvozo.TestHosts.settings;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import jalvozo.TestHosts;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ScheduleTest {

	@BeforeAll
	static void hosts() throws Exception {
		TestHosts.start();
	}

	private static List<DBObject> entries(String sport) {
		return MongoData.schedule().find(new BasicDBObject(ScheduledFeed.SPORT, sport)).toArray();
	}

	@Test
	void initWritesOneDueEntryPerFeed() throws Exception {
		new NBA().init();
		// A second init must not add entries, so the count below still equals the number of feeds.
		new NBA().init();

		List<DBObject> nba = entries("nba");
		assertEquals(NBA.FEEDS.size(), nba.size());
		String now = Scheduler.isoDate(new Date());
		for (DBObject entry : nba) {
			assertEquals(NBA.FEEDS.get(entry.get("name")), entry.get("interval_sec"));
			// A fresh entry is due, meaning its next_parse is not after now.
			assertTrue(entry.get("next_parse").toString().compareTo(now) <= 0);
		}
		// Every entry is due, so the Scheduler returns all of them.
		assertEquals(nba.size(), new Scheduler().getScheduledFeeds(new Date()).size());

		// an account without an images key gets no images feed
		load(settings("", 0, ""));
		new NHL().init();
		// The count is compared with NBA.FEEDS, the same table used for the NBA check above.
		assertEquals(NBA.FEEDS.size(), entries("nhl").size());
		for (DBObject entry : entries("nhl")) {
			assertFalse(entry.get("name").equals(NBA.IMAGES));
		}
	}

	@Test
	void entriesOfSportsNoLongerEnabledAreCleared() throws Exception {
		new MMA().init();
		new NCAAWB().init();
		load(settings("", 0, "img", "MMA"));

		// The enabled sport keys are passed as excludes. Entries of sports outside this list are
		// removed, as mma's are below.
		ScheduledFeed.clearScheduleWithExcludes(new ArrayList<String>(Config.settings().keySet()));

		assertEquals(0, entries("mma").size());
		// NCAAWB's entries number as many as NCAAMB.FEEDS_NCAAWB.
		assertEquals(NCAAMB.FEEDS_NCAAWB.size(), entries("ncaawb").size());
	}
}
