package com.solrolin.framework;

/**
 * Handlers cast Message.obj to this type; isSuccess picks which callback runs.
 */
public interface Result<T> {

    /**
     * Whether the request is successful or not.
     */
    boolean isSuccess();

    /**
     * Gets the result message.
     */
    String getMessage();

    void setTimestamp(long timestamp);
}
