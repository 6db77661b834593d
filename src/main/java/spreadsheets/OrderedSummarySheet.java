package spreadsheets;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.apache.poi.ss.util.CellUtil;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * A class that generates an excel sheet as a summary of different self-assessments,
 * with the students in the order given by a csv file
 */
public class OrderedSummarySheet {

	public static final String sheetName = "MarksInput";
	private short checksumColumn;
	private short moduleTitlesRow = 0; // row holding the titles and the checksum header
	protected short firstStudentRow =  3; // first row with student entries
	private CellStyles style;
	private XSSFSheet xssfSheet = null;
	private XSSFSheet summarySheet = null;
	private double passmark=100;
	private int numberOfStudents;

	BufferedReader studentCSVReader;
	ArrayList<ArrayList<String>> orderedStudents;

	/**
	 * constructor of OrderedSummarySheet
	 */
	public OrderedSummarySheet(XSSFWorkbook workBook,XSSFSheet summarySheet,
			CellStyles s, double passmark) {
		super();
		this.style = s;
		this.summarySheet = summarySheet; 
		this.passmark = passmark;
		// createSheet rejects a second sheet with the same name, so only one instance per workbook
		// is possible.
		xssfSheet = workBook.createSheet(sheetName);
	}

	/**
	 * getWorksheet
	 * @return worksheet
	 */
	public XSSFSheet getWorksheet() {
		return xssfSheet;
	}

	/**
	 * Set magnification
	 * @param magnification magnification
	 */
	public void setMagnification(int magnification) {
		xssfSheet.setZoom(magnification);
	}

	/**
	 * Opens the csv file and adds the students in its order
	 * @param filename csv file to read
	 * @return false if the file cannot be opened
	 */
	public boolean addStudents(String filename){
		// Returns false only when the file cannot be opened; the second addStudents always returns
		// true.
		if(!openStudentCSVfile(filename)) return false;
		addStudents(studentCSVReader);
		return true;
	}

