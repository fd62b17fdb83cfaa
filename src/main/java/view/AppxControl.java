package view;

import java.awt.Insets;

/**
 * A control placed on the session's screen.
 */
public interface AppxControl {
	/**
	 * Sets the space between the control's border and its content.
	 */
	public void setMargin(Insets insets);

	public boolean isMovable();

	public void setMovable(boolean movable);
}
