/*
 * Collects fixed request urls and two helpers that read either a local file or a remote resource
 * into a byte array, while main parses one content feed. main loads the configuration before
 * building the parser, then logs the start time, the url and the milliseconds elapsed between two
 * Date readings.
 */
package jalvozo.parsing;

import jalvozo.error.DDError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;

/**
 * A class for testing whatever needs to be tested... This is a static 
 * type class that doesn't instantiate.
 *
 */
public class Tester
{

    public static final String NBA_GAME_SUMMARY_1 = SportsData.API_BASE_URL + "/nba-t3/games/61f6a13b-db84-439b-9947-1a92b2b6e1e5/summary.xml?" 
            + SportsData.API_KEY + "=XXX";

    public static final String REG_SCHEDULE = SportsData.API_BASE_URL + "/nba-t3/games/2013/REG/schedule.xml?" + SportsData.API_KEY + "=XXX";
    
    public static final String BASE_IMAGES_NBA = SportsData.API_BASE_URL + "/nba-images-t1/manifests/headshot/all_assets.xml?" + SportsData.API_KEY + "=XXX";
    
    public static final String LOCAL_IMAGES = "C:/Temp/bear.bmp";
    
    public static final String CD_IMAGE = "http://assets.example/wp-content/themes/sitewp/assets/img/logo.png";
    
    public static final String IMAGE_OUTPUT_DIR = "/Users/someuser/Desktop/";
    
    /**
     * Load a file into memory as a byte array.
     * 
     * @param filePath
     * @return
     * @throws Exception
     */
    public static byte[] LoadImage(String filePath) throws Exception
    {   File file = new File ( filePath );
        int size = ( int ) file.length();
        byte buff[] = new byte[size];
        FileInputStream in = new FileInputStream(file);
        in.read(buff);
        in.close();
        return buff;
    }
    
    /**
     * Read the resource at the given url into a byte array.
     * 
     * @param urlStr
     * @return
     * @throws IOException
     */
   public static byte[] getImageFromUrl(String urlStr) throws IOException
   { 
       URL url = new URL(urlStr);
        InputStream is = url.openStream ();
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Reads in 1024-byte chunks and writes only the n bytes each read returned, since the last
        // chunk is usually shorter; read returns -1 at end of stream, which ends the loop.
        byte[] b = new byte[1024];
        int n = 0;
        try {
            while (-1!=(n=is.read(b))) {
               os.write(b, 0, n);
            }
        } finally {
            // Closing in finally releases the url stream even when a read throws; the in-memory
            // output buffer needs no closing.
            is.close();
        }
        return os.toByteArray();
     }

public static void main( String[] args ) throws Exception
{
    String sport = "ncaamb";
    String parentApi = "contenttest";
    String url = SportsData.API_BASE_URL + "/content-ncaamb-t2/news/injury?" + SportsData.API_KEY + "=YOUR_API_KEY&date=02022015";
    // Loads the configuration first, the same call the Sport constructor makes before it reads
    // per-sport settings.
    Config.getInstance();
    Date start = new Date();
    DDError.out(String.format("[%s] parsing: %s", start, url));
    new DDParser(sport, url, parentApi);
    Date end = new Date();
    // Elapsed time is the difference of the two Date millisecond values, for example 1500 ms when
    // parsing took one and a half seconds.
    DDError.out(String.format("[%s] ... %s : done parsing in (%s ms)!", end, url, end.getTime() - start.getTime()));
}

}
