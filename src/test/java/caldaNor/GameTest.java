/*
 * Plays the whole game through the UI of two MIDlets in one JVM, against a live XMPP server.
 * Helpers drive each phone by calling commandAction directly, as the phone would, and poll the
 * current screen's title with waitFor. JUnit sorts the methods by name, so
 * aGuessMustEqualTheWordExactly and base64PadsEachGroupSize run before test01. test01 to test09
 * then share a and b, each starting on the screen the previous one left.
 */
package caldaNor;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.*;

import net.sourceforge.jxa.XmppListener;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The game, played by two phones against the server that server/start runs: a, started by
 * MicroEmulator as the phone starts it, logs in as test; b, a second MIDlet, as test1. The tests
 * run in name order, each going on from the last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
	/**
	 * Static, so the phones' screens and connections carry over from one test to the next.
	 */
	static ScreenControl a, b;

	@BeforeClass
	public static void startPhones() {
		// MicroEmulator starts the first MIDlet itself. The running instance is then fetched from
		// MIDletBridge.
		Headless.main(new String[] {"--appclassloader", "system", "caldaNor.ScreenControl"});
		a = (ScreenControl) MIDletBridge.getCurrentMIDlet();
		// Created directly and started by hand. startApp puts its login form on its own display.
		b = new ScreenControl();
		b.startApp();
	}

	@Test
	public void test01_startsOnTheLoginScreen() throws Exception {
		Form login = (Form) shows(a, "Login");
		String labels = "";
		for (int i = 0; i < login.size(); i++)
			labels += login.get(i).getLabel() + " ";
		// Each label is followed by a space, so the expected text ends with one.
		assertEquals("Host Port Username Password Resource ", labels);
	}

	@Test
	public void test02_noServerAtThePortShowsAnAlert() throws Exception {
		// The login helper waits for the title "Error" rather than the menu.
		login(a, "test", "5999", "Error");
		Alert alert = (Alert) a.getDisplay().getCurrent();
		assertEquals("Connection failed", alert.getString());
		// Dismissing the alert returns a to loginForm, which test03 waits for.
		MIDletBridge.getMIDletAccess(a).getDisplayAccess().commandAction(Alert.DISMISS_COMMAND, alert);
	}

	@Test
	public void test03_logsIn() throws Exception {
		login(a, "test", "5222", "CaldaNor");
		login(b, "test1", "5222", "CaldaNor");
	}

	@Test
	public void test04_statusReachesTheContact() throws Exception {
		CopyOnWriteArrayList<String> seen = new CopyOnWriteArrayList<String>();
		// The proxy answers every listener call with null and records only onStatusEvent, with its
		// arguments formatted by Arrays.toString.
		b.pc.getJxa().addListener((XmppListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {XmppListener.class}, (p, m, args) -> {
			if (m.getName().equals("onStatusEvent"))
				seen.add(Arrays.toString(args));
			return null;
		}));
		choose(a, "Set status");
		shows(a, "Status");
		((ChoiceGroup) item(a, 0)).setSelectedIndex(2, true);
		((TextField) item(a, 1)).setString("busy");
		press(a, "Set");
		// Index 2 of the show choice is "away", so b should see a's bare address with that show
		// value and "busy".
		waitFor(() -> seen.contains("[test@xmpp.example, away, busy]"));
	}

	@Test
	public void test05_messagesReachTheChatLog() throws Exception {
		choose(a, "Send a message");
		shows(a, "Message");
		((TextField) item(a, 1)).setString("hello");
		press(a, "Send");
		waitFor(() -> b.get_chatString().getText().endsWith("test@xmpp.example: hello\n"));
		choose(a, "Test message");
		// "Test message" is expected to send the text of new Words().
		waitFor(() -> b.get_chatString().getText().endsWith("test@xmpp.example: " + new Words() + "\n"));
	}

	@Test
	public void test06_challengesAFriend() throws Exception {
		// A file that does not exist should give the "No camera" alert.
		System.setProperty("camera.picture", "missing.png");
		choose(a, "Challenge a friend");
		Alert alert = (Alert) shows(a, "Error");
		assertEquals("No camera", alert.getString());
		MIDletBridge.getMIDletAccess(a).getDisplayAccess().commandAction(Alert.DISMISS_COMMAND, alert);
		System.setProperty("camera.picture", "camera.png");
		choose(a, "Challenge a friend");
		shows(a, "Challenge");
		press(a, "Capture");
		// assertSame checks that the form shows the very Image object that pc holds.
		assertSame(a.pc.getImage(), ((ImageItem) item(a, 0)).getImage());
		((TextField) item(a, 2)).setString("house");
		press(a, "Challenge");
		shows(a, "Result");
		shows(b, "Challenged!");
		assertEquals("test@xmpp.example", b.get_fromUserString().getText());
	}

	@Test
	public void test07_theAnswerGivesBothTheResult() throws Exception {
		press(b, "Accept");
		shows(b, "Guess the word");
		Image sent = a.pc.getImage(), seen = ((ImageItem) item(b, 0)).getImage();
		// The picture is rebuilt on b as a separate Image, so only its width and height are
		// compared.
		assertEquals(sent.getWidth() + "x" + sent.getHeight(), seen.getWidth() + "x" + seen.getHeight());
		b.get_thinkOfWord1().setString("car");
		b.get_thinkOfWord2().setString("house");
		b.get_thinkOfWord3().setString("tree");
		press(b, "Answer");
		shows(b, "Result");
		assertEquals("car house tree", b.get_suggestedWordsRecieverString().getText());
		// "house", the second guess, matches a's word, so both phones should show the same result
		// text.
		assertEquals("Yo you rock! and CaldaNor!", b.get_resultRecieverString().getText());
		waitFor(() -> a.get_resultRequestString().getText().equals("Yo you rock! and CaldaNor!"));
		assertEquals("house", a.get_word2Recieved().getText());
	}

	@Test
	public void test08_chatsBothWays() throws Exception {
		chat(a, "hi");
		waitFor(() -> b.get_chatString().getText().endsWith("test@xmpp.example: hi\n"));
		chat(b, "yo");
		// a's own line carries the username "test", while b's line carries b's full address.
		waitFor(() -> a.get_chatString().getText().endsWith("test: hi\ntest1@xmpp.example: yo\n"));
	}

	@Test
	public void test09_endsTheRound() throws Exception {
		// a is still on the chat from test08. Back returns to chatReturn, a's result form.
		press(a, "Back");
		shows(a, "Result");
		press(a, "End");
		shows(a, "Round over");
		assertEquals("car house tree", a.get_suggestedWordsEndString().getText());
		press(a, "Done");
		shows(a, "CaldaNor");
		assertNull(a.pc.getThinkRequest());
		//An answer that comes after the round has ended finds no request
		a.pc.onThinkEvent("thinkresponse", "test1@xmpp.example", null, null, "car", "house", "tree");
	}

	@Test
	public void aGuessMustEqualTheWordExactly() {
		ThinkRequest request = new ThinkRequest(null, "test1", "test", "", "sun");
		request.setWords("moon", "Sun", "star");
		// "Sun" differs from "sun" only in case, and the result still counts as no match.
		assertEquals("You're soooo far off!", request.calculateResult());
	}

	@Test
	public void base64PadsEachGroupSize() {
		// Lengths 0 to 3 of "Man" cover the empty input, both padded cases and a full group. For
		// example, "M" is 77, binary 01001101. Its first six bits are 010011, which is 19, giving
		// 'T'. Its last two bits, padded with zeros, are 010000, which is 16, giving 'Q'. Two '='
		// complete the group of four.
		String[] text = {"", "TQ==", "TWE=", "TWFu"};
		for (int n = 0; n < 4; n++) {
			byte[] data = "Man".substring(0, n).getBytes();
			assertEquals(text[n], Base64.encode(data));
			assertArrayEquals(data, Base64.decode(text[n]));
		}
	}

	/**
	 * Fills items 1 to 3, the port, username and password, with the password equal to the
	 * username. Host and resource keep their defaults.
	 */
	static void login(ScreenControl sc, String user, String port, String then) throws Exception {
		shows(sc, "Login");
		((TextField) item(sc, 1)).setString(port);
		((TextField) item(sc, 2)).setString(user);
		((TextField) item(sc, 3)).setString(user);
		press(sc, "Login");
		shows(sc, then);
	}

	static void chat(ScreenControl sc, String text) throws Exception {
		// Opening the chat from the current result form adds the Send command to the chat form.
		press(sc, "Chat");
		shows(sc, "Chat");
		sc.get_chatField().setString(text);
		press(sc, "Send");
	}

	static void choose(ScreenControl sc, String entry) throws Exception {
		List menu = (List) shows(sc, "CaldaNor");
		for (int i = 0; i < menu.size(); i++)
			if (menu.getString(i).equals(entry))
				menu.setSelectedIndex(i, true);
		// Fires SELECT_COMMAND, as a phone does for an IMPLICIT list. If no entry matches, the
		// earlier selection is sent.
		sc.commandAction(List.SELECT_COMMAND, menu);
	}

	static void press(ScreenControl sc, String command) {
		// Any Command with the right label works, because commandAction goes by the label and by
		// the screen that is current now.
		sc.commandAction(new Command(command, Command.SCREEN, 0), sc.getDisplay().getCurrent());
	}

	static Item item(ScreenControl sc, int index) {
		// Casts the current screen to Form, so it throws while a List or an Alert is shown.
		return ((Form) sc.getDisplay().getCurrent()).get(index);
	}

	//Waits until the phone shows the screen with this title
	static Displayable shows(ScreenControl sc, String title) throws Exception {
		waitFor(() -> sc.getDisplay().getCurrent() != null && title.equals(sc.getDisplay().getCurrent().getTitle()));
		return sc.getDisplay().getCurrent();
	}

	static void waitFor(BooleanSupplier done) throws Exception {
		// Polls up to 100 times, 100 ms apart, for about 10 s in all. The final assertion checks
		// the condition once more after the loop.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(done.getAsBoolean());
	}
}
