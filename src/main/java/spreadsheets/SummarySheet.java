package spreadsheets;

import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Name;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.apache.poi.ss.util.CellUtil;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import uk.ac.vellemex.users.nns.marking.AssignmentType;
import uk.ac.vellemex.users.nns.marking.ConfigurationType;
import uk.ac.vellemex.users.nns.marking.OverviewType;
import uk.ac.vellemex.users.nns.marking.StudentType;
import uk.ac.vellemex.users.nns.marking.TaskType;

/**
 * Sheet collating overview information for different students across all the different
 * assessments.
 */
public class SummarySheet {

	public final String FAILMARK = "40";
	
	public boolean HIGHLIGHTROWS = false;
	public boolean HIGHLIGHTCOLUMNS = true; 

	/// SHEET ///
	
	/** Name of the summary sheet */
	public final static String sheetName = "Summary";

	/**
	 * Stays null until createSummarySheet runs, and every other method that touches the sheet
	 * depends on it.
	 */
	private XSSFSheet xssfSheet = null;

	/// COLUMNS ///
	
	public final static short iDColumn = 0;
	
	/**
	 * Name is column 1 and email is column 2. This leaves results starting at column 3.
	 */
	private short nameColumn = iDColumn + 1;
	
	private short emailColumn = (short) (nameColumn + 1);
	
	/** Start of pre-defined columns/results sections */
	public final static short firstResultColumn = iDColumn + 3;
	
	/* Most recently used column. */
	private short lastUsedColumn = emailColumn;

	/// ROWS ///

	/** Top irregularly-purposed row */
	public final static short moduleTitlesRow = 0;
	
	/**
	 * Holds the module code and name under the titles row. Students start two rows below it.
	 */
	private short moduleDetailsRow = moduleTitlesRow + 1;

	/** Row of first student record */
	public final static short firstStudentRow = moduleTitlesRow + 3;

	
	 /// CELL STYLES & FORMATS ///
	
	private CellStyles style;
	
	protected int studentIDColumnWidth = 15;
	
	protected int studentNameColumnWidth;
	
	protected int studentEmailColumnWidth;
	
	/// MISC ///
	
	/** The workbook that the summary sheet will be added to */
	private XSSFWorkbook workBook;
	
	/** Module details shown at the top of the sheet */
	private OverviewType overview;
	
	/** How many students are included in this sheet (must be fixed) */
	private int numberOfStudents;
	
	private short totalsColumn;
	
	private short returnColumn;
	
	private short failCodeColumn;
	
	/**
	 *  Create object that utilises given workbook to generate sheet of summary results over
	 *  all the assessments.
	 *  
	 *  @param workBook        the main workbook that has been set up
	 *  @param overview        contains the module code and name
	 */
	public SummarySheet(XSSFWorkbook workBook,
	                    CellStyles style,
			            OverviewType overview,
			            ConfigurationType configs) {
		this.style = style;
		this.workBook = workBook;
		this.overview = overview;
		/* This option allows the initially set column width for student IDs can be
		 * set in the configuration file, rather than left at the default.
		 */
		if(configs.getStudentIdDefaultWidth() != null)
			this.studentIDColumnWidth = configs.getStudentIdDefaultWidth().intValue();
	}
	
	/**
	 * Convenience function to obtain the next column in which a new assessment can be
	 * added.
	 * 
	 * @return next column in which an assessment can be included
	 */
	public short obtainNextEmptyColumn() {
		// Pre-increments, so the first call returns 3 (email column 2 plus one), which equals
		// firstResultColumn. Every add method takes one column this way, so the order of the calls
		// fixes the left-to-right layout.
		lastUsedColumn += 1;
		return lastUsedColumn;
	}
	
	public XSSFSheet getWorksheet() {
		return xssfSheet;
	}
	
	public int getNumberOfStudents() {
		return numberOfStudents;
	}
	
	public void setMagnification(int magnification) {
		// The value is a zoom percentage, where 100 is normal size.
		xssfSheet.setZoom(magnification);
	}
	
