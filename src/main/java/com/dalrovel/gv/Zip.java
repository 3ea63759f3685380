package com.dalrovel.gv;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Builds zip archives of crash files and extracts archives. For writing, call makeZip first, since
 * it opens dest, wraps it in out and allocates data. Then call addZipFile once per file, and
 * closeZip last. These three instance fields carry state between the calls. unzip works on its own
 * and extracts into the archive's own folder, skipping entries that would resolve outside it.
 */
public class Zip {

	 /**
	  * The same size is used for the read buffer and for BufferedInputStream.
	  */
	 static final int BUFFER = 2048;
     /**
      * This is static, so it is shared by all instances. closeZip reads it to decide which stream
      * to close.
      */
     static int ZipCount = 0;
     ZipOutputStream out = null;
     byte data[];
     FileOutputStream dest = null;


     public void makeZip(String zipName) throws FileNotFoundException
     {
             try
             {
                     // On failure nothing is built, and the caller gets the error.
                     dest = new FileOutputStream(zipName);
             } catch (FileNotFoundException e)
             {
                     e.printStackTrace();
                     throw e;
             }
             Log.i("upload crash report ","makeZip: " + zipName);
             out = new ZipOutputStream(new BufferedOutputStream(dest));
             // Maximum deflate compression, trading speed for smaller uploads.
             out.setLevel(Deflater.BEST_COMPRESSION);
             data = new byte[BUFFER];

     }

     public void addZipFile(String name) throws IOException
     {
             Log.i("upload crash report " , "Adding Zip: " + name);
             FileInputStream fi = new FileInputStream(name);
             
             BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);
             // Only the part after the last slash becomes the entry name, so "/a/b/c.txt" is
             // stored as "c.txt". Without a slash, lastIndexOf gives -1, and -1 + 1 = 0 keeps the
             // whole name. Two files with the same base name make putNextEntry throw ZipException
             // for a duplicate entry.
             ZipEntry entry = new ZipEntry(name.substring(name.lastIndexOf("/") + 1));
             // The full source path is kept in the entry comment, since the name has lost it.
             entry.setComment(name);
             try
             {
                     out.putNextEntry(entry);
                     int count;
                     while ((count = origin.read(data, 0, BUFFER)) != -1)
                     {
                             out.write(data, 0, count);
                     }
             } finally
             {
                     // Only the source file is closed, so out stays open for more entries.
                     origin.close();
             }

     }

     public void closeZip()
     {
             try
             {
                     // The out branch closes the zip stream, which finishes the archive and closes
                     // dest beneath it. The else branch closes only the file stream.
                     if (ZipCount > 0)
                     {
                             out.close();
                     } else
                     {
                             dest.close();
                     }
             } catch (IOException e)
             {
                     e.printStackTrace();
             }
     }

     public void unzip(String zipName) {
 		ZipInputStream zin = null;
 		FileOutputStream fout = null;
 		try  {
 			Log.i("Decompress","Unzipping zipName: " + zipName);
			
 			// Files are extracted next to the archive: "/sd/x/r.zip" gives "/sd/x/". With no
 			// slash, the result is "", which is relative to the working directory.
 			String targetLocation = zipName.substring(0 ,zipName.lastIndexOf("/") + 1);
 			
 			Log.i("Decompress","Unzipping path: " + targetLocation );
 			
 			// The trailing separator keeps the prefix check on a folder boundary, so "/sd/xy/f"
 			// does not pass as being inside "/sd/x/".
 			String basePath = new File(targetLocation).getCanonicalPath() + File.separator;
 			FileInputStream fin = new FileInputStream(zipName);
 			zin = new ZipInputStream(fin);
 			ZipEntry ze = null;
 			while ((ze = zin.getNextEntry()) != null) {
 				Log.i("Decompress","Unzipping file: " + ze.getName());
 				
 				// skip entries that would land outside the target folder
 				if(!new File(targetLocation + ze.getName()).getCanonicalPath().startsWith(basePath))
 					continue;
 	
 				//create dir..
 				if(ze.isDirectory()) {
 					// mkdirs also creates any missing parent folders for directory entries.
 					File f = new File(targetLocation + ze.getName() );
 					if(!f.isDirectory())
 						f.mkdirs();
 				
 				} else {
 					
 					// No parent folders are created for file entries, so they must already exist
 					// or come from an earlier directory entry.
 					Log.i("Decompress","Unzipping : " + targetLocation + ze.getName());
 					
 					byte[] buffer = new byte[1024];
 					fout = new FileOutputStream(targetLocation + ze.getName());
 					// Copies 1024 bytes at a time until read returns -1 at the end of the current
 					// entry.
 					for (int c = zin.read(buffer); c != -1; c = zin.read(buffer)) {
 						fout.write(buffer, 0, c);
 					}
 					zin.closeEntry();
 					fout.close();
 				}
 			}
 			zin.close();
 		} catch(Exception e) {
 			// Any failure stops extraction and is only logged. Files already written stay on disk.
 			Log.e("Decompress", "unzip", e);
 		} finally {
 			// Closes whatever is still open after a failure; errors while closing are only logged.
 			try {
 				if (fout != null)
 					fout.close();
 				if (zin != null)
 					zin.close();
 			} catch (IOException e) {
 				Log.e("Decompress", "close", e);
 			}
 		}
 	}
}
