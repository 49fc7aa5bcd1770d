package TorreRix;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// Transaction store is a single record store for all Transactions.  Each account's Transactions are indexed
// by a Hashtable sorted by Transaction date.  The record Id's are accessible from this index.

// Index is a Hashtable:
//	 Account name (String) -> Short index to Transaction -> Date/Id (Date sorted newest to oldest)


public class TransactionStore {

// Instance variables

		Account account;				// The current account we are displaying transactions for
		
		RecordStore recordStore;		// The Record Store itself
		
		TorreRix_2 parent;				// The main TorreRixObject
		
		OutputStream outputStream;
		
		Hashtable indexTable;			// A working area for the indices for this account's transactions
		
// Constructor

    public TransactionStore ( TorreRix_2 c, Account acc ) {
    
		parent = c;				// Make a reference to the TorreRixObject
		
		account = acc ;			// Set the current account reference.
		
		// The index comes from the parent by account name. A new account gets an empty table that
		// reaches the parent only through setIndex.
		getIndex ( account );	// Get the Transaction indices hashtable
		
		openTransactionStore();		// Open the record store
    }
    
// Method to open the record store itself
    
    void openTransactionStore () {
		try {
				
 		    // If we are running the emulator, then set authorization and sharing flags.
		    
   			if ( parent.sunEmulator ) {
      			// In the emulator the store is created if missing, with access for any suite and
      			// writing allowed.
      			recordStore = RecordStore.openRecordStore ( "Transactions", true, 1, true );
      		}
      		
      		
      		// Otherwise just open it
      		
      		else {
      			// This form opens a store belonging to the named vendor and suite and does not
      			// create it.
      			recordStore = RecordStore.openRecordStore ( "Transactions", "FreEPOC", "JabpLite" );
      		}
		} catch ( RecordStoreException e ) {	// Capture errors
   			// On failure recordStore stays null, and the methods that check it then do nothing or
   			// return 0 or null.
   			System.err.println(e+" "+"ts1");
		}
    }

// Method to close the record store itself
    
    void closeTransactionStore () {
    	
    	if ( recordStore == null ) return;
    	
    	// Stores this account's index back in the parent before closing, so index changes made
    	// here are kept.
    	setIndex ( account );		// Set the index entry for this account
		try {						// Close th record store
   			recordStore.closeRecordStore();
   		} catch ( RecordStoreException e ) {		// Capture any errors
   			System.err.println(e+" "+"ts2");
		}
    }
    
    // Method to get the  number of Transactions for the current account
    
    int	getNumTransactions ( ) {
   		
   		if ( recordStore == null ) return 0;
   		
		// Counts the working index, which a new account has before setIndex stores it in the parent.
		return indexTable.size();
    }
    
    // Method to get the total number of Transactions in the entire recordstore
    
    int getNumAllTransactions() {
   		
   		if ( recordStore == null ) return 0;
   		
   		try {
	   		return  recordStore.getNumRecords();
   		} catch ( RecordStoreException e ) {
   			System.err.println(e+" "+"ts3");
		}
		
		return 0;
    }
    

    // Method to convert a Transaction into a byte array, i.e. a storage form of itself.

