/*
 * Bundles several throwables behind one unchecked exception. Every printStackTrace form prints the
 * trace of each contained throwable in list order instead of this exception's own trace. toString
 * shows the list followed by the standard message.
 */
package com.framework.service2;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.List;

/**
 * 多个异常结合成为一个异常
 */
public class CombineException extends RuntimeException {

    private List<Throwable> exceptions;

    public CombineException(String message, List<Throwable> exceptions) {
        super(message);
        this.exceptions = exceptions;
    }

    @Override
    public void printStackTrace() {
        // The list must be non-null here, since it is iterated without a check.
        for (Throwable t : exceptions) {
            t.printStackTrace();
        }
    }

    @Override
    public void printStackTrace(PrintWriter s) {
        for (Throwable t : exceptions) {
            t.printStackTrace(s);
        }
    }

    @Override
    public void printStackTrace(PrintStream s) {
        for (Throwable t : exceptions) {
            t.printStackTrace(s);
        }
    }

    @Override
    public String toString() {
        return "CombineException{" +
                "exceptions=" + exceptions +
                '}' + super.toString();
    }
}
