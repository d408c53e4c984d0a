/*
 * Lets a signed-in subscriber copy the app's six SQLite databases, along with their -shm, -wal and
 * -journal side files, to a Parse cloud record and later restore them. It also lets the user pick
 * an automatic backup frequency, kept in shared preferences. A backup click runs
 * BackupDatabaseTask, which zips the files listed in mStrings into databases/backup.zip, uploads
 * the zip as a ParseFile and links it to the user's AndroidManualbackup object. A restore click
 * shows a warning; ObtainRestoreTask then finds that object and shows its last update time, and
 * PerformRestoreTask downloads the zip, deletes the local database files and unzips over them.
 * BackupDatabaseTask and PerformRestoreTask close the diary databases in onPreExecute and reopen
 * them in onPostExecute, whatever the outcome. The frequency buttons and setFrequencyState share
 * the "autoBackupFrequency" preference, which is forced to never whenever no Parse user is logged
 * in.
 */
package com.lansatec.ultimatelibrary;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The inner listener and AsyncTask classes read this activity's fields directly: mStrings,
 * myActivity, myContext, appState and the three frequency buttons. For that reason they are
 * non-static inner classes.
 */
public class Form_Secure_Backup extends BaseActivity {
	/**
	 * The application object, cast from getApplication() in onCreate. PerformRestoreTask calls its
	 * totalCloseDown before the background restore starts replacing database files.
	 */
	private MyApplication appState;
	
	private Button btnBackup;
	private Button btnRestore;
	/**
	 * frequencyButton decides which frequency was chosen by comparing the clicked view against
	 * these three references, so they must be the same objects that were given the listener.
	 */
	private Button btnAutoBackupNever;
	private Button btnAutoBackupDaily;
	private Button btnAutoBackupWeekly;
	/**
	 * myActivity and myContext are both set to this in onCreate. The inner classes use them for
	 * dialogs, string lookups and toasts, so they are null until onCreate has run.
	 */
	private FragmentActivity myActivity;
	private Context myContext;
	private static final String TAG = "BACKUP";
	static final int RC_REQUEST = 10001;
	/**
	 * Cached copy of the "autoBackupFrequency" preference. It is read in onCreate and re-read on
	 * every setFrequencyState call, so the stored preference, not this field, is the source of
	 * truth.
	 */
	private int mBackupFrequency;
	/**
	 * Holds the 24 absolute database paths built in onCreate. BackupDatabaseTask zips exactly
	 * these paths, and PerformRestoreTask deletes each of them before unzipping, so a path added
	 * here is both backed up and cleared before a restore.
	 */
	public String[] mStrings;
	/**
	 * Chunk size in bytes for the copy loops in zip and unzip. It is also the internal buffer size
	 * of the buffered streams they open.
	 */
	private static int BUFFER_SIZE = 8192;
	
	@Override
	protected void attachBaseContext(Context newBase) {
	  // Wraps the base context with the Calligraphy wrapper, so the fonts that library is set up
	  // with are applied to the views this activity inflates.
	  super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	 }

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myContext = this;
		myActivity = this;
		setContentView(R.layout.activity_secure_backup);
		ActionBar bar;
		bar = getActionBar();
		// Shows the up arrow; the resulting android.R.id.home click is handled in
		// onOptionsItemSelected as a back press.
		bar.setDisplayHomeAsUpEnabled(true);
		
		appState = (MyApplication)getApplication();
		
	    btnBackup = (Button) findViewById(R.id.btn_backup_data);
	    btnRestore = (Button) findViewById(R.id.btn_restore_data);
	    btnAutoBackupNever = (Button) findViewById(R.id.btn_backup_seg_left);
	    btnAutoBackupDaily = (Button) findViewById(R.id.btn_backup_seg_middle);
	    btnAutoBackupWeekly = (Button) findViewById(R.id.btn_backup_seg_right);
	    
	    // Each button gets its own listener instance. The three frequency buttons share one
	    // listener class, which works out the chosen frequency from the clicked view.
	    btnBackup.setOnClickListener(new backupButton());
        btnRestore.setOnClickListener(new restoreButton());
	    btnAutoBackupNever.setOnClickListener(new frequencyButton());
	    btnAutoBackupDaily.setOnClickListener(new frequencyButton());
	    btnAutoBackupWeekly.setOnClickListener(new frequencyButton());
	    
