/*
 * Drives TortaVia_2 as the phone would, through a socat pseudo-terminal pair: the app opens one
 * end, named in a TortaVia.ini written to the working directory, and the test reads and writes the
 * other. Every message is framed as byte 124, a code, and optionally a two-byte big-endian length
 * with the data. Menu commands run on another thread, because each opens a modal DialogManager
 * that the test finds among the open windows, fills and closes by pressing OK. Results are checked
 * in the app's text area, in the files it writes and in the bytes it sends back.
 */
package TortaVia;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

// The test plays the phone on the far end of a socat pty pair.
public class TortaViaTest {

	static final String[] SECTIONS = { "Accounts", "Categories", "Currencies",
			"Standing Orders", "Regulars", "Investments", "Transactions" };

	@Rule
	public Timeout timeout = Timeout.seconds(20);

	File dir;
	String port;
	Process socat;
	TortaVia_2 tv;
	OutputStream toDesktop;
	DataInputStream fromDesktop;

	@Before
	public void start() throws Exception {
		dir = Files.createTempDirectory("tortavia").toFile();
		port = dir + "/port";
		File phone = new File(dir, "phone");
		socat = pair(port, phone);
		// The app reads this ini when it is constructed on the next line; delay=0 is set here, and
		// the settings test expects a later Delay choice to change sleepTime.
		writeIni("commPort=" + port + "\n");
		tv = new TortaVia_2();
		toDesktop = new FileOutputStream(phone);
		fromDesktop = new DataInputStream(new FileInputStream(phone));
	}

