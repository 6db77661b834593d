/*
 * Drives the Spreadsheet tab of a fresh GUI holding the sample scheme, then reopens the workbooks
 * it writes with Apache POI to check sheet order, evaluated formulas and student ID cells.
 * schemeWithFile points the scheme at a file in the per-test temporary folder, so the marking
 * workbook and the marks entry workbook are written beside it under the scheme's base name. Each
 * GUI test clicks a button and calls awaitSpreadsheet before opening the file. marksEntryIds
 * creates the marking workbook before asking for the marks entry workbook. The last test builds
 * the student sheets straight from an in-memory list sheet, without the GUI.
 */
package lorlaRex.configs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.awt.Container;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFFormulaEvaluator;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lorlaRex.LorlaRex;
import lorlaRex.TestSupport;
import lorlaRex.utils.Utils;
import spreadsheets.CellStyles;
import spreadsheets.ResultsSheet;
import spreadsheets.StudentsSheet;
import uk.ac.vellemex.users.nns.marking.ObjectFactory;
import uk.ac.vellemex.users.nns.marking.OverviewType;

/** The Spreadsheet tab: the marking workbook and the marks entry workbook. */
public class SpreadsheetTabTest
{
	/**
	 * JUnit gives each test its own empty folder and removes it afterwards, so files left by one
	 * test never satisfy another test's assertions.
	 */
	@TempDir
	File dir;

	private LorlaRex schemeWithFile()
	{
		LorlaRex gui = TestSupport.newGui();
		TestSupport.sampleScheme(gui);
		gui.setMarkingSchemePathAndFileName(new File(dir, "CS101scheme_2025-2026.mfax").getAbsolutePath());
		// The scheme path is set before the spreadsheet names are reset, and the tests then open
		// CS101scheme_2025-2026.xlsx and its _MARKSENTRY twin in the same folder.
		gui.resetSpreadsheetFilenames();
		return gui;
	}

	@Test
	void markingWorkbookComputesWeightedMarks() throws Exception
	{
		LorlaRex gui = schemeWithFile();
		Container tab = (Container) TestSupport.selectTab(gui, "Spreadsheet");
		TestSupport.click(tab, "Create marking spreadsheet");
		TestSupport.awaitSpreadsheet();
		File book = new File(dir, "CS101scheme_2025-2026.xlsx");
		XSSFWorkbook wb = new XSSFWorkbook(new FileInputStream(book));
		List<String> sheets = new ArrayList<>();
		wb.forEach(s -> sheets.add(s.getSheetName()));
		// The sheet order is asserted exactly: three overview sheets, then Grades, Picking, Marks
		// and Feedback for each assessment, and Summary last.
		assertEquals(List.of("Graphs", "Results", "ResultsPercent", "Coursework_Grades", "Coursework_Picking", "Coursework_Marks",
				"Coursework_Feedback", "Final_exam_Grades", "Final_exam_Picking", "Final_exam_Marks", "Final_exam_Feedback",
				"Summary"), sheets);
		assertEquals("CS101", wb.getSheet("Graphs").getRow(0).getCell(0).getStringCellValue());

		// the marker picks grade B (60 of 80) and 15 of 20 for Ann, the exam 70 of 100; the others get A/20 and C/10
		Sheet cw = wb.getSheet("Coursework_Picking"), ex = wb.getSheet("Final_exam_Picking");
		// Each row is one student, written to picking rows 4 to 6 (zero-based): the coursework
		// grade letter, the coursework mark out of 20 and the exam mark out of 100.
		String[][] entries = { { "B", "15", "70" }, { "A", "20", "100" }, { "C", "10", "0" } };
		for (int i = 0; i < 3; i++)
		{
			cw.getRow(4 + i).getCell(2).setCellValue(entries[i][0]);
			// The marks are stored as numeric cells through parseDouble, while the grade letter
			// stays a text cell.
			cw.getRow(4 + i).getCell(3).setCellValue(Double.parseDouble(entries[i][1]));
			ex.getRow(4 + i).getCell(2).setCellValue(Double.parseDouble(entries[i][2]));
		}
		XSSFFormulaEvaluator ev = wb.getCreationHelper().createFormulaEvaluator();
		// Every formula in every sheet is evaluated and must not give an error value, except in
		// columns whose row-0 heading is Extras. Concatenating with an empty string turns a
		// missing heading cell into the text null, so such columns are still checked.
		for (Sheet s : wb)
			for (Row r : s)
				for (Cell c : r)
					if (c.getCellType() == CellType.FORMULA && !"Extras".equals(s.getRow(0).getCell(c.getColumnIndex()) + "")) // an empty column for the user
						assertNotEquals(CellType.ERROR, ev.evaluate(c).getCellType(), s.getSheetName() + "!" + c.getAddress() + " " + c.getCellFormula());

		// Ann: coursework 60/80*60 + 15/20*40 = 75, exam 70: module 75*0.4 + 70*0.6 = 72
		assertEquals(75, ev.evaluate(wb.getSheet("Coursework_Marks").getRow(4).getCell(4)).getNumberValue(), 1e-9);
		// H4 and H5 on the Summary sheet hold the module totals of the first two students; the
		// second student, given A, 20 and 100, must reach the full 100.
		CellValue total = ev.evaluate(wb.getSheet("Summary").getRow(3).getCell(7));
		assertEquals(72, total.getNumberValue(), 1e-9);
		assertEquals(100, ev.evaluate(wb.getSheet("Summary").getRow(4).getCell(7)).getNumberValue(), 1e-9);
	}

