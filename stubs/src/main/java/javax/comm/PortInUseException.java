/****************************************************************************
 * Stand-in for the javax.comm API, which cannot be had: only the members
 * that TortaVia_2 calls, handing the work on to jSerialComm.
 ***************************************************************************/
package javax.comm;

public class PortInUseException extends Exception {
    public PortInUseException(String message) {
        super(message);
    }
}
