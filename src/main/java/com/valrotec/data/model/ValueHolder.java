/*
 * Immutable: the value is fixed at construction, so subscribers cannot change a posted event.
 */
package com.valrotec.data.model;

/**
 * EventBus event carrying one string (a web page title).
 */
public class ValueHolder {
    private String value;

    public ValueHolder(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
