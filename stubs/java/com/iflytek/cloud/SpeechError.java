// Stand-in for iFlytek speech SDK's SpeechError: the code and text of a failed speech session.
package com.iflytek.cloud;

public class SpeechError extends Exception {
    /** This stand-in's only code: there is no speech engine to listen or score with. */
    public static final int ERROR_NO_ENGINE = -1;

    private final int errorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return getMessage();
    }

    public String getPlainDescription(boolean withCode) {
        return withCode ? getMessage() + " (" + errorCode + ")" : getMessage();
    }
}
