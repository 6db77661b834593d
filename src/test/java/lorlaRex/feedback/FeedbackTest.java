/*
 * Builds a marking scheme in memory and checks how each student's feedback text and mark are
 * composed, how the attachment PDF is found, and how the Feedback tab e-mails the results. scheme
 * adds three students, the third with an address that has no @ sign. It also adds two assessments:
 * an essay with a graded task weighted 40 and a task marked out of 20 weighted 60, and an exam
 * with one question out of 50. The static helpers create every object through one shared
 * ObjectFactory and attach it to its parent as they go. The GUI test fills the window's own
 * scheme, refreshes its views, and sends mail to an embedded GreenMail server.
 */
package lorlaRex.feedback;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import lorlaRex.LorlaRex;
import lorlaRex.TestSupport;
import lorlaRex.utils.Utils;

import uk.ac.vellemex.users.nns.marking.AssignmentType;
import uk.ac.vellemex.users.nns.marking.FeedbackType;
import uk.ac.vellemex.users.nns.marking.GradeType;
import uk.ac.vellemex.users.nns.marking.IndividualFeedbackType;
import uk.ac.vellemex.users.nns.marking.Markingscheme;
import uk.ac.vellemex.users.nns.marking.ObjectFactory;
import uk.ac.vellemex.users.nns.marking.ResultType;
import uk.ac.vellemex.users.nns.marking.StudentType;
import uk.ac.vellemex.users.nns.marking.TaskType;

/**
 * The Feedback tab: each student's composed feedback and mark, and e-mailing it through Mailer.
 */
class FeedbackTest
{
	@TempDir
	Path dir;

	private static final ObjectFactory of = new ObjectFactory();

	/**
	 * The Feedback tab shows the selected student's feedback and mark, takes the edited module
	 * covering note into the scheme, and e-mails each student their own feedback (to an embedded
	 * GreenMail; Mailer sets only "mail.smtp.host", so the server listens on port 25 of a loopback
	 * address of its own), with the PDF where one exists; an invalid address is reported and the
	 * others are still sent.
	 */
	@Test
	void feedbackTabShowsAndEmailsEachStudentsFeedback() throws Exception
	{
		LorlaRex gui = TestSupport.newGui();
		// scheme fills the object that the GUI manufactured, so edits made in the tab land in ms;
		// updateAllViews then makes the tabs show the added students.
		Markingscheme ms = scheme(gui.manufactureMarkingscheme());
		gui.updateAllViews();
		StudentListViewerFeedback tab = (StudentListViewerFeedback) TestSupport.selectTab(gui, "Feedback");

		// Index 0 is student 1001, the first entry in the cohort list.
		find(tab, JList.class).setSelectedIndex(0);
		JEditorPane view = find(tab, JEditorPane.class);
		assertTrue(text(view).contains("Argument: A"), text(view));
		assertTrue(text(view).contains("Mark: 76%"), text(view));

		find(tab, JTextArea.class).setText("Dear student,");
		// The assertion relies on the switch to the Module tab to find the edited covering note
		// stored in the scheme; switching back re-renders the view with the note at the top.
		TestSupport.selectTab(gui, "Module");
		assertEquals("Dear student,", ms.getConfigurations().getCoveringNote());
		TestSupport.selectTab(gui, "Feedback");
		assertTrue(text(view).trim().startsWith("Dear student,"), text(view));

		GreenMail greenMail = new GreenMail(new ServerSetup(25, "127.0.0.2", "smtp"));
		greenMail.start();
		try
		{
			Utils.ApplicationProperties.setProperty("FeedbackTab.Email.SMTPHost", "127.0.0.2");
			Utils.ApplicationProperties.setProperty("FeedbackTab.Email.From", "lecturer@uni.example");
			// Only student 1001 gets a PDF, a file holding just a PDF header, so only that message
			// should carry an attachment.
			Files.write(dir.resolve("1001 Ann Smith.pdf"), "%PDF-1.4".getBytes());
			// Dialogs are answered Yes so the sending goes ahead; finally sets the answer back to
			// OK for later tests.
			TestSupport.answerDialogs("Yes");
			tab.emailFeedback(dir.toString());

			MimeMessage[] sent = greenMail.getReceivedMessages();
			// Two messages arrive, in cohort order, because the third student's address, cat at
			// uni, is reported as a problem instead of being sent.
			assertEquals(2, sent.length);
			MimeMessage ann = sent[0], bob = sent[1];
			assertEquals("ann@uni.example", ann.getAllRecipients()[0].toString());
			assertEquals("lecturer@uni.example", ann.getFrom()[0].toString());
			assertTrue(plainText(ann).startsWith("Dear student,") && plainText(ann).contains("Mark: 76%"), plainText(ann));
			assertTrue(plainText(bob).contains("Argument: C") && plainText(bob).contains("Mark: 20%"), plainText(bob));
			Multipart annParts = (Multipart) ann.getContent();
			// The first message is a multipart with the text first and the PDF second; the second
			// message has no PDF and is multipart/alternative with HTML as its second part.
			assertEquals(2, annParts.getCount());
			assertTrue(annParts.getBodyPart(1).getFileName().endsWith("1001 Ann Smith.pdf"));
			assertTrue(bob.isMimeType("multipart/alternative"));
			assertTrue(((Multipart) bob.getContent()).getBodyPart(1).isMimeType("text/html"));

			String messages = Utils.MessagePanel.getText();
			assertTrue(messages.contains("e-mailed to 2 of 3 students"), messages);
			assertTrue(messages.contains("Problem sending message to:cat at uni"), messages);
		}
		finally
		{
			greenMail.stop();
			TestSupport.answerDialogs("OK");
		}
	}

