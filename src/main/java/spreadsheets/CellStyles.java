/*
 * Builds one fixed set of Apache POI cell styles inside a given XSSF workbook and exposes them as
 * public fields for the code that writes sheets, along with default heading texts, region labels
 * and column positions. The constructor stores the workbook and at once runs createCellStyles,
 * which fills the style fields through the private createCellStyle helper. That helper reads the
 * shared BORDERSTYLE field at call time. createCellStyles therefore switches that field between
 * MEDIUM and THIN between groups of styles, and the order of the groups decides each style's
 * border weight. Fonts and number formats are made once per run and shared by the styles that use
 * them.
 */
package spreadsheets;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Class to hold the default set of cell styles to be used generating spreadsheets. This could be more configurable via properties file, or even to hold format per assessment.
 * But for now the same set is used everywhere
 *
 */
public class CellStyles {
    /**
     * Owns every font, data format and style created here; all of them are made through this
     * workbook, so they are meant for cells of this same workbook.
     */
    XSSFWorkbook workBook;

    /**
     * Field initializers run before this body, so the configurable values below are already set
     * when createCellStyles reads them. Changing BORDERSTYLE, the colours or the font sizes after
     * construction leaves the existing styles as they are.
     */
    public CellStyles(XSSFWorkbook wb) {
        workBook = wb;
        // Calling createCellStyles again later would add a second set of fonts and styles to the
        // workbook and repoint each style field it assigns at the new objects.
        createCellStyles();
    }

    // CONFIGURABLE FIELDS
    // TODO: these ought to be read in from a feedback properties file
    //
    public String headerAssignment = "Assessment: ";
    /**
     * None of these label, heading and column fields is read inside this class, so their values
     * only take effect where the sheet-writing code uses them.
     */
    public String gradeRegionLabelSuffix = "_GRADES";
    public String labelMarksMatrix = "_MARKS";
    public String labelFeedbackMatrix = "_FEEDBACK";
    public String labelResultsMatrix = "RESULTS";
    public String labelSummaryMatrix = "SUMMARY";
    public String labelPickingForm = "__";
    public String labelPickingMatrix = "PICKING";
    public String labelPickingMatrixTasks = "Picking_tasks";
    public String labelPickingMatrixTaskPercent = "Picking_percents";

    public String headerComments = "Individual Comments";
    public String headerModuleContribution = "Module contribution %";
    public String headerAssignmentContribution = "Assignment %";
    public String headerChecksum = "Check Sum";
    public String headerFailcode = "Fail Code";
    public String headerTotal = "Raw Mark";
    public String headerReturn = "Returned Mark";
    public String headerModuleCode = "Module code";
    public String headerModuleName = "Module name";
    public String headerAvailableMark = "Maximum picking mark";

    public String absentText = "ABSENT";
    /**
     * Unlike absentText, this value carries three trailing spaces and a newline, so any comparison
     * of cell text against it must include those characters.
     */
    public String noSubmissionText = "NON SUBMISSION   \n";

    public int STR00009IDColumn = 4;                            // column offset for the IDs in the individual results summaries
    public String STR00009studentReferenceColumnHeading = "Reference";
    public int STR00009firstOrderedStudentColumn = 5;
    public int STR00009lastOrderedStudentColumn = 12;
    public int STR00009PageColumn = 0;
    public boolean summarySheetQuestionMarks = true;

    /**
     * Starting border weight, used by the first group of styles. createCellStyles overwrites this
     * field as it goes and leaves it at MEDIUM when it returns, whatever it held before.
     */
    public BorderStyle BORDERSTYLE = BorderStyle.MEDIUM;
    /**
     * Point size of the second bold font made at the end of createCellStyles; only
     * STYLE_VCENTER_LARGE and STYLE_CENTER_VCENTER_LARGE use it.
     */
    public short LARGEFONT = 14;
    /**
     * Point size of the small font shared by STYLE_SMALL and STYLE_FILL3_SMALL.
     */
    public short SMALLFONT = 9;

