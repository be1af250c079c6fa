/*
 * Unchecked exception for cache errors, so callers need not declare it; each constructor passes
 * its message and cause to RuntimeException.
 */
package com.kj99.core.exception;

public class CacheException extends RuntimeException {

    public CacheException() {
    }

    public CacheException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public CacheException(String detailMessage) {
        super(detailMessage);
    }

    public CacheException(Throwable throwable) {
        super(throwable);
    }
}
