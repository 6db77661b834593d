/*
 * Builds the Results worksheet of an XSSF workbook: one row per student with ID, name and email,
 * then result columns appended to the right as spreadsheet formulas. One of the two
 * createStudentSheet methods must run first, because it creates xssfSheet and sets
 * numberOfStudents, which every later method uses to bound its loops and ranges. Columns are
 * handed out by a shared counter in obtainNextEmptyColumn, so totals, returned mark and fail code
 * land after the assignment columns in the order they are added. Named ranges made here let
 * formulas in other sheets look students up by ID, and the copy methods repeat the student list
 * onto those sheets.
 */
package spreadsheets;

import java.util.Iterator;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.Name;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.apache.poi.ss.util.CellUtil;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import uk.ac.vellemex.users.nns.marking.ConfigurationType;
import uk.ac.vellemex.users.nns.marking.OverviewType;
import uk.ac.vellemex.users.nns.marking.StudentType;

// class to generate the 'Results' worksheet
// It has dependencies from/into most of the other sheets' data.
public class StudentsSheet {
	/**
	 * Width of the ID column in characters; a configured default replaces it in the constructor,
	 * and it is multiplied by 256 because POI column widths are in 1/256ths of a character.
	 */
	protected int studentIDColumnWidth = 15;
	/**
	 * Filled only after createStudentSheet auto-sizes the name column, and holds POI width units,
	 * not characters.
	 */
	protected int studentNameColumnWidth;
	protected int studentEmailColumnWidth;

	/**
	 * Public and mutable. When set, every other student row, counted from firstStudentRow, gets a
	 * fill style in all the columns this class writes.
	 */
	public boolean HIGHLIGHTROWS = false;
	public boolean HIGHLIGHTCOLUMNS = true;

	private final String sheetName = "Results";

	/**
	 * Fixed layout: ID, name and email take columns 0 to 2, so results start at column 3.
	 */
	protected short iDColumn = 0;
	protected short nameColumn = 1;
	protected short emailColumn = 2;
	private short firstResultColumn = 3;
	/**
	 * Starts one column before firstResultColumn, so the first obtainNextEmptyColumn call returns
	 * 3, the first result column.
	 */
	private short lastUsedColumn = (short) (firstResultColumn - 1);
	/**
	 * Row 0 holds column headings, row 1 module details or assignment percentages, row 2 stays
	 * blank, and students start at row 3.
	 */
	private short moduleTitlesRow = 0;
	private short moduleDetailsRow = 1;
	protected short firstStudentRow = 3;

	private CellStyles style;
	private XSSFWorkbook workBook;
	private XSSFSheet xssfSheet = null;

	private OverviewType overview;

	/**
	 * Count of student rows actually written; it is the row span for every formula range, stats
	 * block and named range built later.
	 */
	private int numberOfStudents;
	
	// obtain the next empty column for adding more results
	public short obtainNextEmptyColumn() {
		// Pre-increment both reserves and returns the column, so two calls give 3 and then 4.
		// Columns given directly to addAssignmentResultsColumn do not move this counter.
		lastUsedColumn++;
		return lastUsedColumn;
	}

	public short getFailCodeColumn() {
		// Returns 0 until addFailCodeColumn has run.
		return failCodeColumn;
	}

	public XSSFSheet getWorksheet() {
		return xssfSheet;
	}

	public int getNumberOfStudents() {
		return numberOfStudents;
	}

	// amend zoom
	public void setMagnification (int magnification) {
		this.xssfSheet.setZoom(magnification);
	}

	public String getSheetName() {
		// Passed through Utils.protect, as the formula references built in this class are, so the
		// result fits in sheet-qualified formulas.
		return Utils.protect(sheetName);
	}

	// wrap text as a formula string literal, doubling any embedded quotes
	private static String quoteFormulaText(String text) {
		// Example: the text ab"c becomes "ab""c" with its outer quotes, which a cell formula reads
		// back as the string ab"c.
		return "\"" + text.replace("\"", "\"\"") + "\"";
	}

	/**
	 * Only stores references. The worksheet does not exist until a createStudentSheet method runs.
	 */
	public StudentsSheet (XSSFWorkbook workBook, CellStyles style, OverviewType overview, ConfigurationType configs) {
		this.style = style;
		this.workBook = workBook;
		this.overview = overview;

		// default column width from default configuration file
		if (configs.getStudentIdDefaultWidth() != null)
			this.studentIDColumnWidth = configs.getStudentIdDefaultWidth().intValue();
	}
		
