/*
 * Selects requests whose tag equals the stored tag, which must be non-null; a request with a null
 * tag never matches.
 */
package app.ui;

import com.evleno.volley.Request;

public final class TagRequestFilter implements RequestQueue.RequestFilter {
  private String tag;


  public TagRequestFilter(String tag) {
    this.tag = tag;
  }

  @Override
  public final boolean apply(Request<?> request) {
    return tag.equals(request.tag);
  }
}
