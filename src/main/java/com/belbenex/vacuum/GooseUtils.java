/*
 * Talks to the score server: updateUser, submitScore and getHighScoresDocument each build a fresh
 * Restlet client, attach HTTP Basic credentials, POST a form to a path under SERVER_URL and block
 * until the response arrives. Because they block, they belong off the UI thread. Submission and
 * the high-score fetch read XML replies through createReader, and getRankFromXML turns the
 * submission reply into a rank. hasInterwebs and pingTest form a separate two-step reachability
 * check that callers run before fetching. These methods report failure through a false, 0 or null
 * result plus a log line.
 */
package com.belbenex.vacuum;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.restlet.Client;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.ChallengeResponse;
import org.restlet.data.ChallengeScheme;
import org.restlet.data.Form;
import org.restlet.data.Method;
import org.restlet.data.Protocol;
import org.restlet.representation.Representation;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class GooseUtils {

  /**
   * Base address of the score service, overridable through the vacuum.server system property.
   */
  public static final String SERVER_URL = System.getProperty("vacuum.server", "https://scores.example");
  public static final Protocol PROTOCOL = Protocol.HTTPS;
  public static final int TIMEOUT_IN_MILLISECONDS = 11000;

  public static final ChallengeScheme SCORE_SCHEME = ChallengeScheme.HTTP_BASIC;
  public static final int ACCOUNT_TYPE_FREE = 1;
  public static final int ACCOUNT_TYPE_RETAIL = 2;
  public static final int ACCOUNT_TYPE_MEDIA = 3;
  public static final int ACCOUNT_TYPE_GOOGLE = 4;
  public static final int ACCOUNT_TYPE_SPECIAL = 5;
  /**
   * Sent as accttype by submitScore and as at by getHighScoresDocument, so submitted and listed
   * scores are tagged with this account type.
   */
  public static final int ACCOUNT_TYPE = ACCOUNT_TYPE_RETAIL;

	public static boolean updateUser(String pNickname, String pEmail, Context context) {
		
		ChallengeResponse SCORE_AUTH = new ChallengeResponse(SCORE_SCHEME, "UPDATE_USER_NAME","UPDATE_USER_PASSWORD");
		Client client = new Client(PROTOCOL);
		Request request = new Request(Method.POST, SERVER_URL + "/updateuser");
		TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		Form form = new Form();
		
		form.add("nickname", pNickname);
		form.add("email", pEmail);
		// The device identifier from TelephonyManager is sent as pId alongside the nickname and
		// email.
		form.add("pId", telManager.getDeviceId());
		// This literal equals ACCOUNT_TYPE_RETAIL, the current ACCOUNT_TYPE, but changing
		// ACCOUNT_TYPE does not change what is sent here.
		form.add("accttype", "2");
    
		request.setChallengeResponse(SCORE_AUTH);
		Representation formRepresentation = form.getWebRepresentation();
		request.setEntity(formRepresentation);
		// The timeout bounds only the connection phase; handle then blocks until the call
		// completes.
		client.setConnectTimeout(TIMEOUT_IN_MILLISECONDS);
		Response response = client.handle(request);
		boolean result;
		// True only for a 2xx status; any other status is logged and gives false.
		if (response.getStatus().isSuccess())
		{
			result = true;
			Log.d("updateUser", "User updated successfully");
		}
		else
		{
			result = false;
			Log.d("response status", response.getStatus().toString());
		}
		
		return result;
	}  

	/* reader that never resolves external entities */
	private static SAXReader createReader()
	{
		SAXReader reader = new SAXReader();
		// Every external DTD or entity reference is answered with an empty stream, so parsing goes
		// on without fetching anything.
		reader.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		return reader;
	}
	
	/**
	 * Parses the response as XML and takes the root element's text as the rank, e.g. a root
	 * containing "12" gives 12. A parse or stream failure leaves rank empty, and empty or
	 * non-digit text such as "-3" or " 12" gives 0.
	 */
	public static int getRankFromXML(Representation entity)
	{
		String rank = "";
		SAXReader reader = createReader();
		Document document;
		int result = 0;

		try 
		{
			document = reader.read(entity.getStream());
			Element root = document.getRootElement();
			rank = root.getText();
		} 
		catch (DocumentException e) 
		{
			Log.d("getRankFromXML", e.getMessage() + " ");
		}
		catch (IOException e) 
		{
			Log.d("getRankFromXML", e.getMessage() + " ");
		}
		/* regex to validate rank is numerical */
		if(rank.matches("\\d+")){
			// A digit string too long for an int still reaches parseInt, which throws
			// NumberFormatException.
			result = Integer.parseInt(rank);
		} else {
			Log.d("getRankFromXML", "invalid rank returned");
		}
		
		return result;
		
	}
    
  /**
   * Posts the nickname, email, score and device id, and on success returns the rank parsed from
   * the reply. A failed status or an unreadable reply returns 0, so 0 means no rank is known.
   */
  public static int submitScore(String pNickname, String pEmail, int pScore, Context context) {

  	ChallengeResponse SCORE_AUTH = new ChallengeResponse(SCORE_SCHEME, "SUBMIT_SCORE_NAME","SUBMIT_SCORE_PASSWORD");
  	Client client = new Client(PROTOCOL);
	  Request request = new Request(Method.POST, SERVER_URL + "/submitscore2");
	  request.setChallengeResponse(SCORE_AUTH);
	  int rank = 0;
	  TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	  Form form = new Form();
	  form.add("nickname", pNickname);
	  form.add("email", pEmail);
	  form.add("score", String.valueOf(pScore));
	  form.add("pId", telManager.getDeviceId());
	  form.add("accttype", Integer.toString(ACCOUNT_TYPE));
	  Representation formRepresentation = form.getWebRepresentation();
	  request.setEntity(formRepresentation);
	  client.setConnectTimeout(TIMEOUT_IN_MILLISECONDS);
	  Response response = client.handle(request);		
	  if (response.getStatus().isSuccess())
	  {
	  	rank = getRankFromXML(response.getEntity());
		  Log.d("submitScore", "score submitted successfully");
	  }
	  else
	  {
	  	Log.d("response status", response.getStatus().toString());
	  }
	  Log.d("submit rank", String.valueOf(rank));
	  
    return rank;
  }

  /**
   * Requests scores for ACCOUNT_TYPE and returns the parsed reply, or null when the status is not
   * 2xx or parsing throws.
   */
  public static Document getHighScoresDocument(int pNumToReturn) {
  	Document document = null;	
  	Request request;
  	ChallengeResponse SCORE_AUTH = new ChallengeResponse(SCORE_SCHEME, "GET_SCORES_NAME","GET_SCORES_PASSWORD");
  	Client client = new Client(PROTOCOL);
  	request = new Request(Method.POST, SERVER_URL + "/getscores");

  	request.setChallengeResponse(SCORE_AUTH);
  	Form form = new Form();
  	// The count is sent with a trailing space appended, e.g. 10 goes out as "10 ".
  	form.add("i", Integer.toString(pNumToReturn) + " ");
  	form.add("at", Integer.toString(ACCOUNT_TYPE));
  	Representation formRepresentation = form.getWebRepresentation();
  	request.setEntity(formRepresentation);
  	client.setConnectTimeout(TIMEOUT_IN_MILLISECONDS);
  	Response response = client.handle(request);
  	Log.d("getHighScoresDocument", response.getStatus().toString());
  	if (response.getStatus().isSuccess()) {
  		Representation repres = response.getEntity();	
  		SAXReader reader = createReader();
  		Log.d("getHighScoresDocument", "sax reader created");
  		try {
  			Log.d("getHighScoresDocument", "attempting to create a document from input stream");
  			document = reader.read(repres.getStream());
  			Log.d("getHighScoresDocument", document.getStringValue() + " ");
  		} catch (Exception e) {
  			// Any exception from reading or logging the document lands here, and document keeps
  			// whatever value it had.
  			Log.d("SAXReader and InputStream", e.getMessage() + " ");
  		}
  	}
  	else
  	{
  		Log.d("getHighScoresDocument", "request to get high scores failed");
  	}
  	if(document == null){
  		Log.d("getHighScoresDocument", "returning a null document");
  	}
  	Log.d("getHighScoresDocument", "method returning " + (document != null && document.hasContent()));
  	return document;
  }
  
	public static boolean hasInterwebs(Context context)
  {
  	ConnectivityManager connMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

  	// An active network must exist and be connected or connecting. Only then is the slower ping
  	// tried, so a true result needs both checks to pass.
  	if (connMan.getActiveNetworkInfo() != null && connMan.getActiveNetworkInfo().isConnectedOrConnecting())
    {
  			Log.i("GooseUtils.hasInterwebs", "has interwebs");
  			return pingTest();
    }
  	else
    {
  		Log.i("GooseUtils.hasInterwebs", "does not has interwebs");
  		return false;
    }
  }
	
  /**
   * Connects to the address in the vacuum.ping property, falling back to a default. Returns true
   * only for status 200; any other code, or an IOException, gives false.
   */
  public static boolean pingTest() {

  	try {
  		URL url = new URL(System.getProperty("vacuum.ping", "http://google.com/"));
  		HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
  		urlc.setRequestProperty("User-Agent", "Android Application: Example Game" );
  		urlc.setRequestProperty("Connection", "close");
  		urlc.setConnectTimeout(10000); 
  		urlc.connect();

 			int responseCode = urlc.getResponseCode();
 			// Disconnecting right after reading the code releases the connection before the result
 			// is returned.
 			urlc.disconnect();
 			if (responseCode == 200)
 			{
 				return true;
 			}
 			else
 			{
 				return false;
 			}

  	} catch (IOException e) {
  		e.printStackTrace();
  		Log.d("GooseUtils.pingTest", "Ping test failed with IOException");
  		return false;
  	}
  }

}
