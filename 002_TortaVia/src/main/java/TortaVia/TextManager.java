package TortaVia;

import java.awt.TextArea;

/****************************************************************************
 * the text area that shows what TortaVia is doing
 ***************************************************************************/
public class TextManager extends TextArea {

	/****************************************************************************
	 * construct with text, rows, columns and scrollbars as TextArea takes them
	 ***************************************************************************/
    public TextManager(String text, int rows, int columns, int scrollbars) {
        super(text, rows, columns, scrollbars);
    }
}
