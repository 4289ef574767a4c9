/*
 * Holds a result or an error; isSuccess checks only that error is null, so a null result still
 * counts as success.
 */
package com.melsatix.ad.plugin.network.bean;

public class DeliveryInfo {
    public Response result;
    public Error error;

    public DeliveryInfo(Response result)
    {
        this.result = result;
    }

    public DeliveryInfo(Error error)
    {
        this.error = error;
    }
    public boolean isSuccess()
    {
        return error == null;
    }
}
