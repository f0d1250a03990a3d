/*
 * Builds the fast-scroll sections for a cursor in one pass in the constructor. Each row's column
 * value is reduced to a label, and a new section starts wherever the label differs from the
 * previous row's. The two lists stay parallel, with section i starting at firstPositions i, and
 * the lookup methods only read them. A null or closed cursor, or a negative column, leaves both
 * lists empty.
 */
package app.ui;

import android.database.Cursor;
import android.text.TextUtils;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Indexes a sorted contact cursor by the first character of one column (a last name or an
 * organisation), for the list's fast scroller; a digit counts as "#".
 */
public final class OrganisationCursor implements SectionIndexer {
    private final ArrayList<String> sections = new ArrayList<>();
    private final ArrayList<Integer> firstPositions = new ArrayList<>();

    public OrganisationCursor(Cursor cursor, int column) {
        if (cursor == null || column < 0 || cursor.isClosed()) {
            return;
        }
        // The cursor's position is restored after the pass, so whatever else reads the cursor is
        // not moved.
        int saved = cursor.getPosition();
        for (int position = 0; cursor.moveToPosition(position); position++) {
            String label = labelOf(cursor.getString(column));
            // Only adjacent equal labels are merged, so rows labelled A, B, A produce three
            // sections.
            if (sections.isEmpty() || !sections.get(sections.size() - 1).equals(label)) {
                sections.add(label);
                firstPositions.add(position);
            }
        }
        cursor.moveToPosition(saved);
    }

    static String labelOf(String value) {
        // A null or empty value gets the empty label, which then forms a section of its own.
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        char first = value.charAt(0);
        // For example, "9 Lives" gives "#", and "smith" gives "S" under the default locale.
        return Character.isDigit(first) ? "#" : String.valueOf(first).toUpperCase(Locale.getDefault());
    }

    @Override
    public Object[] getSections() {
        return sections.toArray();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        if (firstPositions.isEmpty()) {
            return 0;
        }
        // Out-of-range indices are clamped: -1 gives the first section's row, and 99 with three
        // sections gives the third section's row.
        return firstPositions.get(Math.max(0, Math.min(sectionIndex, firstPositions.size() - 1)));
    }

    @Override
    public int getSectionForPosition(int position) {
        int section = 0;
        // A linear scan: with first positions 0, 4 and 9, position 6 gives section 1 and position
        // 12 gives section 2. With no sections, every position gives 0.
        while (section + 1 < firstPositions.size() && firstPositions.get(section + 1) <= position) {
            section++;
        }
        return section;
    }
}
