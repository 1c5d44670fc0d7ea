/*
 * Sends the getPromotion request through AbsPresenter, registered under the number 5.
 */
package com.obletec.bplusc.presenter;

import android.os.Handler;

/**
 * 查询目录的促销（catalogId、promotionType 等），头中带手机号 x-obletec-msisdn
 */
public class PromotionPresenter extends AbsPresenter {
    public PromotionPresenter(Handler handler) {
        super(handler, 5, "getPromotion");
    }
}
