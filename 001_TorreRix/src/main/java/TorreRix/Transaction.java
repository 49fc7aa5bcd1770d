package TorreRix;

import java.util.Date;

// A single Transaction, as TransactionStore writes it to and reads it from the record store.

public class Transaction {

// Instance variables

		int id;							// Record Id in the record store, 0 until saved
		
		String account = "";			// Account name
		
		Date date = new Date();			// Date/time
		
		String description = "";		// Description
		
		int amount;						// Amount
		
		String reference = "";			// Reference string
		
		String category = "";			// Category string
		
		boolean reconciled;				// Reconciled flag
		
		boolean transferFlag;			// Is this a transfer?
		
		String transferAccount = "";	// Other account name
		
		int transferAccountId;			// Other account recordId
		
		boolean splitFlag;				// Is this a split transaction?
		
		SplitStore ss = new SplitStore();	// The splits
}
