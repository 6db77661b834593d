/*
 * Static helpers for a Swing marking tool: GridBagLayout insets and padding, option dialogs with
 * word wrapping, HTML string builders, and conversion between plain text and HTML. It also keeps
 * an application Properties store whose getters write defaults back, so a later saveProperties
 * stores every key that was read. loadProperties should run first, because it sets WorkingDir and
 * INSETSIZE, which the spell checker and inset helpers then use. mergeSchemes folds one marking
 * scheme into another in place, walking assignments, tasks, grades, feedback, results and
 * students. It logs into two buffers held by a private Utils instance, and each level appends its
 * own prefix to the path and restores it on return.
 */
package lorlaRex.utils;

import com.inet.jortho.FileUserDictionary;
import com.inet.jortho.SpellChecker;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import lorlaRex.LorlaRex;
import lorlaRex.MessagePanel;

import spreadsheets.CellStyles;

import uk.ac.vellemex.users.nns.marking.AssignmentType;
import uk.ac.vellemex.users.nns.marking.FeedbackType;
import uk.ac.vellemex.users.nns.marking.GradeType;
import uk.ac.vellemex.users.nns.marking.IndividualFeedbackType;
import uk.ac.vellemex.users.nns.marking.Markingscheme;
import uk.ac.vellemex.users.nns.marking.ObjectFactory;
import uk.ac.vellemex.users.nns.marking.ResultType;
import uk.ac.vellemex.users.nns.marking.StudentType;
import uk.ac.vellemex.users.nns.marking.TaskType;

public class Utils
{
	/**
	 * When true, debug() gives components a bevelled border and a background colour, and getInsets
	 * returns zero insets.
	 */
	public static boolean		debug		= false;
	/**
	 * Set only by loadProperties from the "_INSET_SIZE" property (default 2); until then it is 0,
	 * so every inset helper returns zero insets.
	 */
	private static int				INSETSIZE;
	public static char				separatorChar = '/';
	public static BigDecimal		MAXPERCENTAGEVALUE	= new BigDecimal("100");
	public static String			propertiesFilename = "MSGProperties.txt";
	/**
	 * Stays "." until loadProperties replaces it with the canonical path; setUpSpellchecker uses
	 * it as the folder for user dictionary files.
	 */
	public static String			WorkingDir  = ".";
	/**
	 * These are plain markers placed in text to mark red passages; the escaped pair below is the
	 * regex form that TextToHtml2 passes to replaceAll, because '[' and ']' are regex
	 * metacharacters.
	 */
	public static String			redstart = "_[RED]_";
	public static String			redend = "_[ENDRED]_";
	public static String			redstart1 = "_\\[RED\\]_";	//	used in regular expressions
	public static String			redend1 = "_\\[ENDRED\\]_";
	/**
	 * Filled by setUpSpellchecker with a readable note of where user dictionaries are kept.
	 */
	public static String 			userDictionaryInfo = "";
	/**
	 * Log text built up during one mergeSchemes call; each merge creates a fresh Utils, so logs
	 * from separate merges never mix.
	 */
	private StringBuffer                    mergeMessages = new StringBuffer();
	/**
	 * Current path prefix such as "Assignment:'A1' Task:'T1' "; each merge level appends to it and
	 * then restores the saved text, so every log entry names its location.
	 */
	private StringBuffer                    mergeLevel = new StringBuffer();

        /**
         * Feedback text that mergeSchemes writes for students flagged as non-submitted; mergeTasks
         * treats feedback equal to it, ignoring case, as empty when combining records.
         */
        public static String ASSIGNMENT_OPTION = "ASSIGNMENT OPTION - YOU SELECTED NOT TO DO THIS ELEMENT SO DO NOT WORRY";

	/**
	 * Shared settings store: both overrides below return a sorted snapshot of the keys, so code
	 * that iterates through keySet() or keys() sees them in alphabetical order.
	 */
	public static Properties ApplicationProperties = new Properties()
			{
				// make toString print all entries in alphabetical order
				@Override
				public Set<Object> keySet()
					{
						// The TreeSet copy sorts by natural ordering, which assumes all keys are
						// mutually comparable Strings; the result is read-only and detached from
						// the table.
						return Collections.unmodifiableSet(new TreeSet<Object>(super.keySet()));
					}

				// make enumerator return keys in alphabetical order
				@Override
				public synchronized Enumeration<Object> keys()
					{
						// Returns a snapshot, so keys added during the enumeration are not visible
						// to it.
						return Collections.enumeration(new TreeSet<Object>(super.keySet()));
					}
			};

	/**
	 * These icon prefixes are relative resource names, resolved by LorlaRex.class.getResource
	 * against that class's package.
	 */
	public static String		wysiwygIconDir48	= "Resources" + separatorChar + "wysiwyg-classic" + separatorChar
			+ "48x48"	+ separatorChar;
	public static String		wysiwygIconDir16	= "Resources" + separatorChar + "wysiwyg-classic" + separatorChar
			+ "16x16" + separatorChar;
	public static String		simplisticaIconDir16	= "Resources" + separatorChar + "simplistica" + separatorChar
			+ "16x16" + separatorChar;
	public static String		simplisticaIconDir48	= "Resources" + separatorChar + "simplistica" + separatorChar
			+ "48x48" + separatorChar;
	public static String		resources	= "Resources" + separatorChar;


	/**
	 * Static field with the same name as its type; stripInvalidXmlCharacters and saveProperties
	 * call it without a null check, so it must be assigned before they run.
	 */
	public static MessagePanel	MessagePanel;

	public static Border myBorder()
		{
		return BorderFactory.createRaisedBevelBorder();
		}

	/**
	 * A raised bevel outside a lowered bevel gives a visible frame around each panel in debug
	 * mode.
	 */
	public static CompoundBorder debugBorder()
		{
		return BorderFactory.createCompoundBorder(
				BorderFactory.createRaisedBevelBorder(), 
				BorderFactory.createLoweredBevelBorder());
		}

	/**
	 * Has no effect unless the debug flag is set; a null colour keeps the existing background.
	 */
	public static void debug(JComponent p, Color c)
		{
			if (debug)
				{
				p.setBorder(debugBorder());
				if (c != null) p.setBackground(c);
				}
		}

	/**
	 * Returns a uniform gap of INSETSIZE on every side, but zero in debug mode, so debug borders
	 * sit edge to edge.
	 */
	public static Insets getInsets()
		{
		if (debug)	return new Insets(0, 0, 0, 0);
		return new Insets(INSETSIZE, INSETSIZE, INSETSIZE, INSETSIZE);
		}

	public static Insets zeroInsets()
		{
			return new Insets(0, 0, 0, 0);
		}

	/**
	 * This helper and the next three put INSETSIZE only on the named sides (left/right,
	 * top/bottom, right, left), and unlike getInsets they ignore the debug flag.
	 */
	public static Insets hInsets()
		{
			return new Insets(0, INSETSIZE, 0, INSETSIZE);
		}

