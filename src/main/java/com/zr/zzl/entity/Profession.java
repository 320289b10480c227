/*
 * An Obj id and name plus a mutable list of its Cert objects, empty when created.
 */
package com.zr.zzl.entity;

import java.util.ArrayList;

/**
 * 职业及其证书
 */
public class Profession extends Obj {

	private static final long serialVersionUID = -6620519427015398410L;
	public ArrayList<Cert> certs = new ArrayList<Cert>();

	public Profession(String id, String name) {
		super(id, name);
	}
}
