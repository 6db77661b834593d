package spreadsheets;

import java.util.ArrayList;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Name;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import uk.ac.vellemex.users.nns.marking.AssignmentType;
import uk.ac.vellemex.users.nns.marking.ConfigurationType;
import uk.ac.vellemex.users.nns.marking.GradeType;
import uk.ac.vellemex.users.nns.marking.OverviewType;
import uk.ac.vellemex.users.nns.marking.TaskType;

/**
 * One worksheet per assignment giving each task three adjacent columns, grade, mark and feedback,
 * so task n uses columns 3n to 3n+2. It must be built before the feedback sheet, which reads
 * maxFeedbackWidth and gradesSheetfeedbackColumnWidth.
 */
public class GradesSheet
{
	/**
	 * Both lists are indexed by task position. addTaskHeaders fills them and addTaskGrade widens
	 * them.
	 */
	protected ArrayList<Integer> gradeWidth;
	protected ArrayList<Double> availableMarks;
	/**
	 * The longest feedback text across all tasks and grades, in characters.
	 */
	protected int maxFeedbackWidth = 0;
	private int gradeDescriptionHeightInPoints = 30;
	private short	titleRow = 0,
					taskHeaderRow = 1,
					taskDescriptionHeaderRow = 2,
					itemsTitleRow = 3,   // this is the row to add the title to each task column
					firstGradeRow = 4;
	/**
	 * In characters. It is multiplied by 256 wherever it is applied as a column width.
	 */
	protected int gradesSheetfeedbackColumnWidth = 20;
	private String sheetName;
	private String sheetPrefix = "Grades";
	private String assignmentName;
	private String	taskColumnHeaderGrade = "Grade",
					taskColumnHeaderMark = "Mark",
					taskColumnHeaderFeedback = "Feedback";

	
	private CellStyles style;
	private XSSFWorkbook	workBook;
	
	private XSSFSheet xssfSheet=null;
	private AssignmentType assignment;
	
	/**
	 * Sets up a grades sheet for this assignment; the worksheet itself is made by {@link #createGradesSheet()}.
	 * @param workBook
	 * @param style
	 * @param overview
	 * @param assignment
	 * @param configs
	 */
	public GradesSheet(XSSFWorkbook workBook, CellStyles style, OverviewType overview, AssignmentType assignment, ConfigurationType configs)
	{
		this.style = style;
		this.workBook = workBook;
		this.assignment = assignment;
		this.assignmentName = Utils.createXSSFName(this.assignment.getName());
		this.sheetName = Utils.createXSSFSheetName(assignmentName) + "_" + sheetPrefix;
		
		
		// Configuration values override the defaults only when they are present.
		if (configs.getFeedbackDefaultWidth()!=null)
		{
			gradesSheetfeedbackColumnWidth = configs.getFeedbackDefaultWidth().intValue();
		}
		
		if (configs.getGradeDescriptionRowHeightInPoints()!=null)
		{
			gradeDescriptionHeightInPoints = configs.getGradeDescriptionRowHeightInPoints().intValue();
		}
	}


	/**
	 * Generates a worksheet with the GRADES and FEEDBACK for each of the TASKS within the {@link AssignmentType}.
	 */
	public void createGradesSheet() {

		xssfSheet = workBook.createSheet(sheetName);

		Row row;

		Row titlerow = xssfSheet.createRow(titleRow);
		// add the assignment title and description again
		Cell titlecell = titlerow.createCell(0);
		titlecell.setCellStyle(style.STYLE_CENTER_VCENTER_LARGE);
		titlecell.setCellValue(
				style.headerAssignment +
				assignmentName + " - " + 
				assignment.getDescription());
		
		titlerow.setHeightInPoints(style.LARGEFONT*2);
		// The title spans three columns per task, so four tasks give columns 0 to 11. With no
		// tasks the end column would be -1.
		xssfSheet.addMergedRegion(new CellRangeAddress(titleRow,titleRow,
				0,(assignment.getTasks().getTaskItem().size()*3)-1));
		
		row = xssfSheet.createRow(taskHeaderRow);
		Row rowdesc = xssfSheet.createRow(taskDescriptionHeaderRow);
		Row subheaderrow = xssfSheet.createRow(itemsTitleRow);

		// create the headers and header description across the top of the worksheet
		addTaskHeaders(row, rowdesc, subheaderrow);

		// read down the list until no more items to write
		int rowcount = firstGradeRow,
			gradecount = -1;
		
		// put in breaks A -- F etc
		do {
			// The row is created before addTaskGrade knows whether any task has a grade at this
			// index, so one empty row is left after the last grade. gradecount starts at -1 so the
			// first call gets index 0.
			row = xssfSheet.createRow(rowcount);
			rowcount++;
			gradecount++;
		} while (addTaskGrade(row, gradecount));

		createGradeRegionLabels(firstGradeRow);
	}