	public static Insets vInsets()
		{
			return new Insets(INSETSIZE, 0, INSETSIZE, 0);
		}

	public static Insets rInset()
		{
			return new Insets(0, 0, 0, INSETSIZE);
		}

	public static Insets lInset()
		{
			return new Insets(0, INSETSIZE, 0, 0);
		}

	/**
	 * Wraps the message at 80 characters and shows a warning dialog with "Yes" and "Cancel", with
	 * Cancel as the default button. The custom icon is used only when the resource exists. Only
	 * "Yes" returns true; Cancel or closing the window returns false.
	 */
	public static boolean confirmDialog(String title, String message, Component c)
		{
			Object[] options =
				{ "Yes", "Cancel" };
			message = splitIntoLine(message, 80);
			URL imageURL = LorlaRex.class.getResource(resources + "MFicon2.png");
			ImageIcon icon = null;
			if (imageURL != null)
				{
					icon = new ImageIcon(imageURL);
				}
			// With a custom options array, showOptionDialog returns the index of the clicked
			// button (0 for "Yes") or -1 when the dialog is closed, whatever the option type
			// constant says.
			int choice = JOptionPane.showOptionDialog(c, message, title, JOptionPane.YES_NO_CANCEL_OPTION,
					JOptionPane.WARNING_MESSAGE, icon, options, options[1]);
			if (choice == 0)
				return true;
			else
				return false;
		}

	/**
	 * Shows a single OK button and ignores the result. The tick icon replaces the warning icon
	 * when that resource is found.
	 */
	public static void messageDialog(String message, Component c)
		{
			Object[] options =
				{ "OK" };
			String messageWithLineEnds = splitIntoLine(message, 80);
			URL imageURL = LorlaRex.class.getResource(resources + "MFiconTick.png");
			ImageIcon icon = null;
			if (imageURL != null)
				{
					icon = new ImageIcon(imageURL);
				}
			JOptionPane.showOptionDialog(c, messageWithLineEnds, "Information", JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE, icon, options, options[0]);
		}

	/**
	 * Greedy word wrap. The tokenizer returns spaces and newlines as tokens, so they are kept.
	 * Example with a limit of 5: "aaa bbb" gives "aaa" (len 3) and " " (len 4); then "bbb" would
	 * reach 7 > 5, so a newline is written and the result is "aaa \nbbb", with the trailing space
	 * left on the first line.
	 */
	private static String splitIntoLine(String input, int maxCharInLine)
		{
			StringTokenizer tok = new StringTokenizer(input, " \n", true);
			StringBuilder output = new StringBuilder(input.length());
			int lineLen = 0;
			while (tok.hasMoreTokens())
				{
					String word = tok.nextToken();
					// Chops a word longer than a whole line, first filling what remains of the
					// current line. With limit 5, lineLen 0 and "abcdefghijkl", it writes
					// "abcde\n", then "fghij\n", and "kl" continues through the normal path below.
					while (word.length() > maxCharInLine)
						{
							output.append(word.substring(0, maxCharInLine - lineLen) + "\n");
							word = word.substring(maxCharInLine - lineLen);
							lineLen = 0;
						}
					// An explicit newline starts a fresh line, so the length count resets.
					if (word.equals("\n"))
						{
							output.append("\n");
							lineLen = 0;
							continue;
						}
					if (lineLen + word.length() > maxCharInLine)
						{
							output.append("\n");
							lineLen = 0;
						}
					// A space that would begin a new line is dropped, so wrapped lines never start
					// with a blank.
					if (word.equals(" ") && (lineLen == 0))
						continue;
					output.append(word);
					lineLen += word.length();
				}
			return output.toString();
		}

	/**
	 * Adds a zero-size panel with weightx 1 that absorbs spare horizontal space, pushing the real
	 * cells aside. It changes the caller's constraints (fill and weightx), so they usually need
	 * resetConstraints before reuse.
	 */
	public static void addHorizontalPadding(Container parent, GridBagConstraints constraints)
		{
			JPanel padding = new JPanel();
			padding.setPreferredSize(new Dimension(0, 0));
			padding.setMinimumSize(new Dimension(0, 0));
			debug(padding, Color.YELLOW);
			constraints.fill = GridBagConstraints.BOTH;
			constraints.weightx = 1.0;
			parent.add(padding, constraints);
		}

	/**
	 * Vertical counterpart: weighty 1 soaks up spare height. It also leaves fill and weighty
	 * changed on the caller's constraints.
	 */
	public static void addVerticalPadding(Container parent, GridBagConstraints constraints)
		{
			JPanel padding = new JPanel();
			padding.setPreferredSize(new Dimension(0, 0));
			padding.setMinimumSize(new Dimension(0, 0));
			debug(padding, Color.YELLOW);
			constraints.fill = GridBagConstraints.BOTH;
			constraints.weighty = 1.0;
			parent.add(padding, constraints);
		}

