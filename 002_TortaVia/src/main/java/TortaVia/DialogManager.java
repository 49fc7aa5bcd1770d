/*
 * Builds a modal AWT dialog row by row: text labels, or a caption with a Choice or TextField
 * beside it, above a row of buttons. centerShow packs the dialog, centres it on its owner and
 * blocks, because the dialog is modal, until a button or the window's close box hides it. Any
 * button stores its label in pressed before hiding the dialog, so the caller reads the answer with
 * checkButtons or checkButtonText once centerShow returns. Controls are built before centerShow is
 * called, and their values are read only after it returns.
 */
package TortaVia;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/****************************************************************************
 * a modal dialog, filled line by line, that returns when a button is pressed
 ***************************************************************************/
public class DialogManager extends java.awt.Dialog implements ActionListener {

	/****************************************************************************
	 * construct the dialog on the frame
	 ***************************************************************************/
    public DialogManager(Frame frame, String title) {
        super(frame, title, true);
        setLayout(new BorderLayout());
        // lines and buttons are declared at the bottom of the class, but their initialisers run
        // right after super(...) and before this point, so they already exist here.
        add(lines, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);

        // closing the window counts as no button
        addWindowListener(new WindowAdapter() {
            // Hiding the dialog ends the blocking in centerShow without setting pressed, so
            // checkButtons then gives false.
            public void windowClosing(WindowEvent e) {
                setVisible(false);
            }
        });
    }

	/****************************************************************************
	 * add a line of text, left aligned or centred
	 ***************************************************************************/
    public void addText(String s) {
        lines.add(new Label(s, Label.LEFT));
    }

    public void addText2(String s) {
        lines.add(new Label(s, Label.CENTER));
    }

	/****************************************************************************
	 * add a labelled choice
	 ***************************************************************************/
    public Choice addChoice(String label) {
        Choice ch = new Choice();
        addLine(label, ch);
        return ch;
    }

    public void addChoiceItem(Choice ch, String item) {
        ch.add(item);
    }

    public void setSelectedChoice(Choice ch, int n) {
        // Choice.select with a position outside 0 to item count - 1 throws
        // IllegalArgumentException.
        ch.select(n);
    }

    public int getSelectedChoiceItem(Choice ch) {
        return ch.getSelectedIndex();
    }

    public String getSelectedChoiceString(Choice ch) {
        return ch.getSelectedItem();
    }

	/****************************************************************************
	 * add a labelled text field
	 ***************************************************************************/
    public TextField addTextField(String label, String text) {
        TextField tf = new TextField(text, 30);
        addLine(label, tf);
        return tf;
    }

    public String getUserText(TextField tf) {
        return tf.getText();
    }

    void addLine(String label, java.awt.Component c) {
        // Each captioned control becomes one left-aligned row with the caption at component 0 and
        // the control at component 1.
        Panel line = new Panel(new FlowLayout(FlowLayout.LEFT));
        line.add(new Label(label));
        line.add(c);
        lines.add(line);
    }

	/****************************************************************************
	 * add buttons
	 ***************************************************************************/
    public void addButton(String label) {
        Button b = new Button(label);
        b.addActionListener(this);
        buttons.add(b);
    }

    public void addOKCancelButtons() {
        addButton("OK");
        addButton("Cancel");
    }

	/****************************************************************************
	 * show centred on the frame, and return when a button is pressed
	 ***************************************************************************/
    public void centerShow() {
        pack();
        Rectangle f = getOwner().getBounds();
        // Example: an owner at x 100 with width 600 and a dialog 200 wide gives x = 100 + (600 -
        // 200) / 2 = 300. The same is done for y.
        setLocation(f.x + (f.width - getWidth()) / 2, f.y
                + (f.height - getHeight()) / 2);
        // The dialog is modal, so this call returns only after actionPerformed or windowClosing
        // has hidden it.
        setVisible(true);
    }

	/****************************************************************************
	 * true when OK was pressed
	 ***************************************************************************/
    public boolean checkButtons() {
        return pressed.equals("OK");
    }

    public String checkButtonText() {
        return pressed;
    }

    public void actionPerformed(ActionEvent e) {
        // The label is recorded before hiding, so it is already set when centerShow returns to the
        // caller.
        pressed = ((Button) e.getSource()).getLabel();
        setVisible(false);
    }

    // variable declarations
    Panel lines = new Panel(new GridLayout(0, 1));

    Panel buttons = new Panel(new FlowLayout());

    String pressed = "";
}
