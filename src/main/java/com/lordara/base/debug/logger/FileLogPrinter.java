package com.lordara.base.debug.logger;

import com.lordara.base.utils.FileUtils;
import com.lordara.base.utils.StorageIdTable;
import com.lordara.base.utils.StorageUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 将日志逐行写入文件，写入操作在单独的线程中执行
 */
public class FileLogPrinter implements LogPrinter {
    private static volatile FileLogPrinter instance;

    private String directory; // 日志文件的路径

    private ExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private WriteTask writeTask;
    private static long maxSize = 1024 * 1024; // 文件总容量大小,单位:byte

    public static FileLogPrinter getInstance() {
        if (instance == null) {
            synchronized (FileLogPrinter.class) {
                instance = new FileLogPrinter();
            }
        }
        return instance;
    }

    @Override
    public void verbose(String tag, String msg) {
        write("v", tag, msg);
    }

    @Override
    public void debug(String tag, String msg) {
        write("d", tag, msg);
    }

    @Override
    public void info(String tag, String msg) {
        write("i", tag, msg);
    }

    @Override
    public void warn(String tag, String msg) {
        write("w", tag, msg);
    }

    @Override
    public void error(String tag, String msg) {
        write("e", tag, msg);
    }

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public void write(String level, String tag, String msg) {
        write(level, tag, msg, true);
    }

    public void write(String level, String tag, String msg, boolean append) {
        writeTask = new WriteTask(level, tag, msg, append);
        executor.execute(writeTask);
    }

    public boolean isStorageReady() {
        return StorageUtils.isMounted() && StorageUtils.hasEnoughSpace(StorageUtils.getExternalDir(), 0);
    }

    public boolean isNearlyFull() {
        return FileUtils.getFolderSize(getDirectory()) + 50 * 1024 > maxSize;
    }

    class WriteTask implements Runnable {
        String level;
        String tag;
        String msg;
        boolean append;

        WriteTask(String level, String tag, String msg, boolean append) {
            this.level = level;
            this.tag = tag;
            this.msg = msg;
            this.append = append;
        }

        @Override
        public void run() {
            // 超过容量则不再写入
            if (FileUtils.getFolderSize(getDirectory()) >= maxSize) {
                throw new RuntimeException("文件夹已满");
            }

            String time = StorageIdTable.formatTime(System.currentTimeMillis());
            FileUtils.writeToFile(getDirectory(), "[" + time + "] " + level + "/" + tag + ": " + msg + "\r\n", append);
            writeTask = null;
        }
    }
}