    /**
     * Darker grey for the borders of the unshaded outline styles; it is applied only to sides
     * whose border flag is true.
     */
    public IndexedColors BORDERCOLOUR = IndexedColors.GREY_40_PERCENT;
    /**
     * Lighter grey for the borders of the shaded FILL1, FILL2 and FILL3 styles that draw any.
     */
    public IndexedColors LIGHTBORDERCOLOUR = IndexedColors.GREY_25_PERCENT;
    /**
     * SHADECOLOUR1 to SHADECOLOUR3 are the solid fills behind the FILL1, FILL2 and FILL3 families,
     * the last also used by COMMENTS_STYLE_FILL3 and RETURNED_MARK_FILL3.
     */
    public IndexedColors SHADECOLOUR1 = IndexedColors.LIGHT_YELLOW;
    public IndexedColors SHADECOLOUR2 = IndexedColors.LIGHT_GREEN;
    public IndexedColors SHADECOLOUR3 = IndexedColors.LIGHT_TURQUOISE;



    // CREATE CELL STYLES FOR NEW SPREADSHEET...

    public CellStyle STYLE_T, STYLE_B, STYLE_TB, STYLE_L, STYLE_R, STYLE_BR, STYLE_LR, STYLE_LR_BOLD, STYLE_CENTER, STYLE_CENTER_VERTICAL,
            STYLE_CENTER_VERTICAL_BOLD, STYLE_TOP, STYLE_RIGHT, STYLE_2DP, STYLE_2DP_ITALIC, STYLE_0DP, STYLE_1DP, STYLE_1DP_ITALIC,
            STYLE_BOLD_2DP, STYLE_BOLD_0DP, STYLE_ITALIC, STYLE_SMALL, STYLE_CENTER_BOLD, STYLE_CENTER_BOLD_VERTICAL, STYLE_TOP_BOLD,
            STYLE_FILL1, STYLE_FILL1_CENTER, STYLE_FILL1_CENTER_VCENTER_WRAP, STYLE_FILL1_CENTER_BOLD, STYLE_FILL1_BOLD, STYLE_FILL1_CENTER_VERTICAL,
            STYLE_FILL2, STYLE_FILL2_CENTER, STYLE_FILL2_CENTER_VCENTER_WRAP, STYLE_FILL2_CENTER_BOLD, STYLE_FILL2_BOLD, STYLE_FILL2_CENTER_VERTICAL,
            STYLE_FILL3, STYLE_FILL3_1DP, STYLE_FILL3_0DP, STYLE_FILL3_2DP, STYLE_FILL3_BOLD, STYLE_FILL3_BOLD_0DP, STYLE_FILL3_BOLD_2DP, STYLE_FILL3_SMALL,
            STYLE_WRAP, STYLE_R_WRAP, STYLE_FILL1_WRAP, STYLE_FILL2_WRAP,
            STYLE_WRAP_BOTTOM, STYLE_WRAP_BOTTOM_BOLD, COMMENTS_STYLE, COMMENTS_STYLE_FILL3,
            STYLE_VERTICAL, STYLE_CENTER_PERCENT ,
            STYLE_VCENTER, STYLE_VCENTER_LARGE, STYLE_CENTER_VCENTER_LARGE,
            STYLE_L_VCENTER, RETURNED_MARK_FILL3, RETURNED_MARK;

    /**
     * Creates a new style in the workbook and draws one border for each true side flag, using the
     * current BORDERSTYLE and the given colour. It then adds an optional solid fill and sets
     * wrapping and horizontal alignment. The colour arguments are read only when needed, so
     * callers pass null for bordercolour when all four flags are false and null for colour when
     * fill is false. A null paired with a true flag would throw NullPointerException. Each call
     * returns a distinct style, so later setters on one result never change another.
     */
    private CellStyle createCellStyle(IndexedColors bordercolour, boolean top, boolean bottom, boolean left, boolean right,
                                      boolean fill, IndexedColors colour, boolean wrap, HorizontalAlignment align){
        CellStyle style = workBook.createCellStyle();
        if (top) {
            // BORDERSTYLE is read from the field rather than passed in, which is why
            // createCellStyles reassigns it before each group of styles.
            style.setBorderTop(BORDERSTYLE);
            style.setTopBorderColor(bordercolour.getIndex());
        }
        if (bottom) {
            style.setBorderBottom(BORDERSTYLE);
            style.setBottomBorderColor(bordercolour.getIndex());
        }
        if (right) {
            style.setBorderRight(BORDERSTYLE);
            style.setRightBorderColor(bordercolour.getIndex());
        }
        if (left) {
            style.setBorderLeft(BORDERSTYLE);
            style.setLeftBorderColor(bordercolour.getIndex());
        }
        if (fill) {
            // A fill colour only shows with a fill pattern; SOLID_FOREGROUND paints the whole cell
            // in the foreground colour set here.
            style.setFillForegroundColor(colour.getIndex());
            style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        }
        style.setWrapText(wrap);
        style.setAlignment(align);
        return style;
    }

