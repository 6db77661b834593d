/*
 * Builds the module overview tab as a Swing panel and keeps its widgets in step with the
 * JAXB-generated marking scheme held by the LorlaRex instance. Focus loss and every button press
 * first call updateModel, which copies each widget value into the OverviewType, the
 * ConfigurationType and the selected StudentType, then calls updateView to push the stored values
 * back into the widgets; a flag stops this round trip from re-entering itself. The buttons then
 * save, load, merge, turn the scheme into a template, create a blank scheme, read a student list
 * file or quit. The student list widget calls back through add, delete, moveUp and moveDown, which
 * edit the cohort's student list directly and refresh the view. hasStudentData decides which
 * controls are shown or enabled, and createTemplate strips every student-linked item from the
 * scheme.
 */
package lorlaRex.configs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import jcomponents.MyJSeparator;

import lorlaRex.BigDecimalPropertyView;
import lorlaRex.BigIntegerPropertyView;
import lorlaRex.LorlaRex;
import lorlaRex.LorlaRexTabable;
import lorlaRex.ScrollSelectorList;
import lorlaRex.StringPropertyView;
import lorlaRex.utils.ListListener;
import lorlaRex.utils.Utils;

import spreadsheets.StudentInputSheet;

import uk.ac.vellemex.users.nns.marking.AssignmentType;
import uk.ac.vellemex.users.nns.marking.CohortType;
import uk.ac.vellemex.users.nns.marking.ConfigurationType;
import uk.ac.vellemex.users.nns.marking.FeedbackType;
import uk.ac.vellemex.users.nns.marking.GradeType;
import uk.ac.vellemex.users.nns.marking.Markingscheme;
import uk.ac.vellemex.users.nns.marking.ObjectFactory;
import uk.ac.vellemex.users.nns.marking.OverviewType;
import uk.ac.vellemex.users.nns.marking.StudentType;
import uk.ac.vellemex.users.nns.marking.TaskType;

/** This class collects together widgets that handle the model underlying the Overview View:
 * the top-level Marking Scheme, from the concrete class <code>OverviewType</code>.
 * It maintains the link between data updates in Widgets and the underlying JAXB model.
 * Updates to the model from these widgets can be user initiated (typing values in to the widget)
 * or event initiated - e.g. where one widget causes other side effects in the model and these 
 * in turn need to be propagated to other widgets.
 * <p>
 * There are private fields which hold the reference to the <code>OverviewType</code> model,
 * and are used to update the model, and various widgets that deal with 
 * individual fields of the model.
 * <p>
 * 	OverviewType fields handled here
 * 
 *	<br><ul>
 *	<li>  ModuleCode   String
 *	<li>  ModuleName  String 
 *	<li>  MarkingSchemeName  String
 *	<li>  Version  BigDecimal
 *  </ul>
 *  The widgets are themselves implementations of the <code>View Classes</code>
 *  that update the specific JAXB model field.
 *   
 * <br> For example, <code>StringPropertyView</code>
 * handles a widget accessing an underlying model <code>String</code>. 
 */

@SuppressWarnings("serial")
/**Class for handling the <code>OverviewType</code> Model and its 
 * associated widgets
 * 
 */

