package lorlaRex.results;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;

import jcomponents.MyJButton;
import jcomponents.MyJScrollPane;

import lorlaRex.LorlaRex;
import lorlaRex.StringTextView;
import lorlaRex.feedback.FeedbackViewer;
import lorlaRex.results.optionalFeedback.AdditionalFeedbackEntry;
import lorlaRex.utils.Utils;

import uk.ac.vellemex.users.nns.marking.AssignmentType;
import uk.ac.vellemex.users.nns.marking.FeedbackType;
import uk.ac.vellemex.users.nns.marking.GradeType;
import uk.ac.vellemex.users.nns.marking.IndividualFeedbackType;
import uk.ac.vellemex.users.nns.marking.ObjectFactory;
import uk.ac.vellemex.users.nns.marking.StudentType;
import uk.ac.vellemex.users.nns.marking.TaskType;

/**
 * GradesEntry
 * 
 * The panel of the Results tab in which the grades or marks of one student for the tasks
 * of one assessment are entered (a table on GradesTableModel), with the student's
 * optional feedback (in the AdditionalFeedbackEntry window), individual feedback and
 * non-submission of the assessment.
 */
@SuppressWarnings("serial")
public class GradesEntry extends JPanel implements ActionListener, FocusListener, ListSelectionListener
{
	private LorlaRex lorlaRex;
	private AssignmentType assignment = null;
	private StudentType student = null;
	boolean saving = false;  // set by the Results tab's save: keeps its report in the message area

	private JLabel titleLabel;
	private GradesTableModel gradesModel;
	private JTable gradesTable;
	private MyJButton optionalFeedbackButton;
	private JCheckBox nonSubmission;
	private StringTextView individualFeedback;

	private String optionalFeedbackButtonText = "Optional feedback";
	private String nonSubmissionLabelText = "Non-submission";
	private String individualFeedbackLabelText = "Individual feedback: ";

