package TorreRix;

// An account, known by its name.

public class Account {

// Instance variables

		String name = "";				// Account name, the key to its Transaction index
}
