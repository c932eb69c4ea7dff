/*
 * Content provider whose data methods all do nothing: query, getType and insert return null,
 * delete and update return 0, and onCreate reports success. The static cacheFile field starts as
 * null, and nothing in this class assigns it.
 */
package com.gallenex.ledgerbooks;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

public class TempFileProvider extends ContentProvider {

    public static File cacheFile = null;

    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        return null;
    }
    public String getType(Uri uri) {
        return null;
    }
    public boolean onCreate() {
        return true;
    }
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }
}
