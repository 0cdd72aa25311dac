package com.amazonaws.services.iot.model;

import com.amazonaws.AmazonServiceException;

public abstract class ServiceQuotaExceededException extends AmazonServiceException {
    protected ServiceQuotaExceededException() {
        super(null);
    }
}