	/**
	 * Each style field is replaced by the property "Spreadsheet..." when one is present, with the
	 * field's current value as the default. Because getProperty stores missing keys, every one of
	 * these keys ends up in ApplicationProperties and is written by the next saveProperties.
	 */
	public static void addStyleProperties(CellStyles style)
	{
		style.absentText = getProperty("Spreadsheet.AbsentText", style.absentText);
		style.headerAssignment = getProperty("Spreadsheet.HeaderAssignmentText", style.headerAssignment);
		style.gradeRegionLabelSuffix = getProperty("Spreadsheet.GradeRegionLabelSuffixText", style.gradeRegionLabelSuffix);
		style.labelMarksMatrix = getProperty("Spreadsheet.LabelMarksMatrixText", style.labelMarksMatrix);
		style.labelFeedbackMatrix = getProperty("Spreadsheet.LabelFeedbackMatrixText", style.labelFeedbackMatrix);
		style.labelResultsMatrix = getProperty("Spreadsheet.LabelResultsMatrixText", style.labelResultsMatrix);
		style.labelSummaryMatrix = getProperty("Spreadsheet.LabelSummaryMatrixText", style.labelSummaryMatrix);
		style.labelPickingForm = getProperty("Spreadsheet.LabelPickingFormText", style.labelPickingForm);
		style.labelPickingMatrix = getProperty("Spreadsheet.LabelPickingMatrixText", style.labelPickingMatrix);
		style.labelPickingMatrixTasks = getProperty("Spreadsheet.LabelPickingMatrixTasksText", style.labelPickingMatrixTasks);
		style.labelPickingMatrixTaskPercent = getProperty("Spreadsheet.LabelPickingMatrixTaskPercentText", style.labelPickingMatrixTaskPercent);
		style.headerComments = getProperty("Spreadsheet.HeaderCommentsText", style.headerComments);
		style.headerModuleContribution = getProperty("Spreadsheet.HeaderModuleContributionText", style.headerModuleContribution);
		style.headerAssignmentContribution = getProperty("Spreadsheet.HeaderAssignmentContributionText", style.headerAssignmentContribution);
		style.headerChecksum = getProperty("Spreadsheet.HeaderChecksumText", style.headerChecksum);
		style.headerFailcode = getProperty("Spreadsheet.HeaderFailcodeText", style.headerFailcode);
		style.headerTotal = getProperty("Spreadsheet.HeaderTotalText", style.headerTotal);
		style.headerReturn = getProperty("Spreadsheet.HeaderReturnText", style.headerReturn);
		style.headerModuleCode = getProperty("Spreadsheet.HeaderModuleCodeText", style.headerModuleCode);
		style.headerModuleName = getProperty("Spreadsheet.HeaderModuleNameText", style.headerModuleName);
		style.headerAvailableMark = getProperty("Spreadsheet.HeaderAvailableMarkText", style.headerAvailableMark);
		style.noSubmissionText = getProperty("Spreadsheet.NoSubmissionText", style.noSubmissionText);
		style.summarySheetQuestionMarks = getProperty("Spreadsheet.SummarySheetQuestionMarksOrPercent", style.summarySheetQuestionMarks);
		style.STR00009IDColumn = getProperty("Spreadsheet.Input.STR00009IDColumn", style.STR00009IDColumn);		
		style.STR00009studentReferenceColumnHeading = getProperty("Spreadsheet.Input.STR00009studentReferenceColumnHeading", style.STR00009studentReferenceColumnHeading);		
		style.STR00009firstOrderedStudentColumn = getProperty("Spreadsheet.Input.STR00009firstOrderedStudentColumn", style.STR00009firstOrderedStudentColumn);		
		style.STR00009lastOrderedStudentColumn = getProperty("Spreadsheet.Input.STR00009lastOrderedStudentColumn", style.STR00009lastOrderedStudentColumn);		
		style.STR00009PageColumn = getProperty("Spreadsheet.Input.STR00009PageColumn", style.STR00009PageColumn);		

}

	/**
	 * Instances hold the two merge buffers; the icon helpers below are also instance methods.
	 */
	public Utils()
	{
		
	}

	/**
	 * Loads the icon as a class resource. If it is found, the icon replaces the button text; if it
	 * is missing, the button is left as it was. A null button only prints a message.
	 */
	public void setButtonIcon(JButton b, String filename)
		{
			if (b == null)
				{
					System.out.println("Can't add icon to null button");
					return;
				}
			URL imageURL = LorlaRex.class.getResource(filename);
			if (imageURL != null)
				{
					ImageIcon icon = new ImageIcon(imageURL);
					b.setIcon(icon);
					b.setText(null);
					b.setOpaque(true);
					b.setContentAreaFilled(false);
					// The property is read as a boolean with default "yes" and stored on first
					// use; only when it is not "yes" are the border and focus ring hidden as well.
					if (!getProperty("_DRAW_FILLED_BUTTON", true))
						{
							b.setOpaque(true);
							b.setBorderPainted(false);
							b.setContentAreaFilled(false);
							b.setFocusPainted(false);
						}
				}
		}


	/**
	 * Registers a file-based user dictionary in WorkingDir and the bundled dictionaries under
	 * "/dictionaries/". Call it after loadProperties, so that WorkingDir already holds the
	 * canonical folder.
	 */
	public static void setUpSpellchecker()
		{
			// create user dictionary
			FileUserDictionary userdictfile = new FileUserDictionary(WorkingDir);
			// set the file provider for user-defined dictionaries
			SpellChecker.setUserDictionaryProvider(userdictfile);
			// Builds the message shown to users about the dictionary file name pattern, with one
			// file per locale.
			userDictionaryInfo = "User Dictionary in: " + WorkingDir + "/" + userdictfile.MSG_DICTIONARY_PREFIX + "??.txt (replace ?? with locale)";
			System.out.println(userDictionaryInfo);
			// register jar dictionaries
			SpellChecker.registerJarDictionaries("/dictionaries/", null);
		}
 
	/**
	 * The label is made opaque even when the icon resource is missing; in that case its text
	 * stays.
	 */
	public void setLabelIcon(JLabel b, String filename)
		{
			if (b == null)
				{
					System.out.println("Can't add icon to null label");
					return;
				}
			URL imageURL = LorlaRex.class.getResource(filename);
			b.setOpaque(true);
			if (imageURL != null)
				{
					ImageIcon icon = new ImageIcon(imageURL);
					b.setIcon(icon);
					b.setText(null);
				}
		}

	/**
	 * Unlike setButtonIcon, this keeps the button text next to the icon and only switches off the
	 * focus ring. When "_DRAW_FILLED_BUTTON" is not "yes", the content area is no longer filled.
	 */
	public void addButtonIcon(JButton b, String filename)
		{
			if (b == null)
				{
					System.out.println("Can't add icon to null button");
					return;
				}
			URL imageURL = LorlaRex.class.getResource(filename);
			if (imageURL != null)
				{
					ImageIcon icon = new ImageIcon(imageURL);
					b.setIcon(icon);
					b.setFocusPainted(false);
					if (!getProperty("_DRAW_FILLED_BUTTON", true))
						{
							b.setOpaque(true);
							b.setContentAreaFilled(false);
						}
				}
		}

	/**
	 * The markup helpers insert their arguments verbatim, so arguments may themselves be markup
	 * and the calls can be nested.
	 */
	public static String html_colour(String colour, String s)
		{
			return "<FONT COLOR=\"" + colour + "\">" + s + "</FONT>";
		}

	public static String html_bold(String s)
		{
			return "<b>" + s + "</b>";
		}

	public static String html_italic(String s)
		{
			return "<i>" + s + "</i>";
		}

	public static String html_break(String s)
		{
			return "<br>" + s + "</br>";
		}

	/**
	 * Swing renders tooltip text as HTML when it starts with "<html>", which is why the converted
	 * text is wrapped by htmlBody with an empty header.
	 */
	public static String makeToolTip(String s)
		{
			// a newline in a multiline tooltip actually does nothing, so for now we substitute a proper newline
			return htmlBody("", s.replaceAll("\n", "<br>"));
		}

	public static String htmlBody(String body)
		{
			return htmlBody("", body);
		}

	/**
	 * The header goes between <html> and <body>; TextToHtml2, for example, passes it an htmlTitle.
	 */
	public static String htmlBody(String header, String body)
		{
			return "<html>" + header + "<body>" + body + "</body></html>";
		}

	public static String htmlTitle(String title)
		{
			return "<title>" + title + "</title>";
		}

	/**
	 * The attribute text follows a single space, e.g. htmlDiv("align=\"center\"", x); an empty
	 * string gives "<div >".
	 */
	public static String htmlDiv(String attributes, String s)
		{
			// divisions are normally followed by a line break
			return "<div " + attributes + ">" + s + "</div>";
		}

