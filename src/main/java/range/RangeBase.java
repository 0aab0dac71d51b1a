/*
 * Empty package-private base class that RangeHelpers extends.
 */
package range;

class RangeBase {
}
