/*
 * Declares one query, isReady, through which implementers report whether they are ready.
 */
package app.ui;

public interface StatusProvider {

  public boolean isReady();

}
