/*
 * Stand-in for the Firebase Storage SDK (not served here): metadata sent with an upload. The
 * in-memory server keeps only the bytes, so the content type is just recorded.
 */
package com.google.firebase.storage;

public class StorageMetadata {

    private final String contentType;

    private StorageMetadata(String contentType) {
        this.contentType = contentType;
    }

    public static class Builder {

        private String contentType;

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public StorageMetadata build() {
            return new StorageMetadata(contentType);
        }
    }
}
