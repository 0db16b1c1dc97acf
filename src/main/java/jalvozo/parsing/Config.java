/*
 * Loads the program's startup settings from a Base64 string kept in the user Java Preferences node
 * for this package, parses the JSON with Gson, and publishes the results in static fields.
 * getInstance builds the singleton once and runs init. init reads the stored text through
 * getSettings and wraps it in a Settings object, which holds one ExtraSettings and one
 * JalvoZoSettings per array entry. It then copies the Mongo connection values, account type, speed
 * and expiry flag into statics and builds one SETTINGS table per enabled entry.
 * updateCachedSettings is the write path: it stores a successful response for a later init to
 * read.
 */
package jalvozo.parsing;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import jalvozo.Parser;
import jalvozo.error.DDError;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Startup configuration settings file
 */
public class Config {
	/**
	 * All valid sport codes
	 */
	public static enum Sport {
		NBA, MLB, NHL, NFL, PGA, NCAAMB, NCAAFB, NASCAR, EU, NA, WC, MMA, NCAAWB
	}
	
	public static final String DEFAULT_ENCODING = "UTF-8";
		
	/**
	 * The basic encoder emits no line breaks, and the MIME decoder tolerates line separators in
	 * stored text.
	 */
	static Base64.Encoder enc = Base64.getEncoder();
	static Base64.Decoder dec = Base64.getMimeDecoder();
	
	static String PREF_KEY = "settings";
	public static String ACCOUNT_TYPE = "";
	/**
	 * Holds 999 until init overwrites it with api_speed_seconds; realTimeScalingParameter returns
	 * it.
	 */
	public static Integer API_SPEED_SECONDS = 999;
	private static boolean ACCOUNT_EXPIRED = false; //only set to true for expired trial accounts
	
	public static final String SETTINGS_FILE_NAME = "datadenconfig.conf";
	
	/**************************************
	 * Global Settings
	 **************************************/
	public static HashMap< String, HashMap<String, String> > SETTINGS = null;
	public static final boolean SHOULD_AUTH = true;

	/**************************************
	 * MONGO DB SETTINGS
	 **************************************/
	public static String MONGO_HOST_NAME = null; // MongoDB server to populate
	public static int MONGO_PORT = 0;
	public static String MONGO_USER = null;
	public static String MONGO_PASS = null;
	
	public static final String MONGO_DB_SPORTSDATA = "jalvozo";
	public static final String MONGO_DB_CONFIG = "config";
	public static final String MONGO_COLL_SETTINGS = "settings";
	public static final String MONGO_COLL_SCHEDULE = "schedule";
	
	public static final String MONGO_DB_IMAGES = "image";
	public static final String MONGO_COLL_IMAGE_ASSETS = "asset";
	
	private Config(){}
	
	private static Config instance = null;
	
	/**
	 * Get singleton instance of this class
	 * @return
	 */
	public static Config getInstance(){
		// Only the first call runs init; a FileNotFoundException is logged and the instance is
		// still returned, with the statics left at their defaults.
		if( instance == null ){
			instance = new Config();
			try {
				instance.init();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				DDError.out("Could not init settings!");
			}
		}
		return instance;
	}
	
	/**
	 * Return all cached settings retrieved from our API and cached on disk
	 * @return
	 */
	public static HashMap<String, HashMap<String, String>> settings(){
		return SETTINGS;
	}	
	
	public static int realTimeScalingParameter(){
		return API_SPEED_SECONDS;
	}
	
	/**
	 * Inner non-static class, so it needs an enclosing Config; updateCachedSettings obtains one
	 * through getInstance.
	 */
	public class Settings {
		public static final String DATA_DEN_SETTINGS = "data_den_settings";
		public static final String EXTRA_SETTINGS = "extra_settings";
		public static final String LICENSE_KEY = "license_key";
		
		public static final String ACCOUNT = "account";
		public static final String ACCOUNT_TYPE_ACTIVE = "";
		public static final String ACCOUNT_TYPE_TRIAL = "trial";
		
		public static final String EXPIRES_TS = "expires";
		
		private String creationJsonStr = null;
		private ArrayList<JalvoZoSettings> sports = null;
		private ExtraSettings extraSettings = null;
		private String accountType = null; //either "" (most common, i.e. active account), or "trial"
		private long expiresTs = 0L; //unix timestamp of when cloud api key will expire
		
