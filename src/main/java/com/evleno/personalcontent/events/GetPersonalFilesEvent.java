/*
 * Event holding a list of string ids; the getter returns the same list instance the constructor
 * received, not a copy.
 */
package com.evleno.personalcontent.events;

import java.util.ArrayList;

public class GetPersonalFilesEvent {
    private ArrayList<String> ids;

    public GetPersonalFilesEvent(ArrayList<String> ids){
        this.ids = ids;
    }

    public ArrayList<String> getIds() {
        return this.ids;
    }
}
