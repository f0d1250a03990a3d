package com.evleno.upgrade;

/**
 * Send out when an update was processed
 */
public class UpgradeFinishedEvent {
}