    byte[] toByteArray(Transaction t) {
    	
    	// Create a byte array output stream, tied to a data output stream.
    	
    	ByteArrayOutputStream byteOutput =  new ByteArrayOutputStream ();	// Create a byte array for storage on the stream
        
        DataOutputStream dataOutput = new DataOutputStream ( byteOutput );
        
        // Write each component of the transaction out to the data output stream
    	
    	try {
     		
     		// The field order here is the record layout and must match fromByteArray exactly.
     		// Transfer and split fields are written only when their flag is true.
     		dataOutput.writeUTF ( t.account );							// Account name
     		dataOutput.writeLong ( t.date.getTime() );					// Date/time
     		
     		dataOutput.writeUTF ( t.description );						// Description
     		dataOutput.writeInt ( t.amount );							// Amount
     		
     		dataOutput.writeUTF ( t.reference );						// Reference string
     		dataOutput.writeUTF ( t.category );							// Category string
     		
     		dataOutput.writeBoolean ( t.reconciled );					// Reconciled flag
     		dataOutput.writeBoolean ( t.transferFlag );					// Is this a transfer?
     		
     		if ( t.transferFlag ) {
		     	dataOutput.writeUTF ( t.transferAccount );				// Other account name
		     	dataOutput.writeInt ( t.transferAccountId );			// Other account recordId
		    }
		    
		    dataOutput.writeBoolean ( t.splitFlag );						// Is thist a split transaction?
		    
		    if ( t.splitFlag ) {											// Yes it is...
		    	dataOutput.writeInt ( t.ss.size() );						// How many splits?
		    	
		    	for ( int i = 0; i < t.ss.size(); i++ ) {					// One by one write out each split into the original datastream.
		     	
		    		Split s = t.ss.getSplit(i);
		    
			    	dataOutput.writeInt ( s.amount );
			    	dataOutput.writeUTF( s.category );	
			    }		
		    }    														// All done.
		    
		} catch ( IOException e ) {
		}
		
		// Writes to a byte array stream do not fail with IOException, so the catch above only
		// satisfies the checked exception.
		return byteOutput.toByteArray();
    }
    
    // Method to convert a byte array into a transaction (i.e. recreate a transcation from
    // whence it came.  Very similar to the method above, only in reverse!

    Transaction fromByteArray ( byte[] bArray ) {
    	Transaction t = new Transaction();		// Create new empty transaction
    	
    	try {
       		DataInputStream dataInput = new DataInputStream ( new ByteArrayInputStream ( bArray ) );
     		
     		// Unpack the components of each record
     		
     		t.account = ( dataInput.readUTF() );
     		t.date = ( new Date ( dataInput.readLong() ) );
     		t.description = ( dataInput.readUTF() );
     		t.amount =  ( dataInput.readInt() );
     		t.reference = ( dataInput.readUTF() );
     		t.category = ( dataInput.readUTF() );
     		t.reconciled = ( dataInput.readBoolean() ) ;
     		t.transferFlag = ( dataInput.readBoolean() );
     		
     		// These fields are present only when their flag was written true. Otherwise they keep
     		// Transaction's defaults.
     		if ( t.transferFlag ) {
		     	t.transferAccount = ( dataInput.readUTF() );
		     	t.transferAccountId = ( dataInput.readInt() );	
		    }
		    
		    t.splitFlag = dataInput.readBoolean();
		    
		    if ( t.splitFlag ) {
		    	t.ss = new SplitStore();
		    	
		    	int k = dataInput.readInt();
		    	for ( int i = 0; i < k; i++ ) {
			    
		    		Split s = new Split ();
		    		s.amount = dataInput.readInt();
		    		s.category = ( dataInput.readUTF() );	
		    		t.ss.addSplit ( s );
		    	}
		    }
		    
		} catch ( IOException e ) {
			// On short or damaged data the fields read so far are kept and the rest stay at their
			// defaults.
			System.err.println(e+" "+"ts4a");
		}
		
		return t;
    }
    
    // Method to get a Transaction from disk

    Transaction getTransaction ( int idx ) {
    	
    	Transaction t=new Transaction();
        try { 
        	t = fromByteArray ( recordStore.getRecord ( idx ) );
        } catch ( RecordStoreException e ) {
   			System.err.println(e+" "+"ts4");
		} 
		// The record ID is what saveExistingTransaction and deleteTransaction use, so it is set
		// even if reading failed.
		t.id = idx;						// Set the id of the transaction (important!)
		return t;            
    }

    // Method to get a Transaction from disk.
    // Accepts an index into the indices, looks it up and returns a Transaction.
    
    Transaction getTransactionFromIndex ( int idx ) {
    	// Index keys are Short positions from 0 to size-1. A key outside that range has no entry.
    	return getTransaction ( ( (DateId)indexTable.get(new Short((short)idx)) ).id );	
    }
    
    // Method to remove a Transaction from disk
    