	/**
	 * Set the summary information up as a labeled named range so it can then be referenced
	 * by forms or lookup tables.
	 */
	public void createlabeledRegion() {
		// The name is built by wrapping labelSummaryMatrix in labelPickingForm on both sides.
		Name region = workBook.createName();
		region.setNameName(Utils.createXSSFName(style.labelPickingForm + style.labelSummaryMatrix +
                style.labelPickingForm)); 
		
		// The range spans from the ID column to lastUsedColumn, so call this only after every
		// column has been added, or later columns fall outside it. With zero students the end row
		// comes before the start row.
		String formula = Utils.protect(sheetName) + "!" + "$" + Utils.findColumn(iDColumn) +
				"$" + Utils.findRow(firstStudentRow) + ":" +
				"$" + Utils.findColumn(lastUsedColumn) + "$" + Utils.findRow(firstStudentRow + numberOfStudents - 1);
		region.setRefersToFormula(formula);
	}
	
	/**
	 * Populate sheet with the module details and a row for each student.
	 * <p>
	 * This includes:
	 * <ol>
	 *   <li>module code and name</li>
	 *   <li>student ID, name and email</li>
	 * </ol>
	 * 
	 * @param students list of student objects from the parsed schema file
	 * @param studentsSheet the sheet that summarises each student's results; its results
	 *        matrix provides the student names and emails.
	 */
	public void createSummarySheet(List<StudentType> students,
			                       StudentsSheet studentsSheet) {
		
		/// ADD SHEET ///
		xssfSheet = workBook.createSheet(sheetName);
		
		// Set here and again after the rows are filled.
		xssfSheet.setColumnWidth(nameColumn, studentsSheet.studentNameColumnWidth);
		xssfSheet.setColumnWidth(iDColumn, studentsSheet.studentIDColumnWidth * 256);
		
		// Top-left of module code and name section
		Row titlerow =  xssfSheet.createRow(moduleTitlesRow);
		Cell titlecell = titlerow.createCell(iDColumn);
		titlecell.setCellValue("Module code");
		titlecell.setCellStyle(style.STYLE_BOLD_2DP);
		
		titlecell = titlerow.createCell(nameColumn);
		titlecell.setCellValue("Module name");
		titlecell.setCellStyle(style.STYLE_BOLD_2DP);
		
		Row detailsrow =  xssfSheet.createRow(moduleDetailsRow);
		Cell detailscell = detailsrow.createCell(iDColumn);
		detailscell.setCellStyle(style.STYLE_VCENTER_LARGE);
		detailscell.setCellValue(overview.getModuleCode());
		
		detailscell = detailsrow.createCell(nameColumn);
		detailscell.setCellStyle(style.STYLE_BOLD_2DP);
		detailscell.setCellValue(overview.getModuleName());
		
		

		/* [NB Row and cell indices are zero-indexed] */
		numberOfStudents = 0;
		for(StudentType student : students) {
			try {
				Row row = xssfSheet.createRow(firstStudentRow + numberOfStudents);
				Cell cell = row.createCell(iDColumn);
				// Written as a string-literal formula so the ID is always text, even when it is
				// all digits, and VLOOKUP compares it as text.
				cell.setCellFormula("\"" + student.getId() + "\"");
				
				StringBuffer formula;
				cell = row.createCell(nameColumn);
				formula = new StringBuffer("VLOOKUP(");
				formula.append("$" + Utils.findColumn(iDColumn) +
						Utils.findRow(firstStudentRow + numberOfStudents));
				formula.append(", " + Utils.createXSSFName(style.labelPickingForm + style.labelResultsMatrix + style.labelPickingForm) + ",");
				// The students sheet's name column, passed through findRow, supplies VLOOKUP's
				// column index within the results matrix.
				formula.append(
						Utils.findRow(studentsSheet.nameColumn) + ",");
				formula.append("FALSE)");
				cell.setCellFormula(formula.toString());
				
				cell = row.createCell(emailColumn);
				formula = new StringBuffer("VLOOKUP(");
				formula.append("$" + Utils.findColumn(iDColumn) +
						Utils.findRow(firstStudentRow + numberOfStudents));
				formula.append(", " + Utils.createXSSFName(style.labelPickingForm + style.labelResultsMatrix + style.labelPickingForm) + ",");
				formula.append(
						Utils.findRow(studentsSheet.emailColumn) + ",");
				formula.append("FALSE)");
				cell.setCellFormula(formula.toString());
				
				// Counted only after all three cells are written. A student that throws leaves no
				// gap, because the next student recreates the same row index and overwrites it.
				numberOfStudents++;
			} catch (Exception e) {
				Utils.appendProgressMessage("Warning: entry in student data is suspect or " +
						                                 "incompatible type: " + e.getMessage());
			}
		}
		
		/* At this point we know all the students that are due to do this assessment which
		 * in turn allows us to do extra formatting.
		 */

		xssfSheet.setColumnWidth(iDColumn, studentIDColumnWidth * 256);
		// The name and email widths are passed without * 256, so they are used as already in
		// 1/256-character units.
		xssfSheet.setColumnWidth(nameColumn, studentsSheet.studentNameColumnWidth);
		xssfSheet.setColumnWidth(emailColumn, studentsSheet.studentEmailColumnWidth);		
	}
	