	// create the first lines of the sheet and returns the number of students
	public int createStudentSheet(List<StudentType> students)
 	{
 		// components data elements [row [columns]]
		// 0 [ modulecode moduleName ]
		// 1 [ 1325 Android Programming ... ]
		// 2 [ ]
		// 3 [ "122321" JoeBloggs etc ]
		//
		// So student rows start on firstStudentrow

		// alloc our worksheet
		xssfSheet = workBook.createSheet (sheetName);
	
		// appends:
		// 		0 0 columnheader row moduletitles
		// 		0 1
		// 		1 0 columnheader row modulecode (& details)
		// 		1 1
		Row titlerow = xssfSheet.createRow(moduleTitlesRow);
		// The two heading cells sit above the two detail cells created next, giving the module
		// code and name a label each.
		Cell titlecell = titlerow.createCell(iDColumn);
		titlecell.setCellValue("Module code");
		titlecell = titlerow.createCell(nameColumn);
		titlecell.setCellValue("Module name");

		Row detailsrow = xssfSheet.createRow(moduleDetailsRow);
		Cell detailscell = detailsrow.createCell(iDColumn);
		detailscell.setCellStyle(this.style.STYLE_VCENTER_LARGE);
		detailscell.setCellValue(overview.getModuleCode());
		detailscell = detailsrow.createCell(nameColumn);
		detailscell.setCellValue(overview.getModuleName());

		// Reset so that rows are placed and counted from zero on each build.
		this.numberOfStudents = 0;

		// add the row headers and IDs for all the students
		for (StudentType student : students) {
			try {
				// Rows are placed by the count of students written so far, not by list position,
				// so an entry that throws leaves its row index for the next student to reuse.
				Row row = xssfSheet.createRow(this.numberOfStudents+this.firstStudentRow);
				// student id column
				Cell cell = row.createCell(this.iDColumn);
				// Explicitly treat the student ID as a string so that the spreadsheet software
				// will automatically correct for zero prefixed numbers etc.
				cell.setCellFormula(quoteFormulaText(String.valueOf(student.getId())));
				// Parity is taken relative to firstStudentRow, so the first, third and fifth
				// students get the fill.
				if (this.HIGHLIGHTROWS && (row.getRowNum() - this.firstStudentRow)%2==0)
					cell.setCellStyle(style.STYLE_FILL3);
				// Student name column
				cell = row.createCell(this.nameColumn);
				cell.setCellValue(student.getName());
				if (this.HIGHLIGHTROWS && (row.getRowNum()-this.firstStudentRow)%2==0)
					cell.setCellStyle(style.STYLE_FILL3);
				// Student email column
				cell = row.createCell(this.emailColumn);
				cell.setCellValue(student.getEmail());
				if (this.HIGHLIGHTROWS && (row.getRowNum()-this.firstStudentRow)%2==0)
					cell.setCellStyle(style.STYLE_FILL3);
				// Incremented only after all three cells are written; an exception on any of them
				// skips the count and only logs a warning.
				this.numberOfStudents++;
			}
			catch (Exception e) {
				Utils.appendProgressMessage(
					"Warning: entry in student data is suspect or incompatible type: " + e.getMessage());
			}
		}
		Utils.appendProgressMessage("Number of students " + numberOfStudents);
		// Example: the default width of 15 gives 15 * 256 = 3840 POI units.
		this.xssfSheet.setColumnWidth(iDColumn, studentIDColumnWidth * 256);

		// Auto-sizing runs after all rows exist so the widths fit the longest name and email, and
		// the measured widths are kept in the fields.
		this.xssfSheet.autoSizeColumn(nameColumn);
		studentNameColumnWidth = this.xssfSheet.getColumnWidth(nameColumn);
		this.xssfSheet.autoSizeColumn(emailColumn);
		studentEmailColumnWidth = this.xssfSheet.getColumnWidth(emailColumn);
		
		return this.numberOfStudents;
	}

