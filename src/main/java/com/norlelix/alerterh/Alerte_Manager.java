package com.norlelix.alerterh;

import java.util.List;

/**
 * Keeps the HR alerts of the device.
 */
public interface Alerte_Manager {

	void add_alerte(Alerte alerte);

	void modif_alerte(Alerte alerte, boolean isShared);

	void update_alerte(Alerte alerte);

	List<Alerte> get_alertes();

	Alerte get_alerte(int id);
}
