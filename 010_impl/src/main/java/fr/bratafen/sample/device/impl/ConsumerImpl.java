/*
 * Publishes a Wire Admin consumer that accepts Measurement values and prints each received
 * measurement, and each change in connected wires, to standard output. activate must be called
 * with a bundle context before any wire can reach it, and the given name becomes its service.pid.
 */
package fr.bratafen.sample.device.impl;

import fr.bratafen.sample.device.Measurement;

import java.util.Hashtable;

import org.osgi.framework.BundleContext;
import org.osgi.service.wireadmin.Consumer;
import org.osgi.service.wireadmin.Wire;

/**
 * Implementation of Device Wire Admin Consumer interface.
 * Retrieves measures and logs them.
 *
 */
public class ConsumerImpl implements Consumer {
    private String name;
    
    public ConsumerImpl(String name)
    {
        this.name = name;
    }
    
    public void activate(BundleContext context) throws Exception 
    {
        Hashtable prop = new Hashtable();
        // The flavors property limits connected producers to Measurement data.
        prop.put("wireadmin.consumer.flavors", new Class[]{
            Measurement.class
        });
        prop.put("service.pid", name);
        context.registerService(Consumer.class.getName(), this, prop);
        
    }

    public void deactivate(BundleContext context) throws Exception 
    {
   
    }

    public void producersConnected(Wire[] wires)
    {
        // Wire Admin passes null, not an empty array, when no wires remain.
        if ( wires == null ) {
            System.out.println("Not connected to any wires");
        } else {
            System.out.println("Connected to "+wires.length+" wires");            
        }
    }
    
    public void updated(Wire wire, Object value)
    {
        // The cast relies on the declared flavor; any other value type throws ClassCastException.
        Measurement measurement = (Measurement)value;
        System.out.println("New measure ["+measurement.getSource().getIdentifier()+"]= "+
                measurement.getValue() + " "+measurement.getUnit());
    }
}