public class OverviewTypeViewController extends  JPanel 
implements ActionListener, FocusListener , ListSelectionListener, KeyListener, ListListener, LorlaRexTabable{

	/**
	 * The OverviewType currently shown; updateView replaces it on each call and updateModel writes
	 * through it, so updateView must run at least once before any listener can call updateModel.
	 */
	private  OverviewType model;
	
	// OVERVIEW panel
	private StringPropertyView markingSchemeName;
	/**
	 * Edits the model's BigDecimal version; the widget converts between text and BigDecimal.
	 */
	private BigDecimalPropertyView version;
	private StringPropertyView moduleCode;   
	private StringPropertyView moduleName;
	/**
	 * Edits the cohort year rather than an OverviewType field; updateView enables it only while
	 * hasStudentData reports student data.
	 */
	private StringPropertyView  year;
	/**
	 * These three editors write into currentStudentInfo, the student picked in the list, and are
	 * built by createStudentDetailsPanel rather than in the constructor body.
	 */
	private StringPropertyView  studentName;
	private StringPropertyView  studentID;
	private StringPropertyView  studentEmail;	
	private JButton saveButton;
	/**
	 * updateView switches its label between the plain template text and the save-as-template text,
	 * depending on whether student data exists.
	 */
	private JButton saveTemplateButton;
	private JButton loadMarkingSchemeButton;
	private JButton mergeMarkingSchemesButton;

	private JButton createMarkingSchemeButton;
	/**
	 * Holds the student list file name, which is stored in the scheme's ConfigurationType rather
	 * than in OverviewType.
	 */
	private StringPropertyView  studentListName;
	private JButton loadStudentsButton;
	private JButton quitButton;
	/**
	 * Shows one line per student built in updateView; its selected row is mirrored into lorlaRex
	 * as the current student index.
	 */
	private ScrollSelectorList studentList;
	private JPanel studentInputConfigsPanel;
	
	/**
	 * Container for the three student editors; it stays hidden whenever the AllowEdits property is
	 * false or there is no student data.
	 */
	private  JPanel studentDetails;
	/**
	 * One chooser is shared by the student list loader, scheme loading, merging and saving, so
	 * each of them resets title, selection mode, filters and multi-selection before showing it;
	 * otherwise settings would carry over from the previous use.
	 */
	private  JFileChooser filechooser;
	/**
	 * Empty panel that takes up spare width beside the student list settings.
	 */
	private  JPanel padding;
	
	//Student List parsing stuff
	
	private BigIntegerPropertyView studentListIdColumn;
	/**
	 * The ID, name and email column numbers and the first-row number are written into the
	 * ConfigurationType by updateModel and handed to StudentInputSheet by loadStudents.
	 */
	private BigIntegerPropertyView studentListNameColumn;
	private BigIntegerPropertyView studentListEmailColumn;
	private BigIntegerPropertyView studentListFirstStudentRow;
	
	
	private  String moduleCodeLabelText = "Module: ";
	private  String moduleNameLabelText = "Title: ";
	
	private  String yearLabelText = "Year: ";
	private String IDLabelText = "ID: ";
	private String nameLabelText = "Name: ";
	private String emailLabelText = "Email: ";

	/**
	 * Placeholder cohort year. A new cohort starts with it, file names use it when there is no
	 * cohort, and saveMarkingScheme asks for confirmation while the cohort still holds it.
	 */
	public static String yearDefaultValue = "20??-20??";
	private  String markingSchemeNameLabelText = "Marking scheme (file) name: ";
	
	private  String versionLabelText = "Version: ";
	private  String saveButtonText = "Save marking scheme (inc. students)";
	private  String saveAsTemplateButtonText = "Save as template for new cohort";
	private  String saveTemplateButtonText = "Save marking template";
	private  String loadMarkingSchemeButtonText = "Load existing marking scheme";
	private  String mergeMarkingSchemesButtonText = "Merge marking scheme(s)";
	private  String createMarkingSchemeButtonText = "Create new blank marking scheme";
	/**
	 * Wrapped in an HTML body so the label can break over two lines with the line break tag.
	 */
	private  String studentListNameLabelText = Utils.htmlBody("File containing student list:&nbsp<br>(report STR06010)");
	private  String loadStudentsButtonText = "Load student list";
	private  String studentListLabelText = "Students"; 
	private  String quitButtonText = "Quit";
	
	private  String studentListIdColumnLabelText = "Student ID column number: ";
	private String studentListNameColumnLabelText  =  "Student name column number: ";
	private String studentListEmailColumnLabelText  = "Student email column number: ";
	private String studentListFirstStudentRowLabelText  = "Row containing first student in student list file: ";
	
	/**
	 * These defaults fill the widgets at start-up and stand in for any configuration value left
	 * null when loadStudents builds its StudentInputSheet.
	 */
	public static 	String defaultStudentListName = "STR06010.csv";                     /* Default name for student lists */
	public static BigInteger   defaultStudentListIdColumn = new BigInteger("1");                 /* Default column in student list containing student IDs */
	public static BigInteger   defaultStudentListNameColumn = new BigInteger("2");                /* Default column in file containing student names  */
	public static BigInteger   defaultStudentListEmailColumn = new BigInteger("5");               /* Default column in file containing student emails */
	public static BigInteger   defaultStudentListFirstStudentRow = new BigInteger("5");       /* Default first row in file containing students */
	
	private  String inputFileSectionTitle = "Student details";
	private  String overviewSectionTitle = "Module Overview";
	/**
	 * Owner of the marking scheme, the current file path and the selected student index, which all
	 * methods here read and change.
	 */
	private LorlaRex lorlaRex;
	/**
	 * The StudentType the detail editors write into; null until a student is selected or added,
	 * and while null updateModel leaves student records alone.
	 */
	private StudentType currentStudentInfo = null;
	
	/**
	 * updateModel ends by calling updateView, and a confirm dialog opened inside it can move focus
	 * and fire focusLost again; the flag makes any such nested call return at once.
	 */
	private boolean updatingModel =  false;  // Prevents re-entrant calls to updateModel.
		
	/** Main constructor for the Overview Panel.
	 *  Creates and lays out the GUI items,
	 *  and sets the appropriate action listeners.
	 */
	
	public OverviewTypeViewController(LorlaRex lorlaRex){
		// Builds the widgets top to bottom. The grid has three columns: property fields on the
		// left and buttons or the student list on the right, across rows 0 to 10.
		super();
		Utils.debug(this, null);
		this.lorlaRex = lorlaRex;
				
		// An instance is needed because addButtonIcon and setButtonIcon are called on an object,
		// while the other Utils helpers are static.
		Utils utils = new Utils();
		
		// resetConstraints is given the row before the column; the headings at 0,0 and 5,0 span
		// three columns across the rows below them.
		GridBagLayout g = new GridBagLayout();
		setLayout(g);
			
		GridBagConstraints constraints = new GridBagConstraints();
		JLabel label;
		
		// SECTION HEADING
		label  = new JLabel(overviewSectionTitle);
		Utils.debug(label, Color.CYAN);
		label.setBackground(Color.LIGHT_GRAY);
		label.setOpaque(true);
		label.setHorizontalAlignment(SwingConstants.CENTER);
		
		// The heading fills horizontally and spans all three columns so the grey band covers the
		// full width of the panel.
		Utils.resetConstraints(constraints, 0,0,GridBagConstraints.WEST);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = Utils.hInsets();
		constraints.gridwidth = 3;
		add(label, constraints);
		// END SECTION HEADING	
		
  
		moduleCode =   new  StringPropertyView(moduleCodeLabelText,  "", this);	
		moduleCode.setToolTipText(Utils.makeToolTip("Enter the module code"));	
		Utils.resetConstraints(constraints, 1,0,GridBagConstraints.WEST);
		// With no vertical weight the text fields keep their height; the student list gets weighty
		// 1.0 later and takes any extra height.
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		add(moduleCode, constraints);
		
		loadMarkingSchemeButton = new JButton(loadMarkingSchemeButtonText);
		loadMarkingSchemeButton.setToolTipText(Utils.makeToolTip("Load an existing marking scheme or marking"
				+ " \nscheme template using a file system browser."));
		utils.addButtonIcon(loadMarkingSchemeButton, Utils.wysiwygIconDir48+ "form.png");
		loadMarkingSchemeButton.addActionListener(this);	
		Utils.resetConstraints(constraints, 1,1,GridBagConstraints.WEST);
		// The load button spans two columns and takes horizontal weight so the button column grows
		// with the window.
		constraints.weightx = 1.0;
		constraints.gridwidth = 2;
		add(loadMarkingSchemeButton, constraints);
		
		mergeMarkingSchemesButton = new JButton(mergeMarkingSchemesButtonText);
		mergeMarkingSchemesButton.setToolTipText(Utils.makeToolTip("Merge an existing marking scheme(s) and results"
				+ " \n with the current one.\n Can be used to merge Assignments, Tasks or Students "));
		utils.addButtonIcon(mergeMarkingSchemesButton,  Utils.wysiwygIconDir16+ "form.png");
		
		
		mergeMarkingSchemesButton.addActionListener(this);	
		Utils.resetConstraints(constraints, 2,1,GridBagConstraints.WEST);
		constraints.weightx = 1.0;
		constraints.gridwidth = 1;
		add(mergeMarkingSchemesButton, constraints);
	
		moduleName  = new  StringPropertyView(moduleNameLabelText,  "", this);
		moduleName.setToolTipText(Utils.makeToolTip("Enter the formal descriptive module title."));	
		Utils.resetConstraints(constraints, 2,0,GridBagConstraints.WEST);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		add(moduleName, constraints);
		
		markingSchemeName = new StringPropertyView(markingSchemeNameLabelText, "", this);
		markingSchemeName.setToolTipText(Utils.makeToolTip("Enter a concise name that will be used as the\n"
				+ "file name for the marking scheme template."));	
		Utils.resetConstraints(constraints, 3,0,GridBagConstraints.WEST);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		add(markingSchemeName, constraints);
		
		
		createMarkingSchemeButton = new JButton(createMarkingSchemeButtonText);
		createMarkingSchemeButton.setToolTipText(Utils.makeToolTip("Create a new blank marking scheme."));
		utils.addButtonIcon(createMarkingSchemeButton, Utils.simplisticaIconDir16+ "new_page.png");
		createMarkingSchemeButton.addActionListener(this);			
		Utils.resetConstraints(constraints, 3,1,GridBagConstraints.WEST);
		// NONE keeps this button at its preferred size instead of stretching it across its two
		// columns.
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 1.0;
		constraints.gridwidth = 2;
		add(createMarkingSchemeButton, constraints);
		
		// Starts at 0.0 until updateView supplies the model's version.
		version  = new BigDecimalPropertyView(versionLabelText, new BigDecimal("0.0"), this);
		version.setToolTipText(Utils.makeToolTip("Use this to provide versioning of a marking scheme.\n "
				+ "Leave the default on 1.0 if not required."));	
		Utils.resetConstraints(constraints, 4,0,GridBagConstraints.WEST);
		constraints.weightx = 0.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		add(version, constraints);
		
		saveTemplateButton = new JButton(saveTemplateButtonText);
		saveTemplateButton.setToolTipText(Utils.makeToolTip("Save the marking template (no student information included).\n"
				+ "A template for a new cohort can be created from an"
				+ " \nexisting marking scheme (with students and or marks)."
				+ "The file name will not include the cohort year."));
		utils.addButtonIcon(saveTemplateButton, Utils.simplisticaIconDir16+ "folder_add.png");
		saveTemplateButton.addActionListener(this);	
		Utils.resetConstraints(constraints, 4,1,GridBagConstraints.WEST);
		constraints.weightx = 1.0;
		constraints.gridwidth = 2;
		add(saveTemplateButton, constraints);
		
		
		// SECTION HEADING
		label  = new JLabel(inputFileSectionTitle);
		Utils.debug(label, Color.CYAN);
		label.setBackground(Color.LIGHT_GRAY);
		label.setOpaque(true);
		label.setHorizontalAlignment(SwingConstants.CENTER);
		Utils.resetConstraints(constraints, 5,0,GridBagConstraints.WEST);
		constraints.insets = Utils.hInsets();
		constraints.gridwidth = 3;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		add(label, constraints);
		// END SECTION HEADING	
				
		studentListName = new  StringPropertyView(studentListNameLabelText, "", this);	
		studentListName.setToolTipText(Utils.makeToolTip("Specify the file containing a list of students \n"
				+ "from an Excel file or '.csv' file. \n"
				+ "Specify the column numbers and row containing the \n"
				+ "first student below.\n"
				+ "Once loaded there must be three items shown for\n"
				+ "each student in the 'students' list on the right:\n"
				+ "ID FullName (Email)"));	
		
		
		Utils.resetConstraints(constraints, 6,0,GridBagConstraints.WEST);
		constraints.gridwidth = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		// Normal insets replace the heading insets for the rows that follow.
		constraints.insets = Utils.getInsets();
		add(studentListName, constraints);
		
		loadStudentsButton = new JButton(loadStudentsButtonText);
		loadStudentsButton.setToolTipText(Utils.makeToolTip("Load a list of students from an Excel file or '.csv'\n"
				+ "file specified. Existing marks for a student are\n"
				+ "preserved. i.e. Student lists can be updated.\n"
				+ "If the specified file is not in the working directory a\n"
				+ "file system browser will appear to navigate to the file.\n"
				+ "The default row and column specification will \n"
				+ "work for Astra module report STR06010"));
		utils.addButtonIcon(loadStudentsButton,Utils.simplisticaIconDir48+"user.png");
		loadStudentsButton.addActionListener(this);	
		Utils.resetConstraints(constraints,6,1,GridBagConstraints.WEST);
		add(loadStudentsButton, constraints);
		
			
		// The student detail editors sit to the right of the load button in the same row.
		studentDetails = createStudentDetailsPanel();
		Utils.resetConstraints(constraints,6,2,GridBagConstraints.SOUTH);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1.0;
	
		add(studentDetails, constraints);
		
		// The AllowEdits property defaults to true; when false the details panel is hidden here,
		// and updateView never makes it visible again.
		if (!Utils.getProperty("ModuleTab.StudentList.AllowEdits", true)){
			studentDetails.setVisible(false);
		}

		
		year = new StringPropertyView(yearLabelText, yearDefaultValue, this) ;
		year.setToolTipText(Utils.makeToolTip("Specify the cohort year for the list of students \n"
				+ "This year will be included in the marking scheme \n"
				+ "file name.  A recommended format is '20??-20??"));
		Utils.resetConstraints(constraints, 7,0,GridBagConstraints.WEST);

		constraints.fill = GridBagConstraints.HORIZONTAL;
		add(year, constraints);
		
		// The list starts empty; updateView replaces its content with one formatted string per
		// student.
		DefaultListModel <String> listmodel = new  DefaultListModel<String>();
		// The label is bold HTML, and the Search property, default false, is passed straight to
		// the list.
		studentList = new  ScrollSelectorList(Utils.htmlBody(Utils.html_bold(studentListLabelText)), listmodel, this, 
				Utils.getProperty("ModuleTab.StudentList.Search", false));
		// Preferred size comes from the Width and Height properties, 150 by 80 when they are
		// unset.
		studentList.setPreferredSize (new Dimension(
				Utils.getProperty("ModuleTab.StudentList.Width", 150),
				Utils.getProperty("ModuleTab.StudentList.Height", 80)
				));
		
		// Registers this panel for the list's add, copy, delete and move callbacks implemented at
		// the end of the class.
		studentList.addListListener(this);
		// When edits are not allowed the list's own buttons are hidden, so add, delete and the
		// moves cannot be triggered from it.
		studentList.hideButtons(! Utils.getProperty("ModuleTab.StudentList.AllowEdits", true));
		Utils.resetConstraints(constraints, 7,1,GridBagConstraints.WEST);

		constraints.weightx =1.0; constraints.weighty =1.0; 
		// The list spans rows 7 and 8 and two columns, and with both weights at 1.0 it absorbs
		// resizing in both directions.
		constraints.gridheight = 2; constraints.gridwidth = 2;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = Utils.zeroInsets();
		add(studentList, constraints);
		

		// The row and column settings sit under the year field in the left column, beside the
		// lower half of the student list.
		studentInputConfigsPanel = createStudentInputConfigsPanel();
		studentInputConfigsPanel.setToolTipText(Utils.makeToolTip("Specify the input file column numbers and row \n"
				+ "containing the first student below.\n"
				+ "Once loaded there must be three items shown \n"
				+ "for each student in the 'students' list:\n"
				+ "ID FullName Email"));
		Utils.resetConstraints(constraints, 8,0,GridBagConstraints.NORTHWEST);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		add(studentInputConfigsPanel, constraints);
		
		
		MyJSeparator sep1 =new MyJSeparator();
		Utils.resetConstraints(constraints, 9,0,GridBagConstraints.WEST);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridwidth=3;
		add(sep1, constraints);
					
		// Save button
		saveButton = new JButton(saveButtonText);
		saveButton.setToolTipText(Utils.makeToolTip("Save a marking template including student details\n"
				+ "feedback and marks. \n"
				+ "If no students have been loaded use the \n"
				+ "'Save marking template' button."));
		
		saveButton.addActionListener(this);	
		saveButton.setOpaque(true);
		// Full save starts disabled; updateView enables it only when hasStudentData is true.
		saveButton.setEnabled(false);
		utils.addButtonIcon(saveButton, Utils.wysiwygIconDir48+ "save.png");
		Utils.resetConstraints(constraints, 10,0,GridBagConstraints.WEST);

		add(saveButton, constraints);
	
		// QUIT BUTTON	
		quitButton = new JButton(quitButtonText);
		quitButton.addActionListener(this);	
		quitButton.setOpaque(true);
		quitButton.setEnabled(true);
	    utils.setButtonIcon(quitButton, Utils.wysiwygIconDir48 + "quit.png"); 
	    quitButton.setBorderPainted(false);
		Utils.resetConstraints(constraints, 10,2,GridBagConstraints.EAST);

		
		add(quitButton, constraints);
		
		//FILE CHOOSER FOR STUDENT LISTS
		filechooser = new JFileChooser();
		// The chooser opens in the working directory; getCanonicalPath may throw IOException, and
		// the chooser then keeps its own default directory.
		try {
			File f = new File(new File(".").getCanonicalPath());

			filechooser.setCurrentDirectory(f);
		} catch (IOException e) {}

	}

	
	
	/**
	 * Builds a borderless panel with the ID, name and email editors stacked in rows 0, 1 and 2,
	 * each stretched across the width. It assigns the three editor fields as a side effect, so it
	 * must run before updateView or UpdateStudentInfoArea use them.
	 */
	private JPanel createStudentDetailsPanel(){
		// Details of a student
		JPanel studentDetailsPanel = new JPanel();
		studentDetailsPanel.setBorder(null);
		GridBagLayout g = new GridBagLayout();
		studentDetailsPanel.setLayout(g);
		GridBagConstraints constraints = new GridBagConstraints();
		
		studentName = new  StringPropertyView(nameLabelText, "", this);	
		studentName.setToolTipText(Utils.makeToolTip("Edit the student name"));
		Utils.resetConstraints(constraints, 1, 0, GridBagConstraints.NORTHWEST);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1.0;
		
		studentDetailsPanel.add(studentName,constraints);
		
		studentID = new StringPropertyView(IDLabelText, "", this);	
		studentID.setToolTipText(Utils.makeToolTip("Edit the Student ID"));
		Utils.resetConstraints(constraints, 0, 0, GridBagConstraints.NORTHWEST);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1.0;
		studentDetailsPanel.add(studentID,constraints);
		
		studentEmail = new StringPropertyView(emailLabelText, "",this);	
		studentEmail.setToolTipText(Utils.makeToolTip("Edit the student Email"));
		Utils.resetConstraints(constraints, 2, 0, GridBagConstraints.NORTHWEST);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1.0;
		
		studentDetailsPanel.add(studentEmail,constraints);

		return studentDetailsPanel;
	}
	
	// Configuration of the Student List

	private JPanel createStudentInputConfigsPanel() {

		// Puts the first-row field and the ID, name and email column fields in rows 0 to 3 of the
		// left column, with a padding panel spanning those four rows on the right. The padding
		// carries weightx 1.0, so spare width goes to it and the fields keep to the left.
		JPanel studentInputConfigsPanel  = new JPanel();
		studentInputConfigsPanel.setBorder(Utils.myBorder());
		GridBagLayout g = new GridBagLayout();
		studentInputConfigsPanel.setLayout(g);
		GridBagConstraints constraints = new GridBagConstraints();
		
		studentListFirstStudentRow =  new BigIntegerPropertyView(
				studentListFirstStudentRowLabelText , defaultStudentListFirstStudentRow, this);
		
		Utils.resetConstraints(constraints, 0, 0, GridBagConstraints.WEST);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		studentInputConfigsPanel.add(studentListFirstStudentRow,constraints);
		
		studentListIdColumn = 
				new BigIntegerPropertyView(studentListIdColumnLabelText  , defaultStudentListIdColumn, this);
		Utils.resetConstraints(constraints, 1, 0, GridBagConstraints.WEST);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		studentInputConfigsPanel.add(studentListIdColumn,constraints);
		
		studentListNameColumn = new BigIntegerPropertyView(studentListNameColumnLabelText , defaultStudentListNameColumn, this);
		Utils.resetConstraints(constraints, 2, 0, GridBagConstraints.WEST);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		studentInputConfigsPanel.add(studentListNameColumn,constraints);
		
		studentListEmailColumn = 
				new BigIntegerPropertyView(studentListEmailColumnLabelText , defaultStudentListEmailColumn, this);
	    Utils.resetConstraints(constraints, 3, 0, GridBagConstraints.WEST);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		studentInputConfigsPanel.add(studentListEmailColumn,constraints);
		

 	   // create padding
		padding = new JPanel();
		Utils.debug(padding,Color.YELLOW);
		Utils.resetConstraints(constraints, 0, 1, GridBagConstraints.WEST);
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridheight = 4;
		constraints.weightx = 1.0;
		studentInputConfigsPanel.add(padding,constraints);
		
		return studentInputConfigsPanel;
	}
	

	/** Updates the view from the model
	 * 
	 */
	
	public void updateView(OverviewType overview){

		// The given overview becomes the model that updateModel later writes to, and its four
		// fields are copied into their widgets.
		model = overview;
		moduleCode.updateView(model.getModuleCode());
		moduleName.updateView(model.getModuleName());
		markingSchemeName.updateView(model.getMarkingSchemeName());
		version.updateView(model.getVersion());
		
		// The student list file name lives in the configuration section and is shown only when
		// that section exists.
		if (lorlaRex.getMarkingScheme().getConfigurations() != null){
			studentListName.updateView(lorlaRex.getMarkingScheme().getConfigurations().getStudentListName());
		}
		
		// Student data switches the tab between two modes. With data, the list, year, details and
		// full save are active; without, they are hidden or disabled and the template button reads
		// as a plain template save.
		if (hasStudentData()){
			// Each entry is the ID, two spaces, the name and the email in brackets, so ID 7, name
			// Ann and email a@b give "7  Ann (a@b)". Data found only in results or feedback with
			// no cohort gives an empty list.
			Vector <String> listmodel = new Vector<String>();
			if (lorlaRex.getMarkingScheme().getCohort() != null) {
                for(StudentType student : lorlaRex.getMarkingScheme().getCohort().getStudents()) {
                    listmodel.addElement(student.getId()+"  "+student.getName()+" ("+student.getEmail()+")");
		         }
			}
			listmodel.trimToSize();
			// The current index from lorlaRex is passed along so the list keeps the selected
			// student highlighted after being refilled.
			studentList.updateView(listmodel, lorlaRex.getCurrentSelectedStudentIndex());
			

			studentList.setVisible(true);
			// The details panel only reappears when edits are allowed, matching the check in the
			// constructor.
			if (Utils.getProperty("ModuleTab.StudentList.AllowEdits", true)){
                studentDetails.setVisible(true);
           	 }
			
			// With no cohort yet the year field shows the placeholder year.
			year.updateView(lorlaRex.getMarkingScheme().getCohort() == null ? yearDefaultValue : lorlaRex.getMarkingScheme().getCohort().getYear());
			year.setEnabled(true);
			saveButton.setEnabled(true);
			saveTemplateButton.setText(saveAsTemplateButtonText);
			// Refreshes the detail editors from the selected student, if there is one.
			UpdateStudentInfoArea();
		} else {
			year.setEnabled(false);

			studentList.setVisible(false);
			studentDetails.setVisible(false);
			saveButton.setEnabled(false);
			saveTemplateButton.setText(saveTemplateButtonText);
		}
		 
		// Update student List Configs
		ConfigurationType cft = lorlaRex.getMarkingScheme().getConfigurations();
		// Each setting is copied only when the configuration holds a value; a null leaves the
		// widget showing what it had, at first the class defaults.
		if (cft.getStudentListIdColumn() != null){
		
			studentListIdColumn.updateView(cft.getStudentListIdColumn());
		}
		if (cft.getStudentListNameColumn() != null){

			studentListNameColumn.updateView(cft.getStudentListNameColumn());
		}
		if (cft.getStudentListEmailColumn() != null){
            
			studentListEmailColumn.updateView(cft.getStudentListEmailColumn());
		}
		if (cft.getStudentListFirstStudentRow() != null){
	
			studentListFirstStudentRow.updateView(cft.getStudentListFirstStudentRow());
		}

		
		// Visibility changes above alter the layout, so both panels are validated again.
		studentInputConfigsPanel.validate();
		validate();
	} 
	
	public void UpdateStudentInfoArea()
	{
		// An index of -1 means no selection, and then the editors and currentStudentInfo keep
		// their previous content. Any index of 0 or more requires an existing cohort with at least
		// that many plus one students.
		int studentIndex = lorlaRex.getCurrentSelectedStudentIndex();
		if (studentIndex>=0){
			// From here on updateModel writes the detail editors into this student object.
			currentStudentInfo = lorlaRex.getMarkingScheme().getCohort().getStudents().get(studentIndex);
			studentName.updateView(currentStudentInfo.getName());
			studentID.updateView(currentStudentInfo.getId());
			studentEmail.updateView(currentStudentInfo.getEmail());
		}
	}
	
	/** Updates the model from the view, 
	 *  then calls <code>updateView</code> to ensure that all views are consistent with the model.
	 */
	public  void updateModel(){
		
		
		// A nested call made while an update is already running returns at once.
		if (updatingModel==true){
			return;
		}
		updatingModel = true;
		// Each value is written to the model and then fed back into its widget, so the widget
		// shows exactly what was stored.
		String s = moduleCode.getValue();
		model.setModuleCode(s);
		moduleCode.updateView(s);
		
		s = moduleName.getValue();
		model.setModuleName(s);
		moduleName.updateView(s);
		
		s = markingSchemeName.getValue();
		model.setMarkingSchemeName(s);
		markingSchemeName.updateView(s);
		
		// The file name goes to the configuration section, not the overview.
		s = studentListName.getValue();
		lorlaRex.getMarkingScheme().getConfigurations().setStudentListName(s);
		studentListName.updateView(s);
		
		if (lorlaRex.getMarkingScheme().getCohort() != null) {  // if no cohort leave it be
			s = year.getValue();
			// The spreadsheet file names depend on the cohort year, so they are rebuilt only when
			// the year actually changes.
			if (! lorlaRex.getMarkingScheme().getCohort().getYear().equals(s)){
				lorlaRex.getMarkingScheme().getCohort().setYear(s);
				lorlaRex.resetSpreadsheetFilenames(); // Reset the filenames to match the correct cohort year.
			}
			year.updateView(s);
		} else {
			year.updateView(yearDefaultValue);  // Reinstall default Cohort year if no students have been loaded
		}
		

		
		BigDecimal b  = version.getValue();
		model.setVersion(b);
		version.updateView(b);
		
		// The four settings are written every time, so after the first call the configuration
		// holds the widget values, defaults included, instead of null.
		BigInteger bi = 	studentListIdColumn.getValue();
		lorlaRex.getMarkingScheme().getConfigurations().setStudentListIdColumn(bi);
		studentListIdColumn.updateView(bi);
		
		bi = studentListNameColumn.getValue();
		lorlaRex.getMarkingScheme().getConfigurations().setStudentListNameColumn(bi);
		studentListNameColumn.updateView(bi);
		
		bi = studentListEmailColumn.getValue();
		lorlaRex.getMarkingScheme().getConfigurations().setStudentListEmailColumn(bi);
		studentListEmailColumn.updateView(bi);
		
		bi = studentListFirstStudentRow.getValue();
		lorlaRex.getMarkingScheme().getConfigurations().setStudentListFirstStudentRow(bi);
		studentListFirstStudentRow.updateView(bi);

		// Student edits apply only while a student is selected.
		if (currentStudentInfo != null ){
			// An ID change needs confirmation only when the stored ID is non-empty and differs
			// from the edited one. A blank or unchanged ID is written without asking; declining
			// keeps the old ID, but the name and email below are still saved. The placeholder ID
			// from add is non-empty, so replacing it also asks.
			if (!"".equals(currentStudentInfo.getId()) && 
					! studentID.getValue().equals(currentStudentInfo.getId())){
				if (Utils.confirmDialog("Confirm ID change","Are you sure you want to change the student ID for:\n'" +  
						studentName.getValue() + "'" +
				"\nfrom " + currentStudentInfo.getId() + " to " + studentID.getValue() ,   this)){
					currentStudentInfo.setId( studentID.getValue());
				}
			} else {
					currentStudentInfo.setId( studentID.getValue());
			}
			currentStudentInfo.setName(studentName.getValue());
			currentStudentInfo.setEmail(studentEmail.getValue());
		}

        // Refreshes every widget, the list text included, and clears the flag only afterwards, so
        // focus events during the refresh cannot start another update.
        updateView(model);
        updatingModel =  false;
		
	}
	
	
	/** Handles the buttons of the overview panel.
	 *  Updates the model from the view first, then works out which button was pressed.
	 */
	
	public void actionPerformed(ActionEvent evt){
		// Synchronising first means saves and merges see the values just typed, even when the
		// field never lost focus; the message area is then cleared for the action's own output.
		this.updateModel();

		Utils.MessagePanel.clearErrors();
		
		// Full save with the year in the file name, reusing the current folder unless no file has
		// been chosen yet.
		if (evt.getSource() == saveButton) {
			saveMarkingScheme(false,false);
			updateView(model);
			return;
		}
		if (evt.getSource() == loadMarkingSchemeButton) {
			loadMarkingScheme();	
			updateView(model);
			return;
		} 
	    if (evt.getSource() == mergeMarkingSchemesButton) {
	    	System.out.println("Merge Schemes");
			mergeMarkingSchemes();	
			updateView(model);
			return;
		} 
		
		// These two branches skip updateView here; saveMarkingScheme ends with lorlaRex.updateView
		// and newMarkingScheme with updateAllViews.
		if (evt.getSource() == saveTemplateButton) {
			saveTemplateScheme();
			return;
		}
		if (evt.getSource() == createMarkingSchemeButton) {
			newMarkingScheme();	
			return;
		}
		// Loading students changes the cohort, which other tabs show too, so the whole application
		// view is refreshed.
		if (evt.getSource() == loadStudentsButton) {
			loadStudents();
			lorlaRex.updateView();
			return;
		}
		if (evt.getSource() == quitButton) {
			// Properties are written before the question, so they are saved even when the user
			// then chooses not to quit.
			Utils.saveProperties();   // Save properties on the way out.
			if (Utils.confirmDialog("Quit", "Exit the marking and feedback assistant?", this)){
				System.out.println("MFA Goodbye");
				System.exit(0);
			}
			return;
		}
		
	}
	

	private void loadStudents() {

		// Each column and row setting falls back to its class default when the configuration
		// leaves it null.
		ConfigurationType ct1 = lorlaRex.getMarkingScheme().getConfigurations();
		BigInteger slic = ct1.getStudentListIdColumn()		== null ? defaultStudentListIdColumn 	: lorlaRex.getMarkingScheme().getConfigurations().getStudentListIdColumn();
		BigInteger slnc = ct1.getStudentListNameColumn()  == null ? defaultStudentListNameColumn	: lorlaRex.getMarkingScheme().getConfigurations().getStudentListNameColumn();
		BigInteger slec = ct1.getStudentListEmailColumn() == null ? defaultStudentListEmailColumn	: lorlaRex.getMarkingScheme().getConfigurations().getStudentListEmailColumn();
		BigInteger slfsr= ct1.getStudentListFirstStudentRow() == null ? defaultStudentListFirstStudentRow: lorlaRex.getMarkingScheme().getConfigurations().getStudentListFirstStudentRow();
		
		StudentInputSheet sis = new  StudentInputSheet(slic, slnc, slec,slfsr);
			
		// The configured name is checked by opening it as a stream relative to the working
		// directory. Only when it cannot be found is the user asked for a folder or a file.
		String filename = lorlaRex.getMarkingScheme().getConfigurations().getStudentListName(); 
		String newfilename = null;
		try {
			FileInputStream t = new FileInputStream (filename);
			t.close();
		} catch (FileNotFoundException e) {
			// A folder keeps the configured name and looks for it inside that folder, so folder /d
			// with name list.csv gives /d/list.csv. A file replaces the name, and its bare name is
			// kept for the configuration.
			filechooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			filechooser.setMultiSelectionEnabled(false);
			filechooser.setDialogTitle("Select FOLDER or FILE containing student details spreadsheet");
			filechooser.resetChoosableFileFilters();
			filechooser.setFileFilter(new FileNameExtensionFilter("csv" ,"csv"));			
			int returnVal = filechooser.showDialog(this,"Open");	
			if(returnVal != JFileChooser.APPROVE_OPTION){
				return;
			}
			File f = filechooser.getSelectedFile();
			if (f.isDirectory()){
				filename = f.getAbsolutePath() + File.separatorChar + filename;
			}
			if (f.isFile()){
				filename = f.getAbsolutePath();   // update the filename to the absolute path 
				newfilename = f.getName(); 		  // Retrieve just the name of the file without the full path.
			}

		} catch (IOException e) {
			// Any other I/O failure, such as when closing the probe stream, abandons the load
			// without a message.
			return;
		}


		// Progress text is collected while reading and shown at the end; every return after this
		// point clears the flag and the collected text.
		spreadsheets.Utils.ProgressListener = true;
		
		// .csv files are read further down; any other file must open as a workbook
		if (!filename.endsWith(".csv") && ! sis.openStudentWorkbook(filename)){
			// The failed open is reported and the progress state undone before returning, so no
			// cohort is created for an unreadable file.
			Utils.MessagePanel.displayMessage("Can't open file " + filename + " as a Workbook (invalid format)");
			spreadsheets.Utils.ProgressListener = false;
			spreadsheets.Utils.clearProgressMessage();
			return;
		}
		// Only a file picked directly in the chooser changes the stored name, which drops the path
		// and keeps the bare file name.
		if (newfilename != null){
			lorlaRex.getMarkingScheme().getConfigurations().setStudentListName(newfilename);
			updateView(model);
		}
		
		// Students need a cohort to live in; a new one gets the placeholder year, so saving asks
		// for confirmation until the user sets a real year.
		if (lorlaRex.getMarkingScheme().getCohort() == null){
			ObjectFactory of = new ObjectFactory();
			CohortType  ct = of.createCohortType();
			lorlaRex.getMarkingScheme().setCohort(ct);
			ct.setYear(yearDefaultValue); // At this point we haven't got a student list.
		}
		
		int number = 0;
		if (filename.endsWith(".csv")){
			
			// The existing student list is passed in for the reader to fill. A result of -1 means
			// no valid records, which is reported and counted as 0 loaded.
			number = sis.openStudentCSVfile(filename, lorlaRex.getMarkingScheme().getCohort().getStudents(), this);
			if (number == -1){

				spreadsheets.Utils.appendProgressMessage("No valid student records in file!");
				number = 0; // none loaded
			}
		}else{
			 // Any file not ending in .csv was opened as a workbook above and is read into the
			 // same student list.
			 number = sis.createStudentList(lorlaRex.getMarkingScheme().getCohort().getStudents());
		}
		// Appends the count and source path to the progress text, then shows all the collected
		// text in the message panel.
		spreadsheets.Utils.appendProgressMessage( "Loaded " + number + " students from: " + filename);
		Utils.MessagePanel.displayMessage(spreadsheets.Utils.getProgressMessage());
		spreadsheets.Utils.ProgressListener = false;
		spreadsheets.Utils.clearProgressMessage();
		lorlaRex.resetSpreadsheetFilenames();  // Update everything now we have (possibly) a student list. 
	}
	
	private void loadMarkingScheme() {
		// Stays null when the chosen entry is not a regular file, and that null is what the scheme
		// loader then receives.
		String fileAndPath = null;
		filechooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		filechooser.setDialogTitle("Select marking scheme FILE");
		filechooser.resetChoosableFileFilters();
		filechooser.setFileFilter(new FileNameExtensionFilter("mfax", "mfax"));
		filechooser.setMultiSelectionEnabled(false);
		int returnVal = filechooser.showDialog(this,"Open");	
		if(returnVal == JFileChooser.APPROVE_OPTION){
			File f = filechooser.getSelectedFile();
			if (f.isFile()){
				fileAndPath = f.getAbsolutePath();
			}
			// the current path and file name, kept for the current scheme if the chosen file does not load
			String currentFileAndPath = lorlaRex.getFileNameOnly() == null ? null : lorlaRex.getFilePathOnly() + lorlaRex.getFileNameOnly();
			// The new path is set before reading because the loader may use it, and the old path
			// is put back when the load returns null, so a failed load leaves the current scheme
			// and its file name unchanged.
			lorlaRex.setMarkingSchemePathAndFileName(fileAndPath);
			Markingscheme ms = lorlaRex.unmarshalMarkingScheme(fileAndPath, true);
    		if(ms != null){
			   lorlaRex.setMarkingScheme(ms);
    		} else {
    		   lorlaRex.setMarkingSchemePathAndFileName(currentFileAndPath);
    		}
			// If there is still no scheme at all, a fresh one is manufactured so the views always
			// have something to show.
			if(lorlaRex.getMarkingScheme() == null){  // If it is null then manufacture a marking scheme
				
				lorlaRex.manufactureMarkingscheme();
			}
			
			// Spreadsheet names follow the scheme's file name and cohort year, so they are rebuilt
			// before every view is refreshed.
			lorlaRex.resetSpreadsheetFilenames(); // Update the spreadsheet names
            lorlaRex.updateAllViews();
			
		} 
		
		
	}
	
	private void mergeMarkingSchemes() {
		// Nothing happens unless the user accepts the explanation dialog.
		String fileAndPath = null;
		if (! Utils.confirmDialog("Merge marking scheme(s) ", "This tool will allow multiple marking schemes (.mfax files) to be combined with the current one. "
				+ "All data will be aggregated, so for example:\n"
				+ "Separate assessments for a cohort can be combined (e.g. different markers/files for each assignment) \n"
				+ "Results from a split cohort can be combined for the same assessment (e.g. distributed marking) \n"
				+ "All grade based and bespoke feedback will be aggregated. Any differences such as additional tasks/grades/feedback"
				+ " items will be combined as necessary.\n"
				+ "Any conflicts will be listed in the information area at the bottom of the tool, and in these cases the existing"
				+ " (or earliest merged) item will prevail. (e.g. same task has been assigned differing mark, or student has been "
				+ "marked more than once for the same assignment task. \n"
				+ "The merged result will have the prefix 'merged' added when saved. \n"
				+ "Change this in the 'filename' field on the overview tab of the tool. ", this)){
			return;
		}
		filechooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		filechooser.setDialogTitle("Select marking scheme FILE");
		// Several scheme files can be merged in one pass, in the order the chooser returns them.
		filechooser.setMultiSelectionEnabled(true);
		filechooser.resetChoosableFileFilters();
		filechooser.setFileFilter(new FileNameExtensionFilter("mfax", "mfax"));
		int returnVal = filechooser.showDialog(this,"Open");	
		if(returnVal == JFileChooser.APPROVE_OPTION){
			StringBuffer report = new StringBuffer();
			// Each regular file is read with false as the loader's second argument, where a normal
			// load passes true, and merged into the current scheme; files that fail to load add
			// nothing to the report.
			for (File f: filechooser.getSelectedFiles()){
				if (f.isFile()){
					fileAndPath = f.getAbsolutePath();
					Markingscheme ms = lorlaRex.unmarshalMarkingScheme(fileAndPath, false);
		    		if(ms != null){
		    		   System.out.println(lorlaRex.getMarkingScheme().getOverview().getMarkingSchemeName());
		    		   System.out.println( ms.getOverview().getMarkingSchemeName());
		    		   report.append(Utils.mergeSchemes(lorlaRex.getMarkingScheme(), ms, fileAndPath));
		    		}
				}
	    		
			}
			// The conflict report of all files is shown once, converted from plain text to HTML.
			Utils.MessagePanel.displayWarning(Utils.TextToHtml(report.toString()));
    		
			// The prefix is added once per merge action, even if no file merged, so "exam" becomes
			// "MERGED_exam" and a second merge gives "MERGED_MERGED_exam".
			lorlaRex.getMarkingScheme().getOverview().setMarkingSchemeName("MERGED_" +
				lorlaRex.getMarkingScheme().getOverview().getMarkingSchemeName());
			
		}
	}
	
	/**
	 *  Save the marking scheme under the file name which has been saved in the MarkingScheme model. 
	 *    This method may also alter the file name according to MFA conventions - e.g. ensuring that 
	 *    it has the correct suffix and a qualifying cohort year.  Assumes any tidying up of the file 
	 *    name has been done previously to ensure a valid file name.
	 * @param template - save as a template, without the cohort year in the file name.
	 * @param forceDirectoryChooser - Put up the folder choosing file chooser, whatever happens.
	 */

	public void saveMarkingScheme(boolean template, boolean forceDirectoryChooser) {
		// The base file name is the scheme name from the overview, not the name of the file last
		// loaded.
		System.out.println("SAVING THE MARKING SCHEME");
		String filename = lorlaRex.getMarkingScheme().getOverview().getMarkingSchemeName();
		
		// A scheme with an empty name is refused with an error before any dialog appears.
		if ("".equals(filename)){
			Utils.MessagePanel.displayError("The marking scheme must be given a name before it can be saved !");
			return;
		}
		
		// A cohort still holding the placeholder year would put that placeholder into the file
		// name, so the user must confirm or cancel to edit the year.
		if (lorlaRex.getMarkingScheme().getCohort() != null 
				&& lorlaRex.getMarkingScheme().getCohort().getYear().equals(yearDefaultValue)){
			
			if (!Utils.confirmDialog("Default year warning", "You are about to save the file using the default year name: "
					+ yearDefaultValue
					+   "\nPlease 'Cancel' and edit the year if you do not want this name.", this)){
				return;
			}
		}

		// The folder chooser appears when the scheme has never had a file name or the caller
		// forces it, as a save-as from saveTemplateScheme does.
		if (lorlaRex.getFileNameOnly() == null || forceDirectoryChooser){
			filechooser.setDialogTitle("Select destination FOLDER");
			filechooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			filechooser.setMultiSelectionEnabled(false);
			// Clears any file left selected by an earlier use of the shared chooser.
			filechooser.setSelectedFile(new File(""));
			filechooser.resetChoosableFileFilters();

			int returnVal = filechooser.showDialog(this,"Save");		
			if(returnVal != JFileChooser.APPROVE_OPTION){
				return;
			}
			System.out.println("File Chooser result " + returnVal);
			File f = filechooser.getSelectedFile();
			// A chosen folder becomes the path; otherwise the chooser's current directory is used,
			// and in both cases the scheme name is appended after a separator.
			if (f.isDirectory()){
				lorlaRex.setMarkingSchemePathAndFileName(filechooser.getSelectedFile().getAbsolutePath() + File.separatorChar + filename);
				lorlaRex.resetSpreadsheetFilenames();
			}else{
				lorlaRex.setMarkingSchemePathAndFileName(filechooser.getCurrentDirectory().getAbsolutePath() + File.separatorChar + filename);
				lorlaRex.resetSpreadsheetFilenames();
			}
		}

		// The name is read again so suffix handling works on the overview name, not on the path
		// just set.
		String f = lorlaRex.getMarkingScheme().getOverview().getMarkingSchemeName();
		
		// One trailing .xml or application extension is cut at the last dot, so "exam.xml" becomes
		// "exam" before the proper suffix is added.
		if (f.endsWith(".xml") |f.endsWith(LorlaRex.appFileExtension)){
			f = f.substring(0,f.lastIndexOf('.'));
		} 
		
		// Templates get just the extension. Full saves add an underscore and the cohort year, or
		// the placeholder year without a cohort, so "exam" becomes "exam_20??-20??" followed by
		// the extension.
		if (template){
			f = f + LorlaRex.appFileExtension;
		}else {
		// ADDING YEAR SUFFIX	
		    f = f + "_" + (lorlaRex.getMarkingScheme().getCohort() == null ? yearDefaultValue : lorlaRex.getMarkingScheme().getCohort().getYear()) + LorlaRex.appFileExtension; }
		
		// The folder part already stored is combined with the new name, then spreadsheet names are
		// rebuilt, the scheme is written and the view refreshed.
		lorlaRex.setMarkingSchemePathAndFileName(lorlaRex.getFilePathOnly() + f);
		
		lorlaRex.resetSpreadsheetFilenames();
		lorlaRex.marshalMarkingScheme();
		lorlaRex.updateView();
		
	}
	
	
	/** Saves the marking scheme to a designated backup file.
	 */
	
	public void saveBackupMarkingScheme(){
		lorlaRex.marshalBackupMarkingScheme();
	}
	
	private void saveTemplateScheme() {
		// Only the first option, index 0, goes ahead; Cancel or closing the dialog returns.
		Object[] options = { "OK, create template", "Cancel" };
		// Put a confirm dialog in.
		if (hasStudentData()){
			// With student data the user must agree to strip it before the template is made.
			int choice= JOptionPane.showOptionDialog(
					this,
					"Do you wish to remove any student information\n"
					+ "and use this marking scheme as a template for a new cohort?\n\n"
					+ "The existing saved marking scheme will not be affected",
					"Create template",
					JOptionPane.YES_NO_CANCEL_OPTION,
					JOptionPane.WARNING_MESSAGE,
					null,
					options, options[1]);
			if (choice != 0){
				return;
			}
			// Students, results and student feedback links are removed in memory first, and the
			// folder chooser is then forced so the template goes to a newly chosen location.
			createTemplate();
			saveMarkingScheme(true,true); // Save with a newly selected file name (aka 'save as')
		} else {	
			// Without student data the scheme is already a template and is saved in its current
			// folder.
			saveMarkingScheme(true, false);
		}
		return;
	}

	private void newMarkingScheme() {

		// Same two-option dialog as for templates; only index 0 proceeds.
		Object[] options = { "OK, create template", "Cancel" };
		int choice= JOptionPane.showOptionDialog(
				this,
				"Do you wish to abandon all unsaved data and create a new marking scheme?\n\n"
				+ "The existing saved marking scheme will not be affected",
				"Create new marking scheme",
				JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.WARNING_MESSAGE,
				null,
				options, options[1]);
		if (choice != 0){
			return;
		}
		// The current scheme is replaced in memory by a fresh one, and every view is refreshed
		// from it.
		lorlaRex.manufactureMarkingscheme();
		lorlaRex.updateAllViews();
		Utils.MessagePanel.displayMessage("New marking scheme created. <br>" + 
				" Now in module information and create assessment details."
				);
	}
	
	/** Resets the marking scheme so that 
	 *  students and associated marks and feedback are removed
	 *   (Used to make templates for marking schemes ) */
	
	public void createTemplate() {
		// The selection is cleared before the cohort goes, so UpdateStudentInfoArea will not index
		// into a missing student list.
		lorlaRex.setCurrentSelectedStudentIndex(-1);
		// Removes the cohort; after this hasStudentData finds none of the three kinds of student
		// data it checks, since the loops below clear the other two.
		lorlaRex.getMarkingScheme().setCohort(null); //cohort null
		// Each task keeps its grades and feedback texts, and only the results and the lists of
		// student IDs attached to feedback are emptied; assignment-level results are emptied as
		// well.
		for (AssignmentType a: lorlaRex.getMarkingScheme().getAssessment()) {
			for (TaskType t: a.getTasks().getTaskItem()) {
				t.getResults().clear();
				for (GradeType g:t.getMarks().getGradeItem()) {
					for (FeedbackType f: g.getOptionalFeedback()) {
						f.getStudentId().clear();
					}
				}
				for (FeedbackType f:t.getTaskFeedback()) {
					f.getStudentId().clear();
				}	
			}
			a.getResults().clear();
		}
	}
	
	/** Determine whether marking scheme data contains student data.
	 * Returns true if student info is found on any of these:
	 *  1. Cohort has students
	 *  2. Tasks have results against a student
	 *  3. Task or grade feedback attached to a student
	 * 
	 * @return true  if student information found.
	 */
	
	public boolean hasStudentData() {
		// A cohort with an empty student list does not count as student data.
		if (lorlaRex.getMarkingScheme().getCohort() != null){
			if (! lorlaRex.getMarkingScheme().getCohort().getStudents().isEmpty()){
                   return true;
			}
		} 
		// Returns at the first task result or student-linked feedback it finds; assignment-level
		// results are not examined.
		for (AssignmentType a : lorlaRex.getMarkingScheme().getAssessment()){
			for (TaskType t: a.getTasks().getTaskItem()) {
				// Check for results (i.e. marks) against a student.
			    if (! t.getResults().isEmpty())  return true;   
			    // Check for any feedback attached to a  student.
			    for (FeedbackType f: t.getTaskFeedback()){
			    	if (! f.getStudentId().isEmpty())  return true;
			    }
			    for (GradeType g: t.getMarks().getGradeItem()) {
			    	for (FeedbackType f: g.getOptionalFeedback()) {
				         if (! f.getStudentId().isEmpty())  return true;
			    	}
				}
			}
		}
		return false;
	}	
	
	// Listener methods 
	
	public void focusGained(FocusEvent fevt){}
	

	public void focusLost(FocusEvent fevt){
		// Any focus loss writes every widget of the panel back into the model, not just the one
		// that lost focus.
		this.updateModel();
	}

	public void valueChanged(ListSelectionEvent evt) {
		// Intermediate events from an ongoing selection change are ignored.
		if (! evt.getValueIsAdjusting()){
			// A cleared selection, index -1, leaves the current student and its editors as they
			// were.
			if (studentList.getSelectedIndex() >= 0){
				lorlaRex. setCurrentSelectedStudentIndex(studentList.getSelectedIndex());
				UpdateStudentInfoArea();
			}
		}
	}

	@Override
	public void keyPressed(KeyEvent evt) {}

	@Override
	public void keyTyped(KeyEvent evt) {}

	public void keyReleased(KeyEvent evt) {
		// The source is taken to be a JFormattedTextField, and its text is committed on every key
		// release. Text that does not parse throws ParseException, which is ignored, so the last
		// valid value stays.
		try {
			((JFormattedTextField) evt.getSource()).commitEdit();
			this.validate();
		} catch (ParseException e) {
		}
	}
	// List listener methods - for when the list is selected or edited. 
	// e.g. pressing buttons
	
	public void add(int selectedPosition) {
		// Add student at the bottom
		if (lorlaRex.getMarkingScheme().getCohort() == null){  // results without a cohort: start one, as loading a student list does
			// Students need a cohort, so one is created with the placeholder year, as loadStudents
			// does.
			lorlaRex.getMarkingScheme().setCohort(new ObjectFactory().createCohortType());
			lorlaRex.getMarkingScheme().getCohort().setYear(yearDefaultValue);
		}
		// The list is read after the cohort check so it is the list of the cohort actually in the
		// scheme.
		List<StudentType> studentListModel = lorlaRex.getMarkingScheme().getCohort().getStudents();
		ObjectFactory of = new ObjectFactory();
		// The new student gets placeholder values and becomes the edited student; its non-empty ID
		// means replacing it asks for confirmation in updateModel.
		currentStudentInfo =  of.createStudentType();
		currentStudentInfo.setId("000000000");
		currentStudentInfo.setName("Enter name");
		currentStudentInfo.setEmail("Enter email");
		studentListModel.add(currentStudentInfo);
		updateView(model);
		// The view is refreshed first so the list already has the new row when the selection moves
		// to it at the end.
		studentList.setSelectedIndex(studentListModel.size()-1);
		lorlaRex.setCurrentSelectedStudentIndex(studentListModel.size()-1);

	}
	public void copy(int selectedPosition) { }
	public void delete(int selectedPosition) {
		// Needs an existing cohort, and selectedPosition must be a valid index into it.
		List<StudentType> studentListModel = lorlaRex.getMarkingScheme().getCohort().getStudents();
		if (Utils.confirmDialog("Remove student", "About to remove student from module:\n\n'"
				+ studentListModel.get(selectedPosition).getName()+ "'"
						+ "\n(Existing marks will be recovered if student ID is re-entered "
						+ "\n but no new marks can be added)"
						+ "\n\nAre you sure?",  this)){
		// Removal happens only after confirmation; the student's marks stay in the scheme, as the
		// dialog text tells the user.
		studentListModel.remove(selectedPosition);
		// Selection moves to the previous row; removing the first row gives -1, which
		// UpdateStudentInfoArea and the selection listener treat as no selection.
		studentList.setSelectedIndex(selectedPosition - 1);
		lorlaRex.setCurrentSelectedStudentIndex(selectedPosition - 1);
		updateView(model);
		}
		
	}
	public void moveDown(int selectedPosition) {
		List<StudentType> studentListModel = lorlaRex.getMarkingScheme().getCohort().getStudents();
		// The last row cannot move down; any other row swaps places with the next one.
		if (selectedPosition < studentListModel.size() -1){
			StudentType a = studentListModel.get(selectedPosition);
			studentListModel.set(selectedPosition, studentListModel.get(selectedPosition+1)) ;
			studentListModel.set(selectedPosition+1, a);
			updateView(model);
			// Selection follows the moved student, so moving row 2 of 5 down selects row 3.
			studentList.setSelectedIndex(selectedPosition + 1);
			lorlaRex.setCurrentSelectedStudentIndex(selectedPosition + 1);
	
		}
	}
	public void moveUp(int selectedPosition) {
		List<StudentType> studentListModel = lorlaRex.getMarkingScheme().getCohort().getStudents();
		// The first row cannot move up; any other row swaps places with the previous one, and the
		// selection follows it.
		if (selectedPosition > 0){
			StudentType a = studentListModel.get(selectedPosition);
			studentListModel.set(selectedPosition, studentListModel.get(selectedPosition-1)) ;
			studentListModel.set(selectedPosition-1, a);
			updateView(model);
			studentList.setSelectedIndex(selectedPosition - 1);
			lorlaRex.setCurrentSelectedStudentIndex(selectedPosition - 1);
		}
	}

}
