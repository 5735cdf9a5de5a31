/*
 * Lists the documents of one type and opens the one tapped, downloading it first when it is not
 * already cached. On creation it reads a type name and a list of "[type]url" strings from
 * whichever tab group hosts it, builds numbered labels and fills the list. A tap splits the entry,
 * picks a cache folder and looks for a file named after the URL's hash code. A cached file opens
 * at once; otherwise DownloadFileAsync saves it and its onPostExecute opens it. PDFs go to an
 * external viewer found by intent, other types to an image screen started inside the same tab
 * group, and the back key is routed through that group's history.
 */
package com.cyverio.gfpropertysales;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class DocumentListActivity extends Activity implements INavigationBar {

	/**
	 * Shown as the title and used as the stem of each list label; set in onCreate from the parent
	 * group.
	 */
	String mTypeName;
	/**
	 * Entries in "[type]url" form, in the same order as mFileNames, so one list position indexes
	 * both.
	 */
	ArrayList<String> mUrls;
	ArrayList<String> mFileNames;
	
	MainActivity mMainActivity = null;
	ListView mOptionsListView = null;
	ProgressDialog mProgress = null;
	/**
	 * Absolute path of the file being downloaded; written by doInBackground, read by onPostExecute
	 * on the UI thread, then reset to "".
	 */
	String mFileToOpen;
	/**
	 * Folder chosen on the latest tap; the download task writes into it, so it must be set before
	 * the task is executed.
	 */
	private File cacheDir;

	/**
	 * Type part of the tapped entry, compared case-insensitively with ".pdf" to choose the viewer,
	 * and cleared after each display.
	 */
	String mFileType;
	
	final static public String MIME_TYPE_PDF = "application/pdf";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
 
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.simplelist);
        
        // The parent's title tells which tab group hosts this screen; any title other than
        // "SearchActivityGroup" is cast to FavouritesActivityGroup, so another host would throw
        // ClassCastException.
        if (getParent().getTitle().toString().equals("SearchActivityGroup")) {
        	SearchActivityGroup parentActivity = (SearchActivityGroup)getParent();
            mTypeName = parentActivity.getCurrentDocumentTypeName();
            mUrls = parentActivity.getCurrentDocumentUrls();
        }
        else {
        	FavouritesActivityGroup parentActivity = (FavouritesActivityGroup)getParent();
            mTypeName = parentActivity.getCurrentDocumentTypeName();
            mUrls = parentActivity.getCurrentDocumentUrls();
        }
        
        // Must run before anything shows a dialog or the progress bar, as those use mMainActivity
        // as their context.
        getMainActivity();
        
        setupTopBar();
        
        // With no type name or no URLs the list is never filled and stays empty.
        if (mTypeName != null && mTypeName.length() > 0 && mUrls != null && mUrls.size() > 0) {

	        mFileNames = new ArrayList<String>();
        	// Labels are numbered from 1: type "Brochure" with two URLs gives "Brochure 1" and
        	// "Brochure 2".
        	for (int i=0; i<mUrls.size(); i++){
        		mFileNames.add(mTypeName + " " + (i+1));
        	}
        	
        	setupList();        	
        }        
    }
	
	/**
	 * Follows getParent() up to the top-level activity, which is cast to MainActivity and kept for
	 * dialogs and the PDF viewer check.
	 */
	private void getMainActivity() {		
		Activity tempActivity = this;
		while (tempActivity.getParent() != null) {
			tempActivity = tempActivity.getParent();
		}
		mMainActivity = (MainActivity)tempActivity;		
	}
	
	private void setupList() {

		OptionsAdapter adapter = new OptionsAdapter(DocumentListActivity.this, R.layout.option_list_item, mFileNames);
        mOptionsListView = (ListView)findViewById(R.id.options_listview);
        mOptionsListView.setAdapter(adapter);
        mOptionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	 public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        		 try {
		        	// Index 0 of the split entry is the type and index 1 is the URL.
		        	mFileType = splitUrl(mUrls.get(position)).get(0);
		        	String url = splitUrl(mUrls.get(position)).get(1);
		
		        	// External storage is used when mounted, otherwise the app's internal cache
		        	// folder.
		        	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
		                cacheDir = new File(
		                        android.os.Environment.getExternalStorageDirectory(),
		                        "GorillaCacheDocuments");
		        	}
		            else {
		                cacheDir = mMainActivity.getCacheDir();
		            }

		        	if (!cacheDir.exists()) {
		                cacheDir.mkdirs();
		            }
		
		        	// The name is the URL's hash code as text, possibly with a minus sign;
		        	// doInBackground derives the same name, so a file it saved is found here on
		        	// the next tap of that entry.
		        	String filename = String.valueOf(url.hashCode());
			
		        	File f = new File(cacheDir, filename);
		        	// An existing file is opened as it is, without checking its size or age.
		        	if (f.exists()) {
		        		if (mFileType.toLowerCase().equals(".pdf")) {
		        			displayPDF(f);
		        		}
		        		else {
		        			displayImage(f);
		        		}
		        	}
		        	else {
		        		new DownloadFileAsync().execute(url);
		        	}
        		 }
        		 catch (Exception e) {
        			 // Any exception on a tap, including a malformed entry in splitUrl, ends in
        			 // this one message.
        			 displayMessage("Oops","This document cannot be opened. Please try again later.");
        		 }
		       }
        	});
	}
	
	// Splits "[type]url" into the type and the url
	private ArrayList<String> splitUrl(String url) {
		ArrayList<String> returnArray = new ArrayList<String>();
		// Scans for the first ']': for "[.pdf]abc" splitChar is 5, giving ".pdf" (characters 1 to
		// 4) and "abc". The leading '[' is skipped without being checked, and an entry with no ']'
		// leaves -1 so substring throws, which the tap handler catches.
		int splitChar = -1;
		for (int i=0; i<url.length(); i++) {				
			if (url.toCharArray()[i] == ']') {
				splitChar = i;
				break;
			}
		}
		
		returnArray.add(url.substring(1, splitChar));
		returnArray.add(url.substring(splitChar + 1, url.length()));
		
		return returnArray;
	}

	/**
	 * Horizontal bar on the top-level activity, filled by onProgressUpdate; the user may cancel
	 * the dialog.
	 */
	private void showDownloadingDialog() {
		  mProgress = new ProgressDialog(mMainActivity);
		  mProgress.setMessage("Downloading file..");
		  mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		  mProgress.setCancelable(true);
		  mProgress.show();
	}
	
	/**
	 * Downloads the one URL passed to execute into cacheDir, publishing percent progress, and
	 * returns null on success or the exception text on failure.
	 */
	public class DownloadFileAsync extends AsyncTask<String, String, String> {

		@Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDownloadingDialog();
       }

       @Override
       protected String doInBackground(String... aurl) {

          File outputFile = null;
          InputStream input = null;
          OutputStream output = null;
          try {
        	  String filename = String.valueOf(aurl[0].hashCode());
      
        	  outputFile = new File(cacheDir, filename);
      
        	  // Stored so onPostExecute can open the same file once the task ends.
        	  mFileToOpen = outputFile.getAbsolutePath();
      
        	  URL url = new URL(aurl[0]);
      
        	  // This connection is used only to read the content length; the bytes come from a
        	  // second stream opened on the URL.
        	  URLConnection conexion = url.openConnection();
        	  conexion.connect();

        	  int lenghtOfFile = conexion.getContentLength();
      
        	  input = new BufferedInputStream(url.openStream());
        	  output = new FileOutputStream(outputFile);

        	  byte data[] = new byte[1024];
        	  long total = 0;
        	  int count;

        	  while ((count = input.read(data)) != -1) {
        		  total += count;
        		  // Percent from bytes read so far: 512 of 2048 gives 25. The long total keeps
        		  // total*100 from overflowing int on large files.
        		  publishProgress(""+(int)((total*100)/lenghtOfFile));
        		  output.write(data, 0, count);
        	  }

        	  output.flush();
          }
          catch (Exception e) {
        	  // A failed or broken-off download is not left under the cache name, and
        	  // onPostExecute reports it instead of opening the file.
        	  if (outputFile != null)
        		  outputFile.delete();
        	  // Returning here skips the trailing null, so onPostExecute sees a non-null error.
        	  return e.toString();
          }
          finally {
        	  // Streams are closed on both paths; failures while closing are ignored.
        	  try {
        		  if (output != null)
        			  output.close();
        		  if (input != null)
        			  input.close();
        	  }
        	  catch (Exception e) { }
          }
          return null;
       }
    

       @Override
       protected void onProgressUpdate(String... progress) {
    	   try {
    		   // Progress arrives as a string and is parsed back; a parse failure is ignored.
    		   mProgress.setProgress(Integer.parseInt(progress[0]));
    	   }
    	   catch (Exception e) {}
       }

       @Override
       protected void onPostExecute(String error) {
    	   try {
	           // Dismissed before the outcome is handled; any exception in this method is
	           // swallowed.
	           mProgress.dismiss();
	           
	           File file = new File(mFileToOpen);
	           
	           if (error != null) {
	        	   displayMessage("Oops","This document cannot be opened. Please try again later.");
	           }
	           else if (mFileType.toLowerCase().equals(".pdf")) {
	        	   displayPDF(file);
	           }
	           else {
	   			   displayImage(file);
	           }
	           
	           // Both fields are cleared so a later tap starts from a blank state.
	           mFileType = "";
	           mFileToOpen = "";

    	   }
    	   catch (Exception e) {
    		   
    	   }
       }
    }

	/**
	 * Hands the file to another app with ACTION_VIEW, a file Uri and the PDF MIME type, or
	 * explains that no PDF viewer is installed.
	 */
	private void displayPDF(File file) {    
	    if(canDisplayPdf(mMainActivity)){
	    	Intent intent = new Intent();
		    intent.setAction(android.content.Intent.ACTION_VIEW);
		    Uri uri = Uri.fromFile(file);
		    intent.setDataAndType(uri, MIME_TYPE_PDF);
		    startActivity(intent);
	    }
	    else {
	    	displayMessage("No PDF Viewer","Please install a PDF Viewer to display this document.");
	    }
	    
	    mFileType = "";
	}
	
	/**
	 * Starts the image screen as a child of the hosting tab group, passing the file path as the
	 * "filepath" extra.
	 */
	private void displayImage(File file) {
			
		try {
		
			if (getParent().getTitle().toString().equals("SearchActivityGroup")) {
		        SearchActivityGroup parentActivity = (SearchActivityGroup)getParent();    	
		    	Intent newIntent = new Intent(mMainActivity,WebImageViewActivity.class);
		    	newIntent.putExtra("filepath", file.getAbsolutePath());
		    	parentActivity.startChildActivity("SimpleMap", newIntent, TabGroupActivity.AnimationType.None );
		    }
		    else {
		    	FavouritesActivityGroup parentActivity = (FavouritesActivityGroup)getParent();    	
		    	Intent newIntent = new Intent(mMainActivity,WebImageViewActivity.class);
		    	newIntent.putExtra("filepath", file.getAbsolutePath());
		    	parentActivity.startChildActivity("SimpleMap", newIntent, TabGroupActivity.AnimationType.None );
		    }
		}
		catch (Exception e) {
			displayMessage("Oops","There has been a problem displaying this document. Please try again later");
		}
		
		
		mFileType = "";
	}
	
	/**
	 * True when at least one activity answers a default ACTION_VIEW for the PDF MIME type.
	 */
	public static boolean canDisplayPdf(Context context) {
		PackageManager packageManager = context.getPackageManager();
		Intent testIntent = new Intent(Intent.ACTION_VIEW);
		testIntent.setType(MIME_TYPE_PDF);
		if (packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Alert with one OK button that dismisses it, built on the top-level activity.
	 */
	private void displayMessage(String header, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity);
		builder.setTitle(header);
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}

		});

		builder.show();
	}
	
	/**
	 * Inflates a new row for each position without reusing convertView and puts the label into its
	 * txtTitle view.
	 */
	public class OptionsAdapter extends ArrayAdapter<String> {
		
		Context context; 
	    int layoutResourceId;    
	    ArrayList<String> options = null;

	    public OptionsAdapter(Context context, int layoutResourceId, ArrayList<String> options) {
	        super(context, layoutResourceId, options);
	        this.layoutResourceId = layoutResourceId;
	        this.context = context;
	        this.options = options;
	    }
	    
	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	    	
	    	LayoutInflater inflater = ((Activity)context).getLayoutInflater();
	        View row = inflater.inflate(layoutResourceId, parent, false);
	        
	        TextView optionText = (TextView)row.findViewById(R.id.txtTitle);
	        
	        String option = options.get(position);
	        
	        optionText.setText(option);
	        
	        return row;
	        
	    }
	    
	}
	
	/**
	 * Left empty so the default back action never runs; back is handled in onKeyDown.
	 */
	@Override
	public void onBackPressed() {		
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Only the first press, not key repeats, becomes a click on the on-screen back button, so
	    // both paths share BackButtonListener.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
	    	Button backButton = (Button)findViewById(R.id.Back_Button);
	    	backButton.performClick();
	        return true;
	    }

	    return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Asks whichever group hosts this screen to step back through its history.
	 */
	private View.OnClickListener BackButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v){	    						
		    if (getParent().getTitle().toString().equals("SearchActivityGroup")) {
		        SearchActivityGroup parentActivity = (SearchActivityGroup)getParent();    	
		    	parentActivity.goBack();
		    }
		    else {
		    	FavouritesActivityGroup parentActivity = (FavouritesActivityGroup)getParent();    	
		    	parentActivity.GoBack();
		    }
		}
	 };
	
	 /**
	  * Hides the right-hand buttons (a no-op here), wires the back button and records code 10 in
	  * the parent's back history; in FavouritesActivityGroup that code restarts
	  * DocumentListActivity.
	  */
	 @Override
	 public void setupTopBar () {
			
		ShowHideRightButtons(View.GONE,View.GONE,View.GONE,View.GONE);
		Button backButton = (Button)findViewById(R.id.Back_Button);	
	    backButton.setOnClickListener(BackButtonListener);
	    
	    if (getParent().getTitle().toString().equals("SearchActivityGroup")) {
	        SearchActivityGroup parentActivity = (SearchActivityGroup)getParent();    	
	        parentActivity.setBack(10);
	    }
	    else {
	    	FavouritesActivityGroup parentActivity = (FavouritesActivityGroup)getParent();    	
	        parentActivity.SetBack(10);
	    }
	    TextView titleTextView = (TextView)findViewById(R.id.title_text);
		titleTextView.setText(mTypeName);	
	}
	
	@Override
	public void SetupFavouritesButtons() {		
	}

	@Override
	public void ShowHideRightButtons(int fave, int sort, 	int next, int back) {				
	}
}
