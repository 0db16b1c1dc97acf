/*
 * Stores an NBA headshot manifest and the image files it links, then parses the images feed. It
 * runs updateImages twice: the first run stores the three images in the database, and the second
 * finds none left to download.
 */
package jalvozo.parsing;

import static jalvozo.TestHosts.feed;
import static jalvozo.TestHosts.output;
import static jalvozo.TestHosts.scheduled;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jalvozo.TestHosts;
import jalvozo.image.Image;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ImagesTest {
	/**
	 * These are two sizes for P1 and one for P2, three images in all.
	 */
	private static final String[] HREFS = { "/headshot/P1/100.jpg", "/headshot/P1/200.jpg", "/headshot/P2/100.jpg" };

	@BeforeAll
	static void hosts() throws Exception {
		TestHosts.start();
	}

	@Test
	void imagesOfTheManifestAreStoredOnce() throws Exception {
		feed("nba-images-t1/usat/players/headshots/manifests/all_assets.xml", String.format("<assetlist>"
				+ "<asset id=\"A1\" player_id=\"P1\"><links><link width=\"100\" href=\"%s\"/><link width=\"200\" href=\"%s\"/></links></asset>"
				+ "<asset id=\"A2\" player_id=\"P2\"><links><link width=\"100\" href=\"%s\"/></links></asset></assetlist>", (Object[]) HREFS));
		for (String href : HREFS) {
			// Each image file's body is built from its own href, so each stored image can be told
			// apart from the others.
			feed("nba-images-t1/usat" + href, "image " + href);
		}
		// The images feed is parsed here so the manifest's links are in the database before
		// updateImages runs.
		for (Feed f : new NBA().getFeeds(scheduled("nba", NBA.IMAGES))) {
			new DDParser(f.getSport(), f.getUrl(), f.getName());
		}

		new NBA().updateImages();

		for (String href : HREFS) {
			assertArrayEquals(("image " + href).getBytes(StandardCharsets.UTF_8), new Image(MongoData.dataDB("nba"), href).bytes());
		}
		String again = output(() -> new NBA().updateImages());
		assertTrue(again.contains("3 of 3 images have been downloaded"));
		assertTrue(again.contains("0 images need to be downloaded!"));
	}
}