	static Process pair(String port, File phone) throws Exception {
		Process p = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port,
				"pty,raw,echo=0,link=" + phone).start();
		// Waits up to 5 s (50 × 100 ms) for socat to create both links before they are opened.
		for (int i = 0; i < 50 && !(phone.exists() && new File(port).exists()); i++)
			Thread.sleep(100);
		return p;
	}

	void writeIni(String commPort) throws Exception {
		try (FileWriter w = new FileWriter("TortaVia.ini")) {
			w.write(commPort + "directory=" + dir + "/\ndelay=0\n");
		}
	}

	@After
	public void stop() throws Exception {
		tv.serialPort.close();
		tv.dispose();
		toDesktop.close();
		fromDesktop.close();
		socat.destroy();
	}

	void waitFor(String s) throws Exception {
		// Polls for up to 10 s; the assertion message is the whole text area, which shows what
		// arrived instead.
		for (int i = 0; i < 100 && !tv.tm.getText().contains(s); i++)
			Thread.sleep(100);
		assertTrue(tv.tm.getText(), tv.tm.getText().contains(s));
	}

	// Chooses a menu item, lets the dialog be filled, and presses OK.
	void answer(String label, Consumer<DialogManager> fill) throws Exception {
		Menu m = tv.getMenuBar().getMenu(0);
		MenuItem mi = null;
		for (int i = 0; i < m.getItemCount(); i++)
			if (m.getItem(i).getLabel().equals(label))
				mi = m.getItem(i);
		ActionEvent e = new ActionEvent(mi, ActionEvent.ACTION_PERFORMED, label);
		// actionPerformed blocks on the modal dialog it opens, so it runs on its own thread while
		// this one answers the dialog.
		Thread t = new Thread(() -> tv.actionPerformed(e));
		t.start();
		answerDialog(fill);
		t.join(5000);
	}

	void answerDialog(Consumer<DialogManager> fill) throws Exception {
		DialogManager dm = null;
		for (int i = 0; i < 100 && dm == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w instanceof DialogManager && w.isShowing())
					dm = (DialogManager) w;
		}
		fill.accept(dm);
		// The button's listener is called directly with an event from the OK button, so pressed
		// becomes "OK" and the dialog hides.
		for (java.awt.Component c : dm.buttons.getComponents())
			if (((Button) c).getLabel().equals("OK"))
				dm.actionPerformed(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, "OK"));
		for (int i = 0; i < 50 && dm.isShowing(); i++)
			Thread.sleep(100);
		assertFalse(dm.isShowing());
	}

	static byte[] utf(String s) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		new DataOutputStream(b).writeUTF(s);
		return b.toByteArray();
	}

	// A code, two bytes of length and the data, as the phone frames them.
	void send(int code, byte[] data) throws Exception {
		toDesktop.write(new byte[] { 124, (byte) code });
		if (data != null) {
			// Example: utf("two") is 5 bytes (a 2-byte length and then t, w, o), so the frame
			// carries 0, 5 before the data.
			toDesktop.write(new byte[] { (byte) (data.length / 256), (byte) data.length });
			toDesktop.write(data);
		}
		toDesktop.flush();
	}

	void expect(int code) throws Exception {
		assertEquals(124, fromDesktop.read());
		assertEquals(code, fromDesktop.read());
	}

	byte[] expect(int code, int length) throws Exception {
		expect(code);
		assertEquals(length, fromDesktop.readUnsignedShort());
		byte[] b = new byte[length];
		fromDesktop.readFully(b);
		return b;
	}

	@Test
	public void readyOnThePortFromTheIni() throws Exception {
		waitFor("Ready to communicate on port " + port);
	}

	@Test
	public void portIsAskedForUntilOneOpens() throws Exception {
		tv.serialPort.close();
		tv.dispose();
		new File("TortaVia.ini").delete();	// a first run
		Thread t = new Thread(() -> tv = new TortaVia_2());
		t.start();
		// With no ini present, the constructor asks for a port. Selecting position 49 is expected
		// to give "No such port error" and a second dialog, where the pty path is added and
		// chosen.
		answerDialog(dm -> dm.setSelectedChoice(choice(dm), 49));
		answerDialog(dm -> {
			choice(dm).add(port);
			choice(dm).select(port);
		});
		t.join(5000);
		waitFor("No such port error");
		waitFor("Ready to communicate on port " + port);
		tv.saveProperties();
		tv.loadProperties();
		assertEquals("c:/JabpLite/", tv.directory);

		// a port set from the menu is the one the phone is heard on
		String port2 = dir + "/port2";
		File phone2 = new File(dir, "phone2");
		Process socat2 = pair(port2, phone2);
		answer("Set Comms Port", dm -> {
			choice(dm).add(port2);
			choice(dm).select(port2);
		});
		try (OutputStream o = new FileOutputStream(phone2)) {
			// A frame with code 1 on the new pair is expected to be heard, which shows the app now
			// listens on port2.
			o.write(new byte[] { 124, 1 });
		}
		waitFor("Connected to phone");
		socat2.destroy();
	}

	@Test
	public void settingsAreSavedAndLoadedBack() throws Exception {
		// The directory dialog's first row is a captioned text field, so the field is component 1
		// of that panel.
		answer("Set Directory", dm -> ((TextField) ((java.awt.Panel) dm.lines
				.getComponent(0)).getComponent(1)).setText(dir + "/sub"));
		answer("Unicode", dm -> dm.setSelectedChoice(choice(dm), 1));
		answer("Delay", dm -> dm.setSelectedChoice(choice(dm), 3));
		answer("About", dm -> {
		});
		assertEquals(3000, tv.sleepTime);
		tv.saveProperties();
		// The fields are cleared first so that only loadProperties can restore the values asserted
		// below.
		tv.directory = null;
		tv.isUnicode = false;
		tv.delay = "10";
		tv.loadProperties();
		assertEquals(dir + "/sub/", tv.directory);
		assertTrue(tv.isUnicode);
		assertEquals("3", tv.delay);
		assertEquals(port, tv.commPort);
	}

	static Choice choice(DialogManager dm) {
		// Text rows are Labels and are skipped; the first Panel is a captioned row whose Choice
		// sits at component 1.
		for (java.awt.Component line : dm.lines.getComponents())
			if (line instanceof java.awt.Panel)
				return (Choice) ((java.awt.Panel) line).getComponent(1);
		return null;
	}

	@Test
	public void phoneAnnouncesItself() throws Exception {
		send(1, null);
		waitFor("Connected to phone");
	}

	@Test
	public void fileIsReceivedPlainAndAsUnicode() throws Exception {
		for (String name : new String[] { "plain.qif", "wide.qif" }) {
			tv.isUnicode = name.startsWith("wide");
			tv.tm.setText("");
			// Code 7 gives the file name, each code 3 one line, and code 6 the end. The file is
			// expected as those lines joined by "\n", in UTF-16 when isUnicode is set and
			// ISO-8859-1 otherwise.
			send(7, utf(name));
			send(3, utf("D01/02/2005"));
			send(3, utf("^"));
			send(6, null);
			waitFor("Finished receiving file");
			String text = new String(Files.readAllBytes(new File(dir, name).toPath()),
					tv.isUnicode ? "UTF-16" : "ISO-8859-1");
			assertEquals("D01/02/2005\n^\n", text);
		}
	}

	@Test
	public void fileIsSentOnRequestAndOutsideNamesRefused() throws Exception {
		Files.write(new File(dir, "out.txt").toPath(), "one\ntwo\n".getBytes());
		send(11, null);
		send(3, utf("out.txt"));
		expect(13);
		assertEquals("one", new DataInputStream(new java.io.ByteArrayInputStream(expect(12, 5))).readUTF());
		assertArrayEquals(utf("two"), expect(12, 5));
		expect(14);
		// Drains 256 further bytes that the app sends after the end code.
		fromDesktop.readFully(new byte[256]);

		send(11, null);
		// A name that leaves the directory is expected to be answered by a start code and an end
		// code with nothing between them.
		send(3, utf("../secret"));
		expect(13);
		expect(14);
		waitFor("Invalid file name ../secret");
	}

	@Test
	public void phoneDataIsReceivedIntoTheDataFile() throws Exception {
		// Code 5 starts the transfer. Each section sends its name (code 3) and code 10, then a raw
		// two-byte record count of 1, its one record (code 9) and the section end (code 8); the
		// preferences and code 6 follow.
		send(5, null);
		for (String s : SECTIONS) {
			send(3, utf(s));
			send(10, null);
			toDesktop.write(new byte[] { 0, 1 });
			send(9, utf(s));
			send(8, null);
		}
		send(3, utf("Preferences"));
		send(9, new byte[] { 42 });
		send(6, null);
		waitFor("Finished");
		// Gives the app time to finish the data file after the message appears, before the file is
		// compared and the .tmp file is checked for.
		Thread.sleep(500);
		assertArrayEquals(dataFile(), Files.readAllBytes(new File(dir, "JabpLite.dat").toPath()));
		assertFalse(new File(dir, "JabpLite.tmp").exists());
	}

	// The data file: for each section its record count and records, then the preferences.
	static byte[] dataFile() throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		for (String s : SECTIONS) {
			// Each section is a 4-byte count and, for each record, a 4-byte length and its bytes;
			// the preferences follow as a count of 1 and a bare byte with no length.
			d.writeInt(1);
			d.writeInt(utf(s).length);
			d.write(utf(s));
		}
		d.writeInt(1);
		d.write(42);
		return b.toByteArray();
	}

	@Test
	public void dataFileIsSentOnRequest() throws Exception {
		// With no data file, the app is expected to send only code 19, followed by 256 bytes that
		// the test discards.
		send(20, null);	// with no data file yet
		expect(19);
		fromDesktop.readFully(new byte[256]);
		waitFor("FileNotFoundException");

		Files.write(new File(dir, "JabpLite.dat").toPath(), dataFile());
		send(20, null);
		expect(18);
		for (String s : SECTIONS) {
			assertArrayEquals(utf(s), expect(12, utf(s).length));
			expect(17);
			assertEquals(1, fromDesktop.readUnsignedShort());
			assertArrayEquals(utf(s), expect(15, utf(s).length));
			expect(16);
		}
		// utf("Preferences") is 2 + 11 = 13 bytes.
		assertArrayEquals(utf("Preferences"), expect(12, 13));
		assertArrayEquals(new byte[] { 42 }, expect(15, 1));
		expect(19);
		waitFor("Finished sending data file");
	}
}
