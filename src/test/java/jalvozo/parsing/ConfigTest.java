/*
 * Loads settings answers into Config and checks what it exposes: the per-sport map, the MongoDB
 * and speed values, and the trial rules. After each test the default answer from TestHosts.start
 * is loaded again, because Config is shared by every test in the JVM.
 */
package jalvozo.parsing;

import static jalvozo.TestHosts.load;
import static jalvozo.TestHosts.settings;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jalvozo.TestHosts;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ConfigTest {

	@BeforeAll
	static void hosts() throws Exception {
		TestHosts.start();
	}

	@AfterEach
	void restore() throws Exception {
		load(settings("", 0, "img"));
	}

	@Test
	void successAnswerIsCachedAndReadBack() throws Exception {
		load(settings("", 0, "img", "MMA"));

		assertFalse(Config.settings().containsKey("mma"));
		// There are thirteen titles, minus the disabled MMA.
		assertEquals(12, Config.settings().size());
		// The US title's settings are stored under the key na.
		assertEquals("key-us", Config.settings().get("na").get("api_key"));
		// Level t and version 3 are joined as t3. The images entry joins image level t and image
		// version 1 as t1.
		assertEquals("t3", Config.settings().get("nba").get("access_level_and_api_version"));
		assertEquals("t1", Config.settings().get("nba").get("images_level_and_api_key"));
		assertEquals("127.0.0.1", Config.MONGO_HOST_NAME);
		assertEquals(TestHosts.mongoPort, Config.MONGO_PORT);
		assertEquals(60, Config.API_SPEED_SECONDS);
	}

	@Test
	void otherAnswersLeaveTheCacheAsItWas() throws Exception {
		// The answer disables NBA and points mongo_port at 1. If any of these answers took effect,
		// it would show in the two checks below.
		String answer = settings("", 0, "img", "NBA").replace("\"mongo_port\":\"" + TestHosts.mongoPort, "\"mongo_port\":\"1");
		// The three cases are a fail status, an unknown status, and no status at all.
		for (String status : new String[] { "\"status\":\"fail\",", "\"status\":\"maybe\",", "" }) {
			load(answer.replace("\"status\":\"success\",", status));

			assertEquals(TestHosts.mongoPort, Config.MONGO_PORT);
			assertTrue(Config.settings().containsKey("nba"));
		}
	}

	@Test
	void trialExpiryRules() throws Exception {
		long now = System.currentTimeMillis() / 1000;
		// Expiry is in seconds since the epoch, so an hour in the past makes the trial account
		// expired.
		load(settings("trial", now - 3600, "img"));
		assertTrue(Config.getInstance().trialAccountExpired());

		load(settings("trial", now + 3600, "img"));
		assertTrue(Config.getInstance().isTrial());
		assertFalse(Config.getInstance().trialAccountExpired());

		// Without the trial account name, a past expiry does not count as an expired trial.
		load(settings("", now - 3600, "img"));
		assertFalse(Config.getInstance().isTrial());
		assertFalse(Config.getInstance().trialAccountExpired());
	}
}
