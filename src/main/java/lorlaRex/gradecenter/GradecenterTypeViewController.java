/*
 * Swing panel that links the marking scheme held by the parent LorlaRex with a Blackboard Grade
 * Center CSV export. Choosing a file parses it into GradecenterData with a StreamTokenizer.
 * loadGradecenterFile then matches each assignment to a Grade Center column by trigram similarity,
 * fills the mapping table and fills in the exported marks. Saving runs componentMarksUpdate again
 * for every mapping row, which writes rounded assignment marks into the mapped column, and then
 * writes a UTF-8 CSV next to the input file. The import area works the other way, either
 * rebuilding the cohort from the ID, username and name columns or copying one column into a task.
 * All of these share the gradeCenterData field, and save and import do nothing until a file has
 * been read.
 */
package lorlaRex.gradecenter;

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
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StreamTokenizer;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import jcomponents.MyJScrollPane;

import lorlaRex.LorlaRex;
import lorlaRex.LorlaRexTabable;
import lorlaRex.StringTextView;
import lorlaRex.feedback.FeedbackViewer;
import lorlaRex.utils.Utils;

import uk.ac.vellemex.users.nns.marking.AssignmentType;
import uk.ac.vellemex.users.nns.marking.CohortType;
import uk.ac.vellemex.users.nns.marking.IndividualFeedbackType;
import uk.ac.vellemex.users.nns.marking.ObjectFactory;
import uk.ac.vellemex.users.nns.marking.ResultType;
import uk.ac.vellemex.users.nns.marking.StudentType;
import uk.ac.vellemex.users.nns.marking.TaskType;

/**
 * The panel is the listener for its own buttons and combos. The focus and key handlers below only
 * revalidate the panel or commit edits in a formatted field.
 */
