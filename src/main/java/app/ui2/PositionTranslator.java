/*
 * Maps an adapter position to an index; SeparatorDecoration uses it to reach its item list.
 */
package app.ui2;

public interface PositionTranslator {

   int translate(int position);
}
