/*
 * A request parameter map from names to values of any type; it adds nothing to HashMap.
 */
package com.evleno.volley.toolbox;

import java.util.HashMap;

public class Params extends HashMap<String, Object> {
}
