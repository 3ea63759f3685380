/*
 * Collects a crash report and sends it, with diagnostic files, to an FTP server as a background
 * task. A caller fills the report text with SetExceptionReport and then executes the task.
 * onPreExecute shows a blocking progress dialog, doInBackground runs FtpUpload, and onPostExecute
 * dismisses the dialog and hands the result to any OnTaskListener. FtpUpload uploads the text
 * first and then a zip of dump and data files, both through uploadFile, which closes the stream it
 * is given. UrlUpload is a separate path that sends only the report text through an ftp URL.
 */
package com.dalrovel.gv;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.dalrovel.XlUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPConnectionClosedException;

@TargetApi(16)
public class AndroidCrashHandler extends AsyncTask<String,Integer,String>{
	public static final String TAG = "AndroidCrashHandler";
	private ProgressDialog mLoadingDialog;
	
    private Context m_Context;

    String m_CrashReportData =  "CrashReportData\n";
	/**
	 * Copied from FileHandler when the object is built, so FileHandler.setAssetManager must run
	 * before construction for these paths to point at the package's own directory.
	 */
	private final String RESOURCE_PATH = FileHandler.RESOURCE_PATH;
	private final String ASSETS_PATH = FileHandler.ASSETS_PATH;
    String m_GoogleBreakPath = RESOURCE_PATH+ASSETS_PATH+"/"+FileHandler.GOOGLEBREAK_DIR; 
    String SAVEDATA_PATH = RESOURCE_PATH+ASSETS_PATH+"/"+FileHandler.SAVEDATA_FILE;

	public interface OnTaskListener
    {
    	void onCompleted(String _result);
    }
    OnTaskListener m_OnTaskListener;
    public void setOnTaskListener(OnTaskListener _onTaskListener)
    {
    	m_OnTaskListener = _onTaskListener;
    }
    void notifyOnTaskListener(String _Result)
    {
    	if(m_OnTaskListener != null)
    		m_OnTaskListener.onCompleted(_Result);
    }


    /**
     * Holds the most recently constructed handler; getInstance returns null until the constructor
     * has run once.
     */
    private static AndroidCrashHandler singleton;
    public static AndroidCrashHandler getInstance(){return singleton;}

    public AndroidCrashHandler(Activity ctx) {
		singleton = this;
		this.m_Context = ctx;
        // Field initializers run before this body, so the resource string replaces the "m2/"
        // default of m_WorkDir; the trailing slash lets UrlUpload append a file name directly.
        m_WorkDir = ctx.getResources().getString(XlUtil.GetResourseIdByName(ctx.getPackageName(), "string", "crash_report_dir"));
        m_WorkDir += "/";
    }
    
    /* * Android put crash upload to ftp server (put file text) */
    
    String m_FtpHost = System.getProperty("crash.ftp.host", "crash-dump.example");
    String m_FtpUser = "FTP_USER";
    String m_FtpPassword = "FTP_PASSWORD";
    String m_WorkDir = "m2/"; // Working Directory

  /* FileName Setting */
  String m_FileNameProject = "mobilem2";
  /**
   * Stays the text "null" in file names unless SetExceptionReport receives a positive account id.
   */
  String m_FileNameAccount = "null";
  String m_FileName = "";

  protected String doInBackground(String... params) {
     FtpUpload();
      // The listener therefore always receives null; the outcome of the uploads shows only in the
      // log.
      return null;
  }

  protected void onPreExecute() {
      super.onPreExecute();
      // Not cancelable, so the user waits until onPostExecute dismisses it after the upload ends.
      mLoadingDialog = ProgressDialog.show(m_Context, "", "Sending Crash Report ....", true);
      mLoadingDialog.setCancelable(false);
  }

  protected void onProgressUpdate(Integer... progress) {
  }

  protected void onPostExecute(String result) {
      super.onPostExecute(result);
      mLoadingDialog.dismiss();
      notifyOnTaskListener(result);
  }
  