	/**
	 * Copies numberOfStudents rows starting at fromFirstRow into toSheet from toFirstRow, writing
	 * the ID and a name looked up by ID, and returns the number of rows written. It relies on
	 * numberOfStudents from an earlier createStudentSheet call.
	 */
	public int copyStudentNameAndID(
		XSSFSheet fromSheet, XSSFSheet toSheet, 
		short fromFirstRow, short toFirstRow, 
		short fromColumn, short toColumn, boolean HIGHLIGHTROWS)
	{
 		int studentcount= 0;

		for (int inputrow = fromFirstRow; inputrow < fromFirstRow + this.numberOfStudents; inputrow++) {
			// CellUtil.getRow returns the existing row or creates an empty one, so reading past
			// the written rows gives no data instead of null.
			Row row = CellUtil.getRow(inputrow, fromSheet);

			// row to insert
			Row pick_row = toSheet.createRow (toFirstRow + studentcount);

			// student id column
			Cell cell = row.getCell(fromColumn);
			Cell pick_cell = pick_row.createCell (toColumn );

			// Only formula IDs are accepted, matching the quoted-literal formulas
			// createStudentSheet writes. Any other type logs an error and throws, leaving the rows
			// already copied in toSheet.
			if (cell.getCellType() == CellType.FORMULA)
			{
				pick_cell.setCellFormula (cell.getCellFormula());
			}
			else
			{
				Utils.appendProgressMessage(
					"ERROR: Non formula type student ID number "
					+ "in students sheet \'"
					+ cell + "\'");
				throw new IllegalStateException("Non formula type student ID number in students sheet: " + cell);
			}

			if (HIGHLIGHTROWS)
			{			
				// Parity comes from the source row number, so the striping matches the Results
				// sheet when both start at firstStudentRow.
				if ((row.getRowNum() - this.firstStudentRow)%2==0)
					pick_cell.setCellStyle (style.STYLE_FILL3);
				else
					pick_cell.setCellStyle (style.STYLE_TOP);
			}
				
			// Add a Student name column
			cell = row.getCell(fromColumn + 1);
			pick_cell = pick_row.createCell (toColumn + 1 );
			StringBuffer formula = new StringBuffer ("VLOOKUP(");
			// The lookup key is the cell in column iDColumn of the target row, so it picks up the
			// copied ID only when toColumn equals iDColumn.
			formula.append ("$"+Utils.findColumn(this.iDColumn)+Utils.findRow(toFirstRow+studentcount));
			// This named range is the one createlabeledRegion defines over the Results student
			// block, so the formula resolves only once that region exists.
			formula.append (", "
			+Utils.createXSSFName(style.labelPickingForm
			+style.labelResultsMatrix+style.labelPickingForm)+",");
			formula.append (""+Utils.findRow(this.nameColumn)+",");
			// FALSE requests an exact match, so an ID missing from the range gives #N/A instead of
			// a nearby student's name.
			formula.append ("FALSE)");
			pick_cell.setCellFormula (formula.toString());
			if (HIGHLIGHTROWS)
			{
				if ((row.getRowNum() - this.firstStudentRow)%2==0)
					pick_cell.setCellStyle (style.STYLE_FILL3);
				else
					pick_cell.setCellStyle (style.STYLE_TOP_BOLD);
			}

			studentcount++;
		}
		return studentcount;
	}
	
// copy id, name and email to another sheet
// returns the number of rows copied

	public int copyStudentNameAndEmail(
		XSSFSheet fromSheet, XSSFSheet toSheet, 
		short fromFirstRow, short toFirstRow, 
		short fromColumn, short toColumn, boolean HIGHLIGHTROWS)
	{
 		// Same as copyStudentNameAndID but also writes an email lookup in the third column, and it
 		// accepts numeric IDs as well as formula IDs.
 		int studentcount= 0;

		for (int inputrow = fromFirstRow; inputrow < fromFirstRow + this.numberOfStudents; inputrow++) {
			Row row = CellUtil.getRow(inputrow, fromSheet);

			// row to insert
			Row pick_row = toSheet.createRow (toFirstRow + studentcount);

			// student id column
			Cell cell = row.getCell(fromColumn);
			Cell pick_cell = pick_row.createCell (toColumn );

				if (cell.getCellType() == CellType.NUMERIC)
				{
					// A numeric ID is truncated to a long and written as a quoted literal;
					// 122321.0 becomes the formula "122321". Leading zeros are already gone from a
					// numeric value.
					pick_cell.setCellFormula (quoteFormulaText(Long.toString((long) cell.getNumericCellValue())));
				}
				else if (cell.getCellType() == CellType.FORMULA)
				{
					pick_cell.setCellFormula (cell.getCellFormula());
				}
				else
				{
					Utils.appendProgressMessage(
						"ERROR: Non formula type student ID number "
						+ "in students sheet \'"
						+ cell + "\'");
					throw new IllegalStateException("Non formula type student ID number in students sheet: " + cell);
				}


			if (HIGHLIGHTROWS)
			{			
				if ((row.getRowNum() - this.firstStudentRow)%2==0)
					pick_cell.setCellStyle (style.STYLE_FILL3);
				else
					pick_cell.setCellStyle (style.STYLE_TOP);
			}
				
			// Add a Student name column
			cell = row.getCell(fromColumn + 1);
			pick_cell = pick_row.createCell (toColumn + 1 );
			StringBuffer formula = new StringBuffer ("VLOOKUP(");
			formula.append ("$"+Utils.findColumn(this.iDColumn)+Utils.findRow(toFirstRow+studentcount));
			formula.append (", "
			+Utils.createXSSFName(style.labelPickingForm
			+style.labelResultsMatrix+style.labelPickingForm)+",");
			formula.append (""+Utils.findRow(this.nameColumn)+",");
			formula.append ("FALSE)");
			pick_cell.setCellFormula (formula.toString());
			if (HIGHLIGHTROWS)
			{
				if ((row.getRowNum() - this.firstStudentRow)%2==0)
					pick_cell.setCellStyle (style.STYLE_FILL3_BOLD_2DP);
				else
					pick_cell.setCellStyle (style.STYLE_TOP_BOLD);
			}

			// Add a Student email column
			cell = row.getCell(fromColumn + 2);
			pick_cell = pick_row.createCell (toColumn + 2 );
			formula = new StringBuffer ("VLOOKUP(");
			formula.append ("$"+Utils.findColumn(this.iDColumn)+Utils.findRow(toFirstRow+studentcount));
			formula.append (", "
			+Utils.createXSSFName(style.labelPickingForm
			+style.labelResultsMatrix+style.labelPickingForm)+",");
			// Same lookup as the name column, taking its column index from emailColumn so it
			// returns the email field of the matched row.
			formula.append (""+Utils.findRow(this.emailColumn)+",");
			formula.append ("FALSE)");
			pick_cell.setCellFormula (formula.toString());
			if (HIGHLIGHTROWS)
			{
				if ((row.getRowNum() - this.firstStudentRow)%2==0)
					pick_cell.setCellStyle (style.STYLE_FILL3_BOLD);
				else
					pick_cell.setCellStyle (style.STYLE_TOP_BOLD);
			}

			studentcount++;
		}
		return studentcount;
	}

