/*
 * Serializable holder of the guide switch and chosen locale, stored on disk by SettingsDAO.
 */
package com.evtania.kazanmp3.data;

import java.io.Serializable;

public class Settings implements Serializable {
	public boolean gidEnable;
	public String local;
	
	public Settings(boolean gidEnable, String local){
		this.gidEnable = gidEnable;
		this.local = local;
	}
}
