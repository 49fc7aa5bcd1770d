package TorreRix;

import java.util.Vector;

// The splits of one Transaction, in the order they were added.

public class SplitStore {

// Instance variables

		Vector splits = new Vector();
		
// Method to get the number of splits

	int size() {
		return splits.size();
	}
	
// Method to get a split by its position

	Split getSplit ( int i ) {
		return (Split)splits.elementAt ( i );
	}
	
// Method to add a split at the end

	void addSplit ( Split s ) {
		splits.addElement ( s );
	}
}
