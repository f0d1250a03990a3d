package com.evleno.session.events;

/**
 * Event signalling that the organisation was updated.
 */
public final class SPOrganisationUpdatedEvent
{
}
