/*
 * Replacement for the vendor UPnP library (a fork of Cling that no registry serves): only the
 * members the app calls. Devices are the speaker stand-ins (stubs/standin/speaker), reached over
 * plain HTTP on loopback instead of SSDP and SOAP.
 */
package org.teleal.cling.model.action;

import org.teleal.cling.model.meta.Service;

import java.util.LinkedHashMap;
import java.util.Map;

/** an action invocation: the service, the action's name, its input and (after the call) output */
public class c_2 {
    private final Service service;
    private final String actionName;
    private final Map<String, Object> input = new LinkedHashMap<>();
    private final Map<String, ActionArgumentValue> output = new LinkedHashMap<>();

    public c_2(Service service, String actionName) {
        this.service = service;
        this.actionName = actionName;
    }

    public Service getService() {
        return service;
    }

    public String getActionName() {
        return actionName;
    }

    public c_2 setInput(String name, Object value) {
        input.put(name, value);
        return this;
    }

    public Map<String, Object> getInput() {
        return input;
    }

    public void setOutput(String name, Object value) {
        output.put(name, new ActionArgumentValue(name, value));
    }

    public ActionArgumentValue getOutput(String name) {
        return output.get(name);
    }

    public Map<String, ActionArgumentValue> getOutputMap() {
        return output;
    }
}
