package lorlaRex.feedback;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import lorlaRex.utils.Utils;

import uk.ac.vellemex.users.nns.marking.StudentType;

/**
 * Sends mail through the one SMTP host given at construction, with no authentication. Each send
 * builds its own session from that host and the debug flag, so changing either affects only later
 * sends. Send methods return false on a MessagingException; a null text or list throws instead.
 */
public class Mailer {
  private String host = null;
  /**
   * When true, each new session prints its protocol trace.
   */
  boolean debug=false;


  public static void main(String args[])
  {
    if (args.length != 3 )
    {			
        System.out.println("usage: java msgsendsample <to> <from> <smtp>");
        System.exit(0);
    }
         
  		String to=args[0];
  		String from=args[1];
  		String host=args[2];
  		
  		Mailer m=new Mailer(host);
  		
  		m.setDebug(true);
  		
  		m.sendMessage(to, from, "Testing Java mail API", "This is a default message body.");
  }
  
  /** set debug - default = false;
   * set to 'true' for debug messages from 'mailer'.
   * 
   * @param value   
   */
  public void setDebug(boolean value) {
	debug=value;
  }
  
  public Mailer (String host) {
	  this.host = host;
  }
  
  /*
   * sends a message;
   */
  public boolean sendMessage(String to, String from, String title,
			String msgText) 
  {
	  System.out.println("SEND MESSAGE  To:"+to+" From: "+from);

	    Properties props = new Properties();
	    props.put("mail.smtp.host", this.host);
	    if (debug) {props.put("mail.debug", host);}
	    
	    // A fresh session rather than the shared default one, so each Mailer's host is honoured
	    // even when several exist. The null authenticator means the server must accept mail
	    // without a login.
	    Session session = Session.getInstance(props, null);
	    
	    session.setDebug(debug);

	    try {
	      // create a message
	      MimeMessage msg = new MimeMessage(session);
	      msg.setFrom(new InternetAddress(from));
	      InternetAddress[] address = {new InternetAddress(to)};
	      msg.setRecipients(Message.RecipientType.TO, address);
	      msg.setSubject(title);
	      msg.setSentDate(new Date());

	      // If the desired charset is known, you can use
	      // setText(text, charset)
	      if (msgText.startsWith("<html>"))
	      	{
	    	  	System.out.println("SENDING HTML message");
	    	  	msg.setHeader("X-Mailer", "sendhtml");
	    	  	msg.setContent(msgText, "text/html");
	      	}
	      else
	      	{
	      		// No charset is given here, unlike the multipart methods, which use UTF-8.
	      		msg.setText(msgText);
	      	}

	      Transport.send(msg);
	      return true;
	    }
	    catch (MessagingException mex) {
	      Utils.MessagePanel.displayError("Problem sending message to:"+to+" from: "+from+"<br>"+mex.getLocalizedMessage()+"<hr>");
	      Exception ex = mex;
	      // Walks the chain of nested exceptions, reporting the address lists of every
	      // SendFailedException in it. It stops at the first link that is null or not a
	      // MessagingException.
	      do {
		if (ex instanceof SendFailedException) {
		  SendFailedException sfex = (SendFailedException)ex;
		  Address[] invalid = sfex.getInvalidAddresses();
		  if (invalid != null) {
		    StringBuffer sb = new StringBuffer();
		    if (invalid != null) {
		      for (int i = 0; i < invalid.length; i++){
			sb.append(" " + invalid[i].toString());
		      }
		      Utils.MessagePanel.displayWarning("Invalid Addresses: "+sb);
		    }
		  }
		  Address[] validUnsent = sfex.getValidUnsentAddresses();
		  if (validUnsent != null) {
		    StringBuffer sb = new StringBuffer();
		    if (validUnsent != null) {
		      for (int i = 0; i < validUnsent.length; i++){
				sb.append(" " + validUnsent[i].toString());
		      }
		      Utils.MessagePanel.displayWarning("ValidUnsent Addresses: "+sb);

		    }
		  }
		  Address[] validSent = sfex.getValidSentAddresses();
		  if (validSent != null) {
		    StringBuffer sb = new StringBuffer();
		    if (validSent != null) {
		      for (int i = 0; i < validSent.length; i++){
					sb.append(" " + validSent[i].toString());
		      }
		      Utils.MessagePanel.displayWarning("ValidSent Addresses: "+sb);
		    }
		  }
		}
		if (ex instanceof MessagingException) {
		  ex = ((MessagingException)ex).getNextException();
		}
		else {
			ex = null;
		}
	      } while (ex != null);
	    }
		return false;
  }
  /**
   * send a message with several "parts"
   * 
   * each part is separately indexed as being of the mime types 
   * "text/plain" and "text/html" (depending on whether the part starts with "<html>") 
   * and is then separately added to the message output.
   * 
   * @param to
   * @param from
   * @param title
   * @param msgsText
   * @param attachmentFilename
   * @return true if sent OK
   */
  public boolean sendMultipartMessage(String to, String from, String title,
			ArrayList<String> msgsText, String attachmentFilename) 
  {

	    Properties props = new Properties();
	    props.put("mail.smtp.host", this.host);
	    if (debug) {props.put("mail.debug", host);}
	    
	    Session session = Session.getInstance(props, null);
	    
	    session.setDebug(debug);

	    try {
	      // create a message
	      MimeMessage msg = new MimeMessage(session);
	      msg.setFrom(new InternetAddress(from));
	      InternetAddress[] address = {new InternetAddress(to)};
	      msg.setRecipients(Message.RecipientType.TO, address);
	      msg.setSubject(title);
	      msg.setSentDate(new Date());

	      // If the desired charset is known, you can use
	      // setText(text, charset)
	      
	      Multipart results_multipart = new MimeMultipart("alternative");
	 
	      // Every entry becomes an alternative rendering of the same content. Mail clients
	      // generally prefer the later parts they can display, so give the plain text first and
	      // the HTML last.
	      for (String msgText : msgsText){

	    	  MimeBodyPart mbp = new MimeBodyPart();
	    	  
		      if (msgText.startsWith("<html>"))
		      	{
		    	  	System.out.println("SENDING HTML message");
		    	  	mbp.setHeader("X-Mailer", "sendhtml");
		    	  	mbp.setContent(msgText, "text/html");
		      	}
		      else
		      	{
		      		mbp.setText(msgText,"UTF-8");
		      	}
		      
		      results_multipart.addBodyPart(mbp);
		      
	      }	      
	      
	      // Without an attachment the alternative multipart is the whole body. With one, it is
	      // wrapped in a single body part inside a "mixed" multipart. Otherwise the file would be
	      // taken as one more rendering of the text instead of a separate attachment.
	      if (attachmentFilename != null)
	      {
	    	MimeBodyPart atttachment_mbp = new MimeBodyPart();
	 
	      	// The file is not opened here; it is read when the message is written out during send.
	      	// A missing or unreadable file therefore surfaces as a failed send.
	      	DataSource source = new FileDataSource(attachmentFilename);
	  
	      	atttachment_mbp.setDataHandler(new DataHandler(source));
	      	// Only the last path component is used, so the recipient sees "report.pdf" rather than
	      	// the full local path.
	      	atttachment_mbp.setFileName(source.getName());
	      	
	      	System.out.println("Included attachment: "+attachmentFilename);
	    	
  	      	MimeBodyPart results_mbp = new MimeBodyPart();
  	        results_mbp.setContent(results_multipart);

  	        Multipart all_multipart = new MimeMultipart("mixed");
  	        all_multipart.addBodyPart(results_mbp);
  	        all_multipart.addBodyPart(atttachment_mbp);
  	      
  	      	msg.setContent(all_multipart);		
  	      }
	      else
	      	{
	    		  msg.setContent(results_multipart);	// set the whole message as the multipart output
	      	}
	      
	      Transport.send(msg);
	      return true;
	    }
	    catch (MessagingException mex) {
	      System.out.println("EXCEPTION SENDING MESSAGE  To:"+to+" From: "+from);
	      Utils.MessagePanel.displayError("Problem sending message to:"+to+" from: "+from+"<br>"+mex.getLocalizedMessage()+"<hr>");
	      Exception ex = mex;
	      do {
		if (ex instanceof SendFailedException) {
		  SendFailedException sfex = (SendFailedException)ex;
		  Address[] invalid = sfex.getInvalidAddresses();
		  if (invalid != null) {
		    StringBuffer sb = new StringBuffer();
		    if (invalid != null) {
		      for (int i = 0; i < invalid.length; i++){
					sb.append(" " + invalid[i].toString());
		      }
		      Utils.MessagePanel.displayWarning("Invalid Addresses: "+sb);
		    }
		  }
		  Address[] validUnsent = sfex.getValidUnsentAddresses();
		  if (validUnsent != null) {
		    StringBuffer sb = new StringBuffer();
		    if (validUnsent != null) {
		      for (int i = 0; i < validUnsent.length; i++){
					sb.append(" " + validUnsent[i].toString());
		      }
		      Utils.MessagePanel.displayWarning("ValidUnsent Addresses: "+sb);

		    }
		  }
		  Address[] validSent = sfex.getValidSentAddresses();
		  if (validSent != null) {
		    StringBuffer sb = new StringBuffer();
		    if (validSent != null) {
		      for (int i = 0; i < validSent.length; i++){
					sb.append(" " + validSent[i].toString());
		      }
		      Utils.MessagePanel.displayWarning("ValidSent Addresses: "+sb);
		    }
		  }
		}
		if (ex instanceof MessagingException) {
		  ex = ((MessagingException)ex).getNextException();
		}
		else {
			ex = null;
		}
	      } while (ex != null);
	    }
		return false;
  }
  /**
   * send a message with several "parts"
   * 
   * each part is separately indexed as being of the mime types 
   * "text/plain" and "text/html" (depending on whether the part starts with "<html>") 
   * and is then separately added to the message output.
   * 
   * passes no messages anywhere if successful or not. Just returns true or false.
   * 
   * @param to
   * @param from
   * @param title
   * @param msgsText
   * @return true if sent OK
   */
  public boolean sendMultipartMessageNOERRORS(String to, String from, String title,
			ArrayList<String> msgsText)  {
    Properties props = new Properties();
    props.put("mail.smtp.host", this.host);
    if (debug) {
		props.put("mail.debug", host);
	}
    
    Session session = Session.getInstance(props, null);
    
    session.setDebug(debug);

    try {
      // create a message
      MimeMessage msg = new MimeMessage(session);
      msg.setFrom(new InternetAddress(from));
      InternetAddress[] address = {new InternetAddress(to)};
      msg.setRecipients(Message.RecipientType.TO, address);
      msg.setSubject(title);
      msg.setSentDate(new Date());

      // If the desired charset is known, you can use
      // setText(text, charset)
      
      Multipart mp = new MimeMultipart("alternative");
      
      for (String msgText : msgsText){

    	  MimeBodyPart mbp = new MimeBodyPart();
    	  
	      if (msgText.startsWith("<html>"))
	      	{
	    	  	mbp.setHeader("X-Mailer", "sendhtml");
	    	  	mbp.setContent(msgText, "text/html");
	      	}
	      else
	      	{
	      		mbp.setText(msgText,"UTF-8");
	      	}
	      
	      mp.addBodyPart(mbp);
	      
      }
      
      msg.setContent(mp);		// set the whole message as the multipart output

      Transport.send(msg);
      return true;
    }
    catch (MessagingException mex) { return false; }
  }
  
