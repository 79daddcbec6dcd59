package com.dorlavex.transitcore.utilities;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.dorlavex.transitcore.providers.AdditionalTables;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * onCreate, onUpgrade and onDowngrade are empty, so the schema comes only from the bundled asset
 * file that onOpen copies in.
 */
public class DbAssetHelper extends SQLiteOpenHelper {

    private SQLiteDatabase db;
    private String mDbName;
    private int mDbVersion;
    private Context mContext;
    private Object lock = new Object();

    private DbAssetHelper instance;

    public DbAssetHelper(Context context,String dbName,int dbVersion) {
        super(context, dbName, null,dbVersion,new DatabaseErrorHandler() {
            @Override
            public void onCorruption(SQLiteDatabase dbObj) {
               L.log("database corrupted detected");
            }
        });
        L.log("dbName:" + dbName + " version:" + dbVersion);
        mContext = context;
        mDbName = dbName;
        mDbVersion = dbVersion;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    // Replaces the installed db with the bundled asset db when the asset is newer
    @Override
    public void onOpen(SQLiteDatabase db) {
        SQLiteDatabase copiedDb = null;
        // A freshly created empty file reports version 0, so any matching asset replaces it.
        int systemDbVersion = db.getVersion();//0:no db

        // This is null when no asset name matches the pattern, so a versioned asset must be
        // bundled.
        AssetDbInfo assetDbInfo = this.getAssetDbInfoFromFile(mContext);

        L.log("assetDbVersion:" + assetDbInfo.dbVersion + " systemDbVersion" + systemDbVersion);
        // The copy runs only when the asset version is strictly greater. At an equal version the
        // installed file is kept, along with the tables added to it.
        if(assetDbInfo.dbVersion > systemDbVersion) {
            // The copy replaces the file under this open connection, which the helper returns.
            // Without a write-ahead log SQLite reads the replaced file afresh; with one (the
            // default on newer systems) the log's old pages would lie over the copy.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                db.disableWriteAheadLogging();
            }
            try {
                String dbFile = replaceSystemDbWithAssetDb(assetDbInfo.dbFilename);

                if(dbFile != null) {
                    // This is a separate connection to the copied file. The finally block closes
                    // it even if table creation throws.
                    copiedDb = SQLiteDatabase.openDatabase(dbFile,null,SQLiteDatabase.OPEN_READWRITE);
                    // The asset file lacks the app's additional tables, so they are created after
                    // every replacement.
                    createOtherTables(copiedDb);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if(copiedDb != null && copiedDb.isOpen()) {
                    L.log("closing copiedDb");
                    copiedDb.close();
                }
            }
        }

    }



    private void createOtherTables(SQLiteDatabase db) {
        L.log();
        AdditionalTables additionalTables = new AdditionalTables(mContext.getPackageName());
        additionalTables.createOtherTablesIfNecessary(db);
    }


    //the asset db filename starts with its version number
    public static AssetDbInfo getAssetDbInfoFromFile(Context context) {
        AssetDbInfo result = null;
        // The first listed file that matches wins, not the one with the highest version.
        for(String filename:listFiles(context,"")) {
            L.log(filename);
            //also we can retrieve the version
            Pattern pattern = Pattern.compile("^(20[0-9]+).*$");
            Matcher matcher = pattern.matcher(filename);
            if(matcher.find()) {//use the first match
                String dbFilename = matcher.group();
                int dbVersion = Integer.valueOf(matcher.group(1));
                L.log("match dbFilename:" + dbFilename + " dbVersion: " + dbVersion);
                result = new AssetDbInfo(dbFilename,dbVersion) ;
                break;
            }
        }
        return result;
    }


    //io operations here
    private String replaceSystemDbWithAssetDb(String assetFilename) throws IOException {//the db in the system folder is not used; the one in the assets is
        L.log();
        String dbDirectory= getDbDirectoryPath(mContext);
        File dbFile = new File(dbDirectory,mDbName);
        InputStream in = null;
        try {
             in = mContext.getAssets().open(assetFilename);
        } catch (IOException e) {
            L.log("could not open asset " + mDbName);
            e.printStackTrace();
            // the installed file stays as it is
            return null;
        }
        // This creates the databases directory on first run.
        dbFile.getParentFile().mkdirs();
        // This truncates any installed file before the copy.
        FileOutputStream out = new FileOutputStream(dbFile);
        try {
            copyFile(in, out);
        } catch (IOException e) {
            L.log("error copying...");
            e.printStackTrace();
            // a partial copy is no database: drop it, so the next open copies the asset again
            dbFile.delete();
        } finally {
            if(out != null) {
                out.flush();
                out.close();
            }

            if(in != null)
                in.close();
        }
        //should verify the db can open read a database
        return dbFile.exists()? dbFile.getAbsolutePath():null;
    }


    public static String getDbDirectoryPath(Context context) {
        String result = null;
        // From API 17 the data directory comes from ApplicationInfo. Both paths end with a slash.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            result = context.getApplicationInfo().dataDir + "/databases/";
        }
        else
            result = "/data/data/"
                    + context.getPackageName() + "/databases/";
        return result;
    }


    // splits a path into its directory and filename
    private static String[] splitToFilename(File file) {
        L.log();
        String[] dirInfo = file.getPath().split("/");
        StringBuffer dirPath = new StringBuffer();
        int lastIndex = dirInfo.length-1;
        for(int i=0;i<lastIndex;i++) {
            dirPath.append(dirInfo[i]).append(File.separator);
        }
        dirPath.deleteCharAt(lastIndex);
        String filename = dirInfo[lastIndex];
        L.log("dirPath:" + dirPath);
        L.log("filename:" + filename);
        return new String[] {dirPath.toString(),filename};
    }

    private static void copyFile(InputStream in,OutputStream out) throws IOException {
        L.log();
        // Only read bytes are written, because the last chunk is usually shorter than 1024.
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }

    }


    private static String[] listFiles(Context context,String dirFrom) {
        AssetManager am = context.getAssets();
        String[] files = new String[0];
        try {
            // On IOException an empty array is returned, so no asset matches.
            files = am.list(dirFrom);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return files;
    }



}
