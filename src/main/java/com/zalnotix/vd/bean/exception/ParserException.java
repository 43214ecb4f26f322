/*
 * IOException subtype for parse failures, so any catch of IOException also catches it;
 * constructors mirror the standard message and cause forms.
 */
package com.zalnotix.vd.bean.exception;

import java.io.IOException;

public class ParserException extends IOException {

    public ParserException() {
    }

    public ParserException(String message) {
        super(message);
    }

    public ParserException(Throwable cause) {
        super(cause);
    }

    public ParserException(String message, Throwable cause) {
        super(message, cause);
    }
}
