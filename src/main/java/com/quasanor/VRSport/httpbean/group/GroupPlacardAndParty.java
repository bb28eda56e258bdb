/*
 * Pairs a GroupParty, held in field groupActivity, with a GroupPlacard; both are read only through
 * getters.
 */
package com.quasanor.VRSport.httpbean.group;

public class GroupPlacardAndParty {

	private GroupParty groupActivity;
	private GroupPlacard groupPlacard;

	public GroupParty getGroupParty() {
		return groupActivity;
	}

	public GroupPlacard getGroupPlacard() {
		return groupPlacard;
	}
}
