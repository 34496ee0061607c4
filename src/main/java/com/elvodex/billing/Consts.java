package com.elvodex.billing;

/**
 * Product ids and purchase states used by the in-app billing code.
 */
public class Consts {

	/** Product id of the upgrade to the full version. */
	public static final String INAPP_ITEM_UPGRADE = "upgrade_to_full_version";

	/**
	 * State of a purchase as reported by the store.
	 */
	public enum PurchaseState {
		PURCHASED, CANCELED, REFUNDED
	}
}
