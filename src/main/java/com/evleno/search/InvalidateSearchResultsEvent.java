/*
 * Declares an empty type, whose instances carry no data beyond their class.
 */
package com.evleno.search;

public class InvalidateSearchResultsEvent
{
}
