package spreadsheets;

import java.util.Iterator;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Name;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.apache.poi.ss.util.CellUtil;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import uk.ac.vellemex.users.nns.marking.AssignmentType;
import uk.ac.vellemex.users.nns.marking.ConfigurationType;
import uk.ac.vellemex.users.nns.marking.IndividualFeedbackType;
import uk.ac.vellemex.users.nns.marking.OverviewType;
import uk.ac.vellemex.users.nns.marking.TaskType;

/**Create the sheet that includes all students marks.
 * 
 * The sheet consists on a matrix of students vs tasks.
 * <ul>
 * <li> The marks are entered from 'Picking sheets' on the grade mapping, which converts from letters to marks.
 * <li> Student total.
 * <li> Using the weights for this task's contribution to the module, this column also calculates the student's contribution for this module.
 * </ul>
 * The sheet is associated with an assignment and produces all the class results for this assignment. 
 * 
 *
 */
public class MarksSheet {
	protected boolean HIGHLIGHTROWS = false;
	protected boolean HIGHLIGHTCOLUMNS = true;
	/** Column width for the (grade) mark columns */
	protected int marksSheetColumnWidth = 6; 



	private String sheetName; /** Appended to the assignment name to form sheet name*/
	private String sheetPrefix = "Marks";
	private String assignmentName;

	private short iDColumn = 0; 			/** registration column position */
	private short nameColumn = 1; 			/** name column position */
	private short firstTaskColumn = 2; 		/** First tasks column position */
	private short totalColumn = -1; 		/** Total mark column */
	private short moduleContributionColumn = -1; /** Contribution mark column */
	private short tasksNameRow = 0; 		/** The row that contains all the task names */
	protected short availableMarkRow = 1; 	/** The row indicates maximum mark for each task */
	private short taskPercentageRow = 2; 	/** Row reporting the weight of each task */
	/**
	 * Row 3 is left empty between the header rows and the first student.
	 */
	private short firstStudentRow = 4; 	/** First entries row position */

	private CellStyles style; 
	private XSSFWorkbook workBook;
	private XSSFSheet xssfSheet = null;
	private OverviewType overview;
	private AssignmentType assignment;
	private PickingSheet pickingSheet;
	private GradesSheet gradesSheet;

	public MarksSheet(XSSFWorkbook workBook, CellStyles style, OverviewType overview, AssignmentType assignment, ConfigurationType configs) {
		super();
		this.style = style;
		this.workBook = workBook;
		this.overview = overview;
		this.assignment = assignment;
		this.assignmentName = Utils.createXSSFName(assignment.getName());
		// The sheet is named from the assignment name followed by "_Marks".
		this.sheetName = Utils.createXSSFSheetName(assignmentName)+"_"+sheetPrefix	;
		if (configs.getMarksColumnsDefaultWidth() != null)
			this.marksSheetColumnWidth = configs.getMarksColumnsDefaultWidth().intValue();
	}

	public short getModuleContributionColumn() {
		return moduleContributionColumn;
	}

	public String getAssignmentName() {
		return assignmentName;
	}

	public String getSheetName() {
		return Utils.protect(sheetName);
	}

	/**
	 * Only valid after createMarkSheet, because the sheet is null before that.
	 */
	public void setMagnification(int magnification) {
		xssfSheet.setZoom(magnification );
	}
	
	public double getModulePercentageContribution(){
		return assignment.getPercentage().doubleValue();
	}