	/**
	 * Creates a table (see below) of the grades used by the items for assessment 
	 * 
	 * format of the Spreadsheet
	 * 
	 * task1						task2
	 * Grade			Mark		Grade	Mark
	 * ----          -----      ------  ----
	 * 
	 * for each item specified... list of items will be full if marks or percentage are done 
	 * by pass/fail or highest/lowest, etc
	 * - list grade codes - including A, B, C etc if marks are pass/fail
	 * 
	 * 
	 * While we add the task headers, we need to build up the array that details the grades that are available
	 * for each task.
	 * 
	 * @param taskheaders
	 * @param description 
	 * @param subheaders 
	 */
	private void addTaskHeaders(Row taskheaders, Row description, Row subheaders)
	{
		int tasknumber=0;

		gradeWidth = new ArrayList<Integer>();
		availableMarks = new ArrayList<Double>();

		
		// write the task names across the top
		// and update the gradeCodes array
		for (TaskType taskt : assignment.getTasks().getTaskItem())
		{
			Utils.appendProgressMessage("Task Header (" + tasknumber + ") " +
					taskt.getName());
			double percentage=0;
			if (taskt.getPercentage()!=null)
			{
				percentage = taskt.getPercentage().doubleValue();
			}
			else
			{
				Utils.appendProgressMessage("\nWARNING: no assignment percentage for task " + taskt.getName());
			}
			
			// add title in next task-grades column on the right
			Cell cell = taskheaders.createCell(tasknumber*3);
			// The percentage is a double, so 10 shows as "(10.0%)". A missing percentage shows as
			// 0.0 after the warning.
			cell.setCellValue(
					taskt.getName() +
					" ("+percentage+"%)" 
					);
			if (tasknumber%2==0)
				 cell.setCellStyle(style.STYLE_FILL1_CENTER_BOLD);
			else cell.setCellStyle(style.STYLE_FILL2_CENTER_BOLD);

			CellRangeAddress t = new CellRangeAddress(taskHeaderRow,taskHeaderRow, (tasknumber*3),(tasknumber*3)+2);
			xssfSheet.addMergedRegion(t);
			
			description.setHeightInPoints(gradeDescriptionHeightInPoints);
			
			cell = description.createCell(tasknumber*3);
			cell.setCellValue(taskt.getDescription());
			
			t = new CellRangeAddress(taskDescriptionHeaderRow,taskDescriptionHeaderRow, (tasknumber*3),(tasknumber*3)+2);
			xssfSheet.addMergedRegion(t);
			if (tasknumber%2==0)
				 cell.setCellStyle(style.STYLE_FILL1_CENTER_VCENTER_WRAP);
			else cell.setCellStyle(style.STYLE_FILL2_CENTER_VCENTER_WRAP);
			
			// Starts at the task name length and grows to the longest grade code in addTaskGrade.
			gradeWidth.add(taskt.getName().length());
			
			// Starts at the maximum mark, or 0 without one. addTaskGrade raises it to the largest
			// absolute grade mark.
			if (taskt.getMarks().getMaximumMark()!=null)
			{
				availableMarks.add(taskt.getMarks().getMaximumMark().doubleValue());
			}
			else
			{
				availableMarks.add(0.0);
			}
			
			
			// then add "Grade" ; need to add in the double column contribution
			cell = subheaders.createCell(tasknumber*3);
			cell.setCellStyle(style.STYLE_B);
			cell.setCellValue(taskColumnHeaderGrade);

			// then add mark
			cell = subheaders.createCell((tasknumber*3)+1);
			cell.setCellStyle(style.STYLE_B);
			cell.setCellValue(taskColumnHeaderMark);

			// then add feedback
			cell = subheaders.createCell((tasknumber*3)+2);
			cell.setCellStyle(style.STYLE_BR);
			cell.setCellValue(taskColumnHeaderFeedback);
			
			tasknumber++;
		}
	}

	
	/**
	 * Adds in to the worksheet the grade, mark and feedback for this row.
	 * 
	 * @param row
	 * @param gradeItem
	 * @return true if any task had a grade at this position
	 */
	private boolean addTaskGrade(Row row, int gradeItem)
	{
		boolean result=false;
		int tasknumber=0;

		for (TaskType taskt : assignment.getTasks().getTaskItem())
		{
			TaskType.Marks marks = taskt.getMarks(); 
			// With no braces, this if governs only the nested gradeItem==0 check. The grade block
			// below runs for every task.
			if (taskt.getMarks().getMaximumMark()!=null)
			// if a maximum mark is set then show it on the first grade row
			if (gradeItem==0)
			{
				// IN MARKS
				short col = (short) ((tasknumber*3)+1);
				Cell cell = row.createCell(col);
				cell.setCellValue("(Max " + taskt.getMarks().getMaximumMark().doubleValue() + ")");
			}

			// A task with fewer grades is skipped at this index. The loop in createGradesSheet
			// continues while any task still has a grade.
			if (marks.getGradeItem().size()>gradeItem)
			{
				result=true;  // indicate that more grades are available
				GradeType grade = marks.getGradeItem().get(gradeItem);
						
				// add each grade and mark to separate columns so we can vlookup

				// add the GRADE
				short col = (short) (tasknumber*3);
				Cell cell = row.createCell(col);
				cell.setCellValue(grade.getGrade());
				cell.setCellStyle(style.STYLE_L_VCENTER);
				xssfSheet.autoSizeColumn(col);
				if (gradeWidth.get(tasknumber) < grade.getGrade().length())
					gradeWidth.set(tasknumber, grade.getGrade().length());
				
				// add the MARK the same
				col++;
				cell = row.createCell(col);
				cell.setCellValue(grade.getMark().doubleValue());
				cell.setCellStyle(style.STYLE_VCENTER);
				xssfSheet.autoSizeColumn(col);
				// Uses the absolute value, so a penalty of -5 counts as 5 against a best mark of
				// 3.
				if (availableMarks.get(tasknumber)<grade.getMark().abs().doubleValue())
					availableMarks.set(tasknumber, grade.getMark().abs().doubleValue() );

				// add the FEEDBACK the same
				col++;
				cell = row.createCell(col);
				cell.setCellStyle(style.STYLE_R_WRAP);
				cell.setCellValue(grade.getFeedback());
				xssfSheet.setColumnWidth((tasknumber*3)+2, 256*gradesSheetfeedbackColumnWidth);
				// This value sets the student row height on the feedback sheet.
				if (grade.getFeedback().length()>maxFeedbackWidth)
					maxFeedbackWidth = grade.getFeedback().length();
			}
			
			
			tasknumber++;
		}
		
		return(result);
	}

	
	/**
	 * For each task within an assignment, we create named ranges for references that will be used to create formulae in other sheets.
	 * &lt;assignmentName&gt;_&lt;taskName&gt; 
	 * &lt;assignmentName&gt;_&lt;taskName&gt;&lt;grade region suffix&gt; 
	 * 
	 * @param startrow first row holding grades
	 */
	private void createGradeRegionLabels(int startrow)
	{
		// create a named region for the grades on this task
		// size of region is dependent on number of grades provided.

		// for each task across the list of tasks
		// for each grade from the start row down the number of grades specified
		int tasknumber=0;

		for (TaskType taskt : assignment.getTasks().getTaskItem())
		{
			TaskType.Marks marks = taskt.getMarks(); 
			
			// With five grades this is 4, so the region runs from startrow to startrow+4. A task
			// with no grades gets an end row one above the start.
			int gradecount = marks.getGradeItem().size()-1;  // gradecount is now set up as the number starting from 0
			
				// the range refers to the realm of cells
				// the entire set of grades, marks and feedback
				Name region = workBook.createName();
				// This covers the grade, mark and feedback columns. The feedback sheet builds the
				// same name for tasks without a maximum mark, so both places must join the
				// assignment and task names the same way.
				region.setNameName(
						Utils.createXSSFName(assignmentName + "_" + taskt.getName())
								);
				String formula = 
						Utils.protect(sheetName) + "!"  
								+ "$" + Utils.findColumn(tasknumber*3) + 
									new StringBuilder("$"+Utils.findRow(startrow)).toString() 
								+ ":" + 
								"$" + Utils.findColumn((tasknumber*3)+2) + 
								new StringBuilder("$"+Utils.findRow(startrow+gradecount)).toString();
				
				region.setRefersToFormula(formula);

				
				
				// region again but only for the grades
				// note the repetition of the column label -- because it is the Grade column we want
				region = workBook.createName();
				region.setNameName(
						Utils.createXSSFName(assignmentName + "_" + taskt.getName() +
								style.gradeRegionLabelSuffix)
								);
				formula = 
						Utils.protect(sheetName) + "!"  
						+ "$" + Utils.findColumn(tasknumber*3) + 
						new StringBuilder("$"+Utils.findRow(startrow)).toString() 
						+ ":" + 
						"$" + Utils.findColumn(tasknumber*3) + 
						new StringBuilder("$"+Utils.findRow(startrow+gradecount)).toString();
				
				region.setRefersToFormula(formula);
			
			tasknumber++;
		}
	}
	
	
	/**
	 * Sets magnification of this sheet
	 * @param magnification
	 */
	public void setMagnification(int magnification)
	{
		xssfSheet.setZoom(magnification);		
	}
	
	
}
