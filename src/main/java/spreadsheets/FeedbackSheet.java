package spreadsheets;

import java.util.Iterator;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Name;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import uk.ac.vellemex.users.nns.marking.AssignmentType;
import uk.ac.vellemex.users.nns.marking.OverviewType;
import uk.ac.vellemex.users.nns.marking.TaskType;

/**
 * Creates a worksheet to feedback to each student for each assessment.
 */
public class FeedbackSheet
{
	// set these to true to highlight every other row (students)
	// or every other task
	protected boolean HIGHLIGHTROWS=false, HIGHLIGHTCOLUMNS=true;
	
	/**
	 * Built once in the constructor and handed out by getSheetName for formula references, so it
	 * must not change once the sheet exists.
	 */
	private String sheetName;
	private String sheetPrefix = "Feedback";
	private String assignmentName;
	
	// row and column positions within this sheet
	private short 	idColumn = 0,
					nameColumn = 1,
					emailColumn = 2,
					firstTaskColumn = 3,
					commentsColumn = -1,
					tasksNameRow = 0,
					taskPercentageRow = 1,
					firstStudentRow = 3;


	
	private CellStyles style;
	private XSSFWorkbook	workBook;
	
	private XSSFSheet xssfSheet=null;
	private OverviewType overview;
	private AssignmentType assignment;
	private PickingSheet pickingSheet;
	private GradesSheet gradesSheet;
	
	/**
	 * Sets up the names for this feedback sheet; the worksheet itself is made by
	 * {@link #createSheet(StudentsSheet, PickingSheet, GradesSheet)}.
	 * 
	 * @param workBook workbook the sheet is added to
	 * @param style shared cell styles and labels
	 * @param overview module overview
	 * @param assignment the assignment this sheet gives feedback on
	 * @param gradesSheet reference to {@link GradesSheet}
	 */
	public FeedbackSheet(XSSFWorkbook workBook, CellStyles style, OverviewType overview, AssignmentType assignment, GradesSheet gradesSheet)
	{
		this.style = style;
		this.workBook = workBook;
		this.overview = overview;
		this.assignment = assignment;
		this.assignmentName = Utils.createXSSFName(assignment.getName());
		this.sheetName = Utils.createXSSFSheetName(assignmentName) + "_" + sheetPrefix;
		this.gradesSheet = gradesSheet;
	}
	
	public String getAssignmentName()
	{
		return(assignmentName);
	}
	
	/**
	 * Returns the sheet name.
	 * This is used to reference values in the sheets to create formula.
	 * 
	 * @return name for this sheet
	 */
	public String getSheetName()
	{
		return(this.sheetName);
	}
	
	public void setMagnification(int magnification)
	{
		// Only valid after createSheet, because xssfSheet stays null until then.
		xssfSheet.setZoom(magnification);
	}
	
	/**
	 * Returns the percentage contribution for the module that this assignment is part of.
	 * 
	 * @return a double percentage
	 */
	public double getModulePercentageContribution()
	{
		return(assignment.getPercentage().doubleValue());
	}

