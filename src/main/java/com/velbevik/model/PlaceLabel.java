package com.velbevik.model;

public final class PlaceLabel
{
	public String label;
	public String description;
	public String code;
	public double distance;
	
	@Override
	public final boolean equals(Object o) {
		return o != null && toString().equalsIgnoreCase(o.toString());
	}
	
	@Override
	public final String toString() {
		return code + "(" + label + ")";
	}
}
