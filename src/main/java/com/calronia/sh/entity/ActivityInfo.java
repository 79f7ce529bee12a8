/*
 * Carries the six text fields of one activity as a Serializable bean; no setter checks or converts
 * its value, so a setter given null stores null over the "" default.
 */
package com.calronia.sh.entity;

import java.io.Serializable;

/**
 * One activity of the information list, filled by InformationHttp and passed to InforActDetails
 * as the intent extra "act". Every field starts as "".
 */
public class ActivityInfo implements Serializable {
	/**
	 * A fixed id lets an instance written into an Intent be read back as the same class version.
	 */
	private static final long serialVersionUID = 1L;

	private String aId = "";
	private String title = "";
	private String address = "";
	private String headPath = "";
	private String signcost = "";
	private String actroadmapAddress = "";

	public String getaId() {
		return aId;
	}

	public void setaId(String aId) {
		this.aId = aId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getHeadPath() {
		return headPath;
	}

	public void setHeadPath(String headPath) {
		this.headPath = headPath;
	}

	public String getSigncost() {
		return signcost;
	}

	public void setSigncost(String signcost) {
		this.signcost = signcost;
	}

	public String getActroadmapAddress() {
		return actroadmapAddress;
	}

	public void setActroadmapAddress(String actroadmapAddress) {
		this.actroadmapAddress = actroadmapAddress;
	}
}