  public void SetExceptionReport(NativeError e){
	  // A null error leaves m_CrashReportData at its previous value, which is the bare header if
	  // nothing was set before.
	  if(e==null)return;
	  
	  if(e.m_AccountID > 0)
          m_FileNameAccount = e.m_AccountID + "";
      StringBuffer report = null;
      String DOUBLE_LINE_SEP = "\n\n";
      String SINGLE_LINE_SEP = "\n";
      StackTraceElement[] arr = e.getStackTrace();
      report = new StringBuffer(e.toString());
      report.append(DOUBLE_LINE_SEP);
      report.append("--------- Stack trace ---------\n\n");
      for (int i = 0; i < arr.length; i++) {
          report.append("    ");
          report.append(arr[i].toString());
          report.append(SINGLE_LINE_SEP);
      }
      report.append("-------------------------------\n\n");

      report.append("--------- Cause ---------\n\n");
      // Only the direct cause is written; deeper causes in the chain are not followed.
      Throwable cause = e.getCause();
      if (cause != null) {
          report.append(cause.toString());
          report.append(DOUBLE_LINE_SEP);
          arr = cause.getStackTrace();
          for (int i = 0; i < arr.length; i++) {
              report.append("    ");
              report.append(arr[i].toString());
              report.append(SINGLE_LINE_SEP);
          }
      }

      ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
      ActivityManager activityManager = (ActivityManager) m_Context.getSystemService(Context.ACTIVITY_SERVICE);
      activityManager.getMemoryInfo(mi);
      // Dividing by 1048576 (2^20) turns bytes into whole megabytes, truncating; 3221225472 bytes
      // reads as 3072.
      long availableMegs = mi.availMem / 1048576L;
      String totalMemMegs = "Only support SDK >= 16";
      // totalMem exists only from API 16, so older devices get the fixed message instead of a
      // number.
      if (Build.VERSION.SDK_INT > 15) {
          totalMemMegs = String.valueOf(mi.totalMem / 1048576L);
      }

      report.append("-------------------------------\n\n");
      report.append("--------- Device ---------\n\n");
      report.append("Brand: ");
      report.append(Build.BRAND);
      report.append(SINGLE_LINE_SEP);
      report.append("Device: ");
      report.append(Build.DEVICE);
      report.append(SINGLE_LINE_SEP);
      report.append("Model: ");
      report.append(Build.MODEL);
      report.append(SINGLE_LINE_SEP);
      report.append("Total Memory(M): ");
      report.append(totalMemMegs);
      report.append(SINGLE_LINE_SEP);
      report.append("Avaliable Memory(M): ");
      report.append(availableMegs);
      report.append(SINGLE_LINE_SEP);

      report.append("Id: ");
      report.append(Build.ID);
      report.append(SINGLE_LINE_SEP);
      report.append("Product: ");
      report.append(Build.PRODUCT);
      report.append(SINGLE_LINE_SEP);
      report.append("SDK: ");
      report.append(Build.VERSION.SDK_INT);
      report.append(SINGLE_LINE_SEP);
      report.append("Release: ");
      report.append(Build.VERSION.RELEASE);
      report.append(SINGLE_LINE_SEP);
      report.append("Incremental: ");
      report.append(Build.VERSION.INCREMENTAL);
      report.append(SINGLE_LINE_SEP);
      report.append("-------------------------------\n\n");

      m_CrashReportData = report.toString();
  }
  
