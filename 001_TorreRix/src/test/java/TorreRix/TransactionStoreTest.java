/*
 * Checks TransactionStore against a real record store by starting the TorreRix_2 MIDlet inside a
 * headless MicroEmulator and sharing its single instance across all tests. Before each test both
 * stores are deleted, two accounts are written straight into the Accounts store, and startApp is
 * run again so the in-memory indices match the empty Transactions store. Each test then opens a
 * TransactionStore for one account, saves, edits, deletes or compresses Transactions, and checks
 * the order, the counts and the fields it reads back. The last test covers the text conversions in
 * Utilities.
 */
package TorreRix;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class TransactionStoreTest {

	static TorreRix_2 midlet;

	@BeforeClass
	public static void startHost() {
		System.setProperty("java.awt.headless", "true");
		// "--appclassloader system" makes the emulator load the MIDlet with the test's own class
		// loader; with a separate loader, the cast to TorreRix_2 on the next line would fail and
		// the test could not reach the MIDlet's fields.
		Headless.main(new String[] { "--appclassloader", "system", "TorreRix.TorreRix_2" });
		midlet = (TorreRix_2) MIDletBridge.getCurrentMIDlet();
	}

	@Before
	public void emptyStores() throws Exception {
		// Each store is deleted so every test starts empty; the exception is ignored because a
		// store that does not exist yet cannot be deleted.
		for (String name : new String[] { "Transactions", "Accounts" }) {
			try {
				RecordStore.deleteRecordStore(name);
			} catch (Exception e) {
			}
		}
		addAccount("Bank");
		addAccount("Cash");
		// startApp rebuilds transactionHt from the now-empty Transactions store, so Bank and Cash
		// each start with an empty index.
		midlet.startApp();
	}

	// An account record as the phone's account screens write it: the name first.
	static void addAccount(String name) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new DataOutputStream(bytes).writeUTF(name);
		RecordStore rs = RecordStore.openRecordStore("Accounts", true);
		rs.addRecord(bytes.toByteArray(), 0, bytes.size());
		rs.closeRecordStore();
	}

	static Account account(String name) {
		Account a = new Account();
		a.name = name;
		return a;
	}

	/**
	 * The description is built from the amount so that records stay distinguishable; the date
	 * falls on the given day of one fixed month.
	 */
	static Transaction transaction(String account, int day, int amount) {
		Transaction t = new Transaction();
		t.account = account;
		t.date = date(day);
		t.description = "t" + amount;
		t.amount = amount;
		return t;
	}

	static Date date(int day) {
		Calendar c = Calendar.getInstance();
		// Noon leaves room for the one-hour shift in transactionsComeBackNewestFirstWithAllFields:
		// 12:00 minus 3600000 ms is 11:00 on the same day.
		c.set(2024, Calendar.MARCH, day, 12, 0, 0);
		return c.getTime();
	}

	@Test
	public void startBuildsEveryAccountsIndexFromTheStore() {
		assertTrue(midlet.sunEmulator);
		TransactionStore ts = new TransactionStore(midlet, account("Bank"));
		ts.saveNewTransaction(transaction("Bank", 3, 100));
		ts.saveNewTransaction(transaction("Bank", 5, 200));
		ts.closeTransactionStore();
		// The indices exist only in memory, so a fresh Hashtable makes startApp rebuild them from
		// the records alone.
		midlet.transactionHt = new Hashtable();	// as after a new start
		midlet.startApp();

		// Both accounts get an index, Cash with no entries, and startApp's own TransactionStore,
		// opened for an Account with an empty name, leaves no "" entry behind.
		assertEquals(2, ((Hashtable) midlet.transactionHt.get("Bank")).size());
		assertEquals(0, ((Hashtable) midlet.transactionHt.get("Cash")).size());
		assertFalse(midlet.transactionHt.containsKey(""));
		ts = new TransactionStore(midlet, account("Bank"));
		assertEquals(200, ts.getTransactionFromIndex(0).amount);
		ts.closeTransactionStore();
	}

	@Test
	public void transactionsComeBackNewestFirstWithAllFields() {
		TransactionStore cash = new TransactionStore(midlet, account("Cash"));
		cash.saveNewTransaction(transaction("Cash", 4, 50));
		cash.closeTransactionStore();
		TransactionStore ts = new TransactionStore(midlet, account("Bank"));
		ts.saveNewTransaction(transaction("Bank", 3, 100));
		Transaction transfer = transaction("Bank", 9, 300);
		transfer.transferFlag = true;
		transfer.transferAccount = "Cash";
		transfer.transferAccountId = 2;
		transfer.reconciled = true;
		ts.saveNewTransaction(transfer);
		Transaction split = transaction("Bank", 5, 200);
		split.splitFlag = true;
		for (int i = 1; i <= 2; i++) {
			Split s = new Split();
			s.amount = 100;
			s.category = "c" + i;
			split.ss.addSplit(s);
		}
		ts.saveNewTransaction(split);
		Transaction sameDay = transaction("Bank", 5, 250);
		sameDay.date = new Date(sameDay.date.getTime() - 3600000L);
		ts.saveNewTransaction(sameDay);

		// Expected order: day 9, then both day-5 entries, then day 3. The entry with 250, saved
		// later, is expected ahead of 200 even though its time is an hour earlier.
		int[] amounts = { 300, 250, 200, 100 };
		for (int i = 0; i < amounts.length; i++)
			assertEquals(amounts[i], ts.getTransactionFromIndex(i).amount);
		Transaction t = ts.getTransactionFromIndex(0);
		assertTrue(t.transferFlag && t.reconciled);
		assertEquals("Cash", t.transferAccount);
		assertEquals(2, t.transferAccountId);
		t = ts.getTransactionFromIndex(2);
		assertTrue(t.splitFlag);
		assertEquals(2, t.ss.size());
		assertEquals("c2", t.ss.getSplit(1).category);
		assertEquals(100, t.ss.getSplit(1).amount);
		// getNumTransactions counts only Bank's four entries; getNumAllTransactions also counts
		// the Cash record saved at the start, which makes five.
		assertEquals(4, ts.getNumTransactions());
		assertEquals(5, ts.getNumAllTransactions());
		ts.closeTransactionStore();
	}

	@Test
	public void editIsKeptAndUnsavedIsRefused() {
		TransactionStore ts = new TransactionStore(midlet, account("Bank"));
		ts.saveNewTransaction(transaction("Bank", 3, 100));
		Transaction t = ts.getTransactionFromIndex(0);
		t.description = "edited";
		ts.saveExistingTransaction(t);
		assertEquals("edited", ts.getTransactionFromIndex(0).description);

		Transaction unsaved = transaction("Bank", 4, 999);
		// unsaved still has id 0, and the test expects it to be neither added nor to overwrite the
		// saved record.
		ts.saveExistingTransaction(unsaved);
		assertEquals(1, ts.getNumAllTransactions());
		assertEquals(100, ts.getTransactionFromIndex(0).amount);
		ts.closeTransactionStore();
	}

	@Test
	public void deleteLeavesTheIndexContiguous() {
		TransactionStore ts = new TransactionStore(midlet, account("Bank"));
		for (int day = 1; day <= 3; day++)
			ts.saveNewTransaction(transaction("Bank", day, day));
		// Days 1 to 3 carry amounts 1 to 3; newest first they read 3, 2, 1, so position 1 holds
		// amount 2.
		Transaction middle = ts.getTransactionFromIndex(1);
		// Both calls are needed: deleteTransaction is expected to drop the record, and deleteIndex
		// the account's index entry, after which positions 0 and 1 hold 3 and 1.
		ts.deleteTransaction(middle);
		ts.deleteIndex(middle);

		assertEquals(2, ts.getNumTransactions());
		assertEquals(2, ts.getNumAllTransactions());
		assertEquals(3, ts.getTransactionFromIndex(0).amount);
		assertEquals(1, ts.getTransactionFromIndex(1).amount);
		ts.closeTransactionStore();
	}

	@Test
	public void compressRenumbersAndRebuildsEveryIndex() throws Exception {
		TransactionStore ts = new TransactionStore(midlet, account("Bank"));
		ts.saveNewTransaction(transaction("Bank", 1, 1));
		ts.saveNewTransaction(transaction("Cash", 2, 2));
		Transaction gone = transaction("Bank", 3, 3);
		ts.saveNewTransaction(gone);
		ts.deleteTransaction(gone);
		ts.deleteIndex(gone);
		addAccount("Card");
		// Before this call the store holds ids 1 (Bank) and 2 (Cash), and id 3 is deleted. The
		// test then expects an index for each of the three accounts, with Card's empty.
		ts.compressTransactions();

		assertEquals(3, midlet.transactionHt.size());
		assertEquals(0, ((Hashtable) midlet.transactionHt.get("Card")).size());
		assertEquals(1, ts.getNumTransactions());
		assertEquals(1, ts.getTransactionFromIndex(0).amount);
		ts.closeTransactionStore();
		ts = new TransactionStore(midlet, account("Cash"));
		assertEquals(2, ts.getTransactionFromIndex(0).amount);
		assertEquals(2, ts.getTransactionFromIndex(0).id);
		// A next id of 3 shows the store was rebuilt with just the two remaining records.
		assertEquals(3, ts.recordStore.getNextRecordID());
		ts.closeTransactionStore();

		// With the flag off, TransactionStore opens the store by vendor and suite instead of the
		// emulator form; a second compress must still find both records.
		midlet.sunEmulator = false;	// the store is opened by vendor and suite
		ts = new TransactionStore(midlet, account("Cash"));
		ts.compressTransactions();
		assertEquals(2, ts.getNumAllTransactions());
		assertEquals(2, ts.getTransactionFromIndex(0).amount);
		ts.closeTransactionStore();
	}

	@Test
	public void newAccountIsCountedAndAFailedSaveIsNotIndexed() throws Exception {
		TransactionStore ts = new TransactionStore(midlet, account("Card"));
		ts.saveNewTransaction(transaction("Card", 1, 1));
		assertEquals(1, ts.getNumTransactions());
		// Closing the store underneath the TransactionStore makes the next save fail, and the
		// count is expected to stay at 1. The store is not closed again at the end because it is
		// already closed.
		ts.recordStore.closeRecordStore();
		ts.saveNewTransaction(transaction("Card", 2, 2));
		assertEquals(1, ts.getNumTransactions());
	}

	@Test
	public void utilitiesConvertToAndFromText() {
		// Amounts are in hundredths: -1234 prints as "-12.34". Rates carry five decimals: 150000
		// is "1.50000", and homeToForeign(1000, 150000) is 1000 × 1.5 = 1500.
		assertEquals("-12.34", Utilities.numberToString(-1234, false));
		assertEquals("0.05", Utilities.numberToString(5, false));
		assertEquals(-1234, Utilities.stringToNumber("-12.34", 0, false));
		assertEquals(-50, Utilities.stringToNumber("-0.5", 0, false));
		assertEquals(300, Utilities.stringToNumber("3", 0, false));
		assertEquals(7, Utilities.stringToNumber("x", 7, false));
		// With the last argument true, "1.5" is expected to give back the default 7.
		assertEquals(7, Utilities.stringToNumber("1.5", 7, true));
		assertEquals("1.50000", Utilities.rateToString(150000, false));
		assertEquals(150000, Utilities.stringToRate("1.5", 0, false));
		assertEquals(12345, Utilities.stringToRate("0.12345", 0, false));
		assertEquals(9, Utilities.stringToRate("a.b", 9, false));
		assertEquals("42", Utilities.holdingToString(42));
		assertEquals(42, Utilities.holdingToNumber("42", 0));
		assertEquals(3, Utilities.holdingToNumber("4x", 3));
		assertEquals(1500, Utilities.homeToForeign(1000, 150000));
		assertEquals(20859, Utilities.calcDate(date(5)));
		assertTrue(Utilities.calcDate(date(31)) < Utilities.calcDate(new Date(date(31).getTime() + 86400000L)));
	}
}
