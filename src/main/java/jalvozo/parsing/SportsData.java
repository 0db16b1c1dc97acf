package jalvozo.parsing;

/**
 * The API base url and the keys of the per-sport settings used to
 * build the SportsData request urls.
 *
 */
public class SportsData
{

    public static final String API_BASE_URL = "http://api.sportsdatallc.org";

    public static final String SPORT = "sport";
    public static final String SEASON = "season";
    
    public static final String ACCESS_LEVEL_AND_API_VERSION = "access_level_and_api_version";
    public static final String API_KEY = "api_key";
    
    /**
     * The key string says "api_key" although it names the images level and version setting; config
     * files must use this exact string.
     */
    public static final String IMAGES_LEVEL_AND_API_VERSION = "images_level_and_api_key";
    public static final String IMAGES_API_KEY = "images_api_key";
    
    public static final String CONTENT_LEVEL_AND_API_VERSION = "content_level_and_api_version";
    public static final String CONTENT_API_KEY = "content_api_key";
    
    /**
     * Names the settings entry that holds the collection name for player image assets.
     */
    public static final String ASSET = "asset";
}
