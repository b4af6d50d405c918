/*
 * Registration contract pairing with MeasurementListener, letting listeners subscribe to and
 * unsubscribe from a measurement source.
 */
package fr.bratafen.sample.device.eventing;

public interface MeasurementProducer {
    void addListener(MeasurementListener listener);

    void removeListener(MeasurementListener listener);
}