		// The following methods add columns to the student sheet
	
		// add a column of assignment marks looked up from a marks sheet
	
	public void addAssignmentResultsColumn (short column, MarksSheet ms)
	{
		// Fills a caller-chosen column with one marks sheet's results: the assignment name as
		// heading, its module contribution as a percentage, and a lookup formula for each student,
		// followed by a warning on edits and a stats block.
		Row titlerow = CellUtil.getRow (this.moduleTitlesRow, this.xssfSheet);
		// column header  (Row1)
		Cell titlecell = titlerow.createCell (column);
		titlecell.setCellValue (ms.getAssignmentName());
		titlecell.setCellStyle (style.STYLE_CENTER_VERTICAL);
		
		// percentage row  (Row2)
		Row percentagerow = CellUtil.getRow (this.moduleDetailsRow, this.xssfSheet);
		Cell percentagecell = percentagerow.createCell (column);
		// The formula points at the marks sheet's module contribution cell, so the percentage
		// shown follows any change made there.
		percentagecell.setCellFormula (ms.getModuleContributionColumnRef());
		percentagecell.setCellStyle (style.STYLE_CENTER_PERCENT);

		for (int inputrow = this.firstStudentRow; inputrow < this.firstStudentRow + this.numberOfStudents; inputrow++) {

			Row row = CellUtil.getRow(inputrow, this.xssfSheet);
			Cell cell = row.createCell(column);

		    // MATCH with 0 finds the exact position of the module contribution heading across
		    // A1:BZ1 of the marks sheet, giving the column index that VLOOKUP needs.
		    String markscolumn = "MATCH(\""+style.headerModuleContribution+"\"" +","+ms.getSheetName()+"!$A$1:$BZ$1" +",0)";
		    // Looks up this row's ID in the marks sheet's named marks matrix; the final 0 requests
		    // an exact match, so a student absent from that sheet shows #N/A.
		    String mark = "VLOOKUP($"+Utils.findColumn(iDColumn)+Utils.findRow(inputrow)+","
				+Utils.createXSSFName (ms.getAssignmentName()+style.labelMarksMatrix)
		    	+","+markscolumn+","
		    	+"0)";

				String roundedmark = "ROUND("+mark+","+Utils.nDecimalPlaces+")";
				roundedmark = "IF(ISTEXT("+mark+")"+","+mark+","+"("+roundedmark+")"+")";
		    cell.setCellFormula (mark.toString());

			if (HIGHLIGHTROWS)
			{
				if ((row.getRowNum() - this.firstStudentRow)%2==0)
					cell.setCellStyle (style.STYLE_FILL3_2DP);
				else
					cell.setCellStyle (style.STYLE_2DP);
			}
		}

		// Setup warning block for this column so that the user does not
		// attempt to copy over formula results etc.
		CellRangeAddressList addressList = new CellRangeAddressList (
			firstStudentRow, firstStudentRow + this.numberOfStudents - 1, column, column);
		// Attaches a message to every student cell in this column to send edits to the Marks and
		// Picking sheets instead of the formulas here.
		Utils.dontMessTheFormulaMessage(this.xssfSheet, addressList, 
			"Change assignment marks on 'Marks' sheets. Change individual Question/Task marks on 'Picking' sheets");
		// The +1 leaves one blank row under the last student. With 20 students in rows 3 to 22,
		// the stats fill rows 24 to 28.
		this.addStats(this.firstStudentRow + this.numberOfStudents+1,column);
		// Width comes from the marks sheet, so the Results column matches the column it mirrors.
		this.xssfSheet.setColumnWidth(column, 256*ms.marksSheetColumnWidth);
	}
	

