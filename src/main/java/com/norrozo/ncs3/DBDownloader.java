/*
 * Builds an XML request that names a stored procedure or function and its typed arguments, posts
 * it with a Downloader, and turns the XML reply into a DBResult of string rows that goes to a
 * DBCallback. The constructor checks the arguments first; on a count mismatch the callback gets a
 * DBResult carrying argumentCountError before the constructor returns, and nothing is sent. When
 * the download ends, onDownloadDone closes the optional progress dialog and SAX-parses Response,
 * Row and Cell elements into the result. Callers pass the result to handleErrors, which maps the
 * error text to a dialog and returns whether the rows can be used.
 */
package com.norrozo.ncs3;

import android.app.ProgressDialog;
import android.content.Context;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class DBDownloader extends Object implements Downloader.Callback 
{
	boolean showProgress;
	DBCallback dbcallback;
	String tag;
	ProgressDialog prog;
	String requestXML = "";
	String responseXML = "";
	
	interface DBCallback
	{
		public void onDBResponse(DBResult r);
	}
	
	static final String serverError = "Could not connect to server.";
	static final String argumentCountError = "DBDownloader: there must be as many types as values.";
	/**
	 * Same as the full constructor with the progress dialog shown.
	 */
	DBDownloader(String procname, String[] values, String[] types, String nohtml, boolean isFunc, DBCallback cb, String tag, Context ma)
	{
		this(procname, values, types, nohtml, isFunc, cb, tag, ma, true);
	}
	DBDownloader(String procname, String[] values, String[] types, String nohtml, boolean isFunc, DBCallback cb, String tag, Context ma, boolean sp)
	{
		showProgress = sp;
		// The callback is attached only after validation, so a rejected request never starts a
		// download.
		final Downloader dler = new Downloader("http://nationalcybersecurity.net/api/index.php", null);
		// Null arrays count as zero arguments, giving a Request with no Arg elements.
		if (values == null) values = new String[0];
		if (types == null) types = new String[0];
		if (values.length != types.length)
		{
			DBResult r = new DBResult();
			r.error = argumentCountError;
			cb.onDBResponse(r);
		}
		else
		{
			this.tag = tag;
			dler.callback = this;
			dbcallback = cb;
			dler.postData = createXML(procname, values, types, nohtml, isFunc);
			dler.execute();
			if (showProgress)
			{
				// Dismissing the dialog, by the user or by onDownloadDone, also cancels the task;
				// a task cancelled before it finishes skips onPostExecute, so dbcallback is then
				// never called.
				prog = new ProgressDialog(ma) {
					
					@Override
					public void dismiss() 
					{
						super.dismiss();
						dler.cancel(true);
					}
				};
				prog.setTitle("Please wait");
				prog.show();
			}
		}
	}
	
	// Does nothing: no request is sent and no fields are set.
	public DBDownloader(String procname, String[] values, String[] types, boolean flag, Object extra, int number, MainActivity activity, boolean otherFlag)
	{
	}
	
	/**
	 * Only values pass through xmlEncode; procname, nohtml and types are inserted as given.
	 * Example: procname "p", nohtml "1", isFunc false, values {"a<b"}, types {"s"} gives <Request
	 * procname="p" nohtml="1"><Arg type="s">a&#60;b</Arg></Request>.
	 */
	private String createXML(String procname, String[] values, String[] types, String nohtml, boolean isFunc)
	{
		StringBuilder sb = new StringBuilder(String.format(
				"<Request %s=\"%s\" nohtml=\"%s\">", isFunc ? "funcname" : "procname", procname, nohtml));
		for (int i=0; i<values.length; i++)
		{
			sb.append(String.format("<Arg type=\"%s\">%s</Arg>", types[i], xmlEncode(values[i])));
		}
		sb.append("</Request>");
		requestXML = sb.toString();
		
		return requestXML;
	}
    
    /**
     * Replaces each char below 32, above 126, or equal to <, & or > with a decimal reference, so
     * "é" becomes "&#233;". If nothing was replaced, the same string instance is returned, and
     * null stays null, which String.format then prints as "null".
     */
    String xmlEncode(String originalUnprotectedString) 
    {
        if (originalUnprotectedString == null)
        {
            return null;
        }
        boolean anyCharactersProtected = false;
 
        StringBuffer stringBuffer = new StringBuffer();
        for (int i=0; i< originalUnprotectedString.length(); i++) 
        {
            char ch = originalUnprotectedString.charAt(i);
            //The following 3 assignments should be in the for loop since they are ch-specific
            boolean controlCharacter = ch < 32 ;
            boolean unicodeButNotAscii = ch > 126;
            boolean characterWithSpecialMeaningInXML = ch == '<' || ch == '&' || ch == '>';
 
            if ( characterWithSpecialMeaningInXML || unicodeButNotAscii || controlCharacter) 
            {
                stringBuffer.append("&#"+(int)ch+";");
                anyCharactersProtected=true;
            } 
            else 
            {
                stringBuffer.append(ch);
            }
        }
 
        if (!anyCharactersProtected) 
        {
            return originalUnprotectedString;
        }
 
        return stringBuffer.toString();
    }
        
	@Override
	public void onDownloadDone(byte[] res) {
		if (prog != null) prog.dismiss();
		if (dbcallback != null)
		{
			// A null body means Downloader hit an exception.
			if (res == null)
			{
				DBResult r = new DBResult();
				r.error = serverError;
				dbcallback.onDBResponse(r);
			}
			else
			{
				try {
					final DBResult r = new DBResult();
					// ISO-8859-1 maps each byte to exactly one char, so the URL decoding that
					// follows works on the raw bytes.
					responseXML = new String(res, "ISO-8859-1");
					responseXML = URLDecoder.decode(responseXML, "ISO-8859-1");
					StringBuilder sb = new StringBuilder();
					for (int i=0; i<responseXML.length(); i++)
					{
						char c = responseXML.charAt(i);
						if (c > 127)
						{
							sb.append(c+" "+((int)c)+"\n");
						}
					}
					SAXParserFactory spf = SAXParserFactory.newInstance();
					spf.setNamespaceAware(true);
					SAXParser sp = spf.newSAXParser();
					// The handler writes into the final r; Cell text can arrive in several
					// characters() calls, so it is collected in currentValue until the Cell
					// closes.
					DefaultHandler handler = new DefaultHandler() {
						StringBuilder currentValue = new StringBuilder();
						boolean inCell = false;
						@Override
						public void startElement(String uri, String localName, String qName, Attributes att) throws SAXException {
							if ("Response".equalsIgnoreCase(localName))
							{
								// A missing error attribute sets r.error to null, which
								// handleErrors reads as success.
								r.error = att.getValue("error");
								try 
								{
									// If the columns attribute is missing, split throws and the
									// exception is swallowed, so colmap stays null and lookups by
									// column name fail.
									r.colnames = att.getValue("columns").split(",");
									r.colmap = new HashMap<String, Integer>();
									for (int i=0; i<r.colnames.length; i++)
									{
										r.colmap.put(r.colnames[i], i);
									}
								}
								catch (Exception e)
								{
								}
							}
							else if ("Row".equalsIgnoreCase(localName))
							{
								// A Cell before any Row calls addCell on a null lastRow, and the
								// exception lands in the catch below.
								r.addRow();
							}
							else if ("Cell".equalsIgnoreCase(localName))
							{
								inCell = true;
								currentValue.delete(0, currentValue.length());
							}
						}
						@Override 
						public void endElement(java.lang.String uri, java.lang.String localName, java.lang.String qName) throws SAXException
						{
							if ("Cell".equals(localName))
							{
								r.addCell(currentValue.toString());
								inCell = false;
								currentValue.delete(0, currentValue.length());
							}
						}
						@Override
						public void characters(char[] ch, int start, int length) throws SAXException {
							if (inCell) currentValue.append(ch, start, length);
						}
					};
					sp.parse(new ByteArrayInputStream(responseXML.getBytes()), handler);
					dbcallback.onDBResponse(r);
				} catch (Exception ex) {
					DBResult r = new DBResult();
					r.parseError = ex;
					r.error = ex.getMessage();
					dbcallback.onDBResponse(r);
				}
			}
		}
	}

	/**
	 * Rows are lists of cell strings in document order. error starts as "", so a reply without a
	 * Response element still counts as an error.
	 */
	class DBResult
	{
		ArrayList<ArrayList<String>> data = new ArrayList();
		Throwable parseError = null;
		String error = "";
		Map<String, Integer> colmap = null;
		String[] colnames = null;
		ArrayList<String> lastRow = null;
		/**
		 * Fixed when the result is created, from the enclosing downloader's showProgress.
		 */
		final boolean quiet = !showProgress;
		int rowcount() { return data.size(); }
		/**
		 * Uses only the first row's length.
		 */
		int colcount() { return data.size() > 0 ? data.get(0).size() : 0; }
		void addRow() { lastRow = new ArrayList(); data.add(lastRow); }
		void addCell(String s) { lastRow.add(s); }
		String getString(int row, String colname) { return data.get(row).get(colmap.get(colname)); }
		String getString(int row, int col) { return data.get(row).get(col); }
		String getString() { return getString(0, 0); }
		double getDouble() { return Double.parseDouble(getString()); }
		String getTag() { return tag; }
		/**
		 * Adds the other result's row lists themselves to this one.
		 */
		void append(DBResult r) { data.addAll(r.data); }
		void remove(int row) { data.remove(row); }
		void clear() { data.clear(); }
	}
	
	/**
	 * Checks run in order: a server failure shows a dialog only when the result is not quiet, then
	 * the argument-count error, then any other non-null error or parse exception. It returns true
	 * only when error is null and parseError is null.
	 */
	static boolean handleErrors(DBResult r, MainActivity a)
	{
		Util util = Util.get(a);
		boolean ret = false;
		if (r.error != null && r.error.equals(serverError))
		{
			if (!r.quiet) util.createDialog("Error", "Server did not respond. Please check that you're online.");
			ret = false;
		}
		else if (r.error != null && r.error.equals(argumentCountError))
		{
			util.createDialog("Error", "Internal error: malformed arguments (report as bug)"); 
			ret = false;
		}
		else if (r.error != null || r.parseError != null)
		{
			util.createDialog("Error", "Internal error: malformed query (report as bug)"); 
			ret = false;
		}
		else 
		{
			ret = true;
		}
		return ret;
	}
	
	static Map<Character,Character> replacechars;
	static {
		char[] badchars = {
		};				     
		char[] goodchars = {
		};				     
	     replacechars = new TreeMap();
	     for (int i=0; i<badchars.length; i++)
	    	 replacechars.put(badchars[i], goodchars[i]);
	}
}
