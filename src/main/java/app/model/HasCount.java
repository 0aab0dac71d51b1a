/*
 * Single-method contract for objects that report an integer count.
 */
package app.model;

public interface HasCount
{
    int getCount();

}
