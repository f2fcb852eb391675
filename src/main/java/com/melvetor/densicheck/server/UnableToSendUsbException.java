package com.melvetor.densicheck.server;

/**
 * Thrown when a packet cannot be sent over USB Hid.
 */
public class UnableToSendUsbException extends Exception {
}
