/*
 * Checks how assets are copied into RESOURCE_PATH/m2, and checks Zip.unzip. CopyAssets relies on
 * its order of steps. First, a fresh launch copies everything, and a second copy returns false.
 * Next, after m2 is deleted, an existing data/pkg folder limits the copy to the version and ini
 * files. Last, a directory standing where gameversion.md5 belongs makes the copy throw. Unzip
 * builds its own archive in a temporary folder.
 */
package com.dalrovel.gv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dalrovel.GameRun;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class FileHandlerTest extends GameRun {

	/** A first install copies assets/m2; with data/pkg present only the version and ini files. */
	@Test
	public void CopyAssets() throws Exception {
		Launch();
		File kM2 = new File(FileHandler.RESOURCE_PATH + "m2");
		assertTrue(FileHandler.copyAssets());
		assertEquals("1.0.0\n", new String(Files.readAllBytes(new File(kM2, "gameversion.md5").toPath())));
		assertTrue(new File(kM2, "data/ini/t_message.ini").exists());
		// A second copy returns false once the files are already in place.
		assertFalse(FileHandler.copyAssets());

		assertTrue(FileHandler.deleteDir(kM2));
		assertFalse(kM2.exists());
		FileHandler.checkGoogleBreakDir();
		new File(kM2, "data/pkg").mkdirs();
		assertTrue(FileHandler.copyAssets());
		assertTrue(new File(kM2, "gameversion.md5").exists());
		assertTrue(new File(kM2, "data/ini/c_updateframe.ini").exists());
		assertTrue(new File(kM2, "data/ini/t_message.ini").exists());
		// With data/pkg present, gamedatafilelist.md5 is not copied, while gameversion.md5 and the
		// ini files are.
		assertFalse(new File(kM2, "gamedatafilelist.md5").exists());

		assertTrue(FileHandler.deleteDir(kM2));
		// A directory named gameversion.md5 blocks that file from being written, so copyAssets
		// throws IOException.
		new File(kM2, "gameversion.md5").mkdirs();
		assertThrows(IOException.class, FileHandler::copyAssets);
	}

	/** Unzip writes beside the archive, folders included, and skips an entry that leaves its folder. */
	@Test
	public void Unzip() throws Exception {
		File kDir = Files.createTempDirectory("unzip").toFile();
		File kZip = new File(kDir, "pack/update.zip");
		kZip.getParentFile().mkdirs();
		ZipOutputStream kOut = new ZipOutputStream(new FileOutputStream(kZip));
		// "data/" is a folder entry written with no content; "../escape.txt" names a path outside
		// the archive's folder.
		for (String kName : new String[] { "data/", "data/a.ini", "b.txt", "../escape.txt" }) {
			kOut.putNextEntry(new ZipEntry(kName));
			if (!kName.endsWith("/")) {
				kOut.write(kName.getBytes());
			}
		}
		kOut.close();
		// Files are written into the archive's own folder, pack/, not the working directory.
		new Zip().unzip(kZip.getPath());
		assertEquals("data/a.ini", new String(Files.readAllBytes(new File(kDir, "pack/data/a.ini").toPath())));
		assertTrue(new File(kDir, "pack/b.txt").exists());
		// The entry that leaves its folder is not written to the parent folder.
		assertFalse(new File(kDir, "escape.txt").exists());
	}
}