	public static String htmlParagraph(String attributes, String s)
		{
			return "<p " + attributes + ">" + s + "</p>";
		}
	
	public static String htmlFont(String font, String size, String content)
		{
			return "<font face=\"" + font + "\" size=\"" + size + "\">" + content + "</font>";
		}

	/**
	 * Table helpers nest as htmlTable(a, htmlTableRow(b, htmlTableItem(c, s))), each with its own
	 * raw attribute string.
	 */
	public static String htmlTable(String attributes, String s)
		{
			return "<table " + attributes + ">" + s + "</table>";
		}

	public static String htmlTableRow(String attributes, String s)
		{
			return "<tr " + attributes + ">" + s + "</tr>";
		}

	public static String htmlTableHeading(String attributes, String s)
		{
			return "<th " + attributes + ">" + s + "</th>";
		}

	public static String htmlTableItem(String attributes, String s)
		{
			return "<td " + attributes + ">" + s + "</td>";
		}

	/**
	 * Puts every constraint field back to a single unweighted, unfilled cell. The argument order
	 * is row then column, mapped to gridy and gridx. The insets come from getInsets, so they
	 * honour debug mode.
	 */
	public static void resetConstraints(GridBagConstraints c, int row, int col, int anchor)
		{
			c.gridx = col;
			c.gridy = row;
			c.weightx = 0;
			c.weighty = 0;
			c.anchor = anchor;
			c.fill = GridBagConstraints.NONE;
			c.insets = Utils.getInsets();
			c.gridwidth = 1;
			c.gridheight = 1;
			c.ipadx = 0;
			c.ipady = 0;
		}

	public static String stripInvalidXmlCharacters(String input)
		{
			StringBuilder sb = new StringBuilder();
			// The step is 2 chars for a supplementary code point, so surrogate pairs stay
			// together; a lone surrogate is read as its own value in 0xD800–0xDFFF and rejected.
			for (int i = 0, len = input.length(); i < len; i += Character.charCount(input.codePointAt(i)))
				{
					int c = input.codePointAt(i);
					if (!isBadXMLChar(c))
						{
							sb.appendCodePoint(c);
						}
					else
						{
							MessagePanel.displayError("Stripped bad XML character (character code: " + c
									+ ") from input: ");
										
						}
				}
			return sb.toString();
		}

	/**
	 * Rejects control characters below 0x20 except tab, LF and CR, the surrogate block
	 * 0xD800–0xDFFF, 0xFFFE and 0xFFFF, and anything above 0x10FFFF.
	 */
	private static boolean isBadXMLChar(int c)
		{
			// valid XML 1.0 characters, represented as a series of ranges
			if (c == 0x9 || c == 0xa || c == 0xd || (c >= 0x20 && c <= 0xd7ff) || (c >= 0xe000 && c <= 0xfffd)
					|| (c >= 0x10000 && c <= 0x10ffff))
				{
					return false; // valid character
				}
			else
				{
					return true;
				}
		}

	// ---------- Handling properties ---------------
	public static boolean getProperty(String key, boolean defaultValue)
		{
			// A missing key is stored as "yes" or "no" and the default is returned. A present
			// value is true only if it equals "yes" ignoring case, so "true" or "1" read as false.
			String value = ApplicationProperties.getProperty(key);
			String v;
			if (value == null)
				{
					v = (defaultValue) ? "yes" : "no";
					ApplicationProperties.setProperty(key, v);
					return defaultValue;
				}
			if (value.toLowerCase().equals("yes"))
				return true;
			else
				return false;
		}

	/**
	 * A missing key is stored with the default, so the default must not be null, because
	 * Properties rejects null values.
	 */
	public static String getProperty(String key, String defaultValue)
		{
			String value = ApplicationProperties.getProperty(key);
			if (value == null)
				{
					ApplicationProperties.setProperty(key, defaultValue);
					value = defaultValue;
				}
			return value;
		}

	/**
	 * A missing key stores default.toString(), which needs a non-null default. An unparsable value
	 * such as "abc" or " 3" returns the default and warns, but the stored text is left unchanged.
	 */
	public static Integer getProperty(String key, Integer defaultValue)
		{
			String value = ApplicationProperties.getProperty(key);
			Integer intval = defaultValue;
			if (value == null)
				{
					ApplicationProperties.setProperty(key, defaultValue.toString());
					return defaultValue;
				}
			try
				{
					intval = Integer.parseInt(value);
				}
			catch (Exception e)
				{
					String m = "Value '" + value + "' for property '" + key
							+ "' read from property file is not a valid integer. Default value '" + intval + "' used";
					if (MessagePanel != null)
					MessagePanel.displayWarning(m);
					else System.out.println(m);
				}
			return intval;
		}

	/**
	 * Writes every property to propertiesFilename relative to the process's current directory. A
	 * failure prints the stack trace and reports through MessagePanel.
	 */
	public static void saveProperties()
		{
			try (FileOutputStream out = new FileOutputStream(propertiesFilename))
				{
					ApplicationProperties.store(out, "---Properties file for the Marking Scheme Generator---");
					System.out.println("Properties saved in '" + propertiesFilename + "'");
				}
			catch (Exception e)
				{
					e.printStackTrace();
					MessagePanel.displayError("Could not save the properties in '" + propertiesFilename + "': " + e.getMessage());
				}
		}

	/**
	 * Loads the properties file into the existing table, where file values overwrite keys that are
	 * already set. A missing or unreadable file leaves the defaults in place.
	 */
	public static void loadProperties()
		{
			try
				{
					// If resolving the canonical path fails, the generic catch below runs, the
					// file is not read and WorkingDir stays ".".
					WorkingDir = new File(".").getCanonicalPath();
					System.out.println("Working Folder: " + WorkingDir);

					try (FileInputStream in = new FileInputStream(propertiesFilename))
						{
							ApplicationProperties.load(in);
						}
					System.out.println("Properties loaded from '" + propertiesFilename + "'");
				}
			catch (FileNotFoundException e)
				{
					System.out.println("Could not find properties file... using defaults");
				}
			catch (Exception e)
				{
					System.out.println("Could not read properties file '" + propertiesFilename + "' (" + e + ")... using defaults");
				}

			// Read after loading, so a value in the file wins over the default of 2; this runs
			// even when loading failed.
			INSETSIZE = getProperty("_INSET_SIZE", 2);
		}

	/**
	 * Convert formatted plain text to HTML.
	 * @param s formatted text string to be converted
	 * @return formatted string of text converted to HTML
	 */

	public static String TextToHtml(String s)
		{
			// Null gives an empty string. Only runs of four spaces and newlines change: "a
			// b\nc" becomes "a&nbsp;&nbsp;&nbsp;&nbsp;b<br>c", and other markup characters pass
			// through untouched.
			if (s == null)
				return "";
			 	String s1 = s.replaceAll("    ", "&nbsp;&nbsp;&nbsp;&nbsp;");	// Tab =4 spaces
			 	return s1.replaceAll("\n", "<br>");
		}


