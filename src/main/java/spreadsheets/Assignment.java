package spreadsheets;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import uk.ac.vellemex.users.nns.marking.AssignmentType;
import uk.ac.vellemex.users.nns.marking.ConfigurationType;
import uk.ac.vellemex.users.nns.marking.OverviewType;

/**
 * Adds one assignment's sheets to the shared workbook and links its results into the students,
 * results and summary sheets.
 */
public class Assignment {

	XSSFWorkbook workBook = null;
	private PickingSheet pickingSheet;
	private GradesSheet gradesSheet;
	private MarksSheet marksSheet;
	private FeedbackSheet feedbackSheet;

	OverviewType overview;
	AssignmentType assignment;
	ConfigurationType configs;

	CellStyles style;

	public Assignment(XSSFWorkbook workBook, CellStyles style, OverviewType overview, AssignmentType assignment, ConfigurationType configs) {
		this.workBook = workBook;
		this.style = style;
		this.overview = overview;
		this.assignment = assignment;
		this.configs = configs;
	}

	public void createAssignment(StudentsSheet studentsSheet, SummarySheet summarySheet,
			ResultsSheet resultsSheet, int assignmentCount) {

		// Matching ignores case, and a null highlighting value throws here. Any value other than
		// "columns" or "rows" leaves both flags false.
		boolean highlight_columns = (overview.getHighlighting().compareToIgnoreCase("columns") == 0);
		boolean highlight_rows = (overview.getHighlighting().compareToIgnoreCase("rows") == 0);

		// Create the picking sheet
		pickingSheet = new PickingSheet(workBook, style, overview, assignment, configs);
		pickingSheet.HIGHLIGHTCOLUMNS = highlight_columns;
		pickingSheet.HIGHLIGHTROWS = highlight_rows;

		// Create the grades sheet.
		gradesSheet = new GradesSheet(workBook, style, overview, assignment, configs);
		// Built before the picking sheet is completed, because createPickingSheet needs
		// gradesSheet.gradeWidth.
		gradesSheet.createGradesSheet();

		// complete entering data on the picking sheet
		pickingSheet.createPickingSheet(gradesSheet.gradeWidth, studentsSheet, style.gradeRegionLabelSuffix);

		// create and initialize the marks sheet;
		marksSheet = new MarksSheet(workBook, style, overview, assignment, configs);
		marksSheet.HIGHLIGHTCOLUMNS = highlight_columns;
		marksSheet.HIGHLIGHTROWS = highlight_rows;
		// Needs the picking and grades sheets already filled, so it must follow both.
		marksSheet.createMarkSheet(studentsSheet, pickingSheet, gradesSheet, assignmentCount);

		// update the students sheet with a new column for the results of this assignment
		short nextCol = studentsSheet.obtainNextEmptyColumn();
		studentsSheet.addAssignmentResultsColumn(nextCol, marksSheet);

		// update the results sheet with a new column for the results of this assignment
		short nextResultsCol = resultsSheet.obtainNextEmptyColumn();
		resultsSheet.addAssignmentResultsColumn(nextResultsCol, marksSheet);

		// add the labels for the results column
		studentsSheet.createlabeledAssessmentResult("ResultsSet", nextCol);

		// The summary sheet is optional; when null, no summary column is added.
		if (summarySheet != null) {
			summarySheet.addAssignmentResultsColumn(marksSheet, pickingSheet, studentsSheet, assignment);
		}

		// create and initialize the feedback sheet;
		feedbackSheet = new FeedbackSheet(workBook, style, overview, assignment, gradesSheet);
		feedbackSheet.HIGHLIGHTCOLUMNS = highlight_columns;
		feedbackSheet.HIGHLIGHTROWS = highlight_rows;
		feedbackSheet.createSheet(studentsSheet, pickingSheet, gradesSheet);

		// set the magnification level for the spreadsheet.
		if (configs.getSheetMagnification() != null) {
			int zoom = configs.getSheetMagnification().intValue();
			pickingSheet.setMagnification(zoom);
			// The students sheet is always reset to 100, whatever zoom is configured. The feedback
			// sheet's zoom is not set here.
			studentsSheet.setMagnification(100);
			marksSheet.setMagnification(zoom);
			gradesSheet.setMagnification(zoom);
		}

	}
}
