/*
 * Checks the query text that SoqlBuilder produces: an ObjectQuery paged by LastModifiedDate,
 * newest first and at most 200 rows, and an IdQuery that searches Contact and Lead. The expected
 * strings show sorted, comma-joined fields, conditions joined with AND, epoch milliseconds written
 * as UTC timestamps, and backslash escaping.
 */
package app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;

public class SoqlBuilderTest {

    @Test
    public void newestPageAsksForLaterRecordsNewestFirst() {
        SoqlBuilder.ObjectQuery query = new SoqlBuilder.ObjectQuery("Contact",
                new HashSet<>(Arrays.asList("LastName", "Id", "Email"))).withNewest(1577934245000L);
        assertEquals("SELECT Email,Id,LastName FROM Contact WHERE LastModifiedDate>2020-01-02T03:04:05Z"
                + " ORDER BY LastModifiedDate DESC LIMIT 200", query.build());
    }

    @Test
    public void firstPageHasNoDateConditionAndEmptyFieldsSelectId() {
        // withNewest(0) adds no date condition, unlike withOldest(0) in the next test, and an
        // empty field set still selects Id.
        SoqlBuilder.ObjectQuery query = new SoqlBuilder.ObjectQuery("Lead", new HashSet<String>()).withNewest(0);
        assertEquals("SELECT Id FROM Lead ORDER BY LastModifiedDate DESC LIMIT 200", query.build());
    }

    @Test
    public void olderPageAndExtraConditionsAreJoinedWithAnd() {
        SoqlBuilder.ObjectQuery query = new SoqlBuilder.ObjectQuery("Contact", new HashSet<>(Arrays.asList("Id")))
                .withOldest(0);
        // quote wraps the value in single quotes and backslash-escapes both the quote and the
        // backslash, so O'Neil\Co becomes 'O\'Neil\\Co'.
        query.conditions.add("AccountId=" + SoqlBuilder.quote("O'Neil\\Co"));
        assertEquals("SELECT Id FROM Contact WHERE LastModifiedDate<1970-01-01T00:00:00Z AND AccountId='O\\'Neil\\\\Co'"
                + " ORDER BY LastModifiedDate DESC LIMIT 200", query.build());
    }

    @Test
    public void searchEscapesReservedCharactersAndReturnsBothTypes() {
        // The outer spaces are trimmed, the hyphen and parentheses are escaped and a * is
        // appended; contactIds appear sorted inside Contact(...), while Lead returns only Id.
        SoqlBuilder.IdQuery query = new SoqlBuilder.IdQuery(" ann-marie (acme) ");
        query.contactIds.add("Name");
        query.contactIds.add("Id");
        assertEquals("FIND {ann\\-marie \\(acme\\)*} IN ALL FIELDS RETURNING Contact(Id,Name),Lead(Id)", query.build());
    }
}