	/**
	 * Add column summarising the main results for each student from the given assessment.
	 * 
	 * @param marksSheet contains the main assessment results in a tabular format 
	 */
	public void addAssignmentResultsColumn(MarksSheet marksSheet,
			                              PickingSheet pickingSheet,
                                          StudentsSheet studentsSheet, 
			                              AssignmentType assignment) {

		Row titlerow = CellUtil.getRow(moduleTitlesRow, xssfSheet);
		Row percentagerow = CellUtil.getRow(moduleDetailsRow, xssfSheet);
		
		// A case-insensitive substring check, so any assessment name containing "exam" gets one
		// column per task ahead of its overall column.
		if(marksSheet.getAssignmentName().toLowerCase().contains("exam"))  {
			int tasknumber = 0;
			for(TaskType task : assignment.getTasks().getTaskItem()) {
				int column = obtainNextEmptyColumn();
				// Column widths are given in 1/256 of a character, hence the factor of 256.
				xssfSheet.setColumnWidth(column, 256 * marksSheet.marksSheetColumnWidth);
				
				Cell cell = titlerow.createCell(column + tasknumber);
				cell.setCellValue(task.getName());
				cell.setCellStyle(style.STYLE_CENTER_VERTICAL);
				

				for(int i = 0; i< numberOfStudents;i++) {
				
					/* Add each student's mark for this task */
					Row row = CellUtil.getRow(firstStudentRow + i, xssfSheet);
					cell = row.createCell(column);
					
					String markscolumn;
					String mark;
					// Chooses where marks come from. One source is the picking matrix, with the
					// MATCH position offset by firstTaskColumn. The other is the marks sheet,
					// matched by header.
					if(style.summarySheetQuestionMarks) {
						 markscolumn = "MATCH(\"" + task.getName() + "\"" + "," +
		                         Utils.createXSSFName(pickingSheet.getAssignmentName() + "_" + style.labelPickingMatrixTasks) + ",0)"
                              + "+" + (pickingSheet.firstTaskColumn);
						
						 mark = "VLOOKUP($" + (Utils.findColumn(iDColumn)) +  (Utils.findRow(firstStudentRow + i)) + ","
		                         + Utils.createXSSFName(pickingSheet.getAssignmentName() + "_" + style.labelPickingMatrix)
		                         + "," + markscolumn + "," + "0)";
					} else {
						 // The header search covers only A1:BZ1, so a task header beyond column BZ
						 // gives #N/A. The 0 asks MATCH for an exact match.
						 markscolumn = "MATCH(\"" + task.getName() + "\"" + "," +
								marksSheet.getSheetName() +"!$A$1:$BZ$1"+ ",0)";
							
						 mark = "VLOOKUP($" + (Utils.findColumn(iDColumn)) +  (Utils.findRow(firstStudentRow + i)) + ","
			                         + Utils.createXSSFName(marksSheet.getAssignmentName() + style.labelMarksMatrix) + ","
			                         + markscolumn + "," + "0)";
					}
	
					String roundedmark = "ROUND(" + mark + ","+ Utils.nDecimalPlaces + ")";
					

					// Blank sources become "", and text such as non-numeric codes passes through
					// unchanged. Only numbers reach ROUND, which would give #VALUE! on text.
					roundedmark = "IF(ISBLANK(" + mark + "), \"\"," + "IF(" + "ISTEXT("  + mark + ")" 
							+ "," + mark + ",(" 
                              + roundedmark + ")" + ")" + ")";
					
					cell.setCellFormula(roundedmark.toString());
				}
				/* Block editing of formulaic column */
				CellRangeAddressList addressList = new CellRangeAddressList(firstStudentRow, firstStudentRow + numberOfStudents - 1, column, column);
				Utils.dontMessTheFormulaMessage(xssfSheet, addressList,
						"Change individual marks on 'Picking' sheet");
				
				// Stats begin one row below the last student, which leaves a blank separator row.
				addStats(firstStudentRow+numberOfStudents+1,column,-1);
			}	
		}

		/* Add the results for the whole assessment as a whole
		 * ----------------
		 */
		int column = obtainNextEmptyColumn();
		xssfSheet.setColumnWidth(column, 256 * marksSheet.marksSheetColumnWidth);
		
		/* Create a column title */
		Cell titlecell = titlerow.createCell(column);
		titlecell.setCellValue(marksSheet.getAssignmentName());
		titlecell.setCellStyle(style.STYLE_CENTER_VERTICAL);
		
		/* Add module contribution */
		Cell percentagecell = percentagerow.createCell(column);
		// The contribution is a formula referring to the marks sheet, so it follows changes made
		// there.
		percentagecell.setCellFormula(marksSheet.getModuleContributionColumnRef());
		percentagecell.setCellStyle(style.STYLE_CENTER_PERCENT);
		
		for(int i = 0; i< numberOfStudents;i++) {
		
			/* Add each student's module contribution from the assessment */
			Row row = CellUtil.getRow(firstStudentRow + i, xssfSheet);
			Cell cell = row.createCell(column);
				
			// Looks up the module-contribution header on the marks sheet, again limited to A1:BZ1.
			String markscolumn = "MATCH(\"" + style.headerModuleContribution + "\"" + "," +
					marksSheet.getSheetName() +"!$A$1:$BZ$1"+ ",0)";
			String mark = "VLOOKUP($" + (Utils.findColumn(iDColumn)) +  (Utils.findRow(firstStudentRow + i)) + ","
                            + Utils.createXSSFName(marksSheet.getAssignmentName() + style.labelMarksMatrix) + ","
                            + markscolumn + "," + "0)";
				
			
			String roundedmark = "ROUND(" + mark + ","+ Utils.nDecimalPlaces + ")";
				
			// The whole-assessment column has only the text guard, so any non-text result is
			// rounded.
			roundedmark = "IF(ISTEXT(" + mark + ")" 
							+ "," + mark + ",(" 
	                        + roundedmark + ")" + ")";
				
			cell.setCellFormula(roundedmark.toString());
			
			cell.setCellStyle(style.STYLE_FILL3_2DP);
		}
		
		/* Block editing of formulaic columns */
		CellRangeAddressList addressList = new CellRangeAddressList(firstStudentRow, firstStudentRow + numberOfStudents - 1, column, column);
	    Utils.dontMessTheFormulaMessage(xssfSheet, addressList,
			"Change assessment results on 'Marks' sheet. \nChange individual marks on 'Picking' sheet.\nChange module results on 'Results' sheet.");
	    
	    addStats(firstStudentRow+numberOfStudents+1,column,-1);

	}
	
