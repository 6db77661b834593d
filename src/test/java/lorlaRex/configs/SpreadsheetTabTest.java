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
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lorlaRex.LorlaRex;
import lorlaRex.TestSupport;
import lorlaRex.utils.Utils;

/** The Spreadsheet tab: the marking workbook and the marks entry workbook. */
public class SpreadsheetTabTest
{
	@TempDir
	File dir;

	private LorlaRex schemeWithFile()
	{
		LorlaRex gui = TestSupport.newGui();
		TestSupport.sampleScheme(gui);
		gui.setMarkingSchemePathAndFileName(new File(dir, "CS101scheme_2025-2026.mfax").getAbsolutePath());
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
		assertEquals(List.of("Graphs", "Results", "ResultsPercent", "Coursework_Grades", "Coursework_Picking", "Coursework_Marks",
				"Coursework_Feedback", "Final_exam_Grades", "Final_exam_Picking", "Final_exam_Marks", "Final_exam_Feedback",
				"Summary"), sheets);
		assertEquals("CS101", wb.getSheet("Graphs").getRow(0).getCell(0).getStringCellValue());

		// the marker picks grade B (60 of 80) and 15 of 20 for Ann, the exam 70 of 100; the others get A/20 and C/10
		Sheet cw = wb.getSheet("Coursework_Picking"), ex = wb.getSheet("Final_exam_Picking");
		String[][] entries = { { "B", "15", "70" }, { "A", "20", "100" }, { "C", "10", "0" } };
		for (int i = 0; i < 3; i++)
		{
			cw.getRow(4 + i).getCell(2).setCellValue(entries[i][0]);
			cw.getRow(4 + i).getCell(3).setCellValue(Double.parseDouble(entries[i][1]));
			ex.getRow(4 + i).getCell(2).setCellValue(Double.parseDouble(entries[i][2]));
		}
		XSSFFormulaEvaluator ev = wb.getCreationHelper().createFormulaEvaluator();
		for (Sheet s : wb)
			for (Row r : s)
				for (Cell c : r)
					if (c.getCellType() == CellType.FORMULA && !"Extras".equals(s.getRow(0).getCell(c.getColumnIndex()) + "")) // an empty column for the user
						assertNotEquals(CellType.ERROR, ev.evaluate(c).getCellType(), s.getSheetName() + "!" + c.getAddress() + " " + c.getCellFormula());

		// Ann: coursework 60/80*60 + 15/20*40 = 75, exam 70: module 75*0.4 + 70*0.6 = 72
		assertEquals(75, ev.evaluate(wb.getSheet("Coursework_Marks").getRow(4).getCell(4)).getNumberValue(), 1e-9);
		CellValue total = ev.evaluate(wb.getSheet("Summary").getRow(3).getCell(7));
		assertEquals(72, total.getNumberValue(), 1e-9);
		assertEquals(100, ev.evaluate(wb.getSheet("Summary").getRow(4).getCell(7)).getNumberValue(), 1e-9);
	}

	@Test
	void marksEntryWorkbookFollowsTheReportOrder() throws Exception
	{
		LorlaRex gui = schemeWithFile();
		Container tab = (Container) TestSupport.selectTab(gui, "Spreadsheet");
		TestSupport.click(tab, "Create marking spreadsheet");
		TestSupport.awaitSpreadsheet();
		// an STR00009 report: title, header with "Reference" in column 4, then page, ..., reference per student
		File csv = new File(dir, "STR00009.csv");
		try (FileWriter w = new FileWriter(csv))
		{
			w.write("STR00009 Marks Entry Report CS101\n");
			w.write("Page,Seq,Name,Reference,Mark,Grade\n");
			w.write("1,1,Cat Cole,\"1003\",,\n1,2,Ann Able,\"1001\",,\n2,3,Bob Baker,\"1002\",,\n");
		}
		TestSupport.type(tab, "Spreadsheet filename: ", new File(dir, "CS101scheme_2025-2026.xlsx").getAbsolutePath());
		TestSupport.edt(() -> TestSupport.field(tab, "Spreadsheet filename: ").setText(""));
		Utils.MessagePanel.clear();
		TestSupport.chooseFiles(csv);
		TestSupport.click(tab, "Create marks entry spreadsheet");
		TestSupport.awaitSpreadsheet();
		XSSFWorkbook wb = new XSSFWorkbook(new FileInputStream(new File(dir, "CS101scheme_2025-2026_MARKSENTRY.xlsx")));
		Sheet s = wb.getSheetAt(wb.getNumberOfSheets() - 1);
		List<String> ids = new ArrayList<>();
		for (Row r : s)
			if (r.getCell(0) != null && r.getCell(0).getCellType() == CellType.FORMULA && ids.size() < 3)
				ids.add(r.getCell(0).getCellFormula());
		assertEquals(List.of("\"1003\"", "\"1001\"", "\"1002\""), ids);
	}
}