	public void createMarkSheet(StudentsSheet studentsSheet, PickingSheet pickingSheet, GradesSheet gradesSheet, int assignmentCountNumber) {
		this.pickingSheet = pickingSheet;
		this.gradesSheet = gradesSheet;
		xssfSheet = workBook.createSheet(sheetName);
		Utils.appendProgressMessage("Create mark lookup and weighting sheet ");
		int studentCount = 
				studentsSheet.copyStudentNameAndID(
						studentsSheet.getWorksheet(), 
						xssfSheet,
						studentsSheet.firstStudentRow, 
						firstStudentRow, 
						studentsSheet.iDColumn, 
						iDColumn,
						HIGHLIGHTROWS);
		// Add the marks table
		addMarksGrades(this.firstStudentRow, this.firstStudentRow+studentCount-1, this.firstTaskColumn, assignmentCountNumber);
		// Set the column width now that they are set for the content
		xssfSheet.setColumnWidth(this.nameColumn, studentsSheet.studentNameColumnWidth);
		// POI widths are in 1/256 of a character, so studentIDColumnWidth is given in characters.
		xssfSheet.setColumnWidth(this.iDColumn, studentsSheet.studentIDColumnWidth * 256);
		// totalColumn and moduleContributionColumn stay -1 until addMarksGrades sets them, so this
		// sizing must come after it.
		xssfSheet.autoSizeColumn(this.totalColumn);
		xssfSheet.autoSizeColumn(this.moduleContributionColumn);
		// Then add stats, now as the column widths are fixed
		addStats(this.firstStudentRow+studentCount+1, totalColumn, studentCount);
		addStats(this.firstStudentRow+studentCount+1, moduleContributionColumn, studentCount);
		addStatsTitles(this.firstStudentRow+studentCount+1, this.nameColumn);
		// Create the range name that refers to the region matrix for marks & weights
		createRegionLabels(studentsSheet.getNumberOfStudents());
	}

