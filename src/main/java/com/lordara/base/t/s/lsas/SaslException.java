package com.lordara.base.t.s.lsas;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;

/**
 * This exception is thrown when errors occur during SASL
 * (Simple Authentication and Security Layer) authentication.
 * Besides the message describing the nature of the exception, the
 * exception can encapsulate a <em>root</em> exception -- the underlying
 * exception (if any) that caused this <tt>SaslException</tt> to be thrown.
 *
 **/
public class SaslException extends IOException  implements Serializable
{
    /**
     * The underlying cause of this exception.
     * @serial
     */
    private Throwable _exception = null;

    /**
     * Constructs a new <tt>SaslException</tt> with no detail message or root exception.
     * @see #getCause()
     */
    public SaslException()
    {
        super();
    }

    /**
     * Constructs a new <tt>SaslException</tt> with the specified detail message.
     * @param detail The possibly null detailed message describing the cause of
     * the exception.
     */
    public SaslException(String detail) {
        super(detail);
    }

    /**
     * Constructs a new <tt>SaslException</tt> with the specified detail message
     * and root cause.
     *
     * @param detail The possibly null detailed message describing the cause of
     * the exception.
     * @param ex The possibly null exception that caused this exception.
        * <tt>null</tt> means no root cause or the cause is a nonexistent or unknown.
     */
    public SaslException(String detail, Throwable ex) {
        super(detail);
        _exception = ex;
    }

    /**
     * Returns the cause passed to the two-argument constructor, or null for the other
     * constructors; the cause is kept in this field rather than handed to the superclass.
     */
    public Throwable getCause() {
        return _exception;
    }

    /**
     * Prints this exception's trace, then the root cause's trace, if any, after it.
     */
    public void printStackTrace() {
        super.printStackTrace();
        if (_exception != null) {
            _exception.printStackTrace();
        }
    }

    /**
     * Same order as printStackTrace(): this trace first, then the cause's trace, both to the given
     * stream.
     */
    public void printStackTrace(PrintStream ps) {
        super.printStackTrace(ps);
        if (_exception != null) {
            _exception.printStackTrace(ps);
        }
    }

    public void printStackTrace(PrintWriter pw) {
        super.printStackTrace(pw);
        if (_exception != null) {
            _exception.printStackTrace(pw);
        }
    }

    /**
     * Returns a string representation of this exception.
     * @return a string representation of this exception.
     */
    public String toString() {
        // Result looks like "<class name>: <superclass toString>; caused by: <cause>", and the
        // cause part is left out when there is no cause.
        StringBuffer sb = new StringBuffer(getClass().getName());
        sb.append(": ").append(super.toString());
        if (_exception != null) {
            sb.append("; caused by: ").append(_exception.toString());
        }
        return sb.toString();
    }
}
