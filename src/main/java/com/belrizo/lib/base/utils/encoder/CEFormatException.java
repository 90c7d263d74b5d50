package com.belrizo.lib.base.utils.encoder;

import java.io.IOException;

/**
 * Exception thrown if the encoded data stream is not in the right format
 */
public class CEFormatException extends IOException {

    /**
     * The message describes which part of the encoded data was malformed.
     */
    public CEFormatException(String why) {
        super(why);
    }

}
