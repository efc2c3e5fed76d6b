package com.bralano.compassdigital.utils;

import android.net.Uri;
import android.os.Environment;

import com.bralano.compassdigital.NVApplication;
import com.bralano.compassdigital.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The app's saved photos: the files in Pictures/folder_name, oldest first, so the newest is at
 * getFilesCount() - 1.
 */
public class FileManager {
    private static FileManager instance;

    /** Set when a photo is deleted; the gallery clears it when it refreshes. */
    public boolean fileDeleted = false;

    private final List<File> files = new ArrayList<>();

    private FileManager() {
        initPhotosPaths();
    }

    public static synchronized FileManager getInstance() {
        if (instance == null) {
            instance = new FileManager();
        }
        return instance;
    }

    private static File getFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                NVApplication.getContext().getString(R.string.folder_name));
    }

    /** Reads the folder again; files are ordered by time modified, then by name. */
    public void initPhotosPaths() {
        files.clear();
        File[] list = getFolder().listFiles();
        if (list == null) {
            return;
        }
        for (File file : list) {
            if (file.isFile()) {
                files.add(file);
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                int byTime = Long.compare(a.lastModified(), b.lastModified());
                return byTime != 0 ? byTime : a.getName().compareTo(b.getName());
            }
        });
    }

    public int getFilesCount() {
        return files.size();
    }

    public String getUriForPosition(int position) {
        return Uri.fromFile(files.get(position)).toString();
    }

    /** The newest photo's Uri, or null when there is none. */
    public String getLastPhotoUri() {
        return files.isEmpty() ? null : getUriForPosition(files.size() - 1);
    }

    /** A photo just saved becomes the newest. */
    public void addPhoto(File file) {
        files.remove(file);
        files.add(file);
    }

    /** Deletes the photo's file and drops it from the list; false when the file stays. */
    public boolean deletePhoto(int position) {
        File file = files.get(position);
        if (file.exists() && !file.delete()) {
            return false;
        }
        files.remove(position);
        fileDeleted = true;
        return true;
    }
}
