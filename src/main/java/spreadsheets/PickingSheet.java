package spreadsheets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.DataValidationConstraint;
import org.apache.poi.ss.usermodel.Name;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.apache.poi.xssf.usermodel.XSSFDataValidationHelper;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import uk.ac.vellemex.users.nns.marking.AssignmentType;
import uk.ac.vellemex.users.nns.marking.ConfigurationType;
import uk.ac.vellemex.users.nns.marking.IndividualFeedbackType;
import uk.ac.vellemex.users.nns.marking.OverviewType;
import uk.ac.vellemex.users.nns.marking.ResultType;
import uk.ac.vellemex.users.nns.marking.TaskType;

public class PickingSheet {

    protected boolean HIGHLIGHTROWS    = false;
    protected boolean HIGHLIGHTCOLUMNS = true;

    private String    sheetName;
    private String    sheetPrefix            = "Picking";
    private String    defaultIndividualFeedback = "";

    private String    assignmentName;
    private String    discountedMarkSymbol   = "'";

    // despite being in individaul sheets these need to be both the same for
    // formulas to work (default is 0 and 1 for student hsheet)
    protected short   iDColumn               = 0;
    protected short   nameColumn             = 1;
    protected short   firstTaskColumn        = 2;

    protected short   moduleTitlesRow        = 0;
    protected short   moduleDetailsRow       = 1;
    protected short   tasksNameRow           = 2;
    protected short   taskPercentageRow      = 3;
    protected short   firstStudentRow        = 4;

    protected int     commentColumnWidth     = 50;

    private XSSFSheet xssfSheet              = null;
    private CellStyles style;
    private XSSFWorkbook workBook;
    private int studentCount = 0;

    private OverviewType overview;
    private AssignmentType assignment;

    public PickingSheet(XSSFWorkbook workBook, CellStyles style,OverviewType overview,AssignmentType assignment,ConfigurationType configs) {
        this.style = style;
        this.workBook = workBook;
        this.overview = overview;
        this.assignment = assignment;
        assignmentName = Utils.createXSSFName(assignment.getName());
        // The sheet name is the assignment name made sheet-safe, followed by "_Picking".
        sheetName = Utils.createXSSFSheetName(assignmentName)+"_"+this.sheetPrefix;
        if(assignment.getDefaultIndividualFeedback()!=null)
        	defaultIndividualFeedback=assignment.getDefaultIndividualFeedback();

        if(configs.getIndividualCommentsDefaultWidth()!=null)
        	this.commentColumnWidth = configs.getIndividualCommentsDefaultWidth().intValue();
    }

    public String getSheetName(){
    	// Protected form of the name, for use in formulas that refer to this sheet.
    	return Utils.protect(sheetName);
    }

    public String getAssignmentName(){
    	return assignmentName;
    }

	/**
     * Create a sheet to input feedback tasks and allow individual feedback.
     * Includes drop down boxes for gradecals tasks // TODO link into student sheet
     * Will include a matrix for search etc.
     */
    public void createPickingSheet(ArrayList<Integer> gradeWidth, StudentsSheet studentsSheet, String gradeRegionLabelSuffix) {
    	// Stored before addPickingGrades, because the named regions use it for their last row.
    	this.studentCount = studentsSheet.getNumberOfStudents();

    	Utils.appendProgressMessage("Create picking sheet ");

    	// Create a new sheet in our Excel file and name it
    	xssfSheet = this.workBook.createSheet(sheetName);

    	// Copy the student names and Student ID from the student sheet and their reference to the picking sheet
    	// find starting row and number students - required for formulas
    	int studentRows = studentsSheet.copyStudentNameAndID(
    			studentsSheet.getWorksheet(), xssfSheet,
    			studentsSheet.firstStudentRow, this.firstStudentRow,
    			studentsSheet.iDColumn, this.iDColumn, this.HIGHLIGHTROWS);

    	// Add the headers, the grade and mark cells with validation, the comments and the named regions
    	addPickingGrades(this.firstStudentRow, (this.firstStudentRow + studentRows) - 1,gradeWidth, gradeRegionLabelSuffix);

    	xssfSheet.setColumnWidth(nameColumn, studentsSheet.studentNameColumnWidth);
    	// The ID width is given in characters, so it is scaled to 1/256ths here.
    	xssfSheet.setColumnWidth(iDColumn, studentsSheet.studentIDColumnWidth * 256);
	}

    public void setMagnification(int magnification){
    	this.xssfSheet.setZoom(magnification);
    }

