/****************************************************************************
 * Stand-in for the javax.comm API, which cannot be had: only the members
 * that TortaVia_2 calls, handing the work on to jSerialComm.
 ***************************************************************************/
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;

import com.fazecast.jSerialComm.SerialPortDataListener;

public class SerialPort {

    public static final int DATABITS_8 = 8;

    public static final int STOPBITS_1 = com.fazecast.jSerialComm.SerialPort.ONE_STOP_BIT;

    public static final int PARITY_NONE = com.fazecast.jSerialComm.SerialPort.NO_PARITY;

    private final com.fazecast.jSerialComm.SerialPort port;

    private SerialPortEventListener listener;

    SerialPort(com.fazecast.jSerialComm.SerialPort port) {
        this.port = port;
    }

    public InputStream getInputStream() throws IOException {
        return port.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return port.getOutputStream();
    }

    public void addEventListener(SerialPortEventListener l)
            throws TooManyListenersException {
        if (listener != null)
            throw new TooManyListenersException();
        listener = l;
    }

    /****************************************************************************
     * send DATA_AVAILABLE events to the listener when bytes arrive
     ***************************************************************************/
    public void notifyOnDataAvailable(boolean enable) {
        // This stub produces only DATA_AVAILABLE events; javax.comm's SerialPort also offers
        // notifications for other line events, such as output empty or CTS, that are not here.
        port.removeDataListener();
        if (!enable)
            return;
        port.addDataListener(new SerialPortDataListener() {
            public int getListeningEvents() {
                return com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_DATA_AVAILABLE;
            }

            public void serialEvent(com.fazecast.jSerialComm.SerialPortEvent e) {
                if (listener != null)
                    listener.serialEvent(new SerialPortEvent(SerialPort.this,
                            SerialPortEvent.DATA_AVAILABLE));
            }
        });
    }

    public void setSerialPortParams(int baudrate, int dataBits, int stopBits,
            int parity) throws UnsupportedCommOperationException {
        if (!port.setComPortParameters(baudrate, dataBits, stopBits, parity))
            throw new UnsupportedCommOperationException("Cannot set parameters on "
                    + port.getSystemPortPath());
    }

    public void setDTR(boolean dtr) {
        if (dtr)
            port.setDTR();
        else
            port.clearDTR();
    }

    public void setRTS(boolean rts) {
        if (rts)
            port.setRTS();
        else
            port.clearRTS();
    }

    public void close() {
        port.removeDataListener();
        port.closePort();
    }
}
