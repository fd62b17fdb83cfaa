/*
 * Places the session's controls absolutely: the panel has no layout manager, and doLayout gives
 * each child its current location and its preferred size.
 */
package view;

import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JPanel;

import doc.Globals;

/**
 * The session's screen: places each control at its own location and size.
 */
public class Display extends JPanel {
	private static final long serialVersionUID = 1L;
	public JButton defaultButton = null;
	private final CharView view;
	private final Font stdFont;

	public Display(CharView view) {
		super(null);
		this.view = view;
		// CharView measures its character cell on this 12-point plain font named by the
		// baseFontName option.
		stdFont = new Font(Globals.getOptionValueString("baseFontName"), Font.PLAIN, 12);
	}

	public CharView getView() {
		return view;
	}

	public Font getStdFont() {
		return stdFont;
	}

	@Override
	public void doLayout() {
		for (Component c : getComponents()) {
			c.setBounds(new Rectangle(c.getLocation(), c.getPreferredSize()));
		}
	}
}
