// Stand-in for part of the smart-pen SDK com.midera.tqlpencomm, which no registry serves.
package com.midera.tqlpencomm;

/**
 * A failed Bluetooth LE operation, with a description of what went wrong.
 */
public class BleException extends Exception {

    private final String description;

    public BleException(String description) {
        super(description);
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
