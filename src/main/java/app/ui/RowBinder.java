/*
 * Callback that fills a StatementBinder's bindings from one collection item.
 */
package app.ui;

interface RowBinder<T> {
    void bind(StatementBinder statementBinder, T value);
}
