/*
 * Stores and loads a single object in a file with Java serialisation.
 */
package com.gartera.util2;

import com.lordara.base.utils.FileUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 文件对象存储工具
 *
 */

public class ObjectFileUtil {

    public static void writeObject(String path, Object data)
            throws IOException {
        // If FileUtils.ensureFile returns false, nothing is written and no exception is raised.
        if (FileUtils.ensureFile(path)) {
            ObjectOutputStream outputStream = new ObjectOutputStream(new FileOutputStream(path));
            outputStream.writeObject(data);
            outputStream.flush();
            outputStream.close();
        }
    }

    public static Object readObject(String path)
            throws IOException, ClassNotFoundException {
        // Reads exactly one object. The caller casts it and handles IOException or
        // ClassNotFoundException.
        ObjectInputStream inputStream = new ObjectInputStream(new FileInputStream(path));
        Object data = inputStream.readObject();
        inputStream.close();
        return data;
    }

}
