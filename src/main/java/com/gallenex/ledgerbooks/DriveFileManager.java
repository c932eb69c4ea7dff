/*
 * Runs Google Drive calls and a content-resolver read as Tasks on one private single-thread
 * executor, so the work stays off the caller's thread. Each Task completes with the result or
 * fails with whatever the body throws. createFile yields the new file id, listFiles a FileList,
 * and both read methods a (name, content) pair.
 */
package com.gallenex.ledgerbooks;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.core.util.Pair;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DriveFileManager {

    private final Drive drive;

    /**
     * A single worker thread runs the queued calls of one instance one at a time, in the order
     * they were submitted.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();

    public DriveFileManager(Drive drive) {
        this.drive = drive;
    }

    public Task<String> createFile(String backupFileName, String description, String content){
        return Tasks.call(executor, () -> {
            ByteArrayContent backupFileContent = ByteArrayContent.fromString("application/octet-stream", content);
            File metadata = new File()
                    .setMimeType("application/octet-stream")
                    .setName(backupFileName)
                    .setDescription(description)
                    .setParents(Collections.singletonList("root"));

            File googleFile = drive.files().create(metadata, backupFileContent).execute();
            // A null reply is turned into an IOException, so the Task fails instead of completing
            // with no id.
            if (googleFile == null) {
                throw new IOException("Null result when requesting file creation.");
            }

            return googleFile.getId();
        });
    }

    public Task<Void> deleteFile(String fileId){
        return Tasks.call(executor, () -> {
            // delete returns no body, so the Task<Void> completes with null on success.
            return drive.files().delete(fileId).execute();
        });
    }

    public Task<Pair<String,String>> readFileFromUri(ContentResolver pContentResolver, Uri pUri){
        return Tasks.call(executor, () -> {
            String fileName;
            // The cursor supplies only the display name from its first row. The content itself is
            // read separately through openInputStream.
            Cursor cur = pContentResolver.query(pUri, null, null, null, null);
            try {
                if (cur != null && cur.moveToFirst()) {
                    fileName = cur.getString(cur.getColumnIndex(
                            OpenableColumns.DISPLAY_NAME));
                } else {
                    // A null or empty cursor fails the Task before the stream is opened.
                    throw new IOException("Empty cursor returned for file.");
                }
            } finally {
                if (cur != null) cur.close();
            }

            InputStream inputStream= pContentResolver.openInputStream(pUri);
            // The whole file is read into memory in 1024-char chunks until read returns -1. It is
            // decoded with the platform default charset.
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(inputStream))) {
                StringBuilder stringBuilder = new StringBuilder();
                char[] buffer = new char[1024];
                int charsRead;
                while ((charsRead = reader.read(buffer)) != -1) {
                    stringBuilder.append(buffer, 0, charsRead);
                }
                String fileContent = stringBuilder.toString();
                inputStream.close();

                return Pair.create(fileName, fileContent);
            }
        });
    }

    public Task<FileList> listFiles(){
        return Tasks.call(executor, () -> {
            // Only the listed fields come back for each file, with the newest first. A single
            // request is made, so the result is the first page of the listing.
            return drive.files().list()
                    .setFields("files(createdTime, id, name, description, size)")
                    .setOrderBy("createdTime  desc")
                    .setSpaces("drive")
                    .execute();
        });
    }

    public Task<Pair<String,String>> readFile(String fileId){
        return Tasks.call(executor, () -> {
            // Two requests are made: one for the metadata to get the name, then a media download
            // for the content.
            String fileName = drive.files().get(fileId).execute().getName();

            InputStream inputStream = drive.files().get(fileId).executeMediaAsInputStream();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(inputStream))) {
                StringBuilder stringBuilder = new StringBuilder();
                char[] buffer = new char[1024];
                int bytesRead;
                while ((bytesRead = reader.read(buffer)) != -1) {
                    stringBuilder.append(buffer, 0, bytesRead);
                }
                String fileContent = stringBuilder.toString();
                inputStream.close();

                return Pair.create(fileName, fileContent);
            }
        });
    }
}