	/**
	 * Writes five summary formulas down one column, starting at atRow: count, min, max, average
	 * and population standard deviation of that column's student cells. COUNT counts only numeric
	 * cells, so text or error results are left out of n.
	 */
	private void addStats (int atRow, int forColumn)
		{
			Row percentagerow = CellUtil.getRow (atRow, this.xssfSheet);
			Cell percentagecell = percentagerow.createCell (forColumn);
			percentagecell.setCellStyle (style.STYLE_ITALIC);
			percentagecell.setCellFormula ("COUNT("
				+Utils.findColumn (forColumn) + Utils.findRow(this.firstStudentRow) + ":"
				+Utils.findColumn (forColumn) + Utils.findRow(this.firstStudentRow+this.numberOfStudents-1)
				+")");

			percentagerow = CellUtil.getRow (atRow+1, this.xssfSheet);
			percentagecell = percentagerow.createCell (forColumn);
			percentagecell.setCellStyle (style.STYLE_ITALIC);
			percentagecell.setCellFormula ("MIN("
				+Utils.findColumn (forColumn) + Utils.findRow(this.firstStudentRow) + ":"
				+Utils.findColumn (forColumn) + Utils.findRow(this.firstStudentRow+this.numberOfStudents-1)
				+")");

			percentagerow = CellUtil.getRow (atRow+2, this.xssfSheet);
			percentagecell = percentagerow.createCell (forColumn);
			percentagecell.setCellStyle (style.STYLE_ITALIC);
			percentagecell.setCellFormula ("MAX("
				+Utils.findColumn (forColumn) + Utils.findRow(this.firstStudentRow) + ":"
				+Utils.findColumn (forColumn) + Utils.findRow(this.firstStudentRow+this.numberOfStudents-1)
				+")");

			percentagerow = CellUtil.getRow (atRow+3, this.xssfSheet);
			percentagecell = percentagerow.createCell (forColumn);
			percentagecell.setCellStyle (style.STYLE_2DP_ITALIC);
			percentagecell.setCellFormula ("AVERAGE("
				+Utils.findColumn (forColumn) + Utils.findRow(this.firstStudentRow) + ":"
				+Utils.findColumn (forColumn) + Utils.findRow(this.firstStudentRow+this.numberOfStudents-1)
				+")");

			percentagerow = CellUtil.getRow (atRow+4, this.xssfSheet);
			percentagecell = percentagerow.createCell (forColumn);
			percentagecell.setCellStyle (style.STYLE_2DP_ITALIC);
			percentagecell.setCellFormula ("STDEVP("
				+Utils.findColumn (forColumn) +  Utils.findRow(this.firstStudentRow) + ":"
				+Utils.findColumn (forColumn) +  Utils.findRow(this.firstStudentRow+this.numberOfStudents-1)
				+")");
		}

	/**
	 * Writes the labels n, min, max, ave and std dev in the same five rows that addStats uses, so
	 * the labels line up with the figures beside them.
	 */
	private void addStatsTitles (int atRow, int forColumn)
	{
		Row percentagerow = CellUtil.getRow (atRow, this.xssfSheet);
		Cell percentagecell = percentagerow.createCell (forColumn);
		percentagecell.setCellStyle (style.STYLE_ITALIC);
		percentagecell.setCellValue ("n");

		percentagerow = CellUtil.getRow (atRow+1, this.xssfSheet);
		percentagecell = percentagerow.createCell (forColumn);
		percentagecell.setCellStyle (style.STYLE_ITALIC);
		percentagecell.setCellValue ("min");

		percentagerow = CellUtil.getRow (atRow+2, this.xssfSheet);
		percentagecell = percentagerow.createCell (forColumn);
		percentagecell.setCellStyle (style.STYLE_ITALIC);
		percentagecell.setCellValue ("max");

		percentagerow = CellUtil.getRow (atRow+3, this.xssfSheet);
		percentagecell = percentagerow.createCell (forColumn);
		percentagecell.setCellStyle (style.STYLE_ITALIC);
		percentagecell.setCellValue ("ave");

		percentagerow = CellUtil.getRow (atRow+4, this.xssfSheet);
		percentagecell = percentagerow.createCell (forColumn);
		percentagecell.setCellStyle (style.STYLE_ITALIC);
		percentagecell.setCellValue ("std dev");
	}

	/**
	 * Zero until addTotalsColumn runs. addReturnResultsColumn reads it, so it must run after
	 * addTotalsColumn.
	 */
	private short totalsColumn;
	