	/**
	 * Escapes the plain text into entities, then turns the marker sequences into real tags.
	 * Example: "x<y _[_b_]_z" becomes "x&lt;y&nbsp;<b>z" inside one paragraph with a title header.
	 * The debug output goes to the console.
	 */
	public static String TextToHtml2(String html_fontface, String fontsize, String text)
		{
			if (text == null)
				return "";
			
			System.out.println("---TextToHtml2---");
			System.out.println("Input text:" + text);
			System.out.println("------------------");
			// '&' must be escaped first; otherwise the '&' of entities added later would be
			// escaped again, giving "&amp;lt;".
			text = text.replaceAll("&", "&amp;");
			text = text.replaceAll("<", "&lt;");
			text = text.replaceAll(">", "&gt;");
			text = text.replaceAll("\"", "&quot;");
			text = text.replaceAll("'", "&apos;");
			// Turning spaces into &nbsp; happens before the FONT tag is inserted, so the space
			// inside that tag survives.
			text = text.replaceAll(" ", "&nbsp;");
			// These markers become tags only after escaping, so the '<' and '>' they produce are
			// not turned into entities.
			text = text.replaceAll("_\\[_", "<");
			text = text.replaceAll("_\\]_", ">");

			text = text.replaceAll(redstart1, "<FONT COLOR=\"RED\">");	//	replace special tokens for red text
			text = text.replaceAll(redend1, "</FONT>");					//	replaces end of red text

			// The double newline must be replaced before single newlines; otherwise "\n\n" would
			// become "<br><br>". The regex-escaped replacement writes a literal "<p>", so
			// "x\n\ny\nz" becomes "x<p>y<br>z".
			text = text.replaceAll("\n\n", "\\<p\\>");	//	insert new paragraph
			text = text.replaceAll("\n", "<br>");		//	\n on output next line - no new paragraph needed

			String result = htmlBody(htmlTitle("html from plaintext"), htmlParagraph("", text));
			System.out.println("Formatted text for input to editor:" + result);
			System.out.println("------------------");
			return result;
		}

	
	/**
	 * Walks every element of the document. BR and P elements add "<br>" and "<p>" markers, and
	 * CONTENT elements add their text. The markers are then turned back into newlines and the
	 * entities are reversed. The attribute loop and the BODY branch only print to the console and
	 * add nothing to the result, so the kit is used only there.
	 */
	public static String HtmltoText(HTMLDocument htmlDoc, EditorKit kit)
		{
			System.out.println("---HtmltoText---");
			StringBuffer result = new StringBuffer();
			ElementIterator iterator = new ElementIterator(htmlDoc);
			Element element;
			while ((element = iterator.next()) != null)
				{
					AttributeSet attributes = element.getAttributes();
					Object name = attributes.getAttribute(StyleConstants.NameAttribute);
					Enumeration<?> e = attributes.getAttributeNames();
					while (e.hasMoreElements())
						{
							Object obj = e.nextElement();
							System.out.println("Attribute: " + obj.toString());
							System.out.println("attribute of class = " + attributes.containsAttribute("class", "login"));
						}
					if ((name instanceof HTML.Tag) && (name == HTML.Tag.BODY))
						{
							int startOffset = element.getStartOffset();
							int endOffset = element.getEndOffset();
							int length = endOffset - startOffset;
							try
								{
									StringWriter writer = new StringWriter();
									try
										{
											kit.write(writer, htmlDoc, startOffset, length);
										}
									catch (IOException e1)
										{
											e1.printStackTrace();
										}
									String s = writer.toString();
									System.out.println("Body Text:" + s);
								}
							catch (BadLocationException e1)
								{
									e1.printStackTrace();
								}
						}
					if ((name instanceof HTML.Tag) && (name == HTML.Tag.BR))
						{
							result.append("<" + HTML.Tag.BR+ ">");
						}
					if ((name instanceof HTML.Tag) && (name == HTML.Tag.P))
						{
							result.append("<" + HTML.Tag.P+ ">");
						}
					// Both wrappers are empty, so the content text is added as it is.
					String starttag = "";
					String endtag = "";
					if ((name instanceof HTML.Tag) && (name == HTML.Tag.CONTENT))
						{
							int startOffset = element.getStartOffset();
							int endOffset = element.getEndOffset();
							int length = endOffset - startOffset;

							try
								{
									result.append(starttag + htmlDoc.getText(startOffset, length) + endtag);
								}
							catch (BadLocationException e1)
								{
									e1.printStackTrace();
								}
						}
				}
			System.out.println("Text extracted from Document:" + result.toString());
			System.out.println("------------------");
			String text = result.toString();
			// The document's own line breaks are removed before the markers are converted, so only
			// "<br>" and "<p>" produce newlines. Example: "<p>one\n<p>two\n" becomes
			// "<p>one<p>two", then "one<p>two", then "one\n\ntwo".
			text = text.replaceAll("\n", ""); //	remove \n from raw text to get rid of xml line breaks
			text = text.replaceFirst("\\<p\\>", "");	//	remove initial paragraph

			text = text.replaceAll("\\<br\\>", "\n");	//	restore \n for line break
			text = text.replaceAll("\\<p\\>", "\n\n");	//	paragraph
						
			text = text.replaceAll("\t", "        ");	//	tab is 8 spaces - restore
			
			text = text.replaceAll("&lt;", "<");	//	restore < entity
			text = text.replaceAll("&gt;", ">");	//	restore > 
			text = text.replaceAll("&quot;", "\"");	//	restore double quote
			text = text.replaceAll("&apos;", "'");	//	restore single quote
			text = text.replaceAll("&nbsp;", " ");	//	restore spaces
			// Unescaping '&' last mirrors TextToHtml2 escaping it first, so text that was "&lt;"
			// comes back as "&lt;" and not as "<".
			text = text.replaceAll("&amp;", "&");	//	restore ampersand
			System.out.println("Modified (raw) Text extracted from Document: \"" + text + "\"");
			System.out.println("------------------");
			return text;
		}
	
	/**
	 * Logs only when the strings differ ignoring case, prefixed by the current mergeLevel path.
	 * The existing value is always the one kept; the entry looks like "Assignment:'A1'
	 * Description \n      used: 'x'\n      ignored: 'y'".
	 */
	private void captureMergeConflict(String prefix, String existing, String merging)
		{
		if (existing.compareToIgnoreCase(merging) != 0)
			{
			mergeMessages.append(mergeLevel + " " + prefix + "\n      used: '" + existing
					+ "'\n      ignored: '" + merging
					+ "'\n");
			}
		}