	/**
	 * Builds the sheet from the summary sheet, with the students in the order of the csv reader
	 * @param studentCSVReader reader for the student csv data, closed at the end
	 * @return true
	 */
	public boolean addStudents(BufferedReader studentCSVReader){
		this.studentCSVReader = studentCSVReader;
		try {
		int summaryNextFreeColumn = 0;
		int lastHeaderRow = -1;
		// get widest row and number of header rows 
			Iterator<Row> ri = summarySheet.rowIterator();
			while(ri.hasNext()) {
				Row row = ri.next();
				if(row.getLastCellNum() > summaryNextFreeColumn) {
					summaryNextFreeColumn = row.getLastCellNum();
				}
			}
			// count the rows before the first row with a formula in the first column
			ri = summarySheet.rowIterator();
			// lastHeaderRow ends as the 0-based index of the last row before the first formula
			// row. If rows 0-2 hold no formula and row 3 does, it is 2.
			while(ri.hasNext()) {
				Cell cell = ri.next().getCell(0);
				if(cell.getCellType() == CellType.FORMULA) break;
				lastHeaderRow++;
			}

			// get the headers 
			ArrayList<ArrayList<String>> marksEntryHeaders = new ArrayList<ArrayList<String>>();
			ArrayList<String> headerEnglish = new ArrayList<String>(); // stays empty if no row has the reference heading
			orderedStudents = new ArrayList<ArrayList<String>>();
			boolean foundFirstStudent = false;
			
			ArrayList<String> nextheaderrow = getNextStudent();
			marksEntryHeaders.add(nextheaderrow);
			// Lines before the first student reference are skipped. The row whose ID column equals
			// the reference heading becomes the header row. The first student line goes into
			// orderedStudents here, and fetchStudents appends the rest.
			while( !foundFirstStudent && nextheaderrow != null){
				// STR00009IDColumn is 1-based, so the size check ensures index IDColumn-1 exists.
				if(nextheaderrow.size() > style.STR00009IDColumn - 1) {
					if(nextheaderrow.get(style.STR00009IDColumn-1).equalsIgnoreCase(style.STR00009studentReferenceColumnHeading)) {
						headerEnglish = nextheaderrow;
						Utils.appendProgressMessage("Found English header row "+headerEnglish);
					}				
					if(!Utils.isStudentREF(nextheaderrow.get(style.STR00009IDColumn-1))) {
						nextheaderrow = getNextStudent();
					}else {
						foundFirstStudent = true;
						orderedStudents.add(nextheaderrow);
						Utils.appendProgressMessage("Found first student - reference "+
								(nextheaderrow.get(style.STR00009IDColumn-1)) );				
					}
				}else {
					nextheaderrow = getNextStudent();
				}	
			}	
			System.out.println("Header: "+headerEnglish);	
			
			System.out.println("First Student: "+nextheaderrow);
			// and the rest
			fetchStudents();

			// copy the first rows incl. Title
			for (short i = 0; i<=lastHeaderRow; i++) {
				Row row = xssfSheet.createRow(i);
				Row srow = summarySheet.getRow(i);
				for(int col=0;col<summaryNextFreeColumn;col++) {
					xssfSheet.setColumnWidth(col, summarySheet.getColumnWidth(col));
					if(srow != null) {
						Cell cell = row.createCell(col);
						Cell scell = srow.getCell(col);
						if(scell != null) {
							switch(scell.getCellType()){
							case NUMERIC:
								cell.setCellValue(scell.getNumericCellValue());
								break;
							case STRING:
								cell.setCellValue(scell.getStringCellValue());
								break;
							case FORMULA:
								cell.setCellFormula(scell.getCellFormula());
								break;
							default:
								break;

							}
							CellStyle c = summarySheet.getRow(i).getCell(col).getCellStyle();
							cell.setCellStyle(c);
						}
						
					}
				}
			}
			
		
		// now start with the students and the formulas
		int studentIndex =0;
		for(ArrayList<String> next: orderedStudents) {
			System.out.println(next);
			// starts with sid
			if(!next.isEmpty()) {
				try {
			Row row = xssfSheet.createRow( firstStudentRow+studentIndex );
			Cell IdCell = row.createCell(0);
			// The ID is stored as a string-literal formula, the same form the summary sheet's
			// first column is matched against.
			IdCell.setCellFormula('\"'+next.get(style.STR00009IDColumn-1) + '\"');
			// build formulas
			for(int col=1;col<summaryNextFreeColumn;col++) {
				Cell cell = row.createCell(col);
				StringBuffer formula = new StringBuffer("VLOOKUP(");
				formula.append( "$" + Utils.findColumn(0) + Utils.findRow(firstStudentRow+studentIndex)  );
				formula.append( ", " + Utils.createXSSFName(style.labelPickingForm + style.labelSummaryMatrix + 
						style.labelPickingForm) +"," );
				formula.append( Utils.findRow(col) + "," );
				formula.append("FALSE)");
				cell.setCellFormula(formula.toString());
				// Takes each formula cell's style from the summary sheet's first student row.
				if(summarySheet.getRow(firstStudentRow).getCell(col) != null) {
					CellStyle c = summarySheet.getRow(firstStudentRow).getCell(col).getCellStyle();
					cell.setCellStyle(c);
				}
			}
				
			// Attaches the formula warning to columns 3 to summaryNextFreeColumn-4 of this student
			// row.
			CellRangeAddressList addressList = new CellRangeAddressList(
					firstStudentRow+studentIndex, firstStudentRow+studentIndex,
					3, summaryNextFreeColumn-4);
			Utils.dontMessTheFormulaMessage(xssfSheet, addressList,
					"This sheet is a summary of the results of other sheets. "
					+ "Normal marks entry on 'Picking' sheet of each assessment please.");
			}catch(Exception e) {
				Utils.appendProgressMessage(
						"Warning: entry in student data is suspect or incompatible type: "
						+e.getMessage());
			}
			}
			studentIndex++;
		}// for
		int nextFreeColumn = summaryNextFreeColumn;
		// The checksum goes in the first column after those copied from the summary sheet.
		checksumColumn = (short) nextFreeColumn;
		// write the checksum header
		Cell checkSumHeader = xssfSheet.getRow(moduleTitlesRow).createCell(checksumColumn);
		checkSumHeader.setCellValue(style.headerChecksum );
		// and for each page first row - last row add formula

		int currentPage = -1;
		int start = firstStudentRow;
		Iterator<ArrayList<String>> ros = orderedStudents.iterator();
		// Consecutive students with the same page number form one run. Each run's sum of column
		// checksumColumn-2 goes into the checksum column on the run's last row. The page column
		// index is used without the -1 applied to the ID column.
		for (int inputrow=firstStudentRow; inputrow<firstStudentRow+numberOfStudents; inputrow++) {
			// get enteredStudent
			ArrayList<String> extraInfo = ros.next();
			System.out.println(extraInfo);
			// Integer.parseInt throws NumberFormatException if the page field is not an integer.
			if( Integer.parseInt( extraInfo.get(style.STR00009PageColumn)) != currentPage) {
				// write check sum for previous student set and then set current
				if(currentPage!=-1) {
					Cell csCell = xssfSheet.getRow(inputrow-1).createCell(checksumColumn);
					csCell.setCellFormula("SUM(" + Utils.findColumn(checksumColumn-2) + 
							Utils.findRow(start)+ ":" + Utils.findColumn(checksumColumn-2) + 
							Utils.findRow(inputrow-1) + ")" );
				}
				currentPage = Integer.parseInt(extraInfo.get(style.STR00009PageColumn));
				start = inputrow;
			}
		}
		// and last one
		Cell csCell = xssfSheet.getRow(firstStudentRow+numberOfStudents-1).createCell(checksumColumn);
		csCell.setCellFormula("SUM(" + Utils.findColumn(checksumColumn-2) + 
				Utils.findRow(start)+ ":" + Utils.findColumn(checksumColumn-2) + 
				(firstStudentRow+numberOfStudents) + ")" );

		// Leaves the column after the checksum column empty before the csv columns.
		nextFreeColumn++;
		nextFreeColumn++;

		Row rowh = CellUtil.getRow(moduleTitlesRow, xssfSheet);
		// put the csv headers into the titles row after the checksum column
		int itemh = 1;
		int column = nextFreeColumn; // from last formula column
		for(String s : headerEnglish) {
			// Items are counted from 1. Only positions firstOrderedStudentColumn to
			// lastOrderedStudentColumn-2 inclusive are copied; with 3 and 8, that is items 3 to 6.
			if(itemh>style.STR00009firstOrderedStudentColumn-1 && 
					itemh < style.STR00009lastOrderedStudentColumn-1) {

				Cell cell = rowh.createCell(column);
				cell.setCellValue(s);
				column++;
			}
			itemh++;
		}

		// Stats rows start one row below the last student. Only column checksumColumn-2 gets the
		// fail % row, and the titles sit in the column just after it.
		for (int col=3;col<checksumColumn-2;col++) {
			addStats(firstStudentRow+numberOfStudents+1,col,-1);
		}
		addStats(firstStudentRow+numberOfStudents+1,checksumColumn-2,passmark);
		addStatsTitles(firstStudentRow+numberOfStudents+1,checksumColumn-1);
		// now populate
		Iterator<ArrayList<String>> i = orderedStudents.iterator();
		for (int inputrow=firstStudentRow; inputrow<firstStudentRow+numberOfStudents; inputrow++) {
			Row row = CellUtil.getRow(inputrow, xssfSheet);
			// get enteredStudent
			ArrayList<String> extraInfo = i.next();

			int item = 1;
			column = nextFreeColumn; // from last formula column
			for(String s: extraInfo) {
				if(item > style.STR00009firstOrderedStudentColumn-1 && 
						item < style.STR00009lastOrderedStudentColumn-1) {

					Cell cell = row.createCell(column);
					cell.setCellValue(s);
					column++;
				}
				item++;

			}	
		}
		// now add the students of the summary sheet that are not on the ordered list, below the stats
		studentIndex = numberOfStudents+1+7;
		//reset iterator
		ri = summarySheet.rowIterator();
		while(ri.hasNext()) {
			Cell sscell = ri.next().getCell(0);
			if(sscell !=null && sscell.getCellType() == CellType.FORMULA) {
				String id = sscell.getCellFormula();
				// Matching compares the exact formula text, so the ID must appear in the quoted
				// form built in inOrderedStudentList.
				if(!inOrderedStudentList(id)) {
					try {
						Row row = xssfSheet.createRow( firstStudentRow+studentIndex );
						Cell IdCell = row.createCell(0);
						IdCell.setCellFormula(id);
						// build formulas
						for(int col=1;col<summaryNextFreeColumn;col++) {
							Cell cell = row.createCell(col);
							StringBuffer formula = new StringBuffer("VLOOKUP(");
							formula.append( "$" + Utils.findColumn(0) + Utils.findRow(firstStudentRow+studentIndex)  );
							formula.append( ", " + Utils.createXSSFName(style.labelPickingForm + style.labelSummaryMatrix + 
									style.labelPickingForm) +"," );
							formula.append( Utils.findRow(col) + "," );
							formula.append("FALSE)");
							cell.setCellFormula(formula.toString());
							if(summarySheet.getRow(firstStudentRow).getCell(col) != null) {
								CellStyle c = summarySheet.getRow(firstStudentRow).getCell(col).getCellStyle();
								cell.setCellStyle(c);
							}
						}
					}catch(Exception e) {
						Utils.appendProgressMessage(
								"Warning: entry in student data is suspect or incompatible type: "
								+e.getMessage());
					}
					studentIndex++;
				}
			}
		}
		} finally {
		try {
			studentCSVReader.close();
		} catch (IOException ignore) {
		}
		}
		return true;
	}