	public void addTotalsColumn (int width)
	{
		// Takes the next free column, so it must be added after every assignment column: the sum
		// spans firstResultColumn to the column just left of the totals.
		totalsColumn = obtainNextEmptyColumn();
		this.xssfSheet.setColumnWidth(totalsColumn, 256*width);

		Row titlerow = CellUtil.getRow (this.moduleTitlesRow, this.xssfSheet);
		// column header  (Row1)
		Cell titlecell = titlerow.createCell (totalsColumn);
		titlecell.setCellValue (style.headerTotal);
		titlecell.setCellStyle (style.STYLE_WRAP_BOTTOM);
		
		for (int inputrow = this.firstStudentRow; inputrow < this.firstStudentRow + this.numberOfStudents; inputrow++) {
			Row row = CellUtil.getRow (inputrow, this.xssfSheet);
			Cell cell = row.createCell (totalsColumn);

		    // ROUND(SUM($D4:$H4),0)
		    String mark = "ROUND(SUM($"+Utils.findColumn (this.firstResultColumn)+Utils.findRow(inputrow)
		    	+":"
				+ "$"+Utils.findColumn (totalsColumn-1)+Utils.findRow(inputrow)+")"
		    	+",0)";
		    cell.setCellFormula (mark.toString());

			if (HIGHLIGHTROWS)
			{
				if ((row.getRowNum() - this.firstStudentRow)%2==0)
					cell.setCellStyle (style.STYLE_FILL3_0DP);
				else
					cell.setCellStyle (style.STYLE_0DP);
			}
		}

		// An empty name selects the fixed ModuleResultsSet range, naming the totals column for use
		// elsewhere.
		this.createlabeledAssessmentResult("", totalsColumn);
		this.addStats(this.firstStudentRow + this.numberOfStudents+1, totalsColumn);
		// The stats labels take a column of their own, so the return column that follows sits one
		// column further right.
		this.addStatsTitles (this.firstStudentRow + this.numberOfStudents+1, obtainNextEmptyColumn());
	}
	

	private short returnColumn;
	
	public void addReturnResultsColumn (int width)
	{
		// Its formulas read totalsColumn, so addTotalsColumn must have run before this method.
		returnColumn = obtainNextEmptyColumn();
		this.xssfSheet.setColumnWidth(returnColumn, 256*width);

		Row titlerow = CellUtil.getRow (this.moduleTitlesRow, this.xssfSheet);
		// column header  (Row1)
		Cell titlecell = titlerow.createCell (returnColumn);
		titlecell.setCellValue (style.headerReturn);
		titlecell.setCellStyle (style.STYLE_WRAP_BOTTOM_BOLD);
		
		for (int inputrow = this.firstStudentRow; inputrow < this.firstStudentRow + this.numberOfStudents; inputrow++) {
			Row row = CellUtil.getRow (inputrow, this.xssfSheet);
			Cell cell = row.createCell (returnColumn);

		    // ROUND(I3,0)
		    String mark = 
		    	"ROUND("+Utils.findColumn (totalsColumn)+Utils.findRow(inputrow)
		    	+",0)";
		    cell.setCellFormula (mark.toString());

			if (HIGHLIGHTROWS)
			{				
				if ((row.getRowNum() - this.firstStudentRow)%2==0)
					cell.setCellStyle (style.RETURNED_MARK_FILL3);
				else
					cell.setCellStyle (style.RETURNED_MARK);
			}
		}

		// Only the figures are added here; the labels written beside the totals column already
		// cover these rows.
		this.addStats(this.firstStudentRow + this.numberOfStudents+1, returnColumn);
	}
	
	private short checksumColumn;
	
	public void addChecksumColumn (int width)
	{
		// Only the heading and width are set; the student cells of this column stay empty.
		checksumColumn = obtainNextEmptyColumn();

		// no need to fill in cells yet
		this.xssfSheet.setColumnWidth (checksumColumn, 256*width);

		Row titlerow = CellUtil.getRow (this.moduleTitlesRow, this.xssfSheet);
		// column header  (Row1)
		Cell titlecell = titlerow.createCell (checksumColumn);
		titlecell.setCellValue (style.headerChecksum);
	}
	
	private short failCodeColumn;
	
	public void addFailCodeColumn (double passmark, int width)
	{
		// Its formulas read returnColumn, so addReturnResultsColumn must run first.
		failCodeColumn = obtainNextEmptyColumn();

		this.xssfSheet.setColumnWidth (failCodeColumn, 256*width);

		Row titlerow = CellUtil.getRow (this.moduleTitlesRow, this.xssfSheet);
		// column header  (Row1)
		Cell titlecell = titlerow.createCell (failCodeColumn);
		titlecell.setCellValue (style.headerFailcode);
		titlecell.setCellStyle (style.STYLE_SMALL);

		for (int inputrow = this.firstStudentRow; inputrow < this.firstStudentRow + this.numberOfStudents; inputrow++) {
			Row row = CellUtil.getRow (inputrow, this.xssfSheet);
			Cell cell = row.createCell (failCodeColumn);

		    // mark "code" for returned marks below the pass mark
		    String mark =
		    	"IF("+Utils.findColumn (returnColumn)+Utils.findRow(inputrow)+"<"+passmark+","
		    	+"\"code\""+","
		        +"\"\""
		        +")";
		    cell.setCellFormula (mark.toString());

			if (HIGHLIGHTROWS)
			{				
				if ((row.getRowNum() - this.firstStudentRow)%2==0)
					cell.setCellStyle (style.STYLE_FILL3_SMALL);
				else
					cell.setCellStyle (style.STYLE_SMALL);
			}
		}
	}	