	/**
	 * Adds an unconditional log line with the current path prefix.
	 */
	private void captureMergeInfo(String merging)
		{
		mergeMessages.append(mergeLevel + " " + merging + "\n");
		}

	/**
	 * Compares the decimals as text, so 1.0 and 1.00 would differ; callers only reach it after
	 * compareTo finds a different value, so scale-only differences are never logged.
	 */
	private void captureMergeConflict(String prefix, BigDecimal existing, BigDecimal merging)
		{
		captureMergeConflict(prefix, existing.toString(), merging.toString());
		}

	/**
	 * Changes the existing scheme in place and returns the merge log. Assignments are matched by
	 * name ignoring case: matched ones are compared field by field and their tasks merged, and
	 * unmatched ones are appended as the same objects. Missing students are then added. Finally,
	 * students with no grade in an assignment found in only one scheme are flagged as
	 * non-submitted.
	 */
	public static String mergeSchemes(Markingscheme existing, Markingscheme toMerge, String fileAndPath)
		{
		Utils mergeUtils = new Utils();
		mergeUtils.mergeMessages.append("\nMerge file: "+fileAndPath+"\n");
		
		ArrayList<String> matchedAssignments = new ArrayList<>();
/** Iterate through all assignments in memory and merge */
		for (AssignmentType merge_assignment : toMerge.getAssessment())
			{
			AssignmentType existing_matching_assignment = findAssignment(merge_assignment.getName(), existing);
			if (existing_matching_assignment != null)
				{
				// The existing assignment's own name is recorded, so the case-sensitive check
				// later finds it even if toMerge spells it with different case.
				matchedAssignments.add(existing_matching_assignment.getName());
				// The prefix is saved before appending and restored after mergeTasks, so the next
				// assignment's messages don't inherit this assignment's path.
				String savedMergeLevel = mergeUtils.mergeLevel.toString();
				mergeUtils.mergeLevel.append("Assignment:'"+merge_assignment.getName()+"' ");
				if (!existing_matching_assignment.getDescription().equalsIgnoreCase(merge_assignment.getDescription()))
					{
					mergeUtils.captureMergeConflict("Description ", existing_matching_assignment.getDescription(), merge_assignment
							.getDescription());
					}
				if (existing_matching_assignment.getPercentage().compareTo(merge_assignment.getPercentage()) != 0)
					{
					mergeUtils.captureMergeConflict("Percentage ", existing_matching_assignment.getPercentage(), merge_assignment
							.getPercentage());
					}
				if (!existing_matching_assignment.getDefaultIndividualFeedback().equalsIgnoreCase(merge_assignment.getDefaultIndividualFeedback()))
					{
					mergeUtils.captureMergeConflict("Default Feedback ", existing_matching_assignment.getDefaultIndividualFeedback(), merge_assignment.getDefaultIndividualFeedback());
					}
				if (!existing_matching_assignment.getCoveringNote().equalsIgnoreCase(merge_assignment.getCoveringNote()))
					{
					mergeUtils.captureMergeConflict("Assignment Default Feedback ",
							existing_matching_assignment.getCoveringNote(),
							merge_assignment.getCoveringNote());
					}
				mergeTasks(existing_matching_assignment, merge_assignment,mergeUtils);
				mergeUtils.mergeLevel = new StringBuffer(savedMergeLevel);
				}
			else
				{
				// An assignment only in toMerge is added whole, and the log records only its name.
				mergeUtils.captureMergeInfo(merge_assignment.getName());
				existing.getAssessment().add(merge_assignment);
				}
			}	//	done all merge assignments
		
/** Now check on the students (a template has none) */
		if (toMerge.getCohort() != null)
		for (StudentType merge_student : toMerge.getCohort().getStudents())
			{
			// If existing has no cohort, toMerge's cohort object is adopted at the first student.
			// On later iterations existing shares that cohort, so every remaining student is found
			// and nothing is added twice.
			if (existing.getCohort() == null)
				{
				existing.setCohort(toMerge.getCohort());
				continue;
				}
			// Students are matched by id ignoring case; existing students are never overwritten,
			// only missing ones appended.
			StudentType existing_matching_student = findStudent(merge_student.getId(), existing);
			if (existing_matching_student == null)
				{
				mergeUtils.captureMergeInfo("Merged additional Student "+merge_student.getName()+"("+merge_student.getId()+")");
				existing.getCohort().getStudents().add(merge_student);
				}
			}

        // Used to create individual-feedback records for students who have none.
        ObjectFactory of = new ObjectFactory();
	
/*  now check all tasks and see if the non-submission flag needs to be entered.
 * 
 * For all results in all tasks
 * If any result for a student has results entered
 *   then the non-submission flag should be false
 */
	for ( AssignmentType assignment : existing.getAssessment())
		{
		// True only for assignments present in both schemes; an assignment that was only in
		// existing or was just added from toMerge counts as unmatched.
		boolean matched = false;
		for (String s : matchedAssignments)
			{
			if (assignment.getName().equals(s)) matched= true;
			}
	mergeUtils.captureMergeInfo("Entering non submission flags for: "+assignment.getName());

		// Assumes existing has a cohort by now, which is the case whenever either scheme had one.
		for ( StudentType student : existing.getCohort().getStudents())
			{
			IndividualFeedbackType existing_matching_individual_feedback = findIndividualFeedback(
				student.getId(), assignment);
			
/*	Check if this student needs to have non-submission flag set or not 
 * by searching the tasks for a grade/mark of the student
 */
			boolean has_grade = false;		
			// The student has a grade if any task reports one through hasGradeOrMark; null task
			// entries are skipped.
			for (TaskType t : assignment.getTasks().getTaskItem())
				{
				if (t == null) continue;
				boolean r = hasGradeOrMark(t,  student);
				if (r)
					{
					has_grade = true;
					mergeUtils.captureMergeInfo(
						student.getName()+" has grade/mark for task "+t.getName());
					}
				}
			if (existing_matching_individual_feedback == null || !has_grade)
			/* no mark/grade so check non submission and set  
			 * if not already set to true  */
				{
			/* find individual feedback for this student so can adjust non submitted flag */
				
				IndividualFeedbackType iftstudent = null;
				// Matching here is case-sensitive and has no break, so the last matching record
				// wins.
				for (IndividualFeedbackType r : assignment.getResults())
					{
					if (student.getId().equals(r.getStudentId()))
						{
						iftstudent = r;
						}
					}
				// A new record with empty feedback is added even when no flag is set below, so
				// after the merge every cohort student has a record in each assignment that
				// reaches this branch.
				if (iftstudent == null)
					{
					iftstudent = of.createIndividualFeedbackType();
					assignment.getResults().add(iftstudent);
					iftstudent.setStudentId(student.getId());
					iftstudent.setIndividualFeedback("");

					}
				// Flags only in unmatched assignments, only for students not already flagged and
				// without a grade. Example: "Lab2" exists only in toMerge and S1 has no results,
				// so S1's feedback becomes ASSIGNMENT_OPTION with nonSubmission true.
				if (!iftstudent.isNonSubmission() && !matched && !has_grade)
					{

					iftstudent.setIndividualFeedback(ASSIGNMENT_OPTION);
					iftstudent.setNonSubmission(true);

					mergeUtils.captureMergeInfo("Added non submitted option for "+student.getName()+" "+assignment.getName());
					}
				}
			}
		}
	return mergeUtils.mergeMessages.toString();
	}	
	