  private void FtpUpload(){
	  InputStream instream,googlein=null;
	  // set file name as current time
	  SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
      String currentDateandTime = sdf.format(new Date());

      // The name joins the project tag, the local time as yyyyMMdd_HHmmss, and the account id, so
      // reports from one account sort by time.
      m_FileName = m_FileNameProject +"_"+currentDateandTime+"_"+m_FileNameAccount + ".txt";


        /** Google Dump */
      int versionCode=0;
      try{
          PackageInfo pinfo = m_Context.getPackageManager().getPackageInfo(m_Context.getPackageName(),0);
          // versionCode stays 0 if the package lookup fails, and the zip name then ends in _0.
          versionCode = pinfo.versionCode;
      }catch(PackageManager.NameNotFoundException e){
          e.printStackTrace();
      }

      String GoogleDumpName = m_FileNameProject +"_"+currentDateandTime+"_"+m_FileNameAccount + "_"+ versionCode +".zip";
      try {
		instream = new ByteArrayInputStream(
				  m_CrashReportData.getBytes("UTF-8"));
		  
	 // The text report goes up before the dump directory is touched, so it is sent even when no
	 // dump files exist.
	 uploadFile(m_FileName,instream);
        Log.i("upload crash report ","m_FileName: "+m_FileName);
        Log.i("upload crash report ","m_GoogleBreakPath: "+m_GoogleBreakPath);

     //upload google dump
     File[] dmp = new File(m_GoogleBreakPath).listFiles();
     if(dmp == null){
         Log.i("upload crash report ","Can't found google crash dump file!");
     }else{
         Zip zip = new Zip();
         zip.makeZip(m_GoogleBreakPath+"/"+GoogleDumpName);

         for (int i=0; i< dmp.length; i++){
             try {
                 zip.addZipFile(m_GoogleBreakPath+"/"+dmp[i].getName());
                 Log.i("upload crash report ","GoogleDumpName: "+GoogleDumpName);
                 zip.ZipCount++;
                 // Each dump file is deleted only after it was added without an exception, so a
                 // file that failed to add stays for the next report.
                 dmp[i].delete();
             } catch(IOException e) {
                 e.printStackTrace();
                 Log.i("upload crash report ","addZipFile fail: " + e.getMessage());
             }
         }

         if(!FileHandler.LOGIN_SDK_USERID.isEmpty()){
             // When a store login id is set, the save data is read from that user's subfolder
             // instead of the shared one.
             SAVEDATA_PATH = RESOURCE_PATH+ASSETS_PATH+"/"+FileHandler.LOGIN_SDK_USERID+"/"+FileHandler.SAVEDATA_FILE;
         }
         //savedata
         File savedata = new File(SAVEDATA_PATH);
         if(savedata.exists()){
             try {
                 zip.addZipFile(SAVEDATA_PATH);
                 Log.i("upload crash report ","add : "+SAVEDATA_PATH);
                 zip.ZipCount++;
                 // The save data file is removed once it is in the archive, while the game list,
                 // version and download log files below are added and left in place.
                 savedata.delete();
             } catch (IOException e) {
                 e.printStackTrace();
             }
         }
         String gamelist_path= RESOURCE_PATH+ASSETS_PATH+"/"+FileHandler.GAMEDATAFILELIST_FILE;
         File gamelist = new File(gamelist_path);
         if(gamelist.exists()){
             try{
                 zip.addZipFile(gamelist_path);
                 Log.i("upload crash report ","add : "+gamelist_path);
                 zip.ZipCount++;
             }catch (IOException e){
                 e.printStackTrace();
             }
         }
         String gameVersion_path= RESOURCE_PATH+ASSETS_PATH+"/"+FileHandler.GAME_VERSION_FILE;
         File gameVersion = new File(gameVersion_path);
         if(gameVersion.exists()){
             try{
                 zip.addZipFile(gameVersion_path);
                 Log.i("upload crash report ","add : "+gameVersion_path);
                 zip.ZipCount++;
             }catch (IOException e){
                 e.printStackTrace();
             }
         }
         String dl_log_path= RESOURCE_PATH+ASSETS_PATH+"/"+FileHandler.DL_LOG_DIR;
         File dl_log = new File(dl_log_path);
         if(dl_log.exists()){
             try{
                 zip.addZipFile(dl_log_path);
                 Log.i("upload crash report ","add : "+dl_log_path);
                 zip.ZipCount++;
             }catch (IOException e){
                 e.printStackTrace();
             }
         }

         // The archive is closed before it is opened for reading, so its contents are complete
         // when uploaded.
         zip.closeZip();

         File zipFile = new File(m_GoogleBreakPath,GoogleDumpName);
          try {
               googlein= new FileInputStream(zipFile);
         } catch (FileNotFoundException e) {
              e.printStackTrace();
         }

         // The local zip is deleted only when storeFile reported success; otherwise it stays in
         // the dump directory.
         if(uploadFile(GoogleDumpName,googlein)){
             zipFile.delete();
         }
     }
  } catch (IOException e1) {
		e1.printStackTrace();
	}
}

