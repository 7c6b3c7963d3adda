package com.quavidex.naantelight.entity;

/**
 * An answer from the light posted on EventBus: message is a Constants key, value the light's byte.
 */
public class EventBusMessage {
    public String message;
    public int value;

    public EventBusMessage(String message, int value) {
        this.message = message;
        this.value = value;
    }
}
