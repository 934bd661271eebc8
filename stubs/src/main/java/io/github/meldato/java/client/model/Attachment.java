package io.github.meldato.java.client.model;

import lombok.Data;

/**
 * Stand-in for the Meldato client library: a file attached to a test result.
 */
@Data
public class Attachment {

    private String mimeType;
    private String base64EncodedByteArray;

    public Attachment mimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public Attachment base64EncodedByteArray(String base64EncodedByteArray) {
        this.base64EncodedByteArray = base64EncodedByteArray;
        return this;
    }
}