	// returns true if the ID in the cell formula "\"ID\"" is on the ordered student list
	private boolean inOrderedStudentList(String studentID) {
		for(ArrayList<String> next: orderedStudents) {
			// Builds the same "\"ID\"" text written into column 0 for ordered students, so summary
			// IDs compare equal.
			String id ='\"'+next.get(style.STR00009IDColumn-1) + '\"';
		if(id.equals(studentID)) return true;
		}
		return false;
	}


	/**
	 * Opens the csv file
	 * @param strFile file to open
	 * @return true if successful, false if it cannot be opened
	 */
	public boolean openStudentCSVfile(String strFile) {

		int lineNumber = 0;
		String strLine="";
		studentCSVReader = null;

		try {
			studentCSVReader = new BufferedReader(new FileReader(strFile));
		} catch (Exception e) {
			Utils.appendProgressMessage("Problem while reading csv file line " + lineNumber + ": "
					+ strLine + "<br> check column numbers and delimeters in the input file");
			return false;
		}
		return true;
	}



	private void fetchStudents() {
		ArrayList<String> next;
		while((next = getNextStudent()) != null) {
			// Blank lines are dropped, so every stored entry has at least one field.
			if(!next.isEmpty()) orderedStudents.add(next); // skip blank lines
		}
		// numberOfStudents equals orderedStudents.size(), so the two iterators over
		// orderedStudents below never run past the end.
		numberOfStudents = orderedStudents.size();
	}

	
	public ArrayList<String> getNextStudent() {
		String strLine="";
		String tok [] = null;
		ArrayList<String> result = null;

		try {
			if((strLine = studentCSVReader.readLine()) == null) return null;
			if(strLine.length()>0 ) {	
				// Splits only on commas followed by an even number of quotes up to the line end,
				// so commas inside quoted fields stay. Each field then loses every quote and every
				// '=', e.g. a,"b,c",="7" gives [a, b,c, 7].
				tok = strLine.split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)"); // comma separated but commas in " " ok	
				result = new ArrayList<String>();
				for( int x = 0; x < tok.length; x++) {
					StringBuffer s= new StringBuffer( tok[x]);
					while(s.indexOf("\"")!=-1) 
						s.deleteCharAt(s.indexOf("\""));  // remove non-essential ""s
					while(s.indexOf("=")!=-1) s.deleteCharAt(s.indexOf("=")); // remove non-essential =
					result.add( s.toString() );
				}
			}else {
				// A blank line yields an empty list, and null means end of file. An IOException
				// during readLine also returns null, so callers stop reading there.
				result = new ArrayList<String>(); // blank line
			}
			return result; 
		} catch (IOException e){
			e.printStackTrace();
		}	
		return result;
	}
	
	/**
	 * Use formulas to give n min max ave (2 dps) and std dev of a column
	 * @param atRow row to put first stat - will go from atRow to atRow + number of stats
	 * @param forColumn column to apply  
	 * @param passmark if no passmark (i.e the -1) then no fail % stat added
	 */
	private void addStats(int atRow,int forColumn, double passmark) {
		Row row = CellUtil.getRow(atRow, xssfSheet);
		Cell cell = row.createCell(forColumn);
		cell.setCellStyle(style.STYLE_ITALIC);
		cell.setCellFormula("COUNT("+ Utils.findColumn(forColumn) + Utils.findRow(firstStudentRow) +
				":" + Utils.findColumn(forColumn)+Utils.findRow(firstStudentRow+numberOfStudents-1) + ")");

		row = CellUtil.getRow(atRow+1, xssfSheet);
		cell = row.createCell(forColumn);
		cell.setCellStyle(style.STYLE_ITALIC);
		cell.setCellFormula("MIN("+Utils.findColumn(forColumn) + Utils.findRow(firstStudentRow) +
				":" + Utils.findColumn(forColumn)+Utils.findRow(firstStudentRow+numberOfStudents-1) + ")");

		row = CellUtil.getRow(atRow+2, xssfSheet);
		cell = row.createCell(forColumn);
		cell.setCellStyle(style.STYLE_ITALIC);
		cell.setCellFormula("MAX("+Utils.findColumn(forColumn) + Utils.findRow(firstStudentRow) +
				":" + Utils.findColumn(forColumn)+Utils.findRow(firstStudentRow+numberOfStudents-1) + ")");

		row = CellUtil.getRow(atRow+3, xssfSheet);
		cell = row.createCell(forColumn);
		cell.setCellStyle(style.STYLE_2DP_ITALIC);
		cell.setCellFormula("AVERAGE("+Utils.findColumn(forColumn) + Utils.findRow(firstStudentRow) +
				":" + Utils.findColumn(forColumn)+Utils.findRow(firstStudentRow+numberOfStudents-1) + ")");

		row = CellUtil.getRow(atRow+4, xssfSheet);
		cell = row.createCell(forColumn);
		cell.setCellStyle(style.STYLE_2DP_ITALIC);
		// STDEVP gives the population standard deviation over the student rows.
		cell.setCellFormula("STDEVP("+Utils.findColumn(forColumn) + Utils.findRow(firstStudentRow) +
				":" + Utils.findColumn(forColumn)+Utils.findRow(firstStudentRow+numberOfStudents-1) + ")");

		// The -1 passed for ordinary columns, or any passmark of 0 or less, leaves out the fail %
		// row.
		if( passmark > 0) {
			row = CellUtil.getRow(atRow+5, xssfSheet);
			cell = row.createCell(forColumn);
			cell.setCellStyle(style.STYLE_2DP_ITALIC);		
			// Fail % is COUNTIF(range,"<pass")/n*100, where n is the COUNT cell at atRow. A
			// passmark of 40 is written as "<40.0". If n is 0, the sheet shows a division error.
			cell.setCellFormula(
					"COUNTIF("+ Utils.findColumn(forColumn) + Utils.findRow(firstStudentRow)+
					":" + Utils.findColumn(forColumn)+Utils.findRow(firstStudentRow+numberOfStudents-1) +
					","  + "\"<" + passmark  +  "\")"  +  
							"/" +  Utils.findColumn(forColumn) + Utils.findRow(atRow)+
					"*"+ 100);	

		}

	}
	private void addStatsTitles(int atRow,int forColumn) {
		Row row = CellUtil.getRow(atRow, xssfSheet);
		Cell cell = row.createCell(forColumn);
		cell.setCellStyle(style.STYLE_ITALIC);
		cell.setCellValue("n");

		row = CellUtil.getRow(atRow+1, xssfSheet);
		cell = row.createCell(forColumn);
		cell.setCellStyle(style.STYLE_ITALIC);
		cell.setCellValue("min");

		row = CellUtil.getRow(atRow+2, xssfSheet);
		cell = row.createCell(forColumn);
		cell.setCellStyle(style.STYLE_ITALIC);
		cell.setCellValue("max");

		row = CellUtil.getRow(atRow+3, xssfSheet);
		cell = row.createCell(forColumn);
		cell.setCellStyle(style.STYLE_ITALIC);
		cell.setCellValue("ave");

		row = CellUtil.getRow(atRow+4, xssfSheet);
		cell = row.createCell(forColumn);
		cell.setCellStyle(style.STYLE_ITALIC);
		cell.setCellValue("std dev");

		row = CellUtil.getRow(atRow+5, xssfSheet);
		cell = row.createCell(forColumn);
		cell.setCellStyle(style.STYLE_ITALIC);
		cell.setCellValue("fail %");

	}
}