  /**
   * send a message with several "parts"
   * 
   * each part is separately indexed as being of the mime types 
   * "text/plain" and "text/html" (depending on whether the part starts with "<html>") 
   * and is then separately added to the message output.
   * 
   * @param to
   * @param from
   * @param title
   * @param msgsText
   * @return true if sent OK
   */
  public boolean sendMultipartMessageOLD(String to, String from, String title,
			ArrayList<String> msgsText) {
	  System.out.println("SEND MESSAGE  To:"+to+" From: "+from);

	    Properties props = new Properties();
	    props.put("mail.smtp.host", this.host);
	    
	    if (debug) {props.put("mail.debug", host);}
	    
	    Session session = Session.getInstance(props, null);
	    session.setDebug(debug);

	    try {
	      // create a message
	      MimeMessage msg = new MimeMessage(session);
	      msg.setFrom(new InternetAddress(from));
	      InternetAddress[] address = {new InternetAddress(to)};
	      msg.setRecipients(Message.RecipientType.TO, address);
	      msg.setSubject(title);
	      msg.setSentDate(new Date());

	      // If the desired charset is known, you can use
	      // setText(text, charset)
	      
	      Multipart mp = new MimeMultipart();
	      
	      for (String msgText : msgsText){
	    	  MimeBodyPart mbp = new MimeBodyPart();
		      if (msgText.startsWith("<html>"))
		      	{
		    	  	System.out.println("SENDING HTML message");
		    	  	mbp.setHeader("X-Mailer", "sendhtml");
		    	  	mbp.setContent(msgText, "text/html");
		      	}
		      else
		      	{
		      		mbp.setText(msgText,"UTF-8");
		      	}
		      
		      mp.addBodyPart(mbp);
		      
	      }
	      
	      msg.setContent(mp);		// set the whole message as the multipart output

	      Transport.send(msg);
	      return true;
	    }
	    catch (MessagingException mex) {
	      System.out.println("EXCEPTION SENDING MESSAGE  To:"+to+" From: "+from);
	      Utils.MessagePanel.displayError("Problem sending message to:"+to+" from: "+from+"<br>"+mex.getLocalizedMessage()+"<hr>");
	      Exception ex = mex;
	      do {
		if (ex instanceof SendFailedException) {
		  SendFailedException sfex = (SendFailedException)ex;
		  Address[] invalid = sfex.getInvalidAddresses();
		  if (invalid != null) {
		    StringBuffer sb = new StringBuffer();
		    if (invalid != null) {
		      for (int i = 0; i < invalid.length; i++){
					sb.append(" " + invalid[i].toString());
		      }
		      Utils.MessagePanel.displayWarning("Invalid Addresses: "+sb);
		    }
		  }
		  Address[] validUnsent = sfex.getValidUnsentAddresses();
		  if (validUnsent != null) {
		    StringBuffer sb = new StringBuffer();
		    if (validUnsent != null) {
		      for (int i = 0; i < validUnsent.length; i++){
					sb.append(" " + validUnsent[i].toString());
		      }
		      Utils.MessagePanel.displayWarning("ValidUnsent Addresses: "+sb);

		    }
		  }
		  Address[] validSent = sfex.getValidSentAddresses();
		  if (validSent != null) {
		    StringBuffer sb = new StringBuffer();
		    if (validSent != null) {
		      for (int i = 0; i < validSent.length; i++){
					sb.append(" " + validSent[i].toString());
		      }
		      Utils.MessagePanel.displayWarning("ValidSent Addresses: "+sb);
		    }
		  }
		}
		if (ex instanceof MessagingException) {
		  ex = ((MessagingException)ex).getNextException();
		}
		else {
			ex = null;
		}
	      } while (ex != null);
	    }
		return false;
  }
  