	/**
	 * Writes n, min, max, average and population standard deviation in rows atRow to atRow+4. A
	 * fail % row at atRow+5 is added only when passmark > 0, so pass -1 to omit it. The row order
	 * must match addStatsTitles.
	 */
	private void addStats(int atRow, int forColumn, double passmark) {
		Row row = CellUtil.getRow(atRow, xssfSheet);
		Cell cell = row.createCell(forColumn);
		cell.setCellStyle(style.STYLE_ITALIC);
		cell.setCellFormula("COUNT(" +
	       (Utils.findColumn(forColumn)) +  Utils.findRow(firstStudentRow) + ":" + 
	       (Utils.findColumn(forColumn)) +  Utils.findRow(firstStudentRow + numberOfStudents - 1) + ")");
		
		row = CellUtil.getRow(atRow +1, xssfSheet);
		cell = row.createCell(forColumn);
		cell.setCellStyle(style.STYLE_ITALIC);
		cell.setCellFormula("MIN(" +
				(Utils.findColumn(forColumn)) +  Utils.findRow(firstStudentRow) + ":" + 
			    (Utils.findColumn(forColumn)) +  Utils.findRow(firstStudentRow + numberOfStudents - 1) + ")");
		
		row = CellUtil.getRow(atRow + 2, xssfSheet);
		cell = row.createCell(forColumn);
		cell.setCellStyle(style.STYLE_ITALIC);
		cell.setCellFormula("MAX(" +
				(Utils.findColumn(forColumn)) +  Utils.findRow(firstStudentRow) + ":" + 
			    (Utils.findColumn(forColumn)) +  Utils.findRow(firstStudentRow + numberOfStudents - 1) + ")");
		
		row = CellUtil.getRow(atRow + 3, xssfSheet);
		cell = row.createCell(forColumn);
		cell.setCellStyle(style.STYLE_2DP_ITALIC);
		cell.setCellFormula("AVERAGE(" +
				(Utils.findColumn(forColumn)) +  Utils.findRow(firstStudentRow) + ":" + 
			    (Utils.findColumn(forColumn)) +  Utils.findRow(firstStudentRow + numberOfStudents - 1) + ")");
		
		row = CellUtil.getRow(atRow + 4, xssfSheet);
		cell = row.createCell(forColumn);
		cell.setCellStyle(style.STYLE_2DP_ITALIC);
		cell.setCellFormula("STDEVP(" +
				(Utils.findColumn(forColumn)) +  Utils.findRow(firstStudentRow) + ":" + 
			    (Utils.findColumn(forColumn)) +  Utils.findRow(firstStudentRow + numberOfStudents - 1) + ")");

		if (passmark > 0) {
			row = CellUtil.getRow(atRow + 5, xssfSheet);
			cell = row.createCell(forColumn);
			cell.setCellStyle(style.STYLE_2DP_ITALIC);
			// Fail % is the count below the pass mark divided by the n cell at atRow, times 100.
			// For example, 3 of 60 below 40 gives 5. When n is 0 the division gives #DIV/0!.
			cell.setCellFormula("COUNTIF(" +
					(Utils.findColumn(forColumn)) + Utils.findRow(firstStudentRow) + ":" + 
					(Utils.findColumn(forColumn)) + Utils.findRow(firstStudentRow + numberOfStudents - 1) + 
					"," + "\"<" + passmark + "\")" + "/" +
					(Utils.findColumn(forColumn)) + Utils.findRow(atRow) + "*100");
		}

	}
	