	private void  addMarksGrades(int firstStudentRowNumber, int lastStudentRow, int firstColumn, int assignmentCount){
		Row titleRow;
		Row availableMarksRow;
		Row percentageRow;
		Cell c;
		{// Track columns header
			titleRow =  xssfSheet.createRow(this.tasksNameRow);
			c = titleRow.createCell(iDColumn);
			c.setCellStyle(style.STYLE_VCENTER_LARGE);
			c.setCellValue(overview.getModuleCode()); 

			c = titleRow.createCell(nameColumn);
			c.setCellStyle(style.STYLE_CENTER_VCENTER_LARGE);
			c.setCellValue(style.headerAssignment+assignmentName); 
		}
		{ // Maximum marks header.
			availableMarksRow = xssfSheet.createRow(this.availableMarkRow);
			c = availableMarksRow.createCell(this.firstTaskColumn-1);
			c.setCellValue(style.headerAvailableMark);
			c.setCellStyle(style.STYLE_RIGHT);
		}

		{// Track percentage contribution
			percentageRow = xssfSheet.createRow(this.taskPercentageRow);
			c = percentageRow.createCell(this.firstTaskColumn-1);
			c.setCellValue(style.headerAssignmentContribution);
			c.setCellStyle(style.STYLE_RIGHT);
		}
		// When the loop ends, this holds the task count and is used as the offset past the last
		// task column.
		int taskNumber=0;
		{	// Track column items.
			for(TaskType task: this.assignment.getTasks().getTaskItem()){
				c = titleRow.createCell(firstColumn+taskNumber);
				c.setCellValue(task.getName());
				if (taskNumber%2==0)
					c.setCellStyle(style.STYLE_FILL1_CENTER_VERTICAL);
				else
					c.setCellStyle(style.STYLE_FILL2_CENTER_VERTICAL);
				xssfSheet.setColumnWidth(firstColumn+taskNumber, 256* (marksSheetColumnWidth));
				c = percentageRow.createCell(firstTaskColumn+taskNumber);
				
				//	Percentage depends on the each task in each assignment
				String percentageReference = new StringBuilder()
				.append("HLOOKUP(")
				.append(new StringBuilder()
						.append("$")
						.append(Utils.findColumn(firstTaskColumn+taskNumber))
						.append("$")
						.append(Utils.findRow(tasksNameRow))
						.append(",")
						.append(Utils.createXSSFName(this.assignmentName + "_" + style.labelPickingMatrixTaskPercent))
						.append(",")
						.append(this.pickingSheet.taskPercentageRow-this.pickingSheet.tasksNameRow+1)
						.append(",FALSE)")
						.toString())
						.toString();
				c.setCellStyle(style.STYLE_CENTER_PERCENT);
				c.setCellFormula(percentageReference );
				
				// Maximum mark for the task
				c = availableMarksRow.createCell(firstTaskColumn+taskNumber);
				// availableMarks is read by task position, so it needs at least one entry per
				// task, in the same order as getTaskItem().
				c.setCellValue(gradesSheet.availableMarks.get(taskNumber).doubleValue());				
				taskNumber++;
			}
			{	// Protect the cells
				// Entry is limited only on the task cells of student rows. The total and
				// contribution columns are not covered.
				CellRangeAddressList  addressList = new CellRangeAddressList(
						firstStudentRowNumber,lastStudentRow, 
						firstTaskColumn, firstTaskColumn+taskNumber-1);
				Utils.dontMessTheFormulaMessage(xssfSheet, addressList, "Please use the 'Picking' sheets to enter marks");
			}
			// With three tasks starting at column 2, the tasks fill columns 2 to 4, the total goes
			// in column 5 and the module contribution in column 6.
			this.totalColumn = (short)(this.firstTaskColumn +taskNumber);
			// Now create the range name
			this.createlabeledAssessmentResult("ResultsSetPercent"+assignmentCount, this.totalColumn ,lastStudentRow);
			// Add the column to calculate the total sum of grades
			c = titleRow.createCell(this.totalColumn);
			c.setCellValue(style.headerTotal);
			c.setCellStyle(style.STYLE_CENTER);
			// Add the contribution of the total for the module.
			this.moduleContributionColumn = (short)(totalColumn +1);
			c = titleRow.createCell(this.moduleContributionColumn);
			c.setCellValue(style.headerModuleContribution);
			c.setCellStyle(style.STYLE_CENTER);
			// Add the value of the weight of this assignment for the module
			c = percentageRow.createCell(this.moduleContributionColumn);
			// Stored as a fraction, so 25 becomes 0.25, shown as 25%.
			c.setCellValue(this.assignment.getPercentage().doubleValue()/100);
			c.setCellStyle(style.STYLE_CENTER_PERCENT);
		}
		
		// Create the formula for each student
		for (Row row: xssfSheet){
			if (row.getRowNum()>=firstStudentRow){
				// The task is included as a formula that refers to the grade to mark mapping
				// as applied by the user in the individual student page.
				// Additionally, the value is then adjusted to the corresponding weight
				// of the task. 
				// The name given to the assessment form provides a link to locate the correct 
				// grade mapping page.
				Iterator<TaskType> taskIterator=this.assignment.getTasks().getTaskItem().iterator();
				for (short i=0; i<taskNumber; i++){
					TaskType task = taskIterator.next();

					c = row.createCell(firstTaskColumn+i);
					StringBuffer taskcolumn = new StringBuffer();
					taskcolumn.append("MATCH(");

					taskcolumn.append(new StringBuilder()
					.append("$")
					.append(Utils.findColumn(firstTaskColumn+i))
					.append("$")
					.append(Utils.findRow(tasksNameRow))
					.append(",").toString());
					taskcolumn.append(new StringBuilder()
					.append(Utils.createXSSFName(this.assignmentName + "_" + style.labelPickingMatrixTasks))
					.append(",0)").toString());

					StringBuffer grade = new StringBuffer();
					grade.append("VLOOKUP(");
					// The column is fixed and the row relative, giving the student ID in this row,
					// matched exactly in the picking matrix.
					grade.append(new StringBuilder()
					.append("$")
					.append(Utils.findColumn(iDColumn))
					.append(Utils.findRow(row.getRowNum()))
					.toString());
					grade.append(new StringBuilder()
					.append(", ")
					.append(Utils.createXSSFName(this.assignmentName + "_" + style.labelPickingMatrix))
					.append(",")
					.toString());
					// MATCH gives the task's 1-based position in the picking task list. Adding
					// pickingSheet.firstTaskColumn turns it into the VLOOKUP column index. For
					// example, the first task with firstTaskColumn 2 gives index 3, the third
					// column of the matrix. This lines up only while the picking matrix starts in
					// column A.
					grade.append(new StringBuilder()
					.append(taskcolumn)
					.append("+")
					.append(this.pickingSheet.firstTaskColumn)
					.append(",")
					.toString());
					grade.append("FALSE)");
					
					// The mark for this task depends on whether the task's mark is given by grades or
					// directly for it
					StringBuffer mark = new StringBuffer();
					// if the maximum mark for the task is known, the picked value is used directly.
					if (task.getMarks().getMaximumMark()!=null){
						mark.append(grade);
					} else {
						// Otherwise the picked grade is looked up in the task's range name
						// to obtain its mark.
						String taskname = Utils.createXSSFName(new StringBuilder()
						.append(this.assignmentName)
						.append("_")
						.append(	this.assignment.getTasks().getTaskItem().get(i).getName())
						.toString());
						mark.append("VLOOKUP(");
						mark.append(new StringBuilder()
							.append(grade)
							.append(",") 
							.toString());
						mark.append(new StringBuilder()
							.append(taskname)
							.append(",")
							.toString());
						mark.append("2,");
						mark.append("FALSE)");
					}
					// Now scale the mark by the available mark and the task percentage.
					// row with the task percentage is the same for all, a column formula refers to it.
					String available = new StringBuilder().append("$").append(Utils.findColumn(firstTaskColumn+i)).append("$").append(Utils.findRow(availableMarkRow)).toString();
					String percentage = new StringBuilder().append("$").append(Utils.findColumn(firstTaskColumn+i)).append("$").append(Utils.findRow(taskPercentageRow)).toString();
					// For example, a mark of 7 out of 10 with a task percentage of 20% gives
					// (7/10)*0.2*100 = 14.
					String weightedmark = new StringBuilder().append("(")
						.append(mark.toString())
						.append("/")
						.append(available)
						.append(")")
						.append("*")
						.append(percentage)
						.append("*100").toString();
					// For directly marked tasks, a blank pick gives an empty string and a text
					// pick is passed through unchanged, so the division is applied only to
					// numbers. Graded tasks get the bare weighted formula.
					if (task.getMarks().getMaximumMark()!=null) {
						weightedmark = new StringBuilder()
						.append("IF(ISBLANK(")
						.append(mark)
						.append("), \"\",")
						.append("IF(")
						.append("ISTEXT(")
						.append(mark)
						.append(")")
						.append(",")
						.append(mark)
						.append(",(")
						.append(weightedmark)
						.append(")")
						.append(")")
						.append(")").toString();
					}
					
					c.setCellFormula(weightedmark);
					
					if (HIGHLIGHTROWS){
						if ((row.getRowNum()-firstStudentRow)%2 == 0)
							c.setCellStyle(style.STYLE_FILL3_1DP);
						else
							c.setCellStyle(style.STYLE_1DP);
					}
					// This runs after the row highlighting, so the column fill wins when both
					// flags are set.
					if (HIGHLIGHTCOLUMNS){

						if (i%2==0) 
							c.setCellStyle(style.STYLE_FILL1);
						else 
							c.setCellStyle(style.STYLE_FILL2);
					}
				}
				//Adds the formula for the total row
				c = row.createCell(this.totalColumn);
				StringBuffer total = new StringBuffer();
				// SUM skips the empty strings left by blank picks, and the total is rounded to a
				// whole mark.
				total.append("round(");
				total.append("sum(");
				total.append(new StringBuilder()
				.append(Utils.findColumn(firstTaskColumn))
				.append(Utils.findRow(row.getRowNum()))
				.toString());
				total.append(":");
				total.append(new StringBuilder()
				.append(Utils.findColumn(firstTaskColumn+taskNumber-1))
				.append(Utils.findRow(row.getRowNum()))
				.toString());
				total.append("),0)");
				// The ID cell must hold a formula, because POI throws on getCellFormula for a cell
				// of any other type.
				String studentRef = row.getCell(iDColumn).getCellFormula();
				// Non-submitting students get absentText instead of a formula. COUNT, MIN, MAX,
				// AVERAGE and STDEVP in the stats skip text, so these students are left out of the
				// stats.
				if (findAbsent(studentRef)){
					c.setCellValue(style.absentText);
				}else {
					c.setCellFormula(total.toString());
				}
				if (HIGHLIGHTROWS){
					if ((row.getRowNum()-firstStudentRow)%2 == 0){
						c.setCellStyle(style.STYLE_FILL3_0DP);
					}
					else{
						c.setCellStyle(style.STYLE_0DP);
					}
				}
				//Adds the formula for the weight of this module
				c = row.createCell(this.moduleContributionColumn);

				// The weight of this assignment in the module
				// Formula is contribution for the module: 
				// Total * the weight correspondig to this assignment. 
				c = row.createCell(this.moduleContributionColumn);
				c.setCellStyle(style.STYLE_BOLD_2DP);
				total = new StringBuffer("");
				total.append(new StringBuilder()
				.append(Utils.findColumn(totalColumn))
				.append(Utils.findRow(row.getRowNum()))
				.toString());
				total.append("*");
				// The column is relative and the row absolute, so every student row reads the same
				// weight cell in the contribution column.
				total.append(new StringBuilder()
				.append(Utils.findColumn(this.moduleContributionColumn))
				.append("$")
				.append(Utils.findRow(percentageRow.getRowNum()))
				.toString());
				studentRef = row.getCell(iDColumn).getCellFormula();
				if(findAbsent(studentRef)){
					c.setCellValue(style.absentText);
				} else c.setCellFormula(total.toString());
				if (HIGHLIGHTROWS){
					if ((row.getRowNum()-firstStudentRow)%2 ==0)
						c.setCellStyle(style.STYLE_FILL3_BOLD_2DP);
					else
						c.setCellStyle(style.STYLE_BOLD_2DP);
				}
			}
		}
	}

