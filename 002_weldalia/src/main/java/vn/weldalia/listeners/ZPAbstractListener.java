/*
 * Empty marker type; helpers accept it and check instanceof before casting to the concrete
 * listener.
 */
package vn.weldalia.listeners;

@SuppressWarnings({"unused", "WeakerAccess"})
public interface ZPAbstractListener {
}
