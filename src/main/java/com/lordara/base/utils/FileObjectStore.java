/*
 * Persists Java-serialized objects as files in an "obj" subdirectory of the app's private files
 * directory, one file per name. Each method rebuilds the same path from the context and the name,
 * so a name saved with saveObject is what objectExists, loadObject and deleteObject look up.
 * saveObject asks FileUtils.prepareFile to ready the path before writing. getConfigString only
 * forwards a fixed numeric key to StringLookup.
 */
package com.lordara.base.utils;

import android.content.Context;

import com.lordara.base.lookup.StringLookup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileObjectStore {

    public static String getConfigString() {
        return StringLookup.lookupName(16384);
    }

    /**
     * When prepareFile returns false the call returns without writing and without throwing; errors
     * during the write propagate as IOException.
     */
    public static void saveObject(Context context, String name, Object obj) throws IOException {
        String pathName = context.getFilesDir() + File.separator + "obj" + File.separator + name;
        if (FileUtils.prepareFile(pathName)) {
            ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(pathName));
            oos.writeObject(obj);
            oos.flush();
            oos.close();
        }
    }

    public static boolean objectExists(Context context, String name) {
        String pathName = context.getFilesDir() + File.separator + "obj" + File.separator + name;
        return new File(pathName).exists();
    }

    /**
     * Throws FileNotFoundException, an IOException, when nothing was saved under name; callers
     * must cast the result back to the type they stored.
     */
    public static Object loadObject(Context context, String name) throws IOException, ClassNotFoundException {
        String pathName = context.getFilesDir() + File.separator + "obj" + File.separator + name;
        ObjectInputStream ois = new ObjectInputStream(new FileInputStream(pathName));
        Object obj = ois.readObject();
        ois.close();
        return obj;
    }

    public static void deleteObject(Context context, String name) {
        String pathName = context.getFilesDir() + File.separator + "obj" + File.separator + name;
        FileUtils.deleteFile(pathName);
    }
}