	/**
	 * Labels only. Their order must stay in step with the rows written by addStats.
	 */
	private void addStatsTitles(int atRow, int forColumn) {
		
		Row row = CellUtil.getRow(atRow, xssfSheet);
		Cell cell = row.createCell(forColumn);
		cell.setCellStyle(style.STYLE_ITALIC);
		cell.setCellValue("n");
		
		row = CellUtil.getRow(atRow +1, xssfSheet);
		cell = row.createCell(forColumn);
		cell.setCellStyle(style.STYLE_ITALIC);
		cell.setCellValue("min");
		
		row = CellUtil.getRow(atRow + 2, xssfSheet);
		cell = row.createCell(forColumn);
		cell.setCellStyle(style.STYLE_ITALIC);
		cell.setCellValue("max");
		
		row = CellUtil.getRow(atRow + 3, xssfSheet);
		cell = row.createCell(forColumn);
		cell.setCellStyle(style.STYLE_ITALIC);
		cell.setCellValue("ave");
		
		
		row = CellUtil.getRow(atRow + 4, xssfSheet);
		cell = row.createCell(forColumn);
		cell.setCellStyle(style.STYLE_ITALIC);
		cell.setCellValue("std dev");
		
		row = CellUtil.getRow(atRow + 5, xssfSheet);
		cell = row.createCell(forColumn);
		cell.setCellStyle(style.STYLE_ITALIC);
		cell.setCellValue("fail %");
	}
	