    // Same as above, with the text rotated by 90 degrees
    private CellStyle createCellStyle(IndexedColors bordercolour, boolean top, boolean bottom, boolean left, boolean right,
                                      boolean fill, IndexedColors colour, boolean wrap, HorizontalAlignment align, boolean rotation){
        // Builds the ordinary style first and then adds the rotation, so every call through this
        // overload gets text turned by 90 degrees on top of the same borders, fill and alignment.
        CellStyle style = createCellStyle(bordercolour, top, bottom, left, right, fill, colour, wrap, align);
        style.setRotation((short)90);
        return style;
    }


    /**
     * Runs in three steps. It creates the fonts and number formats, builds the styles group by
     * group while switching BORDERSTYLE, and then replaces bigfont with a larger bold font for the
     * last two styles. Only styles with a true border flag feel the switches. Moving a bordered
     * style into another group changes its line weight; for example, a FILL3 style moved below a
     * MEDIUM switch gets medium rather than thin lines.
     */
    public void createCellStyles() {

        // bigfont is bold at the workbook's default size until it is replaced near the end. Each
        // style keeps the font object it was given, so that replacement does not enlarge earlier
        // styles.
        Font bigfont = workBook.createFont();
        bigfont.setBold(true);
        Font smallfont = workBook.createFont();
        smallfont.setFontHeightInPoints(SMALLFONT);
        Font italicfont = workBook.createFont();
        italicfont.setItalic(true);

        // getFormat returns the index of the format string in the workbook's format table, adding
        // the string if it is absent. For a cell holding 72.456, 0.00 shows 72.46, 0.0 shows 72.5
        // and 0 shows 72, while the stored value stays unchanged.
        DataFormat dataFormat2decPlaces = workBook.createDataFormat();
        short format2DP = dataFormat2decPlaces.getFormat("0.00");
        DataFormat dataFormat1decPlaces = workBook.createDataFormat();
        short format1DP = dataFormat1decPlaces.getFormat("0.0");
        DataFormat dataFormat0decPlaces = workBook.createDataFormat();
        short format0DP = dataFormat0decPlaces.getFormat("0");

        // The first group uses the starting MEDIUM weight with BORDERCOLOUR, and the letters after
        // STYLE_ match the sides drawn: T top, B bottom, L left, R right.
        STYLE_T = createCellStyle(BORDERCOLOUR, true, false, false, false, false, null, false, HorizontalAlignment.GENERAL);
        STYLE_B = createCellStyle(BORDERCOLOUR, false, true, false, false, false, null, false, HorizontalAlignment.GENERAL);
        STYLE_TB = createCellStyle(BORDERCOLOUR, true, true, false, false, false, null, false, HorizontalAlignment.GENERAL);
        STYLE_L = createCellStyle(BORDERCOLOUR, false, false, true, false, false, null, false, HorizontalAlignment.GENERAL);
        STYLE_R = createCellStyle(BORDERCOLOUR, false, false, false, true, false, null, false, HorizontalAlignment.GENERAL);
        STYLE_LR = createCellStyle(BORDERCOLOUR, false, false, true, true, false, null, false, HorizontalAlignment.GENERAL);
        STYLE_BR = createCellStyle(BORDERCOLOUR, false, true, false, true, false, null, false, HorizontalAlignment.GENERAL);
        STYLE_CENTER = createCellStyle(null, false, false, false, false, false, null, false, HorizontalAlignment.CENTER);
        // STYLE_TOP and STYLE_RIGHT set no border flags, so BORDERCOLOUR has no effect on them;
        // they carry only top vertical alignment and right horizontal alignment respectively.
        STYLE_TOP = createCellStyle(BORDERCOLOUR, false, false, false, false, false, null, false, HorizontalAlignment.GENERAL);
        STYLE_TOP.setVerticalAlignment(VerticalAlignment.TOP);
        STYLE_RIGHT = createCellStyle(BORDERCOLOUR, false, false, false, false, false, null, false, HorizontalAlignment.RIGHT);


        // In the thin group, FILL1 and FILL2 get thin light grey lines above and below, and each
        // FILL3 style gets a thin light grey box on all four sides.
        BORDERSTYLE = BorderStyle.THIN;

        STYLE_FILL1 = createCellStyle(LIGHTBORDERCOLOUR, true, true, false, false, true, SHADECOLOUR1, false, HorizontalAlignment.GENERAL);
        // Only the non-wrapping FILL1 and FILL2 styles get the one-decimal format, so 7.26 shows
        // as 7.3. The WRAP variants keep the General format and align to the top.
        STYLE_FILL1.setDataFormat(format1DP);
        STYLE_FILL1_WRAP = createCellStyle(LIGHTBORDERCOLOUR, true, true, false, false, true, SHADECOLOUR1, true, HorizontalAlignment.GENERAL);
        STYLE_FILL1_WRAP.setVerticalAlignment(VerticalAlignment.TOP);

        STYLE_FILL2 = createCellStyle(LIGHTBORDERCOLOUR, true, true, false, false, true, SHADECOLOUR2, false, HorizontalAlignment.GENERAL);
        STYLE_FILL2.setDataFormat(format1DP);
        STYLE_FILL2_WRAP = createCellStyle(LIGHTBORDERCOLOUR, true, true, false, false, true, SHADECOLOUR2, true, HorizontalAlignment.GENERAL);
        STYLE_FILL2_WRAP.setVerticalAlignment(VerticalAlignment.TOP);

        // The FILL3 styles share borders, shade and top alignment and differ only in number
        // format, font or wrapping.
        STYLE_FILL3_0DP = createCellStyle(LIGHTBORDERCOLOUR, true, true, true, true, true, SHADECOLOUR3, false, HorizontalAlignment.GENERAL);
        STYLE_FILL3_0DP.setVerticalAlignment(VerticalAlignment.TOP);
        STYLE_FILL3_0DP.setDataFormat(format0DP);

        STYLE_FILL3 = createCellStyle(LIGHTBORDERCOLOUR, true, true, true, true, true, SHADECOLOUR3, false, HorizontalAlignment.GENERAL);
        STYLE_FILL3.setVerticalAlignment(VerticalAlignment.TOP);

        STYLE_FILL3_1DP = createCellStyle(LIGHTBORDERCOLOUR, true, true, true, true, true, SHADECOLOUR3, false, HorizontalAlignment.GENERAL);
        STYLE_FILL3_1DP.setVerticalAlignment(VerticalAlignment.TOP);
        STYLE_FILL3_1DP.setDataFormat(format1DP);

        STYLE_FILL3_2DP = createCellStyle(LIGHTBORDERCOLOUR, true, true, true, true, true, SHADECOLOUR3, false, HorizontalAlignment.GENERAL);
        STYLE_FILL3_2DP.setVerticalAlignment(VerticalAlignment.TOP);
        STYLE_FILL3_2DP.setDataFormat(format2DP);

        STYLE_FILL3_SMALL = createCellStyle(LIGHTBORDERCOLOUR, true, true, true, true, true, SHADECOLOUR3, false, HorizontalAlignment.GENERAL);
        STYLE_FILL3_SMALL.setVerticalAlignment(VerticalAlignment.TOP);
        STYLE_FILL3_SMALL.setFont(smallfont);

        // COMMENTS_STYLE_FILL3 is the only FILL3 style that wraps text, so long text grows
        // downwards inside the shaded box.
        COMMENTS_STYLE_FILL3 = createCellStyle(LIGHTBORDERCOLOUR, true, true, true, true, true, SHADECOLOUR3, true, HorizontalAlignment.GENERAL);
        COMMENTS_STYLE_FILL3.setVerticalAlignment(VerticalAlignment.TOP);


        // In this MEDIUM group only STYLE_R_WRAP sets a border flag, so it gets a medium right
        // border; the other styles here have none.
        BORDERSTYLE = BorderStyle.MEDIUM;

        STYLE_FILL1_CENTER = createCellStyle(null, false, false, false, false, true, SHADECOLOUR1, false, HorizontalAlignment.CENTER);
        STYLE_FILL2_CENTER = createCellStyle(null, false, false, false, false, true, SHADECOLOUR2, false, HorizontalAlignment.CENTER);
        STYLE_FILL1_CENTER_VCENTER_WRAP = createCellStyle(null, false, false, false, false, true, SHADECOLOUR1, true, HorizontalAlignment.CENTER);
        STYLE_FILL1_CENTER_VCENTER_WRAP.setVerticalAlignment(VerticalAlignment.CENTER);
        STYLE_FILL2_CENTER_VCENTER_WRAP = createCellStyle(null, false, false, false, false, true, SHADECOLOUR2, true, HorizontalAlignment.CENTER);
        STYLE_FILL2_CENTER_VCENTER_WRAP.setVerticalAlignment(VerticalAlignment.CENTER);

        STYLE_WRAP = createCellStyle(BORDERCOLOUR, false, false, false, false, false, null, true, HorizontalAlignment.GENERAL);
        STYLE_WRAP.setVerticalAlignment(VerticalAlignment.TOP);
        STYLE_R_WRAP = createCellStyle(BORDERCOLOUR, false, false, false, true, false, null, true, HorizontalAlignment.GENERAL);
        STYLE_R_WRAP.setVerticalAlignment(VerticalAlignment.TOP);
        STYLE_WRAP_BOTTOM = createCellStyle(BORDERCOLOUR, false, false, false, false, false, null, true, HorizontalAlignment.GENERAL);
        STYLE_WRAP_BOTTOM.setVerticalAlignment(VerticalAlignment.BOTTOM);
        STYLE_WRAP_BOTTOM_BOLD = createCellStyle(BORDERCOLOUR, false, false, false, false, false, null, true, HorizontalAlignment.GENERAL);
        STYLE_WRAP_BOTTOM_BOLD.setVerticalAlignment(VerticalAlignment.BOTTOM);
        // Uses the default-size bold font, because bigfont is not replaced until the end of this
        // method.
        STYLE_WRAP_BOTTOM_BOLD.setFont(bigfont);

        // Thin again, so the bold FILL3 styles get the same thin light grey box as the FILL3
        // styles in the earlier thin group.
        BORDERSTYLE = BorderStyle.THIN;

        STYLE_FILL3_BOLD_2DP = createCellStyle(LIGHTBORDERCOLOUR, true, true, true, true, true, SHADECOLOUR3, false, HorizontalAlignment.GENERAL);
        STYLE_FILL3_BOLD_2DP.setFont(bigfont);
        STYLE_FILL3_BOLD_2DP.setVerticalAlignment(VerticalAlignment.TOP);
        STYLE_FILL3_BOLD_2DP.setDataFormat(format2DP);

        STYLE_FILL3_BOLD_0DP = createCellStyle(LIGHTBORDERCOLOUR, true, true, true, true, true, SHADECOLOUR3, false, HorizontalAlignment.GENERAL);
        STYLE_FILL3_BOLD_0DP.setFont(bigfont);
        STYLE_FILL3_BOLD_0DP.setVerticalAlignment(VerticalAlignment.TOP);
        STYLE_FILL3_BOLD_0DP.setDataFormat(format0DP);

        STYLE_FILL3_BOLD = createCellStyle(LIGHTBORDERCOLOUR, true, true, true, true, true, SHADECOLOUR3, false, HorizontalAlignment.GENERAL);
        STYLE_FILL3_BOLD.setFont(bigfont);
        STYLE_FILL3_BOLD.setVerticalAlignment(VerticalAlignment.TOP);

        // Most of the remaining styles set no border. STYLE_LR_BOLD, STYLE_L_VCENTER and
        // RETURNED_MARK_FILL3 do set borders, so RETURNED_MARK_FILL3 gets medium light grey lines
        // on all four sides, heavier than the other FILL3 styles.
        BORDERSTYLE = BorderStyle.MEDIUM;

        STYLE_FILL1_BOLD = createCellStyle(null, false, false, false, false, true, SHADECOLOUR1, false, HorizontalAlignment.GENERAL);
        STYLE_FILL1_BOLD.setFont(bigfont);
        STYLE_FILL2_BOLD = createCellStyle(null, false, false, false, false, true, SHADECOLOUR2, false, HorizontalAlignment.GENERAL);
        STYLE_FILL2_BOLD.setFont(bigfont);
        STYLE_BOLD_2DP = createCellStyle(null, false, false, false, false, false, null, false, HorizontalAlignment.GENERAL);
        STYLE_BOLD_2DP.setFont(bigfont);
        STYLE_BOLD_2DP.setDataFormat(format2DP);
        STYLE_BOLD_0DP = createCellStyle(null, false, false, false, false, false, null, false, HorizontalAlignment.GENERAL);
        STYLE_BOLD_0DP.setFont(bigfont);
        STYLE_BOLD_0DP.setDataFormat(format0DP);
        STYLE_SMALL = createCellStyle(null, false, false, false, false, false, null, false, HorizontalAlignment.GENERAL);
        STYLE_SMALL.setFont(smallfont);
        STYLE_ITALIC = createCellStyle(null, false, false, false, false, false, null, false, HorizontalAlignment.GENERAL);
        STYLE_ITALIC.setFont(italicfont);

        STYLE_TOP_BOLD = createCellStyle(null, false, false, false, false, false, null, false, HorizontalAlignment.GENERAL);
        STYLE_TOP_BOLD.setFont(bigfont);
        STYLE_TOP_BOLD.setVerticalAlignment(VerticalAlignment.TOP);

        STYLE_FILL1_CENTER_BOLD = createCellStyle(null, false, false, false, false, true, SHADECOLOUR1, false, HorizontalAlignment.CENTER);
        STYLE_FILL1_CENTER_BOLD.setFont(bigfont);
        STYLE_FILL2_CENTER_BOLD = createCellStyle(null, false, false, false, false, true, SHADECOLOUR2, false, HorizontalAlignment.CENTER);
        STYLE_FILL2_CENTER_BOLD.setFont(bigfont);

        // These four go through the rotating overload, so their centred text is turned 90 degrees;
        // the FILL1 and FILL2 ones also take their solid shade.
        STYLE_CENTER_VERTICAL = createCellStyle(null, false, false, false, false, false, null, false, HorizontalAlignment.CENTER, true);
        STYLE_CENTER_VERTICAL_BOLD = createCellStyle(null, false, false, false, false, false, null, false, HorizontalAlignment.CENTER, true);
        STYLE_CENTER_VERTICAL_BOLD.setFont(bigfont);
        STYLE_FILL1_CENTER_VERTICAL = createCellStyle(null, false, false, false, false, true, SHADECOLOUR1, false, HorizontalAlignment.CENTER, true);
        STYLE_FILL2_CENTER_VERTICAL = createCellStyle(null, false, false, false, false, true, SHADECOLOUR2, false, HorizontalAlignment.CENTER, true);

        STYLE_CENTER_BOLD = createCellStyle(null, false, false, false, false, false, null, false, HorizontalAlignment.CENTER);
        STYLE_CENTER_BOLD.setFont(bigfont);

        STYLE_CENTER_BOLD_VERTICAL = createCellStyle(null, false, false, false, false, false, null, false, HorizontalAlignment.CENTER, true);
        STYLE_CENTER_BOLD_VERTICAL.setFont(bigfont);

        STYLE_LR_BOLD = createCellStyle(BORDERCOLOUR, false, false, true, true, false, null, false, HorizontalAlignment.GENERAL);
        STYLE_LR_BOLD.setFont(bigfont);

        COMMENTS_STYLE = createCellStyle(BORDERCOLOUR, false, false, false, false, false, null, true, HorizontalAlignment.GENERAL);
        COMMENTS_STYLE.setVerticalAlignment(VerticalAlignment.TOP);

        // Uses its own DataFormat handle; getFormat still adds the pattern to the same workbook
        // format table used above.
        STYLE_CENTER_PERCENT = createCellStyle(null, false, false, false, false, false, null, false, HorizontalAlignment.CENTER);
        DataFormat format = workBook.createDataFormat();
        // The 0.0% pattern multiplies the stored value by 100 on display, so 0.125 shows as 12.5%.
        // A value stored as 12.5 would show as 1250.0%, so percentages must be stored as
        // fractions.
        STYLE_CENTER_PERCENT.setDataFormat(format.getFormat("0.0%"));

        STYLE_2DP = createCellStyle(null, false, false, false, false, false, null, false, HorizontalAlignment.GENERAL);
        STYLE_2DP.setDataFormat(format2DP);

        STYLE_2DP_ITALIC = createCellStyle(null, false, false, false, false, false, null, false, HorizontalAlignment.GENERAL);
        STYLE_2DP_ITALIC.setFont(italicfont);
        STYLE_2DP_ITALIC.setDataFormat(format2DP);

        STYLE_0DP = createCellStyle(null, false, false, false, false, false, null, false, HorizontalAlignment.GENERAL);
        STYLE_0DP.setDataFormat(format0DP);

        STYLE_1DP = createCellStyle(null, false, false, false, false, false, null, false, HorizontalAlignment.GENERAL);
        STYLE_1DP.setDataFormat(format1DP);

        STYLE_1DP_ITALIC = createCellStyle(null, false, false, false, false, false, null, false, HorizontalAlignment.GENERAL);
        STYLE_1DP_ITALIC.setFont(italicfont);
        STYLE_1DP_ITALIC.setDataFormat(format1DP);

        STYLE_VCENTER = createCellStyle(BORDERCOLOUR, false, false, false, false, false, null, true, HorizontalAlignment.GENERAL);
        STYLE_VCENTER.setVerticalAlignment(VerticalAlignment.CENTER);
        STYLE_L_VCENTER = createCellStyle(BORDERCOLOUR, false, false, true, false, false, null, true, HorizontalAlignment.GENERAL);
        STYLE_L_VCENTER.setVerticalAlignment(VerticalAlignment.CENTER);

        RETURNED_MARK_FILL3 = createCellStyle(LIGHTBORDERCOLOUR, true, true, true, true, true, SHADECOLOUR3, false, HorizontalAlignment.GENERAL);
        RETURNED_MARK_FILL3.setFont(bigfont);
        RETURNED_MARK_FILL3.setVerticalAlignment(VerticalAlignment.TOP);
        // RETURNED_MARK_FILL3 and RETURNED_MARK show whole numbers in bold, so a stored 67.5
        // displays as 68 while the cell still holds 67.5.
        RETURNED_MARK_FILL3.setDataFormat(format0DP);

        RETURNED_MARK = createCellStyle(null, false, false, false, false, false, null, false, HorizontalAlignment.GENERAL);
        RETURNED_MARK.setFont(bigfont);
        RETURNED_MARK.setDataFormat(format0DP);

        // Binding bigfont to a new font leaves styles already given the earlier bold font
        // untouched. Only the two LARGE styles below receive this bold font at LARGEFONT points,
        // 14 by default.
        bigfont = workBook.createFont();
        bigfont.setBold(true);
        bigfont.setFontHeightInPoints(LARGEFONT);

        // Both LARGE styles wrap text and centre it vertically, and they differ only in horizontal
        // alignment; BORDERCOLOUR has no effect because no side flag is set.
        STYLE_VCENTER_LARGE = createCellStyle(BORDERCOLOUR, false, false, false, false, false, null, true, HorizontalAlignment.GENERAL);
        STYLE_VCENTER_LARGE.setVerticalAlignment(VerticalAlignment.CENTER);
        STYLE_VCENTER_LARGE.setFont(bigfont);

        STYLE_CENTER_VCENTER_LARGE = createCellStyle(BORDERCOLOUR, false, false, false, false, false, null, true, HorizontalAlignment.CENTER);
        STYLE_CENTER_VCENTER_LARGE.setVerticalAlignment(VerticalAlignment.CENTER);
        STYLE_CENTER_VCENTER_LARGE.setFont(bigfont);

    }

}
