/*
 * Builds a Swing panel for the spreadsheet settings held in a ConfigurationType, and runs the two
 * spreadsheet jobs these settings drive. The upper area edits column widths, row height,
 * magnification, passmark and a target file name, and its button starts background threads that
 * create a marking workbook. The lower area takes an existing marking workbook and an ordered csv
 * student list, then writes a copy with an extra ordered summary sheet beside the original.
 * updateView must run first so that the model is set: updateModel, run on every button press and
 * focus loss, copies the fields back into that model. The owning LorlaRex supplies the marking
 * scheme, cohort and file paths.
 */
package lorlaRex.configs;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

import jcomponents.MyJSeparator;

import lorlaRex.BigDecimalPropertyView;
import lorlaRex.BigIntegerPropertyView;
import lorlaRex.LorlaRex;
import lorlaRex.LorlaRexTabable;
import lorlaRex.StringPropertyView;
import lorlaRex.utils.Utils;

import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import spreadsheets.CellStyles;
import spreadsheets.OrderedSummarySheet;

import uk.ac.vellemex.users.nns.marking.ConfigurationType;

/**
 * ConfigurationTypeViewController.java
 * 
 * Panel that displays the ConfigurationType details and allows
 * user to make changes
 */
public class ConfigurationTypeViewController extends JPanel
		implements ActionListener, FocusListener, KeyListener, LorlaRexTabable {

	/**
	 * Template spreadsheet flag (normally false)
	 */
	public static final boolean TEMPLATE_SPREADSHEET = false ;
	
	/**
	 * The model we display in this view
	 */
	private ConfigurationType model ;
	
	/**
	 * Contains description of spreadsheet-related model fields
	 */
	private JLabel spreadsheetAreaName ;
	
	/**
	 * Contains description of update related model fields/process
	 */
	private JLabel updateAreaName ;
	
	/**
	 * Screen components for the configuration fields
	 */
	private BigIntegerPropertyView feedbackDefaultWidth ;
	private BigIntegerPropertyView individualCommentsDefaultWidth ;
	private BigIntegerPropertyView marksColumnsDefaultWidth ;
	private BigIntegerPropertyView studentIdDefaultWidth ;
	private BigIntegerPropertyView gradeDescriptionRowHeightInPoints ;
	private BigIntegerPropertyView sheetMagnification ;
	private BigDecimalPropertyView passmark ;
	/**
	 * Enabled by updateView only while the marking scheme has a cohort loaded, because creating
	 * the workbook reads the cohort's students.
	 */
	private JButton saveSpreadsheetButton ;
	private JButton updateSpreadsheetSummaryButton ;
	/**
	 * One chooser serves all three browse dialogs. Each use resets its filters and title first, so
	 * settings from an earlier dialog never carry over.
	 */
	private JFileChooser filechooser ;
	/**
	 * Working path of the ordered csv report. It is kept in this panel, not in the
	 * ConfigurationType model, and is read by addOrderedSummarySpreadsheet. It starts empty and is
	 * emptied again by resetSpreadsheetFilenames.
	 */
	private String modelOrderCsvFileName = "" ;
	/**
	 * Working path where saveSpreadsheet writes the new workbook. updateModel takes it from the
	 * saveSpreadsheetFileName field and always gives it the Excel extension.
	 */
	private String modelSpreadsheetFileName = "" ;
	/**
	 * Target file of the creation area. marksSheetFileName below is the source workbook for the
	 * append area, and the two can hold different paths.
	 */
	private StringPropertyView saveSpreadsheetFileName ;
	private StringPropertyView marksEntryFileName ;
	private StringPropertyView marksSheetFileName ;
	private JButton marksSheetFileNamefileChooserButton ;
	private JButton marksEntryFileNamefileChooserButton ;
	
	/**
	 * Name of the marks entry (order) report
	 */
	private String OrderedReportName = "STR00009" ; 
	
	private String feedbackDefaultWidthLabelText =	"Feedback column width: " ;
	private String individualCommentsDefaultWidthLabelText =	"Individual comments column width: " ;
	private String marksColumnsDefaultWidthLabelText =	"Marks columns width: " ;
	private String studentIdDefaultWidthLabelText   =	"Student ID column width: "  ;
	private String gradeDescriptionRowHeightInPointsLabelText   =	"Grade description height (pts): "  ;
	private String sheetMagnificationLabelText   =	"Default sheet magnification (%): " ;
	private String saveSpreadsheetButtonText = "Create marking spreadsheet" ;
	private String findSpreadsheetButtonText = "Find marking spreadsheet" ;
	/**
	 * Field initialisers run in textual order, so OrderedReportName is already set when this label
	 * and the summary-order label are built from it.
	 */
	private String findMarksEntryButtonText = "Find " + OrderedReportName + " report file" ;
	private String updateSpreadsheetSummaryButtonText = "Create marks entry spreadsheet" ;
	private String configurationLabelText =	"Create a marking spreadsheet workbook" ;
	private String updateAreaLabelText =	"Append 'marks input form' to existing spreadsheet "
	               + "to reorder students and create checksums " ;
	private String passmarkLabelText = "Passmark: ";
	private String summaryOrderFileNameLabelText 
							= "Marks entry report " + OrderedReportName + ": ";
	private String saveSpreadsheetFileNameLabelText =	"Spreadsheet filename: " ;
	private String marksSheetFileNameLabelText =	"Spreadsheet filename: " ;

	/**
	 * Default layout values
	 */
	public static BigInteger defaultFeedbackDefaultWidth =	new BigInteger("30") ;
	/**
	 * These statics only seed the property views in the constructor. updateView later replaces
	 * them with the model's values. They are public and mutable, so a change here affects only
	 * panels constructed afterwards.
	 */
	public static BigInteger defaultIndividualCommentsDefaultWidth =	new BigInteger("35") ;
	public static BigInteger defaultMarksColumnsDefaultWidth =	new BigInteger("7") ;
	public static BigInteger defaultStudentIdDefaultWidth =	new BigInteger("15") ;
	public static BigInteger defaultGradeDescriptionRowHeightInPoints =	new BigInteger("40") ;
	public static BigInteger defaultSheetMagnification =	new BigInteger("125") ;
	public static BigDecimal defaultPassmark =	new BigDecimal("40") ;

	/**
	 * A reference to the LorlaRex this panel is embedded within
	 */
	private LorlaRex parent ;
	
	/**
	 * Constant maximum value to convert too long column width to
	 */
	private BigInteger MAXCOLUMNWIDTH = new BigInteger("100") ;
	
	/**
	 * Constant maximum value to convert too large row height to
	 */
	private BigInteger MAXGRADEROWHEIGHT = new BigInteger("200") ;
	
	/**
	 * Constant maximum value to convert too large magnification to
	 */
	private BigInteger MAXMAGNIFICATION = new BigInteger("400") ;
	
	/**
	 * Constructor for ConfigurationTypeviewController
	 * 
	 * Sets up and links together the GUI panel components
	 * 
	 * @param parent the LorlaRex that this panel connects to
	 */
	public ConfigurationTypeViewController(LorlaRex parent) {
		super();
		Utils.debug(this,null) ;
		this.parent = parent ;
		// An instance is needed because makeToolTip and addButtonIcon are called on an object,
		// while resetConstraints and getInsets are called statically.
		Utils utils = new Utils() ;
		
		GridBagLayout g = new GridBagLayout() ;
		setLayout(g) ;
		
		// The same constraints object is reused for every add on the main panel. fill, weightx,
		// insets and gridwidth set here carry forward to later components unless overwritten or
		// reset by resetConstraints.
		GridBagConstraints constraints = new GridBagConstraints() ;
		
		// spreadsheet-related highlight
		spreadsheetAreaName = new JLabel(configurationLabelText) ;
		spreadsheetAreaName.setOpaque(true);
		spreadsheetAreaName.setBackground(Color.LIGHT_GRAY);
		spreadsheetAreaName.setHorizontalAlignment(SwingConstants.CENTER);
		Utils.resetConstraints(constraints, 0, 0, GridBagConstraints.NORTHWEST) ;
		constraints.weightx = 1.0 ;
		constraints.fill = GridBagConstraints.HORIZONTAL ;
		constraints.insets = Utils.getInsets() ;
		// The heading spans both columns, so it lies across the field column and the
		// chooser-button column used lower down.
		constraints.gridwidth = 2 ;
		add(spreadsheetAreaName,constraints) ;
		
		// Nested panel with its own grid, holding the six integer layout views one below another.
		// The whole group is placed as a single cell of the main panel.
		JPanel group2 = new JPanel() ;
		group2.setToolTipText(utils.makeToolTip
				  ("Layout parameters for the spreadsheet. \n"
          		 + "Dimensions are in characters unless otherwise\n"
          		 + " specified.\n"
          		 + "All spreadsheet dimensions are based on\n"
          		 + " these values or derived from the data.\n"
          		 + "Cells with wrapped text require width \n"
          		 + "specification and cannot be derived from data.")) ;
		group2.setBorder(Utils.myBorder());
		GridBagLayout g2 = new GridBagLayout() ;
		group2.setLayout(g2) ;
		
		// Separate constraints object for the nested panel, so its settings do not leak into the
		// main panel's constraints.
		GridBagConstraints constraint1 = new GridBagConstraints() ;
		
		feedbackDefaultWidth = new BigIntegerPropertyView(
									feedbackDefaultWidthLabelText,
									defaultFeedbackDefaultWidth,this) ;
		Utils.resetConstraints(constraint1, 0, 0,GridBagConstraints.NORTHWEST) ;
		group2.add(feedbackDefaultWidth,constraint1) ;
		individualCommentsDefaultWidth = new BigIntegerPropertyView(
										individualCommentsDefaultWidthLabelText,
										defaultIndividualCommentsDefaultWidth,this) ;
		Utils.resetConstraints(constraint1, 1, 0,GridBagConstraints.NORTHWEST) ;
		group2.add(individualCommentsDefaultWidth,constraint1) ;
		marksColumnsDefaultWidth = new BigIntegerPropertyView(
				                        marksColumnsDefaultWidthLabelText,
				                        defaultMarksColumnsDefaultWidth,this) ;
		Utils.resetConstraints(constraint1, 2, 0,GridBagConstraints.NORTHWEST) ;
		group2.add(marksColumnsDefaultWidth,constraint1) ;
		studentIdDefaultWidth = new BigIntegerPropertyView(
		                				studentIdDefaultWidthLabelText,
		                				defaultStudentIdDefaultWidth,this) ;
		Utils.resetConstraints(constraint1, 3, 0,GridBagConstraints.NORTHWEST) ;
		group2.add(studentIdDefaultWidth,constraint1) ;
		gradeDescriptionRowHeightInPoints = new BigIntegerPropertyView(
		                gradeDescriptionRowHeightInPointsLabelText,
		                defaultGradeDescriptionRowHeightInPoints,this) ;
		Utils.resetConstraints(constraint1, 4, 0,GridBagConstraints.NORTHWEST) ;
		group2.add(gradeDescriptionRowHeightInPoints,constraint1) ;
		sheetMagnification = new BigIntegerPropertyView(
		                sheetMagnificationLabelText,
		                defaultSheetMagnification,this) ;
		Utils.resetConstraints(constraint1, 5, 0,GridBagConstraints.NORTHWEST) ;
		group2.add(sheetMagnification,constraint1) ;
		// add padding
		JPanel padding1 = new JPanel() ;
		Utils.debug(padding1,Color.YELLOW)   ;
		Utils.resetConstraints(constraint1, 0, 1,GridBagConstraints.NORTHWEST) ;
		constraint1.fill = GridBagConstraints.BOTH ;
		constraint1.weightx = 1.0 ;
		// This filler sits in the second column of the group and takes the spare width (weightx 1,
		// fill BOTH), keeping the property views packed on the left.
		group2.add(padding1, constraint1) ;
	
		Utils.resetConstraints(constraints, 1, 0,GridBagConstraints.NORTHWEST) ;
		// fill NONE keeps the group at its preferred size instead of stretching it across the row.
		constraints.fill = GridBagConstraints.NONE ;
		constraints.weightx = 1.0 ;
		add(group2,constraints) ;
		    
		// Decimal view, so fractional passmarks are allowed. It is passed into the model
		// unclamped, unlike the integer layout values.
		passmark = new BigDecimalPropertyView(
        		passmarkLabelText,
        		defaultPassmark,this) ;
		passmark.setToolTipText(utils.makeToolTip(
				  "The spreadsheet will include fail code\n"
		          + "flag prompts set at the passmark threashold.")) ;
		Utils.resetConstraints(constraints, 2, 0,GridBagConstraints.NORTHWEST) ;
		constraints.fill = GridBagConstraints.HORIZONTAL ;
		constraints.weightx = 1.0 ;
		add(passmark,constraints) ;

		// Starts empty. updateLocalModel builds a default path, and updateView pushes the working
		// name into this field.
		saveSpreadsheetFileName = new StringPropertyView(
				saveSpreadsheetFileNameLabelText,
				"",this) ;
		saveSpreadsheetFileName.setToolTipText(utils.makeToolTip("The spreadsheet filename and folder.\n"
				+ "The default is the same folder as the \n"
				+ "marking scheme file.")) ;
		// Back to a single column after the two-column heading, so a button can later sit beside
		// this field.
		constraints.gridwidth = 1 ;
		constraints.fill = GridBagConstraints.HORIZONTAL ;
		constraints.insets = Utils.getInsets() ;
		Utils.resetConstraints(constraints, 3, 0,GridBagConstraints.WEST) ;
		add(saveSpreadsheetFileName,constraints) ;
		
		saveSpreadsheetButton = new JButton(saveSpreadsheetButtonText) ;
		saveSpreadsheetButton.setToolTipText(utils.makeToolTip
				("An Excel spreadsheet will be created that\n"
				+ "includes all entered grades, derived marks \n"
				+ "and grade feedback. Remaining grades can be \n"
				+ "selected on the spreadsheet. \n"
				+ " Optional feedback is not included on the \n"
				+ "spreadsheet.")) ;
		utils.addButtonIcon(saveSpreadsheetButton,
		                Utils.wysiwygIconDir48+"save.png") ;
		// All buttons share this panel as their listener. actionPerformed tells them apart by
		// event source.
		saveSpreadsheetButton.addActionListener(this) ;
		Utils.resetConstraints(constraints, 4, 0,GridBagConstraints.NORTHWEST) ;
		constraints.weightx = 1.0 ;
		add(saveSpreadsheetButton,constraints) ;
		
		// Horizontal separator
		MyJSeparator sep = new MyJSeparator() ;
		Utils.resetConstraints(constraints, 5, 0,GridBagConstraints.WEST) ;
		constraints.weightx = 0.0;
		constraints.fill = GridBagConstraints.HORIZONTAL ; 
		// The separator and the later heading span both columns. weightx 0 here stops the
		// separator taking extra width.
		constraints.gridwidth = 2;
		add(sep, constraints)  ;
		
		// make padding panel to fill space
		JPanel padding = new JPanel() ;
		Utils.debug(padding,Color.YELLOW)   ;
		Utils.resetConstraints(constraints, 6, 0,GridBagConstraints.NORTHWEST) ;
		constraints.fill = GridBagConstraints.BOTH ;
		// weighty 1 lets this filler absorb the spare vertical space between the creation area and
		// the append area.
		constraints.weighty = 1.0 ;
		add(padding, constraints) ;
		
		// update-related highlight
		updateAreaName = new JLabel(updateAreaLabelText) ;
		updateAreaName.setOpaque(true);
		updateAreaName.setBackground(Color.LIGHT_GRAY);
		updateAreaName.setHorizontalAlignment(SwingConstants.CENTER);
		Utils.resetConstraints(constraints, 7, 0,GridBagConstraints.NORTHWEST) ;
		constraints.weightx = 1.0 ;
		constraints.fill = GridBagConstraints.HORIZONTAL ;
		constraints.insets = Utils.getInsets() ;
		constraints.gridwidth = 2 ;
		add(updateAreaName,constraints) ;
		
		// Source workbook for the append step. If updateView finds it empty, it fills it with the
		// working spreadsheet name, so by default it points at the file the creation step writes.
		marksSheetFileName = new StringPropertyView(
				marksSheetFileNameLabelText,
				"",this) ;
		marksSheetFileName.setToolTipText(utils.makeToolTip(
				"The filename and folder of the spreadsheet\n"
				+ "containing the marks. \n"
				+ "Should be the one created above.")) ;
		constraints.gridwidth = 1 ;
		constraints.insets = Utils.getInsets() ;
		Utils.resetConstraints(constraints, 8, 0,GridBagConstraints.WEST) ;
		add(marksSheetFileName,constraints) ;

		// Placed in the same row as marksSheetFileName but in the second column, so the browse
		// button sits beside its field.
		marksSheetFileNamefileChooserButton = new JButton(findSpreadsheetButtonText) ;
		marksSheetFileNamefileChooserButton.setToolTipText(utils.makeToolTip(
				  "Use a file browser to locate a completed \n"
				+ "marking spreadsheet.")) ;
		utils.addButtonIcon(marksSheetFileNamefileChooserButton,
		                Utils.wysiwygIconDir16+"filebrowser.png") ;
		marksSheetFileNamefileChooserButton.addActionListener(this) ;
		constraints.gridwidth = 1 ;
		constraints.insets = Utils.getInsets() ;
		Utils.resetConstraints(constraints, 8, 1,GridBagConstraints.WEST) ;
		add(marksSheetFileNamefileChooserButton,constraints) ;

		// Holds the path of the csv student-order report. updateModel copies it into
		// modelOrderCsvFileName, adding the csv extension if it is missing.
		marksEntryFileName = new StringPropertyView(
				summaryOrderFileNameLabelText,
				"",this) ;
		marksEntryFileName.setToolTipText(utils.makeToolTip(
				"The filename and folder of the marks entry\n"
				+ "(order) form.  This is obtained from the student\n"
				+ "records system as a csv report file.")) ;
		constraints.gridwidth = 1 ;
		constraints.insets = Utils.getInsets() ;
		Utils.resetConstraints(constraints, 9, 0,GridBagConstraints.WEST) ;
		add(marksEntryFileName,constraints) ;

		marksEntryFileNamefileChooserButton = new JButton(findMarksEntryButtonText) ;
		marksEntryFileNamefileChooserButton.setToolTipText(utils.makeToolTip(
				  "Use a file browser to locate a completed \n"
				+ "marking spreadsheet.")) ;
		utils.addButtonIcon(marksEntryFileNamefileChooserButton,
		                Utils.wysiwygIconDir16+"filebrowser.png") ;
		marksEntryFileNamefileChooserButton.addActionListener(this) ;
		constraints.gridwidth = 1 ;
		constraints.insets = Utils.getInsets() ;
		Utils.resetConstraints(constraints, 9, 1,GridBagConstraints.WEST) ;
		add(marksEntryFileNamefileChooserButton,constraints) ;

		// Starts addOrderedSummarySpreadsheet, which writes a new _MARKSENTRY file and leaves the
		// chosen workbook unchanged.
		updateSpreadsheetSummaryButton = new JButton(updateSpreadsheetSummaryButtonText);
		updateSpreadsheetSummaryButton.setToolTipText(utils.makeToolTip
				("The Excel marking worksheet created above will have \n"
		       + "an additional worksheet added that transfers \n"
		       + "results from the 'summary' page to a new page\n"
		       + "based on the order specified on the input form.\n"
		       + "The student id must be in the first column of \n"
		       + " the summary sheet. All other columns are copied ")) ;
		utils.addButtonIcon(updateSpreadsheetSummaryButton,
		          Utils.wysiwygIconDir48+"save.png") ;
		updateSpreadsheetSummaryButton.addActionListener(this) ;
		Utils.resetConstraints(constraints, 10, 0,GridBagConstraints.WEST) ;
		add(updateSpreadsheetSummaryButton,constraints) ;

		filechooser = new JFileChooser();
		File f;
		try {
			// Canonical form of ".", so the first dialog opens in the absolute working directory.
			// If that lookup fails, the chooser keeps its own default directory.
			f = new File(new File(".").getCanonicalPath());
			filechooser.setCurrentDirectory(f);
		} catch (IOException e) {
			// can't read current directory
		}
	}

	/**
	 * Copies every view value into the model and writes the possibly corrected value back into its
	 * view, so the screen shows what was stored. The model must already be set by updateView. It
	 * runs before any button action and on focus loss.
	 */
	@Override
	public void updateModel()  {
	    BigInteger b ;
	    
	    // min applies only an upper bound; smaller values, zero included, pass through unchanged.
	    // For example, 150 typed as a width is stored and redisplayed as 100, while 30 stays 30.
	    b = feedbackDefaultWidth.getValue() ;
	    // Check if the  value is too long
	    b = b.min(MAXCOLUMNWIDTH) ;
	    model.setFeedbackDefaultWidth(b) ;
	    feedbackDefaultWidth.updateView(b) ;

	    b = individualCommentsDefaultWidth.getValue() ;
	    // Check if the  value is too long
	    b = b.min(MAXCOLUMNWIDTH) ;
	    model.setIndividualCommentsDefaultWidth(b) ;
	    individualCommentsDefaultWidth.updateView(b) ;

	    b = marksColumnsDefaultWidth.getValue() ;
	    // Check if the  value is too long
	    b = b.min(MAXCOLUMNWIDTH) ;
	    model.setMarksColumnsDefaultWidth(b) ;
	    marksColumnsDefaultWidth.updateView(b) ;

	    b = studentIdDefaultWidth.getValue() ;
	    // Check if the  value is too long
	    b = b.min(MAXCOLUMNWIDTH) ;
	    model.setStudentIdDefaultWidth(b) ;
	    studentIdDefaultWidth.updateView(b) ;

	    // Row height has its own cap of 200 points, and magnification below has a cap of 400
	    // percent.
	    b = gradeDescriptionRowHeightInPoints.getValue() ;
	    // Check if the  value is too long
	    b = b.min(MAXGRADEROWHEIGHT) ;
	    model.setGradeDescriptionRowHeightInPoints(b) ;
	    gradeDescriptionRowHeightInPoints.updateView(b) ;
	    
	    b = sheetMagnification.getValue() ;
	    // Check if the  value is too long
	    b = b.min(MAXMAGNIFICATION) ;
	    model.setSheetMagnification(b) ;
	    sheetMagnification.updateView(b) ;

	    // no editing of the value (or chance of it going wrong)
	    BigDecimal bd =  passmark.getValue() ;
	    model.setPassmark(bd) ;
        passmark.updateView(bd) ;
        
        // The check is on the lower-cased name, so "Marks.XLSX" is kept as it is, while "marks"
        // becomes "marks.xlsx" using the configured Excel extension (".xlsx" by default). The
        // field is rewritten only when something was appended.
        modelSpreadsheetFileName = saveSpreadsheetFileName.getValue() ;
		if (!modelSpreadsheetFileName.toLowerCase().endsWith(Utils.getProperty("_FILE_EXTENSION_EXCEL", ".xlsx"))) {
			modelSpreadsheetFileName = modelSpreadsheetFileName + Utils.getProperty("_FILE_EXTENSION_EXCEL", ".xlsx") ;
			saveSpreadsheetFileName.updateView(modelSpreadsheetFileName) ;
		}
        
        // Same rule for the order report. The default name from updateLocalModel has no extension,
        // so the first updateModel after it turns ".../STR00009" into ".../STR00009.csv".
        modelOrderCsvFileName = marksEntryFileName.getValue() ;
		if (!modelOrderCsvFileName.toLowerCase().endsWith(Utils.getProperty("_FILE_EXTENSION_CSV", ".csv"))) {
			modelOrderCsvFileName = modelOrderCsvFileName + Utils.getProperty("_FILE_EXTENSION_CSV", ".csv") ;
			marksEntryFileName.updateView(modelOrderCsvFileName) ;
		}

	    // Re-lays out the panel, since redisplayed values may have changed component sizes.
	    validate() ;
	}
	
	/**
	 * Set the local spreadsheet and report file names, keeping any
	 * entered spreadsheet file name
	 */
	public void updateLocalModel()  {
		
		// Use the entered spreadsheet file name, else the default
        if (saveSpreadsheetFileName.getValue().equals("")) {
        	// Default target is the marking scheme's folder plus a name derived from the scheme
        	// and cohort year. The order report is reset to that folder plus the fixed report
        	// name, and the marks-sheet field is pointed at the same default workbook path.
        	modelSpreadsheetFileName =  getSpreadsheetPath()
        			+ getSpreadsheetFilename() ;
        } else {
        	modelSpreadsheetFileName = saveSpreadsheetFileName.getValue() ;
        }
        // Initialize the order/report file to required fixed name
        modelOrderCsvFileName = getSpreadsheetPath() + OrderedReportName ;
        
        // default location for editing is as previously created
		marksSheetFileName.updateView(
				getSpreadsheetPath()
					+ getSpreadsheetFilename()) ;
	}
	
	/**
	 * Clear spreadsheet related file name fields when
	 * no new marking scheme selected
	 */
	public void resetSpreadsheetFilenames() {
		// Clears only the two working names and their target fields. The marks-sheet field is left
		// as it is.
		modelOrderCsvFileName = "" ;
        modelSpreadsheetFileName = "" ;
		saveSpreadsheetFileName.updateView(modelSpreadsheetFileName) ;
		marksEntryFileName.updateView(modelOrderCsvFileName) ;
	}
	
    /**
     * Sets the model and refreshes every view from it. This must run before updateModel, which
     * writes into the model. It also re-pushes both working file names, so any text typed into
     * those two fields since the last updateModel is replaced.
     */
    public void updateView(ConfigurationType configs)  {
		
		model = configs ;
		spreadsheetAreaName.setText(configurationLabelText) ;
		feedbackDefaultWidth.updateView(model.getFeedbackDefaultWidth());
		individualCommentsDefaultWidth.updateView(model.getIndividualCommentsDefaultWidth());
		marksColumnsDefaultWidth.updateView(model.getMarksColumnsDefaultWidth());
		studentIdDefaultWidth.updateView(model.getStudentIdDefaultWidth());
		gradeDescriptionRowHeightInPoints.updateView(model.getGradeDescriptionRowHeightInPoints());
		sheetMagnification.updateView(model.getSheetMagnification());
		passmark.updateView(model.getPassmark());
		// Fields show the working names, not values stored in the model.
		marksEntryFileName.updateView(modelOrderCsvFileName) ;
		
		// note this updates the text field not the local name...
		saveSpreadsheetFileName.updateView(modelSpreadsheetFileName) ;

		// Creating a workbook needs the cohort's students, so the save button is enabled only
		// while a cohort is present.
		if (parent.getMarkingScheme().getCohort() != null) {
			saveSpreadsheetButton.setEnabled(true) ;
		} else {
			saveSpreadsheetButton.setEnabled(false) ;
		}
		
		// Only an empty field is filled, so a workbook picked through the browse button survives
		// later refreshes.
		if (marksSheetFileName.getValue().isEmpty()) {
			// if there are no new marking scheme selections then
			// assume default spreadsheet
			marksSheetFileName.updateView(modelSpreadsheetFileName) ;
		}
		validate() ;
	}
	      
	/**
	 * Every action first runs updateModel, so the model and working names match the fields before
	 * a workbook is created or appended. Each branch then checks the event source, so only the
	 * matching button's work runs.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		
		/*
		 *  DEAL WITH REGENERATING A SPREADSHEET
		 */
		
		// put changed data into model so it might be saved to properties
    	updateModel() ;
    	
		if (evt.getSource() ==  saveSpreadsheetButton) {
			saveSpreadsheet() ;
		}
		if (evt.getSource() ==  updateSpreadsheetSummaryButton) {
			addOrderedSummarySpreadsheet() ;
		}
		
		
		/*
		 * BROWSE FOR THE SPREADSHEET TO UPDATE/EDIT
		 */
		if (evt.getSource() ==  marksSheetFileNamefileChooserButton) {
			// Browse for the source workbook. Only xlsx files are offered, and directories cannot
			// be chosen.
			filechooser.setDialogTitle("Locate marking scheme spreadsheet FILE") ;
			filechooser.resetChoosableFileFilters();
			filechooser.setFileFilter(new FileNameExtensionFilter("xlsx", "xlsx")) ;
			filechooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			int returnVal ;
			returnVal = filechooser.showDialog(this, "Open") ;
			// Cancel or a dialog error leaves every field unchanged.
			if (returnVal != JFileChooser.APPROVE_OPTION) {
				return ;
			}
			File f = filechooser.getSelectedFile() ;
			// only proceed if a regular file was selected
			if (f.isFile()) {
	        	// The chosen absolute path goes into the field before updateView, whose
	        	// empty-field check then leaves it in place.
	        	marksSheetFileName.updateView(f.getAbsolutePath()) ;
	        	updateView(model) ;
	        	// Check the file can be opened and record its path
	            try
	              {
	                // Opening a stream only tests that the file is readable. If it is, the path is
	                // passed to the parent and the stream is closed at once. An unreadable file
	                // shows an error and the parent is not updated.
	                FileInputStream spreadsheetFile = new
	                  FileInputStream(marksSheetFileName.getValue()) ; // input stream from the selected file
	                parent.setMarkingSchemePathAndFileName(marksSheetFileName.getValue()) ;
					spreadsheetFile.close() ;
	              }
	            catch (FileNotFoundException e2)
	              {
	                Utils.MessagePanel.displayError("Can't open spreadsheet for reading: "+marksSheetFileName.getValue()) ;
	                return ;
	              }
	            catch (IOException e3)
	              {
	              }				
			}
		}
		// Browse for the csv order report. The working name is set before updateView, so the
		// refresh shows the new path rather than the old one.
		if (evt.getSource() ==  marksEntryFileNamefileChooserButton) {
			filechooser.setDialogTitle("Locate marks entry order csv FILE") ;
			filechooser.resetChoosableFileFilters();
			filechooser.setFileFilter(new FileNameExtensionFilter("csv", "csv")) ;
			filechooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			int returnVal ;
			returnVal = filechooser.showDialog(this, "Open") ;
			if (returnVal != JFileChooser.APPROVE_OPTION) {
				return ;
			}
			File f = filechooser.getSelectedFile() ;
			// only proceed if a regular file was selected
			if (f.isFile()) {
	        	modelOrderCsvFileName = f.getAbsolutePath() ;
	        	marksEntryFileName.updateView(modelOrderCsvFileName) ;
	        	updateView(model) ;
	        	// Check the file can be opened and record its path
	            try
	              {
	                FileInputStream spreadsheetFile = new
	                  FileInputStream(modelOrderCsvFileName) ; // input stream from the selected file
	                // As with the workbook branch, the parent receives the csv path only after the
	                // file opens successfully.
	                parent.setMarkingSchemePathAndFileName(modelOrderCsvFileName) ;
					spreadsheetFile.close() ;
	              }
	            catch (FileNotFoundException e2)
	              {
	                Utils.MessagePanel.displayError("Can't open file for reading: "+modelOrderCsvFileName) ;
	                return ;
	              }
	            catch (IOException e3)
	              {
	              }				

			}			
		}
	}
	
	/**
	 * Source and sink of student data
	 * Note module info now ONLY on summary sheet
	 */
	private void saveSpreadsheet() {
		// Refuses to generate without assessments. The cohort is read further down without a null
		// check, which relies on the save button being enabled only when a cohort exists.
		if (parent.getMarkingScheme().getAssessment().size() == 0) {
			Utils.MessagePanel.displayError("Cannot create marking spreadsheet if there are no assessments") ;
			return ;
		}

		// The parent's option check must succeed. On failure, a dialog and a message-area note are
		// shown and nothing is written.
		boolean OK = parent.cleanOptions() ;
		
		if (!OK) {
			Utils
			.messageDialog("There were problems generating the spreadsheet\n"
				+ "See message area for details",this) ;
			Utils.MessagePanel.displayMessage("Spreadsheet NOT generated. "
						+ "Please fix the problems and try again") ;
			return ;
		}
		// A name containing the module tab's default year triggers a confirmation. Choosing Cancel
		// stops the save.
		if (modelSpreadsheetFileName.contains(OverviewTypeViewController.yearDefaultValue)) {
			OK = Utils
			.confirmDialog("Default year warning","You are about to save the spreadsheet " +
					"using the default year name: "
					+ OverviewTypeViewController.yearDefaultValue + 
					"\nPlease 'Cancel' and edit the year on the module tab if you do not " +
					"want this name.", this) ;
			if (!OK) return ;
		}

		/*
		 *  generate the spreadsheets
		 */
		ModuleSheetGenerator mg = new ModuleSheetGenerator(Utils.MessagePanel) ;
		// The generator is prepared with the students, the scheme and the working file name on
		// this thread, before any thread starts.
		mg.setUpWorkbook(
				parent.getMarkingScheme().getCohort().getStudents(), 
				parent.getMarkingScheme(), modelSpreadsheetFileName) ;
		
		// Clear progress mechanism for the generator threads
	    spreadsheets.Utils.ProgressListener = true ;
	    // Progress is enabled and cleared before either thread starts, so the message thread never
	    // shows text left over from an earlier run.
	    spreadsheets.Utils.clearProgressMessage() ;
	    spreadsheets.Utils.appendProgressMessage("Starting spreadsheet generation") ;
		// Start progress message display thread
		SpreadsheetGeneratorMessages sm = new SpreadsheetGeneratorMessages();
	    // The message-display thread starts before the generator, so it is already running when
	    // the first progress arrives. The method then returns at once and the GUI stays responsive
	    // while both threads run.
	    sm.start() ;
		// Start generator
	    mg.start() ;
	    System.out.println("Spreadsheet generator threads started, processing more GUI events...") ;
	}

	/**
	 * Append summary sheet to existing student data spreadsheet 
	 */
	private void addOrderedSummarySpreadsheet() {
		// Clear progress messages
		spreadsheets.Utils.clearProgressMessage() ;

		// source of file
		FileInputStream spreadsheetFile = null ;
		// First tries the path in the marks-sheet field. If that file is missing, the user is
		// warned and asked to browse for a replacement.
		try {
			spreadsheetFile = new FileInputStream(marksSheetFileName.getValue()) ;
		} catch (FileNotFoundException e) {
			// locate file using standard file chooser
	        Utils.MessagePanel.displayWarning("Can't open existing spreadsheet file called"
                    + marksSheetFileName.getValue()
                    +".<br>Please create or locate the marking scheme spreadsheet file") ;
			filechooser.setDialogTitle("Select marking scheme spreadsheet FILE") ;
			filechooser.resetChoosableFileFilters();
			// The recovery dialog offers both xlsx and csv files, unlike the xlsx-only browse
			// button.
			filechooser.setFileFilter(new FileNameExtensionFilter("spreadsheet", "xlsx", "csv")) ;
			filechooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			int returnVal ;
			returnVal = filechooser.showDialog(this, "Open") ;
			if (returnVal != JFileChooser.APPROVE_OPTION) {
				return ;
			}
			File f = filechooser.getSelectedFile() ;
			// only proceed if a regular file was selected
			if (f.isFile()) {
	        	// The chosen path replaces the field value, so later messages and the output name
	        	// use it.
	        	marksSheetFileName.updateView(f.getAbsolutePath()) ;
	        	
	            try {
	                spreadsheetFile = new FileInputStream(marksSheetFileName.getValue()) ;
	            } catch (FileNotFoundException e2) {
	                Utils.MessagePanel.displayError("Can't open spreadsheet for reading: "+marksSheetFileName.getValue()) ;
	                return ;
	            }
			}			
		}

		// read in workbook above
		XSSFWorkbook wb ;

		// try-with-resources closes the input file once the workbook is read into memory. The new
		// file is written later from that in-memory copy.
		try (FileInputStream workbookStream = spreadsheetFile) {
		  // The cast requires an XSSF (xlsx) workbook. Any failure other than an IOException, such
		  // as a failed cast, is reported as an invalid workbook format.
		  wb = (XSSFWorkbook) WorkbookFactory.create(workbookStream) ;
		  } catch (IOException e2) {
			  Utils.MessagePanel.displayError("Cannot read workbook '" + marksSheetFileName.getValue()
			  	+ "'") ;
			return ;
		  } catch (Exception e3) {
				Utils.MessagePanel.displayError("Invalid workbook format? '" + marksSheetFileName.getValue()
							+ "'") ;
				return ;
		  }

		// Find the summary sheet
		XSSFSheet ss = wb.getSheet("Summary") ;
		// The sheet name must match "Summary" exactly. Without it, the method stops and nothing is
		// written.
		if (ss == null) {
			Utils.MessagePanel.displayError("Can't find summary sheet in workbook. <br>Is there a sheet entitled Summary ?") ;
			return ;
		}
		// Shared cell styles for the workbook, extended with the application's style properties,
		// are passed to the new sheet builder.
		CellStyles style = new CellStyles(wb) ;
		Utils.addStyleProperties(style) ;

		// The passmark comes from the marking scheme's own configuration, read as a double.
		OrderedSummarySheet oss = new OrderedSummarySheet(wb, ss, style,
				parent.getMarkingScheme().getConfigurations().getPassmark().doubleValue()) ;

		// source of students file
		BufferedReader orderedStudentsFile = null ;
		try {
			// Opens the order report named by modelOrderCsvFileName. If that fails, the same
			// browse-and-retry recovery runs, restricted to csv files.
			orderedStudentsFile = new BufferedReader (new FileReader(modelOrderCsvFileName)) ;
		} catch (FileNotFoundException e) {
			// locate file using standard file chooser
	        Utils.MessagePanel.displayWarning("Can't open csv file called"
                    + modelOrderCsvFileName
                    +".<br>Please locate the ordered student list file") ;
			filechooser.setDialogTitle("Select .csv FILE containing the ordered student list (from report " + OrderedReportName + ")") ;
			filechooser.resetChoosableFileFilters();
			filechooser.setFileFilter(new FileNameExtensionFilter("csv", "csv")) ;
			filechooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			int returnVal ;
			returnVal = filechooser.showDialog(this, "Open") ;
			if (returnVal != JFileChooser.APPROVE_OPTION) {
				return ;
			}
			File f = filechooser.getSelectedFile() ;
			// only proceed if a regular file was selected
			if (f.isFile()) {
	        	// The working name is updated before updateView so the order field shows the
	        	// chosen file.
	        	modelOrderCsvFileName = f.getAbsolutePath() ;
	        	// updating the view also shows the new name
				updateView(model) ;
	            try {
	                orderedStudentsFile = new BufferedReader(new FileReader(modelOrderCsvFileName)) ;
	            } catch (FileNotFoundException e4) {
	                Utils.MessagePanel.displayError("Cannot open/read student order file (from report ???)"
	                		+ marksSheetFileName.getValue()) ;
	                return ;
	            }
			} else {
				// Choosing something that is not a regular file ends the method with an error.
				Utils.MessagePanel.displayError("Can't open csv file called " + f.getAbsolutePath()) ;
				return ;
			}
		}

		// Enable progress messages
	    spreadsheets.Utils.ProgressListener = true ;
	    
		// process new students & put in spreadsheet
		boolean success = oss.addStudents(orderedStudentsFile) ;
		// addStudents reads the csv and fills the new sheet. If it returns false, the method stops
		// before anything is saved.
		if (!success) {
			Utils.MessagePanel.displayError("Specified marking sheet ('" + marksSheetFileName.getValue() + "') "
					+ "doesn't appear to contain "
					+ "a summary sheet.  ") ;
			return ;
		}
	
		// Progress is switched off before the collected messages are read, so the saved text is
		// complete for this run.
		spreadsheets.Utils.ProgressListener = false ;
		String creationMessages = spreadsheets.Utils.getProgressMessage() ;
		
		// generate filename for new updated workbook (separate file)
		String schemePathAndFilename = marksSheetFileName.getValue() ;
		// The extension is stripped only when the last dot is past index 1. For example,
		// "/m/scheme.xlsx" becomes "/m/scheme_MARKSENTRY.xlsx", a separate file beside the
		// original.
		if (schemePathAndFilename.lastIndexOf('.') > 1) {
			schemePathAndFilename = schemePathAndFilename.substring(0, schemePathAndFilename.lastIndexOf('.')) ;
		}
		String filename = schemePathAndFilename + "_MARKSENTRY" + Utils.getProperty("_FILE_EXTENSION_EXCEL", ".xlsx") ;

		// save spreadsheet to disk
		FileOutputStream fos;
		try {
			// Failure to open the output file (for example, an existing file locked by another
			// program) reports an error before any write.
			fos = new FileOutputStream(filename) ;
		} catch (FileNotFoundException e2) {
			Utils.MessagePanel.displayError("Can't open summary spreadsheet for writing: "+filename) ;
			return ;
		}
		// The stream is closed by both the explicit close and the try, which is harmless. Success
		// shows the progress messages followed by the saved path.
		try (fos) {
			wb.write(fos) ;
			fos.close() ;
			Utils.MessagePanel.displayMessage(creationMessages+"<br><b>SUCCESS. Spreadsheet saved as: "+filename+"</b>");
		} catch (IOException e3) {
			Utils.MessagePanel.displayError("Unable to write spreadsheet file: "+filename+
					" (file permissions?)") ;
		}
	}

	/**
	 * Get path part of marking scheme filename (file part is spreadsheet name)
	 * duplicates getFilePathOnly method from LorlaRex
	 */
	private String getSpreadsheetPath() {
		// Returns the parent's folder path, or an empty string when it is null, so callers can
		// always concatenate the result.
		String filename ="" ;
		if (parent.getFilePathOnly() != null) {
			filename = parent.getFilePathOnly() ;
		}		
		return filename ;
	}

	/**
	 * Suggest a spreadsheet file name based on the current MarkingScheme 
	 * file name, but with Excel file extension.
	 * Includes cohort year - this requires a current student cohort to be 
	 * loaded because the spreadsheet can list the students individually
	 * 
	 * @return the default spreadsheet filename
	 */
	private String getSpreadsheetFilename() {
		// The marking scheme name loses its extension only when the last dot is past index 1.
		String filename = parent.getMarkingScheme().getOverview().getMarkingSchemeName() ;
		if (filename.lastIndexOf('.') > 1) {
			filename = filename.substring(0, filename.lastIndexOf('.')) ;
		}
		// With a cohort, the year is appended after an underscore. For example, "scheme.xml" with
		// cohort year Y gives "scheme_Y.xlsx".
		if (parent.getMarkingScheme().getCohort() != null) {
			filename = filename + "_" + parent.getMarkingScheme().getCohort().getYear()
								+ Utils.getProperty("_FILE_EXTENSION_EXCEL", ".xlsx") ;
		} else {
			// Without a cohort, the suggested name contains a reminder instead of a year. It has
			// no dot, so it simply gets ".xlsx" appended below.
			filename = filename + " (student list required to generate spreadsheet)" ;
		}
		// The result always ends in ".xlsx", even if the configured Excel extension differs.
		return getSpreadsheetFileExtension(filename) ;      
	}

	/**
	 * Enforce an Excel (non macro) file extension
	 * @param filename
	 * @return filename with forced xlsx extension
	 */
	private String getSpreadsheetFileExtension(String filename) {
		// Replaces only the final extension, so "a.b.xlsm" becomes "a.b.xlsx". A name whose last
		// dot is at index 0 or 1 keeps it and just gains ".xlsx".
		if (filename.lastIndexOf('.') > 1) {
			filename = filename.substring(0, filename.lastIndexOf('.')) ;
		}
		filename = filename + ".xlsx" ;
		return filename ;
	}
	
	/**
	 * Only losing focus matters, so this handler does nothing.
	 */
	@Override
	public void focusGained(FocusEvent fevt) {
		
	}

	/**
	 * Save the data if the focus is lost from a field
	 */
	@Override
	public void focusLost(FocusEvent fevt) {
		// put changed data into model so it might be saved to properties
    	updateModel() ;
	}

	/**
	 * Typing is handled on key release, once the field's text includes the typed character.
	 */
	@Override
	public void keyPressed(KeyEvent evt) {
		// don't care
	}

	@Override
	public void keyTyped(KeyEvent evt) {
		// don't care
	}

	/**
	 * Save the data if any keyboard event occurs in a field
	 */
	@Override
	public void keyReleased(KeyEvent evt) {
		// Commits the formatted field's text as its value after each keystroke. A parse failure,
		// such as a partly typed number, is ignored, so the last valid value stays until the text
		// parses.
		try {
			((JFormattedTextField)(evt.getSource())).commitEdit();
			validate() ;
		} catch (ParseException e) {
			// probably invalid characters or otherwise (early) invalid number
			// cannot commit this at the moment so ignore here
		}
	}
}
