/*
 * Reports a click with a position and an object for it.
 */
package com.app.radio.sharing.interfaces;

public interface RecycleViewClickListener {
    void onClick(int position, Object object);
}
