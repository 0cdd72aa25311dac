package com.amazonaws.services.iot.model;

import com.amazonaws.AmazonServiceException;

public abstract class ValidationException extends AmazonServiceException {
    protected ValidationException() {
        super(null);
    }
}
