/*
 * Has no fields, so receivers learn only that this event occurred.
 */
package com.rallador.rec.bus;

public class QueryCountDownEvent {
}