		/**
		 * account and expires are optional, but extra_settings and data_den_settings are required,
		 * since a missing one makes get return null and the chained call throws.
		 */
		public Settings( String jsonStr ){
			JsonParser parser = new JsonParser();
			JsonObject jsonObj = parser.parse(jsonStr).getAsJsonObject();
		
			JsonElement elem = jsonObj.get(Config.Settings.ACCOUNT );
			if( elem == null ){
				DDError.out("could not determine the type of account. defaulting to standard account...");
				this.accountType = Config.Settings.ACCOUNT_TYPE_ACTIVE;
			} else {
				// toString yields JSON text, so the quotes are stripped, e.g. "trial" becomes
				// trial.
				this.accountType = elem.toString().replace("\"", "");
			}
			
			elem = jsonObj.get(Config.Settings.EXPIRES_TS);
			if( elem != null ){
				// Works for a JSON number or a quoted digit string; without the key expiresTs
				// stays 0.
				expiresTs = Long.parseLong( elem.toString().replace("\"", "") );
			}
			
			this.extraSettings = new ExtraSettings( jsonObj.get(Config.Settings.EXTRA_SETTINGS).getAsJsonObject() );
			this.sports = new ArrayList<JalvoZoSettings>();
			JsonArray jsonArr = jsonObj.get( Config.Settings.DATA_DEN_SETTINGS ).getAsJsonArray();
			for( int i = 0 ; i < jsonArr.size() ; i++ ){
				sports.add( new JalvoZoSettings( jsonArr.get(i).getAsJsonObject() ) );
			}
			this.creationJsonStr = jsonStr;
		}
		
		/**
		 * Return the timestamp this account expires. Only valid for trial accounts.
		 * @return
		 */
		public long expiresTimestamp(){ return this.expiresTs; }
		
		/**
		 * Return true if account type is trial and expire time has passed. 
		 * @return True if account type is trial and expire time has passed.
		 */
		public boolean trialAccountExpired(){
			// expiresTs is in seconds and Date takes milliseconds, so expires 1700 becomes
			// 1,700,000 ms. Non-trial accounts never count as expired.
			if( accountType.equals(Config.Settings.ACCOUNT_TYPE_TRIAL) && (new Date().getTime() > (new Date(expiresTs*1000)).getTime())){
				return true;
			}
			return false;
		}
		
		public ExtraSettings getExtraSettings(){
			return this.extraSettings;
		}
		
		public ArrayList<JalvoZoSettings> getJalvoZoSettings(){
			return this.sports;
		}
		
		public String getAccountType(){
			return this.accountType;
		}
		
		public Integer getApiSpeedSeconds(){
			return extraSettings.getApiSpeedSeconds();
		}
	}
	
	public class JsonHelper {
		protected JsonObject jsonObj = null;
		
		public JsonHelper(JsonObject jsonObj ){
			this.jsonObj = jsonObj;
		}
		
		public String getStringVal( String key ){
			// Strips every double quote from the JSON text, so a string "abc" gives abc and a
			// number 5 gives 5. A missing key makes get return null and this call throws
			// NullPointerException.
			return this.jsonObj.get(key).toString().replace("\"", "");
		}
	}
	
	public class JalvoZoSettings extends JsonHelper {
		public static final String TITLE = "title", 
		API_KEY="api_key", ACCESS_LEVEL="api_level", API_VERSION="api_version",
		IMAGE_KEY="image_key", IMAGE_LEVEL="image_level", IMAGE_VERSION="image_version",
		CONTENT_KEY="content_key", CONTENT_LEVEL="content_level", CONTENT_VERSION="content_version",
		ENABLED="enabled";
		
		public JalvoZoSettings( JsonObject jsonObject ){
			super(jsonObject);
		}
		
		/**
		 * Keeps the text after the last hyphen and lowercases it, mapping us to na. For example,
		 * abc-US splits to [abc, US], gives us and returns na, while NBA with no hyphen returns
		 * nba.
		 */
		public String getTitle(){
			String sportName = this.getStringVal( JalvoZoSettings.TITLE );
			String[] arr = sportName.split("-");
			String finalName = "";
			if( arr.length > 1 ){
				finalName = arr[arr.length - 1];
			} else {
				finalName = sportName;
			}
			finalName = finalName.toLowerCase();
			if( finalName.equals("us")){
				finalName = "na";
			}
			return finalName;
		}
		
		public String getApiKey(){
			return this.getStringVal( JalvoZoSettings.API_KEY );
		}
		public String getAccessLevel(){ 
			return this.getStringVal( JalvoZoSettings.ACCESS_LEVEL );
		}
		public String getApiVersion(){
			return this.getStringVal( JalvoZoSettings.API_VERSION );
		}
		
