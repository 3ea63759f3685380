package com.dalrovel.gv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;

import com.dalrovel.GameRun;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class CrashTest extends GameRun {
	FtpServer m_kServer;
	File m_kHome;
	UserManager m_kUsers;
	/**
	 * Kept as a field so a test can change the user's authorities and save the user again while
	 * the server runs.
	 */
	BaseUser m_kUser = new BaseUser();

	@Before
	public void StartFtpServer() throws Exception {
		m_kHome = Files.createTempDirectory("ftp").toFile();
		FtpServerFactory kFactory = new FtpServerFactory();
		ListenerFactory kListener = new ListenerFactory();
		kListener.setServerAddress("127.0.0.1");
		kListener.setPort(21);
		kFactory.addListener("default", kListener.createListener());
		m_kUser.setName("FTP_USER");
		m_kUser.setPassword("FTP_PASSWORD");
		m_kUser.setHomeDirectory(m_kHome.getPath());
		// WritePermission lets uploads store files; CrashReport later replaces it with no
		// authorities so writes are refused.
		m_kUser.setAuthorities(List.<Authority>of(new WritePermission()));
		m_kUsers = kFactory.getUserManager();
		m_kUsers.save(m_kUser);
		m_kServer = kFactory.createServer();
		m_kServer.start();
		// crash.ftp.host names the same address the listener is bound to.
		System.setProperty("crash.ftp.host", "127.0.0.1");
	}

	@After
	public void StopFtpServer() {
		m_kServer.stop();
	}

	/** The engine's crash, with two dumps, the save data and the game's md5 and log files on storage. */
	static NativeCrashActivity Crash() throws Exception {
		GAMEActivity kGame = Launch().get();
		String kM2 = FileHandler.RESOURCE_PATH + "m2/";
		// The save folder is named after the user id, which is also set as LOGIN_SDK_USERID below;
		// uploaded names then end in _1005.
		new File(kM2 + "1005").mkdirs();
		for (String kFile : new String[] { "googlebreak/a.dmp", "googlebreak/b.dmp", "1005/.savedata",
				"gamedatafilelist.md5", "gameversion.md5", "dl_log.txt" }) {
			// Each file's content is its own relative path, which ReportAndZip uses to check what
			// went into the zip.
			Files.write(new File(kM2 + kFile).toPath(), kFile.getBytes());
		}
		FileHandler.LOGIN_SDK_USERID = "1005";
		NativeCrashHandler.makeCrashReport("SIGSEGV in engine", null);
		// The crash report starts an activity through the game; that intent is taken from the
		// shadow and built into the crash activity so its dialog appears.
		NativeCrashActivity kCrash = Robolectric.buildActivity(NativeCrashActivity.class,
				shadowOf(kGame).getNextStartedActivity()).setup().get();
		assertEquals("Error report", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		return kCrash;
	}

	static void Click(int _nButton) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(_nButton).performClick();
		Until(() -> true);
	}

	File Uploaded(String _kEnd) {
		// listFiles returns null if the crash folder does not exist, which would throw here; the
		// method returns null when no name ends with the suffix.
		for (File kFile : new File(m_kHome, "crash").listFiles()) {
			if (kFile.getName().endsWith(_kEnd)) {
				return kFile;
			}
		}
		return null;
	}

	/** OK uploads the report and the zip of dumps and files, then finishes; Cancel deletes and finishes. */
	@Test
	public void CrashReport() throws Exception {
		NativeCrashActivity kCrash = Crash();
		Click(AlertDialog.BUTTON_POSITIVE);
		// Until waits for the activity to finish instead of asserting it at once; the upload
		// checks below rely on this.
		assertTrue(Until(kCrash::isFinishing));
		assertTrue(Uploaded("_1005.txt").exists());
		assertTrue(Uploaded("_1005_1.zip").exists());
		// After a good upload, the dump folder is emptied but kept, and the save file is deleted.
		assertEquals(0, new File(FileHandler.RESOURCE_PATH + "m2/googlebreak").list().length);
		assertFalse(new File(FileHandler.RESOURCE_PATH + "m2/1005/.savedata").exists());

		// A further upload adds a third file to the crash folder, after the report and the zip.
		AndroidCrashHandler.getInstance().UrlUpload();
		assertTrue(Until(() -> new File(m_kHome, "crash").list().length == 3));

		kCrash = Crash();
		Click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(kCrash.isFinishing());
		// Cancel removes the dump folder itself, unlike a successful upload, which only empties
		// it.
		assertFalse(new File(FileHandler.RESOURCE_PATH + "m2/googlebreak").exists());

		// With no authorities the server refuses writes; the activity still finishes, but one
		// entry stays in googlebreak.
		m_kUser.setAuthorities(List.<Authority>of());
		m_kUsers.save(m_kUser);
		kCrash = Crash();
		Click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(Until(kCrash::isFinishing));
		assertEquals(1, new File(FileHandler.RESOURCE_PATH + "m2/googlebreak").list().length);

		// With the server stopped, OK still ends with the activity finishing.
		m_kServer.stop();
		kCrash = Crash();
		Click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(Until(kCrash::isFinishing));
	}

	/** The report holds the crash, its stack and the device; the zip holds the dumps and the files. */
	@Test
	public void ReportAndZip() throws Exception {
		NativeCrashActivity kCrash = Crash();
		Click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(Until(kCrash::isFinishing));
		String kReport = new String(Files.readAllBytes(Uploaded(".txt").toPath()));
		// The report opens with the NativeError type and message and then the stack section; a
		// Cause section follows, and a Device section built from Build.BRAND and Build.DEVICE.
		assertTrue(kReport.startsWith("com.dalrovel.gv.NativeError: SIGSEGV in engine\n\n--------- Stack trace ---------\n\n    "));
		assertTrue(kReport.contains("--------- Cause ---------"));
		assertTrue(kReport.contains("--------- Device ---------\n\nBrand: " + Build.BRAND + "\nDevice: " + Build.DEVICE));
		List<String> kEntries = new ArrayList<String>();
		ZipInputStream kZip = new ZipInputStream(new FileInputStream(Uploaded(".zip")));
		// Entries are named by file name alone, so a.dmp and .savedata appear without googlebreak/
		// or 1005/, while their contents still hold the full path written in Crash.
		for (ZipEntry kEntry; (kEntry = kZip.getNextEntry()) != null;) {
			kEntries.add(kEntry.getName() + "=" + new String(kZip.readAllBytes()));
		}
		kZip.close();
		// Sorted so that the order in which entries were written does not matter to the
		// comparison.
		kEntries.sort(null);
		assertEquals(List.of(".savedata=1005/.savedata", "a.dmp=googlebreak/a.dmp", "b.dmp=googlebreak/b.dmp",
				"dl_log.txt=dl_log.txt", "gamedatafilelist.md5=gamedatafilelist.md5", "gameversion.md5=gameversion.md5"), kEntries);
		// makeZip into a folder that does not exist throws FileNotFoundException instead of
		// creating the folder.
		assertThrows(FileNotFoundException.class, () -> new Zip().makeZip(m_kHome + "/missing/x.zip"));
	}
}
