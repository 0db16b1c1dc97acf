/*
 * Prints log lines, sends tracking messages and fetches parser settings over HTTPS.
 * getParserSettingsJSON and track build URL-encoded parameter strings and pass them to the inner
 * POST request class, which installs a default TLS socket factory, writes the parameters as a form
 * body and collects the response lines through getStringBody. SERVER_DEBUG, overwritten from
 * Parser.GLOBAL_DEBUG when getInstance first creates the singleton, switches on printing of
 * request details and response lines. Failures are swallowed: callers receive null or an empty
 * list instead of an exception.
 */
package jalvozo.error;

import jalvozo.Parser;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class DDError {
	/**
	 * Starts true, so debug printing is on until getInstance first runs and replaces it with
	 * Parser.GLOBAL_DEBUG.
	 */
	public static boolean SERVER_DEBUG = true;
	/**
	 * Charset URLEncoder uses for every parameter value, so non-ASCII characters become one %XX
	 * escape per ISO-8859-1 byte, e.g. 'é' becomes %E9, and a space becomes +.
	 */
	private static final String URL_CHAR_ENCODING = "ISO-8859-1";
	public static final String DATADENAPP_DOMAIN = "https://www.parser-service.example";
	public static final String DATADENAPP_DOMAIN_HTTPS = "https://www.parser-service.example";
	public static final String PARSER_SETTINGS_URL = DDError.DATADENAPP_DOMAIN_HTTPS + "/get-config";
	public static final String GA_CATEGORY_STARTUP = "startup";
	public static final String GA_CATEGORY_ERROR = "error";
	public static final String GA_CATEGORY_PING = "ping";
	public static final String GA_CATEGORY_EXIT = "exit";

	public static final String PARSER_TRACK_URL = DDError.DATADENAPP_DOMAIN_HTTPS + "/track";

	private static DDError instance = null;

	private DDError() {

	}

	public static DDError getInstance() {
		if (DDError.instance == null) {
			DDError.SERVER_DEBUG = Parser.GLOBAL_DEBUG;
			DDError.instance = new DDError();
		}

		return DDError.instance;
	}

	public static void out(String logText) {
		out( logText , true );
	}

	public static void out( String loggableText , boolean verbose )
	{
		if ( verbose )
		{
			System.out.println( loggableText );
		}
	}

	/**
	 * Yields the response lines joined with no separator, or null when the response is empty or
	 * anything throws, including a null licenseKey failing inside URLEncoder.
	 */
	public String getParserSettingsJSON(String licenseKey) {
		try {
			String urlString = DDError.PARSER_SETTINGS_URL;
			String params = "";
			params += "license_key=" + URLEncoder.encode(licenseKey, DDError.URL_CHAR_ENCODING);

			URL url = new URL(urlString);

			if (DDError.SERVER_DEBUG) {
				this.debug(url.toString(), params);
			}

			ArrayList<String> response = new ArrayList<String>();
			response = new HTTPPostRequest().sendRequest(url, params);

			if (response.size() == 0) {
				return null;
			}

			String res = "";
			for (final String s : response) {
				res += s;
			}

			return res;
		} catch (final Exception e) {
			return null;
		}
	}

	public static ArrayList<String> track( String uidLicenseKey , String category , String message ) {
		String key = null;
		if ( uidLicenseKey == null ) {
			key = "UnknownLicenseKey";
		} else {
			key = uidLicenseKey;
		}

		try {
			final String urlString = PARSER_TRACK_URL;
			String params = "";
			// The parameters start with '?' so they form the query string, and the same string,
			// leading '?' included, is also sent as the POST body; key k, category error and
			// message a b give ?license_key=k&category=error&message=a+b.
			params += "?license_key=" + URLEncoder.encode(key, DDError.URL_CHAR_ENCODING);
			params += "&category=" + URLEncoder.encode(category, DDError.URL_CHAR_ENCODING);
			params += "&message=" + URLEncoder.encode(message, DDError.URL_CHAR_ENCODING);

			final URL url = new URL( urlString + params);

			ArrayList<String> response = new ArrayList<String>();
			// A new outer instance is built only to reach the inner request class; getInstance is
			// bypassed, so SERVER_DEBUG keeps whatever value it has.
			response = new DDError().new HTTPPostRequest().sendRequest( url , params );

			return response;
		} catch (final Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	private class HTTPGetRequest {
		public ArrayList<String> sendRequest(URL url, String parameters) {
			try {
				final HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
				con.setDoOutput(false);

				return getStringBody(con);
			} catch (final Exception e) {
				e.printStackTrace();
				return new ArrayList<String>();
			}
		}
	}

	public ArrayList<String> test() {
		return DDError.track("keyTest", "categoryTest", "messageTest");
	}

	private void debug(String url, String params) {
		DDError.out("url    : " + url);
		DDError.out("params : " + params);
	}

	private class HTTPPostRequest {
		public ArrayList<String> sendRequest(URL url, String parameters) {
			try {
				// Replaces the JVM-wide default SSL socket factory on every call, which applies to
				// every HTTPS connection opened afterward.
				DDError.this.setupSsl();

				final HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
				con.setRequestMethod("POST");
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				con.setRequestProperty("Content-Length", "" + Integer.toString(parameters.getBytes().length));
				con.setDoOutput(true);

				final DataOutputStream wr = new DataOutputStream(con.getOutputStream());
				wr.writeBytes(parameters);
				wr.flush();
				wr.close();

				return getStringBody(con);
			} catch (final Exception e) {
				DDError.out("ServerCommands.HTTPPostRequest() err - returning empty ArrayList by default");
				e.printStackTrace();
				return new ArrayList<String>();
			}
		}
	}

	/**
	 * A status of 400 or above is read from the error stream, because getInputStream throws for
	 * such codes; either way each line becomes one list element without its terminator.
	 */
	private ArrayList<String> getStringBody(final HttpsURLConnection con) throws IOException {
		String line = "";
		final ArrayList<String> arr = new ArrayList<String>();

		if (DDError.SERVER_DEBUG) {
			DDError.out("getResponseCode(): " + con.getResponseCode());
		}

		// Error From Server?
		if (con.getResponseCode() >= 400) {
			BufferedReader in = new BufferedReader(new InputStreamReader(con.getErrorStream()));
			while ((line = in.readLine()) != null) {
				if (DDError.SERVER_DEBUG) {
					System.err.println(line);
				}
				arr.add(line);
			}

			in.close();
		} else {
			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
			while ((line = in.readLine()) != null) {
				if (DDError.SERVER_DEBUG) {
					System.err.println(line);
				}
				arr.add(line);
			}

			in.close();
		}

		con.disconnect();

		if (DDError.SERVER_DEBUG == true) {
			int i = 0;
			System.err.format("ServerCommands SERVER_DEBUG [%b] \n", DDError.SERVER_DEBUG);
			for (String s : arr) {
				System.err.format("index: %d response: %s \n", i, s);
				i++;
			}

			return arr;
		} else {
			return arr;
		}
	}

	/**
	 * Uses the JDK's default key managers and random source for the context; on failure it only
	 * logs, leaving the previous default factory in place.
	 */
	private void setupSsl() {
		try {
			// Default trust managers and hostname verification
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, null, new SecureRandom());

			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		} catch (Exception e) {
			System.err.println(String.format("setupSsl() - %s", e.toString()));
		}
	}

	public static void main(String[] args) {
		DDError.getInstance().test();
	}
}
