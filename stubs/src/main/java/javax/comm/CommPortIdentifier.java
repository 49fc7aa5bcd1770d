/****************************************************************************
 * Stand-in for the javax.comm API, which cannot be had: only the members
 * that TortaVia_2 calls, handing the work on to jSerialComm.
 ***************************************************************************/
package javax.comm;

import com.fazecast.jSerialComm.SerialPortInvalidPortException;

public class CommPortIdentifier {

    private final com.fazecast.jSerialComm.SerialPort port;

    private CommPortIdentifier(com.fazecast.jSerialComm.SerialPort port) {
        this.port = port;
    }

    /****************************************************************************
     * find a port by name: jSerialComm takes a name such as COM3 as /dev/COM3,
     * and a path as it stands
     ***************************************************************************/
    public static CommPortIdentifier getPortIdentifier(String portName)
            throws NoSuchPortException {
        try {
            return new CommPortIdentifier(
                    com.fazecast.jSerialComm.SerialPort.getCommPort(portName));
        } catch (SerialPortInvalidPortException e) {
            throw new NoSuchPortException(portName);
        }
    }

    /****************************************************************************
     * open the port; a read then waits for at least one byte, however long
     ***************************************************************************/
    public SerialPort open(String appName, int timeout) throws PortInUseException {
        if (!port.openPort())
            throw new PortInUseException(port.getSystemPortPath());
        port.setComPortTimeouts(
                com.fazecast.jSerialComm.SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 0, 0);
        return new SerialPort(port);
    }
}
