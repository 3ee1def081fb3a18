package com.jalnerix.saleapp.entity;

/**
 * EventBus payload naming what happened ("foreground", "red_packet", "repair").
 */
public class EventMessage {
    private String message;

    public EventMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
