package com.belrizo.lib.base.utils.encoder;

import java.io.IOException;

/**
 * Exception thrown when the stream being processed runs out of data.
 */
public class CEStreamExhausted extends IOException {

    /**
     * Extends IOException, so callers catching IOException also receive this.
     */
    public CEStreamExhausted() {
        super();
    }

}
