/*
 * Callback interface that is told when an Order is updated.
 */
package com.b.e.purchase;

public interface OrderListener {
	void onOrderUpdate(Order order);
}
