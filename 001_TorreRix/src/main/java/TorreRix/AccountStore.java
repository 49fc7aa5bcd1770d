package TorreRix;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// Account store is a single record store for all Accounts.  Each record begins with the
// account's name.

public class AccountStore {

// Instance variables

		RecordStore recordStore;		// The Record Store itself
		
		TorreRix_2 parent;				// The main TorreRixObject
		
// Constructor

	public AccountStore ( TorreRix_2 c ) {
		parent = c;
		openAccountStore();
	}
	
// Method to open the record store itself, as TransactionStore opens its own

	void openAccountStore () {
		try {
			if ( parent.sunEmulator ) {
				recordStore = RecordStore.openRecordStore ( "Accounts", true, 1, true );
			} else {
				recordStore = RecordStore.openRecordStore ( "Accounts", "FreEPOC", "JabpLite" );
			}
		} catch ( RecordStoreException e ) {
			System.err.println(e+" "+"as1");
		}
	}
	
// Method to close the record store itself

	void closeAccountStore () {
		if ( recordStore == null ) return;
		try {
			recordStore.closeRecordStore();
		} catch ( RecordStoreException e ) {
			System.err.println(e+" "+"as2");
		}
	}
	
// Method to get the number of Accounts

	int getNumAccounts () {
		if ( recordStore == null ) return 0;
		try {
			return recordStore.getNumRecords();
		} catch ( RecordStoreException e ) {
			System.err.println(e+" "+"as3");
		}
		return 0;
	}
	
// Method to get the Account at a position (0 to getNumAccounts()-1) among the records

	Account getAccountFromIndex ( int idx ) {
		Account a = new Account();
		try {
			RecordEnumeration re = recordStore.enumerateRecords ( null, null, false );
			for ( int i = 0; i < idx; i++ ) {
				re.nextRecordId();
			}
			DataInputStream dataInput = new DataInputStream ( new ByteArrayInputStream ( re.nextRecord() ) );
			a.name = dataInput.readUTF();
			re.destroy();
		} catch ( RecordStoreException e ) {
			System.err.println(e+" "+"as4");
		} catch ( IOException e ) {
			System.err.println(e+" "+"as5");
		}
		return a;
	}
}
