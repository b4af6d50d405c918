package fr.bratafen.sample.device.eventing;

import fr.bratafen.sample.device.Measurement;

/**
 * This Interface is made for subscribing to new measurements.
 */
public interface MeasurementHandler {

    /**
     * Callback that receives a new measurement; the implementation decides how to handle it.
     */
    public void newMeasure(Measurement measurement);
}
