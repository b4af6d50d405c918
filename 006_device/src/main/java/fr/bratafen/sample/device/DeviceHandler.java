package fr.bratafen.sample.device;

/**
 * Has one abstract method, so a lambda can implement it.
 */
public interface DeviceHandler {

    void handle(Device device);

}
