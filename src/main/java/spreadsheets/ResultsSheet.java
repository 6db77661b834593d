/*
 * Builds a worksheet named ResultsPercent in an XSSF workbook that holds each student's percentage
 * per assessment, a weighted total, a rounded returned mark, a fail-code flag and summary
 * statistics. One of the two createStudentSheet overloads must run first: it creates the sheet,
 * writes the ID, name and email rows, and sets numberOfStudents. Every later column method loops
 * over that many rows from firstStudentRow, and every range it builds ends at the last of those
 * rows. Columns after the student details are handed out in order by obtainNextEmptyColumn, so
 * totals must follow all assessment columns, and the return and fail-code columns read the totals
 * and return columns set before them. Named ranges created here give other sheets absolute
 * references into the student block.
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

public class ResultsSheet
{
    // constants govern layout of the module results sheet
    protected int   studentIDColumnWidth     =15;
    /**
     * Width of the name column after autosizing, read back in POI units of 1/256th of a character.
     */
    protected int   studentNameColumnWidth;
    /**
     * Width of the email column after autosizing, in the same units as the name column.
     */
    protected int   studentEmailColumnWidth;
    
    /**
     * When true, student rows at an even offset from firstStudentRow get a fill style, so the
     * first, third and fifth students are shaded.
     */
    public boolean  HIGHLIGHTROWS = false;
    public boolean  HIGHLIGHTCOLUMNS = true;
    
    private final String sheetName  = "ResultsPercent";
    protected short iDColumn       = 0;                   
    protected short nameColumn     = 1;   
    protected short emailColumn    = 2;   
    private short firstResultColumn = 3;  
    /**
     * Starts one before firstResultColumn, so the first call to obtainNextEmptyColumn returns 3,
     * the first result column.
     */
    private short lastUsedColumn    = (short)(firstResultColumn-1); 
    
    
    private short moduleTitlesRow   = 0;                  // where each assessment is given a name
    private short moduleDetailsRow  = 1;                  // where each assessment has its percentage contribution
    /**
     * Row index 2 is left empty, separating the module details from the student block.
     */
    protected short firstStudentRow   = 3;                 // row where first student result record goes
    
    private CellStyles style             = null;
    private XSSFWorkbook workBook        = null;
    private XSSFSheet xssfSheet          = null;
    private OverviewType overview        = null;
    /**
     * Count of student rows written by createStudentSheet; it bounds every later per-student loop,
     * range and statistics position.
     */
    private int numberOfStudents;
    
    /**
     * Source sheet and layout for the no-argument createStudentSheet, set by setStudentListSheet;
     * the defaults mirror this sheet's own ID, name, email and first-row positions.
     */
    private Sheet studentListSheet;
    private short listIDColumn      = 0;
    private short listNameColumn    = 1;
    private short listEmailColumn   = 2;
    private short listFirstStudentRow = 3;
    
    /**
     * These hold the columns given out by their add methods and stay 0 until those methods run.
     */
    private short totalsColumn;
    private short returnColumn;
    private short checksumColumn;
    private short failCodeColumn;
    
    public ResultsSheet(XSSFWorkbook workBook, CellStyles style, OverviewType overview, ConfigurationType configs)
    {
        this.style      = style;
        this.workBook   = workBook;
        this.overview   = overview;
        // Only the ID column width comes from the configuration; when it is null, the width stays
        // at 15. The sheet itself is not created here.
        if (configs.getStudentIdDefaultWidth() != null){
        	this.studentIDColumnWidth = configs.getStudentIdDefaultWidth().intValue();
        }	
    }

    /* return a number for the next empty column on which to place data
     * 
     */
    public short obtainNextEmptyColumn()
    {
    	// Pre-increments a shared counter, so each call reserves a new column: the first call
    	// gives 3 and the second gives 4. addTotalsColumn also spends one call on the
    	// statistics-title column.
    	lastUsedColumn++;
    	return lastUsedColumn;
    }
    /**
     * @return the failCodeColumn
     */
    public short getFailCodeColumn() {
        return failCodeColumn;
    }
    
    /**
     * @return the xssfSheet
     */
    public XSSFSheet getWorksheet() {
        return xssfSheet;
    }

    public int getNumberOfStudents()
    {
        return numberOfStudents;
    }
    
    public void setMagnification( int magnification )
    {
        // Needs a created sheet, because xssfSheet is null until createStudentSheet runs.
        this.xssfSheet.setZoom(magnification);
    }
    
    
    public String getSheetName()
    {
        // Returns the name after Utils.protect, the same form this class uses as the sheet prefix
        // in its named-range formulas.
        return Utils.protect(sheetName);
    }
    
    public int createStudentSheet(List<StudentType> students)
    {
        // POI rejects a second sheet with the same name, so only one createStudentSheet call can
        // succeed per workbook.
        xssfSheet  = workBook.createSheet(sheetName);

        // create a new module title row. At a minimum, we have code and name columns
        Row titlerow = xssfSheet.createRow(moduleTitlesRow);
        Cell titlecell = titlerow.createCell(iDColumn);
        titlecell.setCellValue("Module code");
        titlecell = titlerow.createCell(nameColumn);
        titlecell.setCellValue("Module name");
        
        Row detailsrow = xssfSheet.createRow(moduleDetailsRow);
        Cell detailscell = detailsrow.createCell(iDColumn);
        detailscell.setCellStyle(style.STYLE_VCENTER_LARGE);
        detailscell.setCellValue(overview.getModuleCode());
        detailscell = detailsrow.createCell(nameColumn);
        detailscell.setCellValue(overview.getModuleName());
        
        // Reset so that row placement and the returned count start from zero.
        numberOfStudents=0;

        for (StudentType student : students) {
            try {   

                // The row index comes from the running count, which only advances after all three
                // cells succeed. If an entry throws, the next student is written to the same row
                // index.
                Row row = xssfSheet.createRow(numberOfStudents+firstStudentRow);
                Cell cell = row.createCell(iDColumn);

                // store the student id as a quoted string formula so it is matched as text, keeping leading zeros
                cell.setCellFormula( textFormula(student.getId()) );
                
                // Parity is measured from firstStudentRow, so shading lines up with student order
                // rather than with absolute sheet rows.
                if ( HIGHLIGHTROWS && (row.getRowNum()-firstStudentRow)%2 ==0) {cell.setCellStyle(style.STYLE_FILL3);}
                        
                cell = row.createCell(nameColumn);
                cell.setCellValue(student.getName());
                if ( HIGHLIGHTROWS && (row.getRowNum()-firstStudentRow)%2 ==0) {cell.setCellStyle(style.STYLE_FILL3);}
                
                cell = row.createCell(emailColumn);
                cell.setCellValue(student.getEmail());
                if ( HIGHLIGHTROWS && (row.getRowNum()-firstStudentRow)%2 ==0) {cell.setCellStyle(style.STYLE_FILL3);}
                
                numberOfStudents++;
                
            } catch (Exception e) {
                // A bad entry is logged and skipped, and the loop continues with the next student.
                Utils.appendProgressMessage("Warning: entry in student data is suspect or incompatible type: " + e.getMessage());
            }
        }

        Utils.appendProgressMessage("Number of students " + numberOfStudents);

        // With the default of 15, the width set is 15*256 = 3840 units.
        xssfSheet.setColumnWidth(iDColumn, studentIDColumnWidth*256);
        // Autosizing runs after every row is filled, so the widths fit the longest name and the
        // longest email.
        xssfSheet.autoSizeColumn(nameColumn);
        studentNameColumnWidth = xssfSheet.getColumnWidth(nameColumn);
        xssfSheet.autoSizeColumn(emailColumn);
        studentEmailColumnWidth = xssfSheet.getColumnWidth(emailColumn);
        return numberOfStudents;

    }

    public void addAssignmentResultsColumn(short column, MarksSheet ms)
    {    
    	// The caller supplies the column, normally taken from obtainNextEmptyColumn. The title row
    	// gets the assignment name, and the details row gets a formula pointing at that
    	// assignment's contribution on its marks sheet.
    	Row titlerow        = CellUtil.getRow(moduleTitlesRow, xssfSheet);
        Cell  titlecell     = titlerow.createCell(column);
        titlecell.setCellValue(ms.getAssignmentName()); 
        titlecell.setCellStyle(style.STYLE_CENTER_VERTICAL);	
        
    	Row percentagerow    = CellUtil.getRow(moduleDetailsRow, xssfSheet);
        Cell  percentagecell = percentagerow.createCell(column);
        percentagecell.setCellFormula(ms.getModuleContributionColumnRef());  
        percentagecell.setCellStyle(style.STYLE_CENTER_PERCENT);	
        
        for(int inputrow=firstStudentRow; inputrow < firstStudentRow + numberOfStudents; inputrow++)
    	{ 		
    		Row row        = CellUtil.getRow(inputrow, xssfSheet);
    	    Cell  cell     = row.createCell(column);
    		
            // MATCH finds the position of the total header in the first row of the marks sheet,
            // from column A to BZ, using exact match (0). That position is then used as the
            // VLOOKUP column index, which is counted from the table's first column. The two agree
            // only when the named marks matrix starts in column A.
            String markscolumn = new StringBuilder("MATCH(\"")
            	.append(style.headerTotal).append("\"")
                .append(",")
                .append( ms.getSheetName())
                .append("!$A$1:$BZ$1")   // use absolute addressing
                .append(",0)").toString();
    	    // Looks up this row's student ID, with its column fixed by $, in the marks matrix
    	    // named for the assignment, using exact match, so IDs must match as text exactly.
    	    String mark = new StringBuilder("VLOOKUP($")
            	.append(Utils.findColumn(iDColumn))
            	.append(Utils.findRow(inputrow))
            	.append(",")
            	.append(Utils.createXSSFName(ms.getAssignmentName()+ style.labelMarksMatrix)) // use name to guarantee absolute reference
            	.append(",")
            	.append(markscolumn)
            	.append(",")
            	.append("0)").toString();
    	     
    	    // ISNUMBER is false for errors such as #N/A (student missing from the marks sheet) and
    	    // for text or blanks, so those cases give 0 and the totals stay numeric.
    	    String mark1 = new StringBuilder("IF(ISNUMBER(")
            	.append(mark)
            	.append("),")
            	.append(mark)
            	.append(",0)").toString();       	    
    	    cell.setCellFormula(mark1.toString());  
    		
    	    // Styles are applied only when highlighting is on; otherwise the cells keep their
    	    // default formatting.
    	    if ( HIGHLIGHTROWS )
    	    {
    	    	if ((row.getRowNum()-firstStudentRow)%2 ==0) {cell.setCellStyle(style.STYLE_FILL3_0DP); } 
    	    	else
    	    	{cell.setCellStyle(style.STYLE_0DP);}
    	    }
    	}    
        // The range covers exactly the student rows, from firstStudentRow to firstStudentRow +
        // numberOfStudents - 1.
        CellRangeAddressList addressList = new CellRangeAddressList(firstStudentRow,firstStudentRow + numberOfStudents - 1, column,column);
        // Attaches, through Utils, a prompt over those formula cells telling users where marks
        // should be changed instead.
        Utils.dontMessTheFormulaMessage(xssfSheet, addressList, "Change assignment marks on 'Marks' sheets. Change individual Question/Task marks on 'Picking' sheets");
        // Statistics start one row below the last student, leaving a blank row. For example, 10
        // students fill rows 3 to 12, so the statistics go in rows 14 to 18.
        addStats(firstStudentRow+numberOfStudents+1, column);
        xssfSheet.setColumnWidth(column,256*ms.marksSheetColumnWidth);
    }
    
    private void addStats(int atRow, int forColumn)
	{
		    // Writes five formulas down the column, in the order COUNT, MIN, MAX, AVERAGE and
		    // STDEVP, over the student rows only. COUNT counts numeric cells, and STDEVP is the
		    // population standard deviation. The order must match the labels in addStatsTitles.
		    Row  row=CellUtil.getRow(atRow, xssfSheet);
		    Cell cell = row.createCell(forColumn);
		    cell.setCellStyle(style.STYLE_ITALIC);
		    cell.setCellFormula(
		    		new StringBuilder("COUNT(").append(Utils.findColumn(forColumn)).append(Utils.findRow(firstStudentRow)).append(":").append(Utils.findColumn(forColumn)).append(Utils.findRow((firstStudentRow+numberOfStudents-1))).append(")").toString());
		    row=CellUtil.getRow(atRow+1, xssfSheet);
		    cell = row.createCell(forColumn);
		    cell.setCellStyle(style.STYLE_ITALIC);
		    cell.setCellFormula(
		    		new StringBuilder("MIN(").append(Utils.findColumn(forColumn)).append(Utils.findRow(firstStudentRow)).append(":").append(Utils.findColumn(forColumn)).append(Utils.findRow((firstStudentRow+numberOfStudents-1))).append(")").toString());
		    row=CellUtil.getRow(atRow+2, xssfSheet);
		    cell = row.createCell(forColumn);
		    cell.setCellStyle(style.STYLE_ITALIC);
		    cell.setCellFormula(
		    		new StringBuilder("MAX(").append(Utils.findColumn(forColumn)).append(Utils.findRow(firstStudentRow)).append(":").append(Utils.findColumn(forColumn)).append(Utils.findRow((firstStudentRow+numberOfStudents-1))).append(")").toString());
		    row=CellUtil.getRow(atRow+3, xssfSheet);
		    cell = row.createCell(forColumn);
		    cell.setCellStyle(style.STYLE_2DP_ITALIC);
		    cell.setCellFormula(
		    		new StringBuilder("AVERAGE(").append(Utils.findColumn(forColumn)).append(Utils.findRow(firstStudentRow)).append(":").append(Utils.findColumn(forColumn)).append(Utils.findRow((firstStudentRow+numberOfStudents-1))).append(")").toString());
		    row=CellUtil.getRow(atRow+4, xssfSheet);
		    cell = row.createCell(forColumn);
		    cell.setCellStyle(style.STYLE_2DP_ITALIC);
		    cell.setCellFormula(
		    		new StringBuilder("STDEVP(").append(Utils.findColumn(forColumn)).append(Utils.findRow(firstStudentRow)).append(":").append(Utils.findColumn(forColumn)).append(Utils.findRow((firstStudentRow+numberOfStudents-1))).append(")").toString());
	}
    
    private void addStatsTitles(int atRow, int forColumn)
    {
		    // Labels use the same five row offsets as addStats, so each label sits beside its
		    // statistic when placed in a neighbouring column.
		    Row  row=CellUtil.getRow(atRow, xssfSheet);
		    Cell cell = row.createCell(forColumn);
		    cell.setCellStyle(style.STYLE_ITALIC);
		    cell.setCellValue("n");
		    row=CellUtil.getRow(atRow+1, xssfSheet);
		    cell = row.createCell(forColumn);
		    cell.setCellStyle(style.STYLE_ITALIC);
		    cell.setCellValue("min");
		    row=CellUtil.getRow(atRow+2, xssfSheet);
		    cell = row.createCell(forColumn);
		    cell.setCellStyle(style.STYLE_ITALIC);
		    cell.setCellValue("max");
		    row=CellUtil.getRow(atRow+3, xssfSheet);
		    cell = row.createCell(forColumn);
		    cell.setCellStyle(style.STYLE_ITALIC);
		    cell.setCellValue("ave");
		    row=CellUtil.getRow(atRow+4, xssfSheet);
		    cell = row.createCell(forColumn);
		    cell.setCellStyle(style.STYLE_ITALIC);
		    cell.setCellValue("std dev");
    }
    
    public void addTotalsColumn(int width)
    {
    	// Must be called after every assessment column exists, because each row's formula covers
    	// all columns from firstResultColumn up to the one just before totalsColumn.
    	totalsColumn = obtainNextEmptyColumn();
        xssfSheet.setColumnWidth(totalsColumn,256*width);
    	Row titlerow          = CellUtil.getRow(moduleTitlesRow, xssfSheet);
        Cell  titlecell       = titlerow.createCell(totalsColumn);
        titlecell.setCellValue(style.headerTotal); 
        titlecell.setCellStyle(style.STYLE_WRAP_BOTTOM);

        for(int inputrow=firstStudentRow; inputrow < firstStudentRow + numberOfStudents; inputrow++)
    	{ 		
    		Row row        = CellUtil.getRow(inputrow, xssfSheet);
    	    Cell  cell     = row.createCell(totalsColumn);
    	    
    	    // weighted sum of each result column times its percentage contribution
    	    String sum = "";
    	    // Each result cell is multiplied by its contribution in the details row. The column is
    	    // fixed with $ and the details row is fully fixed. For example, with result columns 3
    	    // and 4 and totals at 5, the loop emits two products joined by one plus. With no
    	    // result columns, the loop adds nothing and the formula text is empty.
    	    for (int i=firstResultColumn; i < totalsColumn; i++ )
    	    {
    	    	sum += "$" + Utils.findColumn(i)+Utils.findRow(inputrow);
    	    	sum += "*" + "$" + Utils.findColumn(i)+"$"+Utils.findRow(moduleDetailsRow);
    	    	if (i != (totalsColumn-1)){sum += "+";}
    	    }
    	    cell.setCellFormula(sum.toString());
    	    if ( HIGHLIGHTROWS )
    	    {
    	    	if ((row.getRowNum()-firstStudentRow)%2 ==0) {cell.setCellStyle(style.STYLE_FILL3_0DP); } 
    	    	else
    	    	{cell.setCellStyle(style.STYLE_0DP);}
    	    }
    	} 
    	
    	// create label for use with VLOOKUP
        createlabeledAssessmentResult("",totalsColumn);
        
        // Uses the same row offset as the assessment columns, so all statistics line up across the
        // sheet.
        addStats(firstStudentRow+numberOfStudents+1, totalsColumn);
        // Takes the next free column for the statistics labels, so the return column allocated
        // afterwards sits one column further right.
        addStatsTitles(firstStudentRow+numberOfStudents+1, obtainNextEmptyColumn());
    }
    
    public void addReturnResultsColumn(int width)
    {
    	// Reads totalsColumn, so addTotalsColumn must already have run.
    	returnColumn = obtainNextEmptyColumn();
        xssfSheet.setColumnWidth(returnColumn,256*width);
    	Row titlerow          = CellUtil.getRow(moduleTitlesRow, xssfSheet);
        Cell  titlecell       = titlerow.createCell(returnColumn);
        titlecell.setCellValue(style.headerReturn); 
        titlecell.setCellStyle(style.STYLE_WRAP_BOTTOM_BOLD);
        for(int inputrow=firstStudentRow; inputrow < firstStudentRow + numberOfStudents; inputrow++)
    	{ 		
    		Row row        = CellUtil.getRow(inputrow, xssfSheet);
    	    Cell  cell     = row.createCell(returnColumn);
     	    // Spreadsheet ROUND with 0 digits rounds halves away from zero, so a total of 59.5
     	    // returns 60 and 59.49 returns 59.
     	    String mark = new StringBuilder("ROUND(")
            	.append(Utils.findColumn(totalsColumn))
            	.append(Utils.findRow(inputrow))
            	.append(",0)").toString();          	    
    	    cell.setCellFormula(mark.toString());  
    	    if ( HIGHLIGHTROWS )
    	    {
    	    	if ((row.getRowNum()-firstStudentRow)%2 ==0) {cell.setCellStyle(style.RETURNED_MARK_FILL3);} else {cell.setCellStyle(style.RETURNED_MARK);} 
    	    }
    	} 
        addStats(firstStudentRow+numberOfStudents+1, returnColumn);
    }
    
    public void addChecksumColumn(int width)
    {
    	// Only the width and header are set here; this method writes no per-student cells.
    	checksumColumn = obtainNextEmptyColumn();
        xssfSheet.setColumnWidth(checksumColumn,256*width);
    	Row titlerow = CellUtil.getRow(moduleTitlesRow, xssfSheet); 
        Cell  titlecell = titlerow.createCell(checksumColumn);
        titlecell.setCellValue(style.headerChecksum);     
    }
    
    public void addFailCodeColumn(double passmark, int width)
    {
    	// Compares the rounded return column, so addReturnResultsColumn must run first.
    	failCodeColumn = obtainNextEmptyColumn();
        xssfSheet.setColumnWidth(failCodeColumn,256*width);
    	Row titlerow          = CellUtil.getRow(moduleTitlesRow, xssfSheet);
        Cell  titlecell       = titlerow.createCell(failCodeColumn);
        titlecell.setCellValue(style.headerFailcode); 
        titlecell.setCellStyle(style.STYLE_SMALL);
        
        for(int inputrow=firstStudentRow; inputrow < firstStudentRow + numberOfStudents; inputrow++)
    	{ 		
    		Row row        = CellUtil.getRow(inputrow, xssfSheet);
    	    Cell  cell     = row.createCell(failCodeColumn);
    	    // StringBuilder.append(double) writes 40 as 40.0, giving IF(<return
    	    // cell><40.0,"code",""). A returned 39 is flagged, while a total of 39.6 rounds to 40
    	    // and shows an empty string.
    	    String mark = new StringBuilder("IF(")
            	.append(Utils.findColumn(returnColumn))
            	.append(Utils.findRow(inputrow))
            	.append("<")
            	.append(passmark)
            	.append(",\"code\",\"\")").toString(); 
    	    
    	    cell.setCellFormula(mark.toString());  
    		
    	    if ( HIGHLIGHTROWS )
    	    {
		    	if ((row.getRowNum()-firstStudentRow)%2 ==0) {cell.setCellStyle(style.STYLE_FILL3_SMALL); } 
		    	else
		    	{cell.setCellStyle(style.STYLE_SMALL);}
    	    }
    	} 

    }
    
    public void createlabeledRegion(int number_assessments)
    {	
    	// Always creates a new name; unlike createlabeledAssessmentResult, it does not look for an
    	// existing one.
    	Name region = workBook.createName();
    	region.setNameName(Utils.createXSSFName(style.labelPickingForm + style.labelResultsMatrix + style.labelPickingForm));
    	// The range runs from the ID column at the first student row to column firstResultColumn +
    	// number_assessments at the last student row. With 2 assessments, that is columns 0 to 5:
    	// ID, name, email, two results and the next column after them.
    	String formula = new StringBuilder(Utils.protect(sheetName))
			.append("!")    // always need to go to sheet
			.append("$")    // force it to be an absolute reference to give it identity
			.append(Utils.findColumn(iDColumn)
				.append("$" + Utils.findRow(firstStudentRow))
				)
			.append(":")
			.append("$")    // force it to be an absolute reference to give it identity
			.append(Utils.findColumn(firstResultColumn+number_assessments)         
				.append("$" + Utils.findRow((firstStudentRow+numberOfStudents-1)))
				)
			.toString();
	    region.setRefersToFormula(formula);
    }
    
    public void createlabeledAssessmentResult(String name, int column)
    {	
    	Name region = null;
    	// A non-empty name gets a range named with its 1-based position among result columns; for
    	// example, column 4 gives 4 - 3 + 1 = 2. An empty name gets the fixed ModuleResultsSet
    	// name used for totals.
    	if(!name.isEmpty())
    	{
    		String rangeName = Utils.createXSSFName(style.labelPickingForm + name + (column-firstResultColumn+1) + style.labelPickingForm);
    		// An existing name is reused and pointed at the new range, so repeated calls do not
    		// define the same name twice.
    		region = workBook.getName(rangeName);
    		if( region == null)
    		{
    			region = workBook.createName();
    			region.setNameName(rangeName); 
    		}
    	}
    	else
    	{
    		String rangeName = Utils.createXSSFName(style.labelPickingForm + "ModuleResultsSet" + style.labelPickingForm);
    		region = workBook.getName(rangeName);
    		if( region == null)
    		{
    		  	region = workBook.createName();
    	    	region.setNameName(rangeName);
    		}
    	}
		// A single-column absolute range from the first to the last student row, prefixed with the
		// sheet name so it resolves from any sheet.
		String formula = new StringBuilder(Utils.protect(sheetName))
    			.append("!")    // always need to go to sheet
    			.append("$")    // force it to be an absolute reference to give it identity
    			.append(Utils.findColumn(column)
    				.append("$" + Utils.findRow(firstStudentRow))
    				)
    			.append(":")
    			.append("$")    // force it to be an absolute reference to give it identity
    			.append(Utils.findColumn(column)
    				.append("$" + Utils.findRow((firstStudentRow+numberOfStudents-1)))
    				)
    			.toString();
        region.setRefersToFormula(formula);
    }
    
    private static String textFormula(String text)
    {
        // Doubles embedded quotes as formula string literals require, so ab"c becomes "ab""c".
        // String.valueOf turns null into the text null.
        return "\"" + String.valueOf(text).replace("\"", "\"\"") + "\"";
    }

    public void setStudentListSheet(Sheet studentListSheet, short listIDColumn, short listNameColumn, short listEmailColumn, short listFirstStudentRow)
    {
    	// Must be called before the no-argument createStudentSheet, which reads every field set
    	// here.
    	this.studentListSheet = studentListSheet;
    	this.listIDColumn = listIDColumn;
    	this.listNameColumn = listNameColumn;
    	this.listEmailColumn = listEmailColumn;
    	this.listFirstStudentRow = listFirstStudentRow;
    }
    public int createStudentSheet()
    {
        // Same layout as the list-based overload, with bold titles, but reads students from
        // studentListSheet.
        xssfSheet  = workBook.createSheet(sheetName);

        // create a new module title row. At a minimum, we have code and name columns
        Row titlerow = xssfSheet.createRow(moduleTitlesRow);
        Cell titlecell = titlerow.createCell(iDColumn);
        titlecell.setCellValue("Module code");
        titlecell.setCellStyle(style.STYLE_BOLD_2DP);
        titlecell = titlerow.createCell(nameColumn);
        titlecell.setCellValue("Module name");
        titlecell.setCellStyle(style.STYLE_BOLD_2DP);
        
        Row detailsrow = xssfSheet.createRow(moduleDetailsRow);
        Cell detailscell = detailsrow.createCell(iDColumn);
        detailscell.setCellStyle(style.STYLE_VCENTER_LARGE);
        detailscell.setCellValue(overview.getModuleCode());
        detailscell = detailsrow.createCell(nameColumn);
        
        detailscell.setCellStyle(style.STYLE_BOLD_2DP);
        detailscell.setCellValue(overview.getModuleName());
        
        numberOfStudents=0;
  
      // The row iterator returns only rows that exist, so blank source rows are not copied, and
      // the output rows stay consecutive.
      Iterator<Row> rit = studentListSheet.rowIterator();
  	
      while (rit.hasNext())
      {
    	  Row inputrow = rit.next();
    	  // Rows above listFirstStudentRow, such as headers, are skipped.
    	  if (inputrow.getRowNum() >=listFirstStudentRow ) // the iterator skips empty rows
    	  {
    		Cell  inputcell = null;
    		      inputcell = inputrow.getCell(listIDColumn);
            try {   

                Row row = xssfSheet.createRow(numberOfStudents+firstStudentRow);
                Cell cell = row.createCell(iDColumn);

                // numeric ids are stored as quoted string formulas so they are matched as text
    			if (inputcell != null)
    			{
	    			switch (inputcell.getCellType()) 
	    			{
						case NUMERIC: 
							{
								// Numeric IDs are truncated to a whole number, so 1234567.0
								// becomes the text 1234567.
								Double d = inputcell.getNumericCellValue();
								cell.setCellFormula( "\"" + Long.toString(d.longValue()) + "\"" ); 
								break;
							}
						case STRING:
							{
								String s = inputcell.getStringCellValue();
								cell.setCellFormula( textFormula(s) );
								break;
							}
						case FORMULA:
							// copy the ID the formula gives, as its references are to the list sheet
							CellValue v = inputcell.getSheet().getWorkbook().getCreationHelper().createFormulaEvaluator().evaluate(inputcell);
	                        cell.setCellFormula( textFormula(v.getCellType() == CellType.NUMERIC ? Long.toString((long) v.getNumberValue()) : v.getStringValue()) );
	                        break;
						// Other cell types leave the ID cell empty, yet the row is still written
						// and counted.
						default:  
						    Utils.appendProgressMessage("WARNING unknown cell type in student ID list");
							break;	        					
	    			}	      
    			}
    			else { Utils.appendProgressMessage("WARNING null cell in student ID list");}
                if ( HIGHLIGHTROWS && (row.getRowNum()-firstStudentRow)%2 ==0) {cell.setCellStyle(style.STYLE_FILL3);}
                        
                inputcell = inputrow.getCell(listNameColumn);
                cell = row.createCell(nameColumn);
                if (inputcell != null)
    			{
                	// getStringCellValue throws on a numeric cell. The exception is caught below,
                	// so that student is not counted and its row index is reused.
                	cell.setCellValue(inputcell.getStringCellValue());
    			}
                else { Utils.appendProgressMessage("WARNING null cell in student name list");}
                if ( HIGHLIGHTROWS && (row.getRowNum()-firstStudentRow)%2 ==0) {cell.setCellStyle(style.STYLE_FILL3);}
                
                inputcell = inputrow.getCell(listEmailColumn);
                cell = row.createCell(emailColumn);
                if (inputcell != null)
    			{
                	// Each email is also logged as a progress message.
                	Utils.appendProgressMessage(inputcell.getStringCellValue());
                	cell.setCellValue(inputcell.getStringCellValue());
    			}
   			    else { Utils.appendProgressMessage("WARNING null cell in student email list");}
                if ( HIGHLIGHTROWS && (row.getRowNum()-firstStudentRow)%2 ==0) {cell.setCellStyle(style.STYLE_FILL3);}
                
                numberOfStudents++;
                
            } catch (Exception e) {
                Utils.appendProgressMessage("Warning: entry in student data is suspect or incompatible type: " + e.getMessage());
            }
    	  }
      }
        Utils.appendProgressMessage("Number of students " + numberOfStudents);
        // Sizing runs once all rows are copied, as in the list-based overload.
        xssfSheet.setColumnWidth(iDColumn, studentIDColumnWidth*256);
        xssfSheet.autoSizeColumn(nameColumn);
        studentNameColumnWidth = xssfSheet.getColumnWidth(nameColumn);
        xssfSheet.autoSizeColumn(emailColumn);
        studentEmailColumnWidth = xssfSheet.getColumnWidth(emailColumn);
        return numberOfStudents;
    }


}
