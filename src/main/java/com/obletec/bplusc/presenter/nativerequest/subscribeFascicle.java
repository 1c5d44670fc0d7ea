/*
 * Carries a fascicle order's batch number; being Serializable lets SubscribeFasciclePresenter put
 * it into the request Bundle under reqInfo.
 */
package com.obletec.bplusc.presenter.nativerequest;

import java.io.Serializable;

/**
 * 订购分册的请求（服务器上的请求名 subscribeFascicle）：所属的批号
 */
public final class subscribeFascicle implements Serializable {
    private static final long serialVersionUID = 1L;

    private final long batchId;

    public subscribeFascicle(long batchId) {
        this.batchId = batchId;
    }

    public long getBatchId() {
        return batchId;
    }
}