  /**
   * returns a string which is the full filename for an attachment to be included with emails to this student.
   * 
   * attachment must be a filename: <studentID* .pdf> in the specified directory.
   * 
   * @param student the student the attachment is for
   * @param filePath path to the student directory to search
   * 
   * @return null iff no attachment, else attachment file name
   */
  public String findStudentPdfFile(StudentType student, String filePath)
  {
	  System.out.println("Mailer: look for attachment for "+student.getName());
	  
	  String filename=student.getId()+"  "+student.getName()+" ("+student.getEmail()+")"+".pdf";
	    
	    // 1 get the filenames 
	        
	    File folder = new File(filePath);
	      
	    // 2 find the filenames that start with this student's ID (number).
	    File[] listOfFiles = folder.listFiles();
	    // listFiles gives null when the path is not a directory or cannot be read; that is treated
	    // as "no attachment".
	    if (listOfFiles == null)
	    {
	      return null;
	    }
	          
	    // The first match in listing order wins, and that order is not sorted, so keep only one
	    // PDF per student in the folder.
	    for (int i = 0; i < listOfFiles.length; i++) 
	    {          
	      // A name that does not start with the ID yields "". The endsWith test then fails before
	      // charAt is reached, so charAt(0) never sees an empty string. The ".pdf" test ignores
	      // case.
	      String rest = listOfFiles[i].getName().startsWith(student.getId()) ? listOfFiles[i].getName().substring(student.getId().length()) : "";
	      // The character after the ID must not be a letter or digit, so the ID is not the prefix
	      // of a longer one. For ID "123", "123 Smith.pdf" and "123.pdf" match, while "1234
	      // Jones.pdf" (rest "4 Jones.pdf") and "123a.pdf" do not.
	      if (rest.toLowerCase().endsWith(".pdf") && !Character.isLetterOrDigit(rest.charAt(0)))
	      {
	    	// filename matches student: the student.getId() value is the student ID number, not the start of a longer one.
	    	  System.out.println("Mailer: found attachment file for "+student.getName()+" at "+listOfFiles[i].getPath());
	    	  return listOfFiles[i].getPath();
	      }
	    } 
	  return null;
  }
}