	     /**
	      * Defines the named range that the copy methods' VLOOKUPs search, starting at the ID
	      * column so the ID is the lookup key. Example: 3 assessments and 15 students span columns
	      * 0 to 6 and rows 3 to 17. Unlike createlabeledAssessmentResult it does not look for an
	      * existing name before creating one, so a second call tries to add the same name again.
	      */
	     public void createlabeledRegion (int number_assessments)
		{
			Name region = workBook.createName();
			region.setNameName (Utils.createXSSFName(style.labelPickingForm+style.labelResultsMatrix+style.labelPickingForm));

		    // Results!$A$4:$F$18
		    String formula = 
		    	Utils.protect(sheetName)+"!" 
				+ "$"+Utils.findColumn (iDColumn)+"$"+Utils.findRow(this.firstStudentRow)
				+":"
		    	+ "$"+Utils.findColumn (firstResultColumn+number_assessments)+"$"+Utils.findRow(this.firstStudentRow + this.numberOfStudents-1);
			region.setRefersToFormula (formula);
		}

		// set column result reference column
		
		public void createlabeledAssessmentResult (String name, int column)
		{
			Name region = null;

			// The name ends with the 1-based assessment position: column 3 gives 1 and column 5
			// gives 3. An existing name is reused, so calling again for the same column only
			// changes what it refers to.
			if (!name.isEmpty()) {
				String rangeName = Utils.createXSSFName(
					style.labelPickingForm+name+(column-firstResultColumn+1)+style.labelPickingForm);
				region = workBook.getName (rangeName);
				if (region == null)
				{
					region = workBook.createName();
					region.setNameName (rangeName);
				}
			}
			else
			{
				String rangeName = Utils.createXSSFName(
					style.labelPickingForm+"ModuleResultsSet"+style.labelPickingForm);
				region = workBook.getName (rangeName);
				if (region == null)
				{
					region = workBook.createName();
					region.setNameName (rangeName);
				}
			}

		    // Results!$C$4:$C$39
		    String formula = 
		    	Utils.protect(sheetName)+"!" 
				+ "$"+Utils.findColumn (column)+"$"+Utils.findRow(this.firstStudentRow)
				+":"
		    	+ "$"+Utils.findColumn (column)+"$"+Utils.findRow(this.firstStudentRow + this.numberOfStudents-1);
			// The range is a single column over the student rows only, so the headings and the
			// stats block below are not included.
			region.setRefersToFormula (formula);
		}


	/**
	 * Default positions within the student list sheet; setStudentListSheet replaces them.
	 */
	private short listIDColumn = 0;
	private short listNameColumn = 1;
	private short listEmailColumn = 2;
	private short listFirstStudentRow = 3;

	private Sheet studentListSheet;

	/**
	 * Must be called before the no-argument createStudentSheet, which reads the sheet and these
	 * positions.
	 */
	public void setStudentListSheet (Sheet studentListSheet, short listIDColumn, short listNameColumn, short listEmailColumn, short listFirstStudentRow)
	{
		this.studentListSheet = studentListSheet;
		this.listIDColumn = listIDColumn;
		this.listNameColumn = listNameColumn;
		this.listEmailColumn = listEmailColumn;
		this.listFirstStudentRow = listFirstStudentRow;
	}

