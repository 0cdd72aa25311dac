package com.amazonaws.services.iot.model;

import com.amazonaws.AmazonServiceException;

public abstract class InternalServerException extends AmazonServiceException {
    protected InternalServerException() {
        super(null);
    }
}