		public String getImageKey(){
			return this.getStringVal( JalvoZoSettings.IMAGE_KEY );
		}
		public String getImageLevel(){
			return this.getStringVal( JalvoZoSettings.IMAGE_LEVEL );
		}
		public String getImageVersion(){
			return this.getStringVal( JalvoZoSettings.IMAGE_VERSION );
		}
		
		public String getContentKey(){
			return this.getStringVal( JalvoZoSettings.CONTENT_KEY );
		}
		public String getContentLevel(){
			return this.getStringVal( JalvoZoSettings.CONTENT_LEVEL );
		}
		public String getContentVersion(){
			return this.getStringVal( JalvoZoSettings.CONTENT_VERSION );
		}
		
		public boolean enabled(){
			String enabledStr = this.getStringVal(JalvoZoSettings.ENABLED);
			// Only the exact text 1 enables an entry; true or 0 do not.
			return enabledStr.equals( "1" );
		}
	}
	
	public class ExtraSettings extends JsonHelper {
		public static final String URL = "url", MONGO_HOST = "mongo_host", MONGO_PORT="mongo_port",
		MONGO_USERNAME = "mongo_username", MONGO_PASSWORD= "mongo_password",
		API_SPEED_SECONDS="api_speed_seconds";
		
		public ExtraSettings( JsonObject jsonObject ){
			super(jsonObject);
			
			// Logging here reads mongo_username, mongo_host and mongo_port, so all three keys must
			// be present or construction throws.
			DDError.out(String.format("mongo user: %s host: %s port: %s", this.getMongoUser(), this.getMongoHost(), this.getMongoPort() ) );
		}
		
		public String getUrl(){
			return this.getStringVal(ExtraSettings.URL);
		}
		public String getMongoHost(){
			return this.getStringVal(ExtraSettings.MONGO_HOST);
		}
		public String getMongoPort(){
			return this.getStringVal(ExtraSettings.MONGO_PORT);
		}
		public String getMongoUser(){
			return this.getStringVal(ExtraSettings.MONGO_USERNAME);
		}
		public String getMongoPass(){
			return this.getStringVal(ExtraSettings.MONGO_PASSWORD);
		}
		public Integer getApiSpeedSeconds(){
			// Unlike getStringVal, quotes are not stripped, so the value must be a JSON number
			// such as 30; a quoted "30" throws NumberFormatException.
			return new Integer( jsonObj.get( ExtraSettings.API_SPEED_SECONDS ).toString() );
		}
	}
	
	/**
	 * Must run before the static Mongo, account and SETTINGS fields are read; getInstance calls it
	 * once.
	 */
	public void init() throws FileNotFoundException {
		String cachedJsonStr = getSettings();
		Config.Settings s = new Config.Settings( cachedJsonStr );
		
		MONGO_HOST_NAME = s.getExtraSettings().getMongoHost(); // MongoDB server to populate
		// The port is read as text and must parse as an int.
		MONGO_PORT = Integer.parseInt( s.getExtraSettings().getMongoPort() );
		MONGO_USER = s.getExtraSettings().getMongoUser();
		MONGO_PASS = s.getExtraSettings().getMongoPass();
		ACCOUNT_TYPE = s.getAccountType();
		API_SPEED_SECONDS = s.getApiSpeedSeconds();
		// Evaluated once here; later calls to trialAccountExpired return this snapshot, not the
		// current time.
		ACCOUNT_EXPIRED = s.trialAccountExpired();
		
		SETTINGS = new HashMap< String, HashMap<String, String> >();
		HashMap<String, String> table = null;
		ArrayList<JalvoZoSettings> allSports = s.getJalvoZoSettings();
		for( JalvoZoSettings dds : allSports ){
			if( ! dds.enabled() ){
				continue; //skip disabled sports
			}
			table = new HashMap<String,String>();
			
			// Level and version are joined with no separator, e.g. level t and version 3 give t3.
			String accessLevelAndVersion = new StringBuilder().append(dds.getAccessLevel()).append(dds.getApiVersion()).toString();
			String imageLevelAndVersion = new StringBuilder().append(dds.getImageLevel()).append(dds.getImageVersion()).toString();
			String contentLevelAndVersion = new StringBuilder().append(dds.getContentLevel()).append(dds.getContentVersion()).toString();
			
			table.put("access_level_and_api_version", accessLevelAndVersion );			
			table.put("api_key", dds.getApiKey() );
			
			table.put("images_level_and_api_key", imageLevelAndVersion );
			table.put("images_api_key", dds.getImageKey());
			
			table.put("content_level_and_api_version", contentLevelAndVersion );
			table.put("content_api_key", dds.getContentKey() );
			
			table.put("asset", "asset");
			
			// Entries whose titles normalise to the same key overwrite earlier ones, so the last
			// one wins.
			SETTINGS.put( dds.getTitle(), table );
		}
	}
	
