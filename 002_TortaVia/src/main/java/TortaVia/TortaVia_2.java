package TortaVia;

import java.awt.BorderLayout;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Properties;
import java.util.TooManyListenersException;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;

public class TortaVia_2 extends java.awt.Frame implements ActionListener,
        KeyListener, WindowListener, Runnable, SerialPortEventListener {

	public static void main(String[] args) {
        new TortaVia_2();
    }

	/****************************************************************************
	 * construct the TortaVia class
	 ***************************************************************************/
    public TortaVia_2() {
        super("TortaVia");

        // listen for window events
        this.addWindowListener(this);

        // build the menubar
        MenuBar mb = new MenuBar();
        setMenuBar(mb);

        // build the file menu
        Menu m = new Menu("File");

        // load the properties file
        loadProperties();

        // set comms port
        MenuItem mi = new MenuItem("Set Comms Port", new MenuShortcut(KeyEvent.VK_P));
        mi.addActionListener(this);
        m.add(mi);

        // set directory
        mi = new MenuItem("Set Directory", new MenuShortcut(KeyEvent.VK_D));
        mi.addActionListener(this);
        m.add(mi);

        // unicode
        mi = new MenuItem("Unicode", new MenuShortcut(KeyEvent.VK_U));
        mi.addActionListener(this);
        m.add(mi);

        // set delay
        mi = new MenuItem("Delay", new MenuShortcut(KeyEvent.VK_S));
        mi.addActionListener(this);
        m.add(mi);

        // about
        mi = new MenuItem("About", new MenuShortcut(KeyEvent.VK_T));
        mi.addActionListener(this);
        m.add(mi);

        // close
        mi = new MenuItem("Close", new MenuShortcut(KeyEvent.VK_E));
        mi.addActionListener(this);
        m.add(mi);

        mb.add(m);

        // get screen size
        screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        if (screenSize.width > 640)
            screenSize.width = 640;
        if (screenSize.height > 480)
            screenSize.height = 480;

        // set width and height
        setSize(screenSize);

        // make the textmanager
        tm = new TextManager("", 0, 0, 0);
        tm.setEditable(false);
        this.setLayout(new BorderLayout());
        this.add(tm, BorderLayout.CENTER);

        // pack the frame
        this.pack();

        // show it
        this.show();
        tm.requestFocus();

        // set the initial port
        if (commPort == null)
            commPort = askForPort();
        if (!setPort()) {
            do {
                commPort = askForPort();
            } while (!setPort());
        }

        show("Ready to communicate on port " + commPort);
    }

    public void run() {
    }

	/*************************************************************************
	 * read some data. The incoming data packet looks like this: Code: Two bytes
	 * with the code that tells us what kind of data packet this is. Length of
	 * data: Two bytes with the number of bytes that follow, this is not counting
	 * the code or this length code itself. Data: The data.
	 * 
	 * If length of data is 0 then there is no data.
	 ********************************************************************/

	/*************************************************************************
	 * read some text
	 ********************************************************************/
    String readText() {
        waitForCode(124, 3);
        return readText2();
    }

    String readText2() {
        int length = 0;
        try {
            length = 256 * is.read() + is.read();
            byte[] b = new byte[length];
            for (int i = 0; i < length; i++) {
                b[i] = (byte) is.read();
            }
            return fromByteArray(b);
        } catch (IOException e) {
            show(e.toString());
        }
        return null;
    }

    String fromByteArray(byte[] b) {
        String s = "";
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(b);
            DataInputStream dis = new DataInputStream(bais);
            s = dis.readUTF();
            dis.close();
        } catch (IOException e) {
            System.err.println(e.toString());
        }
        return s;
    }

    void readSeparator() {
        waitForCode(124, 8);
    }

    void readRequestQIF() {
        String s = readText();
        show("Phone is requesting transfer of " + s);
        sendQIF(s);
    }

    void readRequestData() {
        show("Phone is requesting data");
        sendDataFiles();
    }

    int readNumber() {
        waitForCode(124, 10);
        int n2 = 0;
        try {
            n2 = 256 * is.read() + is.read();
        } catch (IOException e) {
            show(e.toString());
        }
        return n2;
    }

    byte[] readRecord() {
        byte[] b = null;
        waitForCode(124, 9);
        try {
            int length = 256 * is.read() + is.read();
            b = new byte[length];
            for (int i = 0; i < length; i++) {
                b[i] = (byte) is.read();
            }
        } catch (IOException e) {
            show(e.toString());
        }
        return b;
    }

    void readDataStart() {
        waitForCode(124, 5);
        show("Phone has started sending data");
    }

    void readFinish() {
        waitForCode(124, 6);
        show("Finished");
    }

	/**************************************************************************
	 * wait for a code to show up
	 *************************************************************************/
    void waitForCode(int n1, int n2) {
        try {
            while ((n1 != is.read()) || (n2 != is.read()))
                ;
        } catch (IOException e) {
            show(e.toString());
        }
    }

	/***************************************************************************************
	 * read the data from the phone
	 **************************************************************************************/
    void readQIF() {
        try {
            String s = readText2();
            File f = new File(directory);
            f.mkdir();
            Writer w;
            if (isUnicode) {
                FileOutputStream fos = new FileOutputStream(fileInDirectory(s));
                w = null;
                try {
                    w = new OutputStreamWriter(fos, "UTF16");
                } catch (UnsupportedEncodingException e) {
                }
                bw = new BufferedWriter(w, 8192);
            } else {
                w = new FileWriter(fileInDirectory(s));
                bw = new BufferedWriter(w, 8192);
            }
            show("New File: " + s);

            // transaction separator?
            boolean sepRequired = false;
            if (s.endsWith(".qif"))
                sepRequired = true;

            // read lines until |06 arrives, counting ^ separators for qif files
            String s2;
            int n1;
            int n2;
            int count = 0;
            while (true) {
                n1 = is.read();
                n2 = is.read();
                if ((n1 == 124) && (n2 == 6))
                    break;
                if ((n1 == 124) && (n2 == 3)) {
                    // read a line from the phone
                    s2 = readText2();

                    // write it to the file
                    bw.write(s2);

                    // write a new line
                    bw.newLine();

                    // count transactions
                    if (sepRequired) {
                        if (s2.equals("^")) {
                            count++;
                            if (count / 50 * 50 == count) {
                                show(count + " transactions");
                            }
                        }
                    } else {
                        count++;
                        if (count / 50 * 50 == count) {
                            show(count + " transactions");
                        }
                    }
                }

            }

            // close the buffered writer
            bw.flush();
            bw.close();
            show("Finished receiving file");
            return;
        } catch (IOException e) {
            show(e.toString());
        }
    }

	/***************************************************************************************
	 * send the data files to the phone
	 **************************************************************************************/
    void sendDataFiles() {
        try {

            // create the buffered input stream
            show("Sending data to phone");
            File file = new File(directory + "JabpLite.dat");
            DataInputStream dis = new DataInputStream(new BufferedInputStream(
                    new FileInputStream(file), 8192));

            sendDataStart();

            // Accounts
            sendText("Accounts");
            show("Sending Accounts");
            int n = dis.readInt();
            sendNumber(n);
            for (int i = 0; i < n; i++) {
                int l = dis.readInt();
                byte[] b = new byte[l];
                dis.read(b, 0, l);
                sendRecord(b);
            }
            sendSeparator();

            // Categories
            sendText("Categories");
            show("Sending Categories");
            n = dis.readInt();
            sendNumber(n);
            for (int i = 0; i < n; i++) {
                int l = dis.readInt();
                byte[] b = new byte[l];
                dis.read(b, 0, l);
                sendRecord(b);
            }
            sendSeparator();

            // Currencies
            sendText("Currencies");
            show("Sending Currencies");
            n = dis.readInt();
            sendNumber(n);
            for (int i = 0; i < n; i++) {
                int l = dis.readInt();
                byte[] b = new byte[l];
                dis.read(b, 0, l);
                sendRecord(b);
            }
            sendSeparator();

            // Standing Orders
            sendText("Standing Orders");
            show("Sending Standing Orders");
            n = dis.readInt();
            sendNumber(n);
            for (int i = 0; i < n; i++) {
                int l = dis.readInt();
                byte[] b = new byte[l];
                dis.read(b, 0, l);
                sendRecord(b);
            }
            sendSeparator();

            // Regulars
            sendText("Regulars");
            show("Sending Regulars");
            n = dis.readInt();
            sendNumber(n);
            for (int i = 0; i < n; i++) {
                int l = dis.readInt();
                byte[] b = new byte[l];
                dis.read(b, 0, l);
                sendRecord(b);
            }
            sendSeparator();

            // Investments
            sendText("Investments");
            show("Sending Investments");
            n = dis.readInt();
            sendNumber(n);
            for (int i = 0; i < n; i++) {
                int l = dis.readInt();
                byte[] b = new byte[l];
                dis.read(b, 0, l);
                sendRecord(b);
            }
            sendSeparator();

            // Transactions
            sendText("Transactions");
            show("Sending Transactions");
            n = dis.readInt();
            sendNumber(n);
            for (int i = 0; i < n; i++) {
                int l = dis.readInt();
                byte[] b = new byte[l];
                dis.read(b, 0, l);
                sendRecord(b);
                int count = i + 1;
                if (count == count / 100 * 100) {
                    show(count + " transactions sent");
                    // slow down to allow phone to process
                    try {
                        java.lang.Thread.sleep(sleepTime);
                    } catch (InterruptedException e) {
                    }
                }
            }
            sendSeparator();

            // Preferences
            sendText("Preferences");
            show("Sending Preferences");
            n = dis.readInt();
            byte[] b = new byte[n];
            dis.read(b, 0, n);
            sendRecord(b);
            dis.close();
            sendDataFinish();
        } catch (IOException e) {
            // tell the phone the exchange is over
            show(e.toString());
            sendDataFinish();
        }
    }

	/***************************************************************************************
	 * read the data files from the phone
	 **************************************************************************************/
    void readDataFiles() {
        try {
            show("Receiving data from phone");

            // make the directory if it does not exist
            File f = new File(directory);
            f.mkdir();

            // make the new tmp file
            File file = new File(directory + "JabpLite.tmp");
            DataOutputStream dos = new DataOutputStream(
                    new BufferedOutputStream(new FileOutputStream(file), 8192));

            // Accounts
            show("Receiving " + readText());
            int n = readNumber();
            dos.writeInt(n);
            for (int i = 0; i < n; i++) {
                byte[] b = readRecord();
                dos.writeInt(b.length);
                dos.write(b, 0, b.length);
            }
            readSeparator();

            // Categories
            show("Receiving " + readText());
            n = readNumber();
            dos.writeInt(n);
            for (int i = 0; i < n; i++) {
                byte[] b = readRecord();
                dos.writeInt(b.length);
                dos.write(b, 0, b.length);
            }
            readSeparator();

            // Currencies
            show("Receiving " + readText());
            n = readNumber();
            dos.writeInt(n);
            for (int i = 0; i < n; i++) {
                byte[] b = readRecord();
                dos.writeInt(b.length);
                dos.write(b, 0, b.length);
            }
            readSeparator();

            // Standing Orders
            show("Receiving " + readText());
            n = readNumber();
            dos.writeInt(n);
            for (int i = 0; i < n; i++) {
                byte[] b = readRecord();
                dos.writeInt(b.length);
                dos.write(b, 0, b.length);
            }
            readSeparator();

            // Regulars
            show("Receiving " + readText());
            n = readNumber();
            dos.writeInt(n);
            for (int i = 0; i < n; i++) {
                byte[] b = readRecord();
                dos.writeInt(b.length);
                dos.write(b, 0, b.length);
            }
            readSeparator();

            // Investments
            show("Receiving " + readText());
            n = readNumber();
            dos.writeInt(n);
            for (int i = 0; i < n; i++) {
                byte[] b = readRecord();
                dos.writeInt(b.length);
                dos.write(b, 0, b.length);
            }
            readSeparator();

            // Transactions
            show("Receiving " + readText());
            n = readNumber();
            dos.writeInt(n);
            for (int i = 0; i < n; i++) {
                byte[] b = readRecord();
                dos.writeInt(b.length);
                dos.write(b, 0, b.length);
                int count = i + 1;
                if (count == count / 100 * 100) {
                    show(count + " transactions received");
                }
            }
            readSeparator();

            // Preferences
            show("Receiving " + readText());
            byte[] b = readRecord();
            dos.writeInt(b.length);
            dos.write(b, 0, b.length);

            readFinish();
            dos.close();

            // delete the old dat file, if it exists
            File f1 = new File(directory + "JabpLite.dat");
            if (f1.exists())
                f1.delete();

            // rename the tmp file to the dat file
            file.renameTo(f1);
        } catch (IOException e) {
            show("Error writing data file");
        }
    }

	/***************************************************************************************
	 * send the start code to phone
	 **************************************************************************************/
    void sendQIFStart(String s) {
        show("Started sending file " + s);
        byte[] b = new byte[2];
        b[0] = 124;
        b[1] = 13;
        try {
            os.write(b);
            os.flush();
        } catch (IOException e) {
        }
    }

	/**************************************************************************************
	 * send the end code to phone
	 *************************************************************************************/
    void sendQIFFinish() {
        byte[] b = new byte[2];
        b[0] = 124;
        b[1] = 14;
        try {
            os.write(b);
            os.flush();
        } catch (IOException e) {
        }

        // flush out the end
        sendFlush();
        show("Finished sending file");
    }

	/*************************************************************************************
	 * send the QIF file to the phone
	 ************************************************************************************/
    void sendQIF(String s) {
        sendQIFStart(s);
        String s2;
        int count = 0;
        try {
            File f = fileInDirectory(s);
            Reader r;
            if (isUnicode) {
                FileInputStream fis = new FileInputStream(f);
                r = null;
                try {
                    r = new InputStreamReader(fis, "UTF16");
                } catch (UnsupportedEncodingException e) {
                }
                br = new BufferedReader(r, 8192);
            } else {
                br = new BufferedReader(new FileReader(f), 8192);
            }

            // transaction separator?
            boolean sepRequired = false;
            if (s.endsWith(".qif"))
                sepRequired = true;
            // read it
            while ((s2 = br.readLine()) != null) {
                sendText(s2);
                if (sepRequired) {
                    if (s2.equals("^")) {
                        count++;
                        if (count / 50 * 50 == count) {
                            show(count + " transactions");
                        }
                        if (count / 100 * 100 == count) {
                            // slow down to allow phone to process
                            try {
                                java.lang.Thread.sleep(sleepTime);
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                } else {
                    count++;
                    if (count / 50 * 50 == count) {
                        show(count + " transactions");
                    }
                    if (count / 100 * 100 == count) {
                        // slow down to allow phone to process
                        try {
                            java.lang.Thread.sleep(sleepTime);
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }
            br.close();
        } catch (IOException e) {
            show(e.toString());
        }
        sendQIFFinish();
    }

	/**************************************************************************************
	 * resolve a file name inside the directory
	 *************************************************************************************/
    private File fileInDirectory(String name) throws IOException {
        String base = new File(directory).getCanonicalPath();
        if (!base.endsWith(File.separator))
            base = base + File.separator;
        File f = new File(directory + name);
        if (name == null || !f.getCanonicalPath().startsWith(base))
            throw new IOException("Invalid file name " + name);
        return f;
    }

	/**************************************************************************************
	 * send a data record to phone
	 *************************************************************************************/
    void sendRecord(byte[] b) {
        int len = b.length;
        byte[] b2 = new byte[len + 4];
        b2[0] = 124;
        b2[1] = 15;
        int high = len / 256;
        int low = len - high * 256;
        b2[2] = (byte) high;
        b2[3] = (byte) low;
        for (int ii = 0; ii < len; ii++)
            b2[ii + 4] = b[ii];
        try {
            os.write(b2);
            os.flush();
        } catch (IOException e) {
        }
    }

	/********************************************************************************
	 * send the number of records
	 *******************************************************************************/
    void sendNumber(int n) {
        byte[] b = new byte[4];
        b[0] = 124;
        b[1] = 17;
        int high = n / 256;
        int low = n - high * 256;
        b[2] = (byte) high;
        b[3] = (byte) low;
        try {
            os.write(b);
            os.flush();
        } catch (IOException e) {
        }
    }

	/*******************************************************************************
	 * send a record separator
	 ******************************************************************************/
    void sendSeparator() {
        byte[] b = new byte[2];
        b[0] = 124;
        b[1] = 16;
        try {
            os.write(b);
            os.flush();
        } catch (IOException e) {
        }
    }

	/********************************************************************************
	 * send the data exchange start
	 *******************************************************************************/
    void sendDataStart() {
        byte[] b = new byte[2];
        b[0] = 124;
        b[1] = 18;
        try {
            os.write(b);
            os.flush();
        } catch (IOException e) {
        }
    }

	/*******************************************************************************
	 * send the data exchange finish
	 ******************************************************************************/
    void sendDataFinish() {
        byte[] b = new byte[2];
        b[0] = 124;
        b[1] = 19;
        try {
            os.write(b);
            os.flush();
        } catch (IOException e) {
        }

        // flush out the end
        sendFlush();
        show("Finished sending data file");
    }

	/********************************************************************************
	 * send the text string
	 *******************************************************************************/
    void sendText(String s) {
        byte[] b2 = toByteArray(s);
        int len = b2.length;
        byte[] b = new byte[len + 4];
        b[0] = 124;
        b[1] = 12;
        int high = len / 256;
        int low = len - high * 256;
        b[2] = (byte) high;
        b[3] = (byte) low;
        for (int ii = 0; ii < len; ii++)
            b[ii + 4] = b2[ii];
        try {
            os.write(b);
            os.flush();
        } catch (IOException e) {
        }
    }

	/********************************************************************************
	 * convert to bytes
	 *******************************************************************************/
    byte[] toByteArray(String s) {
        ByteArrayOutputStream bbuf = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bbuf);
        try {
            dos.writeUTF(s);
            dos.close();
        } catch (IOException e) {
        }
        return bbuf.toByteArray();
    }

	/*******************************************************************************
	 * send the flush
	 ******************************************************************************/
    void sendFlush() {
        byte[] b = new byte[256];
        for (int x = 0; x < 256; x++)
            b[x] = 0;
        try {
            os.write(b);
            os.flush();
        } catch (IOException e) {
        }
    }

	/*******************************************************************************
	 * show a message in the text area
	 ******************************************************************************/
    void show(String s) {
        tm.append("\n" + s);
    }

	/*******************************************************************************
	 * ask for port name
	 ******************************************************************************/
    String askForPort() {
        DialogManager dm = new DialogManager(this, "Specify Comms Port");
        java.awt.Choice ch = dm.addChoice("Port Number");
        for (int n = 0; n < 50; n++)
            dm.addChoiceItem(ch, "COM" + n);
        dm.addButton("Exit");
        dm.addButton("OK");
        dm.centerShow();
        if (dm.checkButtonText().equals("Exit"))
            System.exit(0);
        return dm.getSelectedChoiceString(ch);
    }

	/*******************************************************************************
	 * ask for directory
	 ******************************************************************************/
    void askForDirectory() {
        DialogManager dm = new DialogManager(this, "Specify Directory");
        TextField tf = dm.addTextField("Directory", directory);
        dm.addOKCancelButtons();
        dm.centerShow();
        if (!dm.checkButtons()) {
            dm.dispose();
            return;
        }
        directory = dm.getUserText(tf);
        if (!directory.endsWith("/"))
            directory = directory + "/";
        dm.dispose();
        return;
    }

	/*******************************************************************************
	 * ask for unicode
	 ******************************************************************************/
    void askUnicode() {
        DialogManager dm = new DialogManager(this, "Unicode");
        java.awt.Choice ch = dm.addChoice("Unicode");
        dm.addChoiceItem(ch, "No");
        dm.addChoiceItem(ch, "Yes");
        if (isUnicode)
            dm.setSelectedChoice(ch, 1);
        else
            dm.setSelectedChoice(ch, 0);
        dm.addOKCancelButtons();
        dm.centerShow();
        if (!dm.checkButtons()) {
            dm.dispose();
            return;
        }
        if (dm.getSelectedChoiceItem(ch) == 1)
            isUnicode = true;
        else
            isUnicode = false;
        dm.dispose();
        return;
    }

    void askDelay() {
        DialogManager dm = new DialogManager(this, "Delay");
        dm.addText("Slows down transfer to phone to avoid losing data");
        dm.addText("Default is 10 seconds per 100 transactions");
        dm.addText("0 = fastest but could lose data");
        dm.addText("10 = slowest but most reliable");
        java.awt.Choice ch = dm.addChoice("Seconds");
        String s;
        for (int x = 0; x <= 10; x++) {
            s = "" + x;
            dm.addChoiceItem(ch, s);
            if (delay.equals(s))
                dm.setSelectedChoice(ch, x);
        }
        dm.addOKCancelButtons();
        dm.centerShow();
        if (!dm.checkButtons()) {
            dm.dispose();
            return;
        }
        delay = dm.getSelectedChoiceString(ch);
        sleepTime = Integer.parseInt(delay) * 1000;
        dm.dispose();
    }

	/*******************************************************************************
	 * initialize comms port
	 ******************************************************************************/
    boolean setPort() {
        // close any port already open
        if (serialPort != null)
            serialPort.close();
        try {
            portIdentifier = CommPortIdentifier.getPortIdentifier(commPort);
            serialPort = (SerialPort) portIdentifier.open("TortaVia1", 2000);
        } catch (PortInUseException e) {
            show("Port in use error " + e.toString());
            return false;
        } catch (NoSuchPortException e) {
            show("No such port error " + e.toString());
            return false;
        }

        // get the input and output streams
        try {
            is = new BufferedInputStream(serialPort.getInputStream(), 8192);
            os = serialPort.getOutputStream();
        } catch (IOException e) {
            System.out.println(e);
        }

        // set the listener
        try {
            serialPort.addEventListener(this);
        } catch (TooManyListenersException e) {
            System.out.println(e);
        }

        // notify on data is available
        serialPort.notifyOnDataAvailable(true);

        // set parameters
        try {
            serialPort.setSerialPortParams(9600, SerialPort.DATABITS_8,
                    SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
            serialPort.setDTR(false);
            serialPort.setRTS(false);
        } catch (UnsupportedCommOperationException e) {
            System.out.println(e);
        }

        show("Port set to " + commPort);
        return true;
    }

	/***************************************************************************************
	 * load the properties
	 **************************************************************************************/
    void loadProperties() {
        // create the properties
        p = new Properties();
        // open the properties file
        File f = new File("TortaVia.ini");
        if (!f.exists())
            return;
        try {
            BufferedInputStream bis = new BufferedInputStream(
                    new FileInputStream(f), 8192);
            p.load(bis);
            bis.close();
            commPort = p.getProperty("commPort");
            directory = p.getProperty("directory");
            if (directory == null)
                directory = "c:/JabpLite/";
            String s = p.getProperty("isUnicode");
            if (s == null)
                s = "0";
            isUnicode = false;
            if (s.equals("1"))
                isUnicode = true;
            delay = p.getProperty("delay");
            if (delay == null)
                delay = "10";
            sleepTime = Integer.parseInt(delay) * 1000;
        } catch (IOException e) {
        }
    }

	/****************************************************************************
	 * save the properties
	 ***************************************************************************/
    void saveProperties() {
        p = new Properties();
        // open the new properties file
        File f = new File("TortaVia.ini");
        p.put("commPort", commPort);
        p.put("directory", directory);
        if (isUnicode)
            p.put("isUnicode", "1");
        else
            p.put("isUnicode", "0");
        p.put("delay", delay);
        try {
            BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(f), 8192);
            p.save(bos, "TortaVia properties file - do not edit");
            bos.close();
        } catch (IOException e) {
        }

    }

	/****************************************************************************
	 * show about screen
	 ***************************************************************************/
    void showAbout() {
        DialogManager dm = new DialogManager(this, "About TortaVia");
        dm.addText2("TortaVia version 1.11");
        dm.addText2("(c) Alex Sample 2004 - 2005");
        dm.addText2("http://www.tortavia.example");
        dm.addText2("email alex@tortavia.example");
        dm.addButton("OK");
        dm.centerShow();
        dm.dispose();
    }

    public void serialEvent(SerialPortEvent event) {
        switch (event.getEventType()) {
        case SerialPortEvent.DATA_AVAILABLE:
            tm.append("\nData Available");
            int n2 = 0;
            try {
                while (is.available() > 0) {
                    if (is.read() == 124) {
                        n2 = is.read();
                        if (n2 == 7)
                            readQIF();
                        if (n2 == 5)
                            readDataFiles();
                        if (n2 == 11)
                            readRequestQIF();
                        if (n2 == 20)
                            readRequestData();
                        if (n2 == 01)
                            show("Connected to phone");
                    }
                }
            } catch (IOException e) {
                show(e.toString());
            }
            break;

        case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
            System.out.println("OBE");
            System.exit(0);
            break;
        case SerialPortEvent.CTS:
            System.out.println("CTS");
            System.exit(0);
            break;
        case SerialPortEvent.DSR:
            System.out.println("DSR");
            System.exit(0);
            break;
        case SerialPortEvent.RI:
            System.out.println("RI");
            System.exit(0);
            break;
        case SerialPortEvent.CD:
            System.out.println("CD");
            System.exit(0);
            break;
        case SerialPortEvent.OE:
            System.out.println("OE");
            System.exit(0);
            break;
        case SerialPortEvent.PE:
            System.out.println("PE");
            System.exit(0);
            break;
        case SerialPortEvent.FE:
            System.out.println("FE");
            System.exit(0);
            break;
        case SerialPortEvent.BI:
            System.out.println("BI");
            System.exit(0);
            break;
        default:
        }
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    public void actionPerformed(ActionEvent e) {
        // handle menu events
        int x = e.toString().indexOf("menuitem");
        if (x > 0) {
            MenuItem mi = (MenuItem) e.getSource();
            if (mi.getLabel().equals("Set Comms Port")) {
                do
                    commPort = askForPort();
                while (!setPort());
            }
            if (mi.getLabel().equals("Set Directory"))
                askForDirectory();
            if (mi.getLabel().equals("Unicode"))
                askUnicode();
            if (mi.getLabel().equals("Delay"))
                askDelay();
            if (mi.getLabel().equals("About"))
                showAbout();
            if (mi.getLabel().equals("Close")) {
                saveProperties();
                System.exit(0);
            }
        }
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowClosing(WindowEvent e) {
        saveProperties();
        System.exit(0);
    }

    public void windowDeactivated(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowOpened(WindowEvent e) {
    }

    // variable declarations
    static CommPortIdentifier portIdentifier;

    java.awt.Dimension screenSize;

    InputStream is;

    OutputStream os;

    BufferedReader br;

    BufferedWriter bw;

    SerialPort serialPort;

    String commPort;

    String directory = "c:/JabpLite/";

    String delay = "10";

    TextManager tm;

    java.util.Properties p;

    boolean debug = false;

    boolean isUnicode = false;

    int sleepTime = 10000;
}
