/*
 * Placeholder node for structure entries whose type has no dedicated class.
 */
package app.ui;

public final class UnknownChannelNode extends BaseChannelNode {}
