package com.starmicronics.stario;

/** Stand-in for the Star printer SDK's port error (see StarIOPort). */
public class StarIOPortException extends Exception {
    public StarIOPortException(String message) {
        super(message);
    }
}