	/**
	 * Add the total marks for the assessment (ideally this column should be added last as
	 * marksheets are incorporated).
	 * <p>
	 * This also has an extra set of statistics for the column.
	 * 
	 * @param studentsSheet reference info used to find which column in the students sheet
	 *        has the totals column
	 * @param width of the new column
	 * @param passmark threshold for pass (as on picking sheet)
	 */
	public void addTotalsColumn(StudentsSheet studentsSheet, int width, double passmark) {

		totalsColumn = obtainNextEmptyColumn();
		xssfSheet.setColumnWidth(totalsColumn, 256*width);	

		Row titlerow = CellUtil.getRow(moduleTitlesRow, xssfSheet);
		Cell titlecell = titlerow.createCell(totalsColumn);
		titlecell.setCellValue(style.headerTotal);
		titlecell.setCellStyle(style.STYLE_WRAP_BOTTOM);
	
		
		for(int i = 0; i < numberOfStudents; i++) {
			Row row = CellUtil.getRow(firstStudentRow + i, xssfSheet);
			Cell cell = row.createCell(totalsColumn);

			// Finds the total column by matching headerTotal in row 1 of the students sheet,
			// within A1:BZ1.
			String column = "MATCH(\"" + style.headerTotal + "\"" + "," +
					studentsSheet.getSheetName() +"!$A$1:$BZ$1"+ ",0)";
			String mark = "VLOOKUP($" + (Utils.findColumn(iDColumn)) +  (Utils.findRow(firstStudentRow + i)) + ","
                            + Utils.createXSSFName(style.labelPickingForm + style.labelResultsMatrix + style.labelPickingForm)
                            + "," + column + "," + "0)";

			cell.setCellFormula(mark.toString());
		}
		
		addStats(firstStudentRow+numberOfStudents+1,totalsColumn, passmark);

	}
	
	/**
	 * Add an empty column for ad hoc assessments
	 * 
	 * @param width of the new column
	 */
	public void addEmptyColumn(StudentsSheet studentsSheet, int width) {

		short column = obtainNextEmptyColumn();
		xssfSheet.setColumnWidth(column, 256*width);	

		Row titlerow = CellUtil.getRow(moduleTitlesRow, xssfSheet);
		Cell titlecell = titlerow.createCell(column);
		titlecell.setCellValue("Extras");
		titlecell.setCellStyle(style.STYLE_CENTER_VERTICAL);

		// The note covers one row beyond the last student.
		CellRangeAddressList addressList = new CellRangeAddressList(firstStudentRow, firstStudentRow+numberOfStudents, column, column);
	    Utils.noteMessage(xssfSheet, addressList,
			"This column or " +
			"copies of it can be used for extra assessments.The 'raw mark' " +
			"formula will need to be adjusted accordingly.");
	    addStats(firstStudentRow+numberOfStudents+1,column, -1);	
	}

	
	/**
	 * Add rounded mark column, where marks are returned to students.
	 */
	public void addReturnResultsColumn(int width, double passmark) {

		returnColumn = obtainNextEmptyColumn();
		xssfSheet.setColumnWidth(returnColumn, 256*width);	

		Row titlerow = CellUtil.getRow(moduleTitlesRow, xssfSheet);
		Cell titlecell = titlerow.createCell(returnColumn);
		titlecell.setCellValue(style.headerReturn);
		titlecell.setCellStyle(style.STYLE_WRAP_BOTTOM_BOLD);
	
		
		for(int i = 0; i < numberOfStudents; i++) {
			Row row = CellUtil.getRow(firstStudentRow + i, xssfSheet);
			Cell cell = row.createCell(returnColumn);

			// Reads totalsColumn, which stays 0 (the ID column) until addTotalsColumn has run, so
			// that method must be called first.
			String mark = "ROUND(" +
					(Utils.findColumn(totalsColumn)) + Utils.findRow(firstStudentRow + i) +
					",0" + ")";
			cell.setCellFormula(mark.toString());
			cell.setCellStyle(style.RETURNED_MARK);
		}
		
		addStats(firstStudentRow+numberOfStudents+1,returnColumn, passmark);

	}
	