	/**
	 * Tasks are matched by name ignoring case. Matched tasks are compared and then have their
	 * grades, results and task feedback merged; unmatched ones are appended. Then the assignment's
	 * per-student feedback records are combined.
	 */
	public static void mergeTasks(AssignmentType existing, AssignmentType toMerge, Utils mergeUtils)
		{
		for (TaskType merge_task : toMerge.getTasks().getTaskItem())
			{
			TaskType existing_matching_task = findTask(merge_task.getName(), existing);
			if (existing_matching_task != null)
				{
				String savedMergeLevel = mergeUtils.mergeLevel.toString();
				mergeUtils.mergeLevel.append("Task:'"+merge_task.getName()+"' ");
				if (!existing_matching_task.getDescription().equalsIgnoreCase(merge_task.getDescription()))
					mergeUtils.captureMergeConflict("Description ", existing_matching_task.getDescription(),
							 merge_task.getDescription());
				if (existing_matching_task.getPercentage().compareTo(merge_task.getPercentage()) != 0)
					mergeUtils.captureMergeConflict("Percentage ", existing_matching_task.getPercentage(),
							merge_task.getPercentage());
				mergeMarks(existing_matching_task.getMarks(), merge_task.getMarks(),mergeUtils);
				mergeTaskResults(existing_matching_task, merge_task,mergeUtils);
				mergeTaskFeedback(existing_matching_task, merge_task,mergeUtils);
				mergeUtils.mergeLevel = new StringBuffer(savedMergeLevel);
				}
			else
				{
				mergeUtils.captureMergeInfo("Merged additional Task "+merge_task.getName());
				existing.getTasks().getTaskItem().add(merge_task);
				}
			}

		// Combines per-student assignment feedback. A placeholder ASSIGNMENT_OPTION text counts as
		// empty, and its nonSubmission flag is ignored.
		for (IndividualFeedbackType merge_individual_feedback : toMerge.getResults())
			{
			IndividualFeedbackType existing_matching_individual_feedback = findIndividualFeedback(merge_individual_feedback.getStudentId(),
					existing);
			if (existing_matching_individual_feedback != null)
				{
				/*	add feedback */
				String existingIFB = existing_matching_individual_feedback.getIndividualFeedback();
				String mergeIFB = merge_individual_feedback.getIndividualFeedback();
				boolean nonSub = false;
				// Example: existing has the placeholder with nonSubmission true and the merged
				// record says "Good work" with false. The result is nonSubmission false and
				// feedback "" + "Good work".
				if (existingIFB.equalsIgnoreCase(ASSIGNMENT_OPTION))
					{
					existingIFB = "";
					}
				else
					{
					nonSub = nonSub || existing_matching_individual_feedback.isNonSubmission();
					}
				if (mergeIFB.equalsIgnoreCase(ASSIGNMENT_OPTION))
					{
					mergeIFB = "";
					}
				else
					{
					nonSub = nonSub || merge_individual_feedback.isNonSubmission();
					}
				// The flag becomes the OR of the two records' flags, not counting flags that come
				// with the placeholder text.
				existing_matching_individual_feedback.setNonSubmission(nonSub);

				// Compares the original stored texts. When they are equal ignoring case, nothing
				// is joined; so two placeholder records keep the placeholder text but end up with
				// nonSubmission false. Differing texts are joined with no separator, as in "A" +
				// "B" = "AB".
				if (!existing_matching_individual_feedback.getIndividualFeedback().equalsIgnoreCase(merge_individual_feedback.getIndividualFeedback()))
					{
						existing_matching_individual_feedback.setIndividualFeedback(existingIFB + mergeIFB);
					}
				}
			else
				{
				// A record only in toMerge is added unless its text is the placeholder.
				String mergeIFB = merge_individual_feedback.getIndividualFeedback();
				if (!mergeIFB.equalsIgnoreCase(ASSIGNMENT_OPTION))
					{
					mergeUtils.captureMergeInfo("Added task feedback for student: "+merge_individual_feedback.getStudentId());
					existing.getResults().add(merge_individual_feedback);
					}
				}
			}
		}

	/**
	 * Results are matched by student id ignoring case. An existing result whose flag is "true" is
	 * replaced by the incoming one; otherwise the existing result is kept and a differing "grade
	 * mark" pair is logged. Results that exist only in toMerge are appended.
	 */
	public static void mergeTaskResults(TaskType existing, TaskType toMerge, Utils mergeUtils)
		{
		for (ResultType merge_result : toMerge.getResults())
			{
			ResultType existing_matching_result = findStudent(merge_result.getStudentId(), existing);
			if (existing_matching_result != null)
				{
				if (existing_matching_result.getFlag() != null && existing_matching_result.getFlag().equalsIgnoreCase("true"))
					{
						// Removing and re-adding moves the replaced student's result to the end of
						// the list.
						existing.getResults().remove(existing_matching_result);		// student was unmarked
						existing.getResults().add(merge_result);
					}
				else
					{
					String savedMergeLevel = mergeUtils.mergeLevel.toString();
					mergeUtils.mergeLevel.append("Result for student:"+merge_result.getStudentId());
					// Compares "grade mark" text, e.g. "A 70" against "B 65"; a missing grade or
					// mark appears as "null" in the text.
					mergeUtils.captureMergeConflict("Grade/Marks: ", existing_matching_result.getMarks().getGrade() + " " + existing_matching_result.getMarks().getMark(),
							merge_result.getMarks().getGrade() + " " + merge_result.getMarks().getMark());
					mergeUtils.mergeLevel = new StringBuffer(savedMergeLevel);
					}
				}
			else
				{
				mergeUtils.captureMergeInfo("Added result for student: "+merge_result.getStudentId());
				existing.getResults().add(merge_result);
				}
			}
		}