  /**
   * Returns true only when storeFile succeeds. The given stream is closed here whether or not the
   * upload worked, so callers must not reuse it.
   */
  public boolean uploadFile(String filename,InputStream instream){
	  boolean bResult = false;
	  FTPClient client = new FTPClient();
	   try
      {
     		// Both timeouts are in milliseconds, so a stalled connect or transfer gives up after
     		// six seconds.
     		client.setDataTimeout(6000);
     		client.setConnectTimeout(6000);
     		if(!client.isConnected()){
     			Log.i("upload crash report ","start connect ftp");
               // FTPClient.DEFAULT_PORT is the standard FTP control port 21.
               client.connect(InetAddress.getByName(m_FtpHost), FTPClient.DEFAULT_PORT);
               System.out.print(client.getReplyString());
     		}

          Log.i("upload crash report ","connect ok");
          if(client.login(m_FtpUser, m_FtpPassword)){
			Log.i("upload crash report ","client.login ok");

              // Binary type keeps the zip bytes unchanged, whereas ASCII type may rewrite line
              // endings.
              if(!client.setFileType(FTPClient.BINARY_FILE_TYPE)){
                  Log.i("upload crash report ","setFileType BINARY fail.");
              }

              client.setFileTransferMode(FTPClient.STREAM_TRANSFER_MODE);
              // Passive mode makes the client open the data connection, which suits devices behind
              // NAT.
              client.enterLocalPassiveMode();
    	}
        else {
					client.logout();
					Log.i("upload crash report ","client.login fail");
    		}

          Log.i("upload crash report ","working dir: "+client.printWorkingDirectory());
    	  // ---- change the directory work folder ----
            if(client.changeWorkingDirectory(m_WorkDir)){
                Log.i("upload crash report ","changeWorkingDirectory true: "+ m_WorkDir);
                bResult = client.storeFile(filename,instream);
                Log.i("upload crash report ","finished");
            }else{
                Log.i("upload crash report ","makeDirectory dir: "+m_WorkDir);
                client.makeDirectory(m_WorkDir);
                client.changeWorkingDirectory(m_WorkDir);
                Log.i("upload crash report ","working dir: "+client.printWorkingDirectory());
                bResult = client.storeFile(filename,instream);
                Log.i("upload crash report ","finished");
            }

        instream.close();
        client.noop();
        client.logout();
        Log.i("upload crash report ","logout");
       }
		catch(FTPConnectionClosedException e)
       {
           System.err.println("Server closed connection.");
              e.printStackTrace();
         }
      catch (Exception e)
         {
             e.printStackTrace();
         }
		finally{
			 if(instream != null){
				 try{
					 instream.close();
				 }catch(IOException ioe){
					 System.err.println(ioe.toString());
				 }
			 }
			 if(client.isConnected()){
                 try{
                     client.disconnect();
                     Log.i("upload crash report ","disconnect");
                 }catch(IOException ioe){
                     System.err.println(ioe.toString());
                 }
             }
		}
	    return bResult;
  }
  

  public void UrlUpload(){
      InputStream instream = null;
      // The placeholders take user, password, host and path in that order, and the ;type=i suffix
      // asks the URL handler for image (binary) transfer.
      String ftpUrl = "ftp://%s:%s@%s/%s;type=i";

      // set file name as current time
      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
      String currentDateandTime = sdf.format(new Date());
      // Unlike FtpUpload, the account id comes before the timestamp in this name.
      m_FileName = m_FileNameProject + "_" + m_FileNameAccount+"_"+currentDateandTime+".txt";
      Log.i("upload crash report ","m_FileName: "+m_FileName);

      String filePath = m_WorkDir+m_FileName;
      ftpUrl = String.format(ftpUrl, m_FtpUser, m_FtpPassword, m_FtpHost, filePath);
      // the password is masked before the URL is logged
      String maskedUrl = ftpUrl.replace(":" + m_FtpPassword + "@", ":****@");
      System.out.println("URL: " + maskedUrl);
      Log.i("upload crash report ",maskedUrl);

      try {
          instream = new ByteArrayInputStream(
                    m_CrashReportData.getBytes("UTF-8"));
      } catch (UnsupportedEncodingException e1) {
          e1.printStackTrace();
      }

      try {
          // Encoding each slash in the path as %2F keeps it from being split into separate
          // directory segments when the URL is parsed.
          ftpUrl = ftpUrl.replace(filePath, filePath.replace("/","%2F"));
          URL url = new URL(ftpUrl);
          System.out.println("new URL");
          URLConnection conn = url.openConnection();
          System.out.println("Class name: " + conn.getClass().getName());
          conn.setDoInput(true);
          conn.setDoOutput(true);
          if (conn.getDoInput() == true)
              System.out.println("true input");
          else
              System.out.println("false input");

          // OutputStreamWriter without a charset uses the platform default, which on Android is
          // UTF-8, matching the bytes built above.
          OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
          System.out.println("outputStream");
          try {
              wr.write(m_CrashReportData);
              wr.flush();
          } finally {
              wr.close();
          }

          instream.close();
          System.out.println("File uploaded");
      } catch (IOException e) {
          e.printStackTrace();
      }
  }
}
