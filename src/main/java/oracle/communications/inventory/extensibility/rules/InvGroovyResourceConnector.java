package oracle.communications.inventory.extensibility.rules;

import groovy.util.ResourceConnector;
import groovy.util.ResourceException;

import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InvGroovyResourceConnector implements ResourceConnector {

	private static String[] roots = { "c:\\" };
	
	/**
	 * Static, so every connector instance shares one registry; the concurrent map lets threads
	 * register and look up scripts at the same time.
	 */
	private static Map<String, String> scriptRegistry = new ConcurrentHashMap<String, String>();

    /**
     * Matches each character that is neither $ nor a word character, that is, not a letter, digit
     * or underscore.
     */
    private static final Pattern illegalIdentifierChars = Pattern.compile("[^$\\w]");

    private static final String illegalIdentifierReplacement = "_";

	/**
	 * Return a URLConnection to a script resource given its name. 
	 * @see groovy.util.ResourceConnector#getResourceConnection(java.lang.String)
	 */
	@Override
	public URLConnection getResourceConnection(String name)
			throws ResourceException {
		URL scriptURL = null;
		try {
			if (name.startsWith("file://localhost")) {
			    String[] shortName = name.split("file://localhost");
				name = shortName[1];
			}
			String scriptBody = scriptRegistry.get(name);
			if (scriptBody != null) {
				return makeConnection(name, scriptBody);
			}

			// else we check on the classpath
			ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
			scriptURL = classLoader.getResource(name);
			if (scriptURL==null) throw new ResourceException("Cannot find " + name);

			return scriptURL.openConnection();
		} catch (IOException e) {
			throw new ResourceException("Cannot open URL: " + scriptURL);
		}
	}

	public static class ScriptURLConnection extends URLConnection {
		private String scriptBody;
		protected ScriptURLConnection(URL url, String scriptBody) {
			super(url);
			this.scriptBody = scriptBody;
		}
		@Override
		public void connect() throws IOException {
			this.connected = true;
		}

		@Override
		public InputStream getInputStream() throws IOException {
			// Each call builds a new stream over the whole body, so the script can be read more
			// than once.
			return new ByteArrayInputStream(scriptBody.getBytes("UTF-8"));
		}

		@Override
		public String getContentEncoding() {
			return "UTF-8";
		}

	}

	private URLConnection makeConnection(String id, String scriptBody) {

		try {
			// The id is URL-encoded so that characters not allowed in a URL path, such as spaces,
			// can appear in it.
			URL url = new URL("file", "localhost", URLEncoder.encode(id, "UTF-8"));

			return new ScriptURLConnection(url, scriptBody);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Every character other than letters, digits, _ and $ becomes _; for example, "rule.set-1"
	 * gives "rule_set_1".
	 */
	public static String makeId(String ruleSetName) {
	    Matcher matcher = illegalIdentifierChars.matcher(ruleSetName);
	    return matcher.replaceAll(illegalIdentifierReplacement);
	}

	/**
	 * Joins the two parts with $, which the pattern keeps: "My Spec" and "a-1" give "My_Spec$a_1".
	 */
	public static String makeId(String specName, String localId) {
	    Matcher matcher = illegalIdentifierChars.matcher(specName + "$" + localId);
	    return matcher.replaceAll(illegalIdentifierReplacement);
	}
	
	/**
	 * Registering again under the same id replaces the earlier body.
	 */
	public static void registerScript(String id, String body) {
		scriptRegistry.put(id, body);
	}

}