	public static void mergeMarks(TaskType.Marks existing, TaskType.Marks toMerge, Utils mergeUtils)
		{
		for (GradeType gradeToMerge : toMerge.getGradeItem())
			{
			// Grades are matched by grade name ignoring case; a matched grade first merges its
			// optional feedback, then compares its texts.
			GradeType existing_matching_grade = findGrade(gradeToMerge.getGrade(), existing);
			if (existing_matching_grade != null)
				{
				String savedMergeLevel = mergeUtils.mergeLevel.toString();
				mergeUtils.mergeLevel.append("Grade:'"+gradeToMerge.getGrade()+"' ");
				mergeOptionalFeedback(existing_matching_grade, gradeToMerge,mergeUtils);
				if (!existing_matching_grade.getGrade().equalsIgnoreCase(gradeToMerge.getGrade()))
					mergeUtils.captureMergeConflict("Grade: ", existing_matching_grade.getGrade(), gradeToMerge.getGrade());
				// The existing feedback text is kept; a difference is only logged.
				if (!existing_matching_grade.getFeedback().equalsIgnoreCase(gradeToMerge.getFeedback()))
					mergeUtils.captureMergeConflict("Feedback: ", existing_matching_grade.getFeedback(), gradeToMerge.getFeedback());
				mergeUtils.mergeLevel = new StringBuffer(savedMergeLevel);
				}
			else
				{
				// A grade only in toMerge is appended as it is.
				existing.getGradeItem().add(gradeToMerge);
				}
			}
		}

	/**
	 * Task feedback entries are matched by their text ignoring case. A matched entry gains the
	 * incoming student ids; an unmatched one is appended. mergeStudents writes no log, so the
	 * prefix set here never appears in messages.
	 */
	public static void mergeTaskFeedback(TaskType existing, TaskType toMerge, Utils mergeUtils)
		{
		for (FeedbackType feedback : toMerge.getTaskFeedback())
			{
			FeedbackType existing_matching_feedback = findOptionalFeedback(feedback.getFeedback(), existing);
			if (existing_matching_feedback != null)
				{
				String savedMergeLevel = mergeUtils.mergeLevel.toString();
				mergeUtils.mergeLevel.append("Feedback: "+feedback.getFeedback());
				mergeStudents(existing_matching_feedback, feedback,mergeUtils);
				mergeUtils.mergeLevel = new StringBuffer(savedMergeLevel);
				}
			else
				{
				existing.getTaskFeedback().add(feedback);
				}
			}
		}

	/**
	 * Does the same for a grade's optional feedback, without changing the log prefix.
	 */
	public static void mergeOptionalFeedback(GradeType existing, GradeType toMerge, Utils mergeUtils)
		{
		for (FeedbackType feedback : toMerge.getOptionalFeedback())
			{
			FeedbackType existing_matching_feedback = findOptionalFeedback(feedback.getFeedback(), existing);
			if (existing_matching_feedback != null)
				{
				mergeStudents(existing_matching_feedback, feedback,mergeUtils);
				}
			else
				{
				existing.getOptionalFeedback().add(feedback);
				}
			}
		}

	/**
	 * Unions the student-id lists ignoring case and keeps the existing spelling. Duplicates inside
	 * toMerge are added once, because the second copy is then found.
	 */
	public static void mergeStudents(FeedbackType existing, FeedbackType toMerge, Utils mergeUtils)
		{
		for (String student : toMerge.getStudentId())
			{
			String existing_matching_result = findStudent(student, existing);
			if (existing_matching_result == null)
				{
				existing.getStudentId().add(student);
				}
			}
		}
	
	 /**
	  * Each find method does a linear scan and returns the first match ignoring case, or null when
	  * there is none.
	  */
	 public static IndividualFeedbackType findIndividualFeedback(String idToCheck, AssignmentType assignment)
		{
			for (IndividualFeedbackType result : assignment.getResults())
				{
				if (result.getStudentId().equalsIgnoreCase(idToCheck))
					{
					return result;
					}
				}
			return null;
		}

	public static ResultType findStudent(String idToCheck, TaskType task)
		{
			for (ResultType student : task.getResults())
				{
					if (student.getStudentId().equalsIgnoreCase(idToCheck))
						{
							return student;
						}
				}
			return null;
		}

	private static String findStudent(String idToCheck, FeedbackType feedback)
		{
			for (String student : feedback.getStudentId())
				{
				if (student.equalsIgnoreCase(idToCheck))
					{
					return student;
					}
				}
			return null;
		}

	/**
	 * Requires the scheme to have a cohort, since getCohort() is dereferenced directly.
	 */
	public static StudentType findStudent(String idToCheck, Markingscheme markingScheme)
		{
			for (StudentType student : markingScheme.getCohort().getStudents())
				{
					if (student.getId().equalsIgnoreCase(idToCheck))
						{
							return student;
						}
				}
			return null;
		}

	private static FeedbackType findOptionalFeedback(String nameToCheck, TaskType task)
		{
			for (FeedbackType taskFeedback : task.getTaskFeedback())
				{
					if (taskFeedback.getFeedback().equalsIgnoreCase(nameToCheck))
						{
							return taskFeedback;
						}
				}
			return null;
		}

	private static FeedbackType findOptionalFeedback(String nameToCheck, GradeType grade)
		{
			for (FeedbackType optionalFeedback : grade.getOptionalFeedback())
				{
					if (optionalFeedback.getFeedback().equalsIgnoreCase(nameToCheck))
						{
							return optionalFeedback;
						}
				}
			return null;
		}

	private static GradeType findGrade(String nameToCheck, TaskType.Marks existing)
		{
			for (GradeType grade : existing.getGradeItem())
				{
					if (grade.getGrade().equalsIgnoreCase(nameToCheck))
						{
							return grade;
						}
				}
			return null;
		}

	private static TaskType findTask(String nameToCheck, AssignmentType existing)
		{
			for (TaskType task : existing.getTasks().getTaskItem())
				{
					if (task.getName().equalsIgnoreCase(nameToCheck))
						{
							return task;
						}
				}
			return null;
		}

	private static AssignmentType findAssignment(String nameToCheck, Markingscheme markingScheme)
		{
			for (AssignmentType assignment : markingScheme.getAssessment())
				{
					if (assignment.getName().equalsIgnoreCase(nameToCheck))
						{
							return assignment;
						}
				}
			return null;
		}

    /**
     * True when any of the student's results (ids compared case-sensitively) has a grade string
     * that exactly matches one of the task's grade names, or a mark that is non-null and not zero.
     * Example: grade "a" against the grade item "A" is not recognised. A mark of 0.00 compares
     * equal to zero, since compareTo ignores scale, so it does not count.
     */
    private static boolean hasGradeOrMark(TaskType task, StudentType student) {
        String grade = null;
        
        for (ResultType result : task.getResults()) {
            if (student.getId().equals(result.getStudentId())) {
                // Found matching result
                grade = result.getMarks().getGrade();

                // Check if grade is recognized
                for (GradeType gradeItem : task.getMarks().getGradeItem()) {
                    if (gradeItem.getGrade().equals(grade)) {
                        return true;  // Grade has been recognized
                    }
                }
                
                // Check if mark has been set
                if (result.getMarks().getMark() != null && result.getMarks().getMark().compareTo(BigDecimal.ZERO) != 0) {
                    return true;  // Mark has been set
                }
            }
        }
        
        // If here, no grade or mark found for the student
        return false;
    }

	}
