package TorreRix;

import java.util.Date;

// An index entry: a Transaction's date and its record Id.

public class DateId {

// Instance variables

		Date date;						// Date of the Transaction
		
		int id;							// Record Id of the Transaction
		
// Constructor

	public DateId ( Date d, int i ) {
		date = d;
		id = i;
	}
}
