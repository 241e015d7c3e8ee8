/*
 * Receiver methods throw this to have it delivered to the callback's onError.
 */
package com.hihonor.eventbus;

public class EventBusException extends RuntimeException{}
