/*
 * A panel with a line-wrapping, non-focusable text area inside a scroll pane. println appends a
 * line and moves the caret to the end of the document so the view follows new output; clear
 * empties the area.
 */
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class GATextOutput extends JPanel {
	public JTextArea    textArea;
	public JScrollPane  scrollPane;
	public JScrollBar   scrollBar;

	public GATextOutput(int rows, int columns) {
		textArea   = new JTextArea(rows, columns);
		textArea.setLineWrap(true);
		textArea.setFocusable(false);
		scrollPane = new JScrollPane(textArea);
		scrollBar  = scrollPane.getVerticalScrollBar();
		add(scrollPane);
	}

	public void clear() {
		textArea.setText(null);
	}

	public void println(String line) {
		textArea.append(line + "\n");
		textArea.setCaretPosition(textArea.getDocument().getLength());
	}

	public void println() {
		println(" ");
	}
}
