/*
 * Unchecked exception carrying a message, so callers need not declare it.
 */
package com.torrazo.sbtgui.core.environ;

public class EnvironInvalidException extends RuntimeException {
    public EnvironInvalidException(String string) {
        super(string);
    }
}
