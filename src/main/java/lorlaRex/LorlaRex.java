package lorlaRex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.FontUIResource;
import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import lorlaRex.additionalFeedback.AdditionalFeedback;
import lorlaRex.assessment.AssignmentListViewerAssessment;
import lorlaRex.configs.ConfigurationTypeViewController;
import lorlaRex.configs.OverviewTypeViewController;
import lorlaRex.feedback.StudentListViewerFeedback;
import lorlaRex.gradecenter.GradecenterTypeViewController;
import lorlaRex.help.HelpPanel;
import lorlaRex.results.StudentListViewerResults;
import lorlaRex.results.optionalFeedback.AdditionalFeedbackEntry;
import lorlaRex.utils.Utils;

import spreadsheets.XmlValidationListener;

import uk.ac.vellemex.users.nns.marking.AssignmentType;
import uk.ac.vellemex.users.nns.marking.Markingscheme;
import uk.ac.vellemex.users.nns.marking.ObjectFactory;
import uk.ac.vellemex.users.nns.marking.ResultType;
import uk.ac.vellemex.users.nns.marking.TaskType;

/*
 * LorlaRex class
 * contains main() for LorlaRex, i.e. the marking scheme, student grade, and feedback assistant
 */
public class LorlaRex extends JFrame implements ChangeListener, ComponentListener, WindowListener
{   
	public static final String version = "0.97b";
	private static final String mainTitle = "Marking Scheme and Feedback Assistant - Version " + version; 
	public static String appFileExtension = ".mfax";
	private Markingscheme markingScheme = null;  
	private String schemePathAndFilename = null;		

	private AssignmentListViewerAssessment assignments;
	private OverviewTypeViewController overview;
	private ConfigurationTypeViewController configs;
	private GradecenterTypeViewController gradecenter;
	private HelpPanel help;
	private StudentListViewerResults results;	
	private StudentListViewerFeedback feedback; 

	private int currentSelectedAssessmentIndex = -1;
	private int currentSelectedTaskIndex = -1;
	private int currentSelectedGradeIndex = -1;
	private int currentSelectedStudentIndex = -1;
	
	public AdditionalFeedback AdditionalFeedbackWindowAssignment = null;
	public AdditionalFeedbackEntry AdditionalFeedbackEntryResults = null;	
		
	 // Xml Schama name (package name)
	private String xmlSchemaName = "uk.ac.vellemex.users.nns.marking";

	// Tab labels
	private String overviewTabLabelText = "Module";
	private String assessmentTabLabelText = "Assessments";
	private String spreadsheetTabLabelText = "Spreadsheet"; 
	private String gradecenterTabLabelText = "BlackBoard";
	private String helpTabLabelText = "Help";
	private String resultsTabLabelText = "Results"; 
	private String feedbackTabLabelText = "Feedback";
	
	private String defaultModuleCode = "Enter module code";
	public String defaultMarkingSchemeName = "Enter marking scheme name";
	private String defaultModuleName = "Enter module name";
	
	private String MARKING_SCHEMA_NAME = "Marking.xsd";  // marking scheme XML schema description file
	private LorlaRexTabable activeTab = null;		 
	private String BackupFileExtension = "";  				 
	
	
	public static int fontSizeAdjustment;
	
	public boolean refreshAll = false;      