    /**
     * Add a drop down box for each student and grade (numbered grade cals), add in student comment box
     */
    private void addPickingGrades(int firststudentrow, int laststudentrow, ArrayList<Integer> gradeWidth, String gradeRegionLabelSuffix) {

        Row headerrow = xssfSheet.createRow(moduleTitlesRow);
        Cell titlecell = headerrow.createCell(iDColumn);
        titlecell.setCellValue(style.headerModuleCode);
		titlecell.setCellStyle(style.STYLE_BOLD_2DP);

        titlecell = headerrow.createCell(nameColumn);
        titlecell.setCellValue(style.headerModuleName);
		titlecell.setCellStyle(style.STYLE_BOLD_2DP);

        titlecell = headerrow.createCell(firstTaskColumn);
        titlecell.setCellValue(style.headerAssignment + this.assignmentName);
		titlecell.setCellStyle(style.STYLE_CENTER_VCENTER_LARGE);
        // The title cell spans both title rows and one column per task. With 3 tasks that is
        // columns 2 to 4.
        xssfSheet.addMergedRegion(
        		new CellRangeAddress(
    					moduleTitlesRow,
    					moduleDetailsRow,
    					firstTaskColumn,
    					firstTaskColumn
				    	// full width of assignment tasks
				    	+ assignment.getTasks().getTaskItem().size() - 1));

        // Add Module Details
        Row detailsrow = xssfSheet.createRow(moduleDetailsRow);
        Cell detailscell = detailsrow.createCell(iDColumn);
        detailscell.setCellStyle(style.STYLE_VCENTER_LARGE);
        detailscell.setCellValue(overview.getModuleCode());
        detailscell = detailsrow.createCell(nameColumn);
		detailscell.setCellStyle(style.STYLE_WRAP);
        detailscell.setCellValue(overview.getModuleName());


        // Add picking grades
        Row titlerow = xssfSheet.createRow(tasksNameRow);
        Row percentagerow = xssfSheet.createRow(taskPercentageRow);

        int tasknumber = 0;

        for (TaskType taskt : assignment.getTasks().getTaskItem()) {

            Cell cell = titlerow.createCell(
            		// then add a number of columns for future tasks
            		(firstTaskColumn) + tasknumber );

            // Put task name as a header
            cell.setCellValue(taskt.getName());

			// Task headers alternate between two fills by task index so that neighbouring columns
			// can be told apart.
			if ((tasknumber % 2) == 0 ) {
				cell.setCellStyle(style.STYLE_FILL1_CENTER_BOLD);
			} else {
				cell.setCellStyle(style.STYLE_FILL2_CENTER_BOLD);
			}

            // TODO could set column widths to be relative to name length
            xssfSheet.setColumnWidth(firstTaskColumn + tasknumber,256 * gradeWidth.get(tasknumber));

            // add in task percentage
            cell = percentagerow.createCell((firstTaskColumn) + tasknumber);
            // excel requires a number for percentages and as a decimal
            double percentage = 0.0;
            if (taskt.getPercentage()!=null) {
	            percentage = taskt.getPercentage().doubleValue();
            }
            // Excel percent cells hold fractions. For example, 25 is stored as 0.25 and shown as
            // 25%, and a missing percentage is stored as 0.
            cell.setCellValue(percentage/100.0);
            cell.setCellStyle(style.STYLE_CENTER_PERCENT);


            // -- Add drop down validation for each task
            if (taskt.getMarks().getMaximumMark()==null) {
            	//
                // Add string drop down for gradecals

        		CellRangeAddressList addressList = new CellRangeAddressList(firststudentrow, laststudentrow, firstTaskColumn+tasknumber, firstTaskColumn+tasknumber);
        		XSSFDataValidationHelper dataValidationHelper = new XSSFDataValidationHelper(xssfSheet);
        		// The drop-down list names a workbook region built from the assignment name, the
        		// task name and the suffix. That region must already exist under exactly the name
        		// createXSSFName returns here.
        		DataValidationConstraint dvConstraint = dataValidationHelper.createFormulaListConstraint(
        				Utils.createXSSFName(assignmentName+"_"+taskt.getName()+gradeRegionLabelSuffix) );
        		DataValidation dataValidation = dataValidationHelper.createValidation(dvConstraint, addressList);

        		dataValidation.createPromptBox(this.assignmentName+":"+taskt.getName(), "Select from drop down box");
        		dataValidation.setShowPromptBox(true);
        		dataValidation.setSuppressDropDownArrow(true);

                xssfSheet.addValidationData(dataValidation);

            } else {
            	//
                // Add validation for number cells
            	CellRangeAddressList addressList = new CellRangeAddressList(firststudentrow, laststudentrow, firstTaskColumn+tasknumber, firstTaskColumn+tasknumber);
            	XSSFDataValidationHelper dataValidationHelper = new XSSFDataValidationHelper(xssfSheet);

            	String max = taskt.getMarks().getMaximumMark().toPlainString();
            	// Operator 0 is BETWEEN, so only whole numbers from 0 to max are accepted.
            	// toPlainString keeps max free of exponent form, e.g. 1E+2 becomes "100".
            	DataValidationConstraint dvConstraint = dataValidationHelper.createIntegerConstraint(0,"0",max);
            	DataValidation dataValidation = dataValidationHelper.createValidation(dvConstraint, addressList);

	            // WARNING lets the user keep an out-of-range value after confirming, instead of
	            // rejecting it.
	            dataValidation.setErrorStyle(DataValidation.ErrorStyle.WARNING);
	            dataValidation.createErrorBox("Validation Error", "Mark must be beetween 0 and "+max);

        		dataValidation.createPromptBox(this.assignmentName+":"+taskt.getName(), "Enter mark between 0 and "+max);

                dataValidation.setShowErrorBox(true);
                dataValidation.setShowPromptBox(true);

                xssfSheet.addValidationData(dataValidation);

            }

            tasknumber++;

        }

        // Rows before firstStudentRow are the four header rows made above. Every later row is a
        // student row copied from the students sheet.
        for (Row row : xssfSheet) {

        	if (row.getRowNum() >= firstStudentRow) {

        		// get Student reference first
                String studentRef = row.getCell(iDColumn).getCellFormula();
        		Iterator<TaskType> taskIterator = assignment.getTasks().getTaskItem().iterator();

        		// create a cell for each task
        		for (short i=0;i<tasknumber;i++){

        			Cell tcell = row.createCell(firstTaskColumn + i );

        			// Tasks are read in the same order as in the header loop, and tasknumber
        			// equals the task count, so column i always holds task i.
        			TaskType taskt = taskIterator.next();

        			if (taskt.getMarks().getMaximumMark()!=null) {
	        			// get mark for each student from xml if present
	        			BigDecimal mark = this.findMark(taskt,studentRef);
	        			if (mark!=null) {
	        				// A negative mark is written as text holding the symbol and the
	        				// absolute value. For example, -3.5 becomes "' 3.5", so the cell no
	        				// longer counts as a number in formulas.
	        				if (mark.doubleValue()<0) {
	        					// Excel seems to interprete this as a string (which stops future calcs)
	        					double pos = -mark.doubleValue();
	        					tcell.setCellValue(this.discountedMarkSymbol+" "+ pos);
	        				} else {
	        					tcell.setCellValue(mark.doubleValue());
	        				}
	        			} else {
	        				// No result for this student gives an empty text cell rather than a
	        				// blank one.
	        				tcell.setCellValue("");
	        			}
        			} else {
	        			// get grade for each student from xml if present
	        			String grade = this.findGrade(taskt,studentRef);
	        			// No result gives no value at all, so the cell stays blank apart from its
	        			// style.
	        			if (grade != null) {
	        				tcell.setCellValue(grade);
	        			}
        			}
            	    // TODO also check and add background colour for dropped mark
        			if (this.HIGHLIGHTROWS) {
	            	   if (((row.getRowNum() - firstStudentRow) % 2) == 0) {
	            			tcell.setCellStyle(style.STYLE_FILL3_1DP);
	            	   } else {
	            			tcell.setCellStyle(style.STYLE_1DP);
	            	   }
        			}
        			// This runs after the row highlight, so when both flags are set the column
        			// fill replaces the row fill.
        			if (this.HIGHLIGHTCOLUMNS) {
               			if ( (i % 2) == 0 ) {
                				tcell.setCellStyle(style.STYLE_FILL1);
                			} else {
                				tcell.setCellStyle(style.STYLE_FILL2);
                			}
               		}


        		}

            	// The comments column sits directly after the last task column, at firstTaskColumn
            	// + tasknumber.
            	Cell tcell = row.createCell(firstTaskColumn + tasknumber);
            	tcell.setCellStyle(style.COMMENTS_STYLE);
            	String comment = this.findIndividualComment(assignment,studentRef);
    			if (comment!=null) {
    				tcell.setCellValue(comment);
    			} else {
    				// A student with no feedback entry gets the assignment's default feedback,
    				// which is empty unless one was given.
    				tcell.setCellValue(this.defaultIndividualFeedback);
    			}

    			if (this.HIGHLIGHTROWS) {
        			// Only even offsets from the first student row get the filled comment style.
        			// Odd rows keep COMMENTS_STYLE.
        			if (((row.getRowNum() - firstStudentRow) % 2) == 0 ) {
        				tcell.setCellStyle(style.COMMENTS_STYLE_FILL3);
        			}
                }

        	}

        }

        Cell cell = titlerow.createCell(
        		// then add a number of columns for future tasks
        		firstTaskColumn + tasknumber );
        // Put comments as a header
        cell.setCellValue(style.headerComments);
        xssfSheet.setColumnWidth(firstTaskColumn+tasknumber,(this.commentColumnWidth)*256);
        cell.setCellStyle(style.STYLE_BOLD_2DP);

        // 	Add name region for matrix of student grades and feedback
        Name region = workBook.createName();
        region.setNameName(Utils.createXSSFName(assignmentName+"_"+style.labelPickingMatrix));
        // TODO fix need for excel sheet name to be in single quotes
        String formula = Utils.protect(sheetName)+"!$"+Utils.findColumn(iDColumn)+"$"+Utils.findRow(firstStudentRow)
    	+":$"+Utils.findColumn(firstTaskColumn + tasknumber)+"$"+Utils.findRow(firstStudentRow+this.studentCount-1);
        region.setRefersToFormula(formula);

        // 	Add name region for form of student grades and feedback (comments only)
        region = workBook.createName();
        region.setNameName(Utils.createXSSFName(style.labelPickingForm+assignmentName+style.labelPickingForm));
        // TODO see above
        formula = Utils.protect(sheetName)+"!$"+Utils.findColumn(firstTaskColumn)+"$"+Utils.findRow(firstStudentRow)
    	+":$"+Utils.findColumn(firstTaskColumn + tasknumber)+"$"+Utils.findRow(firstStudentRow+this.studentCount-1);
        region.setRefersToFormula(formula);

        // 	Add name region for matrix of tasks
        region = workBook.createName();
        region.setNameName(Utils.createXSSFName(assignmentName+"_"+style.labelPickingMatrixTasks));
        // TODO see above
        formula = Utils.protect(sheetName)+"!$"+Utils.findColumn(firstTaskColumn)+"$"+Utils.findRow(tasksNameRow)
        +":$"+Utils.findColumn(firstTaskColumn + tasknumber)+"$"+Utils.findRow(tasksNameRow);
        region.setRefersToFormula(formula);

        // Add name region for percentage tasks
        region = workBook.createName();
        region.setNameName(Utils.createXSSFName(assignmentName+"_"+style.labelPickingMatrixTaskPercent));
        // TODO see above
        formula = Utils.protect(sheetName)+"!$"+Utils.findColumn(firstTaskColumn)+"$"+Utils.findRow(tasksNameRow)
        +":$"+Utils.findColumn(firstTaskColumn + tasknumber -1)+"$"+Utils.findRow(taskPercentageRow);
        region.setRefersToFormula(formula);
    }