	@Test
	void markingWorkbookWithLabelSettingsToMakeValid() throws Exception
	{
		LorlaRex gui = schemeWithFile();
		// The workbook must still come out valid with these custom captions for the picking and
		// results matrices, which are set as application properties.
		String[][] labels = { { "Spreadsheet.LabelPickingMatrixTasksText", "Picking tasks" },
				{ "Spreadsheet.LabelPickingMatrixTaskPercentText", "Picking percents (%)" },
				{ "Spreadsheet.LabelResultsMatrixText", "Results matrix" } };
		// The properties are global, so they are removed in finally even if creation fails,
		// leaving the default captions for every later test.
		try
		{
			for (String[] l : labels)
				Utils.ApplicationProperties.setProperty(l[0], l[1]);
			Container tab = (Container) TestSupport.selectTab(gui, "Spreadsheet");
			TestSupport.click(tab, "Create marking spreadsheet");
			TestSupport.awaitSpreadsheet();
		}
		finally
		{
			for (String[] l : labels)
				Utils.ApplicationProperties.remove(l[0]);
		}
		XSSFWorkbook wb = new XSSFWorkbook(new FileInputStream(new File(dir, "CS101scheme_2025-2026.xlsx")));
		// Only the first student's exam mark is entered, which is enough for the summary cell
		// checked last.
		wb.getSheet("Final_exam_Picking").getRow(4).getCell(2).setCellValue(70);
		XSSFFormulaEvaluator ev = wb.getCreationHelper().createFormulaEvaluator();
		// the Report task's share of the coursework, and Ann's exam question mark on the summary
		assertEquals(0.6, ev.evaluate(wb.getSheet("Coursework_Feedback").getRow(1).getCell(3)).getNumberValue(), 1e-9);
		// Summary column E carries the exam paper's heading, and its row 4 must pass the entered
		// 70 through unchanged.
		assertEquals("Paper", wb.getSheet("Summary").getRow(0).getCell(4).getStringCellValue());
		assertEquals(70, ev.evaluate(wb.getSheet("Summary").getRow(3).getCell(4)).getNumberValue(), 1e-9);
	}

	/**
	 * The expected IDs keep the report's row order 1003, 1001, 1002 rather than sorted order, and
	 * they come back as string-literal formula text with the quotes included.
	 */
	@Test
	void marksEntryWorkbookFollowsTheReportOrder() throws Exception
	{
		// an STR00009 report: title, header with "Reference" in column 4, then page, ..., reference per student
		assertEquals(List.of("\"1003\"", "\"1001\"", "\"1002\""), marksEntryIds("STR00009 Marks Entry Report CS101\n"
				+ "Page,Seq,Name,Reference,Mark,Grade\n1,1,Cat Cole,\"1003\",,\n1,2,Ann Able,\"1001\",,\n2,3,Bob Baker,\"1002\",,\n"));
	}

	/**
	 * The reference column is still found when its heading is not Reference, and the trailing
	 * empty line adds no student.
	 */
	@Test
	void marksEntryWorkbookFromAReportWithoutTheHeadingAndWithABlankLine() throws Exception
	{
		// the reference column has another heading, and the report ends with a blank line
		assertEquals(List.of("\"1003\"", "\"1001\"", "\"1002\""), marksEntryIds("STR00009 Marks Entry Report CS101\n"
				+ "Page,Seq,Name,Ref,Mark,Grade\n1,1,Cat Cole,\"1003\",,\n1,2,Ann Able,\"1001\",,\n2,3,Bob Baker,\"1002\",,\n\n"));
	}

