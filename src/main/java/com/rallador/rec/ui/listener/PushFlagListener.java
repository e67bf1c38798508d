/*
 * Single callback that carries a device mac for its push setting.
 */
package com.rallador.rec.ui.listener;

public interface PushFlagListener {

	void setPush(String mac);
}
