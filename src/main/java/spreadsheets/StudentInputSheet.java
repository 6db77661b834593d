package spreadsheets;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import uk.ac.vellemex.users.nns.marking.ObjectFactory;
import uk.ac.vellemex.users.nns.marking.StudentType;

public class StudentInputSheet {
	private short listIDColumn = 1;
	private short listNameColumn = 2;
	private short listEmailColumn = 3;
	private short listFirstStudentRow = 5;

    private int numberOfStudents;

    private Sheet studentListSheet;
	/**
	 * Constructor
	 * @param filename String containing the filename for the .xlsx file of input student details
	 */
    public StudentInputSheet(String filename) {
    	// load in student details workbook
    	if(filename!=null)
    		openStudentWorkbook(filename);
    }

    /**
	 * @param listIDColumn - column number of the student ID in the .xlsx data (1 = column A etc)
	 * @param listNameColumn - column number of the student name in the .xlsx data (1 = column A etc)
	 * @param listEmailColumn - column number of the student email in the .xlsx data (1 = column A etc)
	 * @param listFirstStudentRow - number of first row of .xlsx data for student details (1 = first row etc)
	 */
	public StudentInputSheet(BigInteger listIDColumn, BigInteger listNameColumn, BigInteger listEmailColumn,
			BigInteger listFirstStudentRow) {
    	// populate details of student data sheet
    	if(listIDColumn!=null)
    		this.listIDColumn = listIDColumn.shortValue();

    	if(listNameColumn!=null)
    		this.listNameColumn = listNameColumn.shortValue();

    	if(listEmailColumn!=null)
    		this.listEmailColumn = listEmailColumn.shortValue();

    	if(listFirstStudentRow!=null)
    		this.listFirstStudentRow = listFirstStudentRow.shortValue();
	}

    public int getNumberOfStudents(){
    	return numberOfStudents;
    }


    /**
	 * @param userList StudentType list to be filled with the student details read
	 * @return integer count of number of students loaded, or -1 if no sheet is open
	 */
	public int createStudentList(List<StudentType> userList) {
		// Returns before clearing, so the caller's list is left untouched when no workbook is
		// open.
		if(studentListSheet==null)
			return -1;

		ObjectFactory of = new ObjectFactory();
	    userList.clear();
		numberOfStudents = 0;
	    // Stored rows count from 1 but POI rows count from 0, so the default first row of 5 is POI
	    // row index 4.
	    int currentrow = listFirstStudentRow-1; // -1 to accommodate our counting from 1 rather than zero

	    Row inputrow;
	    Cell inputcell;

	    StudentType currentStudent = null;
	    String s;

		// Reading stops at the first row POI has no record for, so any students below a gap in the
		// sheet are never read.
		while((inputrow = studentListSheet.getRow(currentrow)) != null) {
		    // Columns also convert from 1-based to POI's 0-based index, so column 1 (A) is cell
		    // index 0.
		    inputcell = inputrow.getCell(listIDColumn-1);
		    currentStudent = of.createStudentType(); // object retrieved from .xml jaxb generated class representation
		    try{
		       if(inputcell != null) {
		    	   switch(inputcell.getCellType()) {
				    case NUMERIC:	// numeric values represent also the dates in .xlsx format
				    	Double d = inputcell.getNumericCellValue();
				    	// The fractional part is dropped, so a numeric ID of 1234567.0 becomes
				    	// "1234567".
				    	currentStudent.setId( Long.toString(d.longValue()));
				    	break;

				    case STRING:
				    	s = inputcell.getStringCellValue();
				    	currentStudent.setId( s );
				    	break;

				    case FORMULA:
				    	// A formula cell is read by the type of its cached result, since the
				    	// formula text itself is not the ID.
				    	if(inputcell.getCachedFormulaResultType() == CellType.NUMERIC)
				    		currentStudent.setId( Long.toString((long) inputcell.getNumericCellValue()));
				    	else
				    		currentStudent.setId(inputcell.getStringCellValue());
				    	break;

				    default:
				    	Utils.appendProgressMessage("WARNING unknown cell type in student ID list");
				       break;
			       }
		       }
		       else
		    	   Utils.appendProgressMessage("WARNING null cell in student ID list");
			   
		       // This branch advances the row itself because continue skips the increment at the
		       // bottom of the loop.
		       if(currentStudent.getId() == null || currentStudent.getId().equals(" ")) { // discard entries without an ID or whose ID is a single space
		    	   currentrow++;
		    	   continue;
		       }

		       inputcell = inputrow.getCell(listNameColumn-1);
		       if(inputcell != null) {
		    	   currentStudent.setName(inputcell.getStringCellValue());
		       } else {
		    	   Utils.appendProgressMessage("WARNING null cell in student name list");
		    	   currentStudent.setName("Unknown Student Name !");
		       }

		       inputcell = inputrow.getCell(listEmailColumn-1);
		       if(inputcell != null) {
		    	   currentStudent.setEmail(inputcell.getStringCellValue());
		       } else {
		    	   Utils.appendProgressMessage("WARNING null cell in student email list");
		    	   currentStudent.setEmail("Unknown Student Email !");
		       }

		       // A student is counted only after ID, name and email are all set, so a row that
		       // throws part way is neither counted nor added.
		       numberOfStudents++;
		       if(currentStudent!=null)
		    	   userList.add(currentStudent);

		    } catch(Exception e) {
		    	// A name or email cell that does not hold a string throws here, and the loop goes
		    	// on to the next row.
		    	Utils.appendProgressMessage("Warning: entry in student data is suspect or incompatible type: " + e.getMessage());
		    }

		    currentrow++;
		}
		
		return numberOfStudents;
	}