	/**
	 * Creates a feedback Sheet.
	 * 
	 * Pastes in student details (ID, Name and Email).
	 * Creates the task headers and looks up the values from {@link PickingSheet}.
	 * And creates the comments colums looking up the comments from {@link PickingSheet}.
	 * 
	 * @param studentsSheet reference {@link StudentsSheet}
	 * @param pickingSheet reference to {@link PickingSheet}
	 * @param gradesSheet reference to {@link GradesSheet}
	 */
	public void createSheet(StudentsSheet studentsSheet, PickingSheet pickingSheet, GradesSheet gradesSheet)
	{
		// Stored before anything else because addMarksGrades and getAssignmentPercentageReferernce
		// read the picking sheet's rows, columns and comment width.
		this.pickingSheet = pickingSheet;
		Utils.appendProgressMessage("Create feedback sheet ");
		xssfSheet = workBook.createSheet(sheetName);
		
		// Student rows start at firstStudentRow here. The returned count sizes the student block.
		int studentCount = studentsSheet.copyStudentNameAndEmail(
				studentsSheet.getWorksheet(), xssfSheet,
				studentsSheet.firstStudentRow, firstStudentRow,
				studentsSheet.iDColumn, idColumn,
				HIGHLIGHTROWS);

		// Must come after the student rows are copied, because the formula loop only fills rows
		// that already exist. It also sets commentsColumn.
		addMarksGrades(
				firstStudentRow, firstStudentRow + studentCount-1, firstTaskColumn);
		xssfSheet.autoSizeColumn(idColumn);
		xssfSheet.setColumnWidth(nameColumn, studentsSheet.studentNameColumnWidth);
		xssfSheet.setColumnWidth(emailColumn, studentsSheet.studentEmailColumnWidth);
		// Runs last because the named range ends at commentsColumn, which is -1 until
		// addMarksGrades sets it.
		createRegionLabels(studentsSheet.getNumberOfStudents());
	}

	
	private void addMarksGrades(int firststudentrow, int laststudentrow, int firstcol)
	{
		Row titlerow = xssfSheet.createRow(tasksNameRow);
		Cell detailscell = titlerow.createCell(idColumn);
		detailscell.setCellStyle(style.STYLE_VCENTER_LARGE);
		detailscell.setCellValue(overview.getModuleCode());

		detailscell = titlerow.createCell(nameColumn);
		detailscell.setCellStyle(style.STYLE_CENTER_VCENTER_LARGE);
		detailscell.setCellValue(
				style.headerAssignment +
				assignmentName);
		
		
		// on a new row put in the task contribution %ages
		// so we can only add %ages columns once the first task has been added
		Row percentagerow = xssfSheet.createRow(taskPercentageRow);
		// remember we are putting the label cell to the left one column of the tasks cells
		// so end up presenting:
		//
		//                                         Task1   Task2
		//                                   ->
		//                   <task %age label>   10.00%   15.00%

		Cell percentagetitlecell = percentagerow.createCell(firstTaskColumn-1);
		percentagetitlecell.setCellValue(style.headerAssignmentContribution);
		percentagetitlecell.setCellStyle(style.STYLE_RIGHT);
		
		int tasknumber=0;
		// iterate over all the tasks and add a header column for each
		for (TaskType taskt : assignment.getTasks().getTaskItem())
		{
			// add title in next column to the right
			Cell cell = titlerow.createCell(firstcol+tasknumber);
			cell.setCellValue(taskt.getName());
			if (tasknumber%2==0)
				 cell.setCellStyle(style.STYLE_FILL1_CENTER_VERTICAL);
			else cell.setCellStyle(style.STYLE_FILL2_CENTER_VERTICAL);
			// Column widths are in 1/256 of a character, so a width of 20 gives 5120 units, about
			// 20 characters.
			xssfSheet.setColumnWidth(firstcol+tasknumber, 256*gradesSheet.gradesSheetfeedbackColumnWidth);

			// add percentage contribution of this task on new worksheet below title
			cell = percentagerow.createCell(firstTaskColumn+tasknumber);
			
			// The percentage is looked up by the task name in this column's header cell, so that
			// cell must hold exactly the name used in the picking matrix.
			String percentref = getAssignmentPercentageReferernce(tasknumber);
			
			cell.setCellStyle(style.STYLE_CENTER_PERCENT);
			cell.setCellFormula(percentref);
			
			tasknumber++;
		}
		// The comments column follows the last task. With four tasks it is 3+4 = 7.
		commentsColumn = (short)(firstTaskColumn+tasknumber);
		Cell commentscell = titlerow.createCell(commentsColumn);
		commentscell.setCellValue(style.headerComments);
		commentscell.setCellStyle(style.STYLE_BOLD_2DP);

		xssfSheet.setColumnWidth(commentsColumn, 256*pickingSheet.commentColumnWidth);
		
		// then go over the rows, one for each student
		// to each of these we need to add comments
		
		for (Row row : xssfSheet)
		{
			// if this row is beyond the first student re set it
			if (row.getRowNum()>=firstStudentRow)
			{
				// set the row height so comment shows all lines
				double rowheight = ((gradesSheet.maxFeedbackWidth/gradesSheet.gradesSheetfeedbackColumnWidth)+1) * xssfSheet.getDefaultRowHeight();
				// Integer division: 45 characters of feedback in a 20-character column gives
				// 45/20+1 = 3, so three default row heights. maxFeedbackWidth is filled while the
				// grades sheet is built, so that has to happen first.
				row.setHeight((short)rowheight);

				// go along each task column
				Iterator<TaskType> taskit = assignment.getTasks().getTaskItem().iterator();

				// The iterator and i advance together over the same list, in the same order as the
				// header loop, so taskt belongs to column firstTaskColumn+i.
				for (short i=0; i<tasknumber; i++)
				{
					TaskType taskt = taskit.next();
					Cell cell = row.createCell(firstTaskColumn+i);
					
					// MATCH with 0 finds this task's position in the picking matrix by exact name.
					// Adding pickingSheet.firstTaskColumn turns that position into a VLOOKUP
					// column index.
					StringBuffer taskcolumn = new StringBuffer("MATCH(");
					// add the MATCH( clause to find the column of this Marking matrix
					taskcolumn.append(
							// this refers to the column within the FEEDBACKS sheet
							"$" + Utils.findColumn(firstTaskColumn+i) + "$" + Utils.findRow(tasksNameRow) + ",");
					taskcolumn.append(
							// this refers to the sheet and region of the MATRIX that is being matched
							Utils.createXSSFName(assignmentName + "_" + style.labelPickingMatrixTasks) + ",0)");
					
					// The ID column is absolute and the row is relative. FALSE forces an exact
					// match, so a student missing from the picking matrix gives #N/A.
					StringBuffer grade = new StringBuffer("VLOOKUP(");
					grade.append("$" + Utils.findColumn(idColumn) + Utils.findRow(row.getRowNum()));
					grade.append(", " + Utils.createXSSFName(assignmentName + "_" +
							style.labelPickingMatrix) + ",");
					grade.append(taskcolumn+"+" + pickingSheet.firstTaskColumn + ",");
					grade.append("FALSE)");
					
					
					// add formula to look up the grade and mark 
					StringBuffer mark = new StringBuffer();

					// Without a maximum mark, the picked value is a grade code. It is looked up in
					// the task's region on the grades sheet, whose name must be built exactly as
					// it is built here.
					if (taskt.getMarks().getMaximumMark()!=null)
					{
						// a maximum mark is set so the picked value is used directly
						mark.append(grade);
					}
					else
					{
						String taskname = Utils.createXSSFName(assignmentName+"_"+assignment.getTasks().getTaskItem().get(i).getName());
						mark.append("VLOOKUP(");
						mark.append((grade + ","));
						mark.append(taskname+",");
						mark.append("3,");   // feedback is in column 3 of the task's grade region
						mark.append("FALSE)");
					}
					// so this is the formula to run
					String resultmark = mark.toString();
					
					// check that maximum marks has been set, otherwise just copy across the lookup
					
					// if the mark calculated is blank
					// then leave so no trailing zeroes
					// otherwise check if it's text
					// and if so leave it as text
					if (taskt.getMarks().getMaximumMark()!=null)
					{
						// The mark expression is pasted three times, so any change to it must keep
						// it a complete formula.
						resultmark =
						"IF(ISBLANK(" + mark + "), \"\"," + "IF(" +
						// is it text
						"ISTEXT(" + mark + ")" + "," +
						// if so leave it
						mark + "," +
						// otherwise use the value in brackets
						"(" + mark + ")" + ")" +
						")";
					}
					
					cell.setCellFormula(resultmark.toString());

					// now if all text is being wrapped
					// and we are striping students rows, default style is to have no fill
					if (HIGHLIGHTROWS)
					{
						// Parity counts from the first student, so the first student row gets the
						// fill.
						if ((row.getRowNum()-firstStudentRow)%2==0)
							 cell.setCellStyle(style.COMMENTS_STYLE_FILL3);
						else cell.setCellStyle(style.COMMENTS_STYLE);

					}
					
					// Applied after the row striping, so when both flags are true the column fill
					// wins.
					if (HIGHLIGHTCOLUMNS)
					{
						if (i%2==0)
							 cell.setCellStyle(style.STYLE_FILL1_WRAP);
						else cell.setCellStyle(style.STYLE_FILL2_WRAP);						
					}
					
				}
				
				Cell cell = row.createCell(commentsColumn);
				cell.setCellStyle(style.COMMENTS_STYLE);
				
				//now add in the MATRIX comment formula
				//=VLOOKUP($A4,
				//	<assignment>_<matrix label>,
				//	MATCH(<comments header>,<assignment>_<matrix tasks label>,0)+<first task column>,
				//	FALSE)
				StringBuffer taskcolumn = new StringBuffer("MATCH(");
				// add the MATCH( clause to find the column of this Marking matrix
				taskcolumn.append(
						// this refers to the column within the FEEDBACKS sheet
						"$" + Utils.findColumn(firstTaskColumn+tasknumber) + "$" + Utils.findRow(tasksNameRow) + ",");
				taskcolumn.append(
						// this refers to the sheet and region of the MATRIX that is being matched
						Utils.createXSSFName(assignmentName + "_" + style.labelPickingMatrixTasks) + ",0)");
				
				// Same lookup as the task cells, but MATCH uses the comments header text in the
				// title row. The picking matrix's task range must therefore contain that header.
				StringBuffer comment = new StringBuffer("VLOOKUP(");
				comment.append("$" + Utils.findColumn(idColumn) + Utils.findRow(row.getRowNum()));
				comment.append(", " + Utils.createXSSFName(assignmentName + "_" +
						style.labelPickingMatrix) + ",");
				comment.append(taskcolumn+"+" + pickingSheet.firstTaskColumn + ",");
				comment.append("FALSE)");
				
				cell.setCellFormula(comment.toString());

				// Without row striping the cell keeps COMMENTS_STYLE.
				if (HIGHLIGHTROWS)
				{
					if ((row.getRowNum()-firstStudentRow)%2==0)
						cell.setCellStyle(style.STYLE_FILL3);
				}
			}
		}
		
	}

	
	/**
	 * Gets the lookup formula into the named range with the task percentage contributions for this assignment.
	 * &lt;assignmentName&gt;_&lt;task percentage label&gt;
	 * 
	 * @param tasknumber the tasknumber within this assignment
	 * @return percentage contribution for this task on this assignment
	 */
	public String getAssignmentPercentageReferernce(int tasknumber)
	{
		// The HLOOKUP row index is 1-based from the task-name row. With names in row 0 and
		// percentages in row 2 of the picking sheet, the index is 3. It reads pickingSheet, so it
		// only works once createSheet has set that field.
		String percentref =
			"HLOOKUP(" +
					new StringBuilder().append("$" + 
											Utils.findColumn(firstTaskColumn+tasknumber) + "$" +
											Utils.findRow(tasksNameRow))
											.append(",").append(Utils.createXSSFName(assignmentName + "_" + style.labelPickingMatrixTaskPercent))
											.append(",")
											.append((pickingSheet.taskPercentageRow-pickingSheet.tasksNameRow)+1)
											.append(",FALSE)").toString();

		return(percentref);
	}
	
	
	private void createRegionLabels(int numStudents)
	{	
		// The name joins assignmentName and labelFeedbackMatrix with no underscore. The range runs
		// from the ID column to the comments column over every student. With zero students the end
		// row is one above the start row.
		Name region = workBook.createName();
		region.setNameName(
				Utils.createXSSFName(assignmentName + style.labelFeedbackMatrix));
		String formula = Utils.protect(sheetName)
				+ "!" +
				"$" + Utils.findColumn(idColumn) +
					new StringBuilder("$" + Utils.findRow(firstStudentRow)).toString()
				+ ":" +
				"$" + Utils.findColumn(commentsColumn) + 
				new StringBuilder("$" + Utils.findRow(firstStudentRow+numStudents-1)).toString();
		
		region.setRefersToFormula(formula);

	}

	

}