	private boolean findAbsent(String studentRef) {
		// Drops the first and last character of the ID cell's formula text before matching student
		// IDs. A formula of length 2 gives an empty ID, and a shorter one throws. The first
		// matching result decides; with no match the student counts as present.
		studentRef = studentRef.substring(1, studentRef.length()-1);
		for (IndividualFeedbackType result : this.assignment.getResults())
			if (result.getStudentId().equals(studentRef))
				return result.isNonSubmission();
		return false;
	}

	/**
	 * An absolute reference to this assignment's weight cell, for use from other sheets.
	 */
	String getModuleContributionColumnRef(){
		return new StringBuilder()
		.append(String.valueOf(sheetName))
		.append("!$")
		.append(Utils.findColumn(this.moduleContributionColumn))
		.append("$")
		.append(Utils.findRow(this.taskPercentageRow))
		.toString();
	}

	private void createRegionLabels(int studentCount) {
		Name region;
		region = workBook.createName();
		// The range runs from the ID column to the contribution column, across all student rows.
		region.setNameName(Utils.createXSSFName(this.assignmentName+style.labelMarksMatrix));
		String formula = new StringBuilder()
		.append(Utils.protect(sheetName))
		.append("!")
		.append("$")
		.append(Utils.findColumn(this.iDColumn)
				.append(new StringBuilder()
				.append("$")
				.append(Utils.findRow(this.firstStudentRow)
						).toString())
				)
				.append(":")
				.append("$")
				.append(Utils.findColumn(this.moduleContributionColumn)
						.append(new StringBuilder()
						.append("$")
						.append(Utils.findRow(this.firstStudentRow+studentCount-1))
						.toString())
						)
						.toString();
		region.setRefersToFormula(formula);
	}

