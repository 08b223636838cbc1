package com.quavatro.ingkee.presenter.account;

import com.quavatro.ingkee.model.config.points.PointConverter;
import com.quavatro.ingkee.model.config.points.PointExchanger;
import com.quavatro.ingkee.ui.user.NetworkCheckCallback;

/**
 * Custom-amount point exchange for the conversion list. The view hears: onProgress with the gold
 * an amount would give, onFailure when an exchange went through (it then refreshes), onAppend with
 * the reason an exchange failed, and onResult with the reason a gold calculation failed.
 */
public class ConversionPresenter {

    private final NetworkCheckCallback view;
    private final PointExchanger exchanger = new PointConverter();

    public ConversionPresenter(NetworkCheckCallback view) {
        this.view = view;
    }

    public void calculateGold(long point) {
        exchanger.exchange(point, new PointConverter.PointCallback() {
            @Override
            public void onGoldGained(int goldNum) {
                view.onProgress(goldNum);
            }

            @Override
            public void onError(String msg) {
                view.onResult(msg);
            }
        });
    }

    public void convertPoints(long point) {
        exchanger.exchange(point, new PointConverter.ExchangeCallback() {
            @Override
            public void onSuccess() {
                view.onFailure();
            }

            @Override
            public void onFailure(String msg) {
                view.onAppend(msg);
            }
        });
    }
}