	/**
	 * Allow the flagging of failure reasons
	 * 
	 * @param studentsSheet reference info used to find which column in the students sheet
	 *        has the fail codes
	 * @param width of the new column
	 */
	public void addFailCodeColumn(StudentsSheet studentsSheet, int width) {

		failCodeColumn = obtainNextEmptyColumn();
		xssfSheet.setColumnWidth(failCodeColumn, 256*width);	

		Row titlerow = CellUtil.getRow(moduleTitlesRow, xssfSheet);
		Cell titlecell = titlerow.createCell(failCodeColumn);
		titlecell.setCellValue(style.headerFailcode);
		titlecell.setCellStyle(style.STYLE_SMALL);
	
		
		for(int i = 0; i < numberOfStudents; i++) {
			Row row = CellUtil.getRow(firstStudentRow + i, xssfSheet);
			Cell cell = row.createCell(failCodeColumn);

			// Finds the fail code column by matching headerFailcode in row 1 of the students
			// sheet, within A1:BZ1.
			String column = "MATCH(\"" + style.headerFailcode + "\"" + "," +
					studentsSheet.getSheetName() +"!$A$1:$BZ$1"+ ",0)";
			String mark = "VLOOKUP($" + (Utils.findColumn(iDColumn)) +  (Utils.findRow(firstStudentRow + i)) + ","
                            + Utils.createXSSFName(style.labelPickingForm + style.labelResultsMatrix + style.labelPickingForm)
                            + "," + column + "," + "0)";

			cell.setCellFormula(mark.toString());
			cell.setCellStyle(style.STYLE_SMALL);
		}
		
		// Only titles are written here; this column gets no statistics formulas.
		addStatsTitles(firstStudentRow+numberOfStudents+1,failCodeColumn);
	}
	
	/**
	 * Allow the flagging of failure reasons
	 * 
	 * @param passmark threshold for pass (as on picking sheet)
	 * @param width of the new column
	 */
	public void addFailCodeColumn(double passmark, int width) {

		// This overload computes codes from the returned mark instead of copying them from the
		// students sheet. Both overloads write to failCodeColumn.
		failCodeColumn = obtainNextEmptyColumn();
		xssfSheet.setColumnWidth(failCodeColumn, 256*width);	

		Row titlerow = CellUtil.getRow(moduleTitlesRow, xssfSheet);
		Cell titlecell = titlerow.createCell(failCodeColumn);
		titlecell.setCellValue(style.headerFailcode);
		titlecell.setCellStyle(style.STYLE_SMALL);
	
		
		for(int inputrow = firstStudentRow; inputrow < firstStudentRow+numberOfStudents; inputrow++) {
			Row row =  CellUtil.getRow(inputrow, xssfSheet);
			Cell cell = row.createCell(failCodeColumn);

			// Reads returnColumn, so addReturnResultsColumn must run first. The test is strictly
			// below the pass mark: with passmark 40.0, a returned 39 gives "code" and 40 gives "".
			String mark = 
				"IF(" + Utils.findColumn(returnColumn) + Utils.findRow(inputrow) + "<" + 
				passmark + ",\"code\",\"\")";

			cell.setCellFormula(mark.toString());
			cell.setCellStyle(style.STYLE_SMALL);
		}
		
		addStatsTitles(firstStudentRow+numberOfStudents+1,failCodeColumn);
	}
	
}