	/**Labeled the given column and last row (the first row is assumed to be firstStudentRow) with the given name
	 * The label is a range name. It acts as a link to results for this assessment of this set. It is used by the picking sheet
	 * to ease the location of the corresponding grade mapping. 
	 * 
	 * @param name
	 * @param column
	 * @param lastStudentRow
	 */
	public void createlabeledAssessmentResult(String name, int column, int lastStudentRow){
		Name region = null;
		String rangeName = Utils.createXSSFName(style.labelPickingForm + name + style.labelPickingForm);
		// Reuse the range name if it already exists
		region = workBook.getName(rangeName);
		if(region == null){
			region = workBook.createName();
			region.setNameName(rangeName);
		}
		String formula = 
				new StringBuilder()
		.append(Utils.protect(sheetName))
		.append("!")
		.append("$")
		.append(Utils.findColumn(column)
				.append(new StringBuilder()
				.append("$")
				.append(Utils.findRow(this.firstStudentRow)
						).toString())
				)
				.append(":")
				.append("$")
				.append(Utils.findColumn(column)
						.append(new StringBuilder()
						.append("$")
						.append(Utils.findRow(
								lastStudentRow
								)
								).toString())
						)
						.toString();
		region.setRefersToFormula(formula);
	}


	/**
	 * Writes COUNT, MIN, MAX, AVERAGE and STDEVP over the student rows of one column, on five rows
	 * starting at atRow.
	 */
	private void addStats(int atRow, int forColumn, int numberOfStudents) {
		//Count
		Row row = CellUtil.getRow(atRow, xssfSheet);
		Cell cell = row.createCell(forColumn);
		cell.setCellStyle(style.STYLE_ITALIC);
		cell.setCellFormula("COUNT("+
				Utils.findColumn(forColumn)+Utils.findRow(this.firstStudentRow)+":"+
				Utils.findColumn(forColumn)+Utils.findRow(this.firstStudentRow+numberOfStudents-1)+")");
		//Min
		row = CellUtil.getRow(atRow+1, xssfSheet);
		cell = row.createCell(forColumn);
		cell.setCellStyle(style.STYLE_ITALIC);
		cell.setCellFormula("MIN("+
				Utils.findColumn(forColumn)+Utils.findRow(this.firstStudentRow)+":"+
				Utils.findColumn(forColumn)+Utils.findRow(this.firstStudentRow+numberOfStudents-1)+")");
		//Max
		row = CellUtil.getRow(atRow+2, xssfSheet);
		cell = row.createCell(forColumn);
		cell.setCellStyle(style.STYLE_ITALIC);
		cell.setCellFormula("MAX("+
				Utils.findColumn(forColumn)+Utils.findRow(this.firstStudentRow)+":"+
				Utils.findColumn(forColumn)+Utils.findRow(this.firstStudentRow+numberOfStudents-1)+")");
		//Average
		row = CellUtil.getRow(atRow+3, xssfSheet);
		cell = row.createCell(forColumn);
		cell.setCellStyle(style.STYLE_2DP_ITALIC);
		cell.setCellFormula("AVERAGE("+
				Utils.findColumn(forColumn)+Utils.findRow(this.firstStudentRow)+":"+
				Utils.findColumn(forColumn)+Utils.findRow(this.firstStudentRow+numberOfStudents-1)+")");		
		//Standard Deviation
		row = CellUtil.getRow(atRow+4, xssfSheet);
		cell = row.createCell(forColumn);
		cell.setCellStyle(style.STYLE_2DP_ITALIC);
		// STDEVP treats the students as the whole population, not a sample.
		cell.setCellFormula("STDEVP("+
				Utils.findColumn(forColumn)+Utils.findRow(this.firstStudentRow)+":"+
				Utils.findColumn(forColumn)+Utils.findRow(this.firstStudentRow+numberOfStudents-1)+")");		
	}

	private void addStatsTitles(int atRow, int forColumn) {
		//Count
		Row row = CellUtil.getRow(atRow, xssfSheet);
		Cell cell = row.createCell(forColumn);
		cell.setCellStyle(style.STYLE_ITALIC);
		cell.setCellValue("n");
		//Min
		row = CellUtil.getRow(atRow+1, xssfSheet);
		cell = row.createCell(forColumn);
		cell.setCellStyle(style.STYLE_ITALIC);
		cell.setCellValue("min");
		//Max
		row = CellUtil.getRow(atRow+2, xssfSheet);
		cell = row.createCell(forColumn);
		cell.setCellStyle(style.STYLE_ITALIC);
		cell.setCellValue("max");
		//Average
		row = CellUtil.getRow(atRow+3, xssfSheet);
		cell = row.createCell(forColumn);
		cell.setCellStyle(style.STYLE_ITALIC);
		cell.setCellValue("ave");
		//Standard Deviation
		row = CellUtil.getRow(atRow+4, xssfSheet);
		cell = row.createCell(forColumn);
		cell.setCellStyle(style.STYLE_ITALIC);
		cell.setCellValue("std dev");
	}

}