	/**
	 * The mark as the Marks sheet computes it: a graded task's picked grade mark over the largest
	 * grade mark, a marked task's mark over its maximum mark, each times the task percentage;
	 * missing results and a negative (discounted) mark count 0.
	 */
	@Test
	void calculateMarkAsTheMarksSheet()
	{
		// Each of these tests builds its own scheme, so a covering note set in one test does not
		// reach another.
		Markingscheme ms = scheme(newScheme());
		AssignmentType essay = ms.getAssessment().get(0), exam = ms.getAssessment().get(1);
		StudentType ann = student(ms, 0), bob = student(ms, 1), cat = student(ms, 2);
		assertEquals(76.0, FeedbackViewer.calculateMark(essay, ann), 1e-9);	// 10/10*40 + 12/20*60
		assertEquals(20.0, FeedbackViewer.calculateMark(essay, bob), 1e-9);	// 5/10*40, no Style result
		assertEquals(0.0, FeedbackViewer.calculateMark(essay, cat), 1e-9);	// no grade, Style -5 discounted
		// Exam: 45 / 50 * 100 = 90.
		assertEquals(90.0, FeedbackViewer.calculateMark(exam, ann), 1e-9);
	}

	/**
	 * The composed feedback: notes, per task the grade or mark, the grade's feedback and the
	 * optional feedback that includes the student, the individual (or default) feedback and the
	 * mark; for a non-submission the spreadsheet's texts instead of tasks and mark.
	 */
	@Test
	void composesEachStudentsFeedbackText()
	{
		Markingscheme ms = scheme(newScheme());
		ms.getConfigurations().setCoveringNote("Dear student,");
		AssignmentType essay = ms.getAssessment().get(0);
		// The grade's feedback and the optional feedback naming 1001 are indented four spaces
		// under the grade line; the marked task shows mark over maximum, followed by the
		// individual feedback.
		assertEquals("Dear student,\n\nAssessment: Essay\nThanks for your essay.\n\n"
				+ "Argument: A\n    Clear and well argued.\n    Good use of sources.\n\n"
				+ "Style: 12 / 20\n\nWell done, Ann.\n\nMark: 76%\n",
				FeedbackViewer.getFeedbackText(ms, essay, student(ms, 0)));
		// Student 1002 has no individual entry, so the assessment's default text appears; Style
		// has no result, so it prints not marked and then its task feedback addressed to 1002.
		assertEquals("Dear student,\n\nAssessment: Essay\nThanks for your essay.\n\n"
				+ "Argument: C\n    Some gaps in the argument.\n\n"
				+ "Style: not marked\n    Watch the word count.\n\nSee me if in doubt.\n\nMark: 20%\n",
				FeedbackViewer.getFeedbackText(ms, essay, student(ms, 1)));
		// For student 1003, a non-submission, the task lines are replaced by NON SUBMISSION and
		// the individual note, and the mark by ABSENT.
		assertEquals("Dear student,\n\nAssessment: Essay\nThanks for your essay.\n\n"
				+ "NON SUBMISSION\nMedical note received.\n\nMark: ABSENT\n",
				FeedbackViewer.getFeedbackText(ms, essay, student(ms, 2)));
		// When both covering notes are empty, the text starts at the assessment line and no empty
		// line is left where the assessment note would be; 25 / 50 * 100 gives 50.
		ms.getConfigurations().setCoveringNote("");
		assertEquals("Assessment: Exam\n\nQ1: 25 / 50\n\nMark: 50%\n",
				FeedbackViewer.getFeedbackText(ms, ms.getAssessment().get(1), student(ms, 1)));
	}

