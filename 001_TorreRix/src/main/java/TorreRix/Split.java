package TorreRix;

// One part of a split Transaction.

public class Split {

// Instance variables

		int amount;						// Amount of this part
		
		String category = "";			// Category of this part
}
