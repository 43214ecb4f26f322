/*
 * Checked exception for parse failures; because it extends IOException, callers can catch it
 * together with other I/O errors.
 */
package com.zalnotix.vc.bean.exception;

import java.io.IOException;

public class ParserException extends IOException {
    public ParserException() {
        super();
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
