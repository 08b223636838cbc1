/*
 * Declares point exchange as two overloads distinguished only by callback type.
 */
package com.quavatro.ingkee.model.config.points;

public interface PointExchanger {
    void exchange(long point,PointConverter.PointCallback callback);
    void exchange(long point,PointConverter.ExchangeCallback callback);
}
