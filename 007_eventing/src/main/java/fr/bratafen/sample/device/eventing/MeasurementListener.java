/*
 * Callback contract through which a measurement source hands each new Measurement to a registered
 * observer.
 */
package fr.bratafen.sample.device.eventing;

import fr.bratafen.sample.device.Measurement;

public interface MeasurementListener  {
    void newMeasure(Measurement measurement);
}
