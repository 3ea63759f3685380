/*
 * Places the game's bundled assets and working directories on external storage. setAssetManager
 * fixes RESOURCE_PATH to the package's own folder and stores the AssetManager; the copy methods
 * log and do nothing until it has run. copyAssets reports a first install when the md5 file list
 * is absent. It then copies either the whole asset tree through the recursive copyFileOrDir or,
 * when the pkg directory already exists, only the version file and two ini files.
 */
package com.dalrovel.gv;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHandler {
    public static final String ASSETS_PATH = "m2";

    public static void setAssetManager(Activity ac){
        RESOURCE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/"+ac.getPackageName()+"/";
        assetManager = ac.getAssets();
    }
    public static final String PACK_VERSION = "PackVersion";
    /**
     * Default root used until setAssetManager replaces it; classes that copy it before that call
     * keep this value.
     */
    public static String RESOURCE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/dalrovel/";
    public static final String GOOGLEBREAK_DIR = "googlebreak";

    public static final String TRANSLATE_MSG_FILE = "/data/ini/t_message.ini"; // 需要動態檢查的路徑
    public static final String UPDATE_FRAME_FILE  = "/data/ini/c_updateframe.ini"; // 需要動態檢查的路徑

    // md5紀錄檔用於更新準備清單
    public static final String GAMEDATAFILELIST_FILE = "gamedatafilelist.md5";
    public static final String GAME_VERSION_FILE = "gameversion.md5";
    public static final String DL_LOG_DIR = "dl_log.txt";

    public static final String SAVEDATA_FILE = ".savedata";//儲存帳號資訊的路徑
    //Google商店
    public static String LOGIN_SDK_USERID = "";//儲存google商店登入後帳號ID

    public static void checkGoogleBreakDir()
    {
        //googlebreak dump dir
        String path = RESOURCE_PATH + ASSETS_PATH + "/" + GOOGLEBREAK_DIR;
        File dir = new File(path);
        if(!dir.exists()){
            dir.mkdirs();
        }
        //check test data/ini
        String path2 = RESOURCE_PATH + ASSETS_PATH + "/data/ini";
        File dir2 = new File(path2);
        if(!dir2.exists()){
            dir2.mkdirs();
        }
    }
    public static boolean deleteDir(File path){
        if (path.exists()) {
            File[] files = path.listFiles();
            // listFiles gives null for a plain file, so a file path returns true here without
            // being deleted.
            if (files == null) {
                return true;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDir(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        // Results of nested deletes are ignored; the return value only reports whether this path
        // itself was removed, which fails if any child remained.
        return(path.delete());
    }

    public static boolean copyAssets() throws Exception {
        // 判斷第一次安裝
        String checkFilePath = RESOURCE_PATH + ASSETS_PATH +"/"+ FileHandler.GAMEDATAFILELIST_FILE;
        File checkFile=new File(checkFilePath);
        boolean bfirstInstall;

        if(!checkFile.exists()){
            bfirstInstall = true;
        }
        else{
            bfirstInstall = false;
        }

        //檢查sdcard路徑是否存在(取得遊戲全部資料檔案為.pkg)
        String pkgpath = RESOURCE_PATH + ASSETS_PATH +"/data/";
        File dir=new File(pkgpath+"pkg");
        if (dir.exists() && dir.isDirectory()) {
            // pkg 目錄已存在，只複製版本檔與設定檔
            Log.i("sd path", pkgpath+" has exist!");
            copyFileOrDir(ASSETS_PATH+"/"+FileHandler.GAME_VERSION_FILE);
            copyFileOrDir(ASSETS_PATH+FileHandler.UPDATE_FRAME_FILE);
            copyFileOrDir(ASSETS_PATH+FileHandler.TRANSLATE_MSG_FILE);
        }
        else{
            //資料夾不存在，於SDK資料夾建立ASSETS_PATH目錄
            Log.i("sd path", pkgpath +" hasn't exist!");
            copyFileOrDir(ASSETS_PATH);
        }

        return bfirstInstall;
    }

    public static void copyFileOrDir(String path) throws IOException {
        if(assetManager==null){
            Log.i("FileHandler", "setAssetManager() first!");
        } else {
            try {
                String assets[] = assetManager.list(path);
                // list returns an empty array for a file, so that case is copied as one file. A
                // folder is created on storage and each entry recursed into, so m2 holding x leads
                // to a call for m2/x.
                if (assets.length == 0) {
                    copyFileToSDCard(path);
                } else {
                    String fullPath = RESOURCE_PATH + path;
                    File dir = new File(fullPath);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    for (int i = 0; i < assets.length; ++i) {
                        copyFileOrDir(path + "/" + assets[i]);
                    }
                }
            } catch (IOException ex) {
                Log.e("FileHandler", "I/O Exception", ex);
                throw ex;
            }
        }
    }
    public static AssetManager assetManager = null;

    public static void copyFileToSDCard(String filename) throws IOException {
        if (assetManager == null) {
            Log.i("FileHandler", "setAssetManager() first!");
        } else {
            InputStream in = null;
            OutputStream out = null;
            try {
                in = assetManager.open(filename);
                String sdcardpath = RESOURCE_PATH + filename;
                Log.i("copyFile", sdcardpath);
                File outFile = new File(sdcardpath);
                out = new FileOutputStream(outFile);
                copyFile(in, out);
                in.close();
                out.flush();
                out.close();
            } catch (IOException e) {
                Log.e("copyFile", e.getMessage());
                if (out != null) {
                    // A partly written file is removed once its output stream was opened, and the
                    // exception is rethrown to the caller.
                    new File(RESOURCE_PATH + filename).delete();
                }
                throw e;
            } finally {
                if (out != null) {
                    // Closing again here covers the exception path; on success the streams were
                    // already closed above.
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            }
        }
    }
    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        // Copies in 1 KB chunks, writing only the bytes each read returned, until read gives -1 at
        // end of stream.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