	/**
	 * Creates the marking workbook, then the marks entry workbook from the given STR00009 report.
	 * @return the first three student IDs of the marks entry sheet
	 */
	private List<String> marksEntryIds(String report) throws Exception
	{
		LorlaRex gui = schemeWithFile();
		Container tab = (Container) TestSupport.selectTab(gui, "Spreadsheet");
		TestSupport.click(tab, "Create marking spreadsheet");
		TestSupport.awaitSpreadsheet();
		File csv = new File(dir, "STR00009.csv");
		// The report is written in the platform's default encoding, and try-with-resources closes
		// the writer before the tab reads the file.
		try (FileWriter w = new FileWriter(csv))
		{
			w.write(report);
		}
		TestSupport.type(tab, "Spreadsheet filename: ", new File(dir, "CS101scheme_2025-2026.xlsx").getAbsolutePath());
		TestSupport.edt(() -> TestSupport.field(tab, "Spreadsheet filename: ").setText(""));
		Utils.MessagePanel.clear();
		// The report file is queued as the chooser's answer before the button that asks for it is
		// pressed.
		TestSupport.chooseFiles(csv);
		TestSupport.click(tab, "Create marks entry spreadsheet");
		TestSupport.awaitSpreadsheet();
		XSSFWorkbook wb = new XSSFWorkbook(new FileInputStream(new File(dir, "CS101scheme_2025-2026_MARKSENTRY.xlsx")));
		Sheet s = wb.getSheetAt(wb.getNumberOfSheets() - 1);
		List<String> ids = new ArrayList<>();
		// Only column A cells that hold a formula are taken, so headings and text cells are
		// skipped; after three IDs nothing more is added, although the loop still runs to the last
		// row.
		for (Row r : s)
			if (r.getCell(0) != null && r.getCell(0).getCellType() == CellType.FORMULA && ids.size() < 3)
				ids.add(r.getCell(0).getCellFormula());
		return ids;
	}

	@Test
	void studentSheetsFromAStudentListSheet()
	{
		// a title, an empty row, a heading, then IDs as numbers and as a formula with a reference on its row
		XSSFWorkbook list = new XSSFWorkbook();
		// Row 0 holds a title, row 1 is never created and row 2 is the heading, so student rows
		// start at index 3.
		XSSFSheet ls = list.createSheet();
		ls.createRow(0).createCell(0).setCellValue("Module list");
		ls.createRow(2).createCell(0).setCellValue("ID");
		String[][] rows = { { "1001", "Ann Able" }, { "1002", "Bob Baker" }, { "D6", "Cat Cole" } };
		for (int i = 0; i < rows.length; i++)
		{
			Row r = ls.createRow(3 + i);
			// The first two IDs are numeric cells; the third is the formula D6, a reference to
			// column D of its own row, where the text 1003 is placed below.
			if (i < 2) r.createCell(0).setCellValue(Double.parseDouble(rows[i][0])); else r.createCell(0).setCellFormula(rows[i][0]);
			r.createCell(1).setCellValue(rows[i][1]);
			r.createCell(2).setCellValue(rows[i][1] + "@example.org");
		}
		ls.getRow(5).createCell(3).setCellValue("1003");
		ObjectFactory of = new ObjectFactory();
		OverviewType overview = of.createOverviewType();
		overview.setModuleCode("CS101");
		XSSFWorkbook wb = new XSSFWorkbook();
		CellStyles style = new CellStyles(wb);
		StudentsSheet studentsSheet = new StudentsSheet(wb, style, overview, of.createConfigurationType());
		studentsSheet.setStudentListSheet(ls, (short) 0, (short) 1, (short) 2, (short) 3);
		// createStudentSheet returns the number of students read, three here, for the student
		// sheet and again for the results sheet.
		assertEquals(3, studentsSheet.createStudentSheet());
		ResultsSheet results = new ResultsSheet(wb, style, overview, of.createConfigurationType());
		results.setStudentListSheet(ls, (short) 0, (short) 1, (short) 2, (short) 3);
		assertEquals(3, results.createStudentSheet());
		// Row 5 of both created sheets must hold the third ID as a string-literal formula, which
		// shows that the D6 reference was followed to its text rather than copied.
		for (Sheet s : List.of(studentsSheet.getWorksheet(), results.getWorksheet()))
			assertEquals("\"1003\"", s.getRow(5).getCell(0).getCellFormula(), s.getSheetName());

		// copying the list sheet's rows gives the numeric IDs as text
		studentsSheet.createlabeledRegion(0);
		XSSFSheet copy = wb.createSheet("Copy");
		assertEquals(3, studentsSheet.copyStudentNameAndEmail(ls, copy, (short) 3, (short) 3, (short) 0, (short) 0, false));
		// The numeric 1001 comes out as quoted formula text, with no decimal part.
		assertEquals("\"1001\"", copy.getRow(3).getCell(0).getCellFormula());
	}
}
