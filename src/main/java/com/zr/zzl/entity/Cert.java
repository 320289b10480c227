/*
 * Passes an id and name to Obj and adds nothing else.
 */
package com.zr.zzl.entity;

/**
 * 证书
 */
public class Cert extends Obj {

	private static final long serialVersionUID = 7460920316641759093L;

	public Cert(String id, String name) {
		super(id, name);
	}
}
