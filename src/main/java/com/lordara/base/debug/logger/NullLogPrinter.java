package com.lordara.base.debug.logger;

public class NullLogPrinter implements LogPrinter {
    private static volatile NullLogPrinter instance;

    public static NullLogPrinter getInstance() {
        if (instance == null) {
            synchronized (NullLogPrinter.class) {
                instance = new NullLogPrinter();
            }
        }
        return instance;
    }

    @Override
    public void verbose(String tag, String msg) {
    }

    @Override
    public void debug(String tag, String msg) {
    }

    @Override
    public void info(String tag, String msg) {
    }

    @Override
    public void warn(String tag, String msg) {
    }

    @Override
    public void error(String tag, String msg) {
    }
}
