// Stand-in for the iFlytek speech SDK's error: a code and a description.
package com.iflytek.cloud;

public class SpeechError {
    private final int errorCode;
    private final String errorDescription;

    public SpeechError(int errorCode, String errorDescription) {
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}
