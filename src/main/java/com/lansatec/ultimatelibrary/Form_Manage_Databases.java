/*
 * Lets the user back up the app's six SQLite databases to a folder on external storage, restore
 * them, force a full data rebuild, or email the backup files after a password check. Each button
 * opens a confirmation dialog, and a positive answer starts an AsyncTask. The backup and restore
 * tasks close the diary databases in onPreExecute, copy files on a worker thread, then reopen the
 * databases and refresh the last-backup label in onPostExecute. Both copy tasks stage the six main
 * files first and delete the old destination set only after all six staged copies succeed. The
 * exportDir and ImportDir fields set in onCreate are shared by every path, and backupDate()
 * enables the restore and email buttons only while a backup file exists.
 */
package com.lansatec.ultimatelibrary;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Form_Manage_Databases extends BaseActivity {
	/**
	 * Wraps the base context with Calligraphy so that font attributes in this activity's inflated
	 * layouts are applied.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

    /**
     * Receives the result of the password dialog. It always shows the returned text as a toast,
     * and builds the email only if the dialog's static continue flag is set.
     */
    private class passwordCallBack implements Dialog_Check_Password.ReadyListener    {
        public void ready(String output)	{
            new CustomToast(myActivity,output).show();
            // The decision comes from the static Dialog_Check_Password.bPasswordContinue rather
            // than from the output string, so the dialog must set that flag before it calls
            // ready().
            if (Dialog_Check_Password.bPasswordContinue)	{
                // ACTION_SEND_MULTIPLE is needed because several attachments go out in one
                // message; plain ACTION_SEND accepts only a single EXTRA_STREAM Uri.
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);

                emailIntent.setType("plain/text");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@software.example"});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Database Backup - Ultimate Food Value Diary");
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "I am attaching a copy of my database so you can investigate the following problem : (insert here)");

                // Lists the same six main database files that the backup task writes. The -shm and
                // -wal companions are not attached.
                ArrayList<Uri> uris = new ArrayList<Uri>();
                Uri uri1 = Uri.parse("file:///sdcard/com.lansatec.upcp/pointcalculator");
                Uri uri2 = Uri.parse("file:///sdcard/com.lansatec.upcp/activitydb");
                Uri uri3 = Uri.parse("file:///sdcard/com.lansatec.upcp/favouritesdb");
                Uri uri4 = Uri.parse("file:///sdcard/com.lansatec.upcp/pointsdb");
                Uri uri5 = Uri.parse("file:///sdcard/com.lansatec.upcp/shareddata");
                Uri uri6 = Uri.parse("file:///sdcard/com.lansatec.upcp/tracker");
                uris.add(uri1);
                uris.add(uri2);
                uris.add(uri3);
                uris.add(uri4);
                uris.add(uri5);
                uris.add(uri6);
                // EXTRA_STREAM for a multi-send must be an ArrayList of Uri, which is why the list
                // is put as a parcelable array list. The chooser lets the user pick any app that
                // handles the intent.
                emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                myActivity.startActivity(Intent.createChooser(emailIntent, "Send backup..."));
            }
        }
    }

    /**
     * The email button does not send anything directly. It opens the password dialog, and
     * passwordCallBack continues only after the check passes.
     */
    private class mSendAttachments implements View.OnClickListener {
        @Override
		public void onClick(View arg0) {
            Dialog_Check_Password passDialog = new Dialog_Check_Password(new passwordCallBack(), myActivity);
            passDialog.show();
		}
    }
	
	/**
	 * Points to this activity and is set in onCreate. The dialogs and tasks use it to load string
	 * resources.
	 */
	private Context myContext;
	private Button exportDbToSdButton;
	private Button importDbFromSdButton;
    private Button sendDatabase;
	private Button forceDataBaseRebuild;
	private TextView txtFileDetails;
	/**
	 * The backup folder on external storage. It is also the source when restoring and the folder
	 * that backupDate() inspects.
	 */
	private File exportDir;
	/**
	 * The app's private databases folder under the system data directory. The restore task renames
	 * staged files into it.
	 */
	private File ImportDir;
    public String[] mStrings;
    private MyApplication appState;
	
    /**
     * Asks for confirmation before a backup. Only the Yes button starts the export, while No, Back
     * and a tap outside the dialog all show the same "backup cancelled" toast.
     */
    private class mBackupButton implements View.OnClickListener	{
    	public void onClick(View mView) {
    		AlertDialog.Builder builder = MyDialog.create(myActivity,myActivity.getLayoutInflater(),getString(R.string.manage_database_areyousure),getString(R.string.manage_database_backupsure));
 	   		builder.setCancelable(true);
 	   		builder.setPositiveButton(R.string.manage_database_yes, new DialogInterface.OnClickListener() {
 		   			public void onClick(DialogInterface dialog, int id) {
 		   				// The storage state is checked when the user confirms, not when the
 		   				// activity is created, so unmounting the card between those moments is
 		   				// still caught.
 		   				if (isExternalStorageAvail()) {
 		   					new ExportDatabaseFileTask().execute();
 		   				} else {
 		   					new CustomToast(myActivity,myContext.getString(R.string.manage_database_noexternalstorage)).show();
 		   				}
 		   			}
 	   			});
 	   		builder.setNegativeButton(R.string.manage_database_no, new DialogInterface.OnClickListener() {
 		   			public void onClick(DialogInterface dialog, int id) {
 		   				new CustomToast(myActivity,myContext.getString(R.string.manage_database_backupcancelled)).show();
 		   			}
 	   			});
 	   		// A cancel listener is needed in addition to the negative button because
 	   		// setCancelable(true) lets the dialog be dismissed without pressing either button.
 	   		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
 		   			public void onCancel(DialogInterface dialog) {
 		   				new CustomToast(myActivity,myContext.getString(R.string.manage_database_backupcancelled)).show();
 		   			}
 	   			});
 	   		AlertDialog alert = builder.create();
 	   		alert.show();			
    	}
    }
    
    /**
     * Confirms a full rebuild. On Yes it calls TabsFragmentActivity.totalDataRefresh() on the UI
     * thread before starting RefreshAllTask, so anything that call changes is in place when the
     * task runs.
     */
    private class mForceRebuildAllButton implements View.OnClickListener	{
    	public void onClick(View arg0) {
    		AlertDialog.Builder builder = MyDialog.create(myActivity,myActivity.getLayoutInflater(),getString(R.string.manage_database_areyousure),getString(R.string.manage_database_rebuildsure));
 	   		builder.setCancelable(true);
 	   		builder.setPositiveButton(R.string.manage_database_yes, new DialogInterface.OnClickListener() {
 		   			public void onClick(DialogInterface dialog, int id) {
 		   				TabsFragmentActivity.totalDataRefresh();
 		   				totalRebuild();
 		   			}
 	   			});
 	   		builder.setNegativeButton(R.string.manage_database_no, new DialogInterface.OnClickListener() {
 		   			public void onClick(DialogInterface dialog, int id) {
 		   				new CustomToast(myActivity,myContext.getString(R.string.manage_database_rebuildcancelled)).show();
 		   			}
 	   			});
 	   		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
 		   			public void onCancel(DialogInterface dialog) {
 		   				new CustomToast(myActivity,myContext.getString(R.string.manage_database_rebuildcancelled)).show();
 		   			}
 	   			});
 	   		AlertDialog alert = builder.create();
 	   		alert.show();		
    	}
    }
    
    /**
     * Confirms a restore, which overwrites the live databases. Its flow matches the backup button,
     * but it uses the restore messages and RestoreDatabaseFileTask.
     */
    private class mRestoreButton implements View.OnClickListener {
    	public void onClick(View mView) {
    		AlertDialog.Builder builder = MyDialog.create(myActivity,myActivity.getLayoutInflater(),myActivity.getString(R.string.manage_database_areyousure),myActivity.getString(R.string.manage_database_restoresure));
 	   		builder.setCancelable(true);
 	   		builder.setPositiveButton(R.string.manage_database_yes, new DialogInterface.OnClickListener() {
 		   			public void onClick(DialogInterface dialog, int id) {
 		   				// This button is enabled only when backupDate() found a backup file. The
 		   				// storage check still runs because the card may have been unmounted since
 		   				// then.
 		   				if (isExternalStorageAvail()) {
 		   					new RestoreDatabaseFileTask().execute();
 		   				} else {
 		   					new CustomToast(myActivity,myContext.getString(R.string.manage_database_noexternalstorage_restore)).show();
 		   				}
 		   			}
 	   			});
 	   		builder.setNegativeButton(R.string.manage_database_no, new DialogInterface.OnClickListener() {
 		   			public void onClick(DialogInterface dialog, int id) {
 		   				new CustomToast(myActivity,myContext.getString(R.string.manage_database_restorecancelled)).show();
 		   			}
 	   			});
 	   		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
 		   			public void onCancel(DialogInterface dialog) {
 		   				new CustomToast(myActivity,myContext.getString(R.string.manage_database_restorecancelled)).show();
 		   			}
 	   			});
 	   		AlertDialog alert = builder.create();
 	   		alert.show();				
    	}
    }

    /**
     * Copies a backup from exportDir back into the app's databases folder. The boolean result
     * chooses the success or failure toast.
     */
    private class RestoreDatabaseFileTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * The progress dialog is built with the outer activity as its context, so it belongs to
		 * this screen's window.
		 */
		private final ProgressDialog dialog = new ProgressDialog(Form_Manage_Databases.this);
		
        protected void onPreExecute() {
			dialog.setMessage(myContext.getString(R.string.manage_database_restoring));
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.show();
			// The databases are closed in this order: first the diary's open handles, then the
			// application-wide ones. This happens on the UI thread before doInBackground starts
			// replacing the files underneath them.
			TabsFragmentActivity.DiaryCloseDataBases();
			appState.totalCloseDown();
	    }
	
	    /**
	     * Stages the six main files in the cache directory first. A missing or unreadable backup
	     * file returns false before deleteFilesFromPhone() runs, so the live databases are left as
	     * they were.
	     */
	    protected Boolean doInBackground(final String... args) {
			File pointCalculatorFile = new File(exportDir + "/pointcalculator");
			// The staging folder sits inside the app's own storage, so the later renameTo calls
			// move files within the same data partition.
			File stageDir = new File(myContext.getCacheDir(), "restore");
			if (!copyFileFromSD(pointCalculatorFile,stageDir)) { return false; }
			
			File activityDbFile = new File(exportDir + "/activitydb");
			if (!copyFileFromSD(activityDbFile,stageDir)) { return false; }

			File favouritesDbFile = new File(exportDir + "/favouritesdb");
			if (!copyFileFromSD(favouritesDbFile,stageDir)) { return false; }
		
			File pointsDbFile = new File(exportDir + "/pointsdb");
			if (!copyFileFromSD(pointsDbFile,stageDir)) { return false; }					

			File sharedDataFile = new File(exportDir + "/shareddata");
			if (!copyFileFromSD(sharedDataFile,stageDir)) { return false; }

			File trackerFile = new File(exportDir + "/tracker");
			if (!copyFileFromSD(trackerFile,stageDir)) { return false; }
			// Keeps the File objects only for their names. Each name is looked up again inside
			// stageDir and ImportDir.
			File[] restored = {pointCalculatorFile, activityDbFile, favouritesDbFile, pointsDbFile, sharedDataFile, trackerFile};
			// Deletes all eighteen live files, including every -shm and -wal file, so that no
			// leftover companion from the old database sits beside a restored main file.
			deleteFilesFromPhone();
			// ImportDir is recreated in case it was missing. mkdirs() does nothing when the folder
			// already exists.
			ImportDir.mkdirs();
			// Moves each staged file into place. The first rename that fails stops the loop and
			// returns false, and any files not yet moved stay in the staging folder.
			for (File f : restored) {
				if (!new File(stageDir, f.getName()).renameTo(new File(ImportDir, f.getName()))) { return false; }
			}
			
			// The -shm and -wal companions are copied straight into ImportDir. Their results are
			// ignored, so a backup taken without them still counts as a successful restore.
			File pointCalculatorShmFile = new File(exportDir + "/pointcalculator-shm");
			copyFileFromSD(pointCalculatorShmFile,ImportDir);
			
			File activityDbShmFile = new File(exportDir + "/activitydb-shm");
			copyFileFromSD(activityDbShmFile,ImportDir);

			File favouritesDbShmFile = new File(exportDir + "/favouritesdb-shm");
			copyFileFromSD(favouritesDbShmFile,ImportDir);
		
			File pointsDbShmFile = new File(exportDir + "/pointsdb-shm");
			copyFileFromSD(pointsDbShmFile,ImportDir);							
		
			File sharedDataShmFile = new File(exportDir + "/shareddata-shm");
			copyFileFromSD(sharedDataShmFile,ImportDir);

			File trackerShmFile = new File(exportDir + "/tracker-shm");
			copyFileFromSD(trackerShmFile,ImportDir);
			
			File pointCalculatorWalFile = new File(exportDir + "/pointcalculator-wal");
			copyFileFromSD(pointCalculatorWalFile,ImportDir);
			 
			File activityDbWalFile = new File(exportDir + "/activitydb-wal");
			copyFileFromSD(activityDbWalFile,ImportDir);
	
			File favouritesDbWalFile = new File(exportDir + "/favouritesdb-wal");
			copyFileFromSD(favouritesDbWalFile,ImportDir);
		
			File pointsDbWalFile = new File(exportDir + "/pointsdb-wal");
			copyFileFromSD(pointsDbWalFile,ImportDir);								
	
			File sharedDataWalFile = new File(exportDir + "/shareddata-wal");
			copyFileFromSD(sharedDataWalFile,ImportDir);
	
			File trackerWalFile = new File(exportDir + "/tracker-wal");
			copyFileFromSD(trackerWalFile,ImportDir);   
        	
        	return true;
        }

		/**
		 * Builds each path from the system data directory, the package name in AppRater.APP_PNAME
		 * and the databases folder. It ignores the result of every delete(), so files that are
		 * already missing are skipped silently.
		 */
		private void deleteFilesFromPhone() {
			File pointCalculatorFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME +"/databases/pointcalculator");
			pointCalculatorFile.delete();
			
			File pointCalculatorShmFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME +"/databases/pointcalculator-shm");
			pointCalculatorShmFile.delete();
			
			File pointCalculatorWalFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME +"/databases/pointcalculator-wal");
			pointCalculatorWalFile.delete();
									
			File activityDbFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME +"/databases/activitydb");
			activityDbFile.delete();
			
			File activityDbShmFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME +"/databases/activitydb-shm");
			activityDbShmFile.delete();
			
			File activityDbWalFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME +"/databases/activitydb-wal");
			activityDbWalFile.delete();
									
			File favouritesDbFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME +"/databases/favouritesdb");
			favouritesDbFile.delete();
			
			File favouritesDbShmFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME +"/databases/favouritesdb-shm");
			favouritesDbShmFile.delete();
			
			File favouritesDbWalFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME +"/databases/favouritesdb-wal");
			favouritesDbWalFile.delete();

			File pointsDbFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME +"/databases/pointsdb");
			pointsDbFile.delete();
			
			File pointsDbShmFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME +"/databases/pointsdb-shm");
			pointsDbShmFile.delete();
			
			File pointsDbWalFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME +"/databases/pointsdb-wal");
			pointsDbWalFile.delete();

			File sharedDataFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME +"/databases/shareddata");
			sharedDataFile.delete();
			
			File sharedDataShmFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME +"/databases/shareddata-shm");
			sharedDataShmFile.delete();
			
			File sharedDataWalFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME +"/databases/shareddata-wal");
			sharedDataWalFile.delete();

			File trackerFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME +"/databases/tracker");
			trackerFile.delete();
			
			File trackerShmFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME +"/databases/tracker-shm");
			trackerShmFile.delete();
			
			File trackerWalFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME +"/databases/tracker-wal");
			trackerWalFile.delete();
		}
		
		/**
		 * Copies one file into the folder path under the same name, creating the folder if needed.
		 * It returns true on success, and returns false after logging the error when copyFile
		 * throws an IOException, for example because the source file is missing.
		 */
		private boolean copyFileFromSD(File nameFile, File path) {
			final File[] sdcardDatabaseDir = {path};
	    	if(!sdcardDatabaseDir[0].exists()){
	            sdcardDatabaseDir[0].mkdirs();    		
	    	}

        	// Only the file name is kept, so the source folder does not matter. For example,
        	// exportDir/tracker copied into the restore staging folder becomes stageDir/tracker.
        	File sdcardFile = new File(sdcardDatabaseDir[0], nameFile.getName());
			try {
				copyFile(nameFile,sdcardFile);
				return true;
			} catch (IOException e) {
	            Log.e("PointCalc", e.getMessage(), e);				
			}
			return false;
		}

		/**
		 * Runs on the UI thread. It dismisses the spinner, reports the result, then refreshes the
		 * backup label and reopens the diary databases whether or not the restore succeeded,
		 * because onPreExecute closed them in both cases.
		 */
		protected void onPostExecute(final Boolean success) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			
			if (success) {
				new CustomToast(myActivity,myContext.getString(R.string.manage_database_restoresuccess)).show();
			} else {
				new CustomToast(myActivity,myContext.getString(R.string.manage_database_restorefailed)).show();
			}
			// Restoring does not change the backup file, so this call mainly re-applies the button
			// enabled states after the task.
			backupDate();
			TabsFragmentActivity.DiaryOpenDataBases(myActivity, myContext);
		}

	    /**
	     * Copies bytes from src to dst, overwriting dst. Any IOException goes to the caller, which
	     * turns it into a false result.
	     */
	    void copyFile(File src, File dst) throws IOException {
	        InputStream myInput = new FileInputStream(src);

	        FileOutputStream myOutput = new FileOutputStream(dst);

	        // Copies in 1024-byte chunks. For example, a 2500-byte file is written as 1024, 1024
	        // and then 452 bytes. The loop stops when read() returns -1 at end of file.
	        byte[] buffer = new byte[1024];
	        int length;
	        while ((length = myInput.read(buffer))>0){
	            myOutput.write(buffer, 0, length);
	        }
	        
	        // flush() pushes any buffered bytes, and getFD().sync() forces them onto the storage
	        // device. This means the copy is on disk before the caller renames it into place or
	        // reports success.
	        myOutput.flush();
	        myOutput.getFD().sync();

	        myOutput.close();
	        myInput.close();
	    }    }
    
    /**
     * Writes the app's database files to exportDir on external storage, staging them in a
     * subfolder before the previous backup is replaced.
     */
    private class ExportDatabaseFileTask extends AsyncTask<String, Void, Boolean> {
        private final ProgressDialog dialog = new ProgressDialog(Form_Manage_Databases.this);

        protected void onPreExecute() {
            dialog.setMessage(myContext.getString(R.string.manage_database_exporting));
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.show();
            // Only the diary's database handles are closed before copying. Unlike the restore
            // task, this task does not call appState.totalCloseDown().
            TabsFragmentActivity.DiaryCloseDataBases();
        }

        protected Boolean doInBackground(final String... args) {
            // The staging folder sits inside exportDir, so the renames that follow move files
            // within the same external folder.
            File stageDir = new File(exportDir, "staging");
            for (int i = 0; i < 10; i++) {
                File pointCalculatorFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/pointcalculator");
                // If any of the six main files cannot be copied, the task returns false before
                // deleteFilesFromSD() runs, so the previous backup in exportDir is kept.
                if (!copyFileToSD(pointCalculatorFile, stageDir)) {
                    return false;
                }

                File activityDbFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/activitydb");
                if (!copyFileToSD(activityDbFile, stageDir)) {
                    return false;
                }

                File favouritesDbFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/favouritesdb");
                if (!copyFileToSD(favouritesDbFile, stageDir)) {
                    return false;
                }

                File pointsDbFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/pointsdb");
                if (!copyFileToSD(pointsDbFile, stageDir)) {
                    return false;
                }

                File sharedDataFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/shareddata");
                if (!copyFileToSD(sharedDataFile, stageDir)) {
                    return false;
                }

                File trackerFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/tracker");
                if (!copyFileToSD(trackerFile, stageDir)) {
                    return false;
                }
                // Keeps the source File objects only for their names. The staged copies are found
                // again by name in stageDir.
                File[] backedUp = {pointCalculatorFile, activityDbFile, favouritesDbFile, pointsDbFile, sharedDataFile, trackerFile};
                // Removes the whole previous backup, including its -shm and -wal files, so
                // companions from an older backup do not sit next to the new main files.
                deleteFilesFromSD();
                for (File f : backedUp) {
                    // The first failed rename returns false. The files already moved stay in
                    // exportDir, and the rest stay in staging.
                    if (!new File(stageDir, f.getName()).renameTo(new File(exportDir, f.getName()))) {
                        return false;
                    }
                }

                // Companion files are copied directly into exportDir, and their results are
                // ignored. A database with no -shm or -wal file at that moment simply produces no
                // companion in the backup.
                File pointCalculatorShmFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/pointcalculator-shm");
                copyFileToSD(pointCalculatorShmFile, exportDir);

                File activityDbShmFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/activitydb-shm");
                copyFileToSD(activityDbShmFile, exportDir);

                File favouritesDbShmFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/favouritesdb-shm");
                copyFileToSD(favouritesDbShmFile, exportDir);

                File pointsDbShmFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/pointsdb-shm");
                copyFileToSD(pointsDbShmFile, exportDir);

                File sharedDataShmFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/shareddata-shm");
                copyFileToSD(sharedDataShmFile, exportDir);

                File trackerShmFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/tracker-shm");
                copyFileToSD(trackerShmFile, exportDir);

                File pointCalculatorWalFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/pointcalculator-wal");
                copyFileToSD(pointCalculatorWalFile, exportDir);

                File activityDbWalFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/activitydb-wal");
                copyFileToSD(activityDbWalFile, exportDir);

                File favouritesDbWalFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/favouritesdb-wal");
                copyFileToSD(favouritesDbWalFile, exportDir);

                File pointsDbWalFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/pointsdb-wal");
                copyFileToSD(pointsDbWalFile, exportDir);

                File sharedDataWalFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/shareddata-wal");
                copyFileToSD(sharedDataWalFile, exportDir);

                File trackerWalFile = new File(Environment.getDataDirectory() + "/data/" + AppRater.APP_PNAME + "/databases/tracker-wal");
                copyFileToSD(trackerWalFile, exportDir);
            }
            
            return true;
        }

        /**
         * Copies one file into path under its own name, creating the folder first if it is
         * missing. It returns false, and logs the error, only when copyFile throws an IOException.
         */
        private boolean copyFileToSD(File nameFile, File path) {
            final File[] sdcardDatabaseDir = {path};
            if (!sdcardDatabaseDir[0].exists()) {
                sdcardDatabaseDir[0].mkdirs();
            }

            File sdcardFile = new File(sdcardDatabaseDir[0], nameFile.getName());
            try {
                copyFile(nameFile,sdcardFile);
                return true;
            } catch (IOException e) {
                Log.e("PointCalc", e.getMessage(), e);
            }
            return false;
        }

        /**
         * Dismisses the spinner and shows the success or failure toast. It always reopens the
         * diary databases that onPreExecute closed.
         */
        protected void onPostExecute(final Boolean success) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            if (success) {
                new CustomToast(myActivity,myContext.getString(R.string.manage_database_backupsuccess)).show();
            } else {
                new CustomToast(myActivity,myContext.getString(R.string.manage_database_backupfailed)).show();
            }
            // Refreshes the last-backup timestamp from the new pointcalculator file, and enables
            // the restore and email buttons once that file exists.
            backupDate();
            TabsFragmentActivity.DiaryOpenDataBases(myActivity, myContext);
        }

        /**
         * Copies src over dst in 1024-byte chunks, then flushes and syncs dst before closing it.
         * Any IOException goes to the caller.
         */
        void copyFile(File src, File dst) throws IOException {
            InputStream myInput = new FileInputStream(src);

            FileOutputStream myOutput = new FileOutputStream(dst);

            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer))>0){
                myOutput.write(buffer, 0, length);
            }

            myOutput.flush();
            myOutput.getFD().sync();

            myOutput.close();
            myInput.close();
        }

        /**
         * Deletes the main file and both companions for each of the six databases in exportDir.
         * The result of each delete is ignored, so files that are already absent are skipped.
         */
        private void deleteFilesFromSD() {
            File pointCalculatorFile = new File(exportDir + "/pointcalculator");
            pointCalculatorFile.delete();

            File activityDbFile = new File(exportDir + "/activitydb");
            activityDbFile.delete();

            File favouritesDbFile = new File(exportDir + "/favouritesdb");
            favouritesDbFile.delete();

            File pointsDbFile = new File(exportDir + "/pointsdb");
            pointsDbFile.delete();

            File sharedDataFile = new File(exportDir + "/shareddata");
            sharedDataFile.delete();

            File trackerFile = new File(exportDir + "/tracker");
            trackerFile.delete();

            File pointCalculatorShmFile = new File(exportDir + "/pointcalculator-shm");
            pointCalculatorShmFile.delete();

            File activityDbShmFile = new File(exportDir + "/activitydb-shm");
            activityDbShmFile.delete();

            File favouritesDbShmFile = new File(exportDir + "/favouritesdb-shm");
            favouritesDbShmFile.delete();

            File pointsDbShmFile = new File(exportDir + "/pointsdb-shm");
            pointsDbShmFile.delete();

            File sharedDataShmFile = new File(exportDir + "/shareddata-shm");
            sharedDataShmFile.delete();

            File trackerShmFile = new File(exportDir + "/tracker-shm");
            trackerShmFile.delete();

            File pointCalculatorWalFile = new File(exportDir + "/pointcalculator-wal");
            pointCalculatorWalFile.delete();

            File activityDbWalFile = new File(exportDir + "/activitydb-wal");
            activityDbWalFile.delete();

            File favouritesDbWalFile = new File(exportDir + "/favouritesdb-wal");
            favouritesDbWalFile.delete();

            File pointsDbWalFile = new File(exportDir + "/pointsdb-wal");
            pointsDbWalFile.delete();

            File sharedDataWalFile = new File(exportDir + "/shareddata-wal");
            sharedDataWalFile.delete();

            File trackerWalFile = new File(exportDir + "/tracker-wal");
            trackerWalFile.delete();

        }
    }

    /**
     * The request code sent with the storage permission request. onRequestPermissionsResult
     * matches on it.
     */
    private static final int MY_PERMISSIONS_REQUEST_SDCARD = 111;
    private FragmentActivity myActivity;
    /**
     * Starts true and is set to false in onCreate when write access to external storage has not
     * been granted.
     */
    private boolean bWritePermission = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // myContext and myActivity both point to this activity. They are assigned before any
        // listener or task can use them.
        myContext = this;
		myActivity = this;
        setContentView(R.layout.activity_manage_database);

        // Shows the Up arrow in the action bar. onOptionsItemSelected handles it through
        // android.R.id.home.
        getActionBar().setDisplayHomeAsUpEnabled(true);

        appState = ((MyApplication)this.getApplication());
        
        exportDbToSdButton = (Button) findViewById(R.id.btn_manage_dbase_exportDbToSdButton);
        importDbFromSdButton = (Button) findViewById(R.id.btn_manage_dbase_importDbFromSdButton);
        forceDataBaseRebuild = (Button) findViewById(R.id.btn_manage_dbase_forceRebuild);
        sendDatabase = (Button) findViewById(R.id.btn_manage_dbase_email);
        txtFileDetails = (TextView) findViewById(R.id.txt_lastbackup_details);

        exportDbToSdButton.setOnClickListener(new mBackupButton());
        importDbFromSdButton.setOnClickListener(new mRestoreButton());
        forceDataBaseRebuild.setOnClickListener(new mForceRebuildAllButton());
        sendDatabase.setOnClickListener(new mSendAttachments());

        // The backup folder lives at the root of external storage. Every backup, restore and email
        // path builds its file names from this folder.
        exportDir = new File(Environment.getExternalStorageDirectory(),"com.lansatec.upcp");
        // Refers to the same databases folder that deleteFilesFromPhone() and the export task
        // build by hand from the data directory and the package name.
        ImportDir = new File(Environment.getDataDirectory(), "/data/"+ AppRater.APP_PNAME +"/databases/");

        // Runs after the views are found, because it writes to txtFileDetails and enables or
        // disables two of the buttons.
        backupDate();

        int permissionCheck = ContextCompat.checkSelfPermission(myActivity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Without write permission the activity still loads, but it shows a dialog that cannot be
        // cancelled. Its OK button asks for both the write and the read storage permissions.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            bWritePermission = false;
            if (ActivityCompat.shouldShowRequestPermissionRationale(myActivity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AlertDialog.Builder builder = MyDialog.create(myActivity, myActivity.getLayoutInflater(), "Not granted permission", "You have not granted permission to this app to access your SDCard so you can not backup. In order to scan you must allow the app to access the SDCard.");
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Asks for both permissions under MY_PERMISSIONS_REQUEST_SDCARD. The
                        // system returns the answers in onRequestPermissionsResult, in the same
                        // order as this array.
                        ActivityCompat.requestPermissions(myActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                                MY_PERMISSIONS_REQUEST_SDCARD);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                AlertDialog.Builder builder = MyDialog.create(myActivity, myActivity.getLayoutInflater(), "Not granted permission", "You have not granted permission to this app to access your SDCard so you can not backup. In order to scan you must allow the app to access the SDCard.");
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ActivityCompat.requestPermissions(myActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                                MY_PERMISSIONS_REQUEST_SDCARD);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }

        howtogoback.show(this);
    }

    /**
     * Handles only the storage request code. Only the first result, for WRITE_EXTERNAL_STORAGE, is
     * checked. An empty grantResults array means the request was cancelled and is treated as a
     * refusal.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_SDCARD: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast toast = Toast.makeText(myActivity, "Thank you, please exit and re-enter backup to use the newly granted permission.", Toast.LENGTH_LONG);
                    toast.show();
                    // Restarts the app with the intent that opened this screen, so the new
                    // permission is in effect in a fresh process.
                    Intent mStartActivity = getIntent();
                    int mPendingIntentId = 0;
                    PendingIntent mPendingIntent = PendingIntent.getActivity(this, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    // The relaunch is scheduled 1000 ms ahead on the wall clock. System.exit(0)
                    // then ends the current process, and the alarm opens the activity again.
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent);
                    System.exit(0);
                } else {
                    // When permission is refused, the screen stays open, but copying to external
                    // storage will then fail with IOExceptions, which the tasks report as
                    // failures.
                    Toast toast = Toast.makeText(myActivity, "The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission", Toast.LENGTH_LONG);
                    toast.show();
                }
                return;
            }
        }
    }

	/**
	 * Back goes up to the parent activity in the same task instead of just finishing, and uses the
	 * same slide animation as the Up arrow.
	 */
	@Override
	public void onBackPressed() {
		NavUtils.navigateUpFromSameTask(this);
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
	}
	
	/**
	 * Handles the action-bar Up arrow the same way as Back. Any other item goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
            NavUtils.navigateUpFromSameTask(this);
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
            return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

    /**
     * Runs the full database refresh off the UI thread behind a progress dialog, and shows the
     * rebuild toast once it is done.
     */
    private class RefreshAllTask extends AsyncTask<String, Void, Void> {
        private final ProgressDialog dialog = new ProgressDialog(myActivity);

        protected void onPreExecute() {
            dialog.setMessage("Refreshing database...");
            dialog.show();
        }

        protected Void doInBackground(final String... args) {
			// Reads TabsFragmentActivity.bTotalRefresh on the worker thread. The Yes handler has
			// already called totalDataRefresh() on the UI thread before starting this task.
			boolean bRedraw = TabsFragmentActivity.bTotalRefresh;
			performFullRefresh(bRedraw);
            return null;
        }

        protected void onPostExecute(final Void unused) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
			new CustomToast(myActivity,myContext.getString(R.string.manage_database_fullrebuild)).show();
		}
    }

    /**
     * Starts RefreshAllTask, which must run on the UI thread. Callers reach it from the rebuild
     * dialog's Yes handler.
     */
    private void totalRebuild() {
		new RefreshAllTask().execute();
    }

	/**
	 * Passes the flag to TabsFragmentActivity.refreshDataBase, then clears both static refresh
	 * flags so the next refresh starts from false.
	 */
	private void performFullRefresh(boolean bFatRefresh) {
        TabsFragmentActivity.refreshDataBase(bFatRefresh);
        TabsFragmentActivity.bFullRefresh = false;
        TabsFragmentActivity.bTotalRefresh = false;       	
	}	
	    
    @Override
	protected void onResume() {
   		super.onResume();
	}
	
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    }
    
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    /**
     * When this activity is hosted in a TabActivity, the search request is handed to that parent.
     * Otherwise the default handling applies.
     */
    @Override
    public boolean onSearchRequested() {
        return getParent() instanceof TabActivity
                ? ((TabActivity) getParent()).onSearchRequested()
                        : super.onSearchRequested();
    }		    

    /**
     * Uses the pointcalculator file in exportDir as the sign that a backup exists. If it is
     * present, its modification time is shown and the restore and email buttons are enabled. If
     * not, a "no backup" message is shown and both buttons are disabled.
     */
    private void backupDate() {
		File checkFile = new File(exportDir, "pointcalculator");
		if(checkFile.exists()){
			// The pattern gives a four-digit year, month and day, then hours on a 24-hour clock,
			// minutes and seconds. Locale.US keeps the digits Western whatever the device
			// language.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
			Date lastModDate = new Date(checkFile.lastModified());
			txtFileDetails.setText(sdf.format(lastModDate));
			importDbFromSdButton.setEnabled(true);
			sendDatabase.setEnabled(true);
		} else {
			txtFileDetails.setText(R.string.manage_database_nobackup);
			importDbFromSdButton.setEnabled(false);
			sendDatabase.setEnabled(false);
		}    	
    }
    
    /**
     * Returns true only for MEDIA_MOUNTED, which means readable and writable. A card mounted
     * read-only, a removed card or an unmounted card all return false, and the callers then show
     * the no-storage toast.
     */
    private boolean isExternalStorageAvail() {
    	    String state = Environment.getExternalStorageState();	
    	    if(state.equals(Environment.MEDIA_MOUNTED)) { return true; }
			else { return false; }
    }
}