	/**
	 * The attachment is the PDF file in the folder whose name starts with the student's ID, not
	 * with a longer ID that begins with it.
	 */
	@Test
	void findsTheStudentsPdfFile() throws Exception
	{
		Markingscheme ms = scheme(newScheme());
		// Only this file matches: 1002.txt.bak starts with 1002 but is not a PDF, and the 10021
		// PDF starts with a longer ID.
		Files.write(dir.resolve("1001 Ann Smith.pdf"), new byte[0]);
		Files.write(dir.resolve("1002.txt.bak"), new byte[0]);
		Files.write(dir.resolve("10021 Zoe Brown.pdf"), new byte[0]);
		Mailer mailer = new Mailer("localhost");
		assertEquals(dir.resolve("1001 Ann Smith.pdf").toString(), mailer.findStudentPdfFile(student(ms, 0), dir.toString()));
		assertNull(mailer.findStudentPdfFile(student(ms, 1), dir.toString()));
		assertNull(mailer.findStudentPdfFile(student(ms, 2), dir.toString()));
		// A folder that does not exist also gives null rather than an exception.
		assertNull(mailer.findStudentPdfFile(student(ms, 0), dir.resolve("none").toString()));
	}

	// ---- the scheme: two assessments, three students with results ----

	private static Markingscheme newScheme()
	{
		Markingscheme ms = of.createMarkingscheme();
		ms.setOverview(of.createOverviewType());
		ms.getOverview().setModuleCode("MOD101");
		ms.setConfigurations(of.createConfigurationType());
		// The empty covering note makes composed feedback start without one unless a test sets it.
		ms.getConfigurations().setCoveringNote("");
		return ms;
	}

	private static Markingscheme scheme(Markingscheme ms)
	{
		ms.setCohort(of.createCohortType());
		ms.getCohort().setYear("2024-2025");
		ms.getCohort().getStudents().add(student("1001", "Ann Smith", "ann@uni.example"));
		ms.getCohort().getStudents().add(student("1002", "Bob Jones", "bob@uni.example"));
		// The third address has no @ sign, and the e-mail test expects sending to it to fail.
		ms.getCohort().getStudents().add(student("1003", "Cat Lee", "cat at uni"));

		AssignmentType essay = assessment(ms, "Essay", "Thanks for your essay.", "See me if in doubt.");
		// A null maximum mark keeps the task graded: its mark is the picked grade's mark over the
		// largest grade mark, here 10.
		TaskType argument = task(essay, "Argument", 40, null);
		GradeType a = grade(argument, "A", 10, "Clear and well argued.");
		grade(argument, "C", 5, "Some gaps in the argument.");
		// This optional feedback lists only 1001, so it appears for that student alone.
		a.getOptionalFeedback().add(feedback("Good use of sources.", "1001"));
		TaskType style = task(essay, "Style", 60, 20);
		style.getTaskFeedback().add(feedback("Watch the word count.", "1002"));
		// Student 1002 gets no Style result, 1003 gets no Argument result, and 1003's Style mark
		// is negative, which covers the missing and discounted cases.
		result(argument, "1001", "A", null);
		result(style, "1001", null, 12);
		result(argument, "1002", "C", null);
		result(style, "1003", null, -5);
		// Only 1001 and 1003 get individual entries, with 1003 marked as a non-submission; 1002
		// falls back to the default feedback.
		individual(essay, "1001", "Well done, Ann.", false);
		individual(essay, "1003", "Medical note received.", true);

		AssignmentType exam = assessment(ms, "Exam", "", "");
		TaskType q1 = task(exam, "Q1", 100, 50);
		result(q1, "1001", null, 45);
		result(q1, "1002", null, 25);
		return ms;
	}