    void deleteTransaction ( Transaction t ) {
    	
    	if ( recordStore == null ) return;
    
        try {
        	// Removes the record only. The index entry must be removed separately with
        	// deleteIndex(Transaction).
        	recordStore.deleteRecord ( t.id );
        } catch ( RecordStoreException e ) {
   			System.err.println(e+" "+"ts5");
		} 
	}
    
    // Method to add a new Transaction to the record store.  First it adds the transaction to the record 
    // store, and then it adds an entry into the index in the correct sorted location.
    
    int saveNewTransaction ( Transaction t ) {
    	
    	if ( recordStore == null ) return 0;
    
        
        try {
	        
	        // Reads the ID that addRecord is about to assign, so the index entry matches the
	        // record. Nothing may add a record in between.
	        t.id = recordStore.getNextRecordID (); 			// Reserve an id for the new record
	        
	        byte[] tArray = toByteArray ( t );
	        
        	recordStore.addRecord ( tArray, 0, tArray.length );
        	
			// Indexed only once the record is added. t.id must be set before this call because the
			// index entry keeps it.
			addIndex(t);
        	
        } catch ( RecordStoreException e ) {
   			System.err.println(e+" "+"ts7");
		} 
		
		return t.id;
    }
    
    // Method to save a modified transaction
    
    void saveExistingTransaction ( Transaction t ) {

    	if ( recordStore == null ) return;
     	    	
    	// Record store IDs start at 1, so 0 marks a transaction that was never saved.
    	if ( t.id == 0 ) {
    		System.out.println ( "Id error in saveExistingTransaction()" );
    		return;
    	}
    	
        
        try {
	        
	        byte[] tArray = toByteArray ( t );
        	recordStore.setRecord ( t.id, tArray, 0, tArray.length );
        } catch ( RecordStoreException e ) {
   			System.err.println(e+" "+"ts7a");
		} 
    }
    
    // Method to remove an index from the correct place

    void deleteIndex ( int i ) {
  		int cnt = indexTable.size();
   		// Keys must stay contiguous from 0. Deleting position 2 of 5 moves 3 to 2 and 4 to 3, then
   		// drops key 4.
   		for ( int k = i; k < cnt-1; k++ ) {
   			indexTable.put(new Short((short)k),indexTable.get ( new Short((short)(k+1)) ));
   		}
   		indexTable.remove ( new Short ((short)(cnt-1)) );
    }
    
    

	// Method to add an index into the correct, date-sorted location

    void addIndex ( Transaction t )  {
    	
    	
   		int cnt = indexTable.size();						// Number of indices
   
   		int ret = cnt;										// The return location (where to place new)
   
		long tDate = Utilities.calcDate(t.date);			// Date we are placing
		
   		for ( int i=0; i<cnt; i++ ) {						// Go through each element
   			// Compares day keys only, so the time of day is ignored. The new entry goes before the
   			// first entry on the same day or older, which keeps the index newest first.
   			if ( tDate >= Utilities.calcDate( ((DateId)indexTable.get(new Short((short)i)) ).date) ) {	// More recent that current?
				ret = i;								// It displaces this element
   				break;
   			}
   		}
     
        if ( ret < cnt ) {									// Not inserting at end, so open up a hole for it
        	// Shifts from the end downwards so no entry is overwritten before it moves. With 3
        	// entries and ret 1, key 2 moves to 3, then 1 moves to 2, which frees key 1.
        	for ( int i=cnt-1; i>=ret; i-- ) {
        		indexTable.put(new Short((short)(i + 1)),indexTable.get(new Short((short)i)));
        	}
        }
      
      	// Add index to newly opened location
      	
     	DateId did1 = new DateId ( new Date(t.date.getTime()), t.id );
     	indexTable.put(new Short((short)ret),did1);
     	
     	// All done!
     }
     
     // Method to find and remove the index to a Transaction
     
    void deleteIndex ( Transaction t ) { 
    	// Called when transaction is removed
    	
    	int cnt = indexTable.size();
    	int idx = 0;
    	for ( int i=0; i<cnt; i++ ) {
    		idx = i;
    		DateId did = (DateId)indexTable.get(new Short((short)i));
    		if ( t.id == did.id ) break;
    	}
    	
    	deleteIndex ( idx );
    }
    