	/**
	 * Constructor of the grades panel
	 * 
	 * @param lorlaRex	- the main window
	 */
	public GradesEntry(LorlaRex lorlaRex)
	{
		super();
		Utils.debug(this, null);
		this.lorlaRex = lorlaRex;
		Utils utils = new Utils();

		setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();

		titleLabel = new JLabel("");
		titleLabel.setBackground(Color.LIGHT_GRAY);
		titleLabel.setOpaque(true);
		titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		Utils.resetConstraints(constraints, 0, 0, GridBagConstraints.WEST);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridwidth = 2;
		add(titleLabel, constraints);

		gradesModel = new GradesTableModel(this, lorlaRex);
		gradesTable = new JTable(gradesModel)
		{
			// the Grade/Mark cell of a graded task is edited with a combo box of the task's grades
			public TableCellEditor getCellEditor(int row, int column)
			{
				GradesTableModelRow r = gradesModel.getComponent(row);
				if (column != GradesTableModel.GRADECOLUMN || !r.isGrade())
					return super.getCellEditor(row, column);
				JComboBox<String> combo = new JComboBox<String>();
				combo.addItem(Utils.getProperty("clearEntryText", "---"));
				for (GradeType g : r.getGradeOptions())
					combo.addItem(g.getGrade());
				return new DefaultCellEditor(combo);
			}
		};
		gradesTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		gradesTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		gradesTable.getSelectionModel().addListSelectionListener(this);
		gradesTable.getColumnModel().getColumn(GradesTableModel.ADDITIONALCOLUMN).setMaxWidth(
				Utils.getProperty("ResultsTab.Grades.OptFbkWidth", 80));
		gradesTable.setToolTipText(Utils.makeToolTip("Pick the grade, or type the mark, of each task.\n"
				+ "'Opt. Fbk' counts the optional feedback items given."));
		gradesTable.setPreferredScrollableViewportSize(new Dimension(
				Utils.getProperty("ResultsTab.Grades.Width", 400),
				Utils.getProperty("ResultsTab.Grades.Height", 150)));
		MyJScrollPane scroll = new MyJScrollPane(gradesTable, MyJScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, MyJScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		Utils.resetConstraints(constraints, 1, 0, GridBagConstraints.NORTHWEST);
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.gridwidth = 2;
		add(scroll, constraints);

		optionalFeedbackButton = new MyJButton(optionalFeedbackButtonText);
		optionalFeedbackButton.setToolTipText(Utils.makeToolTip("Include, exclude or add optional feedback\n"
				+ "of the grade picked for the selected task."));
		utils.addButtonIcon(optionalFeedbackButton, Utils.wysiwygIconDir16 + "form.png");
		optionalFeedbackButton.addActionListener(this);
		Utils.resetConstraints(constraints, 2, 0, GridBagConstraints.WEST);
		add(optionalFeedbackButton, constraints);

		nonSubmission = new JCheckBox(nonSubmissionLabelText);
		nonSubmission.setToolTipText(Utils.makeToolTip("Tick if the student did not submit the assessment."));
		nonSubmission.addActionListener(this);
		Utils.resetConstraints(constraints, 2, 1, GridBagConstraints.EAST);
		add(nonSubmission, constraints);

		individualFeedback = new StringTextView(individualFeedbackLabelText, "", this);
		individualFeedback.setToolTipText(Utils.makeToolTip("Feedback for this student only;\n"
				+ "it starts as the assessment's default individual feedback."));
		Utils.resetConstraints(constraints, 3, 0, GridBagConstraints.NORTHWEST);
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1.0;
		constraints.weighty = 0.5;
		constraints.gridwidth = 2;
		add(individualFeedback, constraints);
	}

	/**
	 * updateView
	 * 
	 * Shows the results of a student for an assessment.
	 * 
	 * @param assignment	- the assessment
	 * @param student		- the student
	 */
	public void updateView(AssignmentType assignment, StudentType student)
	{
		this.assignment = assignment;
		this.student = student;
		titleLabel.setText(student.getName() + " (" + student.getId() + "): " + assignment.getName());

		// the student's own widgets first: selecting a row below updates the model from them
		IndividualFeedbackType result = Utils.findIndividualFeedback(student.getId(), assignment);
		individualFeedback.updateView(result == null ? assignment.getDefaultIndividualFeedback() : result.getIndividualFeedback());
		nonSubmission.setSelected(result != null && result.isNonSubmission());

		gradesModel.clearTable();
		for (TaskType t : assignment.getTasks().getTaskItem())
			gradesModel.addRow(new GradesTableModelRow(t, student));
		gradesModel.fireTableDataChanged();
		int index = lorlaRex.getCurrentSelectedTaskIndex();
		if (index >= 0 && index < gradesModel.getRowCount())
			gradesTable.setRowSelectionInterval(index, index);

		updateAdditionalFeedbackWindow();
		validate();
	}

	/**
	 * updateModel
	 * 
	 * Copies the individual feedback and non-submission into the student's IndividualFeedbackType,
	 * which is made once the student has a result or either was changed.
	 */
	public void updateModel()
	{
		if (assignment == null || student == null)
			return;
		IndividualFeedbackType result = Utils.findIndividualFeedback(student.getId(), assignment);
		if (result == null)
		{
			boolean hasResult = false;
			for (GradesTableModelRow r : gradesModel.getComponents())
				if (r.getGrade() != null || r.getMark() != null)
					hasResult = true;
			if (!hasResult && !nonSubmission.isSelected()
					&& individualFeedback.getValue().equals(assignment.getDefaultIndividualFeedback()))
				return;
			result = new ObjectFactory().createIndividualFeedbackType();
			result.setStudentId(student.getId());
			assignment.getResults().add(result);
		}
		result.setIndividualFeedback(individualFeedback.getValue());
		result.setNonSubmission(nonSubmission.isSelected());
	}

	/**
	 * initialiseAdditionalFeedbackForStudent
	 * 
	 * Called when a new grade is picked for the selected task: the student leaves the optional
	 * feedback of the task's other grades and is given the new grade's default items.
	 */
	public void initialiseAdditionalFeedbackForStudent()
	{
		GradesTableModelRow row = gradesModel.getComponent(lorlaRex.getCurrentSelectedTaskIndex());
		for (GradeType g : row.getGradeOptions())
			for (FeedbackType f : g.getOptionalFeedback())
				f.getStudentId().remove(student.getId());
		for (FeedbackType f : row.getOptionalFeedback())
			if (Boolean.TRUE.equals(f.isDefault()))
				f.getStudentId().add(student.getId());
	}

	/**
	 * displayFeedbackMessage
	 * 
	 * Shows the student's composed feedback and mark for the assessment in the message area.
	 */
	public void displayFeedbackMessage()
	{
		if (saving)
			return;
		updateModel();
		Utils.MessagePanel.clear();
		Utils.MessagePanel.displayMessage(Utils.TextToHtml(
				FeedbackViewer.getFeedbackText(lorlaRex.getMarkingScheme(), assignment, student)));
	}

	/**
	 * updateAdditionalFeedbackWindow
	 * 
	 * Shows the optional feedback of the selected task in the optional feedback window, if open.
	 */
	public void updateAdditionalFeedbackWindow()
	{
		if (lorlaRex.AdditionalFeedbackEntryResults == null || !lorlaRex.AdditionalFeedbackEntryResults.isVisible())
			return;
		int index = lorlaRex.getCurrentSelectedTaskIndex();
		if (index >= 0 && index < gradesModel.getRowCount())
			lorlaRex.AdditionalFeedbackEntryResults.updateView(gradesModel.getComponent(index));
		else
			lorlaRex.AdditionalFeedbackEntryResults.updateView(null);
	}

	/**
	 * updateGroupWindow
	 * 
	 * There is no group window: refreshes this panel.
	 */
	public void updateGroupWindow()
	{
		dataModelChanged();
	}

	/**
	 * dataModelChanged
	 * 
	 * The student's optional feedback changed: refreshes the grades table's counts.
	 */
	public void dataModelChanged()
	{
		if (gradesModel.getRowCount() > 0)
			gradesModel.fireTableRowsUpdated(0, gradesModel.getRowCount() - 1);
	}

	/**
	 * actionPerformed
	 * 
	 * Opens the optional feedback window, or records the non-submission.
	 * 
	 * @param evt		- the action event
	 */
	public void actionPerformed(ActionEvent evt)
	{
		if (evt.getSource() == optionalFeedbackButton)
		{
			if (lorlaRex.AdditionalFeedbackEntryResults == null)
			{
				lorlaRex.AdditionalFeedbackEntryResults = new AdditionalFeedbackEntry(this);
				lorlaRex.AdditionalFeedbackEntryResults.setLocationRelativeTo(this);
			}
			lorlaRex.AdditionalFeedbackEntryResults.setVisible(true);
			lorlaRex.AdditionalFeedbackEntryResults.toFront();
			updateAdditionalFeedbackWindow();
		}
		if (evt.getSource() == nonSubmission)
			displayFeedbackMessage();
	}

	/**
	 * valueChanged
	 * 
	 * A task was selected in the grades table.
	 * 
	 * @param evt		- the selection event
	 */
	public void valueChanged(ListSelectionEvent evt)
	{
		if (evt.getValueIsAdjusting() || gradesTable.getSelectedRow() < 0)
			return;
		lorlaRex.setCurrentSelectedTaskIndex(gradesTable.getSelectedRow());
		updateAdditionalFeedbackWindow();
	}

	public void focusGained(FocusEvent evt) {}

	/**
	 * focusLost
	 * 
	 * The individual feedback was edited.
	 * 
	 * @param evt		- the focus event
	 */
	public void focusLost(FocusEvent evt)
	{
		displayFeedbackMessage();
	}
}
