package app;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * Builds the SOQL queries and SOSL searches sent to Salesforce for contacts, leads and opportunities.
 */
public final class SoqlBuilder {
    /** Records fetched per page by the modified-date queries. */
    public static final int PAGE_SIZE = 200;

    private SoqlBuilder() {
    }

    /** Escapes a value for a single-quoted SOQL string literal. */
    public static String quote(String value) {
        return "'" + value.replace("\\", "\\\\").replace("'", "\\'") + "'";
    }

    /** Formats epoch milliseconds as a SOQL datetime literal in UTC. */
    public static String dateTime(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /** The condition that keeps only the records owned by the connected Salesforce user. */
    static String ownerCondition() {
        String ownerId = SyncManager.currentOwnerId();
        return ownerId == null ? null : "OwnerId=" + quote(ownerId);
    }

    private static String join(Iterable<String> parts, String separator) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (builder.length() > 0) builder.append(separator);
            builder.append(part);
        }
        return builder.toString();
    }

    /** SELECT fields FROM objectType [WHERE conditions] [ORDER BY order] [LIMIT limit]. */
    public static final class ObjectQuery {
        public final String objectType;
        public final Set<String> fields;
        public final List<String> conditions = new ArrayList<>();
        public String order;
        public int limit;

        public ObjectQuery(String objectType, Set<String> fields) {
            this.objectType = objectType;
            this.fields = new TreeSet<>(fields);
        }

        /** The page of records modified after the newest stored one (all pages when none is stored). */
        public ObjectQuery withNewest(long newestModified) {
            if (newestModified > 0) conditions.add("LastModifiedDate>" + dateTime(newestModified));
            order = "LastModifiedDate DESC";
            limit = PAGE_SIZE;
            return this;
        }

        /** The page of records modified before the oldest stored one. */
        public ObjectQuery withOldest(long oldestModified) {
            conditions.add("LastModifiedDate<" + dateTime(oldestModified));
            order = "LastModifiedDate DESC";
            limit = PAGE_SIZE;
            return this;
        }

        /** Restricts the query to the records of the connected user. */
        public void prepare() {
            String owner = ownerCondition();
            if (owner != null) conditions.add(owner);
        }

        public String build() {
            StringBuilder soql = new StringBuilder("SELECT ")
                    .append(fields.isEmpty() ? "Id" : join(fields, ","))
                    .append(" FROM ").append(objectType);
            if (!conditions.isEmpty()) soql.append(" WHERE ").append(join(conditions, " AND "));
            if (order != null) soql.append(" ORDER BY ").append(order);
            if (limit > 0) soql.append(" LIMIT ").append(limit);
            return soql.toString();
        }
    }

    /** A SOSL search for key over contacts and leads, returning the given fields of each. */
    public static final class IdQuery {
        private static final String RESERVED = "?&|!{}[]()^~*:\\\"'+-";
        public final String key;
        public Set<String> contactIds = new TreeSet<>();
        public Set<String> leadIds = new TreeSet<>();
        private String condition;

        public IdQuery(String key) {
            this.key = key;
        }

        /** Restricts the search to the records of the connected user. */
        public void prepare() {
            condition = ownerCondition();
        }

        private String returning(String objectType, Set<String> fields) {
            String select = fields.isEmpty() ? "Id" : join(new TreeSet<>(fields), ",");
            return objectType + "(" + select + (condition != null ? " WHERE " + condition : "") + ")";
        }

        public String build() {
            StringBuilder term = new StringBuilder();
            for (char c : key.trim().toCharArray()) {
                if (RESERVED.indexOf(c) >= 0) term.append('\\');
                term.append(c);
            }
            return "FIND {" + term + "*} IN ALL FIELDS RETURNING "
                    + returning("Contact", contactIds) + "," + returning("Lead", leadIds);
        }
    }
}
