/*
 * Declares two operations, handle and free, each taking one Device.
 */
package fr.bratafen.sample.device;

public interface DeviceHandler {

    void handle(Device device);

    void free(Device device);

}