	/**
	 * @return {@link Sheet} student details sheet
	 */
    public Sheet getSheet(){
    	return studentListSheet;
    }

    /**
     * @param filename name of the workbook file holding the student details
     * @return true if the workbook was opened and its first sheet selected
     */
    public boolean openStudentWorkbook(String filename){
    	if(filename==null){
    		Utils.appendProgressMessage("ERROR: file not found'" + filename + "'");
    		return false;
    	}

    	// ------- load in workbook with student details -------------
	    InputStream inp = null;
		try {
			inp = new FileInputStream(filename);
		} catch (FileNotFoundException e) {
    		Utils.appendProgressMessage("ERROR: file not found'" + filename + "'");
			return false;
		}

	    Workbook studentListWorkbook = null;
	    try {
			studentListWorkbook = WorkbookFactory.create(inp);
		} catch (IOException e) {
    		Utils.appendProgressMessage("ERROR: cannot read student list workbook '" + filename + "'");
			return false;
		} catch(Exception e){
    		Utils.appendProgressMessage("ERROR: invalid workbook format? '" + filename + "'");
			return false;
		} finally {
			try {
				inp.close(); // the workbook has been read into memory
			} catch (IOException e) {
			}
		}
	    Utils.appendProgressMessage("Reading student details for module from: " + filename);
		// Only the first sheet of the workbook is used.
		studentListSheet = studentListWorkbook.getSheetAt(0);

		return true;
    }


	/**
	 * Reads students from a CSV file into userList and returns the count, or -1 on any read or
	 * parse failure.
	 */
	public int openStudentCSVfile(String strFile, List<StudentType> userList, Component c) {
	    System.out.println("----- Loading students from csv file -----");
	    ObjectFactory of = new ObjectFactory();
	    userList.clear();
	    boolean rowMessageDisplayed = false;
	    
	    int studentsRead = 0;
        int lineNumber = 0;
        String strLine="";
        try (BufferedReader br = new BufferedReader(new FileReader(strFile))) {
		     while ((strLine = br.readLine()) != null) {
	        	   lineNumber++;
	        	   System.out.println(lineNumber+":"+strLine);
	        	   if(strLine.length()>0){ // ignore any blank lines of input e.g. at end of file
	        	   		// A comma splits only when an even number of quotes follows it to the end
	        	   		// of the line, so 1,"Smith, Ann",a@b gives three fields.
	        	   		String[] tok =  strLine.split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)"); // regex to split input but ignore delimeters within quotes
		        		for(int x = 0; x < tok.length; x++){
		        			// remove Excel extras from field
		        			StringBuffer s = new StringBuffer(tok[x]);
		        			// Every quote and equals sign is removed, so a field written as
		        			// ="0123" becomes 0123.
		        			while(s.indexOf("\"")!=-1)
		        				s.deleteCharAt(s.indexOf("\""));
		        			while(s.indexOf("=")!=-1)
		        				s.deleteCharAt(s.indexOf("="));
		        				tok[x]= s.toString();
		        		}
		        		
		        		// Blank lines still advance lineNumber, so it matches the file's own line
		        		// numbering and the configured first row.
		        		if(lineNumber >= listFirstStudentRow){
		        			StudentType student = of.createStudentType(); // jax b auto generated object to hold xml Student details
			        		// A line with fewer fields than the configured columns throws here,
			        		// which discards every student read so far.
			        		student.setId(tok[listIDColumn-1]);
			        		student.setName(tok[listNameColumn-1]);
			        		student.setEmail(tok[listEmailColumn-1]);
		        			userList.add(student);
		        			studentsRead++;
		        		} 
		        		else if((tok.length> listIDColumn-1) && (Utils.isStudentREF(tok[listIDColumn-1])) && !rowMessageDisplayed ){
		        			// warn once if students appear before the specified first row
		        			Utils.appendProgressMessage("<FONT COLOR=\"RED\">There appear to be students on row "+lineNumber+" before the first row specified </FONT><br>"+
													    strLine+"<br> <br><b>Check row numbers in the input file.</b>");
		        			rowMessageDisplayed = true;
		        			Utils.messageDialog("There appear to be students on row "+lineNumber+" before the first row specified"+"\n\n Details in message area below", c);
		        		}
		        			
		         }
	         } // END while read line from file
		} catch(Exception e) 
		{	Utils.appendProgressMessage("Problem while reading csv file line " + lineNumber + ": " + strLine +
											"<br> check column numbers and delimeters in the input file"); 
	    	  userList.clear(); // if have read some records then something wrong in csv file so discard ALL !
	    	  return -1;
		}
	 	return studentsRead; 
	}

}
