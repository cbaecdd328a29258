/*
 * Error messages whose toString() is the pattern itself, to be formatted with the values the
 * caller supplies.
 */
package com.dorrarex.SDK;

/**
 * Error messages; toString() is a format string for the values the caller passes on.
 */
public enum ErrorCode {
    FILE_ERROR_CREATE("can not create file %s"),
    DOWNLOAD_ERROR_REQUEST_FAILED("request [%s] failed, status %s: %s"),
    /**
     * The number of %s sets how many values to pass: four here, three for
     * DOWNLOAD_ERROR_REQUEST_FAILED, none for DOWNLOAD_ERROR_INSTALLAPK_FAILED.
     */
    DOWNLOAD_ERROR_FAIL_BY_LENGTH_NOT_EQUAL("download [%s] to %s wrote %s bytes, Content-Length %s"),
    API_ERROR_WHILE_SUBMIT_EXCEPTION("exception while submitting: %s"),
    DOWNLOAD_ERROR_INSTALLAPK_FAILED("install apk failed"),
    SDK_ERROR_Remote("remote call failed: %s"),
    LOGREPORT_ERROR_CRASH_THREAD_NULL("crash handler got no exception");

    private final String message;

    ErrorCode(String message) {
        this.message = message;
    }

    /**
     * Returns the pattern rather than the constant name, so use name() where the identifier is
     * wanted.
     */
    @Override
    public String toString() {
        return message;
    }
}
