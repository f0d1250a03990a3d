/*
 * Declares an empty, final type with no fields or methods.
 */
package com.evleno.badge;

public final class BadgesChangedEvent {
}