	public static void updateCachedSettings( String cloudJsonResponse ){
		// On null or empty input, only an error is logged and the stored settings stay unchanged.
		if( cloudJsonResponse == null || cloudJsonResponse.equals("") ){
			DDError.out("Could not pull JalvoZo configuration from cloud!");
		} else {
			//Json is accessed from cloud
			//parse out keys and update configuration
			JsonParser parser = new JsonParser();
			JsonObject jsonObj = parser.parse(cloudJsonResponse).getAsJsonObject();
			JsonElement elem = jsonObj.get("status");
			if( elem == null ){
				DDError.out("Bad API response - No STATUS in json response from cloud.");
				return;
			}
			String status = elem.toString().replace("\"", "");
			// Only status success reaches the store. Both fail and any other status leave the
			// preferences untouched.
			if( status.equals("fail")){
				DDError.out("Status(fail) in get-config");
			} else 	if( ! status.equals("success")){
				DDError.out(String.format("Not modifying config -- /get-config json has unknown status[%s]",status));
			} else {
				//status should now equal 'success'
				Settings s = null;
				// Persists the raw response before parsing it. The static fields are not refreshed
				// here and change only when init runs again.
				updateSettings( cloudJsonResponse );
				s = Config.getInstance().new Settings(cloudJsonResponse);
			}
		}
	}
	/**
	 * Returns null only if UTF-8 were unsupported, but every Java platform provides it.
	 */
	public static String base64encode(String text) {
		try {
			String rez = enc.encodeToString(text.getBytes("UTF-8"));
			// Strips any line breaks, so the value is stored as a single line.
			rez = rez.replaceAll("\n", "");
			return rez;
		}
		catch (UnsupportedEncodingException uee) {}
		return null;
	}

	public static String base64decode(String text){
		try {
			// Malformed Base64 makes the decoder throw IllegalArgumentException, which is not an
			// IOException and so passes through.
			String rez = new String(dec.decode(text), "UTF-8");
			return rez;
		}
		catch(IOException ioe) {}
		return null;
	}
	
	private static void updateSettings( String newSettings ) {
		String encoded = base64encode(newSettings);
		
		// Writer and reader use the node for Config's package and the same PREF_KEY, so the two
		// must stay in step.
		Preferences root = Preferences.userNodeForPackage(Config.class);
		root.put(PREF_KEY, encoded);
		
		try {
			if( Parser.GLOBAL_DEBUG ){
				// In debug mode this prints the whole node to standard output, including the
				// encoded settings.
				root.exportSubtree( System.out );
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
	}
	
	private static String getSettings(){
		Preferences root = Preferences.userNodeForPackage(Config.class);
		// When nothing is stored, the default empty string goes on to the decoder.
		String val = root.get(PREF_KEY, "");
		String decoded = base64decode(val);
		return decoded;
	}

	/**
	 * Only reports whether the settings file exists as a regular file in the working directory. It
	 * does not read the file.
	 */
	public static void main(String args[]) {
		File f = new File(SETTINGS_FILE_NAME);
		//Check if the specified file 
		//exists or not
		if (f.exists() && !f.isDirectory()) { 
			System.out.println(String.format("%s exists!", SETTINGS_FILE_NAME));
			System.out.println("full filepath: " + f.getPath() + "   --  " + f.getAbsolutePath() );
		}
		else {
			System.out.println(String.format("File(%s) does not exist", SETTINGS_FILE_NAME));
		}
	}

	/**
	 * Return true if account has expired
	 * @return True if trial account has expired
	 */
	public boolean trialAccountExpired() {
		// Returns the value init computed, or false if init has not run.
		return this.ACCOUNT_EXPIRED;
	}

	/**
	 * Return true if account is a trial account
	 * @return True if account is trial type
	 */
	public boolean isTrial() {
		// ACCOUNT_TYPE is empty until init runs, so this returns false before then.
		return this.ACCOUNT_TYPE.equals( Config.Settings.ACCOUNT_TYPE_TRIAL);
	}
}