	/**
	 * Builds the same header and student block as the list-based version, but reads students from
	 * the list sheet set by setStudentListSheet and styles the header cells bold.
	 */
	public int createStudentSheet() {
		// components data elements [row [columns]]
		// 0 [ modulecode moduleName ]
		// 1 [ 1325 Android Programming ... ]
		// 2 [ ]
		// 3 [ "122321" JoeBloggs etc ]
		//
		// So student rows start on firstStudentrow

		// alloc our worksheet
		xssfSheet = workBook.createSheet (sheetName);
	
		// appends:
		// 		0 0 columnheader row moduletitles
		// 		0 1
		// 		1 0 columnheader row modulecode (& details)
		// 		1 1
		Row titlerow = xssfSheet.createRow(moduleTitlesRow);
		Cell titlecell = titlerow.createCell(iDColumn);
		titlecell.setCellValue("Module code");
		titlecell.setCellStyle (style.STYLE_BOLD_2DP);
		titlecell = titlerow.createCell(nameColumn);
		titlecell.setCellValue("Module name");
		titlecell.setCellStyle (style.STYLE_BOLD_2DP);

		Row detailsrow = xssfSheet.createRow(moduleDetailsRow);
		Cell detailscell = detailsrow.createCell(iDColumn);
		detailscell.setCellStyle (style.STYLE_VCENTER_LARGE);
		detailscell.setCellValue(overview.getModuleCode());
		detailscell = detailsrow.createCell(nameColumn);
		detailscell.setCellStyle (style.STYLE_BOLD_2DP);
		detailscell.setCellValue(overview.getModuleName());

		this.numberOfStudents = 0;


		for (Iterator<Row> rit = this.studentListSheet.rowIterator(); rit.hasNext();)
		{
			Row inputrow = rit.next();
			// Rows above listFirstStudentRow are headings in the list sheet. Because the iterator
			// skips rows that were never created, blank rows add no student.
			if (inputrow.getRowNum() >= listFirstStudentRow) // the iterator skips empty rows
			{
				Cell inputcell = inputrow.getCell(this.listIDColumn);
				
				try {
					Row row = xssfSheet.createRow (this.numberOfStudents+this.firstStudentRow);

					// student id column
					Cell cell = row.createCell (this.iDColumn);
					if (inputcell != null) {
						switch (inputcell.getCellType())
						 {
							// A numeric ID is truncated to a long and written as a quoted literal,
							// so 122321.0 becomes the text 122321.
							case NUMERIC:
								Double d = inputcell.getNumericCellValue();
								// Explicitly treat the student ID as a string so that the spreadsheet software
								// will automatically correct for zero prefixed numbers etc.
								cell.setCellFormula (""+'"'+Long.toString(d.longValue())+'"');
								break;
							case STRING:
								String s = inputcell.getStringCellValue();
								cell.setCellFormula(quoteFormulaText(s));
								break;
							// The formula is evaluated in the list sheet's own workbook and only
							// its result is stored, since its references would not resolve from
							// the Results sheet. A numeric result is truncated as in the NUMERIC
							// case.
							case FORMULA:
								// copy the ID the formula gives, as its references are to the list sheet
								CellValue v = inputcell.getSheet().getWorkbook().getCreationHelper().createFormulaEvaluator().evaluate(inputcell);
								cell.setCellFormula(quoteFormulaText(v.getCellType() == CellType.NUMERIC ? Long.toString((long) v.getNumberValue()) : v.getStringValue()));
								break;
							// Other types only log a warning; the ID cell stays blank but the
							// student is still counted.
							default:
								Utils.appendProgressMessage("WARNING unknown cell type in student ID list");
								break;
						}	
					} else
						Utils.appendProgressMessage("WARNING null cell in student ID list");

					if (this.HIGHLIGHTROWS && (row.getRowNum() - this.firstStudentRow)%2==0)
						cell.setCellStyle (style.STYLE_FILL3);

					// Student name column
					inputcell = inputrow.getCell (this.listNameColumn);
					cell = row.createCell (this.nameColumn);
					if (inputcell != null) {
						// getStringCellValue fails on a numeric cell, which sends control to the
						// catch below, so that student is not counted and the next student is
						// written at the same row index.
						cell.setCellValue (inputcell.getStringCellValue());
					} else
						Utils.appendProgressMessage("WARNING null cell in student name list");

					if (this.HIGHLIGHTROWS && (row.getRowNum()-this.firstStudentRow)%2==0)
						cell.setCellStyle (style.STYLE_FILL3);

					// Student email column
					inputcell = inputrow.getCell (this.listEmailColumn);
					cell = row.createCell (this.emailColumn);
					if (inputcell != null) {
						// Each email is also written to the progress log before it is stored.
						Utils.appendProgressMessage(inputcell.getStringCellValue());
						cell.setCellValue (inputcell.getStringCellValue());
					} else
						Utils.appendProgressMessage("WARNING null cell in student email list");

					if (this.HIGHLIGHTROWS && (row.getRowNum()-this.firstStudentRow)%2==0)
						cell.setCellStyle (style.STYLE_FILL3);

					// A null ID, name or email cell only logs a warning, so the row is still
					// counted here.
					this.numberOfStudents++;
				}
				catch (Exception e) {
					Utils.appendProgressMessage("Warning: entry in student data is suspect or incompatible type: " + e.getMessage());
				}
			}
		}
		Utils.appendProgressMessage("Number of students " + numberOfStudents);
		this.xssfSheet.setColumnWidth (iDColumn,studentIDColumnWidth * 256);

		// Auto-sizing runs after all rows are written, and the resulting POI widths are kept in
		// the width fields.
		this.xssfSheet.autoSizeColumn(nameColumn);
		studentNameColumnWidth = this.xssfSheet.getColumnWidth(nameColumn);
		this.xssfSheet.autoSizeColumn(emailColumn);
		studentEmailColumnWidth = this.xssfSheet.getColumnWidth(emailColumn);

		return this.numberOfStudents;
	}
}
