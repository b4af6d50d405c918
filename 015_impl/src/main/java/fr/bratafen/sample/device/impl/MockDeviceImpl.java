/*
 * Simulates a device whose activation starts a thread that stores a random Watt reading every ten
 * seconds. The measureGenerator field is shared by the thread and the control methods, and the
 * loop runs only while that field holds its own thread.
 */
package fr.bratafen.sample.device.impl;

import fr.bratafen.sample.device.Device;
import fr.bratafen.sample.device.Measurement;

import java.util.Random;

public class MockDeviceImpl implements Device, Runnable {

    private String identifier;
    private Thread measureGenerator;
    private Measurement lastMeasurement;

    public MockDeviceImpl(String identifier) {
        this.identifier = identifier;
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public String getType() {
        return "Mock";
    }

    @Override
    public String getState() {
        return "Functional";
    }

    @Override
    public Measurement getLastMeasure() {
        return lastMeasurement;
    }

    public synchronized void activate() {
        // A repeated activate does nothing, so only one generator thread exists at a time.
        if (measureGenerator == null) {
            measureGenerator = new Thread(this);
            measureGenerator.start();
        }
    }

    public synchronized void deactivate() {
        // Nothing notifies the waiting loop, so it sees the change and exits only when its current
        // ten-second wait ends.
        measureGenerator = null;
    }

    @Override
    public void run() {
        // Keeps producing measurements until deactivate() replaces the generator thread
        Thread mg = Thread.currentThread();
        while (measureGenerator == mg) {
            // Readings range from 0 up to, but not including, 1000, and each is stamped with the
            // current time in milliseconds.
            lastMeasurement = new Measurement(this, new Random().nextFloat() * 1000, "Watt", System.currentTimeMillis());
            try {
                synchronized (this) {
                    wait(10000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
