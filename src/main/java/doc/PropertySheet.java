/*
 * Builds a preferences dialog from the option table kept by Globals and writes the edits back into
 * it. The constructor asks Globals for the option indexes of one section, or of all sections when
 * the section is null, and adds one label and one editor per index, keeping the editors in an
 * array parallel to those indexes. OK runs apply, which reads each editor back in that same order,
 * then saves when the dialog was opened to save, and closes; Cancel closes without changing any
 * option.
 */
package doc;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import view.CharView;

/**
 * The preferences dialog: one row per option of a section, or of all
 * sections.  OK applies the values and saves them if asked to.
 */
public class PropertySheet extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Option indexes for the shown section; entry i belongs to editors[i] and to the i-th row.
	 */
	private final int[] mapping;
	private final JComponent[] editors;

	public PropertySheet(final boolean save, String section) {
		super(CharView.currentView, section == null ? "Preferences" : "Preferences - " + section);
		mapping = Globals.getOptionMapping(section);
		editors = new JComponent[mapping.length];
		JPanel rows = new JPanel(new GridLayout(0, 2, 4, 2));
		for (int i = 0; i < mapping.length; i++) {
			int idx = mapping[i];
			String tag = Globals.getOptionTag(idx);
			JLabel label = new JLabel(tag);
			label.setToolTipText(Globals.getOptionDescription(idx));
			// The Boolean test comes first, so a Boolean option gets a check box even if it also
			// has a data list; an option with a list gets a combo box, and any other option a
			// 20-column text field holding its raw value.
			if (Globals.getOptionDataType(idx) == Boolean.class) {
				editors[i] = new JCheckBox("", Globals.getOptionValueBoolean(tag));
			} else if (Globals.getOptionDataList(idx) != null) {
				JComboBox<String> box = new JComboBox<>((String[]) Globals.getOptionDataList(idx));
				box.setSelectedItem(Globals.getRawOptionValueListString(tag, true));
				editors[i] = box;
			} else {
				editors[i] = new JTextField(Globals.getRawOptionValueString(tag, true), 20);
			}
			// Naming each editor by its option tag lets code find it by option name, as the window
			// tests do.
			editors[i].setName(tag);
			editors[i].setToolTipText(Globals.getOptionDescription(idx));
			// Options that Globals reports as not editable stay visible but disabled, and apply
			// still writes their unchanged values back.
			editors[i].setEnabled(Globals.getOptionEditable(idx));
			rows.add(label);
			rows.add(editors[i]);
		}
		JButton ok = new JButton("OK");
		ok.addActionListener(e -> {
			apply();
			if (save) {
				Globals.save(null);
			}
			dispose();
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(e -> dispose());
		JPanel buttons = new JPanel();
		buttons.add(ok);
		buttons.add(cancel);
		add(new JScrollPane(rows), BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(getOwner());
		// A dialog built with only an owner and a title is modeless, so the constructor returns as
		// soon as the dialog is shown.
		setVisible(true);
	}

	/**
	 * Sets each shown option, with force, from its editor.
	 */
	private void apply() {
		for (int i = 0; i < mapping.length; i++) {
			String tag = Globals.getOptionTag(mapping[i]);
			// The three branches match the three editor kinds made in the constructor; anything
			// that is not a check box or a combo box is cast to JTextField.
			if (editors[i] instanceof JCheckBox) {
				Globals.setOptionValue(tag, ((JCheckBox) editors[i]).isSelected(), true);
			} else if (editors[i] instanceof JComboBox) {
				Globals.setOptionListValue(tag, (String) ((JComboBox<?>) editors[i]).getSelectedItem(), true);
			} else {
				Globals.setOptionValue(tag, ((JTextField) editors[i]).getText(), true);
			}
		}
		// Recomputed after every option is set, so log options changed in the dialog take effect
		// at once.
		Globals.updateDebugMask();
	}
}
