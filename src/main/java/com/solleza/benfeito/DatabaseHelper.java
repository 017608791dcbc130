/*
 * Keeps one shared helper for a prebuilt SQLite file that ships in the app's assets. The
 * constructor works out the databases directory, then prepareDatabase either copies the asset into
 * place on first run or opens the existing file read-write into the database field. getInstance
 * stores the application context, so the single instance does not hold on to an activity.
 */
package com.solleza.benfeito;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static String databaseName = "drfitness.sqlite";
    /**
     * Static and set by the constructor, so it is only valid once an instance exists.
     */
    private static String databasePath;
    private SQLiteDatabase database;
    private Context context;

    private static DatabaseHelper instance;

    /**
     * Synchronized so that two callers cannot each build an instance and copy the file twice.
     */
    public static synchronized DatabaseHelper getInstance(Context context){
        if(instance == null){
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    private DatabaseHelper(Context context) {
        super(context, databaseName, null, 1);
        this.context = context;

        // Newer API levels take the data directory from ApplicationInfo; older ones build the path
        // from the package name.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            databasePath = context.getApplicationInfo().dataDir + "/databases/";
        }
        else{
            databasePath = "/data/data/" + context.getPackageName() + "/databases/";
        }
        prepareDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    private void copyDatabaseFromAssets() throws IOException {
        InputStream input_stream = null;
        OutputStream output_stream = null;
        try {
            input_stream = this.context.getAssets().open(databaseName);

            String output_stream_name = databasePath + databaseName;
            output_stream = new FileOutputStream(output_stream_name);

            // Copies in 1 KB chunks until read returns -1 at end of stream; for example, a
            // 2500-byte asset is written as 1024, 1024 and 452 bytes.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = input_stream.read(buffer)) > 0)
                output_stream.write(buffer, 0, length);

            output_stream.flush();
            output_stream.close();
            input_stream.close();
        } catch(Exception e){
            e.printStackTrace();
            // The streams are closed and the error goes on to prepareDatabase.
            if (output_stream != null) output_stream.close();
            if (input_stream != null) input_stream.close();
            throw e;
        }
    }

    private boolean openDatabase() {
        database = SQLiteDatabase.openDatabase(databasePath + databaseName, null, SQLiteDatabase.OPEN_READWRITE);
        return database.isOpen();
    }

    public void prepareDatabase() {
        // On first run, getReadableDatabase makes the framework create the databases directory and
        // an empty file, which the asset copy then overwrites; close in finally releases that
        // handle. A copy failure becomes an Error, so construction fails instead of leaving an
        // empty database. On this path the database field stays null.
        if(!databaseExists()) {
            this.getReadableDatabase();

            try {
                copyDatabaseFromAssets();
            } catch (IOException e) {
                e.printStackTrace();
                throw new Error("Error copying database");
            } finally {
                this.close();
            }
        } else {
            // On later runs the existing file is opened read-write and kept in database; the
            // boolean result is ignored.
            openDatabase();
        }
    }

    /**
     * True only when a file exists at databasePath plus databaseName; it does not check that the
     * file is a valid database.
     */
    public boolean databaseExists() {
        boolean result = false;

        try {
            String db_path = databasePath + databaseName;
            File db_file = new File(db_path);
            result = db_file.exists();
        } catch(SQLiteException e){
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    @Override
    public synchronized void close() {
        if(database != null)
            database.close();
        SQLiteDatabase.releaseMemory();
        super.close();
    }
}