public class GradecenterTypeViewController extends JPanel implements
	ActionListener, PopupMenuListener, FocusListener, KeyListener,
	LorlaRexTabable {

    /**
     * Columns with index 0 to skipColumns (six columns with the default 5) are treated as student
     * details. They are never compared against assignment names and never offered in the import
     * combo.
     */
    public static int skipColumns=5; // ID column, then columns1..skipColumns = name,email etc
    public static String obtainCohortText = "OBTAIN STUDENT DATA (Names & e-mails) ONLY";
    public static String newAssignmentText = "CREATE NEW ASSIGNMENT FOR IMPORTED COMPONENT (if any)";
    
	/**
	 * getAssignmentMark fills these counters while insertMarks walks one column.
	 * componentMarksUpdate zeroes them before each selected row and reports them afterwards, so
	 * they only describe the most recent export.
	 */
	int warnings_not_in_class_list=0;
	int warnings_non_submission=0;
	int warnings_no_marks_available=0;
    
    /**
     * Parsed Grade Center export. It is null until a file is read and again after clearData, and
     * save and import check it before doing anything.
     */
    private GradecenterData gradeCenterData;
    private JLabel updateAreaName;
    private JLabel importAreaName;

    private JButton updateGradecenterCsvFileButton;

    private JFileChooser filechooser;

    private AssignmentMappingTableModel assignmentMappingTableModel;
    private JTable assignmentMappingOptions;
    private JLabel importLabel;
    private JComboBox<String> importCombo = new JComboBox<>();
    private JLabel importToAsssignmentLabel;
    private JComboBox<String> importToAsssignmentCombo = new JComboBox<>();
    private JButton gradeCenterImportChooserButton;

    /**
     * Path of the Grade Center export. It starts as a bare file name and becomes an absolute path
     * once the chooser picks a file.
     */
    private  String modelGradeCenterCSVFileName = "Full_Grade_Center_File.csv";
    /**
     * Output path for the upload file, derived from the chosen export path. It is set in the same
     * step that sets gradeCenterData, so saveGradecenterFile's null check on the data also keeps
     * an unset path from being used.
     */
    private String modelGradeCenterUploadCSVFileName;

    private StringTextView gradecenterCsvFileName;
    private JButton gradeCenterCsvFileNamefileChooserButton;
    private String findGradecentercsvFileButtonText = "Find/open Grade Center exported file";
    private String updateGradecenterCsvButtonText = "Create Grade Center file";
    private String ImportGradesButtonText = "Import marks or students" ;
    private String updateAreaLabelText = "Export component marks to Blackboard Grade Center";
    private String importAreaLabelText = "Import component marks or cohort list from Grade Center";
    private String gradecenterFileNameLabelText = "Grade Center file: ";
    private String importLabelText  =  "Import component: ";
    private String importToAssignmentText  =   "as a Task for Assignment/Exam: ";
    
    
    public static BigInteger defaultFeedbackDefaultWidth = new BigInteger("30");
    public static BigInteger defaultIndividualCommentsDefaultWidth = new BigInteger("35");
    public static BigInteger defaultMarksColumnsDefaultWidth = new BigInteger("7");
    public static BigInteger defaultStudentIdDefaultWidth = new BigInteger("15");
    public static BigInteger defaultGradeDescriptionRowHeightInPoints = new BigInteger("40");
    public static BigInteger defaultSheetMagnification = new BigInteger("125");
    
    public static BigDecimal defaultPassmark = new BigDecimal("40");
    
	private LorlaRex parent;

    /** Constructor */
    public GradecenterTypeViewController(LorlaRex parent)
	{
	    Utils.debug(this, null);
	    this.parent = parent;
	Utils utils = new Utils();
	// Set the layout manager
	
	GridBagLayout g = new GridBagLayout();
	this.setLayout(g);
	GridBagConstraints constraints = new	    GridBagConstraints();
	
	updateAreaName = new JLabel(updateAreaLabelText);

	updateAreaName.setOpaque(true);
	updateAreaName.setBackground(Color.LIGHT_GRAY);
	updateAreaName.setHorizontalAlignment(SwingConstants.CENTER);

	Utils.resetConstraints(constraints, 0, 0, GridBagConstraints.NORTHWEST);
	constraints.weightx = 1;
	constraints.gridwidth = 3;// columns
	constraints.fill = GridBagConstraints.HORIZONTAL;
	constraints.insets =  Utils.getInsets();
	this.add(updateAreaName, constraints);


	
	gradecenterCsvFileName = 
	    new StringTextView(
		gradecenterFileNameLabelText, modelGradeCenterCSVFileName, this);
	
	gradecenterCsvFileName.setToolTipText(Utils.makeToolTip("The filename and folder of the spreadsheet\n" +
								   "containing the marks. \n" +
								   "From the module in BlackBoard goto Grade Center -> Full Gradecenter -> Work Offline -> Download then Submit (leave default options)"));
	Utils.resetConstraints(constraints, 1, 0, GridBagConstraints.EAST);
	constraints.weightx = 1;
	constraints.gridwidth = 2;// columns
	constraints.fill = GridBagConstraints.HORIZONTAL;
	constraints.insets = Utils.getInsets();
	this.add(gradecenterCsvFileName, constraints);
	
	gradeCenterCsvFileNamefileChooserButton = new JButton(findGradecentercsvFileButtonText);
	gradeCenterCsvFileNamefileChooserButton.setToolTipText(Utils.makeToolTip(
			"Use a file browser to locate a completed \n" +
			"marking spreadsheet."));
	
	utils.addButtonIcon(gradeCenterCsvFileNamefileChooserButton, 
			    Utils.wysiwygIconDir16 + "filebrowser.png");
	
	gradeCenterCsvFileNamefileChooserButton.addActionListener(this);
	constraints.weightx = 0;
	constraints.insets = Utils.getInsets();
	Utils.resetConstraints(constraints, 1, 2, GridBagConstraints.WEST);
	
	this.add(gradeCenterCsvFileNamefileChooserButton,constraints);
	
	// Browsing starts in the process working directory. If the canonical path can't be resolved,
	// the chooser keeps its own default.
	filechooser = new JFileChooser();
	try {
	    File f = new File(new File(".").getCanonicalPath());
	    filechooser.setCurrentDirectory(f);
	} catch (IOException e1) {
	}

	assignmentMappingTableModel =
		new AssignmentMappingTableModel(
			this);
		
	assignmentMappingOptions = new JTable(assignmentMappingTableModel);
	assignmentMappingOptions.setToolTipText(Utils.makeToolTip("Map component marks to Grade Center items"));
	// One editor instance serves both the Grade Center column choice and the selected flag, so
	// edits to either column go through the same object, which is given this panel.
	AssignmentMappingCellEditor cellEditor = new AssignmentMappingCellEditor(this);
	assignmentMappingOptions.getColumnModel().getColumn(AssignmentMappingTableModel.GRADECENTERCOLUMN).setCellEditor(cellEditor);
	
	assignmentMappingOptions.getColumnModel().getColumn(AssignmentMappingTableModel.SELECTEDCOLUMN).setCellRenderer(new AssignmentMappingCellRenderer());
	assignmentMappingOptions.getColumnModel().getColumn(AssignmentMappingTableModel.SELECTEDCOLUMN).setCellEditor(cellEditor);
	MyJScrollPane scrollingTable = new 
	    MyJScrollPane(assignmentMappingOptions,22,30);
	
	Utils.resetConstraints(constraints, 3, 0, GridBagConstraints.WEST);
	constraints.fill = GridBagConstraints.BOTH;
	constraints.gridwidth = 3;// columns
	// Only the table row gets weighty 1, so it takes all extra vertical space. The import rows
	// below set weighty back to 0.
	constraints.weighty = 1;
	this.add(scrollingTable, constraints);

	
	updateGradecenterCsvFileButton = new JButton(updateGradecenterCsvButtonText);
	updateGradecenterCsvFileButton.setToolTipText(Utils.makeToolTip("Create the file containing marks to import to Gradecenter(Blackboard) \n"+
								   "Assignment and Exam marks added. The file must then \n beimported back into Gradecenter using the ??? menu"));
	utils.addButtonIcon(updateGradecenterCsvFileButton, Utils.wysiwygIconDir48 + "save.png");
	updateGradecenterCsvFileButton.addActionListener(this);
	Utils.resetConstraints(constraints, 4, 2, GridBagConstraints.EAST);
	this.add(updateGradecenterCsvFileButton, constraints);
	

	Utils.resetConstraints(constraints, 5, 0, GridBagConstraints.WEST);
	constraints.weightx = 1;
	constraints.weighty = 0;
	constraints.gridwidth = 3;// columns
	constraints.fill = GridBagConstraints.HORIZONTAL;
	constraints.insets =  Utils.getInsets();
	
	importAreaName = new JLabel(importAreaLabelText);
	importAreaName.setHorizontalAlignment(SwingConstants.CENTER);
	importAreaName.setOpaque(true);
	importAreaName.setBackground(Color.LIGHT_GRAY);
	this.add(importAreaName, constraints);
	

	
	Utils.resetConstraints(constraints, 6, 0, GridBagConstraints.WEST);
	constraints.weightx = 0;
	constraints.weighty = 0;
	constraints.fill = GridBagConstraints.NONE;
	importLabel = new JLabel(importLabelText);
	this.add(importLabel,constraints);
	
	
	Utils.resetConstraints(constraints, 6, 1, GridBagConstraints.WEST);
	constraints.weightx = 1;
	constraints.weighty = 0;
	constraints.fill = GridBagConstraints.HORIZONTAL;
	// This replaces the combo created by the field initialiser, and the popup listener is attached
	// to the new instance.
	importCombo = new JComboBox<>();
	
	this.add(importCombo,constraints);
	// All the popup callbacks in this class are empty, so this listener does not change selection
	// behaviour.
	importCombo.addPopupMenuListener(this);
	

	Utils.resetConstraints(constraints, 7, 0, GridBagConstraints.WEST);
	constraints.weightx = 0;
	constraints.weighty = 0;
	constraints.fill = GridBagConstraints.NONE;
	
	importToAsssignmentLabel = new JLabel(importToAssignmentText);
	this.add(importToAsssignmentLabel,constraints);
	
	Utils.resetConstraints(constraints, 7, 1, GridBagConstraints.WEST);
	constraints.weightx = 1;
	constraints.weighty = 0;
	constraints.fill = GridBagConstraints.HORIZONTAL;
	
	importToAsssignmentCombo = new JComboBox<>();
	this.add(importToAsssignmentCombo,constraints);
	importToAsssignmentCombo.addPopupMenuListener(this);
	
	// The import button shares row 6 with the import combo, in the third grid column.
	Utils.resetConstraints(constraints, 6, 2, GridBagConstraints.WEST);
	gradeCenterImportChooserButton = new JButton(ImportGradesButtonText);
	gradeCenterImportChooserButton.setToolTipText(Utils.makeToolTip("Create MFA assignment and import a set of marks and/or import a set of students"));
	
	utils.addButtonIcon(gradeCenterImportChooserButton, 
			    Utils.wysiwygIconDir16 + "filebrowser.png");

	gradeCenterImportChooserButton.addActionListener(this);
	
	this.add(gradeCenterImportChooserButton,constraints);
    }

    /** Clear loaded Grade Center data and the mapping table */
    public void clearData() 
    {
	// Once the data is dropped, save and import report that no file is open until a new file is
	// read.
	gradeCenterData=null;
	
	assignmentMappingOptions.clearSelection();
	// The model rows are removed before the change is fired so the table redraws empty.
	assignmentMappingTableModel.clearTable();
	importCombo.removeAllItems();
	assignmentMappingTableModel.fireTableDataChanged();
	this.validate();
    }

    /**
     * Revalidate the panel only
     */
    @Override
    public void updateModel()
    {

	System.out.println("Gradecenter update model - revalidate only");
	// This only lays out the panel again and reads nothing from the fields, so the button handlers
	// that call it first get no model change from it.
	this.validate();
	
	System.out.println("Gradecenter update model done");
    }


    public void updateView() {

	System.out.println("GradecenterType.updateView()");
    }


    /** Fill the mapping table and import combos from the loaded Grade Center data. 
     * Does not check if file exists. 
     **/
    public void loadGradecenterFile()  {
	
	System.out.println("GradecenterType.loadGradecenterFile()"); 
	// Both the assignment name and the column header are cut to this many characters before the
	// trigram comparison.
	int maxchars =80; 
	
        // The file name field is refreshed even when no data is loaded.
        gradecenterCsvFileName.updateView(modelGradeCenterCSVFileName);
        if (gradeCenterData!=null) { 
            System.out.println("Update table");
        
           
            // The table and assignment combo are rebuilt from scratch on each call; otherwise rows
            // and entries would pile up across file reloads.
            assignmentMappingTableModel.clearTable();
            importToAsssignmentCombo.removeAllItems();
            
            List<AssignmentType> model_assignment = parent.getMarkingScheme().getAssessment();
            for (AssignmentType assignment :  model_assignment) {
                System.out.println("ASSIGNMENT: "+assignment.getName());
                importToAsssignmentCombo.addItem(assignment.getName());
                // The best score starts at 0 and only a strictly greater score replaces it. Ties
                // keep the earlier column, and a file with no similar header leaves index 0.
                double bestMatchVal=0;
                int bestMatchindex=0; 
                int index=0;
                
                for (GradecenterColumn gcc: gradeCenterData.getcolumnData()) {
                    double bm = 0;
                    // Student detail columns keep score 0, so they can never be chosen.
                    if (index > skipColumns) {
                    String name = assignment.getName();
                    if (name.length()>maxchars) name = name.substring(0,maxchars);
                    String nameCol =  gcc.getColumnName();
                    if (nameCol.length()>maxchars) nameCol = nameCol.substring(0,maxchars);
                    
                    bm = TriGrams.getSimilarity(name, nameCol);
                    }
                
                    if (bm > bestMatchVal){ bestMatchindex = index; bestMatchVal=bm;}
                    index++;
                }
                
                AssignmentMappingTableModelRow item = 
                	new AssignmentMappingTableModelRow(assignment, gradeCenterData);
                    // Example: scores 0.1, 0.4 and 0.3 for columns 6, 7 and 8 pick column 7 with
                    // 0.4, which passes the 0.25 threshold. If the best score were 0.2, the row
                    // would take the no-match branch.
                    if (bestMatchVal >= 0.25)
                	{
                	    // If previously saved component don't force on
                	    if (!assignment.getName().startsWith("Imported")){
                	    	item.setSelected(true);
                	    }
                	    item.setGradeCenterColumnIndex(bestMatchindex);    
                	        
                	}
                    else // no match
                	{ 
                	item.setSelected(false);
                	// This is index size-1 of the row's column list. In the parsed data, that
                	// position holds the ADD NEW GRADE CENTER COLUMN column that
                	// readGradeCenterFile appends to the header.
                	item.setGradeCenterColumnIndex(
        			item.getcolumnData().size()-1); // use last for exports
                	}
                assignmentMappingTableModel.addRow(item);
                // Exported marks are filled in for this row at once. For unselected rows,
                // componentMarksUpdate only refreshes the table.
                componentMarksUpdate(item);
            }
            
            importCombo.removeAllItems();
            // import data
            int index=0;
            for (GradecenterColumn c : gradeCenterData.getcolumnData()) {
                // Only mark columns are offered; the student detail columns and the trailing added
                // column are left out. With 10 columns, indices 6, 7 and 8 appear.
                if (index > skipColumns && index  < gradeCenterData.getcolumnData().size()-1)
                importCombo.addItem(c.getColumnName());
                index++;
            }
            
            // The cohort entry is appended last and preselected, so a plain click on the import
            // button reloads the student list.
            importCombo.addItem(obtainCohortText);
            importCombo.setSelectedItem(obtainCohortText);
            // The new-assignment entry is preselected too. Its text matches no assignment name
            // unless one is named the same, so importGradecenterInfo then creates a new
            // assignment.
            importToAsssignmentCombo.addItem(newAssignmentText);
            importToAsssignmentCombo.setSelectedItem(newAssignmentText);
            this.validate();
        
        } // end if gradeCenterData!=null
    }

    /**
     * Respond to button clicks etc
     * 
     * @param evt Event object
     */
    @Override
    public void actionPerformed(ActionEvent evt) {

	System.out.println("GradecenterType.actionPerformed()");
	if (evt.getSource() == updateGradecenterCsvFileButton) {
	    // updateModel only revalidates. saveGradecenterFile then recalculates every mapping and
	    // writes the upload file.
	    this.updateModel();
	    this.saveGradecenterFile();
	}
	if (evt.getSource() == gradeCenterImportChooserButton) {
	    this.importGradecenterInfo();
	}

	    
	if (evt.getSource() == gradeCenterCsvFileNamefileChooserButton ) {
	    this.updateModel();

	    filechooser
		    .setFileFilter(new FileNameExtensionFilter(
			    "Gradecenter csv or xls", "csv", "xls"));
	    filechooser.setDialogTitle("Locate Grade Center export FILE");
	    filechooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
	    int returnVal = filechooser.showDialog(this, "Open");
	    // Cancelling the dialog is reported as an error and leaves the loaded data untouched.
	    if (returnVal != JFileChooser.APPROVE_OPTION) {
		Utils.MessagePanel.displayError("Filechooser did not return a file! ");
		return;
	    }
		File f = filechooser.getSelectedFile();
		// Directories and missing paths fall through without a message.
		if (f.isFile()) {
		    modelGradeCenterCSVFileName = f.getAbsolutePath();
		    // The regex removes a final dot and everything after it when that tail holds no dot or
		    // slash. For example, /x/grades.csv becomes /x/grades_upload.csv, and /x/a.b/grades
		    // becomes /x/a.b/grades_upload.csv.
		    modelGradeCenterUploadCSVFileName = 
			    f.getAbsolutePath().replaceFirst("\\.[^.\\\\/]*$", "") + "_upload.csv";	// less the extension, if any
		    try (FileInputStream gradecenterFileStream = new FileInputStream(modelGradeCenterCSVFileName)) {
			// readGradeCenterFile returns null on a row-length mismatch or a read error. In that
			// case gradeCenterData becomes null while the old table rows stay on screen.
			gradeCenterData = readGradeCenterFile(gradecenterFileStream);
			if (gradeCenterData != null) {
			    loadGradecenterFile();
			} else {
			    Utils.MessagePanel.displayError("Error reading file: "+ gradecenterCsvFileName.getValue());
			}
		    } catch (FileNotFoundException e) { 
			Utils.MessagePanel.displayError("Can't open file for reading: "+
				    gradecenterCsvFileName.getValue());
		    } catch (IOException e) {
			// ignored
		    }
		    
	} } }

    private void importGradecenterInfo() { 

	System.out.println("GradecenterType.importGradecenterInfo()");

	Utils.MessagePanel.clearErrors();
	Utils.MessagePanel.clear();
	
	// An index stays -1 when its header is absent. Matching is on exact header text, and when a
	// header repeats, the last occurrence wins.
	int StudentIDCol=-1, FirstNameCol=-1, LastNameCol=-1, EmailCol=-1;
	int index=0;
	if (gradeCenterData == null) {
	    Utils.MessagePanel.displayError("Please open a Gradecenter file first!");
	    Utils.MessagePanel.displayError("Goto Blackboard->Fullgradecenter->Work Offline->Download");
	    return;
        }
	
        for (GradecenterColumn col : gradeCenterData.getcolumnData()) {
            if (col.getColumnName().equals("Student ID"))
    	        StudentIDCol=index;
            if (col.getColumnName().equals("Username"))
                EmailCol=index;
            if (col.getColumnName().equals("First Name"))
                FirstNameCol=index;
            if (col.getColumnName().equals("Last Name"))
    	        LastNameCol=index;
            index++;
	        }
        
		// The cohort path checks all four columns itself; the mark path below needs only the
		// Student ID column.
		if (importCombo.getSelectedItem().equals(obtainCohortText)) {//select cohort
		    importStudentList(StudentIDCol, FirstNameCol, LastNameCol, EmailCol);
		} else  {
			if (StudentIDCol ==-1) {
		            Utils.MessagePanel.displayError("Can't find 'Student ID' column in file!");
		            return;
			}
			String importTo = importToAsssignmentCombo.getSelectedItem().toString();
			
			// check if there exists an assignment name already before creating an MFA item
		    List<AssignmentType> model_assignment = parent.getMarkingScheme().getAssessment();
			AssignmentType assignment = null;
		    // The chosen entry is matched against assignment names exactly, and if several
		    // assignments share the name, the last one is used.
		    for (AssignmentType existing : model_assignment) {
		    	if (existing.getName().equals(importTo))
		    	assignment=existing;
		
		    }
		    System.out.println("Assignment to use "+assignment);
		    // The new name is the column header with an Imported_ prefix, cut before the first '['
		    // and passed through makeValidExcelLabel. A header such as Quiz 1 [Total Pts: 10] is
		    // cut to Imported_Quiz 1 before the label helper runs.
		    String columnGC_name = "Imported_"+importCombo.getSelectedItem().toString(); 
		    int pos = columnGC_name.indexOf('[');
		    if (pos >= 0)
		    	columnGC_name = columnGC_name.substring(0,pos);
			columnGC_name = spreadsheets.Utils.makeValidExcelLabel(columnGC_name);
		    
			ObjectFactory of = new ObjectFactory();
			TaskType.Marks marks = of.createTaskTypeMarks();
			// The maximum mark is fixed at 100 and the weighting at 0. The closing message asks
			// the user to set both on the Assessment tab.
			marks.setMaximumMark(new BigDecimal(100));
			TaskType task = of.createTaskType();
			// A brand-new assignment gets one task named Imported task, while an existing
			// assignment gets an extra task named after the column.
			if (assignment == null)
		       task.setName("Imported task"); // need to set default task name as single hidden task
			else 
			task.setName(columnGC_name);
			task.setDescription("Imported from Gradecenter");
			task.setPercentage(new BigDecimal(0));
			task.setMarks(marks);
			
			
			boolean useNonSubmission=false;
			//create new assignment if need be
			if (assignment==null) {// create assessment component for marks
			    AssignmentType.Tasks tasks = of.createAssignmentTypeTasks();
			    tasks.getTaskItem().add(task);
			    assignment = of.createAssignmentType();
			    assignment.setName(columnGC_name);
			    assignment.setDescription("Imported marks from Grade Center");
			    assignment.setPercentage(new BigDecimal(0));
			    assignment.setDefaultIndividualFeedback("");
			    assignment.setCoveringNote("");
			    assignment.setTasks(tasks);
			    
			    parent.getMarkingScheme().getAssessment().add(assignment);
			    // Blank marks are flagged as non-submissions only for a newly created assignment.
			    // For an existing assignment, the feedback entries keep non-submission false.
			    useNonSubmission=true;
			
			} else 
			    assignment.getTasks().getTaskItem().add(task);
			
			GradecenterColumn studentIDs = gradeCenterData.getColumn(StudentIDCol);
			importGradecenterColumn(studentIDs, assignment, task, of, useNonSubmission);
			
			// The parent's views are told to refresh so the new assignment or task shows on the
			// other tabs.
			parent.refreshAll= true;
			parent.updateAllViews();
			Utils.MessagePanel.displayMessage("Imported<BR>Column: "+columnGC_name+
									"<BR>to Assignment: "+assignment.getName()+" <BR>Task: "+task.getName()+
					"<BR> <BR><b>The weighting and maximum mark for this item must be set from the Assessment tab</b>");
		}// else create from imported gradecenter column
	    } // importGradecenterInfo
    
    /**
     * Marks are read by row position. rowindex advances for every ID, including skipped ones, so
     * the mark column stays aligned with the ID column.
     */
    private void importGradecenterColumn(GradecenterColumn studentIDs, AssignmentType assignment, TaskType task, ObjectFactory of, Boolean useNonSubmission) {
	
	for (GradecenterColumn col : gradeCenterData.getcolumnData()) {
    	// Every column whose header equals the selected combo text is imported, and each one walks
    	// the full ID list.
    	if (col.getColumnName().equals(importCombo.getSelectedItem())){
    	    System.out.println("Import: "+col.getColumnName()+"::"+col);
    	    // import this column to component
    	    int rowindex=0;
    	    for (String inputstudentID : studentIDs.getRowDataImported()){
    		// IDs unknown to the marking scheme are reported and skipped. The empty-ID check only
    		// applies to IDs that were found.
    		if (Utils.findStudent(inputstudentID, parent.getMarkingScheme()) == null) {
    		    Utils.MessagePanel.displayWarning("Can't find student ID '"+inputstudentID+"' - Mark ignored");
    		}
    		else if (!inputstudentID.equals("")) {

    		    String mark = col.getImportedMark(rowindex);
    		    System.out.println("IMPORTED MARK "+inputstudentID+" "+mark);
    		    IndividualFeedbackType individualfeedback = of.createIndividualFeedbackType();
    		    ResultType result =  of.createResultType();
    		    ResultType.Marks resultmarks = of.createResultTypeMarks();
    		    
    		    individualfeedback.setIndividualFeedback("");
    		    individualfeedback.setNonSubmission(false);
    		    individualfeedback.setStudentId(inputstudentID);
    		    
    		    result.setStudentId(inputstudentID);
    		    result.setMarks(resultmarks);
    		    
    		    // An empty mark adds a feedback entry but leaves the result's mark unset. The
    		    // result itself is still added to the task below.
    		    if (mark.equals("")) {
    			if (useNonSubmission)
    			    individualfeedback.setNonSubmission(true);
    			assignment.getResults().add(individualfeedback);
    		    } else {
    			try {
    			    resultmarks.setMark(new BigDecimal(mark));
    			} catch (java.lang.NumberFormatException e) {
    			    // Text that BigDecimal can't parse is stored as 0.0, with a warning naming the
    			    // student.
    			    resultmarks.setMark(new BigDecimal("0.0"));
    			    Utils.MessagePanel.displayWarning(
    				    "Student: "+inputstudentID+" Invalid mark '"+mark+"'");
    			    }
    			assignment.getResults().add(individualfeedback);
    			}
    		    task.getResults().add(result);
    		    }
    		    rowindex++;
    		} }
		} }	//importGradecenterColumn

	    
private void importStudentList(int StudentIDCol, int FirstNameCol, int LastNameCol, int EmailCol) {
    System.out.println("Import student list");
    // Every required column must be present. The first missing one is reported and nothing is
    // changed.
    if (StudentIDCol ==-1) {
            	        Utils.MessagePanel.displayError("Can't find 'Student ID' column in file!");
            	        return;
    }
    if (EmailCol==-1) {
        	        Utils.MessagePanel.displayError("Can't find 'Username' column in file!");
        	        return;
    }
    if (FirstNameCol==-1) {
        	        Utils.MessagePanel.displayError("Can't find 'First Name' column in file!");
        	        return;
    }
    if (LastNameCol==-1) {
        	        Utils.MessagePanel.displayError("Can't find 'Last Name' column in file!");
        	        return;
    }
    
    GradecenterColumn studentIDs = gradeCenterData.getColumn(StudentIDCol);
    GradecenterColumn emailColumn = gradeCenterData.getColumn(EmailCol);
    GradecenterColumn firstNameColumn = gradeCenterData.getColumn(FirstNameCol);
    GradecenterColumn lastNameColumn = gradeCenterData.getColumn(LastNameCol);
    
    System.out.println("----- Loading students from Gradecenter file -----");
    
    ObjectFactory of = new ObjectFactory();
    // A scheme without a cohort gets one with the literal year 20XX before students are added.
    if (parent.getMarkingScheme().getCohort()==null) {
        CohortType cohort = 
            of.createCohortType();
        cohort.setYear("20XX");
        parent.getMarkingScheme().setCohort(cohort);
    }
            
    List<StudentType> students = parent.getMarkingScheme().getCohort().getStudents();
    // The existing student list is emptied, so the cohort is replaced by the file's rows rather
    // than merged.
    students.clear();

    int rowindex=0;
    for (String inputstudentID : studentIDs.getRowDataImported()){
    if (Utils.findStudent(inputstudentID, parent.getMarkingScheme()) != null) {
        // don't load duplicate student IDs
        Utils.MessagePanel.displayWarning("Duplicate student ID - Ignored ("+inputstudentID+")");
        }
        else if (!inputstudentID.equals("")) {

            String email = emailColumn.getImportedMark(rowindex);
            // The name is the first and last name joined with one space. getImportedMark is used
            // here only to read the cell at this row.
            String name = firstNameColumn.getImportedMark(rowindex)+" "+lastNameColumn.getImportedMark(rowindex);
                
            StudentType student = of.createStudentType();
            student.setId(inputstudentID);
            student.setName(name);
            student.setEmail(email);
    
            students.add(student);
        } // valid ID         
        else Utils.MessagePanel.displayWarning("Empty student ID - ignored");
        // rowindex advances on every row, kept or skipped, so the name and email columns stay
        // aligned with the ID column.
        rowindex++;
    }
    Utils.MessagePanel.displayMessage(students.size()+" Students loaded - be aware this may "+
	    "include additional users registered on the module. Obtain cohort information from Astra on " +
	    "the Module tab for definitive list of marks eligible users");
    // Selection is reset to the first student because indices into the old list no longer apply.
    parent.setCurrentSelectedStudentIndex(0);
    
}   

    /**
     * Parses tab- or comma-separated quoted fields. The first line creates one column per quoted
     * header plus a trailing ADD NEW GRADE CENTER COLUMN column. Each later line appends one value
     * per column and an empty value to that trailing column.
     */
    private GradecenterData readGradeCenterFile(FileInputStream GradeCenterFile) {
	Utils.MessagePanel.displayMessage("Reading file");
	StreamTokenizer tokenizer;
	tokenizer = new StreamTokenizer(
		new BufferedReader(
			new InputStreamReader(GradeCenterFile)));
	

	GradecenterData gcd = new GradecenterData(modelGradeCenterCSVFileName);

	int tok;
	// Only quoted text is stored. Tabs and commas come back as separator tokens, and line ends are
	// returned so rows can be counted and checked.
	tokenizer.quoteChar('"');
	tokenizer.eolIsSignificant(true);
	tokenizer.ordinaryChar('\t'); // tab is returned as a separator token
	boolean readingHeaders = true;
	int column = 0;
	int row = 0;
	int numberOfColumns = 0;
	boolean itemRead = false; // last token was read (so don't add empty strings when read)

	try {
	    while ((tok = tokenizer.nextToken()) != StreamTokenizer.TT_EOF) {
		switch (tok) {
		case StreamTokenizer.TT_EOL:
			Utils.MessagePanel.displayMessage("Read data row "+row);
			// Header example: "A","B","C" ends with column 2. The added column becomes column 3
			// and numberOfColumns becomes 4, so the check below passes.
			if (readingHeaders) {
			    String columnGC_name = "ADD NEW GRADE CENTER COLUMN"; 	
			    gcd.addNewColumn(columnGC_name);
			    column = column + 1;
			    numberOfColumns = column + 1; 
			    readingHeaders = false;
			    Utils.MessagePanel.displayMessage(numberOfColumns+" header columns found");
			} else {
			    // force last column
			    column++;
			    gcd.addToColumn(column,"");
			    row = row + 1;
			} 
			if (column != numberOfColumns -1 ) {
			    Utils.MessagePanel.displayError("Row "+row+" has "+column+" items. Expected "+(numberOfColumns-1) +" Are there double quotes in the Grade center columns?");
			    return(null);
			}
			
			// Counters are reset for the next line; a value belongs to its column only until the
			// next separator.
			column = 0;
			itemRead = false;
			break;

		case  '\t':
		       // Two separators in a row mean an empty field, so storing an empty value keeps this
		       // column's row count in step with the others.
		       if (!itemRead)
			   gcd.addToColumn(column, "");
		   column = column + 1;
		   itemRead = false;
		   break;
		   
		case ',':
		    if (!itemRead)
			   gcd.addToColumn(column, "");
		   column = column + 1;
		   itemRead = false;
		   break;

		case  '"':
		    StringBuffer sb = new StringBuffer( tokenizer.sval);
		    // A leading zero byte marks two-byte text, and keeping the bytes at odd positions
		    // gives one character per pair. For example, bytes 0,'A',0,'B' give AB.
		    byte[] b = tokenizer.sval.getBytes("US-ASCII") ;
		    if (b.length>0 && b[0]==0) {
			sb = new StringBuffer();
		       for  (int i = 1; i < b.length; i=i+2) { // two-byte text: keep every second byte
			   sb.append((char) b[i]);
		       }
		    }
		    if (readingHeaders) {
			gcd.addNewColumn(sb.toString());
		    } else 
			gcd.addToColumn(column, sb.toString());
		    itemRead=true;
		    break;

		case StreamTokenizer.TT_WORD:
		    // unquoted words are ignored
		   break;
		   
		// Any other token only raises a warning and is not stored. This includes unquoted numbers,
		// which StreamTokenizer reports as numeric tokens.
		default:
		    Utils.MessagePanel.displayWarning("Row: "+row+" Column"+column+" Unexpected character `" + (char)tok + "'  ("+tok+")");
		    
		}
	    }
	} catch (IOException e) {
	    // if error reading file (not found is handled earlier)
	    e.printStackTrace();
	    return null;
	}
	// row counts the data lines ended by a line break. A final line without one is not counted or
	// checked.
	Utils.MessagePanel.displayMessage("Grade Center import "+row+" Students found");
	return(gcd);}

    /**
     * Writes this assignment's marks into one column of the parsed data and returns the summary
     * shown in the mapping row.
     */
    private String insertMarks(AssignmentType assignment,  int datacolumn) {
	System.out.println("Insert Marks for: "+assignment.getName()+", data column "+datacolumn);
	int addedMarks=0;
	int updatedMarks=0;
	int unchangedMarks=0;
	// get column with "STUDENT ID";
                
	int StudentIDCol=-1, index =0;
	for (GradecenterColumn col : gradeCenterData.getcolumnData()) {
	    if (col.getColumnName().equals("Student ID"))
		StudentIDCol =index;
	    index++;
	}
	if (StudentIDCol==-1) {
	    Utils.MessagePanel.displayError(assignment.getName()+" component - "+" can't find Student ID column in Grade Center Data! ");
	    System.out.println("ERROR: Can't find Student ID column in Grade Center Data!");
	    return("Student ID missing!");
	}
	GradecenterColumn studentIDs = 
	    gradeCenterData.getColumn(StudentIDCol); 
	
	int rowindex=0;
	// ONLY insert marks for local cohort - those matching the cohort list
	GradecenterColumn markscolumn = gradeCenterData.getColumn(datacolumn);
	// Rows whose ID gives a null mark are left unchanged in the export column.
	for (String student : studentIDs.getRowDataImported()){
	    
		String mark =getAssignmentMark(student, assignment, rowindex);
		String existingMark = markscolumn.getImportedMark(rowindex);
		if (mark!=null) { // get mark (will be null if no student ID on cohort list)
		    // check should be updated/added?
		    if (existingMark.equals("Needs Grading") || existingMark.equals("")) {
		    	addedMarks++;
		    } else if (!markscolumn.getImportedMark(rowindex).equals(mark)) {
		    	
		       updatedMarks++;
		       // getStudent finds a match here, because mark is only non-null when the ID matched
		       // a cohort student.
		       System.out.println(assignment.getName()+" component - "+student+" "+
			    		getStudent(student).getName()+" - Update mark "+
			    		markscolumn.getImportedMark(rowindex)+
			    		" -> "+mark);
		    } else unchangedMarks++;
		markscolumn.setExportedMark(rowindex, mark);
		} 
		
	rowindex++;
	}
       return("add "+addedMarks+"; update "+updatedMarks+"; unchanged "+unchangedMarks+" ("+rowindex+")");
    }
    
    /**
     * Linear search of the cohort by ID that returns null when the ID is absent. It reads the
     * cohort without checking it for null.
     */
    private StudentType getStudent(String studentID) {
	  for (StudentType s : parent.getMarkingScheme().getCohort().getStudents()) 
	        if (s.getId().equals(studentID))
	            return(s);
	  return(null);
    }
    
    /**
     * As a side effect, this fills the shared warning counters read by componentMarksUpdate.
     */
    private  String getAssignmentMark (String studentID, AssignmentType assignment, int rowindex){
	// null for students not in the cohort, without marks or with a non-submission

	String result = null;
	IndividualFeedbackType r = null;
   	
	if (parent.getMarkingScheme().getCohort()==null)
		    return(null);
	
	    for (StudentType s : parent.getMarkingScheme().getCohort().getStudents()) {
		    if (s.getId().equals(studentID)){
			r = null;
			// All feedback entries are scanned, and the last one for this student is kept.
			for (IndividualFeedbackType ir : assignment.getResults())
			    if ( studentID.equals(ir.getStudentId()))
				r = ir;
			if (r==null) {
				warnings_no_marks_available++;
			    return(null);
			}
		        if (r.isNonSubmission()) {
		        	warnings_non_submission++;
		         return(null);
		        }
		       // calculateMark is rounded to a whole number, so 67.5 becomes 68 and 67.4 becomes
		       // 67.
		       result = Integer.toString((int) (Math.round(FeedbackViewer.calculateMark(assignment,s)))); 
		    } 
		}
		  // No cohort student had this ID, so it is counted as not in the class list.
		  if (result==null)
			  warnings_not_in_class_list++;
		     return(result );
		    }
	
    
    
    /**
     * For a selected row, the counters are zeroed so the warning line describes this assignment
     * alone. The summary from insertMarks is stored on the row for the table to show.
     */
    protected void componentMarksUpdate(AssignmentMappingTableModelRow row_data) {

    	if (row_data.getSelected()) {
    	    warnings_not_in_class_list=0;
    	    warnings_non_submission=0;
    	    warnings_no_marks_available=0;
    	    
    	    System.out.println("Export: "+
    		    row_data.getAssignment().getName());
        
    	    String message = 
    		insertMarks(row_data.getAssignment(), 
    			row_data.getGradeCenterColumnIndex());
    	    row_data.setSelectedComment(message);
    	    Utils.MessagePanel.displayWarning(row_data.getAssignment().getName()+
    		    " component: "+
    		    warnings_not_in_class_list+" Grade Center student ID's not in class; " +
    		    warnings_no_marks_available+" students have no marks to export; "+
    		    warnings_non_submission+" non submissions."

    		    );
    	}
    	// The table is refreshed for unselected rows too, so switching a row off still redraws it.
    	assignmentMappingTableModel.fireTableDataChanged();
    }


    private void saveGradecenterFile( ) {
	System.out.println("Save to file: "+modelGradeCenterUploadCSVFileName);
        Utils.MessagePanel.clearErrors();
        if (gradeCenterData == null) {
            Utils.MessagePanel.displayError("Please open a Gradecenter file and create assignment mappings first");
            return;
        }
 
        // Export marks are reset before every mapping row is applied again, so the file follows
        // the table as it stands at save time.
        gradeCenterData.resetExportMarks();

        for (int row=0; row < assignmentMappingTableModel.getRowCount(); row++) {
            AssignmentMappingTableModelRow row_data = assignmentMappingTableModel.getComponent(row);
          componentMarksUpdate(row_data);
        }
        

        FileOutputStream filewriter = null;
        try {
            // If the file can't be opened for writing, the error is reported and nothing is
            // written.
            filewriter = new FileOutputStream(modelGradeCenterUploadCSVFileName);
        } catch (FileNotFoundException e) {
            Utils.MessagePanel.displayError("File write error! - "+ modelGradeCenterUploadCSVFileName);
            return;
        }
        try {
        	
        	  OutputStreamWriter writer = new OutputStreamWriter(filewriter, "UTF8");
        	  
        	  // The BOM bytes go straight to the file stream before the writer has produced any
        	  // output, so they are the first bytes of the file and the UTF-8 text follows them.
        	  byte[] magicUTF8 = {
        			  (byte)0xEF,(byte)0xBB,(byte)0xBF };
        	  // write BOM
        	  	filewriter.write(magicUTF8);

        	  gradeCenterData.exportCsv(writer );
              // Closing the writer flushes the CSV text and also closes the file stream underneath
              // it.
              writer.close();
        } catch (IOException e) {
            Utils.MessagePanel.displayError("File write error! - "+ modelGradeCenterUploadCSVFileName);
            return;
        }
        Utils.MessagePanel.displayMessage("Saved to file: "+modelGradeCenterUploadCSVFileName);
    }

    @Override
    public void focusGained(FocusEvent fevt) {
    }

    /** when leaving a field, revalidate the panel */
    @Override
    public void focusLost(FocusEvent fevt) {
	updateModel();
    }

    @Override
    public void keyPressed(KeyEvent evt) {
    }

    @Override
    public void keyTyped(KeyEvent evt) {
    }

    /** when a key is released, commit the edited value and revalidate */
    @Override
    public void keyReleased(KeyEvent evt) {
	// The event source must be a JFormattedTextField; a source of another type would throw
	// ClassCastException.
	try {
	    ((JFormattedTextField)evt.getSource()).commitEdit();
	    this.validate();
	} catch (ParseException e) {
	    // not yet in a good state to commit, do nothing
	}
    }

    @Override
    public void popupMenuCanceled(PopupMenuEvent evt) {
    }

    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent evt) {
    }

    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent evt) {
    }
 
/**
 * For each character, 128 is added to its code when its binary form has an odd number of ones, and
 * the result is written as lowercase hex followed by a space. For example, A (65, 1000001, two
 * ones) gives 41, and C (67, 1000011, three ones) gives c3.
 */
public static String stringToHex(String base)
{
 StringBuffer buffer = new StringBuffer();
 int intValue = 0;
 for(int x = 0; x < base.length(); x++)
 {	int 	cursor = 0;
	 	intValue = base.charAt(x);
 		String binaryChar = new String(
        Integer.toBinaryString(base.charAt(x)));

 for(int i = 0; i < binaryChar.length(); i++)
 {
     if(binaryChar.charAt(i) == '1')
     {
         cursor += 1;
     }
	
 }
 if((cursor % 2) > 0)
 {
     intValue += 128;
 }
 buffer.append(Integer.toHexString(intValue) + " ");
}
return buffer.toString();
} 
}
