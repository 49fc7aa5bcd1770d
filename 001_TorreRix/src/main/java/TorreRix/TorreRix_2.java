package TorreRix;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

// The MIDlet itself.  It holds what the stores share: whether we run in an emulator, and the
// Transaction indices of every account.

public class TorreRix_2 extends MIDlet {

// Instance variables

		boolean sunEmulator;			// Running in an emulator, where the stores are our own
		
		Hashtable transactionHt;		// Account name (String) -> that account's Transaction index
		
// Method to start the MIDlet

	public void startApp() {
	
		// The emulator reports itself as the platform.
		String platform = System.getProperty ( "microedition.platform" );
		sunEmulator = platform != null && platform.startsWith ( "MicroEmulator" );
		
		// The indices live only in memory, so build every account's index from the store.
		transactionHt = new Hashtable();
		TransactionStore ts = new TransactionStore ( this, new Account() );
		ts.compressTransactions();
		ts.closeTransactionStore();
	}
	
// Method to pause the MIDlet

	public void pauseApp() {
	}
	
// Method to end the MIDlet

	public void destroyApp ( boolean unconditional ) {
	}
}
