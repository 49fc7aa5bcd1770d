/*
 * Converts between integers and text: amounts are whole hundredths and rates whole
 * hundred-thousandths, so the decimal point falls two or five digits from the right. When
 * floatPoint is set, the plain integer passes through unchanged. The parsers return the caller's
 * default on bad input.
 */
package TorreRix;

import java.util.Calendar;
import java.util.Date;

public class Utilities {
    
 	// General utility functions.  Mostly for String to Number conversion.

    static String numberToString ( int n, boolean floatPoint ) {
    	String s ="";
    	if ( floatPoint ) {
    		s = ""+n;
    		return ( s );
    	}
 
    	// The sign is taken off and the digits padded to at least three, so 5 becomes "005" and
    	// then "0.05", and -1234 becomes "-12.34".
    	s = ""+Math.abs(n);

		if ( s.length() < 2 ) {
			s = "0"+s;
		}
		
		if ( s.length() < 3 ) {
			s = "0"+s;
		}
		
    	String r = s.substring(0,s.length()-2) + "." + s.substring(s.length()-2,s.length() );
    
		if ( n < 0 ) {
			r = "-"+r;
		}
    	return ( r );
    }

    static String holdingToString ( int n ) {
    	return (""+ n );
    }

    static String rateToString ( int n, boolean floatPoint ) {
    	String s = "";
    	if ( floatPoint ) {
    		s = ""+n;
    		return ( s );
    	}
 
    	s = ""+n;

		// Pads to at least six digits, so 123 becomes "000123" and then "0.00123".
		for ( int i=2; i<7; i++ ) {
			if ( s.length() < i ) {
				s="0"+s;
			}
		}
		
    	String r = s.substring(0,s.length()-5) + "." + s.substring(s.length()-5,s.length() );
    
    	return ( r );
    }
    
    static int stringToNumber ( String s, int def, boolean floatPoint ) { 

    	
    	try {
    		if ( floatPoint ) {
    			return Integer.valueOf(s).intValue();
    		}
    	} catch ( NumberFormatException ne ) {
    		return def;
    	}

    
    	// The fraction is padded to two digits, so "3.5" becomes "3.50" and gives 300 + 50 = 350.
    	int i = s.indexOf(".");
    	int j = s.length();
		if ( i > -1 ) {
			if ( i == j-1 ) {
				s = s + "00";
			}
			if ( i == j-2 ) {
				s = s + "0";
			}
		} else {
			s = s + ".00";
		}
		     			     		
		i = s.indexOf(".");
    
    	int i1 = 0;
    	int i2 = 0;
    	
    	try {
     		if ( i > 0 ) {
    			i1 = Integer.valueOf(s.substring(0,i)).intValue() * 100;
    		}
    
	    	// Only the first two fraction digits are read, so "3.456" gives 345. For "-3.5", i1 is
	    	// already -300, so subtracting gives -350.
	    	i2 = ((Integer.valueOf(s.substring(i+1,i+3))).intValue());
  
    	
	    	if ( s.substring(0,1).equals("-") ) {
	    		return ( i1-i2 );
	    	} else {
	    		return ( i1+i2 );
	    	}
	    	
	    } catch ( NumberFormatException ne ) {

    		return def;
    	}
    }
    
    static int holdingToNumber ( String s, int def ) {
    	try {
	   		return (Integer.valueOf(s).intValue() );
	    } catch ( NumberFormatException ne ) {
    		return def;
    	}
    }
    
    static int stringToRate ( String s, int def, boolean floatPoint ) { 

    	try {
    		if ( floatPoint ) {
    			return Integer.valueOf(s).intValue();
    		}
    	} catch ( NumberFormatException ne ) {
    		return def;
    	}

    	int i = s.indexOf(".");
    	int j = s.length();
	
		if ( i > -1 ) {
			if ( i == j-1 ) {
				s = s + "00000";
			}
			if ( i == j-2 ) {
				s = s + "0000";
			}
			if ( i == j-3 ) {
				s = s + "000";
			}
			if ( i == j-4 ) {
				s = s + "00";
			}
			if ( i == j-5 ) {
				s = s + "0";
			}
		} else {
			s = s + ".00000";
		}
		             	 			
		i = s.indexOf(".");
    
    	int i1 = 0;
    	int i2 = 0;
    	
    	try {
	    	if ( i > 0 ) {
    			i1 = Integer.valueOf(s.substring(0,i)).intValue() * 100000;
    		}
    		i2 = Integer.valueOf(s.substring(i+1,i+6)).intValue();
  		

    	    	if ( s.substring(0,1).equals("-") ) {
    	    		return ( i1-i2 );
    	    	} else {
    	    		return ( i1+i2 );
    	    	}
    	} catch ( NumberFormatException ne ) {
    		return def;
    	}
    }


	static int homeToForeign ( int n, int r ) {
		// The product is widened to long before dividing. For example, 1000 at rate 150000 gives
		// 1500.
		return (int)((long)n*r/100000L);
	}

    static long calcDate ( Date t ) {
    
        Calendar c = Calendar.getInstance();
       	c.setTime(t);

    	// Months are 0 to 11, so month*32+day is at most 383, below 385. The number therefore
    	// sorts by year, then month, then day, but it is not a real day count.
    	long dT = (c.get(Calendar.YEAR)-1970)*385+c.get(Calendar.MONTH)*32+c.get(Calendar.DAY_OF_MONTH);
  
    	return dT;
   }
 }