	private static StudentType student(String id, String name, String email)
	{
		StudentType s = of.createStudentType();
		s.setId(id);
		s.setName(name);
		s.setEmail(email);
		return s;
	}

	private static StudentType student(Markingscheme ms, int index)
	{
		return ms.getCohort().getStudents().get(index);
	}

	private static AssignmentType assessment(Markingscheme ms, String name, String coveringNote, String defaultFeedback)
	{
		AssignmentType a = of.createAssignmentType();
		a.setName(name);
		a.setDescription(name);
		a.setPercentage(new BigDecimal(50));
		a.setCoveringNote(coveringNote);
		a.setDefaultIndividualFeedback(defaultFeedback);
		a.setTasks(of.createAssignmentTypeTasks());
		ms.getAssessment().add(a);
		return a;
	}

	private static TaskType task(AssignmentType a, String name, int percentage, Integer maximumMark)
	{
		TaskType t = of.createTaskType();
		t.setName(name);
		t.setDescription(name);
		t.setPercentage(new BigDecimal(percentage));
		t.setMarks(of.createTaskTypeMarks());
		// Without a maximum mark the task stays graded; with one, its results are marks out of
		// that maximum.
		if (maximumMark != null) t.getMarks().setMaximumMark(new BigDecimal(maximumMark));
		a.getTasks().getTaskItem().add(t);
		return t;
	}

	private static GradeType grade(TaskType t, String grade, int mark, String feedback)
	{
		GradeType g = of.createGradeType();
		g.setGrade(grade);
		g.setMark(new BigDecimal(mark));
		g.setFeedback(feedback);
		t.getMarks().getGradeItem().add(g);
		return g;
	}

	private static FeedbackType feedback(String text, String... studentIds)
	{
		FeedbackType f = of.createFeedbackType();
		f.setFeedback(text);
		f.getStudentId().addAll(Arrays.asList(studentIds));
		return f;
	}

	private static void result(TaskType t, String id, String grade, Integer mark)
	{
		ResultType r = of.createResultType();
		r.setStudentId(id);
		r.setMarks(of.createResultTypeMarks());
		r.getMarks().setGrade(grade);
		// A null mark is left unset instead of being stored as 0, which is how a missing mark
		// differs from a zero mark.
		if (mark != null) r.getMarks().setMark(new BigDecimal(mark));
		t.getResults().add(r);
	}

	private static void individual(AssignmentType a, String id, String text, boolean nonSubmission)
	{
		IndividualFeedbackType i = of.createIndividualFeedbackType();
		i.setStudentId(id);
		i.setIndividualFeedback(text);
		i.setNonSubmission(nonSubmission);
		a.getResults().add(i);
	}

	// ---- reading the window and the messages ----

	private static <T> T find(Container c, Class<T> type)
	{
		// Searches depth first in component order, descending into nested containers, and returns
		// the first match, or null when none is found.
		for (Component k : c.getComponents())
		{
			if (type.isInstance(k)) return type.cast(k);
			if (k instanceof Container)
			{
				T found = find((Container) k, type);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static String text(JEditorPane view) throws Exception
	{
		// Reads the document model's text rather than the pane's getText, so assertions see the
		// displayed words without markup.
		return view.getDocument().getText(0, view.getDocument().getLength());
	}

	private static String plainText(Part p) throws Exception
	{
		// Follows the first body part through nested multiparts until it reaches a text/plain
		// part; any other kind of part would fail the cast.
		if (p.isMimeType("text/plain")) return (String) p.getContent();
		return plainText(((Multipart) p.getContent()).getBodyPart(0));
	}
}