	/**
	 * Main  function
	 * 
	 * @param args[0] - Pathname of marking scheme file
	 * @param args[1] - optional second argument may be set to "DEBUG" to run in debug mode
	 * 		
	 */	
	public static void main(String[] args) 
	{				
		System.out.println("Marking Scheme and Feedback Assistant - Version "+version);
		System.out.println("JRE version: "+System.getProperty("java.runtime.version"));
			
		Utils.loadProperties();		
		Utils.setUpSpellchecker();	
			    
		// With the property unset, the adjustment is -1, so every default font shrinks by one
		// point.
		fontSizeAdjustment =  Utils.getProperty("_FONT_SIZE_ADJUSTMENT",-1);
		// This must run before the frame is built, because components pick up the UIManager fonts
		// when they are created.
		increaseUIFont(fontSizeAdjustment); // increases the default font size by increment		
		
		final LorlaRex gui = new LorlaRex(args);
		String loadmessage = "No file specified";
		
		//  parse command line: just the file name or no args = no action
		if (args.length>0 && !args[0].equals("rerun")) 		
			loadmessage = gui.loadmarkingscheme(args);		
		
		// This replaces the DISPOSE_ON_CLOSE set in the constructor, so declining the quit prompt
		// in windowClosing leaves the window open.
		gui.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);	       
	    gui.setVisible(true);
	    gui.addWindowListener(gui);    
	    gui.updateAllViews();  
	    Utils.MessagePanel.displayMessage(loadmessage);	     
	}

	/**
	 * increaseUIFont
	 * 
	 * Increases the default font size used in Swing components by increment
	 * 
	 * @param sizeAdjustment		- font size increment
	 * 	
	 */
	public static void increaseUIFont(int sizeAdjustment) {       
	   
		Enumeration<Object> keys = UIManager.getDefaults().keys();
	    while (keys.hasMoreElements()) 
	    {
	        Object key = keys.nextElement();
	        Object value = UIManager.get(key);
	        if (value instanceof javax.swing.plaf.FontUIResource) 
	        {
	            // For example, a 12-point default with an adjustment of -1 becomes 11 points.
	            // Fonts that are not FontUIResource instances keep their size.
	            FontUIResource nf = new FontUIResource(
	            		((FontUIResource)value).getFamily(),
	            		((FontUIResource)value).getStyle(),
	            		((FontUIResource)value).getSize() + sizeAdjustment);
	        	UIManager.put(key, nf);
	        }
	    }	    
	}		
		
	/**
	 * getMarkingscheme
	 * 
	 * Getter function to return marking scheme
	 * 
	 * @return 			- the marking scheme
	 */
	public Markingscheme getMarkingScheme() 
	{
		return markingScheme;
	}
	/**
	 * setMarkingscheme
	 * 
	 * Setter function to update the marking scheme instance variable.
	 * 
	 * @param markingScheme - new marking scheme object	
	 */
	public void setMarkingScheme(Markingscheme markingScheme) 
	{
		this.markingScheme=markingScheme;
	}
	/**
	 * resetSpreadsheetFilenames
	 * 
	 * Reset all spreadsheet filenames and clear the data
	 * 
	 */
	public void resetSpreadsheetFilenames()
	{		
		if (configs != null)
		{
			configs.resetSpreadsheetFilenames();
			configs.updateLocalModel();
		}
	}	
	/**
	 * setMarkingSchemePathAndFileName
	 * 
	 * Setter function to update the marking scheme file name.
	 * 
	 * @param pathAndFileName - new path and name of marking scheme
	 */	
	public void setMarkingSchemePathAndFileName(String pathAndFileName) 
	{
		this.schemePathAndFilename=pathAndFileName;
	}
	 
	/**
	 * setMarkingSchemeFileNameOnly
	 * 
	 * Setter function to update the marking scheme file name only: the path is not changed.
	 * 
	 * @param fileName - new name of marking scheme file
	 */	
	public void setMarkingSchemeFileOnly(String fileName) 
	{
		schemePathAndFilename=(getFilePathOnly() == null ? "" : getFilePathOnly())+fileName; // getFilePathOnly() ends with the separator
	}

	/**
	 * getFilePathOnly
	 * 
	 * Extracts and returns the file path from the marking scheme file name
	 * 
	*/	
	public String getFilePathOnly()
	{	
		if (schemePathAndFilename==null)
			return null;
		// Only File.separatorChar is recognised. The returned path keeps its trailing separator,
		// e.g. "dir/x.mfax" gives "dir/" here and "x.mfax" from getFileNameOnly().
		if (schemePathAndFilename.indexOf(File.separatorChar)!=-1)
			return schemePathAndFilename.substring(0,schemePathAndFilename.lastIndexOf(File.separatorChar)+1);
		else
			return "";		
	}
	/**
	 * getFileNameOnly
	 * 
	 * Extracts and returns the file name from the marking scheme file name
	 * 
	*/	
	public String getFileNameOnly()
	{	
		if (schemePathAndFilename==null)
			return null;
		if (schemePathAndFilename.indexOf(File.separatorChar)!=-1)
			return schemePathAndFilename.substring(schemePathAndFilename.lastIndexOf(File.separatorChar)+1);
		else
			return schemePathAndFilename;
	}
	
	/**
	 * LorlaRex
	 * 
	 * Constructor for LorlaRex that creates the tabbed pane and adds the tabs to it.
	 *   
	 * @param args  - command line arguments; a second argument "DEBUG" enables debug mode
	 */
	LorlaRex(String[] args)
	{
		super(mainTitle);	
		
		// initialise the backup file extension
	    Calendar cal = Calendar.getInstance();
	    // "hh" is the 12-hour clock with no AM/PM marker, so two sessions started twelve hours
	    // apart get the same backup suffix.
	    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy-hh.mm.ss");
	    BackupFileExtension = sdf.format(cal.getTime());	    
	   
	    // initialise an empty marking scheme....
		if (markingScheme == null)
		{
			// At this point configs is still null, so the resetSpreadsheetFilenames() call inside
			// manufactureMarkingscheme() does nothing. The null check there allows for this.
			markingScheme = manufactureMarkingscheme();			
		}	
		
		// Debug mode needs exactly two arguments, the second being "DEBUG" in any case.
		if (args.length==2 && args[1].equalsIgnoreCase("DEBUG"))
			Utils.debug = true;

		Utils.MessagePanel = new MessagePanel();		 
		JTabbedPane tp = createTabs();
	    JSplitPane panel  =  new JSplitPane(JSplitPane.VERTICAL_SPLIT, tp, Utils.MessagePanel);
	    // With weight 0, all extra height on resizing goes to the message panel below the tabs.
	    panel.setResizeWeight(0.0);
	    
	    int infoAreaMinHeight =  Utils.getProperty("MainInfoAreaMinimumHeight",100);
	    int infoAreaMinWidth =  Utils.getProperty("MainInfoAreaMinimumWidth",0);
	    Utils.MessagePanel.setMinimumSize(new Dimension(infoAreaMinWidth,infoAreaMinHeight)); 		// set minimum size of message area
	    	    
	    GridBagLayout g = new GridBagLayout();
        getContentPane().setLayout(g);
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0; c.gridy = 0;
        c.weightx = 1.0d; c.weighty = 1.0d;        
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.fill = GridBagConstraints.BOTH;
        getContentPane().add(panel,c);
	    
        // The tab pane minimum is set after pack(), so it limits later resizing but not the packed
        // size.
        pack();   
        
        // set minimum size of tab pane
        int tabAreaMinHeight =  Utils.getProperty("MainTabAreaMinimumHeight",550);
        int tabAreaMinWidth =  Utils.getProperty("MainTabAreaMinimumWidth",650);
        tp.setMinimumSize(new Dimension(tabAreaMinWidth,tabAreaMinHeight));
        addComponentListener(this);    
		
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	}
	
	/**
	 * createTabs
	 * 
	 * Creates the tabs that will make up the tabbed pane and adds each to the pane
	 * 
	 * The tabs are instances of: 
	 * AssignmentListViewerAssessment	
	 * OverviewTypeViewController 
	 * ConfigurationTypeViewController 
	 * GradecenterTypeViewController 
	 * HelpPanel
	 * StudentListViewerResults 
	 * StudentListViewerFeedback
	 */
	private JTabbedPane createTabs()
	{
		gradecenter = new GradecenterTypeViewController(this);
				
		configs = new ConfigurationTypeViewController(this);
		configs.updateView(markingScheme.getConfigurations());
		
		overview = new OverviewTypeViewController(this); 	
		overview.updateView(markingScheme.getOverview());	
		
		assignments = new AssignmentListViewerAssessment(this); 
		assignments.updateView(markingScheme.getAssessment());
		 
		markingScheme.getCohort();
		help = new HelpPanel(this);					
		
		// The overview controller is passed in here, so it must be created first.
		results = new StudentListViewerResults(this, overview);		
		results.updateView(markingScheme);
		
		feedback = new StudentListViewerFeedback(this,markingScheme);		
		feedback.updateView(markingScheme);
						
		JTabbedPane tabbedPane = new JTabbedPane();
		Utils.debug(tabbedPane, Color.MAGENTA);
		tabbedPane.setOpaque(true);
		
	    tabbedPane.addTab(overviewTabLabelText, overview);		
	    // The first tab is recorded as active so that the first stateChanged has a tab whose model
	    // it can update.
	    activeTab = overview;
	    tabbedPane.addTab(assessmentTabLabelText, assignments);
		tabbedPane.addTab(resultsTabLabelText, results);
		tabbedPane.addTab(feedbackTabLabelText, feedback);		
		tabbedPane.addTab(spreadsheetTabLabelText, configs);
		tabbedPane.addTab(gradecenterTabLabelText, gradecenter);
		tabbedPane.addTab(helpTabLabelText, help);		
		tabbedPane.addChangeListener(this);	

		return tabbedPane;
	}	
	
	/**
	 * manufactureMarkingscheme
	 * 
	 * Creates new marking scheme data by initialising the instance variable markingScheme to the
	 * empty state.
	 * 
	 * Resets all indices to defaults. 
	 */
	public Markingscheme manufactureMarkingscheme()
	{
		ObjectFactory of = new ObjectFactory();	   		
		markingScheme = of.createMarkingscheme();
		markingScheme.setOverview(of.createOverviewType());
		markingScheme.setConfigurations(of.createConfigurationType());
		
		// ====   configuration data setup ====//
		markingScheme.getOverview().setHighlighting("ROWS");
		markingScheme.getOverview().setMarkingSchemeName(defaultMarkingSchemeName);
		markingScheme.getOverview().setModuleCode(defaultModuleCode); 
		markingScheme.getOverview().setModuleName(defaultModuleName); 
		markingScheme.getOverview().setVersion(new BigDecimal(1.0));

		markingScheme.getConfigurations().setStudentListFirstStudentRow(OverviewTypeViewController.defaultStudentListFirstStudentRow);
		markingScheme.getConfigurations().setStudentListIdColumn(OverviewTypeViewController.defaultStudentListIdColumn);
		markingScheme.getConfigurations().setStudentListNameColumn(OverviewTypeViewController.defaultStudentListNameColumn);
		markingScheme.getConfigurations().setStudentListEmailColumn(OverviewTypeViewController.defaultStudentListEmailColumn);
			
		markingScheme.getConfigurations().setPassmark(ConfigurationTypeViewController.defaultPassmark);
		markingScheme.getConfigurations().setStudentListName(OverviewTypeViewController.defaultStudentListName);
		markingScheme.getConfigurations().setCoveringNote("");
		markingScheme.getConfigurations().setFeedbackDefaultWidth(ConfigurationTypeViewController.defaultFeedbackDefaultWidth);
		markingScheme.getConfigurations().setIndividualCommentsDefaultWidth(ConfigurationTypeViewController.defaultIndividualCommentsDefaultWidth);
		markingScheme.getConfigurations().setMarksColumnsDefaultWidth(ConfigurationTypeViewController.defaultMarksColumnsDefaultWidth);
		markingScheme.getConfigurations().setStudentIdDefaultWidth(ConfigurationTypeViewController.defaultStudentIdDefaultWidth);
		markingScheme.getConfigurations().setGradeDescriptionRowHeightInPoints(ConfigurationTypeViewController.defaultGradeDescriptionRowHeightInPoints);
		markingScheme.getConfigurations().setSheetMagnification(ConfigurationTypeViewController.defaultSheetMagnification);
		
		// A null path means the scheme has no file yet, as for a scheme that has never been saved.
		setMarkingSchemePathAndFileName(null);
		resetSpreadsheetFilenames();
		
		// The indices are cleared because any earlier selection refers to the scheme just
		// replaced.
		currentSelectedAssessmentIndex = -1;
		currentSelectedTaskIndex = -1;
		currentSelectedGradeIndex = -1;
		currentSelectedStudentIndex = -1;
		
		return markingScheme;
	}	
	
	/**
	 * loadmarkingscheme
	 * 
	 * Methods that loads an existing marking scheme from file, or creates a new blank scheme
	 *   
	 * @param args 	- argument list
	 * @return 		- message outlining results of attempting to load a marking scheme
	 */	
	private String loadmarkingscheme(String[] args)
	{
		StringBuffer  sb = new StringBuffer();
		if (args.length>0)
		{
			// The path is set before loading, so a failed load still leaves it pointing at the
			// given file.
			setMarkingSchemePathAndFileName(args[0]);
			sb.append("<p>Marking scheme specified as: "+args[0]);
			Markingscheme m = unmarshalMarkingScheme(args[0],true);
			// On failure the blank scheme built by the constructor stays in place.
			if (m != null)
				setMarkingScheme(m);
			if (getMarkingScheme() == null) 
			{
				System.out.println("Failed to load marking scheme... creating new blank scheme");
				manufactureMarkingscheme();
			}
			resetSpreadsheetFilenames();	// set default filenames for spreadsheet data
			updateAllViews(); // load the strings from the markingScheme
		}
		
		sb.append("<br>Properties loaded from '"+Utils.WorkingDir+Utils.separatorChar+Utils.propertiesFilename+"'");
		sb.append("<br>"+Utils.userDictionaryInfo+"\n");
		return sb.toString();
	}	
	
	/**
	 * unmarshalMarkingScheme
	 * 
	 * Unmarshalls the marking scheme
	 * 
	 *   
	 * @param schemePathAndFilename 	- path and name of the marking scheme file
	 * @param checkFilename 			- check the file name against the scheme name and year
	 * @return 		- the loaded marking scheme, or null on failure
	 */	
	public  Markingscheme unmarshalMarkingScheme(String schemePathAndFilename, boolean checkFilename)
	{			
		System.out.println("Unmarshal Marking Scheme "+schemePathAndFilename);
		Markingscheme markingScheme;
		// A null path returns before the message panel or grade centre data are touched.
		if (schemePathAndFilename == null) return null;					
		// Errors and grade centre data are cleared even if the load then fails.
		Utils.MessagePanel.clearErrors();
		gradecenter.clearData();
		
		JAXBContext jc = null;
		Unmarshaller u = null;  
		
		// add the application file extension if neither it nor .xml is present, also to the stored path whose name is checked below
		if (!schemePathAndFilename.endsWith(".xml") & !schemePathAndFilename.endsWith(LorlaRex.appFileExtension)) schemePathAndFilename+=LorlaRex.appFileExtension;		
		// Only a load that checks the name replaces the stored path; the name check below reads it
		// back through getFileNameOnly().
		if (checkFilename) setMarkingSchemePathAndFileName(schemePathAndFilename);
						
		// Create JaxbContext.....		
		try {
			jc = JAXBContext.newInstance(xmlSchemaName);
		} catch (Exception e) {			
			Utils.MessagePanel.displaySystemError("Can't open schema: "+xmlSchemaName+e);
		}

		// create unmarshaller....		
		try {
			// If the context could not be created, jc is null, so this call throws and the load
			// returns null.
			u = jc.createUnmarshaller();
		} catch (Exception e) {
			Utils.MessagePanel.displaySystemError("Fatal Error: Can't create unmarshaller "+xmlSchemaName);
			return null;
		}	

		// register the Xml validation listener...
		XmlValidationListener vListener = new XmlValidationListener();
		try {
			u.setEventHandler(vListener);
		} catch (JAXBException je) {
			Utils.MessagePanel.displaySystemError("WARNING: can't register XML validation handler\n"+je);
		}

		// get the Marking scheme schema description and install.....
		SchemaFactory sf = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		try {			
			spreadsheets.Utils test = new spreadsheets.Utils();
			URL myURL = test.getMarkingSchemaFile(MARKING_SCHEMA_NAME);
			Schema schema = sf.newSchema(myURL);
			// With a schema installed, validation problems go to vListener instead of aborting the
			// unmarshal.
			u.setSchema(schema);
		} catch (Exception e) {
			Utils.MessagePanel.displayError("Can't find schema description: "+MARKING_SCHEMA_NAME+" no xml validation possible "+
				"(this could lead to obscure error messages in the event of marking scheme errors)");			
			// but carry on.....
		}		
		
		// unmarshall the file, without resolving DTDs or external entities....		
		try (FileInputStream schemeStream = new FileInputStream(schemePathAndFilename)) {
			XMLInputFactory xif = XMLInputFactory.newFactory();
			// DTDs and external entities are turned off on the stream reader before the file is
			// parsed.
			xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			markingScheme = (Markingscheme) u.unmarshal(xif.createXMLStreamReader(schemeStream));
		} catch (FileNotFoundException e) {
			Utils.MessagePanel.displayError("Can't find file "+schemePathAndFilename);
			Utils.messageDialog("Can't find file "+schemePathAndFilename,this);
			return null;
		} catch (JAXBException | XMLStreamException | IOException e) {
			Utils.MessagePanel.displayError("Can't unmarshall "+schemePathAndFilename+
					"Refer to terminal output for details");
			Utils.messageDialog("Invalid or corrupted file ! "+schemePathAndFilename,this);
			e.printStackTrace();
			
			return null;
		}		
		 
		
		// Validation errors only produce a warning, and the partly valid scheme is still returned
		// and used.
		if (vListener.errorsOccured)
		{
			Utils.MessagePanel.displayWarning("The marking scheme '"+schemePathAndFilename+" is incomplete"+'\n'+
						      "<br>Please correct the marking scheme description !"+
						      "<br>Error details on the assessments page message area");
		}
		Utils.MessagePanel.displayMessage("Marking scheme: '"
				+markingScheme.getOverview().getMarkingSchemeName()+"'"
				+"<br>loaded from file: "+schemePathAndFilename);	
					
		// check the name for consistency etc
		if (checkFilename &&  markingScheme != null && markingScheme.getCohort()!= null)
		{
			// A scheme named N with cohort year Y is expected in a file named "N_Y.mfax".
			String generated_name=markingScheme.getOverview().getMarkingSchemeName()+"_"
						  +markingScheme.getCohort().getYear()+appFileExtension;
			if (!generated_name.equals(getFileNameOnly()))
			{
				// name does not conform
				String new_name = getFileNameOnly();
				// String.replace removes every occurrence, e.g. "Exam_Y.mfax" with year Y becomes
				// "Exam". That stripped file name becomes the scheme name, so the next save
				// matches the file.
				new_name = new_name.replace("_"+markingScheme.getCohort().getYear(), "");
				new_name = new_name.replace(appFileExtension, "");
				new_name = new_name.replace(".xml", "");
				Utils.messageDialog("Marking scheme filename does not match specified filename and year: \n"
					+"file will be saved as: \n" + new_name+"_"+markingScheme.getCohort().getYear()+appFileExtension
					+ "\nChange 'Marking scheme (file) name' and 'Year' if required. ",this);
				markingScheme.getOverview().setMarkingSchemeName(new_name);
			}
		}
		// Spreadsheet file names from the previous scheme no longer apply.
		resetSpreadsheetFilenames();	// set default filenames for spreadsheet data	
		
		// Selections are cleared because they index into the previous scheme's lists.
		currentSelectedAssessmentIndex = -1;
		currentSelectedTaskIndex = -1;
		currentSelectedGradeIndex = -1;
		currentSelectedStudentIndex = -1;
		
		return markingScheme;
	}
	
	
	/**
	 * marshalMarkingScheme
	 * 
	 * Marshalls the marking scheme
	 * 
	 */
	public void marshalMarkingScheme()
	{			
		Utils.MessagePanel.clearErrors();
		if (!cleanOptions())
		{
			Utils.MessagePanel.displayWarning("Marking scheme is incomplete: "+schemePathAndFilename+" and should be completed before use.");
		}
			
		// create the file objects....
		
		JAXBContext jc = null;
		Marshaller m = null;
		FileOutputStream f;		
		
		try {
			// Opening the stream creates or truncates the target file before any marshalling is
			// tried.
			f = new FileOutputStream(schemePathAndFilename);
		} catch (Exception e) {		
			Utils.MessagePanel.displayError("Can't open output file: "+schemePathAndFilename+"\n please select another folder or name");
			schemePathAndFilename=null;  // so that we get a 'save as' dialog next time round
			return;
		}			
		 
		
		// Create JaxbContext.....
		try {
			jc = JAXBContext.newInstance(xmlSchemaName);
		} catch (Exception e) {			
			Utils.MessagePanel.displayError("Can't open schema: "+xmlSchemaName+e);
		}

		// create the marshaller....
		try {
			m = jc.createMarshaller();
		} catch (Exception e) {
			Utils.MessagePanel.displaySystemError("Can't create unmarshaller "+xmlSchemaName);
			// Failing to create a marshaller ends the whole application.
			System.exit(1);
		}	

		// register the Xml validation listener...
		XmlValidationListener vListener = new XmlValidationListener();
		try {
			m.setEventHandler(vListener);
		} catch (JAXBException je) {
			Utils.MessagePanel.displaySystemError("WARNING: can't register XML validation handler\n"+je);
		}

		// get the Marking scheme schema description and install.....
		SchemaFactory sf = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		try {			
			spreadsheets.Utils test = new spreadsheets.Utils();
			URL myURL = test.getMarkingSchemaFile(MARKING_SCHEMA_NAME);
			Schema schema = sf.newSchema(myURL);
			// With the schema set, marshalling validates as it writes, and problems are reported
			// through vListener.
			m.setSchema(schema);
		} catch (Exception e) {
			Utils.MessagePanel.displayError("Can't find schema description: "+MARKING_SCHEMA_NAME+" no xml validation possible "+
					"(the integrity of the marking scheme cannot be guaranteed)");
			// but carry on.....
		}
		

		try {
			m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT,  Boolean.TRUE);
			m.marshal(markingScheme, f);
		} catch (Exception e) {
			Utils.MessagePanel.displayError("Can't marshall "+schemePathAndFilename+e+"<br> File not saved");
			try {
				f.close();
			} catch (IOException e1) { }
			return;
		}			

		// The file has already been written at this point, so this only reports that the saved
		// content is not fully valid.
		if (vListener.errorsOccured)
		{
			Utils.MessagePanel.displayError("Saved marking scheme '"+schemePathAndFilename+"' is not fully valid"+
						      "<br>Please correct or complete before use. "+
						      "<br>Refer to Assessments tab message area for details.");
			try {
				f.close();
			} catch (IOException e) { }
			return;
		}		
		
		// close the files...
		try{
			f.close();
		} catch (Exception e) {
			Utils.MessagePanel.displaySystemError("Can't close output file: "+schemePathAndFilename);
			return;
		}
		Utils.MessagePanel.displayMessage("File written as: "+schemePathAndFilename);
	}	
	
	
	/**
	 * marshalBackupmarkingScheme
	 * 
	 * Marshalls the marking scheme to a backup file, should not interrupt the run,
	 * and works silently in the background.
	 *
	 */
	public void marshalBackupMarkingScheme()
	{		
		// Automatic backups are on unless the property is set to false.
		if (!Utils.getProperty("_AUTO_WRITE_REGULAR_BACKUP",true)) return;
		if (schemePathAndFilename == null) return;	
		// Even a background backup runs cleanOptions(), which strips grades, removes empty results
		// and can post warnings to the message panel.
		cleanOptions();
			
		// create the file objects....
		JAXBContext jc = null;
		Marshaller m = null;
		FileOutputStream f;		

		try {
			// The backup name is the scheme path plus a timestamp taken once when the frame was
			// built, so every backup in one session overwrites the same file. Nothing is ever
			// written to the scheme file itself.
			f = new FileOutputStream(schemePathAndFilename+"-autosave-started "+BackupFileExtension);
		} catch (Exception e) {		
			return;			
		}			

		
		// Create JaxbContext.....
		try {
			// Every failure in the backup closes the stream and returns without any message.
			jc = JAXBContext.newInstance(xmlSchemaName);
		} catch (Exception e) {			
			try {
				f.close();
			} catch (IOException e1) {}
			
			return; // fail silently
		}

		// create the marshaller....
		try {
			m = jc.createMarshaller();
		} catch (Exception e) {	
			try {
				f.close();			
			} catch (IOException e1) { }
			return; // fail silently
		}	

		// register the Xml validation listener...
		XmlValidationListener vListener = new XmlValidationListener();
		try {
			m.setEventHandler(vListener);
		} catch (JAXBException je) {
			try {
				f.close();
			} catch (IOException e) { }
			return; // fail silently
		}
		
		// No schema is installed for the backup, so it is written without validation.
		try {
			m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT,  Boolean.TRUE);
			m.marshal(markingScheme, f);			
		} catch (Exception e) {
			try {
				f.close();
			} catch (IOException e1) { }
			return;
		}			
		
		// close the files...
		try{
			f.close();
		} catch (Exception e) {
			return;
		}
		
		// try and clean up after ourselves.....
		System.gc();
	}
	
	/**
	 * cleanOptions
	 * 
	 * 1. Removes the grades from graded tasks, and just leaves the maximum
	 * 	   mark: otherwise we can have a combination of grades and numeric
	 * 	   data: in summary report this can cause problems - might as well simplify.
	 * 2. Deletes suprefluous result mark/grade sets:- if grade and mark are both blank.
	 * 3. Check percentages and maximum ranges 
	 * 		 
	 * @return 			- false if an assessment has no tasks or a task has neither grades nor a maximum mark
	 */
	public boolean  cleanOptions()
	{
		boolean result=true;		
		StringBuffer errors = new StringBuffer();
		StringBuffer warnings = new StringBuffer();
		for (AssignmentType a : markingScheme.getAssessment())
		{
			// A zero percentage is only a warning and does not change the return value.
			if (a.getPercentage().compareTo(BigDecimal.ZERO)==0)
				warnings.append("Assessment: '"+a.getName()+"' contributes zero percent to the module!<br>");
			
			if (a.getTasks().getTaskItem().isEmpty())
			{
				errors.append("Assessment: '"+a.getName()+"' does not have any tasks.<br>");
				result=false;
			}
			for (TaskType t : a.getTasks().getTaskItem())
			{
				if (t.getPercentage().compareTo(BigDecimal.ZERO)==0)
					warnings.append("Assessment: '"+a.getName()+"', Task: '"+t.getName()+"' contributes zero percent to the module!<br>");
				
				if (t.getMarks().getMaximumMark() != null)
				{
					// A task with a maximum mark loses all its grades, so a task is either
					// mark-based or grade-based, never both.
					t.getMarks().getGradeItem().clear();
					if (t.getMarks().getMaximumMark().compareTo(BigDecimal.ZERO)==0)
						warnings.append("Assessment: '"+a.getName()+"', Task: '"+t.getName()+"' Maximum mark for is zero!<br>");
				}
				else if (t.getMarks().getGradeItem().isEmpty())
				{
					errors.append("Assessment: '"+a.getName()+", '"+t.getName()+"' does not have grades (or maximum mark). <br>");
					result=false;
				}
											
				// Empty results are collected first and removed afterwards, because removing them
				// from the list during the for-each loop would throw.
				Vector<ResultType> resultsToRemove = new Vector<ResultType>();
				for (ResultType rt : t.getResults())
					if (rt.getMarks().getGrade() == null && rt.getMarks().getMark() == null )
						resultsToRemove.add(rt);
				t.getResults().removeAll(resultsToRemove);
			}			
		}
		
		// The panel is cleared only when there is something to report, so earlier messages
		// otherwise stay.
		if (warnings.length()>0 | errors.length() > 0)
			Utils.MessagePanel.clearErrors();
		
		if (warnings.length()>0)		
			Utils.MessagePanel.displayWarning(warnings.toString());
		if (errors.length()>0)					
			Utils.MessagePanel.displayError(errors.toString());	

		return result;		
	}
	
	/**
	 * getSummary
	 * 
	 * Creates string summary of marking scheme or problems with it ...
	 * 
	 * @return String report with assessment contributions etc.
	 */
	public String getSummary()
	{
		StringBuffer moduleResult = new StringBuffer();
		StringBuffer assignmentsResult = new StringBuffer();
		// At most two decimals are shown, e.g. 33.333 is shown as "33.33".
		DecimalFormat df = new DecimalFormat("###.##");
		
		if (markingScheme.getAssessment()==null) return "No Assessments";
		
		double totalModuleContribs = 0;
		double totalAssignments = 0;
		moduleResult.append("Assessment contributions to module: ");
		for (AssignmentType a : markingScheme.getAssessment())
		{
			totalModuleContribs+=a.getPercentage().doubleValue();		
			moduleResult.append(a.getPercentage().doubleValue()+" + ");
			assignmentsResult.append("'"+a.getName()+"': ");
			
			if (a.getTasks().getTaskItem().isEmpty())			
				assignmentsResult.append("Assesment has no tasks.\n");
			
			double totalTasks=0;
			for (TaskType t : a.getTasks().getTaskItem())
			{
				totalTasks+=t.getPercentage().doubleValue();	
				assignmentsResult.append(t.getPercentage().doubleValue()+" + ");
			}
			// This removes the " +" after the last task, e.g. "50.0 + 50.0 + " becomes "50.0 +
			// 50.0 " before " = 100%" is appended.
			assignmentsResult.delete(assignmentsResult.length()-3, assignmentsResult.length()-1);	
			assignmentsResult.append(" = "+df.format(totalTasks)+"%");
			// Task totals are weighted by the assessment share, e.g. tasks summing to 100 in an
			// assessment worth 40% add 40.
			totalAssignments+=(totalTasks*a.getPercentage().doubleValue())/100.0;	
			assignmentsResult.append("<br>");
		}
		// This drops the final "+" of the trailing " + " before the module total is appended.
		moduleResult.delete(moduleResult.length()-2, moduleResult.length()-1);
		moduleResult.append(" = "+df.format(totalModuleContribs)+"%");
		
		return "<b>"+moduleResult.toString()+"</b>"+
				" (total allocatable marks ignoring task/assignment choices: "+df.format(totalAssignments)+"%)"+
				"<br>"+assignmentsResult.toString();
	}	

	/**
	 * updateView
	 * 
	 * Updates the visible tabs to the current marking scheme data.
	 */
	public void updateView()
	{			
		// Only the visible tab is refreshed, and the others are redrawn when they are selected.
		if (gradecenter.isVisible())			
			gradecenter.updateView();		

		if (configs.isVisible())	
			configs.updateView(markingScheme.getConfigurations());		
		
		if (overview.isVisible())
		{
			overview.UpdateStudentInfoArea();
			overview.updateView(markingScheme.getOverview());		
		}
		
		if (assignments.isVisible())	
			assignments.updateView(markingScheme.getAssessment());	
		
		if (results.isVisible())					
			 results.updateView(markingScheme);					
		
		if (feedback.isVisible())					
			feedback.updateView(markingScheme);		
		
		validate();
	}
	
	/**
	 * updateAllViews
	 * 
	 * Updates all tabs to the current marking scheme data, except the BlackBoard
	 * and help tabs.
	 */
	public void updateAllViews()
	{
		// The BlackBoard and help tabs are not refreshed here.
		results.updateView(markingScheme);
		feedback.updateView(markingScheme);
		assignments.updateView(markingScheme.getAssessment());
		overview.updateView(markingScheme.getOverview());
		configs.updateView(markingScheme.getConfigurations());	
		// Any pending full refresh is treated as done once all tabs have been redrawn.
		refreshAll = false;
	}
	
	/**
	 * getCurrentSelectedAssessmentIndex
	 * 
	 * Gets the index of the currently selected assessment.
	 * 
	 * @return 			- index of currently selected assessment.
	 */
	public int getCurrentSelectedAssessmentIndex()
	{
		return currentSelectedAssessmentIndex;
	}
	
	/**
	 * getCurrentSelectedTaskIndex
	 * 
	 * Gets the index of the currently selected task.
	 * 
	 * @return 			- index of currently selected task.
	 */
	public int getCurrentSelectedTaskIndex()
	{
		return currentSelectedTaskIndex;
	}
	
	/**
	 * getCurrentSelectedGradeIndex
	 * 
	 * Gets the index of the currently selected grade.
	 * 
	 * @return 			- index of currently selected grade.
	 */
	public int getCurrentSelectedGradeIndex()
	{
		return currentSelectedGradeIndex;
	}
	
	/**
	 * getCurrentSelectedStudentIndex
	 * 
	 * Gets the index of the currently selected student.
	 * 
	 * @return 			- index of currently selected student.
	 */	
	public int getCurrentSelectedStudentIndex() 
	{
		return currentSelectedStudentIndex;
	}

	/**
	 * setCurrentSelectedAssessmentIndex
	 * 
	 * Sets the index of the currently selected assessment and resets the currently selected grade and task
	 * when the assessment changes.
	 * 
	 * @param 			- index of selected assessment
	 */	
	public void setCurrentSelectedAssessmentIndex(int index)
	{
		// A new assessment resets task and grade to 0, the first entry, not to -1.
		if (index != currentSelectedAssessmentIndex)
		{
			currentSelectedTaskIndex=0;
			currentSelectedGradeIndex=0;
		}
		currentSelectedAssessmentIndex=index;
	}

	/**
	 * setCurrentSelectedTaskIndex
	 * 
	 * Sets the currently selected task and resets the selected grade when the task changes.
	 * 
	 * @param 			- index of selected task
	 */	
	public void setCurrentSelectedTaskIndex(int index)
	{
		// A new task resets the grade to 0, the first entry.
		if (index != currentSelectedTaskIndex)
		{
			currentSelectedGradeIndex=0;
		}
		currentSelectedTaskIndex=index;
	}
	
	/**
	 * setCurrentSelectedGradeIndex
	 * 
	 * Sets the currently selected grade
	 * 
	 * @param 			- index of currently selected grade.
	 */	
	public void setCurrentSelectedGradeIndex(int index)
	{
		currentSelectedGradeIndex=index;
	}
	
	/**
	 * setCurrentSelectedStudentIndex
	 * 
	 * Sets the currently selected student.
	 * 
	 * If no students are present the student index is set to -1
	 * 
	 * @param 			- index of currently selected student.
	 */		
	public void setCurrentSelectedStudentIndex(int index) 
	{
		// With an empty cohort, any index passed in is ignored and -1 is stored.
		if (getMarkingScheme().getCohort().getStudents().isEmpty()) 
			currentSelectedStudentIndex = -1;
		else 
			currentSelectedStudentIndex = index;	
	}


	/**
	 * stateChanged
	 * 
	 * Called when the user moves from tab to tab.
	 * 
	 * @param evt 		- the change event
	 */	
	public void stateChanged(ChangeEvent evt) 
	{						
		// just update the active panel's on leaving the tab
		activeTab.updateModel();
		
		if (configs.isVisible()) 				
			activeTab = configs;
	
		// The assessments view is rebuilt from the model only when arriving from the results tab.
		if (assignments.isVisible()) 
		{			
			if (activeTab == results) 					
					assignments.updateView(markingScheme.getAssessment());	
			
			activeTab = assignments;
		}
		
		if (overview.isVisible())				
			activeTab = overview;
		
		if (results.isVisible()) 									
			activeTab = results;
	
		if (feedback.isVisible()) 							
			activeTab = feedback;
		
		// The BlackBoard tab is not matched here, so selecting it leaves activeTab on the tab that
		// was shown before.
		if (help.isVisible()) 				
			activeTab = help;
					
		Utils.MessagePanel.clearErrors(); 
		Utils.MessagePanel.displayMessage(getSummary());
		updateView();
		
		// A backup is written on every tab change.
		marshalBackupMarkingScheme();		
	}	
	
	public void windowActivated(WindowEvent event) {}
	public void windowClosed(WindowEvent event) {}

	public void windowClosing(WindowEvent event) 
	{	
		// Properties and the backup are saved before the user is asked, so they are written even
		// if the quit is cancelled.
		Utils.saveProperties();
		marshalBackupMarkingScheme(); // backup the data anyway
		if (Utils.confirmDialog("Quit","Exit the Marking scheme and Feedback Assistant?", this))
		{	
			System.exit(0);
		}
	}	
	
	public void windowDeactivated(WindowEvent event) {}
	public void windowDeiconified(WindowEvent event) {}
	public void windowIconified(WindowEvent event) {}
	public void windowOpened(WindowEvent event) {}
	
	public void componentHidden(ComponentEvent event) {}
	public void componentMoved(ComponentEvent event) {}
	/**
	 * Re-laying out on every resize keeps the split pane filling the content area.
	 */
	public void componentResized(ComponentEvent event) {validate();}
	public void componentShown(ComponentEvent event) {}
}
