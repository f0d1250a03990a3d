package com.evleno.pdf.annotations;

import android.graphics.Path;
import android.graphics.RectF;
import android.os.Parcel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.evleno.utils.ITPParcelable;

import java.util.ArrayList;

import app.ui.ParcelableCreator;

/**
 * A {@link Path} that records its actions so it can be parceled and replayed.
 */
public class AnnotationPath extends Path implements ITPParcelable {

    /**
     * A {@link Creator} of {@link AnnotationPath}.
     */
    public static final ParcelableCreator<AnnotationPath> CREATOR = new ParcelableCreator<>(AnnotationPath.class);

    /**
     * The list of {@link PathAction}s representing this {@link AnnotationPath}'s internal paths for replay.
     */
    private final ArrayList<PathAction> actions = new ArrayList<>();

    @Override
    public void lineTo(final float x, final float y) {
        // Each call is recorded under the actions lock before the native path is changed, so the
        // path can be parceled and replayed later.
        synchronized (actions) {
            actions.add(new PathAction(PathAction.LINE_TO, x, y));
        }
        super.lineTo(x, y);
    }

    @Override
    public void moveTo(final float x, final float y) {
        synchronized (actions) {
            actions.add(new PathAction(PathAction.MOVE_TO, x, y));
        }
        super.moveTo(x, y);
    }

    /**
     * Reads the {@link PathAction}s and applies them to its internal {@link AnnotationPath}.
     */
    public final void readFromJson(final JsonElement jsonData, final RectF bounds) {
        // Input that is not an array gives no actions. The first element becomes a moveTo and the
        // rest become lineTo. Non-array elements are skipped but still clear isFirst.
        final JsonArray commands = jsonData.isJsonArray() ? (JsonArray) jsonData : new JsonArray();
        boolean isFirst = true;
        for (final JsonElement command : commands) {
            if (command.isJsonArray()) {
                final JsonArray component = command.getAsJsonArray();
                synchronized (actions) {
                    actions.add(new PathAction(component, bounds, isFirst));
                }
            }
            isFirst = false;
        }

        // All recorded actions are replayed onto the current path, including any that were
        // recorded before this call.
        applyActions();
    }

    /**
     * Writes all {@link #actions} to the backing path.
     */
    private void applyActions() {
        synchronized (actions) {
            if (!actions.isEmpty()) {
                for (final PathAction action : actions) {
                    switch (action.type) {
                        case PathAction.LINE_TO:
                            // super is called directly so that replay records no new actions.
                            super.lineTo(action.x, action.y);
                            break;
                        case PathAction.MOVE_TO:
                            super.moveTo(action.x, action.y);
                    }
                }
            }
        }
    }

    @Override
    public void readFromParcel(Parcel parcel) {
        // The path is rebuilt from the parceled actions, which are appended after any already
        // held.
        parcel.readTypedList(this.actions, PathAction.CREATOR);
        applyActions();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeTypedList(this.actions);
    }

    /**
     * The {@link PathAction} class is used so that paths can be recreated every time they are edited.
     */
    public static class PathAction implements ITPParcelable {

        /**
         * A {@link Creator} of {@link PathAction}.
         */
        public static final ParcelableCreator<PathAction> CREATOR = new ParcelableCreator<>(PathAction.class);

        /**
         * The type of the action being performed. Used for recreating the canvas path.
         */
        private int type;

        /**
         * The x coordinate this action happened in/to/at.
         */
        private float x;

        /**
         * The y coordinate this action happened in/to/at.
         */
        private float y;

        /**
         * {@link #type} indicating a {@link Path}'s {@code moveTo} action.
         */
        public static final int MOVE_TO = 2;

        /**
         * {@link #type} indicating a {@link Path}'s {@code lineTo} action.
         */
        public static final int LINE_TO = 1;

        /**
         * Creates a new {@link PathAction}.
         *
         * @param type The type of path action.
         * @param x    The x coordinate for this action to happen on.
         * @param y    The y coordinate for this action to happen on.
         */
        public PathAction(final int type, final float x, final float y) {
            this.type = type;
            this.x = x;
            this.y = y;
        }

        /**
         * Creates a new {@link PathAction} from a {@link JsonArray}.
         *
         * @param jsonArray The {@link JsonArray} to read the components from.
         * @param isFirst   Whether this path action is the first one being added.
         */
        public PathAction(final JsonArray jsonArray, final RectF bounds, final boolean isFirst) {
            this();
            this.type = isFirst ? MOVE_TO : LINE_TO;
            // Coordinates are fractions of the bounds. With fewer than two values, x and y stay 0.
            if (jsonArray.size() >= 2) {
                this.x = bounds.left + (jsonArray.get(0).getAsFloat() * bounds.width());
                this.y = bounds.top + (jsonArray.get(1).getAsFloat() * bounds.height());
            }
        }

        /**
         * Creates a new {@link PathAction}.
         */
        public PathAction() {
        }

        @Override
        public void readFromParcel(Parcel parcel) {
            // Fields are read in the same order writeToParcel writes them.
            this.type = parcel.readInt();
            this.x = parcel.readFloat();
            this.y = parcel.readFloat();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeInt(this.type);
            parcel.writeFloat(this.x);
            parcel.writeFloat(this.y);

        }
    }
}