	    howtogoback.show(this);
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myContext);
        // Falls back to Utils.AUTO_BACKUP_FREQ_NEVER when the preference has never been written.
        mBackupFrequency = prefs.getInt("autoBackupFrequency", Utils.AUTO_BACKUP_FREQ_NEVER);
        // Six database names times four variants give 24 entries. Indexes 0–5 are the main files,
        // 6–11 the -shm files, 12–17 the -wal files and 18–23 the -journal files. All of them sit
        // under the databases directory built from Environment.getDataDirectory() and
        // AppRater.APP_PNAME.
        mStrings = new String[24];
	    mStrings[0] = Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/pointcalculator";
	    mStrings[1] = Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/activitydb";
	    mStrings[2] = Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/favouritesdb";
	    mStrings[3] = Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/pointsdb";
	    mStrings[4] = Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/shareddata";
	    mStrings[5] = Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/tracker";
	    mStrings[6] = Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/pointcalculator-shm";
	    mStrings[7] = Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/activitydb-shm";
	    mStrings[8] = Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/favouritesdb-shm";
	    mStrings[9] = Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/pointsdb-shm";
	    mStrings[10] = Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/shareddata-shm";
	    mStrings[11] = Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/tracker-shm";
	    mStrings[12] = Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/pointcalculator-wal";
	    mStrings[13] = Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/activitydb-wal";
	    mStrings[14] = Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/favouritesdb-wal";
	    mStrings[15] = Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/pointsdb-wal";
	    mStrings[16] = Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/shareddata-wal";
	    mStrings[17] = Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/tracker-wal";
	    mStrings[18] = Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/pointcalculator-journal";
	    mStrings[19] = Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/activitydb-journal";
	    mStrings[20] = Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/favouritesdb-journal";
	    mStrings[21] = Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/pointsdb-journal";
	    mStrings[22] = Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/shareddata-journal";
	    mStrings[23] = Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/tracker-journal";
	}
	
    /**
     * Calling on demand to open the original activity containing the Tabs when going to the search activity
     */
    @Override 
    public boolean onSearchRequested() {
        // When this activity is hosted inside a TabActivity, the search request is forwarded to
        // that parent so the tab host handles it. Otherwise the default activity behaviour
        // applies.
        if (getParent() instanceof TabActivity)
        {
            return ((TabActivity)getParent()).onSearchRequested();
        }
        else
        	return super.onSearchRequested();
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  // Only the action bar home item is handled here. Every other item returns false, so the
	  // platform and other handlers may still process it.
	  boolean result = false;

	  switch (item.getItemId()) {
	    case android.R.id.home:
	      // App icon in action bar clicked; go to parent activity.
	    	super.onBackPressed();
	    	result = true;
	    	break;
	    default:
	      break;
	  }

	  return result;
	}
	
	/**
	 * Stores a date under two derived keys: epoch milliseconds in key + "_value" and the zone ID
	 * in key + "_zone". For example, key "autoBackupDateStore" writes "autoBackupDateStore_value"
	 * and "autoBackupDateStore_zone". commit() writes synchronously, and its boolean result is not
	 * checked.
	 */
	public static void putDate(SharedPreferences prefs, String key, Date date, TimeZone zone) {
	    SharedPreferences.Editor ed = prefs.edit();
	    ed.putLong(key + "_value", date.getTime());
	    ed.putString(key + "_zone", zone.getID());
	    ed.commit();
	}
	
	
	/**
	 * Owning activity
	 *  
	 * @return Parent activity
	 */
	private FragmentActivity getActivity() {
		// Returns this activity as recorded in onCreate. The dialog code in the inner classes
		// calls it to get an inflater and strings.
		return myActivity; 
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logs the request and result codes, then refreshes the frequency buttons whatever the
        // request code was.
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        updateUi();
    }

    // updates the visibility of the various widgets according to the current state
    void setWaitScreen(boolean set) {
        // Exactly one of the two containers is visible at a time: true shows screen_wait and hides
        // screen_main, and false does the reverse.
        findViewById(R.id.screen_main).setVisibility(set ? View.GONE : View.VISIBLE);
        findViewById(R.id.screen_wait).setVisibility(set ? View.VISIBLE : View.GONE);
    }
    
    /**
     * Set up the backup buttons according to the frequency chosen by the user
     */
    private void setFrequencyState()
    {
		// With no logged-in Parse user, the stored frequency is reset to never before it is read
		// below. A logged-out user therefore always sees Never highlighted, and the preference
		// stays never.
		ParseUser user = ParseUser.getCurrentUser();
		if (user == null)
		{
            Context context;
    	    context = this;
    	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	    SharedPreferences.Editor edit = prefs.edit();
    	    edit.putInt("autoBackupFrequency", Utils.AUTO_BACKUP_FREQ_NEVER);
    	    edit.commit();
		}
	    Context context;
	    context = this;
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Re-read after the possible reset above, so the highlight matches what is now stored.
        mBackupFrequency = prefs.getInt("autoBackupFrequency", Utils.AUTO_BACKUP_FREQ_NEVER); 
        // The selected button gets the btn_standard background and white text, and the other two
        // get outlinebutton with blue text. Any stored value other than NEVER or DAILY highlights
        // Weekly.
        if (mBackupFrequency == Utils.AUTO_BACKUP_FREQ_NEVER)
        {
		    btnAutoBackupNever.setBackgroundResource(R.drawable.btn_standard);
		    btnAutoBackupDaily.setBackgroundResource(R.drawable.outlinebutton);
		    btnAutoBackupWeekly.setBackgroundResource(R.drawable.outlinebutton);
		    btnAutoBackupNever.setTextColor(Color.WHITE);
		    btnAutoBackupDaily.setTextColor(getResources().getColor(R.color.blueButtonColor));
		    btnAutoBackupWeekly.setTextColor(getResources().getColor(R.color.blueButtonColor));
        }
        else if (mBackupFrequency == Utils.AUTO_BACKUP_FREQ_DAILY)
	    {
		    btnAutoBackupNever.setBackgroundResource(R.drawable.outlinebutton);
		    btnAutoBackupDaily.setBackgroundResource(R.drawable.btn_standard);
		    btnAutoBackupWeekly.setBackgroundResource(R.drawable.outlinebutton);
	        btnAutoBackupNever.setTextColor(getResources().getColor(R.color.blueButtonColor));
	        btnAutoBackupDaily.setTextColor(Color.WHITE);
	        btnAutoBackupWeekly.setTextColor(getResources().getColor(R.color.blueButtonColor));
	    }
	    else
	    {
		    btnAutoBackupNever.setBackgroundResource(R.drawable.outlinebutton);
		    btnAutoBackupDaily.setBackgroundResource(R.drawable.outlinebutton);
		    btnAutoBackupWeekly.setBackgroundResource(R.drawable.btn_standard);
	        btnAutoBackupNever.setTextColor(getResources().getColor(R.color.blueButtonColor));
	        btnAutoBackupDaily.setTextColor(getResources().getColor(R.color.blueButtonColor));
	        btnAutoBackupWeekly.setTextColor(Color.WHITE);
	    }      
    }

    // Update the state of the UI to reflect the chosen backup frequency.
    private void updateUi() {
    	// Only delegates to setFrequencyState; the frequency buttons are the only state it
    	// refreshes.
    	setFrequencyState();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Returning to the screen always shows the main container. setFrequencyState then
        // re-checks the login state, so a logout that happened elsewhere resets the frequency to
        // never here.
        setWaitScreen(false);

        setFrequencyState();
    }

    @Override
    public void onDestroy() {
        // These lifecycle overrides only call the superclass and add no behaviour.
        super.onDestroy();
	}
    
    @Override
    public void onPause()
    {
      super.onPause();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);     
    }
    
    /**
     * Zip any number of files together and output to target zip file
     * @param paths Source files to zip
     * @param targetFile Zip file to output to
     * @throws IOException
     */
    public static void zip(String[] paths, String targetFile) throws IOException{
        BufferedInputStream origin = null;
        FileInputStream fi = null;
        // The target file is opened first and replaced by a new archive. Paths that do not exist
        // are skipped, so a missing -wal or -journal file simply leaves no entry. If no path
        // exists, the result is an empty archive rather than an error.
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                new FileOutputStream(targetFile)));
        try
        {
            byte data[] = new byte[BUFFER_SIZE];

            for (int i = 0; i < paths.length; i++) {
                // Existence is checked per path, so BackupDatabaseTask can pass all 24 paths even
                // when only some side files are present.
                File fileExists = new File(paths[i]);
                if  (fileExists.exists())
                {
                	fi = new FileInputStream(paths[i]);
                	origin = new BufferedInputStream(fi, BUFFER_SIZE);
                }
                else
                	continue;
                try
                {
	                // Each entry name is the text after the last '/', with no directories; for
	                // example ".../databases/tracker-wal" becomes "tracker-wal". unzip later
	                // rebuilds each path by joining the target folder and this name.
	                // ZipOutputStream rejects a second entry with the same name with a
	                // ZipException.
	                ZipEntry entry = new ZipEntry(paths[i].substring(paths[i].lastIndexOf("/") + 1));
	                out.putNextEntry(entry);
	                int count;
	
	                // read returns -1 at the end of the file. Only count bytes are written each
	                // time, so a short final chunk is not padded with stale buffer bytes.
	                while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
	                   out.write(data, 0, count);
	                }
                }
                finally
                {
                   // Closes each source file even when a write fails. The outer finally closes the
                   // zip stream, which writes the archive's central directory; without it the file
                   // would not be a readable zip.
                   origin.close();
                }
            }
        }
        finally
        {
             out.close();
        }
     }
    
    /**
     * Unzip file 
     * @param zipFile Zip file to be unzipped
     * @param location Location of the written unzipped file
     * @throws IOException
     */
    public static void unzip(String zipFile, String location) throws IOException {
    	byte[] buffer = new byte[BUFFER_SIZE];
    	BufferedOutputStream fout = null;
    	ZipInputStream zin = null;
    	try {

    		try {
    			// Entry paths are built by plain string joining (location + entry name), so a
    			// trailing slash is added to keep "databases" and "tracker" from merging into
    			// "databasestracker".
    			if (!location.endsWith("/")) {
    				location += "/";
    			}
    			File f = new File(location);
    			if(!f.isDirectory()) {
    				f.mkdirs();
    			}
    			// The canonical base path is taken after the folder has been created. Every
    			// entry's canonical path is then checked against it.
    			String basePath = f.getCanonicalPath();
    			// The prefix ends with a separator, so a sibling folder such as ".../databases2/x"
    			// does not pass a startsWith test against ".../databases".
    			String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;

    			/* get a list of the entries in the zip file */
    			zin = new ZipInputStream(new BufferedInputStream(
    		               new FileInputStream(zipFile), BUFFER_SIZE));
    			try {
    				ZipEntry ze = null;
    				while ((ze = zin.getNextEntry()) != null) {
    					String path = location + ze.getName();
    					File unzipFile = new File(path);
    					String unzipPath = unzipFile.getCanonicalPath();
    					// An entry whose resolved path lies outside the target folder is logged
    					// and skipped, not written. For example, "../other/x" resolves to a
    					// sibling of the databases folder and fails both tests.
    					if (!unzipPath.equals(basePath) && !unzipPath.startsWith(basePrefix)) {
    						Log.e(TAG, "Skipping zip entry outside target folder: " + ze.getName());
    						continue;
    					}

    					// Directory entries only create the folder; they carry no data to copy.
    					if (ze.isDirectory()) {
    						if(!unzipFile.isDirectory()) {
    							unzipFile.mkdirs();
    						}
    					} else {
    						/* check for and create parent directories if they don't exist */
    						File parentDir = unzipFile.getParentFile();
    						// Creates missing parent folders for entries such as "sub/file".
    						// Entries made by zip above have no folder part, so their parent is
    						// always the target folder.
    						if (null != parentDir && !parentDir.isDirectory()) {
    							parentDir.mkdirs();
    						}
    		                
    						// The false argument opens the file in overwrite mode, so an existing
    						// file of the same name is replaced rather than appended to.
    						FileOutputStream out = new FileOutputStream(unzipFile, false);
    						fout = new BufferedOutputStream(out, BUFFER_SIZE);
    						try {
    							int size = 0;
    							// ZipInputStream.read returns -1 at the end of the current entry,
    							// not the end of the archive, so this loop copies exactly one
    							// entry.
    							while ((size = zin.read(buffer, 0, BUFFER_SIZE)) != -1) {
    								fout.write(buffer, 0, size);
    							}

    							zin.closeEntry();
    						}
    						finally {
    							// Flushes and closes each output file even when reading the entry
    							// fails partway through, so file handles are not left open.
    							fout.flush();
    							fout.close();
    						}
    					}
    				}
    			}
    			finally {
                    	// Closes the archive whether the entries were all read or an exception
                    	// stopped the loop.
                    	zin.close();
    			}
    		}
    		catch (Exception e) {
    			// Any exception here is logged and rethrown as an IOException wrapping the
    			// original, so callers only need to catch IOException.
    			Log.e(TAG, "Unzip exception", e);
    			throw new IOException(e);
    		}
    	}
    	catch (Exception e) {
    		Log.e(TAG, "Unzip exception", e);
    		throw new IOException(e);
    	}
    } 
    
    /**
     * Restore is gated on the subscription first. A subscriber gets a warning dialog whose confirm
     * button starts ObtainRestoreTask. A non-subscriber who is logged in gets the not-purchased
     * dialog, and anyone else gets a "Not logged in" toast.
     */
    private class restoreButton implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
        	ParseUser user = ParseUser.getCurrentUser();
    		 if (TabsFragmentActivity.bHasSubscription())
    		 {
             	AlertDialog.Builder builder = MyDialog.create(myActivity, 
             							   myActivity.getLayoutInflater(), 
             							  myActivity.getString(R.string.secure_restore_warning_title), 
             							  myActivity.getString(R.string.secure_restore_warning_msg) );
             	// Being cancelable lets the back key or an outside touch dismiss the dialog. That
             	// fires the OnCancelListener below, which shows the same cancelled toast as the
             	// cancel button.
             	builder.setCancelable(true);
            	
             	
                builder.setPositiveButton(R.string.secure_restore_understand, new DialogInterface.OnClickListener() {
         			   public void onClick(DialogInterface dialog, int which) {
         				   // Confirming here only starts the lookup; the real restore needs a
         				   // second confirmation in ObtainRestoreTask.onPostExecute.
         				   new ObtainRestoreTask().execute();
         			   }
         			});
         			
         		builder.setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
             		    public void onClick(DialogInterface dialog, int which) {
     						new CustomToast(myActivity, myContext.getString(R.string.manage_database_restorecancelled) ).show();
                         }
               		 });

                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
        	          			new CustomToast(myActivity, myContext.getString(R.string.manage_database_restorecancelled) ).show();
                    }
                });
                
         			builder.create().show();           	  
    		}
    		 else
    		 {
    			 if (user != null)
    			 {
    				//Tell them they have to purchase it to do this
    		       	 AlertDialog.Builder myDialog = MyDialog.create(getActivity(), getActivity().getLayoutInflater(), 
    		       			getActivity().getString(R.string.secure_not_purchased), 
    		       			getActivity().getString(R.string.secure_not_purchased_error_msg));
    		       			// The OK handler is empty; pressing it only dismisses the dialog.
    		       			myDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener()
    		            {  
    		               public void onClick(DialogInterface dialog, int id) 
    		               {
    		                    // User pressed OK button
    		                } 
    		            } 
    		        ); 	        
    			           
    			    myDialog.show();      				
    		    }
    		    else
    		    {
      	          	new CustomToast(getActivity(), "Not logged in").show();
    		    }        		 
    		 }
        }
    }
    
    /**
     * Uses the same subscription and login gating as restoreButton. A subscriber's backup starts
     * immediately, with no confirmation dialog, because a backup does not delete any local files.
     */
    private class backupButton implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
        	ParseUser user = ParseUser.getCurrentUser();
    		 if (TabsFragmentActivity.bHasSubscription())
    		 {
    			 new BackupDatabaseTask().execute();
    		 }
    		 else
    		 {
    			 if (user != null)
    			 {
    				//Tell them they have to purchase it to do this
    		       	 AlertDialog.Builder myDialog = MyDialog.create(getActivity(), getActivity().getLayoutInflater(), 
    		       			getActivity().getString(R.string.secure_not_purchased), 
    		       			getActivity().getString(R.string.secure_not_purchased_error_msg));
    		       			myDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
    		            {  
    		               public void onClick(DialogInterface dialog, int id) 
    		               {
    		                    // User pressed OK button
    		                } 
    		            } 
    		        ); 	        
    			           
    			    myDialog.show();      				
    		    }
    		    else
    		    {
      	          	new CustomToast(getActivity(), "Not logged in").show();
    		    }
    		 }
        }
    }
    
    /**
     * Finds the user's cloud backup without changing any local files. doInBackground keeps the
     * found object in databaseObject, and onPostExecute, which runs on the UI thread afterwards,
     * reads its update time for the confirmation dialog.
     */
    private class ObtainRestoreTask extends AsyncTask<String, Void, Boolean> {
        private final ProgressDialog dialog = new ProgressDialog(Form_Secure_Backup.this);
    	ParseObject databaseObject = null;
    	   @Override
    	   protected void onPreExecute() {
    		   // The spinner is shown on the UI thread before the blocking query starts and is
    		   // dismissed in onPostExecute.
    		   dialog.setMessage(myContext.getString(R.string.secure_findbackup));
    		   dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	       dialog.show();
    	   }

    	   @Override
    	   protected Boolean doInBackground(final String... args) {
   			// The object is looked up by the current Parse user's username. getFirst is a blocking
   			// network call, which is why it runs in doInBackground.
   			String userName = ParseUser.getCurrentUser().getUsername();
   			Boolean bObjExists;
   			ParseQuery<ParseObject> query = ParseQuery.getQuery("AndroidManualbackup");
   			query.whereEqualTo("userName", userName);
   			try 
   			{
   			    // Only the first AndroidManualbackup object matching the username is used.
   			    databaseObject = query.getFirst();
   			    bObjExists = true;
   			} 
   			catch (ParseException err) 
   			{
   				// OBJECT_NOT_FOUND means the user has no backup yet. Any ParseException leads to
   				// false, and only other error codes print a stack trace.
   				if (err.getCode() == ParseException.OBJECT_NOT_FOUND)
   					bObjExists = false;// It just doesn't exist yet
   				else
   					err.printStackTrace();
   				bObjExists = false;
   			}
   			
   			if (bObjExists)
   				return true;
   			else
   				return false;
   	   }
    	   
    	   @Override
    	   protected void onPostExecute(final Boolean success) {
            	// The spinner is dismissed only while it is still showing.
            	if (dialog.isShowing()) {
            		dialog.dismiss();
                }

        		if (success) 
    			{
            		// Uses the object's server-side update time. It is formatted with the
            		// "yyyy-MM-dd HH:mm:ss" pattern, Locale.US and the device's default time zone,
            		// then appended to the intro text.
            		Date updateDate = databaseObject.getUpdatedAt(); 
            		String dateAsString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(updateDate); 
            		String backupString = myContext.getString(R.string.secure_backup_info_msg_intro) + dateAsString;
            		AlertDialog.Builder builder = MyDialog.create(myActivity, 
    											   myActivity.getLayoutInflater(), 
    											  myActivity.getString(R.string.secure_backup_info_title), 
    											  backupString );
            		builder.setCancelable(true);
                 	
                    builder.setPositiveButton(R.string.general_proceed, new DialogInterface.OnClickListener() {
             			   public void onClick(DialogInterface dialog, int which) {
             				 // PerformRestoreTask runs its own query instead of reusing
             				 // databaseObject, so it always downloads whatever the object
             				 // currently points at.
             				 new PerformRestoreTask().execute();
             			   }
             			});
             			
             		builder.setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
                 		    public void onClick(DialogInterface dialog, int which) {
         						new CustomToast(myActivity, myContext.getString(R.string.manage_database_restorecancelled) ).show();
                             }
                   		 });

                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
			          			new CustomToast(myActivity, myContext.getString(R.string.manage_database_restorecancelled) ).show();
                        }
                    });
                    
             			builder.create().show();           	
    			}
    			else
    			{
    		       	 // Shown whenever doInBackground returned false, which covers both a missing
    		       	 // backup and a failed query.
    		       	 AlertDialog.Builder myDialog = MyDialog.create(getActivity(), getActivity().getLayoutInflater(), 
		       			getActivity().getString(R.string.secure_nobackupfound_title), 
		       			getActivity().getString(R.string.secure_nobackupfound_msg));
		        myDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
		        {  
		           public void onClick(DialogInterface dialog, int id) 
		           {
		                // User pressed OK button
		           		
		            } 
		        } 
		        ); 	            	
		        myDialog.show();
    			}
        	}    	   
    }
    

    /**
     * Downloads the user's backup zip, writes it to databases/backup.zip, deletes the current
     * database files and unzips the download in their place. The diary databases are closed before
     * the background work and reopened afterwards whatever the result.
     */
    private class PerformRestoreTask extends AsyncTask<String, Void, Boolean> {
        private final ProgressDialog dialog = new ProgressDialog(Form_Secure_Backup.this);
    	private ParseFile databaseFile;
    	private ParseObject databaseObject = null;
    	private byte[] data;
    	   @Override
    	   protected void onPreExecute() {
    		   dialog.setMessage(myContext.getString(R.string.secure_restoring_database));
    		   dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	       dialog.show();
    	       
    	        // Close any databases
    	        TabsFragmentActivity.DiaryCloseDataBases();
    	        
    	        appState.totalCloseDown();
    	   }

    	   @Override
    	   protected Boolean doInBackground(final String... args) {
   			String userName = ParseUser.getCurrentUser().getUsername();
   			Boolean bObjExists;
   			
   			ParseQuery<ParseObject> query = ParseQuery.getQuery("AndroidManualbackup");
   			query.whereEqualTo("userName", userName);
   			
   			try 
   			{
   			    databaseObject = query.getFirst();
   			    bObjExists = true;
   			} 
  			catch (ParseException err) 
   			{
   				// A missing object falls through to the false return below. Any other query error
   				// returns false at once, before any local file is touched.
   				if (err.getCode() == ParseException.OBJECT_NOT_FOUND)
   					bObjExists = false;// It just doesn't exist yet
   				else
   				{
   					err.printStackTrace();
   					return false;
   				}
   			}

  			if (bObjExists)
  			{
  				// Removes the previous backup.zip so the download is not mixed with an older file.
  				deleteExistingZipFile();
  				
               	// getData downloads the file's bytes with a blocking call; a failed download
               	// returns false while the local databases are still untouched.
               	databaseFile = databaseObject.getParseFile("databaseFile");
               	
               	try
               	{
               		data = databaseFile.getData();
               		
                   } 
                   catch (ParseException e) {
                   	e.printStackTrace();
               		return false;
                   }
               	
                   Log.v("LENGTHLENGTH", "length=" + data.length);
                		   
               	File dbFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/backup.zip");
               	// An empty download returns false before anything is written or deleted, so the
               	// current databases stay in place.
               	if (data.length == 0)
               		return false;
               	else
               	{
                    FileOutputStream fos;
					try {
						// The whole download is written first. If writing fails, the method
						// returns false before any database file is deleted.
						fos = new FileOutputStream(dbFile.getPath());
	                    fos.write(data);
	                    fos.close();
					} catch (IOException e1) {
	               		e1.printStackTrace();
	               		return false;	
					}

	                //The backup is written to a file, so remove the current database files before unpacking it
	                deleteFilesFromPhone();

               		for (int i = 0; i<mStrings.length; i++)
               		{
            	        File file = new File(mStrings[i]);
            	        if (file.exists())
            	        	file.delete();
            	    }
               		
               		//Now unzip it
               		String zipFileName = Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/backup.zip";
        	        String unzipLocation = Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/";
          				
        	        try
        	        {
        	        	Form_Secure_Backup.unzip(zipFileName, unzipLocation);
        	        }
        	        catch (IOException e)
        	        {
                   	 	e.printStackTrace();
                   	 	return false;
        	        }
        	        return true;
               	}
   			}
   			else //no backup file found in cloud
   				return false;           	
    	   }
    	   
    	   /**
    	    * File.delete returns false when the file does not exist, and that result is ignored,
    	    * so a missing zip is not an error.
    	    */
    	   private void deleteExistingZipFile()
    	   {
   	        File dbFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/backup.zip");
   	        dbFile.delete();    		   
    	   }
    	   
    	   @Override
    	   protected void onPostExecute(final Boolean success) {
            	if (dialog.isShowing()) {
            		dialog.dismiss();
                }
            	
            	// ReOpen any databases
            	TabsFragmentActivity.DiaryOpenDataBases(myActivity, myContext);
            	if (success)
            		new CustomToast(myActivity, myContext.getString(R.string.secure_restore_complete) ).show();
            	else
            	{
               		AlertDialog.Builder myDialog = MyDialog.create(getActivity(), getActivity().getLayoutInflater(), 
    		       			getActivity().getString(R.string.secure_restore_failed_title), 
    		       			getActivity().getString(R.string.secure_restore_failed_msg));
    		       			myDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
    		            {  
    		               public void onClick(DialogInterface dialog, int id) 
    		               {
    		                    // User pressed OK button
    		                } 
    		            } 
    		        ); 
     	        			           
    			    myDialog.show();
            	}

        	}    	   
    }

    /**
     * Deletes the main, -shm and -wal files of the six databases, 18 files in all, but not the
     * -journal files. delete() simply returns false for any file that is absent, so missing files
     * cause no error.
     */
    private void deleteFilesFromPhone()
    {
        File dbFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/pointcalculator");
        dbFile.delete();
        
        dbFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/pointcalculator-shm");
        dbFile.delete();
        
        dbFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/pointcalculator-wal");
        dbFile.delete();
        
        dbFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/activitydb");
        dbFile.delete();
        
        dbFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/activitydb-shm");
        dbFile.delete();
        
        dbFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/activitydb-wal");
        dbFile.delete();
        
        dbFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/favouritesdb");
        dbFile.delete();
        
        dbFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/favouritesdb-shm");
        dbFile.delete();
        
        dbFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/favouritesdb-wal");
        dbFile.delete();
        
        dbFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/pointsdb");
        dbFile.delete();
        
        dbFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/pointsdb-shm");
        dbFile.delete();
        
        dbFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/pointsdb-wal");
        dbFile.delete();
        
        dbFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/shareddata");
        dbFile.delete();
        
        dbFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/shareddata-shm");
        dbFile.delete();
        
        dbFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/shareddata-wal");
        dbFile.delete();
        
        dbFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/tracker");
        dbFile.delete();
        
        dbFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/tracker-shm");
        dbFile.delete();

        dbFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/tracker-wal");
        dbFile.delete();
    }
    
	/**
	 * Every click stores the current date and zone under "autoBackupDateStore", before the login
	 * and subscription checks. This happens even when the selection itself is then refused.
	 */
	private class frequencyButton implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
        	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myContext);
 	        Date todayDate = new Date(); 
 	        putDate(prefs, "autoBackupDateStore", todayDate, TimeZone.getDefault()); 
        	
    		ParseUser user = ParseUser.getCurrentUser();
    		// A logged-out click forces the stored frequency to never and shows a toast; the
    		// button highlight is not changed here.
    		if (user == null)
    		{
    		    SharedPreferences.Editor edit = prefs.edit();
    		    edit.putInt("autoBackupFrequency", Utils.AUTO_BACKUP_FREQ_NEVER);
    		    edit.commit();
    		    new CustomToast(getActivity(), "Not logged in").show();
    		}
    		else
    		{
        		if (TabsFragmentActivity.bHasSubscription())
        		{
        		    int frequencySelected;
        			// The frequency is chosen by view identity. Any view other than the Never and
        			// Daily buttons is taken as Weekly.
        			if (view == btnAutoBackupNever)
        			{
        			    frequencySelected = Utils.AUTO_BACKUP_FREQ_NEVER;
        			}
        			else if (view == btnAutoBackupDaily)
        			{
        			    frequencySelected = Utils.AUTO_BACKUP_FREQ_DAILY;
         			}
        			else
        			{
        			    frequencySelected = Utils.AUTO_BACKUP_FREQ_WEEKLY;
         			}
        		    SharedPreferences.Editor edit = prefs.edit();
        		    edit.putInt("autoBackupFrequency", frequencySelected);
        		    edit.commit();
                    // Refreshes the highlight right away so it matches the value just committed.
                    setFrequencyState();	        			
        		}
        		else
        		{
        			//Tell them they have to purchase it to select a frequency 
			       	AlertDialog.Builder myDialog = MyDialog.create(getActivity(), getActivity().getLayoutInflater(), 
			       			getActivity().getString(R.string.secure_not_purchased), 
			       			getActivity().getString(R.string.secure_not_purchased_error_msg));
			        myDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
			        {  
			           public void onClick(DialogInterface dialog, int id) 
			           {
			                // User pressed OK button
			           		
			            } 
			        } 
			        ); 				           
				    myDialog.show(); 					
        		}
        	}
        }
    }
	
    /**
     * Builds and uploads a backup. It zips the files in mStrings, reads the zip into memory and
     * uploads it as a ParseFile. It then points the user's AndroidManualbackup object at the new
     * file, either updating the existing object or creating one. When an object was updated, the
     * old file's name is sent to a deletion web service.
     */
    private class BackupDatabaseTask extends AsyncTask<String, Void, Boolean> {
        private final ProgressDialog dialog = new ProgressDialog(Form_Secure_Backup.this);
    	private ParseFile databaseFile;
    	private ParseFile oldFileToDelete;

    	   @Override
    	   protected void onPreExecute() {
    		   dialog.setMessage(myContext.getString(R.string.secure_backingup));
    		   dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	       dialog.show();
    	       
    	        // Close any databases
    	        TabsFragmentActivity.DiaryCloseDataBases();
    	   }

    	   @Override
    	   protected Boolean doInBackground(final String... args) {
    	        // Removes the previous zip before a new archive is written to the same path.
    	        deleteExistingZipFile();

    		   String zipFileName = Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/backup.zip";
    	        try
    	        {
					// zip adds only the paths that exist, so absent -wal, -shm or -journal files
					// do not fail the backup.
					Form_Secure_Backup.zip(mStrings, zipFileName);
    	        }
    	        catch (IOException e)
    	        {
               	 	e.printStackTrace();
               	 	return false;
    	        }

    		    // Obtaining the zip file
    	        File file = new File(zipFileName);

   	            // Now obtain our bytearray
   	            byte[] fileContent;
   	            FileInputStream fin = null;
   	            try {
   	            	//Convert the file to a byte array
   	              fin = new FileInputStream(file);
   	              // The array is sized from the file length cast to int, so the whole zip is held
   	              // in memory for the upload.
   	              fileContent = new byte[(int)file.length()];
   	              fin.read(fileContent);
                }
                catch (FileNotFoundException e)
                {
					e.printStackTrace();
					return false;
                }
                catch (IOException ioe)
                {
					ioe.printStackTrace();
					return false;
               	}
                finally
                {
                   if (fin != null)
                   {
                	   try {
		               fin.close();
                	   }
	                   catch (IOException ioe)
	                   {
	   					ioe.printStackTrace();
	   					return false;
                   	}
                   }
                }
    	 		
				// The upload is always named "androiddatabase.zip"; save() uploads it with a
				// blocking call.
				databaseFile = new ParseFile("androiddatabase.zip", fileContent);
				
				try {
					// The file is uploaded before the object is queried. If anything fails after
					// this, the object keeps pointing at its previous file.
					databaseFile.save();
				} catch (ParseException e) {
					e.printStackTrace();
					return false;
				}
				
				// Now check if the Object has been made or whether it needs to be created
				
    			String userName = ParseUser.getCurrentUser().getUsername();
    			Boolean bObjExists;
    			ParseQuery<ParseObject> query = ParseQuery.getQuery("AndroidManualbackup");
    			query.whereEqualTo("userName", userName);
    			ParseObject databaseObject = null;
    			try 
    			{
    			    databaseObject = query.getFirst();
    			    bObjExists = true;
    			} 
	   			catch (ParseException e2) 
	   			{
	   				if (e2.getCode() == ParseException.OBJECT_NOT_FOUND)
	   					bObjExists = false;// It just doesn't exist yet
	   				else
	   				{
	   					e2.printStackTrace();
	   					return false;// There is another problem
	   				}
	   			}

    			// An existing object is re-pointed at the new file and saved. Only after that save
    			// succeeds is deletion of the old file requested, so a failed save leaves the old
    			// link in place.
    			if (bObjExists && databaseObject != null)
    			{
    				// delete existing file on Parse 
    				oldFileToDelete = databaseObject.getParseFile("databaseFile");

    				String oldFileName = oldFileToDelete.getName();
    				
  	    	        databaseObject.put("databaseFile", databaseFile);
    		        try {
    		            databaseObject.save();
    		           } catch (ParseException e1) {
    		            e1.printStackTrace();
    		            return false;
    		        }
    		        
    		        
	                HttpURLConnection conn = null;
	                try 
	                {
		               	// Uri.Builder encodes the old file name as the "filename" query parameter
		               	// of the deletion request.
		               	String urlPath = Uri.parse("http://backup-service.example/iphone/delete_parse_file.php").buildUpon()
		               			.appendQueryParameter("filename", oldFileName)
		       	                .build().toString();
		               	
		               	URL url = new URL(urlPath);

	              	    conn = (HttpURLConnection) url.openConnection();
	                    // Read timeout is 10 seconds and connect timeout 15 seconds.
	                    conn.setReadTimeout(10000);
	                    conn.setConnectTimeout(15000);
		                conn.setRequestMethod("GET");
	                    conn.setDoInput(true);
	                    // Starts the query
	                    conn.connect();
	                    int response = conn.getResponseCode();
	                    Log.d("FORM_SECURE_BACKUP", "The response is: " + response);
	                    
	                    if (response != 200)
	                    	return null;
	                } 
	                catch (Exception e) {
	                	//Failing to delete the old file does not fail the backup
	                    e.printStackTrace();
	                }                        
	                finally {
    		        	// The connection is released whether the request succeeded, returned early
    		        	// or threw.
    		        	if (conn != null)
    		        		conn.disconnect();
	                }    		        
    			}
    			else
    			{
        			// First backup for this user: a new object is created that holds the username
        			// and the uploaded file.
        			ParseObject obj = new ParseObject("AndroidManualbackup");
        				
    				obj.put("userName", userName);
    				 obj.put("databaseFile", databaseFile);
    					
    				 try {
    					    obj.save();
    					} catch (ParseException e) {
    						e.printStackTrace();
    						return false;
    					}  				
    				
    			}          	    
    	    	return true;
    	   }

    	   @Override
    	   protected void onPostExecute(final Boolean success) {
            	if (dialog.isShowing()) {
            		dialog.dismiss();
                }

        		// Boolean.TRUE.equals is used because doInBackground can return null as well as
        		// true or false. Null and false both show the failure toast.
        		if (Boolean.TRUE.equals(success)) 
        		{
        			new CustomToast(myActivity, myContext.getString(R.string.manage_database_backupsuccess) ).show();
        		}
        		else
        		{	        			
        			new CustomToast(myActivity, myContext.getString(R.string.manage_database_backupfailed) ).show();
        		}
            	// Reopens the databases after the toast, on success and on failure alike.
            	TabsFragmentActivity.DiaryOpenDataBases(myActivity, myContext);
        	}
    	   
    	   
    	    /**
    	     * Works the same way as the helper in PerformRestoreTask: an absent file makes
    	     * delete() return false, and that result is ignored.
    	     */
    	    private void deleteExistingZipFile()
    	    {
    	        File dbFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/backup.zip");
    	        dbFile.delete();
    	    }
    	   
    }
}
