/*
 * Adds no fields; the id and name go straight to Obj's constructor.
 */
package com.zr.zzl.entity;

/**
 * 城市(省)
 */
public class City extends Obj {

	private static final long serialVersionUID = -3043916741283510262L;

	public City(String id, String name) {
		super(id, name);
	}
}
