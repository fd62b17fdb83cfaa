/*
 * Tests the option, preference file, string expansion, quoting, encryption, launch, toolbar, debug
 * mask and certificate behaviour reached through Globals. Each test starts from a new preferences
 * file path in a fresh temporary folder, so no test reads a file another test wrote. Some tests
 * start real shell processes or read the running JDK's own key store, so they depend on a shell
 * and a standard Java installation.
 */
package doc;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Hashtable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import comm.AppxTrustManager.TrustLevel;
import debug.AppxDebug;

public class GlobalsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File ini;

	@Before
	public void setUp() throws Exception {
		// The prefs subfolder does not exist yet; it appears only once something writes it.
		ini = new File(tmp.getRoot(), "prefs/preferences.ini");
		Globals.setIniFile(ini.getPath(), null);
	}

	@Test
	public void optionValuesByTag() {
		// Setting by tag is expected to work for integers, booleans, list values and name=value
		// properties; a tag that is not an option is ignored, reads back as null and counts as
		// false.
		Globals.setOptionValue("remotePort", 9000);
		assertEquals(9000, Globals.getOptionValueInteger("remotePort"));
		Globals.setOptionValue("showExperimental", true);
		assertTrue(Globals.getOptionValueBoolean("showExperimental"));
		Globals.setOptionListValue("toolbarStyle", "Text", true);
		assertEquals("Text", Globals.getOptionValueListString("toolbarStyle", true, true));
		Globals.setProp("remoteHost=appx.example");
		assertEquals("appx.example", Globals.getOptionValueString("remoteHost"));
		Globals.setOptionValue("nosuchTag", "x");
		assertNull(Globals.getOptionValue("nosuchTag"));
		assertFalse(Globals.getOptionValueBoolean("nosuchTag"));
	}

	@Test
	public void preferencesFileLoadsProfileAndSavesForcedValues() throws Exception {
		ini.getParentFile().mkdirs();
		// Two profiles of the same section; loading with profile Work is expected to read the Work
		// value, work.host.
		Files.write(ini.toPath(), "[Work:Connection]\nremoteHost = work.host\n[Default:Connection]\nremoteHost = home.host\n".getBytes());
		Globals.setIniFile(ini.getPath(), "Work");
		assertEquals("work.host", Globals.getOptionValueString("remoteHost"));

		// All three values are forced, yet the file is expected to gain only remoteUser, under the
		// Default profile right after its existing remoteHost; remotePort and the lastPassword
		// value must not appear at all.
		Globals.setOptionValue("remoteUser", "bob", true);
		Globals.setOptionValue("remotePort", "8060", true);
		Globals.setOptionValue("lastPassword", "secret", true);
		Globals.save(null);
		String text = new String(Files.readAllBytes(ini.toPath()));
		assertTrue(text, text.contains("[Default:Connection]\nremoteHost = home.host\nremoteUser = bob"));
		assertFalse(text, text.contains("remotePort"));
		assertFalse(text, text.contains("secret"));
		// Reloading with no profile reads the Default section, giving back the saved user and
		// home.host.
		Globals.setIniFile(ini.getPath(), null);
		assertEquals("bob", Globals.getOptionValueString("remoteUser"));
		assertEquals("home.host", Globals.getOptionValueString("remoteHost"));
	}

	@Test
	public void expandAppxString() {
		Globals.setProp("remoteHost=srv");
		Globals.setProp("remotePort=8061");
		// With lastTab Remote, $(host) and $(port) come from the remote options, so
		// "$(host):$(port)" becomes "srv:8061".
		Globals.setOptionValue("lastTab", "Remote");
		assertEquals("srv:8061", Globals.expandAppxString("$(host):$(port)", false));
		// $(now) is expected to give 16 digits and $(rndByte) 3 digits; a system property name
		// expands to its value, and passing true turns the backslashes into slashes.
		assertTrue(Globals.expandAppxString("$(now)", false).matches("\\d{16}"));
		assertTrue(Globals.expandAppxString("$(rndByte)", false).matches("\\d{3}"));
		assertEquals(System.getProperty("java.version") + "/a/b",
				Globals.expandAppxString("$(java.version)\\a\\b", true));
		Globals.setOptionValue("lastTab", "Local");
		// With lastTab Local, $(host) is localhost whatever remoteHost holds.
		assertEquals("localhost", Globals.expandAppxString("$(host)", false));
	}

	@Test
	public void quotedStrings() {
		// Splitting honours double and single quotes, so "two three" stays one item; the first
		// parser keeps the quotes and the second drops them.
		String s = " one \"two three\" 'four' ";
		assertArrayEquals(new String[]{"one", "\"two three\"", "'four'"}, Globals.parseQuotedStrings(s));
		assertArrayEquals(new String[]{"one", "two three", "four"}, Globals.parseQuotedStringsRemovingQuotes(s));
		// Null counts as zero strings, a blank string parses to null, and stripping removes every
		// quote while keeping spaces.
		assertEquals(0, Globals.countQuotedStrings(null));
		assertNull(Globals.parseQuotedStrings("  "));
		assertEquals("ab cd", Globals.stripAllQuotesFromString("\"a\"b c'd'\""));
	}

	@Test
	public void serverConstantsSetEncodings() {
		Hashtable<String, String> constants = new Hashtable<String, String>();
		constants.put("ENCODING_NETWORK", "ISO-8859-1");
		// Only ENCODING_NETWORK is given, so the network encoding follows the server while the raw
		// one stays UTF-8.
		Globals.getCurrentGlobals().setServerConstants(constants);
		assertEquals("ISO-8859-1", Globals.getEncodingFor(Globals.ENCODING_NETWORK));
		assertEquals("UTF-8", Globals.getEncodingFor(Globals.ENCODING_RAW));
	}

	@Test
	public void encryptDecrypt() {
		// encrypt and decrypt must round-trip, decrypt gives null for text that is not cipher
		// text, and a key generated from a time must not begin with that time in yyyyMMddHHmm
		// form.
		assertEquals("pass word", Globals.decrypt(Globals.encrypt("pass word")));
		assertNull(Globals.decrypt("not a cipher text"));
		Date now = new Date();
		String clock = new SimpleDateFormat("yyyyMMddHHmm").format(now);
		assertFalse(new String(Globals.generateKey(now).getEncoded()).startsWith(clock));
	}

	private String launched(File out) throws Exception {
		// Polls every 100 ms, for up to 10 seconds, until the launched process has written
		// something.
		for (int i = 0; i < 100 && out.length() == 0; i++) {
			Thread.sleep(100);
		}
		return new String(Files.readAllBytes(out.toPath())).trim();
	}

	@Test
	public void newInstancePassesOnTheSession() throws Exception {
		File out = tmp.newFile("remote.txt");
		// The launch command becomes a shell line that echoes the launch key variable and then the
		// arguments into the file; the first word is expected to equal Globals.launchKey, so the
		// key must reach the new process's environment.
		Globals.setLaunchName("echo $" + Globals.LAUNCH_KEY + " >> \"" + out.getPath() + "\"");
		// The old password argument is expected to be dropped and other arguments such as -guiLook
		// kept, followed by the connection taken from the last* options.
		Globals.setArgs(new String[]{"-remotePassword=old", "-guiLook=java"});
		Globals.setOptionValue("lastHost", "h1");
		Globals.setOptionValue("lastPort", "8061");
		Globals.setOptionValue("lastUser", "ann");
		Globals.setOptionValue("lastPassword", "pw1");
		Globals.newInstance();
		String[] args = launched(out).split(" ");
		assertEquals(Globals.launchKey, args[0]);
		assertEquals(Arrays.asList("-guiLook=java", "-connectMode=remote", "-remoteUser=ann", "-remotePort=8061",
				"-remoteHost=h1"), Arrays.asList(args).subList(1, 6));
		// The password travels encrypted between ++ markers; "-remotePassword=++" is 18
		// characters, so substring(18, length - 2) is the cipher text, which decrypts to pw1.
		assertTrue(args[6].startsWith("-remotePassword=++") && args[6].endsWith("++"));
		assertEquals("pw1", Globals.decrypt(args[6].substring(18, args[6].length() - 2)));

		out = tmp.newFile("local.txt");
		// printf prints each argument on its own line, so "/opt/my appx" arriving as one line
		// shows the path with a space was passed as a single argument; the local launch carries no
		// user, host or password.
		Globals.setLaunchName("printf \"%s\\n\" >> \"" + out.getPath() + "\"");
		Globals.setOptionValue("lastTab", "Local");
		Globals.setOptionValue("lastPath", "/opt/my appx");
		Globals.newInstance();
		assertEquals("-guiLook=java\n-connectMode=local\n-enginePath=/opt/my appx", launched(out));
	}

	@Test
	public void toolbarHeights() {
		// Expected content heights per style (rows Icons, Text, Both) and icon size (columns
		// Small, Medium, Large); Text is 16 at every size.
		int[][] heights = {{16, 24, 32}, {16, 16, 16}, {32, 40, 48}};
		String[] styles = {"Icons", "Text", "Both"};
		String[] sizes = {"Small", "Medium", "Large"};
		for (int s = 0; s < 3; s++) {
			Globals.setOptionValue("toolbarStyle", styles[s]);
			for (int z = 0; z < 3; z++) {
				Globals.setOptionValue("toolbarIconSize", sizes[z]);
				assertEquals(styles[s] + sizes[z], heights[s][z], Globals.getToolbarContentHeight());
			}
		}
	}

	@Test
	public void debugMaskInsetsDisplayAndTrust() throws Exception {
		Globals.setOptionValue("logClassCreation", true);
		Globals.setOptionValue("logFileTransfers", true);
		Globals.updateDebugMask();
		// The two log options are expected to set mask bits worth 1 and 16384.
		assertEquals(1 + 16384, AppxDebug.debugMask);

		Globals.setOptionValue("editInsetLeft", 3);
		// Only the left inset changes; the other three are expected to stay 1.
		assertEquals(new java.awt.Insets(1, 3, 1, 1), Globals.getDefaultEditInsets());

		Globals.setOptionValue("displayNumber", "9");
		assertNotNull(Globals.getGraphicsConfiguration());
		// A display number of 9 is expected to come back as "1" once the graphics configuration
		// has been looked up.
		assertEquals("1", Globals.getOptionValueString("displayNumber"));

		Globals.setTrustLevel(TrustLevel.TRUSTED_ONCE);
		Globals.setTrustLevel(TrustLevel.UNTRUSTED);
		// Once trust is given once, a later UNTRUSTED is expected to leave the level unchanged.
		assertEquals(TrustLevel.TRUSTED_ONCE, Globals.getTrustLevel());
		// Reads the running JDK's cacerts key store to get two real X509 certificates.
		KeyStore cacerts = KeyStore.getInstance(new File(System.getProperty("java.home"), "lib/security/cacerts"),
				"changeit".toCharArray());
		List<String> aliases = Collections.list(cacerts.aliases());
		X509Certificate first = (X509Certificate) cacerts.getCertificate(aliases.get(0));
		Globals.setCurrentCertificate(first);
		Globals.setCurrentCertificate((X509Certificate) cacerts.getCertificate(aliases.get(1)));
		// The first certificate set is expected to stay; setting a second does not replace it.
		assertSame(first, Globals.getCurrentCertificate());
	}
}