	/**
	 * Find and return the grade for this task for this student
	 * Student reference has redundant quotes needs to be removed
	 */
	private String findGrade(TaskType taskData, String studentRef) {
		// Drops the first and last character of the ID cell's formula so the rest can be compared
		// with result student IDs. A formula shorter than two characters throws
		// StringIndexOutOfBoundsException.
		studentRef = studentRef.substring(1, studentRef.length()-1);

        for (ResultType result : taskData.getResults()) {
        	// The first result with a matching ID wins, and later duplicates are ignored.
        	if (result.getStudentId().equals(studentRef)) {
        		return result.getMarks().getGrade();
        	}
        }
		return null;
	}

	/**
	 * Find and return the mark for this task for this student
	 * Student reference has redundant quotes needs to be removed
	 */
	private BigDecimal findMark(TaskType taskData, String studentRef) {
		studentRef = studentRef.substring(1, studentRef.length()-1);

        for (ResultType result : taskData.getResults()) {
        	if (result.getStudentId().equals(studentRef)) {
        		return result.getMarks().getMark();
        	}
        }
		return null;
	}


	/**
	 * Find and return the individual feedback for this assignment for this student
	 * Student reference has redundant quotes needs to be removed
	 */
	private String findIndividualComment(AssignmentType assignmentData, String studentRef) {
		studentRef = studentRef.substring(1, studentRef.length()-1);

        for (IndividualFeedbackType result : assignmentData.getResults()) {
        	if (result.getStudentId().equals(studentRef)) {
        		if (result.isNonSubmission()) {
        			return style.noSubmissionText+result.getIndividualFeedback();
        		} else {
        			return result.getIndividualFeedback();
        		}
        	}
        }
		return null;
	}

}