    // Method to get indices back from parent Hashtable - each account has it's own index
    
    void getIndex ( Account acc ) {
		if ( parent.transactionHt.containsKey(acc.name) ) {
			indexTable = (Hashtable)parent.transactionHt.get(acc.name);
		} else {
			indexTable = new Hashtable();
		}
	}
	 
	 // Method to put indices back in parent hashtable after update.

    void setIndex ( Account acc ) {
		if ( !acc.name.equals("") ) {
			parent.transactionHt.put(acc.name,indexTable);
		}
	}
	
   // Method to compress the transaction record store, and rebuild the indices
   // of all accounts.
   
   void compressTransactions() {
   	
   	// First copy all the transactions to a temporary record store.
   	
   	Account swapAccount = new Account();
   
   	try {
   		RecordStore tempRecordStore = RecordStore.openRecordStore ( "Temp", true );
   		
   		RecordEnumeration re = getTransactions();
   		
   		while ( re.hasNextElement() ) {
   			byte[] rec =  re.nextRecord();
   			tempRecordStore.addRecord ( rec, 0, rec.length );
   		}
   		
   		// Then delete the original
   	
   		if ( parent.sunEmulator ) {
  	 		closeTransactionStore();

	 		// A record store cannot be deleted while it is open, so it is closed first. Closing
	 		// also hands this account's index back to the parent.
	 		RecordStore.deleteRecordStore ( "Transactions");
	 		
   			// Records added again to the new store get fresh record IDs, so every stored index is
   			// stale and is rebuilt below.
   			openTransactionStore();
   		} else {
   			// Opened by vendor and suite, the store can be neither deleted from here nor created
   			// again, so its records are deleted instead. They too come back with fresh IDs.
   			re.reset();
   			while ( re.hasNextElement() ) {
   				recordStore.deleteRecord ( re.nextRecordId() );
   			}
   		}
   		re.destroy();
   		
		// Then copy it back	
   			
   		re = tempRecordStore.enumerateRecords ( null, null, false );
   		
   		while ( re.hasNextElement() ) {
   			byte[] rec =  re.nextRecord();
   			recordStore.addRecord ( rec, 0, rec.length );
   		}
   		re.destroy();
   		
   		tempRecordStore.closeRecordStore();
   		
   		RecordStore.deleteRecordStore ( "Temp");
   		
   // Rebuild index
   
   		parent.transactionHt = new Hashtable(); 
   
   		AccountStore accountStore = new AccountStore ( parent );
      	int acctCount = accountStore.getNumAccounts();
		
		for ( int i=0; i<acctCount; i++ ) {
			parent.transactionHt.put( accountStore.getAccountFromIndex(i).name, new Hashtable ());
		}
		
		accountStore.closeAccountStore();
   
   		re = getTransactions();
   		while ( re.hasNextElement() ) {
   			int id = re.nextRecordId();
   			Transaction t = getTransaction ( id );
   			swapAccount.name = t.account;
   			// indexTable is reused as the working area for each record's account and is stored
   			// back straight after the insert.
   			getIndex ( swapAccount );
   			addIndex ( t );
   			setIndex ( swapAccount );
   		}
   		
		// Releases the enumeration's hold on the store.
		re.destroy();
		re = null;
   			   		
   	} catch (RecordStoreException e)  {
		System.err.println(e+" "+"ts8");
   	}
   
   	// The loop leaves indexTable on the last record's account, so it is pointed back at the
   	// current account.
   	getIndex ( account );
   }
   
    // Method to get an enumeration of all the records
    
    RecordEnumeration getTransactions() {
    	if ( recordStore == null ) return null;
    	
    	RecordEnumeration re = null;
    	try {
			re = recordStore.enumerateRecords ( null, null, false );
    	} catch ( RecordStoreException e ) {
			System.err.println(e+" "+"sos6");
    	}
	
		return re;
    } 
}
